/*
 * Singleton culture data collection with ID 400 and folder "Culture". Whether it expands depends
 * on LibraryManager.isDataCollectionID(400).
 */
package org.lorvotec.geowerks.eqis.app.objects;

/**
 * Culture data collection: cities, highways, boundaries.
 */
public class CultureCollection extends AbstractEqisCollection {

	private static final CultureCollection instance = new CultureCollection();

	private CultureCollection() {
		super(400, "Culture", "Culture", DEFAULT_ICON);
	}

	public static CultureCollection getInstance() {
		return instance;
	}

}
