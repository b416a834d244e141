package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

/**
 * Adds a label at the view's focal point of the owning scene window. The owner must be a
 * SceneWindow.
 */
public class ActionAddLabel extends GWAction {

	public static final String ID = "Add Label";
	/**
	 * L is combined with the modifier mask from GWUtils.getActionMask.
	 */
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_L, GWUtils.getActionMask());

	public ActionAddLabel(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	/**
	 * The cast throws ClassCastException when the owner is not a SceneWindow.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		((SceneWindow) owner).getScene().addLabel();
	}
}
