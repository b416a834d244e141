/*
 * Registers the Paste menu entry with the action mask plus V as its shortcut; triggering it only
 * prints the word Paste to standard output.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionPaste extends GWAction {
	
	public static final String ID = "Paste";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_V, GWUtils.getActionMask());

	public ActionPaste(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * No clipboard contents are read here.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("Paste");
	}

}
