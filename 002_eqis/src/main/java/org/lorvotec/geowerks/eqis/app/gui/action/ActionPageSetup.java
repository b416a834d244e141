/*
 * Registers Page Setup under Shift plus the action mask plus P, the shifted form of the Print
 * shortcut; triggering it only writes the menu text to standard output.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionPageSetup extends GWAction {
	
	public static final String ID = "Page Setup\u2026";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK | GWUtils.getActionMask());

	public ActionPageSetup(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * No print job or page format is created.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("Page Setup\u2026");
	}
}
