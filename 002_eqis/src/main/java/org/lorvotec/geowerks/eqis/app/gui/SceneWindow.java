package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jdom.Element;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionManager;

/**
 * The window of an open scene: menus and toolbar from its ActionManager, the sidebar (collections
 * and objects) on the left and the viewer content on the right. The scene is its WindowListener
 * and closes it.
 */
public class SceneWindow extends JFrame {

	/**
	 * This is the name of the rectangle property in the window element. readBounds and
	 * recordWindowInfo must use the same name.
	 */
	private static final String BOUNDS_PROPERTY = "bounds";
	private static final int DEFAULT_WIDTH = 960;
	private static final int DEFAULT_HEIGHT = 680;
	/**
	 * This is the initial position of the divider between the sidebar and the content, in pixels.
	 */
	private static final int SIDEBAR_WIDTH = 220;

	private Scene scene;
	private Element windowElement;
	private ActionManager actionManager;
	private SceneSidebar sidebar;
	private SceneContent content;

	/**
	 * @param scene the scene shown in the window
	 * @param windowElement the scene document's window element, holding the window bounds
	 */
	public SceneWindow(Scene scene, Element windowElement) {
		super(scene.getTitle());
		this.scene = scene;
		this.windowElement = windowElement;
		// the scene closes the window in its windowClosing
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// menus and toolbar
		actionManager = new ActionManager(this);
		setJMenuBar(actionManager.getMenuBar());
		getContentPane().setLayout(new BorderLayout());
		JToolBar toolBar = actionManager.getToolBar();
		if (toolBar != null)
			getContentPane().add(toolBar, BorderLayout.NORTH);

		// sidebar and content
		sidebar = new SceneSidebar(new CollectionsPanel(new CollectionsListModel(scene)), new ObjectsPanel(this));
		// The content holds the scene viewer's own canvas, the same one the navigation listens on.
		content = new SceneContent(scene.getSceneViewer().getCanvas());
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidebar, content);
		split.setDividerLocation(SIDEBAR_WIDTH);
		// A weight of 0 gives all extra width to the content, so the sidebar keeps its width on
		// resize.
		split.setResizeWeight(0.0);
		split.setContinuousLayout(true);
		split.setBorder(null);
		getContentPane().add(split, BorderLayout.CENTER);

		// the scene follows the selection of the three sidebar lists
		sidebar.getCollectionsPanel().getList().addListSelectionListener(scene);
		sidebar.getObjectsPanel().getObjectsList().addListSelectionListener(scene);
		sidebar.getObjectsPanel().getComponentsList().addListSelectionListener(scene);

		// bounds; the preferred size keeps them when the scene packs the window
		Rectangle bounds = readBounds();
		if (bounds != null) {
			setBounds(bounds);
		} else {
			setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
			// Passing null centers the window on the screen.
			setLocationRelativeTo(null);
		}
		setPreferredSize(new Dimension(getWidth(), getHeight()));
	}

	/**
	 * Returns the bounds stored in the window element, or null when missing, unreadable or off
	 * screen.
	 */
	private Rectangle readBounds() {
		if (windowElement == null)
			return null;
		Element property = GWUtils.readProperties(windowElement).get(BOUNDS_PROPERTY);
		if (property == null)
			return null;
		try {
			Rectangle bounds = GWUtils.readRectangleProperty(property);
			// Stored bounds of zero or negative size fall back to the default size.
			if (bounds.width <= 0 || bounds.height <= 0)
				return null;
			// Bounds that lie wholly outside the current screen area are dropped, so the window
			// cannot open out of sight.
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			return screen.intersects(bounds) ? bounds : null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Writes the window bounds into the window element, replacing the stored ones.
	 */
	public void recordWindowInfo() {
		if (windowElement == null)
			return;
		Element old = GWUtils.readProperties(windowElement).get(BOUNDS_PROPERTY);
		// The old property is removed first, so repeated saves leave only one bounds property.
		if (old != null)
			old.detach();
		windowElement.addContent(GWUtils.createRectangleProperty(BOUNDS_PROPERTY, getBounds()));
	}

	/**
	 * Removes the scene's list listeners and releases the window's references; called by the
	 * scene when it closes the window.
	 */
	public void destroy() {
		if (sidebar != null) {
			// These must be the same three lists the constructor registered the scene on.
			sidebar.getCollectionsPanel().getList().removeListSelectionListener(scene);
			sidebar.getObjectsPanel().getObjectsList().removeListSelectionListener(scene);
			sidebar.getObjectsPanel().getComponentsList().removeListSelectionListener(scene);
		}
		if (content != null) {
			// stops the animation timer and releases the catalog model
			content.getAnimationPanel().setCatalogAnimationModel(null);
			content.removeAll();
		}
		// After destroy, recordWindowInfo writes nothing.
		windowElement = null;
	}

	public Scene getScene() {
		return scene;
	}

	public SceneContent getContent() {
		return content;
	}

	public SceneSidebar getSidebar() {
		return sidebar;
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * Returns the window's action with the given id, or null.
	 */
	public Action getAction(String id) {
		return actionManager.getAction(id);
	}
}
