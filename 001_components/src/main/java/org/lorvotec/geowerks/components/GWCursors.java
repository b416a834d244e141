package org.lorvotec.geowerks.components;

import java.awt.Cursor;

/**
 * Cursors shared by the application.
 */
public class GWCursors {

	private GWCursors() {
	}

	/**
	 * AWT caches predefined cursors, so each call returns the same instance.
	 */
	public static Cursor getWait() {
		return Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	}
}
