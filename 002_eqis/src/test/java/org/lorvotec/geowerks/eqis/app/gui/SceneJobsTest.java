/*
 * Tests scene jobs through the program's own actions and popup menus: creating, opening, renaming
 * and deleting scenes, and adding objects from the library or from another scene. It also covers
 * labels, hiding and showing, selection, the view, refresh, and which catalog the scene takes as
 * primary. The setup builds two packages with buildPackage, three faults of type 201 and two
 * catalogs of type 301, unpacks them synchronously and keeps the five objects in static fields.
 * Most steps run inside onEdt; where an action opens a modal dialog, answer first starts a daemon
 * thread that clicks the named button once the dialog shows. Tests have no set order and each
 * makes its own new scenes.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import static org.junit.jupiter.api.Assertions.*;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.onEdt;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorvotec.geowerks.catalogs.CatalogEvent;
import org.lorvotec.geowerks.components.GWToggleAction;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.AppTestSupport;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.SceneManager;
import org.lorvotec.geowerks.eqis.app.geometry.TriangleShape;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionOpen;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.objects.EqisCatalogGeometry;
import org.lorvotec.geowerks.eqis.app.utils.EqisCoordinates;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;
import org.lorvotec.geowerks.eqis.app.utils.UnpackTask;

/**
 * Scene jobs as a user does them, through Scene and SceneManager as the program joins them, on
 * faults and catalogs unpacked from .eqz packages built here.
 */
class SceneJobsTest {

	/**
	 * Project folder returned by start(); scene files are read from its scenes folder.
	 */
	private static File project;
	/**
	 * The objects unpacked in setup: faults f1 to f3 and catalogs c1 and c2.
	 */
	private static AbstractEqisObject f1, f2, f3, c1, c2;

	@BeforeAll
	static void startWithData() throws Exception {
		project = AppTestSupport.start();
		// Each unpack finishes before returning, so object can look the ids up right away.
		unpack(buildPackage(201, 3));
		unpack(buildPackage(301, 2));
		f1 = object(201, 1); f2 = object(201, 2); f3 = object(201, 3);
		c1 = object(301, 1); c2 = object(301, 2);
	}

	@Test
	void newSceneIsWrittenListedOpenedAndOpenSceneReopensIt() throws Exception {
		Scene a = newScene(), b = newScene();
		onEdt(() -> {
			// New scene names start with Untitled and differ between scenes.
			assertTrue(a.getCollectionName().startsWith("Untitled"));
			assertNotEquals(a.getCollectionName(), b.getCollectionName());
			// Creating a scene writes scenes/<id>.eqs, lists the scene in the library list and
			// opens its window.
			assertTrue(new File(project, "scenes/" + a.getID() + ".eqs").isFile());
			assertTrue(AppController.getLibraryCollectionList().getCollectionsModel().indexOf(a) >= 0);
			assertTrue(a.getWindow().isShowing());
			// After the window is closed, Open with the scene selected in the library list shows
			// it again.
			a.closeWindow();
			AppController.getLibraryCollectionList().setSelectedValue(a, false);
			AppController.getLibraryActionManager().getAction(ActionOpen.ID).actionPerformed(null);
			assertTrue(a.getWindow().isShowing());
			return null;
		});
	}

