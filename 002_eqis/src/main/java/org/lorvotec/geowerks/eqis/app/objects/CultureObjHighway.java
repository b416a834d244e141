/*
 * Highway object type, ID 402, folder "highways". Objects built from metadata share the
 * singleton's ID, folder and icon, and are drawn with the default geometry.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Highways.
 */
public class CultureObjHighway extends AbstractEqisObject {

	private static final CultureObjHighway instance = new CultureObjHighway();

	private CultureObjHighway() {
		super(402, "Highways", "highways", DEFAULT_ICON);
	}

	public CultureObjHighway(Element metadata) {
		super(instance, metadata);
	}

	public static CultureObjHighway getInstance() {
		return instance;
	}

}
