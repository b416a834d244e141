/*
 * Runs Export Scene and Import Scene end to end. Each test invokes the action later on the event
 * thread, waits for the file chooser it opens, picks a file and approves it, then checks the
 * archive, the project files and the library. The setup loads two faults and one catalog object
 * with LibraryJobsTest's pack and unpack. Tests run in order and share the scene manager, so the
 * second test's scene is still listed when the third creates another. Helpers list archive
 * entries, snapshot project files and paint a scene's canvas to pixels for comparison.
 */
package org.lorvotec.geowerks.eqis.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.*;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.jupiter.api.*;
import org.lorvotec.geowerks.eqis.app.gui.*;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionExportScene;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionImportScene;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;
import org.lorvotec.geowerks.eqis.app.utils.Prefs;

/**
 * Export Scene and Import Scene as the menus run them: the action, SceneManager's file chooser,
 * then ExportTask or UnpackTask.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SceneExportImportTest {

	/**
	 * Project folder returned by start(); scenes and data files are checked under it.
	 */
	private static File project;
	private static SceneManager sm;

	@BeforeAll
	static void startWithFaultsAndCatalog() throws Exception {
		project = start();
		sm = AppController.getSceneManager();
		LibraryJobsTest.unpack(LibraryJobsTest.pack(201, 1, 2)).get(20, TimeUnit.SECONDS);
		LibraryJobsTest.unpack(LibraryJobsTest.pack(301, 3)).get(20, TimeUnit.SECONDS);
	}

	@Test
	@Order(1)
	void importingAPackageThatIsNoSceneArchiveShowsTheErrorAndLeavesNoFileOrObject() throws Exception {
		// An object package renamed with the scene extension: it holds objects.xml and catalog
		// files but no scene.xml.
		File notAScene = new File(Files.createTempDirectory("eqs").toFile(), "package.eqs");
		LibraryJobsTest.pack(301, 9).renameTo(notAScene);
		// A snapshot of every project file, to show that the failed import leaves nothing behind.
		List<String> before = files();
		// invokeLater, because the action opens a modal chooser that would block a call made
		// through onEdt.
		SwingUtilities.invokeLater(() -> AppController.getLibraryActionManager().getAction(ActionImportScene.ID).actionPerformed(null));
		choose(notAScene);
		assertTrue(LibraryJobsTest.answer("OK", false).contains("There was a problem importing the scene."));
		assertEquals(before, files());
		// Object 9 from the package was not added to the library either.
		assertFalse(AppController.getLibraryManager().containsObject(ObjectID.createID(1, 301, 9)));
	}

	@Test
	@Order(2)
	void exportedSceneImportsWithItsObjectsDataLabelsAndView() throws Exception {
		// The three objects unpacked in setup, looked up by id.
		AbstractEqisObject[] objects = { object(201, 1), object(201, 2), object(301, 3) };
		Scene scene = onEdt(() -> {
			sm.createNewScene();
			// createNewScene leaves the new scene selected in the library list, so it is read from
			// there.
			Scene s = (Scene) AppController.getLibraryCollectionList().getSelectedItem();
			selectInLibrary(objects);
			// The scene's popup entry on the library table adds all three selected rows.
			s.getPopupMenuItem(AppController.getLibraryTable()).doClick();
			SceneCanvas canvas = s.getSceneViewer().getCanvas();
			// One wheel notch up at (60, 40) zooms the view, so the archive carries a changed
			// view.
			canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 60, 40, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			// addLabel selects the new label in the components list, which is why the cast holds.
			s.addLabel();
			((SceneComponentLabel) s.getComponentsList().getSelectedComponent()).setText("Puente Hills");
			AppController.getInspector().setVisible(false);
			return s;
		});
		// Pixels of the exported scene at 640 by 480, compared later with the imported scene's.
		int[] drawn = onEdt(() -> draw(scene));
		File archive = new File(Files.createTempDirectory("eqs").toFile(), "Exported.eqs");
		SwingUtilities.invokeLater(() -> scene.getWindow().getAction(ActionExportScene.ID).actionPerformed(null));
		choose(archive);
		// The archive is written in the background; entries gives an empty list until the zip can
		// be opened.
		waitFor(() -> entries(archive).contains("objects.xml"));
		// Besides scene.xml and objects.xml, the archive holds each object's data file, with both
		// files for the catalog.
		assertEquals(new HashSet<String>(Arrays.asList("scene.xml", "objects.xml", "Obj1.eqd", "Obj2.eqd", "Obj3.eqx", "Obj3.eqd")),
				new HashSet<String>(entries(archive)));
		try (ZipFile zip = new ZipFile(archive)) {
			Element root = AppController.getXMLParser().build(zip.getInputStream(zip.getEntry("scene.xml"))).getRootElement();
			// No id is exported; the import below has to give the scene a new one.
			assertNull(root.getAttribute("id"));
			assertTrue(root.getChild("window").getContent().isEmpty());
			// objects.xml has one object element per scene object.
			assertEquals(3, AppController.getXMLParser().build(zip.getInputStream(zip.getEntry("objects.xml")))
					.getRootElement().getChildren("object").size());
		}

		// the objects leave the library, so the import must bring them and their files back
		Prefs.cancelDeleteObjectAlert();
		// With the alert off, confirmDeleteObjects deletes all three at once, with no dialog on
		// the event thread.
		onEdt(() -> { selectInLibrary(objects); return AppController.getLibraryManager().confirmDeleteObjects(); });
		// The catalog data file is gone from the project before the import.
		assertFalse(new File(project, "Catalogs/standard/Obj3.eqd").exists());
		SwingUtilities.invokeLater(() -> AppController.getLibraryActionManager().getAction(ActionImportScene.ID).actionPerformed(null));
		choose(archive);
		// The import adds a second scene, found as the one that is not the exported scene.
		waitFor(() -> sm.getScenes().size() == 2);
		Scene imported = sm.getScenes().stream().filter(s -> s != scene).findFirst().get();
		// The library list picks up the imported scene later, so that is waited for too.
		waitFor(() -> AppController.getLibraryCollectionList().getCollectionsModel().indexOf(imported) >= 0);
		// The imported scene has its own id and its own file under scenes.
		assertNotEquals(scene.getID(), imported.getID());
		assertTrue(new File(project, "scenes/" + imported.getID() + ".eqs").isFile());
		// The import puts each data file back in the type folder it was unpacked to.
		for (String path : new String[] {"Faults/triangular/Obj1.eqd", "Faults/triangular/Obj2.eqd",
				"Catalogs/standard/Obj3.eqx", "Catalogs/standard/Obj3.eqd"})
			assertTrue(new File(project, path).isFile(), path);
		onEdt(() -> {
			assertEquals(ids(objects), ids(imported.getObjects()));
			imported.openWindow();
			assertEquals(1, imported.getLabelCount());
			// Equal pixels show that the view, objects and label came back together.
			assertArrayEquals(drawn, draw(imported));
			return null;
		});
	}

	@Test
	@Order(3)
	void exportWithAMissingDataFileShowsTheError() throws Exception {
		Scene scene = onEdt(() -> {
			sm.createNewScene();
			Scene s = (Scene) AppController.getLibraryCollectionList().getSelectedItem();
			selectInLibrary(object(201, 1));
			s.getPopupMenuItem(AppController.getLibraryTable()).doClick();
			return s;
		});
		// The fault's data file is deleted after the fault was added, so the export shows its
		// error dialog.
		assertTrue(object(201, 1).getSourceFile().delete());
		File archive = new File(Files.createTempDirectory("eqs").toFile(), "Missing.eqs");
		SwingUtilities.invokeLater(() -> scene.getWindow().getAction(ActionExportScene.ID).actionPerformed(null));
		choose(archive);
		// LibraryJobsTest.answer clicks OK and returns the dialog's label text.
		assertTrue(LibraryJobsTest.answer("OK", false).contains("There was a problem exporting the scene."));
	}

	private static AbstractEqisObject object(int type, int index) {
		return AppController.getLibraryManager().getObjectForID(ObjectID.createID(1, type, index));
	}

	private static HashSet<ObjectID> ids(AbstractEqisObject... objects) {
		HashSet<ObjectID> ids = new HashSet<ObjectID>();
		for (AbstractEqisObject o : objects)
			ids.add(o.getObjectID());
		return ids;
	}

	/** Selects the rows of these objects in the library's table. */
	private static void selectInLibrary(AbstractEqisObject... objects) {
		// Shows the Library collection so every object has a row; rows are matched by object id
		// into a cleared selection. Callers run this inside onEdt, since it changes Swing models.
		AppController.getLibraryCollectionList().setSelectedValue(LibraryManager.LIBRARY_COLLECTION, false);
		LibraryTable table = AppController.getLibraryTable();
		table.clearSelection();
		for (int row = 0; row < table.getRowCount(); row++)
			for (AbstractEqisObject o : objects)
				if (table.getTableModel().getObjectAt(row).getObjectID().equals(o.getObjectID()))
					table.addRowSelectionInterval(row, row);
	}

	/** Waits for the file chooser the program opened, picks the file and approves it. */
	private static void choose(File file) throws Exception {
		waitFor(() -> chooser() != null);
		onEdt(() -> {
			// approveSelection does what the chooser's approve button does, which lets the waiting
			// action go on with the file.
			chooser().setSelectedFile(file);
			chooser().approveSelection();
			return null;
		});
	}

	private static JFileChooser chooser() {
		// Only a showing JDialog whose content pane starts with a JFileChooser counts; otherwise
		// null.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
				return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
		return null;
	}

	/** The archive's entry names; none while it is being written. */
	private static List<String> entries(File archive) {
		// A file that cannot be opened, absent or half written, gives an empty list, so waitFor
		// can keep polling.
		try (ZipFile zip = new ZipFile(archive)) {
			return zip.stream().map(e -> e.getName()).collect(Collectors.toList());
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/** Every file of the project, as paths inside it. */
	private static List<String> files() throws Exception {
		// Paths are relative to the project and sorted, so two snapshots are equal when the same
		// files exist.
		try (Stream<java.nio.file.Path> all = Files.walk(project.toPath())) {
			return all.filter(Files::isRegularFile).map(p -> project.toPath().relativize(p).toString()).sorted()
					.collect(Collectors.toList());
		}
	}

	/** The scene's view painted at one size, as pixels. */
	private static int[] draw(Scene scene) {
		SceneCanvas canvas = scene.getSceneViewer().getCanvas();
		// A fixed size makes both scenes paint the same area; paint draws straight into an
		// offscreen RGB image.
		canvas.setSize(640, 480);
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		canvas.paint(g);
		g.dispose();
		// Pixels come out row by row, 640 per row.
		return image.getRGB(0, 0, 640, 480, null, 0, 640);
	}
}
