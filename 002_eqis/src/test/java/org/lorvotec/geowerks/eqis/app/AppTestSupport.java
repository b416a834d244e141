package org.lorvotec.geowerks.eqis.app;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Starts the program as its main does, on a new home folder, and runs code on the event thread.
 * Each test class runs in its own JVM (surefire reuseForks=false), so one start per class.
 */
public class AppTestSupport {

	/** Sets a new home folder, runs AppController.main and waits for the library window; returns the project folder. */
	public static File start() throws Exception {
		File home = Files.createTempDirectory("eqis-home").toFile();
		// Set before main, so anything main derives from user.home goes under the new folder
		// instead of the real home.
		System.setProperty("user.home", home.getAbsolutePath());
		AppController.main(new String[0]);
		// Ready when the library window shows and the first collection is selected.
		waitFor(() -> AppController.getLibraryManager().getLibraryWindow().isShowing()
				&& AppController.getLibraryCollectionList().getSelectedIndex() == 0);
		return new File(AppController.getProjectManager().getActiveProjectPath());
	}

	/** Runs the callable on the event thread and returns its result. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Exceptions from the callable come back on this thread unwrapped. Errors are not caught
		// here, so invokeAndWait wraps them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			try {
				// An exception counts as not ready, so the condition may touch objects that do not
				// exist yet. The condition is polled every 50 ms.
				if (Boolean.TRUE.equals(onEdt(condition))) return;
			} catch (Exception ignore) {
				// not ready yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}
}
