package org.lorvotec.geowerks.eqis.app;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsList;
import org.lorvotec.geowerks.eqis.app.gui.FullscreenWindow;
import org.lorvotec.geowerks.eqis.app.gui.InspectorPalette;
import org.lorvotec.geowerks.eqis.app.gui.LibraryTable;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.action.ActionManager;
import org.lorvotec.geowerks.eqis.app.utils.Prefs;

/**
 * Starts the application and gives every part access to the managers, the shared windows and
 * the XML helpers. The logger and the XML helpers also work without main (the data tools).
 */
public class AppController {

	private static ProjectManager projectManager;
	private static LibraryManager libraryManager;
	private static SceneManager sceneManager;
	private static WindowManager windowManager;
	private static InspectorPalette inspector;
	private static FullscreenWindow fullscreenWindow;

	private AppController() {
	}

	/**
	 * Loads the library and the scenes, then builds the library window on the event thread.
	 */
	public static void main(String[] args) {
		// SceneManager's constructor reads the scenes folder, which creates the project folder
		// through ProjectManager.
		libraryManager = new LibraryManager();
		sceneManager = new SceneManager();
		// Swing components are built on the event thread; main returns right after queuing this.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				libraryManager.buildLibraryWindow();
			}
		});
	}

	public static Logger getLogger() {
		// Logger.getLogger returns the same named logger on every call.
		return Logger.getLogger("eqis");
	}

	//=========================================================================================
	//  Managers and shared windows.

	public static synchronized ProjectManager getProjectManager() {
		// Created on first use; synchronized so two threads cannot make two managers.
		if (projectManager == null)
			projectManager = new ProjectManager();
		return projectManager;
	}

	/** @return The library manager made by main, or null before. */
	public static LibraryManager getLibraryManager() {
		return libraryManager;
	}

	/** @return The scene manager made by main, or null before. */
	public static SceneManager getSceneManager() {
		return sceneManager;
	}

	public static synchronized WindowManager getWindowManager() {
		if (windowManager == null)
			windowManager = new WindowManager();
		return windowManager;
	}

	public static synchronized InspectorPalette getInspector() {
		if (inspector == null)
			inspector = new InspectorPalette();
		return inspector;
	}

	public static synchronized FullscreenWindow getFullscreenWindow() {
		if (fullscreenWindow == null)
			fullscreenWindow = new FullscreenWindow();
		return fullscreenWindow;
	}

	public static CollectionsList getLibraryCollectionList() {
		// These chains need main to have run and the library window built; libraryManager is null
		// before main.
		return libraryManager.getLibraryWindow().getSidebar().getCollectionsPanel().getList();
	}

	public static LibraryTable getLibraryTable() {
		return libraryManager.getLibraryWindow().getContent().getLibraryTable();
	}

	public static ActionManager getLibraryActionManager() {
		return libraryManager.getLibraryWindow().getActionManager();
	}

	//=========================================================================================
	//  XML helpers.

	public static SAXBuilder getXMLParser() {
		// A new parser on each call, so threads never share one.
		return new SAXBuilder();
	}

	public static XMLOutputter getXMLOutputter() {
		// Pretty format writes indented output.
		return new XMLOutputter(Format.getPrettyFormat());
	}

	/**
	 * @param file The XML file to write; its missing parent folders are made.
	 * @return A UTF-8 writer for the file.
	 */
	public static BufferedWriter getXMLFileWriter(File file) throws IOException {
		// Made absolute first so a bare file name still has a parent folder.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
				StandardCharsets.UTF_8));
	}

	//=========================================================================================
	//  Icons.

	public static Icon getAppIconWarning() {
		return UIManager.getIcon("OptionPane.warningIcon");
	}

	public static Icon getAppIconAlert() {
		return UIManager.getIcon("OptionPane.errorIcon");
	}

	public static Icon getAppIconDownload() {
		return UIManager.getIcon("OptionPane.informationIcon");
	}

	//=========================================================================================
	//  Preferences and shutdown.

	/**
	 * Shows the preferences: the alerts the user turned off can be turned back on.
	 */
	public static void showPreferencesPanel() {
		// Modal: setVisible below blocks until Close or the window is shut.
		final JDialog dialog = new JDialog(libraryManager.getLibraryWindow(), "Preferences", true);
		final JButton restore = new JButton("Show all alerts again");
		restore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Prefs.restoreAlerts();
				// Disabled after one press, as nothing is left to restore.
				restore.setEnabled(false);
			}
		});
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(restore);
		panel.add(close);
		dialog.setContentPane(panel);
		dialog.getRootPane().setDefaultButton(close);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	/**
	 * Saves every scene, records the library window and writes the library, then exits.
	 */
	public static void runShutdown() {
		// Scenes are saved before the library is closed; the first failure skips the rest.
		try {
			if (sceneManager != null)
				for (Scene scene : sceneManager.getScenes())
					scene.save();
			if (libraryManager != null)
				libraryManager.close();
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Error during shutdown.", e);
		}
		// Exits even after an error, which is only logged.
		System.exit(0);
	}

}
