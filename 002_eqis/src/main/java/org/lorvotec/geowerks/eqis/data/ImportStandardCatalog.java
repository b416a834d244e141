package org.lorvotec.geowerks.eqis.data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.lorvotec.geowerks.catalogs.CatalogEvent;
import org.lorvotec.geowerks.catalogs.filters.ExtentsFilter;
import org.lorvotec.geowerks.catalogs.io.CatalogReader;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.EqisCatalogGeometry;
import org.lorvotec.geowerks.eqis.app.utils.EqisXML;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;

/**
 * Builds a .eqz package for one standard catalog: a text summary (.eqx, the object's source), the
 * event data (.eqd) and objects.xml, zipped with objects.xml first the way the fault importers do.
 * <p>
 * Source: SRC_DIRECTORY/region/objectClass/[subregion/]catalogFile. Work folder:
 * SRC_DIRECTORY/region/objectClass/base/. Package:
 * EXPORT_DIRECTORY/region/parentFolder/typeFolder/base.eqz, where base is the cleaned name.
 */
public class ImportStandardCatalog implements EqisXML, ExportConstants {

	private static final String OBJECTS_PACKAGE = "org.lorvotec.geowerks.eqis.app.objects.";
	private static final String META_FILE_NAME = "objects.xml";

	private ImportStandardCatalog() {
	}

	/**
	 * Reads, filters and packages a catalog. Errors are printed, not thrown.
	 * 
	 * @param objectClass the object type's class name in the objects package, e.g. "CatalogObjStandard"
	 * @param subregion a folder below the type folder holding the source, or ""
	 * @param idIndex the index of the object's id (source 1)
	 * @param filter keeps the events it accepts; null keeps all
	 */
	public static void importCatalog(String objectClass, String region, String subregion, String catalogFile,
			String name, String version, String citation, String notes, int idIndex, CatalogReader reader,
			ExtentsFilter filter) {
		try {
			String classDir = SRC_DIRECTORY + region + "/" + objectClass + "/";
			// An empty or null subregion puts the catalog file directly in the type folder.
			File sourceFile = new File(classDir + (StringUtils.isEmpty(subregion) ? "" : subregion + "/") + catalogFile);

			// the object type, from its singleton
			AbstractEqisObject typeObj = (AbstractEqisObject) Class.forName(OBJECTS_PACKAGE + objectClass)
					.getMethod("getInstance").invoke(null);
			// The class named by objectClass must be in the objects package and have a static
			// getInstance returning an AbstractEqisObject. Otherwise the exception is printed and
			// nothing is written. Its collection id is both the id's type and the key for the
			// parent folder.
			int type = typeObj.getCollectionID();
			String typeFolder = typeObj.getFolderName();
			String parentFolder = LibraryManager.getParentCollectionByID(type).getFolderName();

			ObjectID id = ObjectID.createID(1, type, idIndex);
			// The cleaned name names the work folder, both data files and the package.
			String base = GWUtils.cleanFileString(GWUtils.encodeEqualitySymbols(name));

			File workDir = new File(classDir + base + "/");
			// cleanDirectory throws on a missing folder, so mkdirs must come first.
			workDir.mkdirs();
			FileUtils.cleanDirectory(workDir); // no files left from an earlier run
			File eqxFile = new File(workDir, base + ".eqx");
			File eqdFile = new File(workDir, base + ".eqd");
			File metaFile = new File(workDir, META_FILE_NAME);

			File exportDir = new File(EXPORT_DIRECTORY + region + "/" + parentFolder + "/" + typeFolder + "/");
			exportDir.mkdirs();
			File packageFile = new File(exportDir, base + ".eqz");

			// read and filter the events
			List<CatalogEvent> read = reader.read(sourceFile);
			List<CatalogEvent> events;
			// A null filter keeps the reader's own list; otherwise a new list in the same order
			// holds the accepted events.
			if (filter == null) {
				events = read;
			} else {
				events = new ArrayList<CatalogEvent>(read.size());
				for (CatalogEvent e : read) {
					if (filter.accept(e)) events.add(e);
				}
			}

			CatalogEvent.writeAll(eqdFile, events);
			writeSummary(eqxFile, name, catalogFile, events);

			// the metadata document
			Element rootElement = new Element("objectImport");
			Document document = new Document(rootElement);
			rootElement.addContent(AbstractEqisObject.createMetadata(id, name, version, eqxFile.getName(),
					EqisCatalogGeometry.class.getSimpleName(), citation, notes, SystemUtils.USER_NAME, null));
			// close() inside the try lets a failed flush propagate. closeQuietly then only covers
			// the failure path, and a second close has no effect.
			BufferedWriter out = AppController.getXMLFileWriter(metaFile);
			try {
				AppController.getXMLOutputter().output(document, out);
				out.close();
			} finally {
				IOUtils.closeQuietly(out);
			}

			// objects.xml must be the first entry: UnpackTask reads it as the metadata
			File[] entries = { metaFile, eqxFile, eqdFile };
			createPackage(packageFile, entries);

			// Prints the kept and read counts, e.g. "120 of 300 events".
			System.out.println(name + " [" + id + "]: " + events.size() + " of " + read.size() + " events, written to "
					+ packageFile.getPath());
		} catch (Exception e) {
			// Any failure, including the reflection lookup, is printed and the method returns
			// normally, so a caller running several imports goes on to the next.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the plain text summary that is the object's source file.
	 */
	private static void writeSummary(File file, String name, String source, List<CatalogEvent> events) throws IOException {
		// Sentinels. With no events they stay as they are, so the empty checks below write blank
		// values instead of them.
		long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
		float minMag = Float.POSITIVE_INFINITY, maxMag = Float.NEGATIVE_INFINITY;
		for (CatalogEvent e : events) {
			start = Math.min(start, e.time);
			end = Math.max(end, e.time);
			// Magnitudes are narrowed to float for the summary.
			minMag = Math.min(minMag, (float) e.magnitude);
			maxMag = Math.max(maxMag, (float) e.magnitude);
		}
		boolean empty = events.isEmpty();
		// UTC with milliseconds: time 0 writes "1970-01-01T00:00:00.000Z".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		List<String> lines = new ArrayList<String>();
		lines.add("name=" + name);
		lines.add("events=" + events.size());
		lines.add("start=" + (empty ? "" : format.format(new Date(start))));
		lines.add("end=" + (empty ? "" : format.format(new Date(end))));
		lines.add("minMagnitude=" + (empty ? "" : String.valueOf(minMag)));
		lines.add("maxMagnitude=" + (empty ? "" : String.valueOf(maxMag)));
		lines.add("source=" + source);
		// One key=value line each, in this order, as UTF-8.
		FileUtils.writeLines(file, "UTF-8", lines);
	}

	/**
	 * Zips the files, flat, in the given order.
	 */
	private static void createPackage(File packageFile, File[] files) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(packageFile));
		try {
			for (File file : files) {
				// Only the file name is used, so entries sit at the zip root. Two files with the
				// same name would make putNextEntry throw a duplicate entry error.
				out.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				try {
					IOUtils.copy(in, out);
				} finally {
					IOUtils.closeQuietly(in);
				}
				out.closeEntry();
			}
			// close() inside the try writes the zip's central directory and lets its errors
			// propagate.
			out.close();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}
}
