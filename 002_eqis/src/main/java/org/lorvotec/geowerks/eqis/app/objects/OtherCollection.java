/*
 * Singleton data collection with ID 500 and folder "Other", shown with the default collection
 * icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

/**
 * Other data: tensors and vectors.
 */
public class OtherCollection extends AbstractEqisCollection {

	private static final OtherCollection instance = new OtherCollection();

	private OtherCollection() {
		super(500, "Other", "Other", DEFAULT_ICON);
	}

	public static OtherCollection getInstance() {
		return instance;
	}

}
