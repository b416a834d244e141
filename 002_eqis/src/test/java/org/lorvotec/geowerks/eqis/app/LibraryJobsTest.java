/*
 * Drives the library window on the event thread, one user job per test in a fixed order, so each
 * test starts from the library, scene and preference state the previous tests left. The setup
 * unpacks two packages built by pack and zip: two triangular faults of type 201 and one catalog
 * object of type 301. Helpers select collections and rows, and they queue key presses so a modal
 * dialog the key opens does not block the test thread. They also answer that dialog by its button
 * text and capture what menu items print to standard output. The id-rule test has no @Order and
 * touches no window state.
 */
package org.lorvotec.geowerks.eqis.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.*;
import static org.lorvotec.geowerks.eqis.app.LibraryManager.*;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.*;
import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.*;
import org.lorvotec.geowerks.catalogs.CatalogEvent;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.*;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.*;

/** The library window's jobs, one test a job in the order a user meets them, then the id rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LibraryJobsTest {

	/**
	 * Project folder returned by start(); the tests look for library.xml and the unpacked data
	 * files under it.
	 */
	private static File project;
	/**
	 * These handles are fetched once in setup and shared by every test, which is why what one test
	 * deletes or turns off is still gone in the next.
	 */
	private static LibraryManager lm;
	private static CollectionsList list;
	private static LibraryTable table;

	@BeforeAll
	static void startWithFaultsAndCatalog() throws Exception {
		project = start();
		lm = AppController.getLibraryManager();
		list = AppController.getLibraryCollectionList();
		table = AppController.getLibraryTable();
		// Each get waits up to 20 seconds for its unpack task, so both packages are in the library
		// before the first test counts rows.
		unpack(pack(201, 1, 2)).get(20, TimeUnit.SECONDS);
		unpack(pack(301, 3)).get(20, TimeUnit.SECONDS);
	}

	@Test
	@Order(1)
	void browse() throws Exception {
		// The Library collection shows all three objects, and Faults shows the two objects of type
		// 201.
		assertEquals(3, rowsOf(LIBRARY_COLLECTION));
		assertEquals(2, rowsOf(FAULT_COLLECTION));
		// adding opened Faults and Catalogs to the added types; Culture opens here
		onEdt(() -> { list.getCollectionsModel().toggleCollection(list.getCollectionsModel().indexOf(CULTURE_COLLECTION)); return null; });
		// After the toggle the list model holds Culture's child types, political among them.
		assertTrue(list.getCollectionsModel().contains(CULTURE_OBJ_POLITICAL));
		// Both faults were packed as type 201, so the triangular type has two rows and the
		// rectilinear type has none.
		assertEquals(2, rowsOf(FAULT_OBJ_TRIANGULAR));
		assertEquals(0, rowsOf(FAULT_OBJ_RECTILINEAR));
		assertEquals(1, rowsOf(CATALOG_COLLECTION));
		// Row 0 of the catalog shows the name and version that pack gave object 3, with Standard
		// in the second column.
		assertEquals(Arrays.asList("Object 3", "Standard", "v3"), onEdt(() -> Arrays.asList(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2))));
	}

	@Test
	@Order(2)
	void selectAllAndNoneFromTheKeyboard() throws Exception {
		// Shows the Library collection so the table has all three rows to select.
		rowsOf(LIBRARY_COLLECTION);
		// The action mask plus A, pressed in the list, selects every table row; waitFor is needed
		// because key only queues the press.
		key(list, KeyEvent.VK_A, GWUtils.getActionMaskEx());
		waitFor(() -> table.getSelectedRowCount() == 3);
		// Adding Shift to the same key runs Select None.
		key(list, KeyEvent.VK_A, GWUtils.getActionMaskEx() | KeyEvent.SHIFT_DOWN_MASK);
		waitFor(() -> table.getSelectedRowCount() == 0);
	}

	@Test
	@Order(3)
	void deleteWithASceneSelectedAsksAboutTheScene() throws Exception {
		// The new scene is scenes.get(0), and the next test uses it again.
		onEdt(() -> { AppController.getSceneManager().createNewScene(); return null; });
		Scene scene = AppController.getSceneManager().getScenes().get(0);
		selectRow(LIBRARY_COLLECTION, "Object 3");
		// The scene's popup entry on the library table adds the selected row to the scene.
		onEdt(() -> { scene.getPopupMenuItem(table).doClick(); return null; });
		assertEquals(1, rowsOf(scene));
		selectRow(scene, "Object 3");
		// With a row of the scene selected, Delete in the table asks only to remove the item from
		// the scene; Cancel keeps it.
		delete(table);
		assertTrue(answer("Cancel", false).contains("remove the selected item from the scene"));
		// selectRow left the scene selected in the collections list, so Delete there asks to
		// delete the scene itself.
		delete(list);
		assertTrue(answer("Cancel", false).contains("delete the scene"));
		// Both prompts were cancelled, so the scene still holds object 3.
		assertEquals(1, rowsOf(scene));
	}

	@Test
	@Order(4)
	void deleteAsksThenRemovesEverywhere() throws Exception {
		Scene scene = AppController.getSceneManager().getScenes().get(0);
		// Where the unpack put object 3's catalog files in the project.
		File eqx = new File(project, "Catalogs/standard/Obj3.eqx");
		selectRow(LIBRARY_COLLECTION, "Object 3");
		delete(table);
		// The first prompt is cancelled, so all three rows remain.
		assertTrue(answer("Cancel", false).contains("permanently delete"));
		assertEquals(3, (int) onEdt(() -> table.getRowCount()));
		// The second time, OK is clicked with the box unticked: the delete runs and the alert
		// stays on, as the last check shows.
		delete(table);
		answer("OK", false);
		waitFor(() -> table.getRowCount() == 2);
		// Deleting from the library also empties the scene that held the object.
		assertEquals(0, rowsOf(scene));
		assertFalse(eqx.exists() || new File(project, "Catalogs/standard/Obj3.eqd").exists());
		// library.xml no longer names object 3 of the catalog package.
		assertFalse(new String(Files.readAllBytes(new File(project, "library.xml").toPath())).contains("1-301-3"));
		assertTrue(Prefs.showsDeleteObjectAlert());
	}

	@Test
	@Order(5)
	void doNotAskAgainThenWelcomeWhenEmpty() throws Exception {
		// OK with the box ticked turns the delete alert off. The next delete therefore runs with
		// no dialog, which is why no answer follows it.
		selectRow(LIBRARY_COLLECTION, "Object 1");
		delete(table);
		answer("OK", true);
		waitFor(() -> table.getRowCount() == 1);
		assertFalse(Prefs.showsDeleteObjectAlert());
		selectRow(LIBRARY_COLLECTION, "Object 2");
		delete(table);
		// With the last object gone the library is empty and the window shows its welcome view.
		waitFor(() -> lm.isEmpty() && lm.getLibraryWindow().getContent().isWelcomeDisplayed());
	}

	@Test
	@Order(6)
	void duplicatesAddNothingAndTheirAlertAloneCanBeStopped() throws Exception {
		// The previous test turned alerts off; restoring them makes the duplicate alert show
		// again.
		Prefs.restoreAlerts();
		// The library is empty here, so this unpack adds objects 1 and 2 again without a prompt.
		unpack(pack(201, 1, 2)).get(20, TimeUnit.SECONDS);
		// The same package now holds only duplicates; get is called only after the alert is
		// answered, because the task waits on that dialog.
		UnpackTask again = unpack(pack(201, 1, 2));
		assertTrue(answer("OK", true).contains("Duplicate objects"));
		again.get(20, TimeUnit.SECONDS);
		// The duplicates added nothing, so the count stays at the two faults.
		assertEquals(2, lm.getObjectCount());
		assertFalse(Prefs.showsDuplicateObjectAlert());
		// Ticking the box stopped only the duplicate alert; the other three alerts are still on.
		assertTrue(Prefs.showsDeleteObjectAlert() && Prefs.showsRemoveObjectAlert() && Prefs.showsRemoveLabelAlert());
		unpack(pack(201, 1)).get(20, TimeUnit.SECONDS); // no alert now, so it does not wait
	}

	@Test
	@Order(7)
	void preferencesTurnTheAlertsBackOn() throws Exception {
		// Turns the delete alert off so the preferences button has something to restore.
		Prefs.cancelDeleteObjectAlert();
		// The action mask plus comma opens Preferences, a dialog answered here by button text.
		key(list, KeyEvent.VK_COMMA, GWUtils.getActionMaskEx());
		answer("Show all alerts again", false);
		answer("Close", false);
		assertTrue(Prefs.showsDeleteObjectAlert() && Prefs.showsDuplicateObjectAlert());
	}

	@Test
	@Order(8)
	void helpAndLicenseSayWhenThereIsNoBrowser() throws Exception {
		// Runs only when which finds none of these browser commands; any one found ends the test
		// as skipped.
		for (String b : new String[] {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"})
			Assumptions.assumeFalse(Runtime.getRuntime().exec(new String[] {"which", b}).waitFor() == 0);
		// Each of the two items prints the message on its own line, and clickAndRead turns
		// platform line ends into \n.
		assertEquals("Couldn't launch browser\nCouldn't launch browser\n", clickAndRead("Temblor Help", "License"));
	}

	@Test
	@Order(9)
	void exitSavesTheLibraryAndTheWindowPlace() throws Exception {
		// Bounds the next window must come back with.
		Rectangle place = new Rectangle(30, 20, 610, 430);
		File library = new File(project, "library.xml");
		// The file is deleted first, so its presence after close shows that close wrote it.
		library.delete();
		onEdt(() -> { lm.getLibraryWindow().setBounds(place); lm.close(); return null; });
		// The saved library lists object 2 of type 201, which the duplicate test added back.
		assertTrue(new String(Files.readAllBytes(library.toPath())).contains("1-201-2"));
		// A fresh LibraryWindow reads the saved place; it is disposed afterwards so it does not
		// stay open.
		LibraryWindow next = onEdt(() -> new LibraryWindow());
		assertEquals(place, next.getBounds());
		onEdt(() -> { next.dispose(); return null; });
	}

	@Test
	@Order(10)
	void standingActionsDoWhatTheirCodeDoes() throws Exception {
		String[] names = {"New Project\u2026", "New Script", "Revert", "Page Setup\u2026", "Print\u2026",
				"Show Object File", "Undo", "Cut", "Copy", "Paste"};
		assertEquals(String.join("\n", names) + "\n", clickAndRead(names));
	}

	@Test
	void collectionIdsAndParents() {
		// 302 maps to Catalogs as its parent, while 300 has no parent and gives null.
		assertSame(CATALOG_COLLECTION, getParentCollectionByID(302));
		assertNull(getParentCollectionByID(300));
		// The children of 500 list the collection itself first, then its two types; 501 and 600
		// give null.
		assertEquals(Arrays.asList(OTHER_COLLECTION, OTHER_OBJ_TENSOR, OTHER_OBJ_VECTOR),
				getChildCollectionsByID(500));
		assertNull(getChildCollectionsByID(501));
		assertNull(getChildCollectionsByID(600));
		assertTrue(isDataObjectID(403) && isDataCollectionID(2900));
		assertFalse(isDataObjectID(400) || isDataObjectID(3001) || isDataCollectionID(100));
		assertNull(getCollectionByID(10)); // the viewer is no library collection
	}

	/** Builds an .eqz as the data tools do: objects.xml first, then the data files. */
	static File pack(int type, int... indices) throws Exception {
		// Root of objects.xml; each index adds one metadata element, named "Object n" with version
		// "vn".
		Element root = new Element("objectImport");
		List<Object[]> files = new ArrayList<Object[]>();
		for (int i : indices) {
			// Only type 301 is built as a catalog, with .eqx and .eqd files; every other type gets
			// one triangle-shape data file.
			boolean catalog = type == 301;
			String base = "Obj" + i;
			// createID(1, type, i) gives the id the tests look up later, for example 1, 301, 3 for
			// pack(301, 3).
			root.addContent(AbstractEqisObject.createMetadata(ObjectID.createID(1, type, i), "Object " + i, "v" + i,
					base + (catalog ? ".eqx" : ".eqd"), catalog ? "EqisCatalogGeometry" : "TriangleShape", null, null, null, null));
			if (catalog) {
				File eqd = File.createTempFile("cat", ".eqd");
				// One event goes through CatalogEvent.writeAll into a temp file, and that file's
				// bytes become the .eqd entry.
				CatalogEvent.writeAll(eqd, Arrays.asList(new CatalogEvent(0L, 24, 121, 10, 6)));
				files.add(new Object[] {base + ".eqx", "name=Object".getBytes()});
				files.add(new Object[] {base + ".eqd", Files.readAllBytes(eqd.toPath())});
			} else {
				ByteArrayOutputStream shape = new ByteArrayOutputStream();
				// The shape data is two Java-serialized arrays in this order: three vertices, then
				// one triangle indexing them.
				try (ObjectOutputStream out = new ObjectOutputStream(shape)) {
					out.writeObject(new Point3d[] {new Point3d(-118, 34, -1), new Point3d(-117.9, 34, -1), new Point3d(-118, 34.1, -9)});
					out.writeObject(new Point3i[] {new Point3i(0, 1, 2)});
				}
				files.add(new Object[] {base + ".eqd", shape.toByteArray()});
			}
		}
		// files holds {name, bytes} pairs in the order zip writes them.
		return zip(root, files);
	}

	/** Writes an .eqz: objects.xml with the root's objects, then the files {name, bytes}. */
	public static File zip(Element root, List<Object[]> files) throws Exception {
		File eqz = File.createTempFile("pkg", ".eqz");
		// try-with-resources closes the stream, so the archive is complete before it is returned.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(eqz))) {
			zip.putNextEntry(new ZipEntry("objects.xml"));
			// The outputter writes the document straight into the open objects.xml entry.
			AppController.getXMLOutputter().output(new Document(root), zip);
			for (Object[] f : files) {
				zip.putNextEntry(new ZipEntry((String) f[0]));
				zip.write((byte[]) f[1]);
			}
		}
		return eqz;
	}

	/** Unpacks as a download does. */
	public static UnpackTask unpack(File eqz) {
		// The listener does nothing; execute starts the task, and the returned task lets callers
		// wait on it with get.
		UnpackTask task = new UnpackTask(eqz, evt -> {});
		task.execute();
		return task;
	}

	private static int rowsOf(CollectionsListItem item) throws Exception {
		return onEdt(() -> {
			// Selecting the item refills the table, and the count is read in the same event-thread
			// task, right after.
			list.setSelectedValue(item, false);
			return table.getRowCount();
		});
	}

	private static void selectRow(CollectionsListItem item, String name) throws Exception {
		rowsOf(item);
		onEdt(() -> {
			// Selects the row whose first column equals the name; when several rows match, the
			// last one wins, and when none does, the selection is unchanged.
			for (int r = 0; r < table.getRowCount(); r++)
				if (table.getValueAt(r, 0).equals(name)) table.setRowSelectionInterval(r, r);
			return null;
		});
	}

	/** Presses Delete in the component, focused as a click would. */
	private static void delete(Component c) throws Exception {
		// The key is sent only after the component owns focus, so the press reaches it as it would
		// after a click.
		onEdt(() -> { SwingUtilities.getWindowAncestor(c).toFront(); c.requestFocus(); return null; });
		waitFor(() -> c.isFocusOwner());
		key(c, KeyEvent.VK_DELETE, 0);
	}

	/** Presses the key in the component, later on the event thread (a dialog may block it). */
	public static void key(Component c, int code, int modifiers) {
		// invokeLater returns at once, so a modal dialog the key opens does not block the test
		// thread; only a KEY_PRESSED is sent, with no typed or released event.
		SwingUtilities.invokeLater(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(c,
				new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Waits for a dialog, ticks its box if asked, clicks the button; returns the dialog's text. */
	static String answer(String button, boolean tick) throws Exception {
		// Polls until any JDialog is showing.
		waitFor(() -> dialog() != null);
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			AbstractButton click = null;
			// Walks every nested component: label texts are joined in order, each check box is set
			// to tick, and the button with exactly this text is kept.
			for (Component c : components(dialog())) {
				if (c instanceof JLabel) text.append(((JLabel) c).getText());
				// Because of the else, a check box is never taken as the button to click.
				if (c instanceof JCheckBox) ((JCheckBox) c).setSelected(tick);
				else if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) click = (AbstractButton) c;
			}
			click.doClick();
			return text.toString();
		});
	}

	private static JDialog dialog() {
		// Returns the first showing JDialog in Window.getWindows order, or null.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		return null;
	}

	private static List<Component> components(Container parent) {
		List<Component> all = new ArrayList<Component>();
		// Depth first: each container comes before its own children.
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container) all.addAll(components((Container) c));
		}
		return all;
	}

	/** Clicks the library menu items with these names, returns what they printed. */
	private static String clickAndRead(String... names) throws Exception {
		// System.out is swapped for a UTF-8 buffer while the items run, and finally puts it back
		// even when a click throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			onEdt(() -> {
				// For each name, every menu is searched and submenus are skipped; each matching
				// item is clicked, so a label found twice prints twice.
				for (String name : names)
					for (int m = 0; m < lm.getLibraryWindow().getJMenuBar().getMenuCount(); m++)
						for (Component c : lm.getLibraryWindow().getJMenuBar().getMenu(m).getMenuComponents())
							if (c instanceof JMenuItem && !(c instanceof JMenu) && name.equals(((JMenuItem) c).getText()))
								((JMenuItem) c).doClick();
				return null;
			});
		} finally {
			System.setOut(out);
		}
		// Line separators become \n so the expected strings are the same on every platform.
		return printed.toString("UTF-8").replace(System.lineSeparator(), "\n");
	}
}
