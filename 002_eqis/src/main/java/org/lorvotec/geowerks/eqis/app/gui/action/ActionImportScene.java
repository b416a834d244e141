/*
 * Starts a scene import through the scene manager, bound to Shift plus the action mask plus I.
 * Unlike export, it reads neither the owner nor any selection, so it behaves the same from every
 * window.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;

public class ActionImportScene extends GWAction {

	public static final String ID = "Import Scene\u2026";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_MASK | GWUtils.getActionMask());
	
	public ActionImportScene(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		AppController.getSceneManager().importScene();
	}
}
