/*
 * Defines the New Script command with the action mask plus M, a tooltip and normal, disabled and
 * pressed scripting icons; triggering it only prints the command name to standard output.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionNewScript extends GWAction {
	
	public static final String ID = "New Script";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_M, GWUtils.getActionMask());
	private static final String TOOLTIP = "Create a script.";
	/**
	 * Icons are shared static fields, loaded once per class from the resources folder beside this
	 * package.
	 */
	private static final ImageIcon ICON = new ImageIcon(ActionNewScript.class.getResource("resources/img/ScriptingIcon.png"));
	private static final ImageIcon ICON_DISABLED = new ImageIcon(ActionNewScript.class.getResource("resources/img/ScriptingIcon_disabled.png"));
	private static final ImageIcon ICON_PRESSED = new ImageIcon(ActionNewScript.class.getResource("resources/img/ScriptingIcon_pressed.png"));

	public ActionNewScript(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
		putValue(SHORT_DESCRIPTION, TOOLTIP);
		putValue(SMALL_ICON, ICON);
		putValue("SmallIconDisabled", ICON_DISABLED);
		putValue("SmallIconPressed", ICON_PRESSED);
	}

	/**
	 * No script object is made, and neither AppController nor the owner is used.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("New Script");
	}
}
