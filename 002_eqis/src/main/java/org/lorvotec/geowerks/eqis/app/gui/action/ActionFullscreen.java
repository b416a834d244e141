/*
 * Switches the owning scene window into full-screen mode through the shared full-screen window
 * held by AppController, bound to the action mask plus Enter. Besides the normal icon it registers
 * disabled and pressed variants under custom keys.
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
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

public class ActionFullscreen extends GWAction {
	
	public static final String ID = "Full Screen";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, GWUtils.getActionMask());
	/**
	 * The tooltip names esc as the way out; this action itself only enters full screen.
	 */
	private static final String TOOLTIP = "Full screen mode ('esc' to exit).";
	private static final ImageIcon ICON = new ImageIcon(ActionFullscreen.class.getResource("resources/img/FullscreenIcon.png"));
	private static final ImageIcon ICON_DISABLED = new ImageIcon(ActionFullscreen.class.getResource("resources/img/FullscreenIcon_disabled.png"));
	private static final ImageIcon ICON_PRESSED = new ImageIcon(ActionFullscreen.class.getResource("resources/img/FullscreenIcon_pressed.png"));

	public ActionFullscreen(Window owner) {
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
		// The owner is cast unchecked, so this action belongs only on SceneWindow instances.
		AppController.getFullscreenWindow().setFullscreen((SceneWindow) owner);
	}
}
