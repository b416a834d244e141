/*
 * Singleton fault data collection, ID 200, data folder "Faults", shown with the default collection
 * icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

/**
 * Fault data collection.
 */
public class FaultCollection extends AbstractEqisCollection {

	private static final FaultCollection instance = new FaultCollection();

	private FaultCollection() {
		super(200, "Faults", "Faults", DEFAULT_ICON);
	}

	public static FaultCollection getInstance() {
		return instance;
	}

}
