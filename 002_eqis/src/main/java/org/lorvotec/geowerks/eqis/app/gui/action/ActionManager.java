/*
 * Builds and owns the actions, menu bar and toolbar of one window, choosing the library or the
 * scene layout by the owner's type. Every action goes through add, which stores it in a table
 * keyed by id and returns it. Menus and later toolbar lookups therefore share the same Action
 * objects and their enabled state. The Window menu starts with the Library entry only;
 * rebuildWindowMenu later fills it from the SelfSelect action that each scene window's manager
 * registered. A global focus listener records this window's last focused component for
 * previouslyFocusedComponent and is removed when the window closes.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;
import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWToggleAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneComponent;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

/**
 * Makes the actions, the menu bar and the toolbar of one window (the library window or a scene
 * window). As a listener of the online data check, it enables "Download Data" when data was found.
 */
public class ActionManager implements PropertyChangeListener {

	// ids of the scene window actions made here
	private static final String SELF_SELECT = "SelfSelect";
	private static final String TOGGLE_INSPECTOR = "Toggle Inspector";
	/**
	 * GRATICULE, DASHBOARD and FOCAL_POINT are both the toggles' menu names and the keys
	 * ActionComponentToggle.getComponent matches to pick a component.
	 */
	private static final String GRATICULE = "Graticule";
	private static final String DASHBOARD = "Dashboard";
	private static final String FOCAL_POINT = "Focal Point";

	private Window owner;
	/**
	 * Filled only through add during construction and looked up by the ids the actions define.
	 */
	private Hashtable<String, Action> actions = new Hashtable<String, Action>();
	private JMenuBar menuBar;
	private JToolBar toolBar;
	/**
	 * One menu object per window, kept so that rebuildWindowMenu can refill it in place.
	 */
	private JMenu windowMenu;
	/** The last component of the window that held the permanent focus, menus excepted */
	private Component lastFocused;

	/**
	 * @param owner the LibraryWindow or SceneWindow whose actions are made
	 */
	public ActionManager(Window owner) {
		this.owner = owner;
		menuBar = new JMenuBar();
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		windowMenu = new JMenu("Window");
		// The owner's type decides the menus; any owner that is not a SceneWindow gets the library
		// layout.
		if (owner instanceof SceneWindow)
			buildSceneWindow(((SceneWindow) owner).getScene());
		else
			buildLibraryWindow();
		// Installed after the menus exist and kept for the whole life of the window.
		trackFocus();
	}

