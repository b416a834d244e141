package org.lorvotec.geowerks.components;

import javax.swing.JMenuItem;

/**
 * A menu item of a contextual menu.
 */
public class GWPopupMenuItem extends JMenuItem {

	/**
	 * Adds nothing to JMenuItem beyond its type.
	 */
	public GWPopupMenuItem(String text) {
		super(text);
	}
}
