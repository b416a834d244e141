/*
 * Provides the Revert menu command on Shift plus the action mask plus R; on trigger it prints the
 * word Revert to standard output and leaves scenes and files untouched.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionRevert extends GWAction {
	
	public static final String ID = "Revert";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_MASK | GWUtils.getActionMask());

	public ActionRevert(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * The owner window is not consulted.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("Revert");
	}
}
