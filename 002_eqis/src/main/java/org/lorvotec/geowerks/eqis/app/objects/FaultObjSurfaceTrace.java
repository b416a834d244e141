/*
 * Surface trace fault object type, ID 204, folder "surfaceTrace". Objects built from library
 * metadata share the singleton's ID, folder and icon and draw with the default geometry.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Fault surface traces.
 */
public class FaultObjSurfaceTrace extends AbstractEqisObject {

	private static final FaultObjSurfaceTrace instance = new FaultObjSurfaceTrace();

	private FaultObjSurfaceTrace() {
		super(204, "Surface Trace", "surfaceTrace", DEFAULT_ICON);
	}

	public FaultObjSurfaceTrace(Element metadata) {
		super(instance, metadata);
	}

	public static FaultObjSurfaceTrace getInstance() {
		return instance;
	}

}
