/*
 * Brings up the object library from any window by calling the library manager's showLibrary, and
 * carries a tooltip plus normal, disabled and pressed icons for toolbar use.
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

public class ActionLibrary extends GWAction {
	
	public static final String ID = "Library";
	/**
	 * This is Shift plus the platform action key, plus L. Plain action-key+L is taken by Add
	 * Label.
	 */
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.SHIFT_DOWN_MASK | GWUtils.getActionMask());
	private static final String TOOLTIP = "Show object library.";
	/**
	 * Icons resolve relative to this class's package through getResource; a missing file gives a
	 * null URL, and the ImageIcon constructor then fails during class initialisation.
	 */
	private static final ImageIcon ICON = new ImageIcon(ActionLibrary.class.getResource("resources/img/LibraryIcon.png"));
	private static final ImageIcon ICON_DISABLED = new ImageIcon(ActionLibrary.class.getResource("resources/img/LibraryIcon_disabled.png"));
	private static final ImageIcon ICON_PRESSED = new ImageIcon(ActionLibrary.class.getResource("resources/img/LibraryIcon_pressed.png"));

	public ActionLibrary(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
		putValue(SHORT_DESCRIPTION, TOOLTIP);
		putValue(SMALL_ICON, ICON);
		// Disabled and pressed icons use custom keys, so a component must look them up by these
		// exact strings.
		putValue("SmallIconDisabled", ICON_DISABLED);
		putValue("SmallIconPressed", ICON_PRESSED);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		AppController.getLibraryManager().showLibrary();
	}
}
