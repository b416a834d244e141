/*
 * Rectilinear fault object type, ID 202, folder "rectilinear". Objects built from library metadata
 * share the singleton's ID, folder and icon and use the default geometry.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Rectilinear fault planes.
 */
public class FaultObjRectilinear extends AbstractEqisObject {

	private static final FaultObjRectilinear instance = new FaultObjRectilinear();

	private FaultObjRectilinear() {
		super(202, "Rectilinear", "rectilinear", DEFAULT_ICON);
	}

	public FaultObjRectilinear(Element metadata) {
		super(instance, metadata);
	}

	public static FaultObjRectilinear getInstance() {
		return instance;
	}

}
