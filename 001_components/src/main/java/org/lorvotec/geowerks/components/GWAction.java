package org.lorvotec.geowerks.components;

import java.awt.Window;

import javax.swing.AbstractAction;

/**
 * Base of the application's actions. The toolbar that shows an action reads its
 * "SmallIconDisabled" and "SmallIconPressed" values.
 */
public abstract class GWAction extends AbstractAction {

	/** The window whose menus and toolbar hold this action. */
	protected Window owner;

	/**
	 * Subclasses reach the owning window through the protected field set here.
	 */
	public GWAction(Window owner) {
		this.owner = owner;
	}
}
