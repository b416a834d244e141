/*
 * Runs the four import tools once against tiny source files and checks what they write. The setup
 * builds a source tree in a temp folder, points user.home, eqis.src and eqis.export at it, and
 * calls each tool's main in turn; the tests then read the resulting .eqz packages from the export
 * tree. A package is a zip whose objects.xml lists object metadata and whose other entries hold
 * each object's data, decoded here with JDOM, Java serialization and CatalogEvent.readAll. The
 * last test unpacks the packages into a running app, adds every object to a new scene and counts
 * the triangles and events.
 */
package org.lorvotec.geowerks.eqis.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorvotec.geowerks.catalogs.CatalogEvent;
import org.lorvotec.geowerks.catalogs.filters.ExtentsFilter;
import org.lorvotec.geowerks.catalogs.io.Reader_LHS;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.AppTestSupport;
import org.lorvotec.geowerks.eqis.app.geometry.TriangleShape;
import org.lorvotec.geowerks.eqis.app.gui.LibraryTable;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;
import org.lorvotec.geowerks.eqis.app.objects.EqisCatalogGeometry;
import org.lorvotec.geowerks.eqis.app.utils.UnpackTask;
import org.lorvotec.geowerks.eqis.data.california.ImportCFMv3Trace;
import org.lorvotec.geowerks.eqis.data.california.ImportCFMv3Triangular;
import org.lorvotec.geowerks.eqis.data.california.ImportCFMv3TriangularAlt;
import org.lorvotec.geowerks.eqis.data.california.StdCatalogImportFactory;

/**
 * Runs each data tool once on small source files (the settings are read once per JVM) and checks
 * the packages, then unpacks them into the library and shows their objects in a scene.
 */
class DataToolsTest {

	/**
	 * A small surface: three vertices in metres, an ATOM that reuses vertex 1 as vertex 4, and two
	 * triangles with one-based indices. The tests expect four points and the triangles (0,1,2) and
	 * (3,1,2), and the solid color 0.2 0.6 1 becomes the objects' color.
	 */
	private static final String TSURF = "GOCAD TSurf 1\nHEADER {\n*solid*color:0.2 0.6 1 1\n}\nTFACE\n"
			+ "VRTX 1 500000 3762155 -1000\nPVRTX 2 510000 3762155 -15000\nVRTX 3 500000 3772155 -1000\n"
			+ "ATOM 4 1\nTRGL 1 2 3\nTRGL 4 2 3\nEND\n";
	// published fixed columns, after a header line and a date that does not exist, which the reader skips
	private static final String TAIWAN = "year mo dy hr mn sec lat lon depth mag\n"
			+ "199913201747 15.992351.0912048.90  8.007.3025  3.1 45 0.12 0.3 0.5F 52A 19991320.P99\n"
			+ "1999 9201747 15.992351.0912048.90  8.007.3025  3.1 45 0.12 0.3 0.5F 52A 19990920.P99\n"
			+ "1991 1 1 0 4 23.5724 6.1412141.68 11.822.4125  3.1 45 0.12 0.3 0.5F 52A 19910101.P91\n"
			+ "200512312359 59.992230.00120 5.00120.504.2525  3.1 45 0.12 0.3 0.5F 52A 20051231.P05\n";

	/**
	 * These are the temp root, the tree the tools read from and the tree they write packages to.
	 */
	private static File dir, src, export;

	@BeforeAll
	static void runTools() throws Exception {
		dir = Files.createTempDirectory("eqis-data").toFile();
		// the tools load commons-lang's SystemUtils, which keeps the home folder it first sees
		System.setProperty("user.home", dir.getPath());
		src = new File(dir, "src");
		export = new File(dir, "export");
		// These are set before any tool runs, because the settings are read once per JVM.
		System.setProperty("eqis.src", src.getPath());
		System.setProperty("eqis.export", export.getPath());
		String cfm = "California/FaultObjTriangular/CFM3_0/";
		// Area folders under cfm30_preferred become group names; for example, los_angeles gives
		// Los Angeles.
		String la = cfm + "cfm30_preferred/areas/los_angeles/puente_hills/alt1/extents/";
		write(la + "cfm_puente_hills_lep_complete.ts", TSURF);
		// This copy is named with a leading ~.
		write(la + "~cfm_puente_hills_lep_complete.ts", TSURF);
		// A trace file in the same folder, from which the trace tool makes one object named Puente
		// Hills.
		write(la + "cfm_puente_hills_trace_100m.ts", TSURF);
		write(cfm + "cfm30_preferred/areas/mojave/sa_mojave/alt1/extents/cfm_sa_mojave_complete.ts", TSURF);
		// The same fault under cfm30_alternatives, alt2, which the alternatives tool names Sa
		// Mojave (Alt 2).
		write(cfm + "cfm30_alternatives/areas/mojave/sa_mojave/alt2/extents/cfm_sa_mojave_complete.ts", TSURF);
		write("Taiwan/CatalogObjStandard/WU_1991-2005_reloc.cat", TAIWAN);

		// Each main writes its own package under export, and every test reads the packages only
		// after all four have run.
		ImportCFMv3Triangular.main(new String[0]);
		ImportCFMv3TriangularAlt.main(new String[0]);
		ImportCFMv3Trace.main(new String[0]);
		StdCatalogImportFactory.main(new String[0]);
	}

