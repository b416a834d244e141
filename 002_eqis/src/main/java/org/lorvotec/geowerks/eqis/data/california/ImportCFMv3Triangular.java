/*
 * Converts triangulated fault surfaces from text files into a zipped package of binary geometry
 * files plus an XML metadata index. main prepares the folders, then processFiles walks the source
 * tree and hands each matching file to processFile. processFile names the file, has
 * readWriteSourceFile turn its vertices and triangles into serialized arrays, and records
 * metadata. The static rootElement, groupMap, filelist and id_index are shared by these steps, so
 * main must create the XML root before processing and write the metadata file before createPackage
 * zips everything in filelist.
 */
package org.lorvotec.geowerks.eqis.data.california;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.WordUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.geometry.TriangleShape;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.EqisCoordinates;
import org.lorvotec.geowerks.eqis.app.utils.EqisXML;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;
import org.lorvotec.geowerks.eqis.data.ExportConstants;
import org.lorvotec.geowerks.utils.CoordinateUtils;

public class ImportCFMv3Triangular implements EqisXML, ExportConstants {

	private static String objectClassDir = "FaultObjTriangular";
	private static String parentDirName = "CFM3_0";
	private static String dataDirName = "cfm30_preferred";

	private static String packageName = "Southern_CA_3D_Fault_Model";
	private static int objectType = 201;

	private static String VERSION = "3.0";
	private static final String CITATION = "Plesch and Shaw (2002)";
	private static final String NOTES = "available online at: http://structure.harvard.edu/cfm";

	private static String fileBase = SRC_DIRECTORY + "California/";
	private static String workBase = fileBase + objectClassDir + "/" + parentDirName + "/";
	/**
	 * Resolves to SRC_DIRECTORY + "California/FaultObjTriangular/CFM3_0/cfm30_preferred/areas/",
	 * whose subfolders become groups.
	 */
	private static String sourceDirName = workBase + dataDirName + "/areas/";

	/**
	 * Scratch folder that receives the .eqd files and objects.xml before zipping; main empties it
	 * at the start of every run.
	 */
	private static String packageDirName = workBase + packageName + "/";
	
	private static String exportDirName = EXPORT_DIRECTORY + "California/Faults/triangular/";
	private static String exportFileName = exportDirName + packageName + ".eqz";


	private static File metaFile = new File(packageDirName + "objects.xml");
	private static File packageFile = new File(exportFileName);

	/**
	 * Root of the metadata XML; main sets it and processFile appends to it, so it must exist
	 * before processFiles runs.
	 */
	private static Element rootElement;
	private static Document document;

	/**
	 * Files to be zipped, in order: readWriteSourceFile adds each data file only after a
	 * successful write, and main inserts objects.xml at the front.
	 */
	private static ArrayList<File> filelist = new ArrayList<File>();
	/**
	 * Maps group title to the ids imported for it; Hashtable iteration decides the order of groups
	 * in the XML, not the folder order.
	 */
	private static Hashtable<String, List<ObjectID>> groupMap = new Hashtable<String, List<ObjectID>>();

	private double spheroid = 20.0; // spheroid code for the UTM conversion
	private double zone = 11.0; // utm zone 11

	/**
	 * Next free object number; it advances only when an object is fully written, so packaged
	 * objects get consecutive ids from 30000.
	 */
	private static int id_index = 30000;


