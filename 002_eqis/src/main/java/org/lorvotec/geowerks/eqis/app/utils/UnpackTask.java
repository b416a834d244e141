package org.lorvotec.geowerks.eqis.app.utils;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingworker.SwingWorker;
import org.jdom.Document;
import org.jdom.Element;
import org.lorvotec.geowerks.components.GWDialogInfo;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.CatalogCollection;
import org.lorvotec.geowerks.eqis.app.objects.CatalogObjStandard;

/**
 * A worker thread to unpack a zip file for importing into the <i>LibraryManager</i>.
 * A progress bar is implemented as a propertyChangeListener.
 * 
 * <br>  
 * @see	LibraryManager
 */
public class UnpackTask extends SwingWorker <Integer, Void> {

	/////  Static Class fields  /////		
	public static final int UNPACK_COMPLETE = 21;
	public static final int UNPACK_ERROR = 22;
	private File file;
	private Window window;
	private static final String importErrMessage = "There was a problem importing the scene.";
	private ArrayList<File> fileTracker = new ArrayList<File>();
	
	
	public UnpackTask(File file, PropertyChangeListener parent) {
		this.file = file;
		addPropertyChangeListener(parent);
	}

	public UnpackTask(File file, Window window) {
		this.file = file;
		this.window = window;
	}
	public Integer doInBackground() {
		// A ".eqz" name selects the single-object data package; any other name is unpacked as a
		// scene archive.
		if (file.getName().endsWith(".eqz")) return unpackData();
		else return unpackScene();
	}
	
