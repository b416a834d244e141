/*
 * Creates a new scene by delegating to the scene manager, independent of which window owns the
 * action. It is bound to the action mask plus N and carries a tooltip and three icon states for
 * toolbar buttons.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;

public class ActionNewScene extends GWAction {
	
	public static final String ID = "New Scene";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_N, GWUtils.getActionMask());
	private static final String TOOLTIP = "Create a scene.";
	/**
	 * All three images load once when the class initialises, and every constructed action shares
	 * them.
	 */
	private static final ImageIcon ICON = new ImageIcon(ActionNewScene.class.getResource("resources/img/NewIcon.png"));
	private static final ImageIcon ICON_DISABLED = new ImageIcon(ActionNewScene.class.getResource("resources/img/NewIcon_disabled.png"));
	private static final ImageIcon ICON_PRESSED = new ImageIcon(ActionNewScene.class.getResource("resources/img/NewIcon_pressed.png"));

	public ActionNewScene(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
		putValue(SHORT_DESCRIPTION, TOOLTIP);
		putValue(SMALL_ICON, ICON);
		putValue("SmallIconDisabled", ICON_DISABLED);
		putValue("SmallIconPressed", ICON_PRESSED);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// No selection or owner state is read, so the same call runs from library and scene
		// windows alike.
		AppController.getSceneManager().createNewScene();
	}
}
