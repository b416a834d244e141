/*
 * Swing action that clears the selection in the owning window's list, mirroring ActionSelectAll.
 * It uses the shared library table for a LibraryWindow and the scene's objects list for a
 * SceneWindow, and does nothing for any other owner.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.LibraryTable;
import org.lorvotec.geowerks.eqis.app.gui.LibraryWindow;
import org.lorvotec.geowerks.eqis.app.gui.ObjectsList;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

/**
 * This class clears all current selections.
 */
public class ActionSelectNone extends GWAction {

	public static final String ID = "Select None";
	/**
	 * Uses the same A key as Select All with Shift added, so the two shortcuts differ only by that
	 * modifier.
	 */
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_A,
			InputEvent.SHIFT_MASK | GWUtils.getActionMask());

	public ActionSelectNone(Window window) {
		super(window);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	public void actionPerformed(ActionEvent e) {
		if ( owner instanceof LibraryWindow ) {
			LibraryTable table = AppController.getLibraryTable();
			// Unlike Select All, this branch leaves focus where it is and only clears the
			// selection.
			table.clearSelection();
		}
		else if ( owner instanceof SceneWindow ) {
			ObjectsList list = ((SceneWindow)owner).getScene().getObjectsList();
			list.clearSelection();
		}
	}
}