	@Test
	void triangularPackageHoldsMetadataAndSurfaces() throws Exception {
		File eqz = new File(export, "California/Faults/triangular/Southern_CA_3D_Fault_Model.eqz");
		List<Element> objects = objects(eqz);
		Map<String, Element> byName = new HashMap<String, Element>();
		Set<String> sources = new TreeSet<String>();
		for (Element o : objects) {
			// Every object must carry version 3.0, the TriangleShape shape, the shared citation
			// and the surface's color. The sources are gathered so they can be matched against the
			// zip entries.
			Hashtable<String, Element> p = GWUtils.readProperties(o);
			byName.put(GWUtils.readStringProperty(p.get("name")), o);
			sources.add(GWUtils.readTextProperty(p.get("source")));
			assertEquals("3.0", GWUtils.readStringProperty(p.get("version")));
			assertEquals("TriangleShape", GWUtils.readStringProperty(p.get("shape")));
			assertEquals("Plesch and Shaw (2002)", GWUtils.readTextProperty(p.get("citation")));
			assertEquals(new Color(0.2f, 0.6f, 1f), GWUtils.readColorProperty(p.get("color")));
		}
		// the "~" file is skipped; " Lep" keeps its space
		assertEquals(Set.of("Puente Hills Lower Elysian Park", "Sa Mojave"), byName.keySet());
		// Ids for the preferred model run from 30000.
		assertEquals(Set.of("1-201-30000", "1-201-30001"), ids(objects));
		List<String> entries = entries(eqz);
		// objects.xml comes first, and the remaining entries are exactly the objects' sources, one
		// each.
		assertEquals("objects.xml", entries.get(0));
		assertEquals(sources, new TreeSet<String>(entries.subList(1, entries.size())));

		// the groupList names each group's object
		Element groupList = AppController.getXMLParser().build(stream(eqz, "objects.xml")).getRootElement().getChild("groupList");
		// Maps each group's name to the id of its first object element.
		Map<String, String> groups = new HashMap<String, String>();
		for (Object g : groupList.getChildren("group")) {
			Element group = (Element) g;
			groups.put(group.getAttributeValue("name"), group.getChild("object").getAttributeValue("id"));
		}
		assertEquals(byName.get("Sa Mojave").getAttributeValue("id"), groups.get("Mojave"));
		assertEquals(byName.get("Puente Hills Lower Elysian Park").getAttributeValue("id"), groups.get("Los Angeles"));

		// vertices: UTM zone 11 to latitude/longitude, depth in km; the ATOM copies vertex 1
		String source = GWUtils.readTextProperty(GWUtils.readProperties(byName.get("Sa Mojave")).get("source"));
		try (ObjectInputStream in = new ObjectInputStream(stream(eqz, source))) {
			Point3d[] v = (Point3d[]) in.readObject();
			Point3i[] t = (Point3i[]) in.readObject();
			assertEquals(4, v.length);
			// Easting 500000 lies on the zone's central meridian, so longitude is exactly -117.
			// The northing 3762155 lands near 34 degrees, and -1000 m becomes -1 km.
			assertEquals(-117.0, v[0].x, 1e-9); // central meridian of zone 11
			assertEquals(34.0, v[0].y, 0.01);
			assertEquals(-1.0, v[0].z, 1e-9);
			// Vertex 2's easting of 510000 puts it east of the meridian, and its -15000 m becomes
			// -15 km.
			assertTrue(v[1].x > -117.0 && v[1].z == -15.0);
			assertEquals(v[0], v[3]);
			assertEquals(List.of(new Point3i(0, 1, 2), new Point3i(3, 1, 2)), List.of(t));
		}
	}

