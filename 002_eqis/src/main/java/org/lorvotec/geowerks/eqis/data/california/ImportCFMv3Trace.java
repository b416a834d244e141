/*
 * Builds an .eqz import package of Southern California fault surface traces from a tree of Tsurf
 * (.ts) files. main starts the metadata document, empties the package folder and runs
 * processFiles, which walks each fault folder as a group and hands matching trace files to
 * processFile. processFile converts each file into a serialized vertex/triangle data file, records
 * it in filelist and adds its metadata under the shared static rootElement. main then appends a
 * groupList, writes objects.xml, puts it first in filelist, and createPackage zips everything flat
 * into the export file; the static state only comes out right if these steps run once and in this
 * order.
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
import org.apache.commons.lang.StringUtils;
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

public class ImportCFMv3Trace implements EqisXML, ExportConstants {		
	
	
	private static String objectClassDir = "FaultObjTriangular";
	private static String parentDirName = "CFM3_0";
	private static String dataDirName = "cfm30_preferred";
	
	private static String packageName = "Southern_CA_3D_Fault_Model_-_Surface_Traces";
	private static int objectType = 204;  
		
	private static String VERSION = "3.0";  
	private static final String CITATION = "Plesch and Shaw (2002)";
	private static final String NOTES = "available online at: http://structure.harvard.edu/cfm";
	
	
	/**
	 * Source files are read from
	 * SRC_DIRECTORY/California/FaultObjTriangular/CFM3_0/cfm30_preferred/areas/, while the package
	 * staging folder sits beside the data folder under CFM3_0.
	 */
	private static String fileBase = SRC_DIRECTORY + "California/";
	
	private static String workBase = fileBase + objectClassDir + "/" + parentDirName + "/";
	private static String sourceDirName = workBase + dataDirName + "/areas/";
	
	private static String packageDirName = workBase + packageName + "/";	
	
	private static String exportDirName = EXPORT_DIRECTORY + "California/Faults/surfaceTrace/";
	/**
	 * The .eqz ending matters: UnpackTask.doInBackground sends files with that ending to
	 * unpackData rather than unpackScene.
	 */
	private static String exportFileName = exportDirName + packageName + ".eqz";
	
	/**
	 * Written last by main but inserted at index 0 of filelist, so it becomes the first zip entry,
	 * the one UnpackTask.unpackData parses as the metadata document.
	 */
	private static File metaFile = new File(packageDirName+"objects.xml");		// metadata file name	
	private static File packageFile = new File(exportFileName);	 				// creates package name (.eqz)		
	
	
	// Metadata vars	
 	private static Element rootElement;      	// metadata
 	/**
 	 * Shared by processFile, which adds one object element per packaged file, and main, which adds
 	 * the groupList and writes the document out.
 	 */
 	private static Document document;       	// metadata	
 	
 	// Zip file vars
    private static ArrayList<File> filelist = new ArrayList<File>();
	
    /**
     * Keyed by display group name; each list holds only the IDs of files that were actually
     * packaged, and main skips groups whose list stays empty.
     */
    private static Hashtable<String, List<ObjectID>> groupMap = new Hashtable<String, List<ObjectID>>();
    
	// Convenience constants (for reading coordinates)
	private double spheroid = 20.0;
	/**
	 * Both spheroid and zone are passed unchanged to CoordinateUtils.convertUTM for every vertex
	 * read.
	 */
	private double zone = 11.0;		
	
	
	//////////////////////////////
	///// Metadata variables /////
	
	private static int id_index = 32000;
	
	
	//////////////////////////////////////////////////////////////////////////
	
	  
	public static void main(String args[]) {		
						
		// The root must exist before processFiles runs, because processFile adds its object
		// elements to it.
		rootElement =  new Element("objectImport");
		document = new Document(rootElement);	
        
		// Create export project repository (local dir)... will contain .eqz file.
		(new File(exportDirName)).mkdirs();
			
		File f = new File(packageDirName);
		f.mkdirs();	
		
		// clean out previous build and recreate destination directory...
		try { FileUtils.cleanDirectory(f); }
		catch (Exception ex) { ex.printStackTrace(); }	
						
				
		// Class object  
		ImportCFMv3Trace importer = new ImportCFMv3Trace();
		importer.processFiles();
		
		// add the metadata for each object
		Element groupList = new Element("groupList");
		// The group list follows the object elements processFile put directly under the root, so
		// each object also appears inside its group through
		// AbstractEqisObject.createMetadata(obj).
		rootElement.addContent(groupList);	
		Element group;			
		// Hashtable key order is not defined, so groups are written in no fixed order.
		for (String g: groupMap.keySet()) {	
			if (groupMap.get(g).size() == 0) continue;
			group = new Element("group");
			group.setAttribute("name", g);				
			groupList.addContent(group);		
			
			for (ObjectID obj: groupMap.get(g))
				group.addContent(AbstractEqisObject.createMetadata(obj));
		} 		
		
		// write out the meta file               
		BufferedWriter out = null;        		
		try {        	
			// Write errors are only printed; createPackage still runs afterwards.
			out = AppController.getXMLFileWriter(metaFile);
			AppController.getXMLOutputter().output(document, out);
		}
		catch (Exception ex) { ex.printStackTrace(); }
		finally { IOUtils.closeQuietly(out); }
		
		filelist.add(0, metaFile);							
		importer.createPackage();	// write to .eqz file
	}
		
	
	private void processFiles() {	
		String name, subname;
		ObjectID oid;
		
		// Process groups (fault)		
		for (File tsDir : new File(sourceDirName).listFiles((java.io.FileFilter) FileFilterUtils.directoryFileFilter())) {
			// A fault folder such as "san_andreas" becomes the group name "San Andreas".
			name = WordUtils.capitalizeFully(tsDir.getName().replace('_', ' '));			
			
			System.out.println(" ===== GROUP:  " + name);
			List<ObjectID> objList = new ArrayList<ObjectID>();
			groupMap.put(name, objList);
			
			// get folders inside this folder...
			File[] seg = tsDir.listFiles((java.io.FileFilter) FileFilterUtils.directoryFileFilter());
			int leng = seg.length;
			for (int m=0; m<leng; m++) {
				// get folders inside of this folder...
				for (File altDir : seg[m].listFiles((java.io.FileFilter) FileFilterUtils.andFileFilter(FileFilterUtils.directoryFileFilter(), FileFilterUtils.prefixFileFilter("alt")))) { 
					for (File tsFile : new File(altDir.getAbsolutePath() + "/extents").listFiles((java.io.FileFilter) FileFilterUtils.suffixFileFilter(".ts"))) {
						subname = tsFile.getName().toLowerCase();
						// The test is on the lower-cased name, so "CFMA_X_Trace_100m.ts" is
						// accepted as well.
						if (subname.contains("trace") && subname.contains("100m")) {
							oid = processFile(tsFile);
							if (oid != null) objList.add(oid);
						}
					}			
				}			
			}	
		}				
	}	
	
	/**
	 * Creates metadata element using unique filter parameters
	 * @param tsFile
	 */		
	private ObjectID processFile(File tsFile) {		
			
		// ignore files that begin with ~ (ghost file)
		if (tsFile.getName().startsWith("~")) return null;
				
		// id_index is only advanced after the file is packaged, so a failed file's number is
		// reused by the next one and IDs stay consecutive.
		ObjectID objID = ObjectID.createID(1, objectType, id_index);				
				
		String objName = createDisplayName(tsFile.getName());
		String objFile = createDatFileName(objName, objID);
		
		Color color = readWriteSourceFile(tsFile, packageDirName + objFile);
		// A file whose data could not be written is not packaged, so it gets no metadata or ID.
		if (!filelist.contains(new File(packageDirName + objFile))) return null;
		// objFile is the bare file name, the same name createPackage gives the zip entry.
		rootElement.addContent(AbstractEqisObject.createMetadata(objID, objName, VERSION, objFile, 
		        TriangleShape.class.getSimpleName(), CITATION, NOTES, SystemUtils.USER_NAME, color)); 		
		
		id_index++;
		return objID;
	}	
		
		
	 /**
     * Reads a Tsurf source file, writes its vertices and triangles to the object file
     * and returns the color found in the source file.
     */
    private Color readWriteSourceFile(File file, String objectFile) {
    	
    	ArrayList<Point3d> vList = new ArrayList<Point3d>();	
    	ArrayList<Point3i> fList = new ArrayList<Point3i>();	
    	Point3d[] vArray;       	
    	Point3i[] fArray;
        
    	Color color = null;
    	String line;
    	StringTokenizer st;
    	BufferedReader br = null;
    	ObjectOutputStream out = null; 
    	
    	try {    		
    		        
        	String typ;
        	
        	br = new BufferedReader(new FileReader(file));        	
        	while ((line = br.readLine()) != null) {        		
        		st = new StringTokenizer(line);        		
        		if (st.hasMoreTokens()) {        			
        			typ = st.nextToken();          			
        			
        			// verticies
        			if (typ.equals("VRTX") || typ.equals("PVRTX")) {        				
        				// The vertex number is skipped; vertices are indexed in the order they are
        				// read, so TRGL and ATOM references hold only if VRTX lines arrive
        				// numbered from 1 in order.
        				st.nextToken();             				
        				double[] coords = CoordinateUtils.convertUTM(Double.parseDouble(st.nextToken()),
        						Double.parseDouble(st.nextToken()), spheroid, zone);
        				// Elevation is divided by 1000, e.g. -2500 becomes -2.5.
        				double elev = Double.parseDouble(st.nextToken())/1000;       
        				vList.add(EqisCoordinates.getPoint3d(coords[0], coords[1], elev));
        			}	        		
     
        			// trianlges
        			else if (typ.equals("TRGL")) {
        				// Tsurf indices are 1-based, so "TRGL 1 2 3" becomes (0, 1, 2).
        				fList.add(new Point3i(Integer.parseInt(st.nextToken())-1, Integer.parseInt(st.nextToken())-1,
        						Integer.parseInt(st.nextToken())-1));
        			}

        			else {
        				// atoms (for rendering)
        				if (typ.equals("ATOM") || typ.equals("PATOM")) {
        					// Skips the atom's own number.
        					st.nextToken();
        					int atomIndex = Integer.parseInt(st.nextToken()) - 1;     		 
        					// The 1-based vertex number, as in TRGL, becomes a vList index; the copy is
        					// appended, taking the next vertex index.
        					vList.add(new Point3d(vList.get(atomIndex)));
        				}
                    
        				// Get color from Source file
        				if (typ.startsWith("*solid*color:")) {
        					// "*solid*color:" is 13 characters, so the red value is the text glued
        					// to the keyword, e.g. "*solid*color:0.5 0.2 0.1" gives (0.5, 0.2,
        					// 0.1).
        					try {color = new Color(
        							Float.parseFloat(typ.substring(13, typ.length())),
        							Float.parseFloat(st.nextToken()),                    			
        							Float.parseFloat(st.nextToken()));}
        					catch (NumberFormatException nfe) {
        						color = Color.RED;
        					}
        				}
        				// Any other line sets red once if no color is known yet; a later color
        				// line still replaces it, so the result stays null only if the file has no
        				// such lines.
        				if (color == null) color = Color.RED;
        			}
        		}
        	}
        	
        	// add just file name to filelist (ziped file)...
        	File f = new File(objectFile);
        	
        	// create data file from the vertex and triangle arrays
    		out = new ObjectOutputStream(new BufferedOutputStream(
    		        new FileOutputStream(new File(objectFile))));
    		// The data file holds exactly two serialized objects, the Point3d array then the
    		// Point3i array, and a reader must take them in that order.
    		vArray = vList.toArray(new Point3d[vList.size()]);
    		fArray = fList.toArray(new Point3i[fList.size()]);
    		out.writeObject(vArray);
    		out.writeObject(fArray);
    		// Reached only after both arrays are written; processFile uses membership in filelist
    		// to decide whether the file is packaged.
    		filelist.add(f);
    	}
    	catch (Exception ex) {
    		// Any parse or write error lands here, leaving the file out of filelist even if a
    		// partial data file exists on disk.
    		System.out.println("problem importing Tsurf file");
    		ex.printStackTrace();    	
    	}
    	finally {
    		IOUtils.closeQuietly(br);
    		IOUtils.closeQuietly(out);
    	}       
        return color;
    }
	
	
    /**
	 * Writes all of the collected files to a .eqz zip file.
	 */	
	private void createPackage() {			
		
	    ZipOutputStream zos = null;  
	    FileInputStream fis = null;
	    try {
			(new File(exportDirName)).mkdirs();
	        // An existing package at this path is overwritten.
	        zos = new ZipOutputStream(new FileOutputStream(packageFile));
	    	for (File f : filelist) {				
	    		try {
	    			fis = new FileInputStream(f);
	        		// Entries carry only the file name, so the archive is flat.
	        		zos.putNextEntry(new ZipEntry(f.getName()));
	        		IOUtils.copy(fis, zos);
	    	        zos.closeEntry(); 
	    		}
	    		catch (IOException ex) {
	    			// A file that cannot be read is skipped and the remaining files are still
	    			// zipped.
	    			ex.printStackTrace();
	    		}
	    		finally {
	    			IOUtils.closeQuietly(fis);
	    		}
	    	}
	    }
	    catch (IOException ie) {		
        	ie.printStackTrace();
        } 
        finally {
    		IOUtils.closeQuietly(zos);
        }    	
	}

	
	
	//--------------------------------------------
	//---------- GENERAL UTILITIES ---------------
	//--------------------------------------------
	
	private static String cleanup(String s) {
		// Example: "cfma_san_andreas_trace_100m.ts" loses its prefix and ending, then "100m",
		// giving "san_andreas_trace_"; "_trace" turns into "_", giving "san_andreas__", and the
		// underscore collapse and capitalization give "San Andreas".
		s = stripStart(s);
		s = StringUtils.removeEnd(s, ".ts");   
		// These substrings are removed wherever they occur in the name, not only as whole words.
		String[] scrub = {"90", "80", "65", "100m", "extruded"};
		for (String w: scrub) {
			s = StringUtils.remove(s, w);	 
		}	
        String[] sub = {"_alt2", "_alt3", "_trace", "_1", "_2"};
        for (int i=0; i<sub.length; i++) {		
        	s = StringUtils.replace(s, sub[i], "_");	 
        }
        // Longer underscore runs are replaced first, so "a___b" becomes "a b" and not "a   b".
        s = WordUtils.capitalizeFully(s
        		.replace("___", " ")
        		.replace("__", " ")
        		.replace("_", " ")
        		.trim());     
        // Even entries are search strings and the following odd entries their replacements,
        // applied in order after capitalization; "Whittier At Sa" first becomes "Whittier at Sa"
        // and then "Whittier at San Andreas".
        String[] sub1 = {" To ", " to ", " At ", " at ", "-cata", "-Cata", " Pv", " Palos Verdes",
        		 "Independance", "Independence", "at Sa", "at San Andreas", " To ", " to ", 
        		 "Sa Park", "San Andreas Park", "Sa Chol", "San Andreas Chol", " W to E",
        		 " West to East", "Pine-lock", "Pine - Lock"};  		 
        for (int i=0; i<sub1.length; i+=2) {        		
        	s = StringUtils.replace(s, sub1[i], sub1[i+1]);	 
        }
        return s;
	}		
	/** Create Display name */
	private String createDisplayName(String name) {			
		return cleanup(name);
	}	
	 /** Create dat file name */
	private String createDatFileName(String dsp, ObjectID objID) {	
		// Example: "San Andreas" gives "San_Andreas[" plus the ID's string plus "].eqd".
		return StringUtils.replace(dsp, " ", "_") + "[" + objID.toString() + "]" + ".eqd"; 		
	}	
	
	private static String stripStart(String s) {
		// Each prefix is tried once in this order, so "pre_cfma_x" passes the first three
		// unchanged and then loses "pre_cfma_".
		String[] scrub = {"cfma_", "cmfa_", "cfm_", "pre_cfma_", "pre_cfm_"};
		for (String str : scrub) {
			s = StringUtils.removeStart(s, str);
		}
		return s;
	}
}