	public JMenuBar getMenuBar() {
		return menuBar;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * @return the window's action with the given id, or null
	 */
	public Action getAction(String id) {
		return actions.get(id);
	}

	/**
	 * Returns the component of this window that last held the focus before a menu, or the window
	 * itself when none did.
	 */
	public Component previouslyFocusedComponent() {
		// Falls back to the owner before any component of this window has held the permanent
		// focus, or after the window closed, since lastFocused is null then.
		return lastFocused != null ? lastFocused : owner;
	}

	/**
	 * Lists the library and every open scene window in the Window menu.
	 */
	public void rebuildWindowMenu() {
		// Emptied first, so each call rebuilds the whole list instead of appending to it.
		windowMenu.removeAll();
		windowMenu.add(createMenuItem(actions.get(ActionLibrary.ID)));
		windowMenu.addSeparator();
		for (SceneWindow sw : AppController.getWindowManager().getSceneWindows()) {
			Action select = sw.getAction(SELF_SELECT);
			// Skips any window whose manager registered no SelfSelect action.
			if (select != null)
				windowMenu.add(createMenuItem(select));
		}
	}

	/**
	 * Listens to the DataChecker: when it is done, "Download Data" is enabled if data was found.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (!"state".equals(evt.getPropertyName()) || evt.getNewValue() != SwingWorker.StateValue.DONE)
			return;
		// Only buildLibraryWindow registers Download, so in a scene window this lookup yields null
		// and nothing changes.
		Action download = actions.get(ActionDownload.ID);
		if (download != null)
			download.setEnabled(AppController.getLibraryManager().hasConnection());
	}

	private void buildLibraryWindow() {
		JMenu file = new JMenu("File");
		// Each item is made from the action that add returns, so the table and the menu hold the
		// same object.
		file.add(createMenuItem(add(ActionNewScene.ID, new ActionNewScene(owner))));
		file.add(createMenuItem(add(ActionNewProject.ID, new ActionNewProject(owner))));
		file.add(createMenuItem(add(ActionNewScript.ID, new ActionNewScript(owner))));
		file.add(createMenuItem(add(ActionOpen.ID, new ActionOpen(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionImportScene.ID, new ActionImportScene(owner))));
		file.add(createMenuItem(add(ActionExportScene.ID, new ActionExportScene(owner))));
		file.add(createMenuItem(add(ActionDownload.ID, new ActionDownload(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionRevert.ID, new ActionRevert(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionPageSetup.ID, new ActionPageSetup(owner))));
		file.add(createMenuItem(add(ActionPrint.ID, new ActionPrint(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionShowFile.ID, new ActionShowFile(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionExit.ID, new ActionExit(owner))));
		menuBar.add(file);

		menuBar.add(createEditMenu());

		// Must be registered before initWindowMenu, which reads it from the table; in the reverse
		// order, createMenuItem would be given null.
		add(ActionLibrary.ID, new ActionLibrary(owner));
		initWindowMenu();
		menuBar.add(windowMenu);

		menuBar.add(createHelpMenu());

		// The toolbar reuses actions already registered for the menus, so these lookups depend on
		// the entries added above.
		toolBar.add(createToolBarButton(actions.get(ActionNewScene.ID)));
		toolBar.add(createToolBarButton(actions.get(ActionNewScript.ID)));
		toolBar.add(createToolBarButton(actions.get(ActionLibrary.ID)));
	}

	private void buildSceneWindow(Scene scene) {
		JMenu file = new JMenu("File");
		file.add(createMenuItem(add(ActionNewScene.ID, new ActionNewScene(owner))));
		file.add(createMenuItem(add(ActionOpen.ID, new ActionOpen(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionImportScene.ID, new ActionImportScene(owner))));
		file.add(createMenuItem(add(ActionExportScene.ID, new ActionExportScene(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionScreenCapture.ID, new ActionScreenCapture(owner))));
		file.addSeparator();
		file.add(createMenuItem(add(ActionExit.ID, new ActionExit(owner))));
		menuBar.add(file);

		menuBar.add(createEditMenu());

		JMenu view = new JMenu("View");
		view.add(createMenuItem(add(ActionViewReset.ID, new ActionViewReset(owner))));
		view.add(createMenuItem(add(ActionFullscreen.ID, new ActionFullscreen(owner))));
		view.add(createMenuItem(add(ActionControlWindowIncrease.ID, new ActionControlWindowIncrease(owner))));
		view.addSeparator();
		view.add(createMenuItem(add(ActionSelectionHide.ID, new ActionSelectionHide(owner))));
		view.add(createMenuItem(add(ActionSelectionShow.ID, new ActionSelectionShow(owner))));
		view.add(createMenuItem(add(GRATICULE, new ActionComponentToggle(owner, scene, GRATICULE))));
		view.add(createMenuItem(add(DASHBOARD, new ActionComponentToggle(owner, scene, DASHBOARD))));
		view.add(createMenuItem(add(FOCAL_POINT, new ActionComponentToggle(owner, scene, FOCAL_POINT))));
		view.addSeparator();
		view.add(createMenuItem(add(ActionAddLabel.ID, new ActionAddLabel(owner))));
		view.add(createMenuItem(add(TOGGLE_INSPECTOR, new ActionToggleInspector(owner))));
		menuBar.add(view);

		add(ActionLibrary.ID, new ActionLibrary(owner));
		// The scene's menu name labels the entry that rebuildWindowMenu lists for this window in
		// every window.
		add(SELF_SELECT, new ActionSelfSelect(owner, scene.getMenuName()));
		initWindowMenu();
		menuBar.add(windowMenu);

		menuBar.add(createHelpMenu());

		toolBar.add(createToolBarButton(actions.get(ActionLibrary.ID)));
		toolBar.add(createToolBarButton(actions.get(ActionFullscreen.ID)));
		toolBar.add(createToolBarButton(actions.get(ActionControlWindowIncrease.ID)));
	}

	private JMenu createEditMenu() {
		JMenu edit = new JMenu("Edit");
		edit.add(createMenuItem(add(ActionUndo.ID, new ActionUndo(owner))));
		edit.addSeparator();
		edit.add(createMenuItem(add(ActionCut.ID, new ActionCut(owner))));
		edit.add(createMenuItem(add(ActionCopy.ID, new ActionCopy(owner))));
		edit.add(createMenuItem(add(ActionPaste.ID, new ActionPaste(owner))));
		edit.add(createMenuItem(add(ActionDelete.ID, new ActionDelete(owner))));
		edit.addSeparator();
		edit.add(createMenuItem(add(ActionSelectAll.ID, new ActionSelectAll(owner))));
		edit.add(createMenuItem(add(ActionSelectNone.ID, new ActionSelectNone(owner))));
		edit.addSeparator();
		edit.add(createMenuItem(add(ActionPreferences.ID, new ActionPreferences(owner))));
		return edit;
	}

	private JMenu createHelpMenu() {
		JMenu help = new JMenu("Help");
		help.add(createMenuItem(add(ActionHelp.ID, new ActionHelp(owner))));
		help.add(createMenuItem(add(ActionLicense.ID, new ActionLicense(owner))));
		return help;
	}

	/**
	 * The Window menu until the WindowManager rebuilds it: the library only.
	 */
	private void initWindowMenu() {
		windowMenu.add(createMenuItem(actions.get(ActionLibrary.ID)));
	}

	private Action add(String id, Action action) {
		actions.put(id, action);
		return action;
	}

	/**
	 * A menu item for the action (a check box for toggle actions), without icon, with the
	 * action's accelerator.
	 */
	private static JMenuItem createMenuItem(Action action) {
		// Toggle actions get a check box item so the menu shows their selected state.
		JMenuItem item = action instanceof GWToggleAction ? new JCheckBoxMenuItem(action) : new JMenuItem(action);
		// Menus show text only, even for actions that carry an icon.
		item.setIcon(null);
		// Null when the action defines no accelerator, which leaves the item without a shortcut.
		item.setAccelerator((KeyStroke) action.getValue(Action.ACCELERATOR_KEY));
		return item;
	}

	/**
	 * An icon-only toolbar button, with the action's disabled and pressed icons.
	 */
	private static JButton createToolBarButton(Action action) {
		JButton button = new JButton(action);
		button.setHideActionText(true);
		// A non-focusable button does not take the focus when clicked, so the focus tracker keeps
		// the component the user was working in.
		button.setFocusable(false);
		// Both icons are optional action values under these keys; values that are not Icons are
		// ignored.
		Object disabled = action.getValue("SmallIconDisabled");
		if (disabled instanceof Icon)
			button.setDisabledIcon((Icon) disabled);
		Object pressed = action.getValue("SmallIconPressed");
		if (pressed instanceof Icon)
			button.setPressedIcon((Icon) pressed);
		return button;
	}

	/**
	 * Records the permanent focus owners inside the window; stops when the window is disposed.
	 */
	private void trackFocus() {
		final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		final PropertyChangeListener tracker = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Object value = evt.getNewValue();
				// The new value is null when the focus leaves the application. Menu bars, menus
				// and items implement MenuElement, so opening a menu leaves lastFocused on the
				// component used before it.
				if (!(value instanceof Component) || value instanceof MenuElement)
					return;
				Component c = (Component) value;
				// The focus manager reports focus changes in every window, so only components of
				// this owner are kept.
				if (c == owner || SwingUtilities.getWindowAncestor(c) == owner)
					lastFocused = c;
			}
		};
		manager.addPropertyChangeListener("permanentFocusOwner", tracker);
		// windowClosed follows dispose; removing the listener then keeps the global focus manager
		// from holding on to this manager and its window.
		owner.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				manager.removePropertyChangeListener("permanentFocusOwner", tracker);
				lastFocused = null;
			}
		});
	}

	/**
	 * Brings the scene window to the front; named after the scene for the Window menus.
	 */
	private static class ActionSelfSelect extends GWAction {

		private ActionSelfSelect(Window owner, String name) {
			super(owner);
			putValue(NAME, name);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			if (owner instanceof Frame) {
				Frame frame = (Frame) owner;
				// Clears only the iconified bit. A frame that is iconified and maximized (1 | 6 =
				// 7) comes back maximized (6), so setVisible and toFront show it as it was.
				frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
			}
			owner.setVisible(true);
			owner.toFront();
		}
	}

	/**
	 * Shows or hides the Inspector.
	 */
	private static class ActionToggleInspector extends GWAction {

		private static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_I, GWUtils.getActionMask());

		private ActionToggleInspector(Window owner) {
			super(owner);
			putValue(NAME, TOGGLE_INSPECTOR);
			putValue(ACCELERATOR_KEY, SHORTCUT);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			Window inspector = AppController.getInspector();
			// Flips the Inspector's visibility and raises it only when it is being shown.
			boolean show = !inspector.isVisible();
			inspector.setVisible(show);
			if (show)
				inspector.toFront();
		}
	}

	/**
	 * Shows or hides one of the scene's viewer components (graticule, dashboard, focal point).
	 */
	private static class ActionComponentToggle extends GWToggleAction {

		private Scene scene;
		private String id;

		private ActionComponentToggle(Window owner, Scene scene, String id) {
			super(owner);
			this.scene = scene;
			this.id = id;
			putValue(NAME, id);
			SceneComponent component = getComponent();
			// With no component the toggle starts selected; otherwise it mirrors whether the
			// component is displayed.
			setSelected(component == null || component.isDisplayed());
		}

		private SceneComponent getComponent() {
			// Any id other than Graticule or Dashboard maps to the focus component.
			if (GRATICULE.equals(id))
				return scene.getGraticuleComponent();
			if (DASHBOARD.equals(id))
				return scene.getDashboardComponent();
			return scene.getFocusComponent();
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			SceneComponent component = getComponent();
			// There is nothing to show or hide when the scene lacks this component.
			if (component == null)
				return;
			// Applies the toggle's selected state to the component.
			component.setDisplayed(isSelected());
			// the list exists only once the window is open
			if (scene.getWindow() != null && scene.getComponentsList() != null)
				scene.getComponentsList().updateContextualMenu();
		}
	}
}