	@Test
	void alternativesAndTracesGetTheirNamesTypesAndIds() throws Exception {
		List<Element> alt = objects(new File(export, "California/Faults/triangular/Southern_CA_3D_Fault_Model_-_Alternatives.eqz"));
		// The alternatives package starts its ids at 31000 and marks the version (alt); the trace
		// package uses type 204 starting at 32000.
		assertEquals(Set.of("1-201-31000"), ids(alt));
		assertEquals("Sa Mojave (Alt 2)", GWUtils.readStringProperty(GWUtils.readProperties(alt.get(0)).get("name")));
		assertEquals("3.0 (alt)", GWUtils.readStringProperty(GWUtils.readProperties(alt.get(0)).get("version")));

		List<Element> trace = objects(new File(export, "California/Faults/surfaceTrace/Southern_CA_3D_Fault_Model_-_Surface_Traces.eqz"));
		assertEquals(Set.of("1-204-32000"), ids(trace));
		assertEquals("Puente Hills", GWUtils.readStringProperty(GWUtils.readProperties(trace.get(0)).get("name")));
	}

	@Test
	void catalogPackageHoldsSummaryAndEvents() throws Exception {
		File eqz = new File(export, "Taiwan/Catalogs/standard/Taiwan_Relocated.eqz");
		// The catalog package holds exactly these three entries, in this order.
		assertEquals(List.of("objects.xml", "Taiwan_Relocated.eqx", "Taiwan_Relocated.eqd"), entries(eqz));
		List<Element> objects = objects(eqz);
		assertEquals(Set.of("1-301-10000"), ids(objects));
		Hashtable<String, Element> p = GWUtils.readProperties(objects.get(0));
		assertEquals("Taiwan Relocated", GWUtils.readStringProperty(p.get("name")));
		assertEquals("Taiwan_Relocated.eqx", GWUtils.readTextProperty(p.get("source")));
		assertEquals("Wu et al. (2008)", GWUtils.readTextProperty(p.get("citation")));

		// Events are read back through a file copy because CatalogEvent.readAll takes a File.
		List<CatalogEvent> events = events(eqz, "Taiwan_Relocated.eqd");
		assertEquals(3, events.size());
		CatalogEvent e = events.get(0);
		// Latitude and longitude are degrees plus decimal minutes; for example, 23 and 51.09 give
		// 23.8515.
		assertEquals(java.time.Instant.parse("1999-09-20T17:47:15.990Z").toEpochMilli(), e.time);
		assertEquals(23 + 51.09 / 60, e.latitude, 1e-5);
		assertEquals(120 + 48.90 / 60, e.longitude, 1e-5);
		assertEquals(8.0, e.depth, 1e-5);
		assertEquals(7.3, e.magnitude, 1e-5);
		assertEquals(120.5, events.get(2).depth, 1e-5);
	}

	@Test
	void extentsFilterKeepsOnlyEventsInside() throws Exception {
		// The filter keeps magnitudes 1.0 to 9.0 and depths -5.0 to 22.0, ends included. The third
		// line falls out on magnitude 0.9, and the fourth and fifth on depths 22.1 and -5.1.
		write("California/CatalogObjStandard/SoCal/lhs.cat", ""
				+ "2001 1 2 3 4 5.00 1 34.0 -118.0 22.0 1.0\n" // on the limits: kept
				+ "2001 1 2 3 4 5.00 2 34.0 -118.0 -5.0 9.0\n" // on the limits: kept
				+ "2001 1 2 3 4 5.00 3 34.0 -118.0 10.0 0.9\n"
				+ "2001 1 2 3 4 5.00 4 34.0 -118.0 22.1 3.0\n"
				+ "2001 1 2 3 4 5.00 5 34.0 -118.0 -5.1 3.0\n");
		ExtentsFilter filter = new ExtentsFilter(1.0f, 9.0f);
		filter.setDepths(-5.0f, 22.0f);
		// The package lands at California/Catalogs/standard/LHS.eqz, named after the LHS argument.
		ImportStandardCatalog.importCatalog("CatalogObjStandard", "California", "SoCal", "lhs.cat", "LHS", "1.0", "", "",
				3000, new Reader_LHS(10), filter);

		List<CatalogEvent> events = events(new File(export, "California/Catalogs/standard/LHS.eqz"), "LHS.eqd");
		assertEquals(2, events.size());
		assertEquals(1.0, events.get(0).magnitude, 1e-6);
		assertEquals(9.0, events.get(1).magnitude, 1e-6);
	}

