/*
 * Drives the running app as a user would and checks the scene window's results, mostly by painting
 * the canvas into an image and sampling pixels where canvas.toScreen places an event or an arrow.
 * The setup unpacks two vector objects and a ten-event catalog into the library once and keeps
 * them in static fields that the tests only read, while each test builds its own scene with
 * newScene. Swing calls go through onEdt, and anything that completes after a key press, a save or
 * a window change is polled with waitFor.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import static org.junit.jupiter.api.Assertions.*;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.onEdt;
import static org.lorvotec.geowerks.eqis.app.AppTestSupport.waitFor;
import static org.lorvotec.geowerks.eqis.app.LibraryJobsTest.key;
import static org.lorvotec.geowerks.eqis.app.LibraryJobsTest.unpack;
import static org.lorvotec.geowerks.eqis.app.LibraryJobsTest.zip;
import static org.lorvotec.geowerks.eqis.app.gui.SceneJobsTest.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorvotec.geowerks.catalogs.CatalogEvent;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.AppTestSupport;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;

/**
 * The scene window's jobs as a user does them: full screen and back, the screen capture, the
 * catalog animation, the GPS origin and the Window menus, on vectors and a catalog unpacked here.
 */
class SceneWindowTest {

	/**
	 * One day in milliseconds, 86,400,000; the events are spaced by it, so the catalog spans 9
	 * days and the animation intervals are fractions of that span.
	 */
	private static final long DAY = 24L * 3600000L;
	private static File project;
	/**
	 * These are looked up after unpacking by the type and index given to meta, so they are the
	 * library's own objects and can be added to scenes.
	 */
	private static AbstractEqisObject quakes, stationsA, stationsB;

	@BeforeAll
	static void startWithVectorsAndCatalog() throws Exception {
		// The returned project folder is where the capture test saves view.png and where closing a
		// scene writes scenes/<id>.eqs.
		project = AppTestSupport.start();
		// "lat lon east north" a line: A's mean vector is (10, 0) mm/yr, B's station moves the same
		Element vectors = new Element("objectImport");
		vectors.addContent(meta(502, 1, "Stations A", "A.txt"));
		vectors.addContent(meta(502, 2, "Stations B", "B.txt"));
		// Each zip entry name must match a source given to meta so the unpacked object finds its
		// data. The 20-second get makes setup fail rather than hang if unpacking stalls.
		unpack(zip(vectors, Arrays.asList(new Object[] {"A.txt", "34.5 -119.5 8 0\n34.5 -119 12 0\n".getBytes()},
				new Object[] {"B.txt", "# lat lon east north\n33.5 -117.5 10 0\n".getBytes()}))).get(20, TimeUnit.SECONDS);
		// ten events a day apart along a parallel, clear of the graticule lines
		List<CatalogEvent> events = new ArrayList<CatalogEvent>();
		// Times start at 1000000000000 ms and step by one DAY, and lon(i) puts event 0 at -119.9
		// and event 9 at -116.3.
		for (int i = 0; i < 10; i++)
			events.add(new CatalogEvent(1000000000000L + i * DAY, 34.5, lon(i), 5, 3));
		// CatalogEvent.writeAll needs a file, so the events go through a temporary one whose bytes
		// become the Q.eqd entry beside Q.eqx.
		File eqd = File.createTempFile("quakes", ".eqd");
		CatalogEvent.writeAll(eqd, events);
		Element catalog = new Element("objectImport");
		catalog.addContent(meta(301, 1, "Quakes", "Q.eqx"));
		unpack(zip(catalog, Arrays.asList(new Object[] {"Q.eqx", "name=Quakes".getBytes()},
				new Object[] {"Q.eqd", Files.readAllBytes(eqd.toPath())}))).get(20, TimeUnit.SECONDS);
		quakes = object(301, 1);
		stationsA = object(502, 1);
		stationsB = object(502, 2);
	}

