package org.lorvotec.geowerks.components;

import java.awt.Window;

import javax.swing.Icon;

/**
 * Modal message dialog with an OK button.
 */
public class GWDialogInfo {

	private GWDialogInfo() {
	}

	/**
	 * Shows the message and waits until the user closes it.
	 * 
	 * @param info the smaller text below the message, may be null
	 */
	public static void showDialog(Window owner, Icon icon, String message, String info) {
		// No check box and no Cancel; the result is ignored, so OK and Escape both just close.
		new GWDialogConfirm(owner, icon, message, info, false, "", false, "OK").showDialog();
	}
}
