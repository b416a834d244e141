package org.lorvotec.geowerks.eqis.app.utils;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingworker.SwingWorker;
import org.jdom.Document;
import org.jdom.Element;
import org.lorvotec.geowerks.components.GWDialogInfo;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.CatalogCollection;
import org.lorvotec.geowerks.eqis.app.objects.CatalogObjStandard;

/*==============================================================================
   Class declaration
 ==============================================================================*/

public class ExportTask extends SwingWorker<Integer, Void> implements EqisXML {

	/**
	 * Result codes returned by doInBackground.
	 */
	public static final int EXPORT_COMPLETE = 21;
	public static final int EXPORT_ERROR = 22;

	private Scene scene;
	private File file;
	private Window window;

	private static final String exportErrMessage =
		"There was a problem exporting the scene.";


	/*==========================================================================
		  Constructors
	  ==========================================================================*/

	public ExportTask(Scene scene, File file, Window window) {
		this.scene = scene;
		this.file = file;
		this.window = window;
	}


	/*==========================================================================
		  Methods
	  ==========================================================================*/

	@Override
	public Integer doInBackground() {

		// This edits the document returned by the scene. If that is the scene's live document, its
		// window content and id are stripped there too.
		Document sceneDoc = scene.getSceneDocument();

		// Clean up document and eliminate old ids
		sceneDoc.getRootElement().getChild("window").removeContent();
		sceneDoc.getRootElement().removeAttribute("id");

		ArrayList<File> fileList = new ArrayList<File>();
		File sceneFile;
		File objectFile;
		String dirPath = AppController.getProjectManager().getActiveProjectPath()
				+ SystemUtils.FILE_SEPARATOR + "tmp";
		// Temporary scene.xml and objects.xml are written to the active project's tmp directory
		// and deleted after archiving.
		new File(dirPath).mkdirs();

		// Create scene document and add to archive
		sceneFile = new File(dirPath
				+ SystemUtils.FILE_SEPARATOR + "scene.xml");
		BufferedWriter bw = null;
		try {
			bw = AppController.getXMLFileWriter(sceneFile);
			AppController.getXMLOutputter().output(sceneDoc, bw);
		} catch (Exception ex) {
			AppController.getLogger().log(Level.SEVERE,
					"Error exporting scene (writing scene file).", ex);
			showErrorDialog(ex.getMessage());
			return EXPORT_ERROR;
		} finally {
			IOUtils.closeQuietly(bw);
		}
		fileList.add(sceneFile);

		// Create object metadata import file and add files to archive
		Element rootElement = new Element("objectImport");
		Document objectDoc = new Document(rootElement);
		for (AbstractEqisObject obj : scene.getObjects()) {
			rootElement.addContent((Element) obj.getMetadata().clone());
			fileList.add(obj.getSourceFile());
			if (obj instanceof CatalogObjStandard) {
				// Standard catalog objects also need their separate data file in the archive.
				fileList.add(CatalogCollection.getDataFile(obj.getSourceFile()));
			}
		}

		// Add object metadata document
		objectFile = new File(AppController.getProjectManager().getActiveProjectPath()
				+ SystemUtils.FILE_SEPARATOR + "tmp"
				+ SystemUtils.FILE_SEPARATOR + "objects.xml");
		try {
			bw = AppController.getXMLFileWriter(objectFile);
			AppController.getXMLOutputter().output(objectDoc, bw);
		} catch (Exception ex) {
			AppController.getLogger().log(Level.SEVERE,
					"Error exporting scene (writing metadata).", ex);
			showErrorDialog(ex.getMessage());
			return EXPORT_ERROR;
		}  finally {
			IOUtils.closeQuietly(bw);
		}
		fileList.add(objectFile);

		// Write files to archive
		ZipOutputStream zos = null;
		FileInputStream fis = null;
		try {
			// Entries use bare file names, so two source files with the same name make duplicate
			// entries. putNextEntry then throws, and the export fails.
			zos = new ZipOutputStream(new FileOutputStream(file));
			for (File f : fileList) {
				try {
					fis = new FileInputStream(f);
					zos.putNextEntry(new ZipEntry(f.getName()));
					IOUtils.copy(fis, zos);
					zos.closeEntry();
					IOUtils.closeQuietly(fis);
				} catch (IOException ex) {
					// A failure on one file fails the export: the archive would lack that entry.
					ex.printStackTrace();
					throw ex;
				} finally {
					IOUtils.closeQuietly(fis);
				}
			}
			// Closed here so that a failure to write the archive's end is reported.
			zos.close();
		} catch (IOException ex) {
			AppController.getLogger().log(Level.SEVERE,
					"Error exporting scene (creating archive).", ex);
			showErrorDialog(ex.getMessage());
			return EXPORT_ERROR;
		} finally {
			IOUtils.closeQuietly(zos);
			// The temporary XML files are removed whether archiving succeeds or fails. If an
			// earlier write step fails, they are left behind.
			sceneFile.delete();
			objectFile.delete();
		}

		return EXPORT_COMPLETE;
	}


	private void showErrorDialog(final String message) {
		// Shown on the event thread; done() may clear the window field before it runs.
		final Window owner = window;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GWDialogInfo.showDialog(owner, AppController.getAppIconAlert(),
						exportErrMessage, message);
			}
		});
	}

	/**
	 * Drops references to the scene and window once the task has finished.
	 */
	public void done() {
		scene = null;
		window = null;
	}

}
