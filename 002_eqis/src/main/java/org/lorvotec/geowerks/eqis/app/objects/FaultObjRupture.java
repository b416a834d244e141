/*
 * Rupture fault object type, ID 205, folder "rupture". The singleton is the type, and
 * metadata-built objects take its ID, folder and icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Fault ruptures.
 */
public class FaultObjRupture extends AbstractEqisObject {

	private static final FaultObjRupture instance = new FaultObjRupture();

	private FaultObjRupture() {
		super(205, "Rupture", "rupture", DEFAULT_ICON);
	}

	public FaultObjRupture(Element metadata) {
		super(instance, metadata);
	}

	public static FaultObjRupture getInstance() {
		return instance;
	}

}