	/**
	 * Drops the references once the worker has finished.
	 */
	public void done() {		
		file = null;
		window = null;		
	}
	
	
	/**
	 * Unpacks a zipped scene file.  The file is composed of the scene xml, 
	 * objects.xml and data files.
	 */
	private Integer unpackScene() {
		
		InputStream is = null;
		FileOutputStream fos = null;
		Document doc = null;
		ZipFile zipFile = null;
		File tmpSceneFile = null;
		List<AbstractEqisObject> importList = new ArrayList<AbstractEqisObject>();
		
		try {	
			
			zipFile = new ZipFile(file);					
			is = zipFile.getInputStream(zipFile.getEntry("objects.xml"));
			doc = AppController.getXMLParser().build(is);			
			IOUtils.closeQuietly(is);
			
			setProgress(10);
			
			String src, dest, name = null, dir = null;
			String baseDir = AppController.getProjectManager().getActiveProjectPath() + SystemUtils.FILE_SEPARATOR; 
			Element e;
			ObjectID objID;
			
			// Detaching changes the parent's live children list, so the loop walks a copy; walking
			// the live list while detaching would skip elements.
			List metaList = new ArrayList(doc.getRootElement().getChildren("object"));
			for(int i=0, len=metaList.size(); i<len; i++) {				
				e = (Element) metaList.get(i);	
				e.detach();				// detach from List (children list in parent)...
				
				objID = new ObjectID(e.getAttributeValue("id"));
				
				// If Source object and does not exist in library or from import
				if (objID.getSource() == 1) {
					// Only objects whose ID is not already in the library are extracted and
					// imported.
					if (!(AppController.getLibraryManager().containsObject(objID)) 
							|| (objID.getSource() == 0)) {
						name = LibraryManager.getParentCollectionByID(objID.getType()).getFolderName();
						dir = baseDir + name + SystemUtils.FILE_SEPARATOR
							+ LibraryManager.getCollectionByID(objID.getType()).getFolderName() + SystemUtils.FILE_SEPARATOR;						
						
						(new File(dir)).mkdirs();
						
						// Extract data file...
						Element p = GWUtils.readProperties(e).get("source");
						src = GWUtils.readTextProperty(p);
						dest = dir + src;
											
						File fileOut = fileInside(dir, src);
						// Tracked before writing so that cleanFiles() also removes a partly
						// written file if the copy fails.
						fileTracker.add(fileOut);
						is = zipFile.getInputStream(zipFile.getEntry(src));
						fos = new FileOutputStream(fileOut);					
						IOUtils.copy(is, fos);
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(fos);
							
						// If the object was from our Catalog, get its data file too.
						AbstractEqisObject eqisObj = LibraryManager.createObjectInstance(e);
						importList.add(eqisObj);
						if (eqisObj instanceof CatalogObjStandard) {
							// Derives the catalog data entry from the source name, e.g.
							// "quakes.eqx" becomes "quakes.eqd". A name not ending in ".eqx" just
							// gets ".eqd" appended.
							src = StringUtils.removeEnd(src, ".eqx") + ".eqd";							
							fileOut = CatalogCollection.getDataFile(new File(dest));
							fileTracker.add(fileOut);
							is = zipFile.getInputStream(zipFile.getEntry(src));
							fos = new FileOutputStream(fileOut);					
							IOUtils.copy(is, fos);
							IOUtils.closeQuietly(is);
							IOUtils.closeQuietly(fos);								
						}	
					}
				}				
			}	
			setProgress(70);
			
			// Add new source files to LibraryManager...
			AppController.getLibraryManager().add(importList);			
			
			// Extract the scene file to a temporary location...	
			is = zipFile.getInputStream(zipFile.getEntry("scene.xml"));
			dest = AppController.getProjectManager().getActiveProjectPath() + SystemUtils.FILE_SEPARATOR;
			name = dest + "tmp";
			(new File(name)).mkdirs();
			
			name = dest + "tmp" + SystemUtils.FILE_SEPARATOR + "scene.xml";										
			tmpSceneFile = new File(name);
			fos = new FileOutputStream(tmpSceneFile);
			
			IOUtils.copy(is, fos);
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);			
				
			// Import new scene to scene manager...
			if (!AppController.getSceneManager().addScene(tmpSceneFile))
				throw(new Exception("Error adding scene file"));						
										
			setProgress(80);										
																	
							
		}
        catch (Exception e) {	
            AppController.getLogger().log(Level.SEVERE, "Error unpacking scene.", e);
            // The imported objects leave the library again with the files cleanFiles removes.
            AppController.getLibraryManager().deleteObjects(importList.toArray(new AbstractEqisObject[importList.size()]));
            cleanFiles();
            // The error dialog appears only when the task was built with a Window.
            if (window != null) showErrorDialog(e.getMessage());             
            return UNPACK_ERROR;
        }     
        finally {
			IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
            // The temporary scene file is removed on success and on failure, after addScene has
            // read it.
            if (tmpSceneFile != null) tmpSceneFile.delete();
			try { zipFile.close();} 
			catch (Exception ex) {}
        }	
		setProgress(100);
		// Holds the finished progress value for 400 ms before the task returns.
		try { Thread.sleep(400); }
        catch (InterruptedException ignore) {}						
		return UNPACK_COMPLETE;	
	}
	
	
	/**
	 * Unpacks a zipped data file.  The file is composed of one metadata xml file followed
	 * by any additional data files.
	 */
	private Integer unpackData() {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		Document doc = null;	
		
		try {			
			// Get the Objects.xml file and its related data files
			zis = new ZipInputStream(new FileInputStream(file));
			// The first entry is taken as the metadata document, whatever its name, and the parser
			// reads only that entry's bytes.
			zis.getNextEntry();
		
			// get the metafile object
			doc = AppController.getXMLParser().build(zis);
			IOUtils.closeQuietly(zis);
			
			Element e = doc.getRootElement().getChild("object");
			ObjectID objID = new ObjectID(e.getAttributeValue("id"));
			int type = objID.getType();
				
			String name = LibraryManager.getParentCollectionByID(type).getFolderName();
			
			String dest = AppController.getProjectManager().getActiveProjectPath() + SystemUtils.FILE_SEPARATOR
				+ name + SystemUtils.FILE_SEPARATOR + LibraryManager.getCollectionByID(type).getFolderName() 
				+ SystemUtils.FILE_SEPARATOR;
			(new File(dest)).mkdirs();			
			
			// get all files and copy...
			zis = new ZipInputStream(new FileInputStream(file));
			// Closing the first stream also closed the file, so it is reopened here. The metadata
			// entry is skipped so that only the remaining entries are copied into the collection
			// directory.
			zis.getNextEntry();
			zis.closeEntry();		
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				
				File fileOut = fileInside(dest, entry.getName());
				// Tracked before writing so a failed copy is removed by cleanFiles().
				fileTracker.add(fileOut);
				try {
					fos = new FileOutputStream(fileOut);
					IOUtils.copy(zis, fos);
				}
				catch (IOException ex) { 
					throw(ex);
				}
				finally {
					zis.closeEntry();
					IOUtils.closeQuietly(fos);								
				}			
			}	
			setProgress(50);	
		}
		catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, "Error unpacking data.", e);
			cleanFiles();
			return UNPACK_ERROR;
		}
		finally {
			IOUtils.closeQuietly(zis);		
			// The package file is deleted whether or not unpacking succeeded.
			file.delete();
		}		
        
		// Import new source objectID to LibraryManager...
		List importList = new ArrayList<AbstractEqisObject>();
		// Copied for the same reason as above: detach() removes each element from the parent's
		// children list.
		List metaList = new ArrayList(doc.getRootElement().getChildren("object"));
		for(int i=0, len=metaList.size(); i<len; i++) {					
			Element e = (Element) metaList.get(i);
			e.detach();				// detach from List (children list in parent)...			
			importList.add(LibraryManager.createObjectInstance(e));
		}
		AppController.getLibraryManager().add(importList);
		
		setProgress(100);
		try { Thread.sleep(400); }
        catch (InterruptedException ignore) {}				
		return UNPACK_COMPLETE;	
	}
	
	
	/**
	 * Returns the file for the given entry name below the given directory.
	 */
	private static File fileInside(String dir, String name) throws IOException {
		// Entry names come from the archive and may contain ".." or separators. Both paths are
		// made canonical and the output must lie under the base directory. For example, dir
		// "/p/A/B/" with name "../x.eqd" resolves to "/p/A/x.eqd", which fails the check and
		// throws IOException.
		File out = new File(dir + name);
		String base = new File(dir).getCanonicalPath();
		// The trailing separator stops a sibling directory that shares the prefix, such as
		// "/p/A/B2", from passing the startsWith test.
		if (!base.endsWith(File.separator)) base += File.separator;
		if (!out.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid entry name: " + name);
		return out;
	}
	
	/**
	 * create a message dialog showing error message
	 */
	private void showErrorDialog(String msg) {
		GWDialogInfo.showDialog(window, AppController.getAppIconAlert(), UnpackTask.importErrMessage, msg); 
	}
	
	/**
	 * If problem unpacking data, clean up.
	 */
	private void cleanFiles() {
		// Removes every file extracted so far; delete failures are ignored. Directories made by
		// mkdirs() are left in place.
		for (File f : fileTracker) {						
			try { if (f.exists()) f.delete(); }
			catch (Exception ex) {}		
		}
	}
}
