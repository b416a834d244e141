/*
 * Registers the Cut menu entry with the action mask plus X as its shortcut; triggering it only
 * prints the word Cut to standard output.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionCut extends GWAction {
	
	public static final String ID = "Cut";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_X, GWUtils.getActionMask());

	public ActionCut(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * No selection or clipboard is touched here.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("Cut");
	}
}
