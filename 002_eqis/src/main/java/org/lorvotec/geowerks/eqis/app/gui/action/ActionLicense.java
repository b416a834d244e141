/*
 * Opens a fixed legal web address through GWUtils.openURL from a menu item that has no shortcut;
 * the owner window plays no part.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;

public class ActionLicense extends GWAction {

	public static final String ID = "License";

	public ActionLicense(Window owner) {
		super(owner);
		putValue(NAME, ID);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		GWUtils.openURL("http://temblor.example/legal.php");
	}
}
