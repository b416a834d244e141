package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWCursors;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsListItem;
import org.lorvotec.geowerks.eqis.app.gui.Scene;

/**
 * Opens the scene selected in the library list. It does nothing when the selection is not a Scene.
 */
public class ActionOpen extends GWAction {
	
	public static final String ID = "Open Scene";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_O, GWUtils.getActionMask());

	public ActionOpen(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		CollectionsListItem selectedItem = AppController.getLibraryCollectionList().getSelectedItem();
		if (selectedItem instanceof Scene) {

			/* Show wait cursor if this takes too long */
			final TimerTask mustWaitTask = new TimerTask() {
				private boolean cancelled = false;

				@Override
				public synchronized boolean cancel() {
					cancelled = true;
					return super.cancel();
				}

				@Override
				public synchronized void run() {
					if (!cancelled) owner.setCursor(GWCursors.getWait());
				}
			};
			// The wait cursor shows only if openWindow takes longer than 500 ms. java.util.Timer
			// runs the task on its own thread rather than the event thread.
			final Timer waitTimer = new Timer();
			try {
				/* Run the task after a short delay */
				waitTimer.schedule(mustWaitTask, 500);

				((Scene) selectedItem).openWindow();
			} finally {

				/* Restore default cursor and clean up */
				mustWaitTask.cancel();
				waitTimer.cancel();
				// The finally block resets the cursor even when opening throws. Once the task is
				// cancelled, a run that has already started has finished and a later one does
				// nothing, so no wait cursor is set after this reset.
				owner.setCursor(null);
			}
		}
	}
}
