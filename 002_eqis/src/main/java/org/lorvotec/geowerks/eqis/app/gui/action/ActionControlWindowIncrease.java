/*
 * Swing action that widens the animation interval of a scene window: bound to the unmodified
 * close-bracket key, it forwards each trigger to the owner's animation panel as
 * changeWindow(true).
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

public class ActionControlWindowIncrease extends GWAction {

	public static final String ID = "Larger Interval";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, 0);
	private static Icon ICON_LONG = new ImageIcon(ActionControlWindowIncrease.class.getResource("resources/img/ControlWindowLong.png"));
	private static Icon ICON_LONG_DISABLE = new ImageIcon(ActionControlWindowIncrease.class.getResource("resources/img/ControlWindowLongDisable.png"));
	
	public ActionControlWindowIncrease(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
		putValue(SMALL_ICON, ICON_LONG);
		// The disabled icon goes under a custom string key, not a standard Action constant, so it
		// is found only by this exact name.
		putValue("SmallIconDisabled", ICON_LONG_DISABLE);
	}

	/**
	 * The owner is cast without a check, so a non-SceneWindow owner throws ClassCastException when
	 * the action fires.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		((SceneWindow) owner).getContent().getAnimationPanel().changeWindow(true);
	}
}
