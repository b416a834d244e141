/*
 * Runs the whole program against a local data server that serves a temporary folder of zip
 * packages. It checks the downloads through the library, the project folder and Swing components
 * found by text or type. The BeforeAll step builds that folder, points the eqis.dataServer
 * property at the server and starts the program once, so all tests share one program, one project
 * folder and one library. Component reads and clicks go through onEdt, and waitFor polls until the
 * background downloads and dialogs settle.
 */
package org.lorvotec.geowerks.eqis.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.onEdt;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionDownload;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.DownloadScene;
import org.lorvotec.geowerks.eqis.app.utils.DownloadTask;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;
import org.lorvotec.geowerks.stubs.DataServerStandIn;

/**
 * Downloads from the data server stand-in: the check, the Download Data dialog, the welcome
 * panel's online scenes and the failures.
 */
public class DownloadTest {

	/**
	 * Region/collection/folder path under the server root; downloads from here are expected to
	 * land in the project's Faults/triangular folder.
	 */
	private static final String FAULTS = "California/Faults/triangular/";
	private static File root, project;
	private static DataServerStandIn server;

	@BeforeAll
	static void start() throws Exception {
		root = Files.createTempDirectory("eqis-server").toFile();
		// Id 1-201-30001 is source 1, type 201, index 30001; the dialog test looks for exactly
		// this id in the library.
		pack(FAULTS + "Test_Fault.eqz", "1-201-30001", "Test Fault", "Test_Fault.eqd", null);
		pack(FAULTS + "Gone_Data.eqz", "1-201-30003", "Gone Data", "Gone_Data.eqd", null);
		// Three million zero bytes, not a zip; the cancel test picks this file so it can cancel
		// while the transfer is still running.
		write(FAULTS + "Big_Data.eqz", new byte[3000000]);
		// Neither this file nor the empty region below is a package; the check test expects both
		// left out of the map.
		write(FAULTS + "notes.txt", new byte[1]);
		new File(root, "Empty/Faults/triangular").mkdirs();
		// The scene's object element names the same id as its own objects.xml, and the welcome
		// test waits for that object and for a scene named Test Scene.
		pack("California/Scenes/scenes/Test_Scene.eqs", "1-201-30002", "Scene Fault", "Scene_Fault.eqd",
				"<scene><name>Test Scene</name><window /><viewer><graticule /><background /><dashboard />"
				+ "<focus /><navigation latitude=\"34.0\" longitude=\"-118.0\" scale=\"60.0\" /><labels />"
				+ "</viewer><data><object id=\"1-201-30002\"><property name=\"displayed\" value=\"true\" />"
				+ "</object></data></scene>");
		server = new DataServerStandIn(root, 0);
		server.start();
		System.setProperty("eqis.dataServer", server.getBaseURL());
		project = AppTestSupport.start();
		waitFor(() -> AppController.getLibraryActionManager().getAction(ActionDownload.ID).isEnabled());
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void checkWalksTheListingIntoTheMap() throws Exception {
		Hashtable<String, Hashtable<String, Hashtable<String, URL>>> map =
				AppController.getLibraryManager().getDataMap();
		// the empty region and the file that is no package are left out
		assertEquals(Set.of("California"), map.keySet());
		assertEquals(Set.of("Faults", "Scenes"), map.get("California").keySet());
		// Big Data has no objects.xml yet is listed, so the names come from the file names, with
		// underscores read as spaces.
		assertEquals(Set.of("Test Fault", "Gone Data", "Big Data"), map.get("California").get("Faults").keySet());
		assertEquals(new URL(server.getBaseURL() + "files/" + FAULTS + "Test_Fault.eqz"),
				map.get("California").get("Faults").get("Test Fault"));
		assertTrue(onEdt(() -> AppController.getLibraryActionManager().getAction(ActionDownload.ID).isEnabled()
				&& button(AppController.getLibraryManager().getLibraryWindow().getContent().getWelcomePanel(),
						"Download Data\u2026").isEnabled()));
	}

	@Test
	void downloadDialogDownloadsAndUnpacksIntoTheLibrary() throws Exception {
		JDialog dialog = openDownloadDialog();
		List<JComboBox<?>> boxes = onEdt(() -> combos(dialog, new ArrayList<JComboBox<?>>()));
		assertEquals("Scenes", onEdt(() -> boxes.get(1).getItemAt(0)));
		select(boxes, "Faults", "Test Fault");
		// Downloading and unpacking run in the background; the wait below ends only when the
		// dialog has closed and the object is in the library.
		click(dialog, "Select");
		ObjectID id = new ObjectID("1-201-30001");
		waitFor(() -> !dialog.isVisible() && AppController.getLibraryManager().containsObject(id));
		// The region folder is dropped: the file lands under Faults/triangular in the project.
		assertTrue(new File(project, "Faults/triangular/Test_Fault.eqd").isFile());
		assertTrue(onEdt(() -> {
			for (int row = 0; row < AppController.getLibraryTable().getRowCount(); row++)
				if (AppController.getLibraryTable().getTableModel().getObjectAt(row).getObjectID().equals(id))
					return true;
			return false;
		}));
	}

	@Test
	void cancelClosesTheDialogOrStopsTheDownload() throws Exception {
		JDialog dialog = openDownloadDialog();
		click(dialog, "Cancel");
		waitFor(() -> !dialog.isVisible());

		openDownloadDialog();
		List<JComboBox<?>> boxes = onEdt(() -> combos(dialog, new ArrayList<JComboBox<?>>()));
		select(boxes, "Faults", "Big Data");
		click(dialog, "Select");
		// The partial download is written to the project's tmp folder under the package's file
		// name.
		File part = new File(project, "tmp/Big_Data.eqz");
		// Waiting for progress and the partial file makes sure the next Cancel stops a running
		// transfer rather than closing an idle dialog.
		waitFor(() -> progressBar(dialog).getValue() > 0 && part.exists());
		click(dialog, "Cancel");
		// Stopping must close the dialog, delete the partial file and leave Select enabled again.
		waitFor(() -> !dialog.isVisible() && !part.exists());
		assertTrue(onEdt(() -> button(dialog, "Select").isEnabled()));
	}

	@Test
	void missingFileShowsTheDownloadAlert() throws Exception {
		// Deleted after the listing was read at start, so the dialog still offers Gone Data but
		// the server can no longer send it.
		assertTrue(new File(root, FAULTS + "Gone_Data.eqz").delete());
		JDialog dialog = openDownloadDialog();
		select(onEdt(() -> combos(dialog, new ArrayList<JComboBox<?>>())), "Faults", "Gone Data");
		click(dialog, "Select");
		waitFor(() -> alert("Unable to download selected file.") != null);
		click(alert("Unable to download selected file."), "OK");
		waitFor(() -> !dialog.isVisible());
		assertFalse(new File(project, "tmp/Gone_Data.eqz").exists());
		assertFalse(AppController.getLibraryManager().containsObject(new ObjectID("1-201-30003")));
	}

	@Test
	void welcomeSceneDownloadAddsObjectsAndListsTheScene() throws Exception {
		click(AppController.getLibraryManager().getLibraryWindow().getContent().getWelcomePanel(), "Test Scene");
		// Done when the scene's object is in the library, the scene is listed and no DownloadScene
		// window is still visible.
		waitFor(() -> AppController.getLibraryManager().containsObject(new ObjectID("1-201-30002"))
				&& AppController.getSceneManager().getScenes().stream()
						.anyMatch(s -> s.getCollectionName().equals("Test Scene"))
				&& Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof DownloadScene && w.isVisible()));
		assertTrue(new File(project, "Faults/triangular/Scene_Fault.eqd").isFile());
	}

