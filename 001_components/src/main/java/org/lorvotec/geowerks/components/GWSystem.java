package org.lorvotec.geowerks.components;

/**
 * The operating system the application runs on.
 */
public class GWSystem {

	/**
	 * Lowercased so the prefix tests ignore case; an unset os.name gives both flags false.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static final boolean IS_OSX = OS_NAME.startsWith("mac");
	public static final boolean IS_WINDOWS = OS_NAME.startsWith("windows");

	private GWSystem() {
	}
}
