package org.lorvotec.geowerks.eqis.app.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.jdesktop.swingworker.SwingWorker;
import org.lorvotec.geowerks.components.GWComponents;
import org.lorvotec.geowerks.components.GWDialogConfirm;
import org.lorvotec.geowerks.eqis.app.AppController;

/**
 * Controller for the download dialog.
 *-------------------------------------
 */
public class DownloadScene extends JDialog implements PropertyChangeListener {
	
	private Frame parent;
	private JProgressBar progress;
	private JLabel title;
	private JLabel info;
	
	private DownloadTask download;
	private UnpackTask unpack;
	
	/**
	 * Resolved once when the class loads, from the project that is active at that moment; a later
	 * project switch keeps the old path.
	 */
	private static File dlDir = new File(AppController.getProjectManager().getActiveProjectPath()
		+ SystemUtils.FILE_SEPARATOR + "tmp");
	private File dlFile;
	
//	------------------------------------------
	public DownloadScene(Component creator) {
		// Non-modal, so setVisible returns at once and showDialog goes on to start the download
		// while the dialog is shown.
		super(JOptionPane.getFrameForComponent(creator), false);
		parent = JOptionPane.getFrameForComponent(creator);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
        // dialog panel
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(16, 20, 14, 18));
		panel.add(getInfoPanel(), BorderLayout.CENTER);
		panel.add(getIconPanel(), BorderLayout.LINE_START);
		this.getContentPane().add(panel);
		this.pack();
	}
	
	
	/**
	 * Show the download dialog.
	 * @param target the URL to download
	 */
	public void showDialog(URL target) {
		this.setLocationRelativeTo(parent);
		this.setVisible(true);
		processDownload(target);
	}
	
	
//------------------------------------------
	private JPanel getInfoPanel() {
		
		title = GWComponents.getLabel(" ", true, GWComponents.Size.NORMAL);
		info = GWComponents.getLabel(" ", false, GWComponents.Size.SMALL);
		
		progress = new JProgressBar(0, 100);
		progress.setValue(0);
		progress.setVisible(false);
		progress.setBorder(new EmptyBorder(0, 4, 0, 0));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(title);
		panel.add(Box.createVerticalStrut(20));
		panel.add(info);
		panel.add(Box.createVerticalStrut(4));
		panel.add(progress);
		
		JComponent strut = (JComponent) Box.createHorizontalStrut(GWDialogConfirm.DIALOG_WIDTH);
		strut.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(strut);
		panel.add(Box.createVerticalGlue());
		
		return panel;
	}
	
	
	private JPanel getIconPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		
		JLabel icon = new JLabel(AppController.getAppIconDownload());
		icon.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 12));
		icon.setAlignmentY(Component.TOP_ALIGNMENT);
		
		panel.add(icon);
		panel.add(Box.createVerticalGlue());
		
		return panel;
	}
	
	
	/**
	 * Set the info message from download data.
	 */
	private void setInfo(double downloadSize, double fileSize) {
		// Sizes are in megabytes with one decimal, e.g. 3.25 of 10.0 reads "Downloading: 3.3 of
		// 10.0 MB" (rounding follows String.format).
		setInfo(String.format("Downloading: %.1f of %.1f MB", downloadSize, fileSize));
	}
	
	/**
	 * Set the info message.
	 */
	private void setInfo(String s) {
		info.setText(s);
		// Repaints at once instead of waiting for the event queue, so each status text shows up
		// between quick updates.
		info.paintImmediately(0, 0, info.getWidth(), info.getHeight());
	}
	