	@Test
	void failedDownloadGivesErrorAndLeavesNoFile() throws Exception {
		// Starting and then stopping a server yields a base URL with nothing answering, so the
		// connection fails.
		DataServerStandIn stopped = new DataServerStandIn(root, 0);
		stopped.start();
		stopped.stop();
		File dest = new File(Files.createTempDirectory("eqis-dl").toFile(), "Test_Fault.eqz");
		// The constructor is reached by reflection with setAccessible, which lets the task run on
		// its own, without the dialog.
		Constructor<DownloadTask> make = DownloadTask.class.getDeclaredConstructor(URL.class, File.class,
				PropertyChangeListener.class);
		make.setAccessible(true);
		DownloadTask task = make.newInstance(new URL(stopped.getBaseURL() + "files/" + FAULTS + "Test_Fault.eqz"),
				dest, (PropertyChangeListener) e -> {});
		task.execute();
		// get waits for the task to finish; a failed transfer must report DOWNLOAD_ERROR and
		// create no file at the destination.
		assertEquals(DownloadTask.DOWNLOAD_ERROR, (int) task.get());
		assertFalse(dest.exists());
	}

	// ---- helpers

	/** Writes a package: objects.xml first, then the data file, then scene.xml when given. */
	private static void pack(String path, String id, String name, String source, String sceneXml) throws Exception {
		Element imports = new Element("objectImport");
		imports.addContent(AbstractEqisObject.createMetadata(new ObjectID(id), name, "1.0", source,
				"TriangleShape", "", "", "test", null));
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// objects.xml goes first, the same order ImportStandardCatalog writes for UnpackTask
			// to read as metadata.
			entry(zip, "objects.xml", AppController.getXMLOutputter().outputString(new Document(imports)));
			entry(zip, source, "data");
			if (sceneXml != null)
				entry(zip, "scene.xml", sceneXml);
		}
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static void write(String path, byte[] bytes) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** Opens Download Data… as the menu does (it blocks: modal) and returns its dialog. */
	private static JDialog openDownloadDialog() throws Exception {
		// invokeLater, not onEdt: the modal dialog keeps actionPerformed from returning until it
		// closes, so waiting on it here would block the test.
		SwingUtilities.invokeLater(() -> AppController.getLibraryActionManager().getAction(ActionDownload.ID)
				.actionPerformed(null));
		waitFor(() -> downloadDialog() != null);
		return onEdt(DownloadTest::downloadDialog);
	}

