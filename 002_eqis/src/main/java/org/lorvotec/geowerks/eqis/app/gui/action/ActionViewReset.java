package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

/**
 * This class resets the viewing transform.
 */
public class ActionViewReset extends GWAction {

	public static final String ID = "Reset View";
	/**
	 * This is the action-mask R key.
	 */
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_R, GWUtils.getActionMask());


	/** Constructs an action that resets the viewing transform. */
	public ActionViewReset(Window window) {
		super(window);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/** Invoked to reset the viewing transform. */
	public void actionPerformed(ActionEvent e) {
		((SceneWindow)owner).getScene().centerView();
	}
}
