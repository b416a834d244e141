/*
 * Triangular fault object type, ID 201, folder "triangular". Objects built from library metadata
 * share the singleton's ID, folder and icon and are drawn with the default geometry.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Triangulated fault surfaces.
 */
public class FaultObjTriangular extends AbstractEqisObject {

	private static final FaultObjTriangular instance = new FaultObjTriangular();

	private FaultObjTriangular() {
		super(201, "Triangular", "triangular", DEFAULT_ICON);
	}

	public FaultObjTriangular(Element metadata) {
		super(instance, metadata);
	}

	public static FaultObjTriangular getInstance() {
		return instance;
	}

}
