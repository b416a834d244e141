/*
 * Registers Print with the action mask plus P; triggering it only echoes the menu text to standard
 * output.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionPrint extends GWAction {

	public static final String ID = "Print\u2026";
	/**
	 * Page Setup reuses P with Shift added, so the two shortcuts stay distinct only through that
	 * modifier.
	 */
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_P, GWUtils.getActionMask());

	public ActionPrint(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("Print\u2026");
	}
}
