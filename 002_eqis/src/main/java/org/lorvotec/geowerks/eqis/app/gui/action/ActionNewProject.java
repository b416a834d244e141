/*
 * Adds a New Project menu entry with no shortcut or icon; triggering it prints the menu text to
 * standard output and changes no state.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.lorvotec.geowerks.components.GWAction;

public class ActionNewProject extends GWAction {

	public static final String ID = "New Project\u2026";

	public ActionNewProject(Window owner) {
		super(owner);
		putValue(NAME, ID);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		System.out.println("New Project\u2026");
	}
}
