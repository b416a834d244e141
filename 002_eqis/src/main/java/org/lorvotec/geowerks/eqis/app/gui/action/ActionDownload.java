package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.eqis.app.AppController;

/**
 * Opens the data download dialog. It starts disabled; the ActionManager enables it when the
 * online data check found data.
 */
public class ActionDownload extends GWAction {

	public static final String ID = "Download Data\u2026";

	public ActionDownload(Window owner) {
		super(owner);
		putValue(NAME, ID);
		// When there is no connection the action stays disabled, because propertyChange enables it
		// only if hasConnection is true.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		AppController.getLibraryManager().displayDownloadDialog();
	}
}