	@Test
	void fullScreenShowsTheViewOnTheWholeScreenAndEscBringsItBack() throws Exception {
		Scene s = newScene();
		SceneCanvas canvas = s.getSceneViewer().getCanvas();
		// The action mask plus Enter asks for full screen. The wait then requires the canvas to
		// sit in a window other than the scene's and to match the default screen's size.
		key(canvas, KeyEvent.VK_ENTER, GWUtils.getActionMaskEx());
		waitFor(() -> canvas.isShowing() && SwingUtilities.getWindowAncestor(canvas) != s.getWindow()
				&& canvas.getSize().equals(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
						.getDefaultConfiguration().getBounds().getSize()));
		// The full-screen window is kept so that the last wait can check it was disposed, not only
		// hidden, after Escape.
		Window full = onEdt(() -> SwingUtilities.getWindowAncestor(canvas));
		key(canvas, KeyEvent.VK_ESCAPE, 0);
		waitFor(() -> canvas.isShowing() && canvas.getParent() == s.getWindow().getContent() && !full.isDisplayable());
	}

	@Test
	void printScreenSavesThePngOfTheViewAsShown() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, quakes);
		SceneCanvas canvas = s.getSceneViewer().getCanvas();
		// The action mask plus P opens a save dialog, and chooser() returns null until that dialog
		// shows.
		key(canvas, KeyEvent.VK_P, GWUtils.getActionMaskEx());
		waitFor(() -> chooser() != null);
		File png = new File(project, "view.png");
		onEdt(() -> {
			// The name has no extension, yet the test expects view.png, so saving must add it.
			chooser().setSelectedFile(new File(project, "view"));
			chooser().approveSelection();
			return null;
		});
		// The file is written after the dialog closes, so the test waits for bytes before reading
		// it.
		waitFor(() -> png.length() > 0);
		BufferedImage image = ImageIO.read(png);
		// The saved image must be exactly the canvas size and must show all ten events, because
		// nothing limits the catalog here.
		assertEquals(canvas.getSize(), new Dimension(image.getWidth(), image.getHeight()));
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), drawn(image, canvas));
	}

	@Test
	void animationStepsThroughTheCatalogTimeAndLargerIntervalLengthensTheWindow() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, quakes);
		onEdt(() -> {
			SceneCanvas canvas = s.getSceneViewer().getCanvas();
			AnimationPanel panel = s.getWindow().getContent().getAnimationPanel();
			JButton step = find(panel, JButton.class).get(0);
			// 9 days in windows of a twentieth: the first holds the first event only
			step.doClick();
			assertEquals(Arrays.asList(0), drawn(view(canvas), canvas));
			// Nine days are 216 hours, and a twentieth of that is 10.8 hours.
			assertTrue(find(panel, JLabel.class).get(0).getText().startsWith("Interval: 10.8 hours"));
			return null;
		});
		key(s.getSceneViewer().getCanvas(), KeyEvent.VK_CLOSE_BRACKET, 0);
		// The closing bracket arrives as a key event, so the label is polled. Doubling 10.8 gives
		// 21.6 hours, which is still shorter than the 24 hours between events, so no step can show
		// two.
		waitFor(() -> find(s.getWindow().getContent().getAnimationPanel(), JLabel.class).get(0).getText()
				.startsWith("Interval: 21.6 hours"));
		onEdt(() -> {
			SceneCanvas canvas = s.getSceneViewer().getCanvas();
			JButton step = find(s.getWindow().getContent().getAnimationPanel(), JButton.class).get(0);
			step.doClick();
			assertEquals(Arrays.asList(1), drawn(view(canvas), canvas));
			// the last window reaches the catalog's end, then the steps start again
			for (int i = 0; i < 9; i++)
				step.doClick();
			assertEquals(Arrays.asList(9), drawn(view(canvas), canvas));
			// One more step after event 9 wraps round to the first window.
			step.doClick();
			assertEquals(Arrays.asList(0), drawn(view(canvas), canvas));
			return null;
		});
	}

	@Test
	void gpsOriginRedrawsTheVectorsIsKeptInTheSceneAndClearsWithItsObject() throws Exception {
		Scene s = newScene();
		addFromLibrary(s, stationsA, stationsB);
		// Closing the scene window writes the scene to this file, which is named by the scene id.
		File file = new File(project, "scenes/" + s.getID() + ".eqs");
		onEdt(() -> {
			assertTrue(arrowOfB(s));
			select(s, stationsA);
			// With A selected, the inspector's first check box makes A the GPS origin; B moves as
			// A's mean, so its arrow vanishes.
			find(AppController.getInspector(), JCheckBox.class).get(0).doClick();
			assertFalse(arrowOfB(s));
			s.getWindow().dispatchEvent(new WindowEvent(s.getWindow(), WindowEvent.WINDOW_CLOSING));
			// Closing must save the origin as A's id, 1-502-1, which comes from createID(1, 502,
			// 1).
			assertEquals("1-502-1", read(file).getRootElement().getChild("data").getAttributeValue("gpsOrigin"));
			// Reopening must restore the origin both in the drawing and in the inspector's box.
			s.openWindow();
			assertFalse(arrowOfB(s));
			select(s, stationsA);
			assertTrue(find(AppController.getInspector(), JCheckBox.class).get(0).isSelected());
			// Removing the origin's object clears the origin: B's arrow returns and the saved
			// attribute reads the text null.
			s.removeObjects(new AbstractEqisObject[] { stationsA });
			assertTrue(arrowOfB(s));
			assertEquals("null", read(file).getRootElement().getChild("data").getAttributeValue("gpsOrigin"));
			return null;
		});
	}

	@Test
	void windowMenusListTheScenesBringThemForwardAndFollowRenameAndClose() throws Exception {
		Scene a = newScene();
		addFromLibrary(a, quakes);
		Scene b = newScene();
		JFrame library = AppController.getLibraryManager().getLibraryWindow();
		// on screen, a's first event shows where b, opened over a, is empty
		Point event = onEdt(() -> {
			SceneCanvas canvas = a.getSceneViewer().getCanvas();
			Point2D.Double p = canvas.toScreen(34.5, lon(0));
			return new Point(canvas.getLocationOnScreen().x + (int) p.x, canvas.getLocationOnScreen().y + (int) p.y);
		});
		// Robot reads what is really on screen, so the pixel shows which window is in front: it is
		// dark while b covers a and bright once a comes forward.
		Robot robot = new Robot();
		waitFor(() -> robot.getPixelColor(event.x, event.y).getRed() < 60);
		onEdt(() -> {
			// The new name must reach every Window menu. The library's menu lists Library first,
			// and all three menus must match.
			a.setCollectionName("Landers");
			List<String> names = windowMenu(library);
			assertEquals("Library", names.get(0));
			assertTrue(names.containsAll(Arrays.asList("Landers", b.getCollectionName())));
			assertEquals(names, windowMenu(a.getWindow()));
			assertEquals(names, windowMenu(b.getWindow()));
			// Choosing Landers in b's menu must bring a forward.
			menuItem(b.getWindow(), "Landers").doClick();
			return null;
		});
		waitFor(() -> robot.getPixelColor(event.x, event.y).getRed() > 60);
		onEdt(() -> {
			// Closing b must drop it from the other windows' menus.
			b.closeWindow();
			assertFalse(windowMenu(library).contains(b.getCollectionName()) || windowMenu(a.getWindow()).contains(b.getCollectionName()));
			// The library is hidden so that the action mask plus Shift plus L on a's canvas can be
			// seen to show it again.
			library.setVisible(false);
			return null;
		});
		key(a.getSceneViewer().getCanvas(), KeyEvent.VK_L, GWUtils.getActionMaskEx() | KeyEvent.SHIFT_DOWN_MASK);
		waitFor(() -> library.isShowing());
		onEdt(() -> {
			Window inspector = AppController.getInspector();
			// The inspector's state is read first because earlier tests may leave it either way.
			// Two toggles must flip it and then restore it.
			boolean shown = inspector.isVisible();
			a.getWindow().getAction("Toggle Inspector").actionPerformed(null);
			assertEquals(!shown, inspector.isVisible());
			a.getWindow().getAction("Toggle Inspector").actionPerformed(null);
			assertEquals(shown, inspector.isVisible());
			return null;
		});
	}

	// ---- helpers ----

	private static Element meta(int type, int index, String name, String source) {
		// The id comes from createID(1, type, index); for example, type 502 with index 1 gives
		// 1-502-1. Type 301 gets catalog geometry and any other type gets vector geometry.
		return AbstractEqisObject.createMetadata(ObjectID.createID(1, type, index), name, "1", source,
				type == 301 ? "EqisCatalogGeometry" : "VectorGeometry", null, null, null, null);
	}

	private static double lon(int event) {
		// Events are 0.4 degrees apart; for example, event 3 sits at -119.9 + 1.2 = -118.7.
		return -119.9 + 0.4 * event;
	}

	private static BufferedImage view(SceneCanvas canvas) {
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.getGraphics());
		return image;
	}

	/** The events whose circle is drawn: orange over the dark background at their place. */
	private static List<Integer> drawn(BufferedImage image, SceneCanvas canvas) {
		List<Integer> drawn = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			// An event counts as drawn when the red channel (bits 16 to 23) of the pixel at its
			// screen point is above 60. The cast truncates the coordinates, and indices come out
			// in ascending order.
			Point2D.Double p = canvas.toScreen(34.5, lon(i));
			if ((image.getRGB((int) p.x, (int) p.y) >> 16 & 0xff) > 60)
				drawn.add(i);
		}
		return drawn;
	}

	/** B's station moves as A's mean: its arrow, 20 px to the east, shows unless A is the origin. */
	private static boolean arrowOfB(Scene s) {
		SceneCanvas canvas = s.getSceneViewer().getCanvas();
		BufferedImage image = view(canvas);
		Point2D.Double p = canvas.toScreen(33.5, -117.5);
		int green = 0;
		// Samples a point 12 px east of B's station, partway along the 20 px arrow, on three rows
		// so that a one-pixel offset of the line still hits. The greatest green value found is
		// kept.
		for (int dy = -1; dy <= 1; dy++)
			green = Math.max(green, image.getRGB((int) p.x + 12, (int) p.y + dy) >> 8 & 0xff);
		return green > 80;
	}

	private static JFileChooser chooser() {
		// Returns the first showing window's file chooser, or null until one appears, which is
		// what the capture test waits on.
		for (Window w : Window.getWindows())
			if (w.isShowing() && !find(w, JFileChooser.class).isEmpty())
				return find(w, JFileChooser.class).get(0);
		return null;
	}

	private static JMenu windowMenuOf(JFrame frame) {
		// Finds the menu by its text Window and returns null when the bar has none.
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
			if ("Window".equals(frame.getJMenuBar().getMenu(m).getText()))
				return frame.getJMenuBar().getMenu(m);
		return null;
	}

	private static List<String> windowMenu(JFrame frame) {
		List<String> names = new ArrayList<String>();
		// Only menu items count, so separators are left out, and order is kept so that the first
		// entry can be checked.
		for (Component c : windowMenuOf(frame).getMenuComponents())
			if (c instanceof JMenuItem)
				names.add(((JMenuItem) c).getText());
		return names;
	}

	private static JMenuItem menuItem(JFrame frame, String name) {
		// Returns the first item whose text matches exactly.
		for (Component c : windowMenuOf(frame).getMenuComponents())
			if (c instanceof JMenuItem && name.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		return null;
	}
}