	private static JDialog downloadDialog() {
		// Found by title among all windows; returns null while it is not yet showing, which
		// waitFor treats as not ready.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Temblor Data Download".equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** The showing dialog that holds a label with the message. */
	private static Window alert(String message) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find(w, c -> c instanceof JLabel
					&& String.valueOf(((JLabel) c).getText()).contains(message)) != null)
				return w;
		return null;
	}

	private static void select(List<JComboBox<?>> boxes, String collection, String data) throws Exception {
		// Region first, then collection, then data name; a non-editable box ignores an item its
		// list lacks, so the assert below shows that the choice took hold.
		onEdt(() -> {
			boxes.get(0).setSelectedItem("California");
			boxes.get(1).setSelectedItem(collection);
			boxes.get(2).setSelectedItem(data);
			return null;
		});
		assertEquals(data, onEdt(() -> boxes.get(2).getSelectedItem()));
	}

	private static List<JComboBox<?>> combos(Container c, List<JComboBox<?>> found) {
		// Depth-first in component order, so for the download dialog index 0 is the region box, 1
		// the collection box and 2 the data box.
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox)
				found.add((JComboBox<?>) child);
			else if (child instanceof Container)
				combos((Container) child, found);
		}
		return found;
	}

	private static void click(Container c, String text) throws Exception {
		onEdt(() -> {
			button(c, text).doClick();
			return null;
		});
	}

	private static AbstractButton button(Container c, String text) {
		return (AbstractButton) find(c, b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()));
	}

	private static JProgressBar progressBar(Container c) {
		return (JProgressBar) find(c, b -> b instanceof JProgressBar);
	}

	private static Component find(Container c, java.util.function.Predicate<Component> test) {
		// Pre-order and depth-first: the first match in component order wins, and null means none
		// was found.
		for (Component child : c.getComponents()) {
			if (test.test(child))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
