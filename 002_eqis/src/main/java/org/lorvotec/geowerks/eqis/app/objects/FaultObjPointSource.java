/*
 * Point-source fault object type, ID 203, folder "pointSource". Objects built from library
 * metadata share the singleton's ID, folder and icon and are drawn with the default geometry.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Point-source faults.
 */
public class FaultObjPointSource extends AbstractEqisObject {

	private static final FaultObjPointSource instance = new FaultObjPointSource();

	private FaultObjPointSource() {
		super(203, "Point Source", "pointSource", DEFAULT_ICON);
	}

	public FaultObjPointSource(Element metadata) {
		super(instance, metadata);
	}

	public static FaultObjPointSource getInstance() {
		return instance;
	}

}
