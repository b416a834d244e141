package org.lorvotec.geowerks.eqis.app.utils;

import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.jdesktop.swingworker.SwingWorker;

/**
 * DownloadTask downloads a file from the given URL and writes to a given file.
 * 
 * It notifies the supplied PropertyChangeListener when progress is made.
 * The bound property is Progress. It can be monitored through the passed-in
 * listener.
 * 
 *-------------------------------------
 */
public class DownloadTask extends SwingWorker<Integer, Void> {
	
	/* Constants passed to listeners. */
	public static final int DOWNLOAD_COMPLETE = 11;
	/**
	 * Returned when the worker thread is interrupted during one of its pauses.
	 */
	public static final int DOWNLOAD_CANCEL = 12;
	public static final int DOWNLOAD_ERROR = 13;

	private URL url;
	private File file;
	/**
	 * Both sizes are written by the worker thread and read on the event thread through the
	 * getters, with no synchronization.
	 */
	private double fileSizeMB = 0.0;
	private double downloadSizeMB = 0.0;
	
//------------------------------------------
	DownloadTask(URL target, File dest, PropertyChangeListener listener) {
		url = target;
		file = dest;
		this.addPropertyChangeListener(listener);
	}
	
//------------------------------------------
    public double getFileSizeMB() {
        return this.fileSizeMB;
    }
    
    public double getDownloadSizeMB() {
    	return this.downloadSizeMB;
    }
    
//------------------------------------------
	/*
	 * Main task.
	 * Executed in a background worker thread from execute().
	 */
	@Override
	public Integer doInBackground() {
		final File file = this.file; // done() clears the field at once when cancelled on the event thread

		/* Short pause before starting. */
		try { Thread.sleep(500); }
		catch (InterruptedException e) { return DOWNLOAD_CANCEL; }
		
		BufferedOutputStream writer = null;
		InputStream reader = null;
		
		try {
	        // The destination is opened before connecting, so a failed connection still leaves a
	        // file behind until the catch below deletes it.
	        writer = new BufferedOutputStream(new FileOutputStream(file));
			URLConnection connection = url.openConnection();
			// Only the connect step has a timeout; reads can still block without limit.
			connection.setConnectTimeout(5000);
			// -1 when the server sends no length; the percent below then goes negative and
			// progress is never set.
			int fullLength = connection.getContentLength();
			fileSizeMB = (double) fullLength / (1024. * 1024.);
			reader = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			int downloaded = 0;
			int percentComplete = 0;
			int previousPercent = 0;
			// Download the file, sending updates to listeners if the percent increases.
			while ((bytesRead = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, bytesRead);
				downloaded += bytesRead;
				// Send updates to listeners only if the percent increases.
				percentComplete = (int) ((downloaded * 100L) / fullLength);
				// Progress is only fired when the whole-number percent goes up, so at most about
				// 100 events are sent.
				if (percentComplete > previousPercent) {
					previousPercent = percentComplete;
					downloadSizeMB = (double) downloaded / (1024. * 1024.);					
					setProgress(percentComplete);
					// The short sleep gives the cancel interrupt a place to be noticed and lets
					// the event thread catch up.
					try { Thread.sleep(10); }
					catch (InterruptedException e) {
						IOUtils.closeQuietly(writer);
						file.delete();
						return DOWNLOAD_CANCEL;
					}
				}
			}
			
			/* Short pause before finishing. */
			try { Thread.sleep(500); }
			catch (InterruptedException e) {
				IOUtils.closeQuietly(writer);
				file.delete();
				return DOWNLOAD_CANCEL;
			}

			return DOWNLOAD_COMPLETE;
		} catch (Exception e) {
			IOUtils.closeQuietly(writer);
			file.delete();
			return DOWNLOAD_ERROR;
		} finally {
			// Closed here on every path, including the cancel returns. A file deleted in those
			// paths has its writer closed first, so the delete also works where open files are
			// locked.
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(writer);
		}
	}
	
	/**
	 * Runs on the event thread after doInBackground ends; get() still returns the result after
	 * these fields are cleared.
	 */
	@Override
	public void done() {
		/* Clean up. */
		url = null;
		file = null;
	}
	
}