	public static void main(String[] args)  {

		rootElement = new Element("objectImport");
		document = new Document(rootElement);
		
		// verify existence of the directory trees and create them if necessary
		new File(exportDirName).mkdirs();
		File packageDir = new File( packageDirName );
		packageDir.mkdirs();
		try {
			// Clearing leftover .eqd files and objects.xml keeps the folder to this run's output;
			// a failure is printed and the run goes on.
			FileUtils.cleanDirectory( packageDir );
		} catch (Exception e) {
			e.printStackTrace();
		} 

		ImportCFMv3Triangular importer = new ImportCFMv3Triangular();
		// Fills rootElement with one metadata element per object and groupMap with the ids of each
		// group.
		importer.processFiles();

		// list the metadata of each non-empty group
		Element comGroupList = new Element("groupList");
		rootElement.addContent( comGroupList );
		for(String groupName : ImportCFMv3Triangular.groupMap.keySet()) {
			if( ImportCFMv3Triangular.groupMap.get(groupName).size() == 0) { continue; } // if this group is empty then skip it

			Element group = new Element( "group" );
			group.setAttribute( "name", groupName );
			comGroupList.addContent( group );

			for( ObjectID id : ImportCFMv3Triangular.groupMap.get(groupName) ) { // create the metadata for each id
				// Each group lists its objects by id through the one-argument createMetadata,
				// separate from the full entries processFile added to the root.
				Element objMeta = AbstractEqisObject.createMetadata( id );
				group.addContent( objMeta );
			}
		}

		// output the xml document to file
		BufferedWriter outputFile = null;
		try {
			// The XML is written and closed before packaging so objects.xml is complete when
			// createPackage copies it; an error is only printed and packaging still runs.
			outputFile = AppController.getXMLFileWriter( metaFile );
			AppController.getXMLOutputter().output(document, outputFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly( outputFile );
		}

		// Index 0 makes objects.xml the first entry in the zip.
		ImportCFMv3Triangular.filelist.add( 0, metaFile );
		importer.createPackage();
	}

	private void processFiles() {

		for(File coverageDir : new File(ImportCFMv3Triangular.sourceDirName).listFiles( (java.io.FileFilter) FileFilterUtils.directoryFileFilter() ) ) {
			String parentFolderName = coverageDir.getName().replace('_', ' ');
			String groupTitle = WordUtils.capitalizeFully( parentFolderName );
			System.out.println(" ===== GROUP:  " + groupTitle);

			ArrayList<ObjectID> groupList = new ArrayList<ObjectID>();
			ImportCFMv3Triangular.groupMap.put(groupTitle, groupList);
			File[] files = coverageDir.listFiles( (java.io.FileFilter) FileFilterUtils.directoryFileFilter() );
			for(int i = 0, len = files.length; i < len; i++) {
				// Only subfolders whose names start with "alt" are searched, each expected to hold
				// an extents folder of .ts files.
				File[] altDirs = files[i].listFiles( (java.io.FileFilter) FileFilterUtils.andFileFilter( FileFilterUtils.directoryFileFilter() , FileFilterUtils.prefixFileFilter("alt") ) );
				for(File altDir : altDirs) {

					File extentsDir = new File(altDir.getAbsolutePath() + "/extents");
					File[] extentsFiles = extentsDir.listFiles( (java.io.FileFilter) FileFilterUtils.suffixFileFilter(".ts") );
					for(File file : extentsFiles) {
						if( file.getName().toLowerCase().contains("complete") ) {
							ObjectID id = processFile(file);
							if(id != null) { groupList.add(id); }
						}
					}
				}
			}
		}
	}
	
	/**
	 * Names starting with "~" are skipped and use no id, and so are files whose source could not
	 * be read or written; otherwise the id is consumed and the metadata added.
	 */
	private ObjectID processFile(File sourceFile) {
		if(sourceFile.getName().startsWith("~")) { return null; } 

		// The id uses the current id_index, but id_index is not advanced until the object is
		// written, so a failed file leaves the number for the next one.
		ObjectID id = ObjectID.createID( 1, objectType, id_index );

		String displayName = createDisplayName( sourceFile.getName() );
		String datFilename = createDatFileName( displayName, id );

		// write the object data to the package directory
		Color color = readWriteSourceFile( sourceFile, packageDirName + datFilename );
		// readWriteSourceFile adds the destination to filelist only after both arrays are written,
		// so its absence means reading or writing failed and no metadata or id is recorded.
		if( !filelist.contains( new File(packageDirName + datFilename) ) ) { return null; } // not packaged
		// create the metadata for this object
		Element objMeta = AbstractEqisObject.createMetadata(id, displayName, VERSION, datFilename, TriangleShape.class.getSimpleName(), CITATION, NOTES, SystemUtils.USER_NAME, color);

		rootElement.addContent( objMeta );
		id_index++; // iterate the id_index

		return id; 
	}


	/**
	 * Parses a triangulated surface text file line by line, serializes its points and triangles to
	 * destName and returns the surface color. Vertex lines are appended in file order and their
	 * own numbers ignored, so triangle references, made 0-based here, assume vertices are numbered
	 * 1, 2, 3 in listed order. The color stays null only if every line is blank, a vertex or a
	 * triangle. On any parse or I/O error the error is printed, nothing joins filelist, and the
	 * color read so far is returned.
	 */
	private Color readWriteSourceFile(File source, String destName) {

		ArrayList<Point3d> pointlist = new ArrayList<Point3d>();
		ArrayList<Point3i> trianglelist = new ArrayList<Point3i>();

		Color color = null;
		BufferedReader in = null;
		ObjectOutputStream Output = null;
		try {
			in = new BufferedReader(new FileReader(source)); // create a Buffered reader for the file
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (st.hasMoreTokens()) {
					String token = st.nextToken();

					if ( token.equals("VRTX") || token.equals("PVRTX") ) { // a new data point
						token = st.nextToken(); // point index # (don't care)
						// The next two tokens go to convertUTM with the fixed spheroid and zone,
						// and its two results become the point's first two coordinates.
						double[] latLon = CoordinateUtils.convertUTM(Double.parseDouble(st.nextToken()), 
								Double.parseDouble(st.nextToken()), spheroid, zone);
						// E.g. a depth token of -4500 becomes -4.5.
						double z = Double.parseDouble( st.nextToken() ) / 1000.0; // convert to kilometers
						Point3d p = EqisCoordinates.getPoint3d(latLon[0], latLon[1], z);
						pointlist.add( p );

					} else if ( token.equals("TRGL") ) { // a new triangle
						// A line "TRGL 1 2 3" becomes Point3i(0, 1, 2).
						trianglelist.add( new Point3i( Integer.parseInt( st.nextToken() ) - 1, // index of vertex 0 - using the triangular shape is 0-based
								Integer.parseInt( st.nextToken() ) - 1, // index of vertex 1
								Integer.parseInt( st.nextToken() ) - 1 ) ); // index of vertex 2

					} else {
						if ( token.equals("ATOM") || token.equals("PATOM") ) {
							token = st.nextToken(); // atom index # (don't care)
							int index = Integer.parseInt( st.nextToken() ) - 1; // 1-based vertex number, as in TRGL
							// The copy takes the next position in pointlist, so triangles can
							// refer to it by its own number; "ATOM 7 3" appends a copy of the
							// third point.
							pointlist.add( new Point3d(  pointlist.get(index) ) ); // a new instance of the referenced point

						} else if ( token.startsWith("*solid*color:") ) {
							try {
								// The 13-character prefix is cut from the first token, so
								// "*solid*color:0.2 0.4 0.6" gives Color(0.2f, 0.4f, 0.6f). A
								// malformed number falls back to red, while a value outside 0 to 1
								// makes the Color constructor throw and ends the file through the
								// outer catch.
								float red = Float.parseFloat(token.substring(13, token.length()));
								float green = Float.parseFloat(st.nextToken());
								float blue = Float.parseFloat(st.nextToken());
								color = new Color(red, green, blue);
							} catch(NumberFormatException nfe) { 
								color = Color.RED;
							}
						}
						if(color == null) { color = Color.RED; } // default until a color is read
					}
				} // end if has more tokens

			} // end of while (line
			

			File file = new File(destName);
			// The output is opened only after the whole source is parsed, so a parse error leaves
			// no .eqd file behind.
			Output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File( destName ))) );

			// create the object array files
			Point3d[] coords = pointlist.toArray( new Point3d[ pointlist.size() ] );
			Point3i[] triangles = trianglelist.toArray( new Point3i[ trianglelist.size() ] );

			// Readers must take the Point3d[] first and the Point3i[] second.
			Output.writeObject( coords );
			Output.writeObject( triangles );

			filelist.add( file );

		} catch (Exception ex) {
			System.out.println("problem importing Tsurf file");
			ex.printStackTrace();
		} finally {
			IOUtils.closeQuietly( in );
			IOUtils.closeQuietly( Output );
		}

		return color;
	}


	/**
	 * Zips every file in filelist into packageFile as flat entries named by file name only. An I/O
	 * error on one file is printed and the loop moves on to the next.
	 */
	private void createPackage() {

		ZipOutputStream Output = null;
		FileInputStream fis = null;

		try {
			// open a zip file for writing
			Output = new ZipOutputStream(new FileOutputStream( packageFile ) );

			// compress the contents
			for ( File file : filelist ) {

				try {
					fis = new FileInputStream(file);
					//Create a new zip entry and add it to Zip File
					Output.putNextEntry(new ZipEntry( file.getName() ));

					//Now write the file to the Zip file
					IOUtils.copy(fis, Output); // copy the input stream to the output

					//Now Close the Zip Entry
					Output.closeEntry();
		                } catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					IOUtils.closeQuietly( fis );
				}
			} // end of for filelist
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			IOUtils.closeQuietly( Output );
		}
	}

	/**
	 * Turns a source file name into a display name. It strips prefixes and ".ts", deletes listed
	 * words and numbers, turns underscores into spaces, capitalizes each word, then expands
	 * abbreviations. E.g. "cfm_foo_bar_complete.ts" becomes "foo_bar_complete", then "foo_bar_",
	 * then "Foo Bar".
	 */
	private static String cleanup(String s) {
		s = org.apache.commons.lang.StringUtils.removeEnd(ImportCFMv3Triangular.stripStart( s ), ".ts");
		// Removal matches substrings anywhere and in list order, so "82" goes whole before the
		// lone "2" and "3" delete every remaining 2 and 3 digit.
		String[] removals = { "complete", "extrapolated", "extruded", "90", "83", "82", "75", "74", "70", "68", "65", "60", "50", "45", "35", "30", "2", "3", "_1" };
		for(String r : removals) { s = org.apache.commons.lang.StringUtils.remove(s, r); }
		String[] replacements = { "_alt2", "_alt", "_deep_", "_dip_", "_constant_", "_curved_" };
		for(String r : replacements) { s = org.apache.commons.lang.StringUtils.replace(s, r, "_"); }
		// capitalizeFully lowercases all but each word's first letter, which is why the table
		// below matches forms such as "Cdmg" and "Pv".
		s = WordUtils.capitalizeFully( s.replace("___", " ").replace("__", " ").replace("_", " ").trim() );

		String[] replacements2 = {
			" Smoothed Truncated At Top", "", " To ", " to ", " At ", " at ", "-cata", "-Cata", " Pv", " Palos Verdes",
			"Independance", "Independence", "at Sa", "at San Andreas", " To ", " to ", "Sa Park", "San Andreas Park",
			"Sa Chol", "San Andreas Chol", "Strikeslip", "strike-slip", "Dipslip", "dip-slip", "Cdmg", "CDMG", "at Mal", "at Malibu", 
			" On", " Onshore", " Off", " Offshore", " Andreasg", " Andreas", " W to E", " West to East",
			" Sn", " Sierra Nevada", " Sm", " Sierra Madre", " Ss", " Santa Susana", " Hol", " Hollywood",
			" Pht", " Puente Hills", " Lep", " Lower Elysian Park" };
		// The table holds search and replacement pairs at even and odd positions, applied in order
		// as plain substring replacements; "Fault At Sa" becomes "Fault at Sa" and then "Fault at
		// San Andreas".
		for(int i = 0, len = replacements2.length; i < len; i += 2) { 
			s = org.apache.commons.lang.StringUtils.replace(s, replacements2[i], replacements2[i+1]); 
		}
		
		return s;
	}

	private String createDisplayName(String sourceFileName) {
		return cleanup( sourceFileName );
	}

	/**
	 * E.g. "Foo Bar" gives "Foo_Bar[" + id + "].eqd", so each data file name carries its id.
	 */
	private String createDatFileName(String displayName, ObjectID id) {
		return org.apache.commons.lang.StringUtils.replace( displayName, " ", "_" ) + "[" + id.toString() + "]" + ".eqd";
	}

	/**
	 * Each prefix is tried once, in list order, on the result so far; "cfm_foo" becomes "foo", and
	 * "pre_cfm_foo" matches only the last entry and also becomes "foo".
	 */
	private static String stripStart(String sourceName) {
		String[] stripBeginnings = { "cfma_", "cmfa_", "cfm_", "pre_cfma_", "pre_cfm_" };
		for(String strip : stripBeginnings) {
			sourceName = org.apache.commons.lang.StringUtils.removeStart( sourceName, strip );
		}
		return sourceName;
	}
}
