/*
 * Swing action that asks the application's scene manager to capture the screen of its owning
 * window. It is labelled by ID and triggered by the P key combined with the mask from
 * GWUtils.getActionMask().
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

/**
 * This class takes a screen capture of the current scene.
 */
public class ActionScreenCapture extends GWAction {

	public static final String ID = "Print Screen";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_P, GWUtils.getActionMask());

	public ActionScreenCapture(Window window) {
		super(window);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	public void actionPerformed(ActionEvent e) {
		// Any owner other than a SceneWindow makes the action do nothing, so the cast on the next
		// line cannot fail.
		if ( ! (owner instanceof SceneWindow) ) return;
		AppController.getSceneManager().captureScreen( (SceneWindow)owner );
	}
}
