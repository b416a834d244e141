/*
 * Opens a fixed guide web address through GWUtils.openURL; the entry has a menu name but no
 * keyboard shortcut.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionHelp extends GWAction {

	public static final String ID = "Temblor Help";

	public ActionHelp(Window owner) {
		super(owner);
		putValue(NAME, ID);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		GWUtils.openURL("http://temblor.example/guide/library.php");
	}
}
