/*
 * Swing action labelled Undo and bound to the Z key combined with the mask from
 * GWUtils.getActionMask(). The label and accelerator are stored under the standard Action NAME and
 * ACCELERATOR_KEY keys, where menus and buttons built from this action read them.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionUndo extends GWAction {

	public static final String ID = "Undo";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_Z, GWUtils.getActionMask());

	public ActionUndo(Window window) {
		super(window);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	public void actionPerformed(ActionEvent e) {
System.out.println("Undo");
	}
}