	@Test
	void packagesUnpackIntoLibraryAndShowInScene() throws Exception {
		// Starts the app that the scene check needs; the earlier tests read packages without it.
		AppTestSupport.start();
		String[] packages = { "California/Faults/triangular/Southern_CA_3D_Fault_Model.eqz",
				"California/Faults/triangular/Southern_CA_3D_Fault_Model_-_Alternatives.eqz",
				"California/Faults/surfaceTrace/Southern_CA_3D_Fault_Model_-_Surface_Traces.eqz",
				"Taiwan/Catalogs/standard/Taiwan_Relocated.eqz" };
		for (String name : packages) {
			// the task deletes the file it unpacks, as after a download
			File copy = new File(dir, new File(name).getName());
			Files.copy(new File(export, name).toPath(), copy.toPath());
			// The completion callback is ignored, and get() blocks until unpacking ends and must
			// report UNPACK_COMPLETE.
			UnpackTask task = new UnpackTask(copy, e -> {});
			task.execute();
			assertEquals(UnpackTask.UNPACK_COMPLETE, task.get());
		}

		// File > New Scene, then the library table's "Add to Scene" entry for all objects
		AppTestSupport.onEdt(() -> { AppController.getSceneManager().createNewScene(); return null; });
		Scene scene = AppController.getSceneManager().getScenes().get(0);
		AppTestSupport.onEdt(() -> { AppController.getLibraryCollectionList().setSelectedIndex(0); return null; });
		LibraryTable table = AppController.getLibraryTable();
		// Five rows are expected: two preferred surfaces, one alternative, one trace and one
		// catalog, all in the first collection.
		AppTestSupport.waitFor(() -> table.getRowCount() == 5);
		// Selecting every row and choosing the scene's popup entry adds all five objects. The
		// canvas fills later, so its geometry count is polled.
		AppTestSupport.onEdt(() -> { table.selectAll(); scene.getPopupMenuItem(table).doClick(); return null; });
		AppTestSupport.waitFor(() -> scene.getSceneViewer().getCanvas().getGeometries().size() == 5);

		int triangles = 0, events = 0;
		for (AbstractEqisGeometry g : AppTestSupport.onEdt(() -> scene.getSceneViewer().getCanvas().getGeometries())) {
			// Any geometry that is not a TriangleShape is cast to a catalog, so the trace must
			// load as triangles too. That makes four surfaces of two triangles each, plus the
			// catalog's three events.
			if (g instanceof TriangleShape) triangles += ((TriangleShape) g).getTriangles().length;
			else events += ((EqisCatalogGeometry) g).getEventCount();
		}
		assertEquals(4 * 2, triangles);
		assertEquals(3, events);
	}

	private static void write(String path, String text) throws Exception {
		// Paths are relative to src, and missing folders are created.
		File f = new File(src, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private static InputStream stream(File zip, String entry) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			// The entry is read fully into memory so that the zip can close before the stream is
			// used.
			return new ByteArrayInputStream(z.getInputStream(z.getEntry(entry)).readAllBytes());
		}
	}

	private static List<String> entries(File zip) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			List<String> names = new ArrayList<String>();
			// Names come in the zip's own entry order, which the tests compare against.
			for (ZipEntry e : Collections.list(z.entries())) names.add(e.getName());
			return names;
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Element> objects(File zip) throws Exception {
		// Returns the object elements under the root of objects.xml, in file order.
		return AppController.getXMLParser().build(stream(zip, "objects.xml")).getRootElement().getChildren("object");
	}

	private static Set<String> ids(List<Element> objects) {
		// The ids come back sorted and without duplicates, so they compare directly with a set.
		Set<String> ids = new TreeSet<String>();
		for (Element o : objects) ids.add(o.getAttributeValue("id"));
		return ids;
	}

	private static List<CatalogEvent> events(File zip, String entry) throws Exception {
		// The entry is copied to a file of the same name in dir. Files.copy refuses an existing
		// target, so each entry name can be read this way only once per run.
		File eqd = new File(dir, entry);
		Files.copy(stream(zip, entry), eqd.toPath());
		return CatalogEvent.readAll(eqd);
	}
}
