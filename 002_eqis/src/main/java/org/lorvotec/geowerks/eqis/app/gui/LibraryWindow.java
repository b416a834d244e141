package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionManager;

/**
 * The library window: menus and toolbar from its ActionManager, the collections and scenes on the
 * left, the object table (or the welcome panel) on the right. Closing it quits the application.
 */
public class LibraryWindow extends JFrame {

	private static final String BOUNDS_KEY = "bounds";
	private static final int DEFAULT_WIDTH = 900;
	private static final int DEFAULT_HEIGHT = 600;
	private static final int SIDEBAR_WIDTH = 200;

	private ActionManager actionManager;
	private LibrarySidebar sidebar;
	private LibraryContent content;

	public LibraryWindow() {
		super("Library");
		// The frame is never closed directly; runShutdown decides what happens on close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				AppController.runShutdown();
			}
		});

		// menus and toolbar
		actionManager = new ActionManager(this);
		setJMenuBar(actionManager.getMenuBar());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(actionManager.getToolBar(), BorderLayout.NORTH);

		// sidebar and content
		sidebar = new LibrarySidebar(new CollectionsPanel(new CollectionsListModel()));
		content = new LibraryContent();
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidebar, content);
		split.setDividerLocation(SIDEBAR_WIDTH);
		split.setResizeWeight(0.0);
		split.setContinuousLayout(true);
		split.setBorder(null);
		getContentPane().add(split, BorderLayout.CENTER);

		final CollectionsList list = sidebar.getCollectionsPanel().getList();
		// The library manager hears every selection change of the list.
		list.addListSelectionListener(AppController.getLibraryManager());
		// the library manager sets its fields once the window is built
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				list.setSelectedIndex(0);
			}
		});
		// The welcome panel shows only when the library starts empty.
		content.displayWelcome(AppController.getLibraryManager().isEmpty());

		// bounds; the preferred size keeps them when the window is packed
		Rectangle bounds = readBounds();
		if (bounds != null) {
			setBounds(bounds);
		} else {
			setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
			setLocationRelativeTo(null);
		}
		// The preferred size equals the current size, so a later pack keeps the restored or
		// default bounds.
		setPreferredSize(new Dimension(getWidth(), getHeight()));
	}

	public LibraryContent getContent() {
		return content;
	}

	public LibrarySidebar getSidebar() {
		return sidebar;
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	/**
	 * Stores the window bounds in the user preferences (not while maximized or iconified).
	 */
	public void recordWindowInfo() {
		// Bounds of a maximized or iconified window are not stored, so the last normal bounds are
		// kept.
		if (getExtendedState() != Frame.NORMAL)
			return;
		Rectangle r = getBounds();
		// Stored as "x,y,width,height", for example "100,80,900,600", the form readBounds parses.
		getPreferences().put(BOUNDS_KEY, r.x + "," + r.y + "," + r.width + "," + r.height);
	}

	/**
	 * Returns the stored bounds, or null when missing, unreadable or off screen.
	 */
	private static Rectangle readBounds() {
		String value = getPreferences().get(BOUNDS_KEY, null);
		if (value == null)
			return null;
		try {
			// Fewer than four parts or a non-number throws, which is caught below and gives the
			// default.
			String[] parts = value.split(",");
			Rectangle bounds = new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
			// A zero or negative size is rejected.
			if (bounds.width <= 0 || bounds.height <= 0)
				return null;
			// Accepted when the bounds overlap any screen even partly. Bounds left on a screen no
			// longer present fall back to the default.
			for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
				if (device.getDefaultConfiguration().getBounds().intersects(bounds))
					return bounds;
		} catch (Exception ex) {
			// unreadable: use the default
		}
		return null;
	}

	private static Preferences getPreferences() {
		return Preferences.userNodeForPackage(LibraryWindow.class);
	}
}
