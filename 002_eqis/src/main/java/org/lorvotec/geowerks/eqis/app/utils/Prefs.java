/*
 * Keeps one boolean per confirmation alert in the user's Java Preferences node for this package.
 * Each getter reads its flag and falls back to true when it was never set, so a new user sees
 * every alert. Each cancel method writes its flag false. restoreAlerts writes all four back to
 * true. The Preferences store keeps these values, so they outlast the running program.
 */
package org.lorvotec.geowerks.eqis.app.utils;

import java.util.prefs.Preferences;

/**
 * User preferences: whether each confirmation alert is still shown.
 */
public class Prefs {

	private static final String DELETE_OBJECT_ALERT = "showDeleteObjectAlert";
	private static final String DUPLICATE_OBJECT_ALERT = "showDuplicateObjectAlert";
	private static final String REMOVE_OBJECT_ALERT = "showRemoveObjectAlert";
	private static final String REMOVE_LABEL_ALERT = "showRemoveLabelAlert";

	/**
	 * Obtained once at class load; every read and write in this class goes to this single node,
	 * keyed by the four names above.
	 */
	private static final Preferences prefs = Preferences.userNodeForPackage(Prefs.class);

	private Prefs() {
	}

	public static boolean showsDeleteObjectAlert() {
		return prefs.getBoolean(DELETE_OBJECT_ALERT, true);
	}

	public static void cancelDeleteObjectAlert() {
		prefs.putBoolean(DELETE_OBJECT_ALERT, false);
	}

	public static boolean showsDuplicateObjectAlert() {
		return prefs.getBoolean(DUPLICATE_OBJECT_ALERT, true);
	}

	public static void cancelDuplicateObjectAlert() {
		prefs.putBoolean(DUPLICATE_OBJECT_ALERT, false);
	}

	public static boolean showsRemoveObjectAlert() {
		return prefs.getBoolean(REMOVE_OBJECT_ALERT, true);
	}

	public static void cancelRemoveObjectAlert() {
		prefs.putBoolean(REMOVE_OBJECT_ALERT, false);
	}

	public static boolean showsRemoveLabelAlert() {
		return prefs.getBoolean(REMOVE_LABEL_ALERT, true);
	}

	public static void cancelRemoveLabelAlert() {
		prefs.putBoolean(REMOVE_LABEL_ALERT, false);
	}

	/** Turns every alert back on (preferences panel). */
	public static void restoreAlerts() {
		prefs.putBoolean(DELETE_OBJECT_ALERT, true);
		prefs.putBoolean(DUPLICATE_OBJECT_ALERT, true);
		prefs.putBoolean(REMOVE_OBJECT_ALERT, true);
		prefs.putBoolean(REMOVE_LABEL_ALERT, true);
	}
}
