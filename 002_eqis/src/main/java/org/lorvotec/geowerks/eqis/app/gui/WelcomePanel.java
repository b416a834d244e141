/*
 * Builds a centered welcome screen and updates it once a background check reports that it is done.
 * The constructor stacks a heading, a hint, a download button that starts disabled, a status line
 * and an empty box for scene buttons in one vertical panel. propertyChange waits for a SwingWorker
 * state change to DONE and then asks the LibraryManager whether there is a connection. Without
 * one, the button stays off and the status says so. With one, the button is enabled and the box is
 * filled from the library's data map. Each scene button opens a DownloadScene dialog for its URL.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingworker.SwingWorker;
import org.lorvotec.geowerks.components.GWComponents;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.utils.DownloadScene;

/**
 * Shown while the library is empty. When the online data check is done, it offers the data
 * download and one button per online scene, or says there is no connection.
 */
public class WelcomePanel extends JPanel implements PropertyChangeListener {

	/** The online collection holding ready-made scenes */
	private static final String SCENES_COLLECTION = "Scenes";

	private JButton downloadButton;
	private JLabel status;
	private Box sceneBox;

	WelcomePanel() {
		super(new GridBagLayout());

		JLabel heading = new JLabel("Welcome");
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, 24f));
		JLabel info = GWComponents.getLabel("Your library is empty. Download data to get started.",
				false, GWComponents.Size.NORMAL);

		downloadButton = new JButton("Download Data" + GWUtils.U_ELLIPSES);
		// Disabled until propertyChange learns there is a connection, so the download dialog
		// cannot be opened before the check finishes.
		downloadButton.setEnabled(false);
		downloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AppController.getLibraryManager().displayDownloadDialog();
			}
		});

		// Starts as a checking message; propertyChange replaces it with an error or with a single
		// space, which keeps the label's height so the layout does not shift.
		status = GWComponents.getLabel("Checking for online data" + GWUtils.U_ELLIPSES, false,
				GWComponents.Size.SMALL);
		sceneBox = Box.createVerticalBox();

		JPanel box = new JPanel();
		box.setOpaque(false);
		box.setLayout(new BoxLayout(box, BoxLayout.PAGE_AXIS));
		addCentered(box, heading);
		box.add(Box.createVerticalStrut(12));
		addCentered(box, info);
		box.add(Box.createVerticalStrut(16));
		addCentered(box, downloadButton);
		box.add(Box.createVerticalStrut(8));
		addCentered(box, status);
		box.add(Box.createVerticalStrut(12));
		addCentered(box, sceneBox);
		// the grid bag centers the box
		add(box);
	}

	private static void addCentered(JPanel panel, JComponent component) {
		component.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(component);
	}

	/**
	 * Listens to the DataChecker: when it is done, offers what it found.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the change to DONE matters; progress and other state events are ignored.
		if (!"state".equals(evt.getPropertyName()) || evt.getNewValue() != SwingWorker.StateValue.DONE)
			return;
		LibraryManager library = AppController.getLibraryManager();
		// Cleared first, so a second DONE event rebuilds the buttons instead of adding a duplicate
		// set.
		sceneBox.removeAll();
		if (!library.hasConnection()) {
			downloadButton.setEnabled(false);
			status.setText("No connection to the data server.");
		} else {
			downloadButton.setEnabled(true);
			status.setText(" ");
			addSceneButtons(library.getDataMap());
		}
		// Children were added or removed after layout, so the panel has to be laid out and painted
		// again.
		revalidate();
		repaint();
	}

	/**
	 * One button per online scene, sorted by name.
	 */
	private void addSceneButtons(Hashtable<String, Hashtable<String, Hashtable<String, URL>>> dataMap) {
		// The case-insensitive order sorts "alpha" before "Beta". Names that differ only in case
		// become one entry, and a name found in several regions keeps the URL of whichever region
		// the hashtable yields last.
		TreeMap<String, URL> scenes = new TreeMap<String, URL>(String.CASE_INSENSITIVE_ORDER);
		for (Hashtable<String, Hashtable<String, URL>> region : dataMap.values()) {
			Hashtable<String, URL> collection = region.get(SCENES_COLLECTION);
			if (collection != null)
				scenes.putAll(collection);
		}
		// With no online scenes the box stays empty, without even its heading.
		if (scenes.isEmpty())
			return;
		JLabel label = GWComponents.getLabel("Online scenes:", true, GWComponents.Size.SMALL);
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		sceneBox.add(label);
		for (String name : scenes.keySet()) {
			// Copied to a final local so the anonymous listener can use it; each button keeps its
			// own URL.
			final URL url = scenes.get(name);
			JButton button = new JButton(name);
			button.setAlignmentX(Component.CENTER_ALIGNMENT);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new DownloadScene(WelcomePanel.this).showDialog(url);
				}
			});
			sceneBox.add(Box.createVerticalStrut(4));
			sceneBox.add(button);
		}
	}
}
