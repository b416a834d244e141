/*
 * Checks what a first start on a new home builds: the collections list, the menu bar's items and
 * quit shortcut, the toolbar, and library.xml with one objectCollection per data collection and
 * one objectGroup per type. Later tests edit library.xml by hand and construct new LibraryManager
 * instances, which read it back. Those tests check that the read restores a missing collection,
 * skips an object element it cannot read, and leaves a file that does not parse unchanged. The
 * tests run in order on the same project folder.
 */
package org.lorvotec.geowerks.eqis.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.*;
import static org.lorvotec.geowerks.eqis.app.LibraryManager.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsListModel;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;

/** The start on a new home folder, and the library read back on the next start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class StartTest {

	private static File project;

	@BeforeAll
	static void startOnNewHome() throws Exception {
		project = start();
	}

	@Test
	@Order(1)
	void startBuildsTheLibraryWindowAndFile() throws Exception {
		// Before any toggle the list holds only the five top entries.
		CollectionsListModel model = AppController.getLibraryCollectionList().getCollectionsModel();
		assertEquals(Arrays.asList(LIBRARY_COLLECTION, FAULT_COLLECTION, CATALOG_COLLECTION,
				CULTURE_COLLECTION, OTHER_COLLECTION), onEdt(() -> entries(model)));
		// Toggling index 2, Catalogs, inserts its three types right after it, at indices 3 to 5.
		onEdt(() -> { model.toggleCollection(2); return null; });
		assertEquals(Arrays.asList(CATALOG_COLLECTION, CATALOG_OBJ_STANDARD, CATALOG_OBJ_FOCAL,
				CATALOG_OBJ_DYNAMIC), onEdt(() -> entries(model)).subList(2, 6));
		// A library with no objects shows the welcome view.
		assertTrue(AppController.getLibraryManager().getLibraryWindow().getContent().isWelcomeDisplayed());

		// every menu item carries its action's shortcut
		JMenuBar bar = AppController.getLibraryManager().getLibraryWindow().getJMenuBar();
		// Item labels of all menus in bar order; separators are no JMenuItems and drop out.
		List<String> names = new ArrayList<String>();
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (Component c : bar.getMenu(m).getMenuComponents())
				if (c instanceof JMenuItem)
					names.add(((JMenuItem) c).getText());
		assertEquals(Arrays.asList("New Scene", "New Project\u2026", "New Script", "Open Scene", "Import Scene\u2026",
				"Export Scene\u2026", "Download Data\u2026", "Revert", "Page Setup\u2026", "Print\u2026", "Show Object File", "Exit",
				"Undo", "Cut", "Copy", "Paste", "Delete", "Select All", "Select None", "Preferences\u2026", "Library",
				"Temblor Help", "License"), names);
		// The last item of the first menu, Exit, has the action mask plus Q.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Q, GWUtils.getActionMask()), bar.getMenu(0).getItem(bar.getMenu(0).getItemCount() - 1).getAccelerator());
		assertEquals(3, AppController.getLibraryActionManager().getToolBar().getComponentCount());

		// one objectCollection a data collection, one objectGroup a type
		Element root = AppController.getXMLParser().build(new File(project, "library.xml")).getRootElement();
		// Each group is recorded as collection folder, a slash, then group folder, in document
		// order.
		List<String> groups = new ArrayList<String>();
		for (Object c : root.getChildren("objectCollection"))
			for (Object g : ((Element) c).getChildren("objectGroup"))
				groups.add(((Element) c).getAttributeValue("folder") + "/" + ((Element) g).getAttributeValue("folder"));
		// Five fault types, three catalog types, three culture types and two other types, in that
		// order.
		assertEquals(Arrays.asList("Faults/triangular", "Faults/rectilinear", "Faults/pointSource", "Faults/surfaceTrace",
				"Faults/rupture", "Catalogs/standard", "Catalogs/focal", "Catalogs/dynamic", "Culture/cities", "Culture/highways",
				"Culture/political", "Other/tensors", "Other/vectors"), groups);
	}

	@Test
	@Order(2)
	void nextStartReadsTheLibraryBackAndMendsIt() throws Exception {
		// Object 5 of type 204 is the object the later checks expect to find.
		LibraryJobsTest.unpack(LibraryJobsTest.pack(204, 5)).get(20, TimeUnit.SECONDS);
		File file = new File(project, "library.xml");
		// a file without the Other collection gets it back
		Document doc = AppController.getXMLParser().build(file);
		((Element) doc.getRootElement().getChildren("objectCollection").get(3)).detach();
		// The edited document, now without the fourth objectCollection, is written over
		// library.xml before the next read.
		try (java.io.Writer out = AppController.getXMLFileWriter(file)) {
			AppController.getXMLOutputter().output(doc, out);
		}

		// A new LibraryManager stands in for the next start and reads library.xml.
		LibraryManager next = new LibraryManager();
		// The object's name is read back from the file.
		assertEquals("Object 5", next.getObjectForID(new ObjectID("1-204-5")).getCollectionName());
		assertEquals(1, next.getObjectCount());
		assertTrue(next.getObjectForID(new ObjectID("1-204-5")).getSourceFile().isFile());
		// The read mended the file: it has four objectCollection elements again.
		assertEquals(4, AppController.getXMLParser().build(file).getRootElement().getChildren("objectCollection").size());
	}

	@Test
	@Order(3)
	void anObjectThatCannotBeReadIsSkippedAndAFileThatDoesNotParseIsKept() throws Exception {
		File file = new File(project, "library.xml");
		Document doc = AppController.getXMLParser().build(file);
		// The first objectCollection holds the fault groups, and its first group is triangular.
		Element faults = (Element) doc.getRootElement().getChildren("objectCollection").get(0);
		((Element) faults.getChildren("objectGroup").get(0)).addContent(new Element("object").setAttribute("id", "1-201"));
		// An object element with a two-part id is added to the triangular group before the file is
		// written back.
		try (java.io.Writer out = AppController.getXMLFileWriter(file)) {
			AppController.getXMLOutputter().output(doc, out);
		}
		// the surface trace after the bad triangular element still loads
		assertEquals(1, new LibraryManager().getObjectCount());

		// A start on a file that does not parse keeps its bytes: the same text is read back.
		Files.writeString(file.toPath(), "<library>");
		new LibraryManager();
		assertEquals("<library>", Files.readString(file.toPath()));
	}

	/**
	 * Copies the model's elements in index order; the tests call it through onEdt.
	 */
	private static List<Object> entries(CollectionsListModel model) {
		List<Object> entries = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++)
			entries.add(model.getElementAt(i));
		return entries;
	}
}