	@Test
	void libraryMenuAddsObjectsAndObjectsListCopiesThemWithSettings() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, f1, c1);
		onEdt(() -> {
			// Adding from the library writes both ids into the data element of the scene file.
			assertEquals(ids(f1, c1), sceneFileIDs(s));
			CollectionsListModel model = s.getCollectionsList().getCollectionsModel();
			// The scene's sidebar gains the type of each added object.
			assertTrue(model.contains(LibraryManager.FAULT_OBJ_TRIANGULAR) && model.contains(LibraryManager.CATALOG_OBJ_STANDARD));
			List<Class<?>> drawn = new ArrayList<Class<?>>();
			// The canvas holds a triangle shape for the fault and a catalog geometry for the
			// catalog.
			for (AbstractEqisGeometry g : s.getSceneViewer().getCanvas().getGeometries())
				drawn.add(g.getClass());
			assertTrue(drawn.contains(TriangleShape.class) && drawn.contains(EqisCatalogGeometry.class));
			// Hides f1 in s, so the copy below can show that the hidden state travels with it.
			select(s, f1);
			s.getWindow().getAction("Hide Selection").actionPerformed(null);
			return null;
		});
		Scene t = newScene();
		onEdt(() -> {
			// The popup entry for t on s's objects list copies the selected f1 into t, hidden as
			// in s.
			t.getPopupMenuItem(s.getObjectsList()).doClick();
			assertFalse(t.getGeometryForID(f1.getObjectID()).isDisplayed());
			return null;
		});
	}

	@Test
	void deleteInSceneAsksAndRemovesFromTheSceneOnly() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, f2);
		onEdt(() -> select(s, f2));
		// answer is started before the action, because Delete shows a modal dialog that holds the
		// event thread until OK is clicked.
		answer("OK");
		onEdt(() -> {
			s.getWindow().getAction("Delete").actionPerformed(null);
			// Deleting in a scene empties the scene and its file but keeps f2 in the library.
			assertEquals(0, s.getObjects().length);
			assertTrue(sceneFileIDs(s).isEmpty());
			assertTrue(AppController.getLibraryManager().containsObject(f2.getObjectID()));
			return null;
		});
	}

	@Test
	void objectsDeletedFromTheLibraryLeaveOpenAndClosedScenes() throws Exception {
		Scene open = newScene(), closed = newScene();
		addFromLibrary(open, f3);
		addFromLibrary(closed, f3);
		onEdt(() -> {
			// The closed scene has no window, so its removal can show only in its file.
			closed.closeWindow();
			// Selects f3's row in the library table for the delete below.
			libraryRows(f3);
			return null;
		});
		// The daemon thread clicks OK on the prompt that confirmDeleteObjects shows.
		answer("OK");
		onEdt(() -> {
			// After the confirmed delete, f3 leaves the open scene's objects and geometry and the
			// closed scene's file.
			assertTrue(AppController.getLibraryManager().confirmDeleteObjects());
			assertEquals(0, open.getObjects().length);
			assertNull(open.getGeometryForID(f3.getObjectID()));
			assertTrue(sceneFileIDs(closed).isEmpty());
			return null;
		});
	}

	@Test
	void labelIsAddedTypedRemovedAndCopiedWithANewID() throws Exception {
		Scene s = newScene(), t = newScene();
		onEdt(() -> {
			// Add Label selects the new label, places it at the view's focal latitude and shows
			// the inspector.
			s.getWindow().getAction("Add Label").actionPerformed(null);
			SceneComponentLabel label = (SceneComponentLabel) s.getComponentsList().getSelectedComponent();
			assertEquals(s.getSceneViewer().getNavigation().getFocalPointLatitude(), label.getLatitude(), 1e-6);
			assertTrue(AppController.getInspector().isVisible());
			// The inspector's first text field holds the label text; postActionEvent commits it as
			// Enter would.
			JTextField text = find(AppController.getInspector(), JTextField.class).get(0);
			text.setText("San Andreas");
			text.postActionEvent();
			assertEquals("San Andreas", label.getText());
			// copied twice: the second copy gets the next free id
			t.getPopupMenuItem(s.getComponentsList()).doClick();
			t.getPopupMenuItem(s.getComponentsList()).doClick();
			assertEquals(Arrays.asList(1, 2), labelIDs(t));
			// The copies keep the label's text.
			assertEquals("San Andreas", t.getLabelComponents().get(1).getText());
			return null;
		});
		// Delete in s asks before removing the label, and answer clicks OK.
		answer("OK");
		onEdt(() -> {
			s.getWindow().getAction("Delete").actionPerformed(null);
			assertEquals(0, s.getLabelCount());
			return null;
		});
	}

	@Test
	void viewerComponentsAndObjectsHideAndShowWithTheMenus() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, f1);
		onEdt(() -> {
			// The Viewer collection lists exactly the scene's viewer components, in order.
			s.getCollectionsList().setSelectedValue(LibraryManager.VIEWER_COLLECTION, false);
			assertEquals(s.getViewerComponents(), listed(s.getComponentsList()));
			s.getComponentsList().setSelectedComponent(s.getGraticuleComponent());
			// Hiding the graticule also unselects its toggle action and the inspector's first
			// check box.
			s.getWindow().getAction("Hide Selection").actionPerformed(null);
			GWToggleAction graticule = (GWToggleAction) s.getWindow().getAction("Graticule");
			assertFalse(s.getGraticuleComponent().isDisplayed() || graticule.isSelected());
			assertFalse(find(AppController.getInspector(), JCheckBox.class).get(0).isSelected());
			s.getWindow().getAction("Show Selection").actionPerformed(null);
			assertTrue(s.getGraticuleComponent().isDisplayed() && graticule.isSelected());
			// the menu's check box: Swing flips the selected state, then runs the action
			GWToggleAction focus = (GWToggleAction) s.getWindow().getAction("Focal Point");
			focus.setSelected(false);
			focus.actionPerformed(null);
			assertFalse(s.getFocusComponent().isDisplayed());
			// Hide Selection works the same on an object selected in the objects list.
			select(s, f1);
			s.getWindow().getAction("Hide Selection").actionPerformed(null);
			assertFalse(s.getGeometryForID(f1.getObjectID()).isDisplayed());
			return null;
		});
	}

	@Test
	void selectAllAndNoneWorkOnTheObjectsListAndTheInspectorFollows() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, f1, f2);
		onEdt(() -> {
			// Shows Faults so Select All acts on the objects list holding f1 and f2.
			s.getCollectionsList().setSelectedValue(LibraryManager.FAULT_COLLECTION, false);
			s.getWindow().getAction("Select All").actionPerformed(null);
			assertEquals(2, s.getObjectsList().getSelectedObjects().length);
			// inspectorText joins all inspector labels, so contains finds the selection summary.
			assertTrue(inspectorText().contains("2 objects selected"));
			s.getWindow().getAction("Select None").actionPerformed(null);
			assertTrue(s.getObjectsList().isSelectionEmpty() && inspectorText().contains("No selection"));
			s.getObjectsList().setSelectedObject(f1);
			// With one object selected, the inspector shows its source file, F1.eqd from
			// buildPackage.
			assertTrue(inspectorText().contains("F1.eqd"));
			return null;
		});
	}

	@Test
	void viewPansZoomsResetsAndIsKeptWithLabelsAndHiddenStates() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, f1);
		onEdt(() -> {
			SceneCanvas canvas = s.getSceneViewer().getCanvas();
			SceneNavigation nav = s.getSceneViewer().getNavigation();
			s.getWindow().getAction("Reset View").actionPerformed(null);
			// Reset View gives a known start; home holds latitude, longitude and scale.
			double[] home = view(nav);
			// One wheel notch up at (50, 50) zooms in, taking the scale above home.
			canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 50, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			assertTrue(nav.getScale() > home[2]);
			// A left-button drag from (100, 100) to (160, 130) moves the focal point.
			drag(canvas);
			assertNotEquals(home[1], nav.getFocalPointLongitude());
			s.getWindow().getAction("Reset View").actionPerformed(null);
			// A second Reset View returns all three values to within 1e-9.
			assertArrayEquals(home, view(nav), 1e-9);
			drag(canvas);
			// A label, f1's hidden flag, the dashboard flag, the bounds and the dragged view are
			// all changed before closing, to show the scene keeps each one.
			s.addLabel();
			select(s, f1);
			s.displaySelectedObjects(false);
			s.getDashboardComponent().setDisplayed(false);
			s.getWindow().setBounds(30, 40, 700, 500);
			double[] kept = view(nav);
			// WINDOW_CLOSING is what the window's close box sends; the scene then drops its
			// window, so getWindow returns null.
			s.getWindow().dispatchEvent(new WindowEvent(s.getWindow(), WindowEvent.WINDOW_CLOSING));
			assertNull(s.getWindow());
			// Reopening rebuilds the window from what the scene kept.
			s.openWindow();
			assertEquals(new Rectangle(30, 40, 700, 500), s.getWindow().getBounds());
			assertArrayEquals(kept, view(s.getSceneViewer().getNavigation()), 1e-9);
			assertEquals(1, s.getLabelComponents().size());
			assertFalse(s.getDashboardComponent().isDisplayed());
			assertFalse(s.getGeometryForID(f1.getObjectID()).isDisplayed());
			return null;
		});
	}

	@Test
	void renameReachesTitleMenuAndFileAndDeleteAsksClosesAndDeletes() throws Exception {
		Scene s = newScene();
		File file = new File(project, "scenes/" + s.getID() + ".eqs");
		onEdt(() -> {
			// Renaming updates the window title, the SelfSelect action's name and the name element
			// in the scene file.
			s.setCollectionName("Ridgecrest");
			assertEquals("Ridgecrest", s.getWindow().getTitle());
			assertEquals("Ridgecrest", s.getWindow().getAction("SelfSelect").getValue(Action.NAME));
			assertEquals("Ridgecrest", read(file).getRootElement().getChildText("name"));
			// The scene is selected in the library list so that confirmDeleteScene acts on it.
			AppController.getLibraryCollectionList().setSelectedValue(s, false);
			return null;
		});
		// The scene delete prompt is answered with its Delete button.
		answer("Delete");
		onEdt(() -> {
			AppController.getSceneManager().confirmDeleteScene();
			assertNull(s.getWindow());
			assertFalse(file.exists() || AppController.getSceneManager().getScenes().contains(s));
			return null;
		});
	}

	@Test
	void dashboardTakesTheNextCatalogAndRefreshReloadsWithTheCellAnimation() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, c1, c2, f1);
		// f1's data file is rewritten with four vertices, one more than setup wrote, so the reload
		// can be seen.
		writeFault(f1.getSourceFile(), 4);
		TriangleShape fault = onEdt(() -> {
			// After the primary catalog is removed the scene reports the other one, and with both
			// gone it reports null.
			EqisCatalogGeometry first = s.getPrimaryCatalog();
			s.removeObjects(new AbstractEqisObject[] { first.getObject() });
			EqisCatalogGeometry next = s.getPrimaryCatalog();
			assertNotNull(next);
			assertNotSame(first, next);
			s.removeObjects(new AbstractEqisObject[] { next.getObject() });
			assertNull(s.getPrimaryCatalog());
			select(s, f1);
			// Frame number before the refresh starts.
			int frame = s.getFrameNumber();
			s.refreshSelectedObjects();
			// the reload ends on this thread, so the animation runs while it is held
			long end = System.currentTimeMillis() + 3000;
			while (s.getFrameNumber() == frame && System.currentTimeMillis() < end)
				Thread.sleep(10);
			assertNotEquals(frame, s.getFrameNumber());
			return (TriangleShape) s.getGeometryForID(f1.getObjectID());
		});
		// Off the event thread, waits until the reload has ended with four vertices.
		waitFor(() -> !fault.isRefreshing() && fault.getVertices().length == 4);
	}

	@Test
	void eachSceneHasItsOwnDataMapPerCollection() throws Exception {
		// Maps collection id to type id to a set of objects; two calls give equal maps with
		// separate sets.
		Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> one = SceneManager.cloneCollectionDataMap(),
				two = SceneManager.cloneCollectionDataMap();
		assertEquals(one, two);
		assertTrue(one.get(200).containsKey(201) && one.get(300).containsKey(301));
		// Adding f1 to one map's set leaves the other map's set empty.
		one.get(200).get(201).add(f1);
		assertTrue(two.get(200).get(201).isEmpty());
		Scene a = newScene(), b = newScene();
		addFromLibrary(a, f1);
		addFromLibrary(b, f1);
		onEdt(() -> {
			// Removing f1 from a leaves b still holding f1.
			a.removeObjects(new AbstractEqisObject[] { f1 });
			assertEquals(Arrays.asList(f1), Arrays.asList(b.getObjects()));
			return null;
		});
	}

	@Test
	void labelsCopiedToAClosedSceneTakeFreeIDsAndShowOnOpen() throws Exception {
		Scene s = newScene(), t = newScene();
		onEdt(() -> {
			// t keeps one of its two labels, so the copy must take the other free id and t ends
			// with ids 1 and 2 whichever label was removed.
			s.addLabel();
			t.addLabel();
			t.addLabel();
			t.removeLabel(t.getLabelComponents().get(0));
			t.closeWindow();
			// Copying into the closed t still counts the label at once.
			t.getPopupMenuItem(s.getComponentsList()).doClick();
			assertEquals(2, t.getLabelCount());
			t.openWindow();
			assertEquals(Arrays.asList(1, 2), labelIDs(t));
			return null;
		});
	}

	// ---- helpers ----

	/** An .eqz as the data tools build it: objects.xml first, then the data files. */
	private static File buildPackage(int type, int count) throws Exception {
		// Files are named F<n>.eqd for faults, and C<n>.eqx with C<n>.eqd for catalogs, for n from
		// 1 to count.
		File file = File.createTempFile("objects", ".eqz");
		Element root = new Element("objectImport");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int n = 1; n <= count; n++) {
				String source = (type == 201 ? "F" : "C") + n + (type == 201 ? ".eqd" : ".eqx");
				// Each metadata element names the object Fault n or Catalog n, with version 1.
				root.addContent(AbstractEqisObject.createMetadata(ObjectID.createID(1, type, n),
						(type == 201 ? "Fault " : "Catalog ") + n, "1", source, "TriangleShape", "c", "n", "a", null));
			}
			zip.putNextEntry(new ZipEntry("objects.xml"));
			// objects.xml is written as UTF-8 text before any data entry.
			zip.write(AppController.getXMLOutputter().outputString(new Document(root)).getBytes("UTF-8"));
			for (int n = 1; n <= count; n++) {
				if (type == 201) {
					File data = File.createTempFile("fault", ".eqd");
					// Each fault gets three vertices from writeFault.
					writeFault(data, 3);
					zip.putNextEntry(new ZipEntry("F" + n + ".eqd"));
					zip.write(Files.readAllBytes(data.toPath()));
				} else {
					File data = File.createTempFile("catalog", ".eqd");
					// Two events, the second n hours after the first: for C2 that is 7200000 ms
					// later.
					CatalogEvent.writeAll(data, Arrays.asList(new CatalogEvent(1000000000000L, 34, -118, 5, 3),
							new CatalogEvent(1000000000000L + n * 3600000L, 34.1, -118.1, 8, 4)));
					zip.putNextEntry(new ZipEntry("C" + n + ".eqx"));
					// The .eqx entry gets no bytes, since this putNextEntry closes it empty.
					zip.putNextEntry(new ZipEntry("C" + n + ".eqd"));
					zip.write(Files.readAllBytes(data.toPath()));
				}
			}
		}
		return file;
	}

	/** A TriangleShape data file: Point3d[] then Point3i[]. */
	private static void writeFault(File file, int vertices) throws Exception {
		Point3d[] points = new Point3d[vertices];
		// The first argument alternates between 34 and 34.1, the second steps by 0.1 from -118 and
		// the third is -i; with 3 vertices that gives (34, -118, 0), (34.1, -117.9, -1) and (34,
		// -117.8, -2).
		for (int i = 0; i < vertices; i++)
			points[i] = EqisCoordinates.getPoint3d(34 + 0.1 * (i % 2), -118 + 0.1 * i, -i);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(points);
			// One triangle, vertices 0, 1 and 2, whatever the vertex count.
			out.writeObject(new Point3i[] { new Point3i(0, 1, 2) });
		}
	}

	private static void unpack(File eqz) throws Exception {
		// doInBackground is called directly on the event thread, so the unpack ends before this
		// returns and must report UNPACK_COMPLETE.
		assertEquals(UnpackTask.UNPACK_COMPLETE,
				onEdt(() -> new UnpackTask(eqz, e -> { }).doInBackground()));
	}

	static AbstractEqisObject object(int type, int index) {
		return AppController.getLibraryManager().getObjectForID(ObjectID.createID(1, type, index));
	}

	/** New Scene as the menu does; returns the new scene, which the library list selects. */
	static Scene newScene() throws Exception {
		return onEdt(() -> {
			AppController.getSceneManager().createNewScene();
			return (Scene) AppController.getLibraryCollectionList().getSelectedItem();
		});
	}

	/** The library table's contextual menu entry for the scene, on the given rows. */
	static void addFromLibrary(Scene scene, AbstractEqisObject... objects) throws Exception {
		onEdt(() -> {
			libraryRows(objects);
			scene.getPopupMenuItem(AppController.getLibraryTable()).doClick();
			return null;
		});
	}

	private static Object libraryRows(AbstractEqisObject... objects) {
		// Rows are matched with equals on the objects themselves, into a cleared selection.
		AppController.getLibraryCollectionList().setSelectedValue(LibraryManager.LIBRARY_COLLECTION, false);
		LibraryTable table = AppController.getLibraryTable();
		table.clearSelection();
		for (int row = 0; row < table.getRowCount(); row++)
			if (Arrays.asList(objects).contains(table.getTableModel().getObjectAt(row)))
				table.addRowSelectionInterval(row, row);
		return null;
	}

	/** Selects the object's type in the scene's sidebar, then the object. */
	static Object select(Scene scene, AbstractEqisObject object) {
		// The object's collection id is its type, looked up with getCollectionByID; returning null
		// lets it serve as an onEdt lambda, as in onEdt(() -> select(s, f2)).
		scene.getCollectionsList().setSelectedValue(LibraryManager.getCollectionByID(object.getCollectionID()), false);
		scene.getObjectsList().setSelectedObject(object);
		return null;
	}

	/** Clicks the button of the next modal dialog, from another thread while the dialog blocks. */
	private static void answer(String button) {
		// Polls every showing modal JDialog for a button with exactly this text and clicks the
		// first one found.
		Thread thread = new Thread(() -> {
			try {
				waitFor(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
							for (AbstractButton b : find(w, AbstractButton.class))
								if (button.equals(b.getText())) {
									b.doClick();
									return true;
								}
					return false;
				});
			} catch (Throwable e) {
				// the test's assertions report it
			}
		});
		// A daemon thread that is still waiting does not keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
	}

	static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth first, with the root itself checked first; isInstance also picks subclasses.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, type));
		return found;
	}

	private static String inspectorText() {
		StringBuilder text = new StringBuilder();
		// Joins every label of the inspector with newlines, so the checks can use contains.
		for (JLabel label : find(AppController.getInspector(), JLabel.class))
			text.append(label.getText()).append('\n');
		return text.toString();
	}

	private static List<SceneComponent> listed(SceneComponentList list) {
		List<SceneComponent> items = new ArrayList<SceneComponent>();
		// The list model's elements in index order.
		for (int i = 0; i < list.getModel().getSize(); i++)
			items.add(list.getModel().getElementAt(i));
		return items;
	}

	private static List<Integer> labelIDs(Scene scene) {
		List<Integer> ids = new ArrayList<Integer>();
		for (SceneComponentLabel label : scene.getLabelComponents())
			ids.add(label.getID());
		// Sorted ascending, so the result does not depend on the order of the label list.
		ids.sort(null);
		return ids;
	}

	static Document read(File file) throws Exception {
		return AppController.getXMLParser().build(file);
	}

	private static HashSet<String> sceneFileIDs(Scene scene) throws Exception {
		HashSet<String> ids = new HashSet<String>();
		// Reads the id attribute of each object element under the data element of the scene's
		// file.
		File file = new File(project, "scenes/" + scene.getID() + ".eqs");
		for (Object e : read(file).getRootElement().getChild("data").getChildren("object"))
			ids.add(((Element) e).getAttributeValue("id"));
		return ids;
	}

	private static HashSet<String> ids(AbstractEqisObject... objects) {
		HashSet<String> ids = new HashSet<String>();
		// String form of each id, to compare with sceneFileIDs.
		for (AbstractEqisObject o : objects)
			ids.add(o.getObjectID().toString());
		return ids;
	}

	private static double[] view(SceneNavigation nav) {
		// Focal latitude, focal longitude and scale, in that order.
		return new double[] { nav.getFocalPointLatitude(), nav.getFocalPointLongitude(), nav.getScale() };
	}

	private static void drag(SceneCanvas canvas) {
		// Press, one drag and release with button 1, moving 60 right and 30 down.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1,
				false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 160, 130, 1,
				false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 160, 130, 1, false, MouseEvent.BUTTON1));
	}
}
