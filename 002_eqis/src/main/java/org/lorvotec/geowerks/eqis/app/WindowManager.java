package org.lorvotec.geowerks.eqis.app;

import java.util.ArrayList;
import java.util.List;

import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

/**
 * Keeps the open scene windows, so that the Window menu of every window lists the library and
 * the open scenes.
 */
public class WindowManager {

	private List<SceneWindow> sceneWindows = new ArrayList<SceneWindow>();

	WindowManager() {
	}

	/**
	 * @param window A scene window that has just been opened.
	 */
	public void addSceneWindow(SceneWindow window) {
		// Adding a window that is already listed keeps a single entry, so its menu is rebuilt only
		// once per rebuild.
		if (!sceneWindows.contains(window))
			sceneWindows.add(window);
		rebuildMenus();
	}

	/**
	 * @param window A scene window that is being closed.
	 */
	public void removeSceneWindow(SceneWindow window) {
		sceneWindows.remove(window);
		rebuildMenus();
	}

	/**
	 * Rebuilds the Window menu of the library window and of every open scene window.
	 */
	public void rebuildMenus() {
		// The library window's menu is rebuilt only once a library manager exists; scene windows
		// are rebuilt in any case.
		if (AppController.getLibraryManager() != null)
			AppController.getLibraryActionManager().rebuildWindowMenu();
		for (SceneWindow window : sceneWindows)
			window.getActionManager().rebuildWindowMenu();
	}

	/** @return A copy of the list of open scene windows, in opening order. */
	public List<SceneWindow> getSceneWindows() {
		// Callers may keep or change the returned list without affecting the open windows.
		return new ArrayList<SceneWindow>(sceneWindows);
	}

}
