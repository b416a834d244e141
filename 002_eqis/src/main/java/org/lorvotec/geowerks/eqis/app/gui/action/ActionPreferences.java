/*
 * Opens the preferences panel through AppController.showPreferencesPanel when triggered from the
 * menu or by the action mask plus comma, whatever window owns it.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;

public class ActionPreferences extends GWAction {
	
	public static final String ID = "Preferences\u2026";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, GWUtils.getActionMask());

	public ActionPreferences(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * The owner window is not passed on, so every window opens the same panel.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		AppController.showPreferencesPanel();
	}
}
