/*
 * Swing action that selects every item in the list shown by its owning window. For a LibraryWindow
 * that is the shared library table from AppController, and for a SceneWindow it is the scene's
 * objects list; any other owner makes it a no-op. The label and accelerator are stored under the
 * standard Action NAME and ACCELERATOR_KEY keys.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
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
 * This class selects all items in the active window.
 */
public class ActionSelectAll extends GWAction {

	public static final String ID = "Select All";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_A, GWUtils.getActionMask());

	public ActionSelectAll(Window window) {
		super(window);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	public void actionPerformed(ActionEvent e) {
		if ( owner instanceof LibraryWindow ) {
			LibraryTable table = AppController.getLibraryTable();
			// The table is given focus before the selection is made, so it becomes the target of
			// later key input; the objects list below follows the same order.
			table.requestFocusInWindow();
			table.selectAll();
		}
		else if ( owner instanceof SceneWindow ) {
			ObjectsList list = ((SceneWindow)owner).getScene().getObjectsList();
			list.requestFocusInWindow();
			list.selectAll();
		}
	}
}
