/*
 * Registers the Copy menu entry with the action mask plus C as its shortcut; triggering it only
 * prints the word Copy to standard output.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionCopy extends GWAction {
	
	public static final String ID = "Copy";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_C, GWUtils.getActionMask());

	public ActionCopy(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * No selection or clipboard is touched here.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("Copy");
	}
}
