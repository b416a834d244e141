/*
 * Binds the action mask plus Q to application exit, handing every trigger to
 * AppController.runShutdown whichever window owns the action.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;

public class ActionExit extends GWAction {
	
	public static final String ID = "Exit";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_Q, GWUtils.getActionMask());

	public ActionExit(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * Shutdown is left to the controller, so each window's copy of this action ends the app the
	 * same way.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		AppController.runShutdown();
	}
}
