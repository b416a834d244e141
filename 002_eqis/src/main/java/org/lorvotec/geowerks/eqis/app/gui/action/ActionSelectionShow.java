/*
 * Counterpart to ActionSelectionHide: a Swing action with no shortcut that makes the selected
 * objects in its SceneWindow's scene visible again by calling displaySelectedObjects(true). Any
 * other owner is ignored.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

public class ActionSelectionShow extends GWAction {

	public static final String ID = "Show Selection";

	public ActionSelectionShow(Window window) {
		super(window);
		putValue(NAME, ID);
	}

	public void actionPerformed(ActionEvent e) {
		if ( owner instanceof SceneWindow ) {
			((SceneWindow)owner).getScene().displaySelectedObjects(true);
		}
	}
}