//------------------------------------------
	/**
	 * Process the download request.
	 * @param target the URL
	 */
	private void processDownload(URL target) {
        // ensure temp directory exists before continuing
        dlDir.mkdirs();
 		// create the local file name for the download
		String fileName = StringUtils.substringAfterLast(target.getFile(), "/");
		System.out.println(fileName.replace('_', ' '));
		System.out.println(StringUtils.removeEnd(fileName, ".eqs"));
		System.out.println(".eqs");
		title.setText("Retrieving " + StringUtils.removeEnd(fileName.replace('_', ' '), ".eqs"));
		progress.setVisible(true);
		pack(); // the bar was hidden, so left out, when the dialog was first packed
		// Target file name is the text after the last "/" of the URL path; a URL ending in "/"
		// gives an empty name and so points at the directory itself.
		dlFile = new File(dlDir.getAbsolutePath() + SystemUtils.FILE_SEPARATOR + fileName);
		// start download
		download = new DownloadTask(target, dlFile, this);
		download.execute();  // calls property change when finished
	}
	
	/**
	 * Unpack the downloaded file.
	 * (Triggered only after successful download.)
	 */
	private void unpackFile() {
		setInfo("Unpacking\u2026");
		unpack = new UnpackTask(dlFile, (PropertyChangeListener) this);
		unpack.execute();  // calls property change when finished
	}
	
//------------------------------------------
	/**
	 * Monitor download/unpacking events.
	 * @param event the bound property that changed
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
			
		// Any event not fired by the download task is treated as coming from the unpack task.
		if (download.equals(event.getSource())) {
			/* Monitor the download task (as source). */
			if ("progress".equals(event.getPropertyName())) {
				int value = (Integer) event.getNewValue();
				if (!download.isCancelled()) {
					// The download fills the bar only to 90; e.g. 50% downloaded shows 45. The
					// last 10 is left for unpacking.
					progress.setValue(value * 90 / 100);
					setInfo(download.getDownloadSizeMB(), download.getFileSizeMB());
				}
			}
			// Download task completed. Start the unpacking task, or process a download error.
			if ("state".equals(event.getPropertyName())
					&& (download.getState().equals(SwingWorker.StateValue.DONE))) {
				try {
					// get() does not block here because the state is already DONE; an exception
					// thrown inside the task arrives as an ExecutionException.
					int result = download.get();
					//---------------------------
					// Check for download error
					if (result == DownloadTask.DOWNLOAD_ERROR) {
						AppController.getLogger().warning("Download error.");
						setInfo("Download: Error");
						closeWindow();
						Downloader.showConnectionAlert();
					}
					// Otherwise start unpacking
					else {
						setInfo("Download: Complete");
						// Unpacking starts about half a second later, on the event thread, so the
						// "Complete" text stays visible first.
						Timer unpackTimer = new Timer(500, new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								unpackFile();
							}
						});
						unpackTimer.setRepeats(false);
						unpackTimer.start();
					}
				}
				catch (Exception e) {
					AppController.getLogger().log(Level.SEVERE, "Download error.", e);
					setInfo("Download: Error");
					closeWindow();
					Downloader.showConnectionAlert();
				}
			}
		}
		
		else {
			/* Monitor the unpacking task (as source). */
			if ("progress".equals(event.getPropertyName())) {
				int value = (Integer) event.getNewValue();
				// Unpack progress maps onto 90..100; e.g. 50 gives 95.
				progress.setValue(90 + (value * 10 / 100));
				if (value == 50) setInfo("Finishing\u2026");
			}
			// Unpacking complete. Close the window.
			if ("state".equals(event.getPropertyName())
					&& (unpack.getState().equals(SwingWorker.StateValue.DONE))) {
				try {
					// An unpack error is logged; the window closes whether or not it matches.
					if (unpack.get().intValue() == UnpackTask.UNPACK_ERROR) {
						AppController.getLogger().warning("Unpacking error.");
						closeWindow();
					}
				}
				catch (Exception e) {
					AppController.getLogger().log(Level.SEVERE, "Unpacking error.", e);
					closeWindow();
				}
				closeWindow();
			}
		}
	}
	
	
	// convenience method for closing the window
	private void closeWindow() {
		// Closes only a visible dialog, one second later on the event thread.
		if (isVisible()) {
			Timer closeTimer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			closeTimer.setRepeats(false);
			closeTimer.start();
		}
	}
	
}
