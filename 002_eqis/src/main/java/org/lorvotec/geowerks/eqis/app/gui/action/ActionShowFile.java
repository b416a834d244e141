/*
 * Swing action labelled "Show Object File", built for a given owning window and bound to the F key
 * combined with Alt and the mask from GWUtils.getActionMask(). Its label and accelerator are
 * stored under the standard Action NAME and ACCELERATOR_KEY keys, where menus and key bindings
 * read them.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionShowFile extends GWAction {

	public static final String ID = "Show Object File";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_F,
			InputEvent.ALT_MASK | GWUtils.getActionMask());

	public ActionShowFile(Window window) {
		super(window);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	public void actionPerformed(ActionEvent e) {
System.out.println("Show Object File");
	}
}
