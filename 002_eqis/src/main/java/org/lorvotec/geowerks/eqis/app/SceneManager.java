package org.lorvotec.geowerks.eqis.app;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdom.Document;
import org.lorvotec.geowerks.components.GWDialogConfirm;
import org.lorvotec.geowerks.components.GWDialogInfo;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsList;
import org.lorvotec.geowerks.eqis.app.gui.LibraryWindow;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneCanvas;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.ExportTask;
import org.lorvotec.geowerks.eqis.app.utils.UnpackTask;

/**
 * Loads and manages the scenes of the active project: creation, deletion, import, export and
 * screen captures.
 */
public class SceneManager {

	/** Synchronized: UnpackTask adds scenes from its worker thread. */
	private List<Scene> scenes = Collections.synchronizedList(new ArrayList<Scene>());
	/**
	 * One listener shared by every scene window.
	 */
	private RecentSceneList recentSceneList = new RecentSceneList();

	private static final String SCENE_EXTENSION = ".eqs";

	/**
	 * Loads every scene file of the project's scenes folder. A file that fails is logged and
	 * skipped.
	 */
	public SceneManager() {
		// listFiles gives null when the scenes folder is missing or unreadable; then no scenes
		// load.
		File[] files = getScenesFolder().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Case-sensitive: a file ending in .EQS is not loaded.
				return name.endsWith(SCENE_EXTENSION);
			}
		});
		if (files == null)
			return;
		for (File file : files) {
			try {
				// One bad file does not stop the others loading.
				scenes.add(new Scene(file));
			} catch (Exception e) {
				AppController.getLogger().log(Level.WARNING, "Error loading scene " + file, e);
			}
		}
	}

	/**
	 * @return A copy of the library's scene data template with fresh empty sets, for one scene.
	 */
	public static Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>
	cloneCollectionDataMap() {
		// Both key levels come from the template; only the sets are new, so scenes never share a
		// set.
		Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> clone =
			new Hashtable<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>>();
		for (Map.Entry<Integer, Hashtable<Integer, HashSet<AbstractEqisObject>>> entry
				: LibraryManager.getSceneDataTemplate().entrySet()) {
			Hashtable<Integer, HashSet<AbstractEqisObject>> types =
				new Hashtable<Integer, HashSet<AbstractEqisObject>>();
			for (Integer type : entry.getValue().keySet())
				types.put(type, new HashSet<AbstractEqisObject>());
			clone.put(entry.getKey(), types);
		}
		return clone;
	}

	/** @return A copy of the scene list, sorted by name. */
	public List<Scene> getScenes() {
		List<Scene> copy;
		// A synchronized list must be locked while it is iterated; sorting runs on the copy so the
		// lock is held briefly.
		synchronized (scenes) {
			copy = new ArrayList<Scene>(scenes);
		}
		Collections.sort(copy);
		return copy;
	}

	//=========================================================================================
	//  New and deleted scenes.

	/**
	 * Creates a scene with a free id and a new name, lists it in the library and opens it.
	 */
	public void createNewScene() {
		try {
			Scene scene = new Scene(getFreeSceneID());
			// Added before the rebuild so the new scene appears in the list and can be selected.
			scenes.add(scene);
			CollectionsList list = AppController.getLibraryCollectionList();
			list.getCollectionsModel().rebuild();
			list.setSelectedValue(scene, true);
			// openWindow registers the window, which rebuilds the Window menus
			scene.openWindow();
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, "Error creating scene.", e);
		}
	}

	/**
	 * @return "Untitled", else "Untitled 2", "Untitled 3"... the first no scene uses.
	 */
	public String generateNewSceneName() {
		String name = "Untitled";
		// The check ignores case, so a scene named "untitled" also takes "Untitled".
		for (int n = 2; isSceneNameUsed(name); n++)
			name = "Untitled " + n;
		return name;
	}

	/**
	 * Asks whether to delete the scene selected in the library list, then closes and deletes it.
	 */
	public void confirmDeleteScene() {
		CollectionsList list = AppController.getLibraryCollectionList();
		// Only a selected scene can be deleted; any other entry returns without a prompt.
		if (!(list.getSelectedItem() instanceof Scene))
			return;
		Scene scene = (Scene) list.getSelectedItem();
		GWDialogConfirm dialog = new GWDialogConfirm(
				AppController.getLibraryManager().getLibraryWindow(),
				AppController.getAppIconWarning(),
				"Are you sure you want to delete the scene \"" + scene.getCollectionName() + "\"?",
				"The scene's objects stay in the library.",
				false, "ask", true, "Delete");
		// Only 1 deletes; Cancel, Escape and closing give 0, and with no check box 2 never comes.
		if (dialog.showDialog() != 1)
			return;
		// Window closed first, then the file deleted, then the scene unlisted.
		scene.closeWindow();
		scene.delete();
		scenes.remove(scene);
		list.getCollectionsModel().rebuild();
		// Selects the first entry so the list keeps a selection once the deleted one is gone.
		list.setSelectedIndex(0);
		AppController.getWindowManager().rebuildMenus();
	}

	/**
	 * Removes the objects from every scene, open or closed (the library deletes them).
	 */
	public void deleteObjectsFromScenes(AbstractEqisObject[] objects) {
		// Iterates a copy, so scenes added meanwhile do not disturb the loop.
		for (Scene scene : getScenes())
			scene.removeObjects(objects);
	}

	/**
	 * Called when a scene was renamed: writes the new name to its file, re-sorts the library list
	 * and the Window menus.
	 */
	public void updateScenes(Scene scene) {
		scene.save();
		synchronized (scenes) {
			// Sorting holds the list's lock so the worker thread cannot add during the sort.
			Collections.sort(scenes);
		}
		rebuildLibraryList();
		AppController.getWindowManager().rebuildMenus();
	}

	/**
	 * @return The listener, added to every scene window, that keeps the scenes ordered by last
	 *   activation.
	 */
	public WindowListener getRecentSceneList() {
		return recentSceneList;
	}

	//=========================================================================================
	//  Import, export and capture.

	/**
	 * Asks for a scene file (.eqs) and unpacks it into the project.
	 */
	public void importScene() {
		// The chooser opens over the focused window, else over the library window.
		Window owner = GWUtils.getFocusedWindow();
		if (owner == null)
			owner = AppController.getLibraryManager().getLibraryWindow();
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("EQIS scenes (*.eqs)", "eqs"));
		if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
			new UnpackTask(chooser.getSelectedFile(), owner).execute();
	}

	/**
	 * Asks for a file name and writes the scene and its objects' data there.
	 */
	public void exportScene(Scene scene, Window window) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("EQIS scenes (*.eqs)", "eqs"));
		// Suggests the scene name with /, \ and : replaced by underscores.
		chooser.setSelectedFile(new File(fileName(scene) + SCENE_EXTENSION));
		if (chooser.showSaveDialog(window) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		// Case-insensitive, so a typed .EQS is kept; otherwise .eqs is appended.
		if (!file.getName().toLowerCase().endsWith(SCENE_EXTENSION))
			file = new File(file.getPath() + SCENE_EXTENSION);
		// the export reads the scene document: bring the view settings into it first
		scene.save();
		new ExportTask(scene, file, window).execute();
	}

	/**
	 * Asks for a file name and saves the scene's view there as a PNG image.
	 */
	public void captureScreen(SceneWindow sw) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("PNG images (*.png)", "png"));
		chooser.setSelectedFile(new File(fileName(sw.getScene()) + ".png"));
		if (chooser.showSaveDialog(sw) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(".png"))
			file = new File(file.getPath() + ".png");
		try {
			writeCapture(sw.getScene().getSceneViewer().getCanvas(), file);
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, "Error capturing the scene.", e);
			GWDialogInfo.showDialog(sw, AppController.getAppIconAlert(),
					"There was a problem saving the screen capture.", e.getMessage());
		}
	}

	/**
	 * Paints the canvas into an image of its size and writes it as a PNG file.
	 */
	static void writeCapture(SceneCanvas canvas, File file) throws IOException {
		// At least 1 by 1: a canvas not yet laid out has width or height 0, which BufferedImage
		// rejects.
		BufferedImage image = new BufferedImage(Math.max(1, canvas.getWidth()),
				Math.max(1, canvas.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			canvas.paint(g);
		} finally {
			// Disposed even when paint throws.
			g.dispose();
		}
		// ImageIO.write returns false when no writer handles the format; the exception carries a
		// message for the caller's dialog.
		if (!ImageIO.write(image, "png", file))
			throw new IOException("No PNG writer available.");
	}

	/**
	 * Copies the given scene XML into the project as a new scene with a free id and lists it.
	 * Called from UnpackTask's worker thread.
	 * 
	 * @param sceneXml The scene document to add.
	 * @return True if the scene was added, else false.
	 */
	public boolean addScene(File sceneXml) {
		BufferedWriter writer = null;
		try {
			Document document = AppController.getXMLParser().build(sceneXml);
			int id = getFreeSceneID();
			// The imported id is replaced so it never clashes with a scene already in the project.
			document.getRootElement().setAttribute("id", Integer.toString(id));
			File sceneFile = new File(getScenesFolder(), id + SCENE_EXTENSION);
			writer = AppController.getXMLFileWriter(sceneFile);
			AppController.getXMLOutputter().output(document, writer);
			// closed before the scene reads the file
			writer.close();
			// The synchronized list takes this add from the worker thread.
			scenes.add(new Scene(sceneFile));
			// The list is a Swing component, so its rebuild goes to the event thread; it is
			// skipped while no library window exists.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (libraryWindowExists())
						rebuildLibraryList();
				}
			});
			return true;
		} catch (Exception e) {
			AppController.getLogger().log(Level.SEVERE, "Error adding scene.", e);
			return false;
		} finally {
			// Only does something when an exception came before the close above.
			IOUtils.closeQuietly(writer);
		}
	}

	//=========================================================================================
	//  Helpers.

	private File getScenesFolder() {
		return new File(AppController.getProjectManager().getActiveProjectPath()
				+ SystemUtils.FILE_SEPARATOR + "scenes");
	}

	/**
	 * @return 1 + the largest scene id in use, past any scene file already there.
	 */
	private int getFreeSceneID() {
		// Starts at 0, so the first scene gets id 1. Example: ids 3 and 7 in use give 8, or 9 if
		// 8.eqs exists.
		int id = 0;
		for (Scene scene : getScenes())
			id = Math.max(id, scene.getID());
		id++;
		// a scene file that failed to load is not overwritten
		while (new File(getScenesFolder(), id + SCENE_EXTENSION).exists())
			id++;
		return id;
	}

	private boolean isSceneNameUsed(String name) {
		for (Scene scene : getScenes())
			if (name.equalsIgnoreCase(scene.getCollectionName()))
				return true;
		return false;
	}

	/** @return The scene's name made safe for a file name. */
	private static String fileName(Scene scene) {
		// Only /, \ and : are replaced; other characters reach the file chooser as they are.
		return StringUtils.replaceChars(scene.getCollectionName(), "/\\:", "___");
	}

	private static boolean libraryWindowExists() {
		// getFrames also lists frames that are not shown; any LibraryWindow counts.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof LibraryWindow)
				return true;
		return false;
	}

	/**
	 * Rebuilds the library list's entries, keeping the selected entry selected.
	 */
	private void rebuildLibraryList() {
		CollectionsList list = AppController.getLibraryCollectionList();
		// Read before the rebuild so it can be restored afterwards; nothing is reselected when
		// none was selected.
		Object selected = list.getSelectedValue();
		list.getCollectionsModel().rebuild();
		if (selected != null)
			list.setSelectedValue(selected, true);
	}

	/**
	 * Keeps the scenes ordered by the last activation of their windows, most recent first.
	 */
	private class RecentSceneList extends WindowAdapter {

		private LinkedList<Scene> recentScenes = new LinkedList<Scene>();

		@Override
		public void windowActivated(WindowEvent e) {
			// Activations of other windows are ignored.
			if (e.getWindow() instanceof SceneWindow) {
				Scene scene = ((SceneWindow) e.getWindow()).getScene();
				// Remove then addFirst keeps each scene once, at the front.
				recentScenes.remove(scene);
				recentScenes.addFirst(scene);
			}
		}
	}

}
