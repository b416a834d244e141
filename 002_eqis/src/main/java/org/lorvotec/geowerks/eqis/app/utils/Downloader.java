/*
 * Runs a modal dialog where the user picks a region, then a collection, then a data item from a
 * three-level map of URLs supplied by the library manager. It downloads the chosen file into the
 * active project's tmp folder and then unpacks it. Picking a region refills the collection box,
 * which refills the data box. Select starts a DownloadTask whose events, handled in
 * propertyChange, drive the first 90% of the progress bar; on success an UnpackTask drives the
 * last 10%, and the dialog then hides itself. displayDialog blocks while the dialog is shown, then
 * resetDialog restores the controls for the next use.
 */
package org.lorvotec.geowerks.eqis.app.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingworker.SwingWorker;
import org.lorvotec.geowerks.components.GWComponents;
import org.lorvotec.geowerks.components.GWCursors;
import org.lorvotec.geowerks.components.GWDialogConfirm;
import org.lorvotec.geowerks.components.GWDialogInfo;
import org.lorvotec.geowerks.eqis.app.AppController;

public class Downloader implements ActionListener, ItemListener,
	PropertyChangeListener {

	/**
	 * returnValue is only ever set to DIALOG_CANCELLED; showDialog returns CONNECTION_ERROR
	 * directly when no data map is available.
	 */
	private static final int DIALOG_CANCELLED = 0;
	private static final int CONNECTION_ERROR = -1;
	private int returnValue;

	public static final String DL_INFO_COMPLETE = "Download: Complete";
	public static final String DL_INFO_CANCEL = "Download: Canceled";
	public static final String DL_INFO_ERROR = "Download: Error";
	public static final String DL_INFO_UNPACK = "Unpacking\u2026";
	public static final String DL_INFO_FINISH = "Finishing\u2026";
	private static final String connectionErrMessage = "There was a problem connecting to the data server.";
	private static final String connectionErrInfo = "Make sure you are connected to the internet or try again later.";

	/**
	 * Static, so the path is computed once when the class loads and keeps the project that was
	 * active then.
	 */
	private static File dlDir = new File(
		AppController.getProjectManager().getActiveProjectPath() +
		SystemUtils.FILE_SEPARATOR + "tmp");
	private File dlFile;
	private Window owner;
	private JDialog dialog;
	private JButton cancel, select;
	private JLabel info;
	private JComboBox regionChooser, collChooser, dataChooser;
	/**
	 * Keyed region name, then collection name, then data name, giving the URL to download.
	 */
	private Hashtable<String, Hashtable<String, Hashtable<String, URL>>> dataMap;

	private JProgressBar progress;
	private DownloadTask download;
	private UnpackTask unpack;

	/**
	 * Used as both preferred and minimum size, and the dialog is not resizable, so the size stays
	 * fixed.
	 */
	private Dimension dialogSize = new Dimension(600, 220);


	/**
	 * The dialog must exist before getButtonPanel runs, because that method installs Select as the
	 * dialog's default button.
	 */
	public Downloader(Window parent) {
		owner = parent;

		Frame frame = JOptionPane.getFrameForComponent(owner);
		dialog = new JDialog(frame, true);
		dialog.setTitle("Temblor Data Download");
		dialog.setPreferredSize(dialogSize);
		dialog.setMinimumSize(dialogSize);
		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// With no download running, closing counts as a cancel. During a download it cancels the
		// task; HIDE_ON_CLOSE hides the dialog, and propertyChange later reports the cancellation.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				if (download == null) {
					returnValue = DIALOG_CANCELLED;
					AppController.getLogger().info("Download dialog cancelled.");
				} else {
					if (download.getState().equals(SwingWorker.StateValue.STARTED)) {
						AppController.getLogger().info("Download dialog cancelled.");
						download.cancel(true);
					}
				}
			}
		});
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(getSelectionPanel(), BorderLayout.CENTER);
		pane.add(getButtonPanel(), BorderLayout.PAGE_END);
		pane.add(getIconPanel(AppController.getAppIconDownload()), BorderLayout.LINE_START);
		dialog.getContentPane().add(pane);
		dialog.pack();
	}


	/**
	 * Blocks until the modal dialog is hidden, then resets it for reuse.
	 */
	public void displayDialog() {

		AppController.getLogger().info("Downloading data\u2026");

		final int retVal = showDialog();
		if (retVal == CONNECTION_ERROR) {
			GWDialogInfo.showDialog(owner, AppController.getAppIconAlert(),
				connectionErrMessage, connectionErrInfo);
			AppController.getLogger().info("Download ended with connection error.");
		}

		// The wait cursor appears only if resetDialog takes longer than 500 ms; the finally block
		// cancels the pending task and restores the default cursor.
		TimerTask cursorTask = new TimerTask() {
			@Override
			public void run() {
				owner.setCursor(GWCursors.getWait());
			}
		};
		// java.util.Timer runs its task on its own thread, which cancel() ends.
		Timer cursorTimer = new Timer();
		try {
			cursorTimer.schedule(cursorTask, 500);
			resetDialog();
		} finally {
			cursorTimer.cancel();
			owner.setCursor(null);
		}
	}


	/**
	 * Set after the first fill, so the region box is filled once for each Downloader.
	 */
	private boolean initialized = false;

	/**
	 * Returns CONNECTION_ERROR without showing anything when the map is null. Otherwise it blocks
	 * in setVisible until the dialog hides, then returns returnValue.
	 */
	private int showDialog() {
		dataMap = AppController.getLibraryManager().getDataMap();
		if (dataMap == null) {
			return CONNECTION_ERROR;
		} else if (!initialized) {
			initDialog();
			initialized = true;
		}
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		return returnValue;
	}


	/**
	 * Regions are listed in sorted order. Selecting the first one cascades through
	 * itemStateChanged into the collection and data boxes.
	 */
	private void initDialog() {
		DefaultComboBoxModel box = (DefaultComboBoxModel) regionChooser.getModel();
		box.removeAllElements();
		ArrayList<String> list = new ArrayList<String>(dataMap.keySet());
		Collections.sort(list);
		for (String s : list) {
			box.addElement(s);
		}
		regionChooser.setSelectedIndex(0);
	}


	private int regionIndex = -1;

	/**
	 * collIndex is set before setSelectedIndex(0), so the item event it fires fails the guard in
	 * itemStateChanged. The data box is then refilled once, by the direct call at the end.
	 */
	private void changeRegionSelection() {
		DefaultComboBoxModel box = (DefaultComboBoxModel) collChooser.getModel();
		box.removeAllElements();
		ArrayList<String> list = new ArrayList<String>(
			dataMap.get(regionChooser.getSelectedItem()).keySet());
		Collections.sort(list);
		for (String s : list) {
			// "Scenes" is moved to the front whatever its sorted place; for example, sorted
			// [Faults, Scenes, Stations] shows as [Scenes, Faults, Stations].
			if (s.equals("Scenes")) {
				box.insertElementAt(s, 0);
			} else box.addElement(s);
		}
		collIndex = 0;
		collChooser.setSelectedIndex(0);
		changeCollectionSelection();
	}


	private int collIndex = -1;

	/**
	 * The data box has no index guard; its selection is read only when Select is pressed.
	 */
	private void changeCollectionSelection() {
		DefaultComboBoxModel box = (DefaultComboBoxModel) dataChooser.getModel();
		box.removeAllElements();
		ArrayList<String> list = new ArrayList<String>(
			dataMap.get(regionChooser.getSelectedItem()).get(collChooser.getSelectedItem()).keySet());
		Collections.sort(list);
		for (String s : list) {
			box.addElement(s);
		}
		dataChooser.setSelectedIndex(0);
	}


	/**
	 * Events are told apart by source: the download task, and otherwise the unpack task.
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		if (download.equals(ev.getSource())) {
			if ("progress".equals(ev.getPropertyName())) {
				int progVal = (Integer) ev.getNewValue();
				if (!download.isCancelled()) {
					// The download fills 0–90 of the bar with integer math; for example, progress
					// 33 gives 33*90/100 = 29.
					progress.setValue(progVal*90/100);
					setInfo(download.getDownloadSizeMB(), download.getFileSizeMB());
				}
			}
			// Cancel is disabled while the result is handled and re-enabled in the finally block.
			if ("state".equals(ev.getPropertyName()) &&
				download.getState().equals(SwingWorker.StateValue.DONE)) {
				cancel.setEnabled(false);
				try {
					// get() throws CancellationException if the task was cancelled, and another
					// exception if the task itself failed.
					int retVal = download.get();
					// Any value other than the task's error result counts as success, and
					// unpacking starts after a 500 ms pause so "Complete" stays visible.
					if (retVal == DownloadTask.DOWNLOAD_ERROR) {
						AppController.getLogger().warning("Download error.");
						setInfo(DL_INFO_ERROR);
						closeWindow();
						showConnectionAlert();
					} else {
						setInfo(DL_INFO_COMPLETE);
						javax.swing.Timer unpackTimer = new javax.swing.Timer(500, new ActionListener() {
							public void actionPerformed(ActionEvent e) {unpackFile();}
						});
						unpackTimer.setRepeats(false);
						unpackTimer.start();
					}
				} catch (CancellationException ex) {
					setInfo(DL_INFO_CANCEL);
					closeWindow();
				} catch (Exception ex) {
					AppController.getLogger().log(Level.SEVERE, "Download error.", ex);
					setInfo(DL_INFO_ERROR);
					closeWindow();
					showConnectionAlert();
				} finally {
					cancel.setEnabled(true);
				}
			}
		} else {  // Unpacking zip file
			if ("progress".equals(ev.getPropertyName())) {
				int progVal = (Integer) ev.getNewValue();
				// Unpacking fills 90–100; for example, progress 50 gives 90 + 500/100 = 95.
				progress.setValue(90 + progVal*10/100);
				// Only an event carrying exactly 50 switches the text to "Finishing…".
				if (progVal == 50) setInfo(DL_INFO_FINISH);
			}
			if ("state".equals(ev.getPropertyName()) &&
				unpack.getState().equals(SwingWorker.StateValue.DONE)) {
				try {
					int retVal = unpack.get();
					// The window is closed on every outcome.
					if (retVal == UnpackTask.UNPACK_ERROR) {
						AppController.getLogger().warning("Unpacking error.");
						closeWindow();
					}
				} catch (Exception ex) {
					AppController.getLogger().log(Level.SEVERE, "Unpacking error.", ex);
					closeWindow();
				}
				closeWindow();
			}
		}
	}


	/**
	 * Clearing both task references makes Cancel and window closing treat the next session as
	 * having no download.
	 */
	private void resetDialog() {
		returnValue = DIALOG_CANCELLED;
		download = null;
		unpack = null;
		progress.setValue(0);
		progress.setVisible(false);
		select.setEnabled(true);
		regionChooser.setEnabled(true);
		collChooser.setEnabled(true);
		dataChooser.setEnabled(true);
		resetInfo();
	}


	/**
	 * Before a download, Cancel hides the dialog, which ends the modal wait in showDialog. During
	 * a download it only cancels the task, and propertyChange hides the dialog later through
	 * closeWindow.
	 */
	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		if (source == select) {
			processDownload();
		} else if (source == cancel) {
			if (download == null) {
				returnValue = DIALOG_CANCELLED;
				dialog.setVisible(false);
			} else if (download.getState().equals(SwingWorker.StateValue.STARTED)) {
				download.cancel(true);
			}
		}
	}


	/**
	 * The index checks ignore events that don't change the selection, such as the deselect events
	 * fired when a box is emptied. The size check skips the collection box while it is empty.
	 */
	public void itemStateChanged(ItemEvent ev) {
		Object source = ev.getSource();
		if (source == regionChooser) {
			if (regionChooser.getSelectedIndex() != regionIndex) {
				regionIndex = regionChooser.getSelectedIndex();
				changeRegionSelection();
			}

		} else if (source == collChooser) {
			if (collChooser.getModel().getSize() > 0 && collChooser.getSelectedIndex() != collIndex) {
				collIndex = collChooser.getSelectedIndex();
				changeCollectionSelection();
			}
		}
	}


	/**
	 * The choosers are disabled first, so the selection read below can't change during the
	 * download.
	 */
	private void processDownload() {

		regionChooser.setEnabled(false);
		collChooser.setEnabled(false);
		dataChooser.setEnabled(false);
		select.setEnabled(false);
		progress.setVisible(true);
		// Creates the tmp folder if it is missing; the result is not checked.
		dlDir.mkdirs();

		URL url = dataMap.get(regionChooser.getSelectedItem()).
			get(collChooser.getSelectedItem()).get(dataChooser.getSelectedItem());
		// The local file name is the text after the last "/" of the URL's file part; for example,
		// a path ending in /data/quakes.zip gives quakes.zip.
		String fileName = StringUtils.substringAfterLast(url.getFile(), "/");
		dlFile = new File(dlDir.getAbsolutePath() + SystemUtils.FILE_SEPARATOR + fileName);
		download = new DownloadTask(url, dlFile, this);
		download.execute();
	}


	/**
	 * Called from the Swing timer in propertyChange, so it runs on the event thread.
	 */
	private void unpackFile() {
		setInfo(DL_INFO_UNPACK);
		unpack = new UnpackTask(dlFile, this);
		unpack.execute();
	}


	/**
	 * Hides the dialog after 1 s so the final status stays readable. The hide runs on the Swing
	 * event thread.
	 */
	private void closeWindow() {
		// Only a visible dialog schedules a hide.
		if (dialog.isVisible()) {
			javax.swing.Timer closeTimer = new javax.swing.Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {dialog.setVisible(false);}
			});
			closeTimer.setRepeats(false);
			closeTimer.start();
		}
	}


	/**
	 * Sizes are shown to one decimal; for example, 3.25 and 10.0 MB display as "Downloading: 3.3
	 * of 10.0 MB".
	 */
	private void setInfo(double dlSize, double fileSize) {
		setInfo(String.format("Downloading: %.1f of %.1f MB", dlSize, fileSize));
	}

	private void resetInfo() { setInfo(" "); }

	private void setInfo(String txt) {
		info.setText(txt);
		// Repaints at once, so the text shows even while the event thread is busy with further
		// work.
		info.paintImmediately(0, 0, info.getWidth(), info.getHeight());
	}


	/**
	 * Labels sit in column 0, right-aligned, and the combo boxes in column 1, stretched across.
	 * The status label spans both columns in row 3 and takes the extra vertical space.
	 */
	private JPanel getSelectionPanel() {

		JPanel pane = new JPanel();
		pane.setLayout(new GridBagLayout());

		info = GWComponents.getLabel(" ", true, GWComponents.Size.SMALL);

		regionChooser = GWComponents.getComboBox(null, this, GWComponents.Size.NORMAL, null);
		collChooser = GWComponents.getComboBox(null, this, GWComponents.Size.NORMAL, null);
		dataChooser = GWComponents.getComboBox(null, null, GWComponents.Size.NORMAL, null);

		JLabel label1 = GWComponents.getLabel("Select region:", true, GWComponents.Size.NORMAL);
		JLabel label2 = GWComponents.getLabel("Select data type:", true, GWComponents.Size.NORMAL);
		JLabel label3 = GWComponents.getLabel("Select data:", true, GWComponents.Size.NORMAL);

		GridBagConstraints con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 0;
		con.insets = new Insets(20, 20, 0, 4);
		con.anchor = GridBagConstraints.FIRST_LINE_END;
		con.fill = GridBagConstraints.NONE;
		pane.add(label1, con);
		con.gridx = 1;
		con.weightx = 1;
		con.insets = new Insets(16, 0, 0, 22);
		con.anchor = GridBagConstraints.FIRST_LINE_START;
		con.fill = GridBagConstraints.HORIZONTAL;
		pane.add(regionChooser, con);
		con.gridx = 0;
		con.gridy = 1;
		con.weightx = 0;
		con.insets = new Insets(12, 20, 0, 4);
		con.anchor = GridBagConstraints.FIRST_LINE_END;
		con.fill = GridBagConstraints.NONE;
		pane.add(label2, con);
		con.gridx = 1;
		con.insets = new Insets(8, 0, 0, 22);
		con.anchor = GridBagConstraints.FIRST_LINE_START;
		con.fill = GridBagConstraints.HORIZONTAL;
		pane.add(collChooser, con);
		con.gridx = 0;
		con.gridy = 2;
		con.insets = new Insets(12, 20, 0, 4);
		con.anchor = GridBagConstraints.FIRST_LINE_END;
		con.fill = GridBagConstraints.NONE;
		pane.add(label3, con);
		con.gridx = 1;
		con.insets = new Insets(8, 0, 0, 22);
		con.anchor = GridBagConstraints.FIRST_LINE_START;
		con.fill = GridBagConstraints.HORIZONTAL;
		pane.add(dataChooser, con);
		con.gridx = 0;
		con.gridy = 3;
		con.gridwidth = 2;
		con.weighty = 1;
		con.insets = new Insets(6, 20, 6, 20);
		con.anchor = GridBagConstraints.CENTER;
		con.fill = GridBagConstraints.NONE;
		pane.add(info, con);

		return pane;
	}


	private JPanel getButtonPanel() {

		select = new JButton("Select");
		// As the default button, Select is triggered by the Enter key.
		dialog.getRootPane().setDefaultButton(select);
		select.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);

		// Hidden until processDownload shows it; it shares the button row.
		progress = new JProgressBar(0, 100);
		progress.setValue(0);
		progress.setVisible(false);

		JPanel pane = new JPanel();
		pane.setLayout(new GridBagLayout());
		GridBagConstraints con = new GridBagConstraints();
		con.gridx = 0;
		con.gridy = 0;
		con.gridwidth = 3;
		con.weightx = 1;
		con.fill = GridBagConstraints.HORIZONTAL;
		JSeparator sep = new JSeparator();
		// An alpha of 10 makes the separator line nearly transparent.
		sep.setForeground(new Color(0, 0, 0, 10));
		sep.setBackground(Color.LIGHT_GRAY);
		pane.add(sep, con);

		con.gridx = 0;
		con.gridy = 1;
		con.gridwidth = 1;
		con.insets = new Insets(7, 20, 10, 20);
		pane.add(progress, con);
		con.gridx = 1;
		con.gridy = 1;
		con.weightx = 0;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.LINE_END;
		con.insets = new Insets(7, 0, 10, 5);
		pane.add(cancel, con);
		con.gridx = 2;
		con.gridy = 1;
		con.insets = new Insets(7, 0, 10, 20);
		pane.add(select, con);
		con.gridx = 0;
		con.gridy = 2;
		con.weightx = 1;
		con.insets = new Insets(0, 0, 0, 0);
		// The one-pixel struts in row 2 give every column a member, which keeps the column layout
		// steady while the progress bar is hidden.
		pane.add(Box.createHorizontalStrut(1), con);
		con.gridx = 1;
		con.gridy = 2;
		con.weightx = 0;
		pane.add(Box.createHorizontalStrut(1), con);
		con.gridx = 2;
		con.gridy = 2;
		pane.add(Box.createHorizontalStrut(1), con);

		return pane;
	}


	/**
	 * The glue under the icon keeps it pinned to the top-left corner.
	 */
	private JPanel getIconPanel(Icon icon) {

		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		iconLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		pane.add(iconLabel);
		pane.add(Box.createVerticalGlue());

		return pane;
	}


	/**
	 * Static, and owned by the library window rather than by this dialog, so it can be shown after
	 * the dialog has closed.
	 */
	public static void showConnectionAlert() {
		(new GWDialogConfirm(
			AppController.getLibraryManager().getLibraryWindow(),
			AppController.getAppIconAlert(),
			"Unable to download selected file.",
			"First, make sure you are connected to the internet. Second, quit " +
			"and relaunch Temblor and try downloading " +
			"the file again. If problem persists, the data server may be malfunctioning " +
			"so try again later.",
			false, "", false, "OK")
		).showDialog();
	}

}
