/*
 * Singleton collection with ID 30 and folder "Scripts". It expands only if LibraryManager counts
 * ID 30 as a data collection.
 */
package org.lorvotec.geowerks.eqis.app.objects;

/**
 * Scripts; never in the library's collection set.
 */
public class ScriptCollection extends AbstractEqisCollection {

	private static final ScriptCollection instance = new ScriptCollection();

	private ScriptCollection() {
		super(30, "Scripts", "Scripts", DEFAULT_ICON);
	}

	public static ScriptCollection getInstance() {
		return instance;
	}

}
