/*
 * City object type, ID 401. The singleton is the type, and each object built from metadata takes
 * its ID, the "cities" folder and its icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Cities.
 */
public class CultureObjCity extends AbstractEqisObject {

	private static final CultureObjCity instance = new CultureObjCity();

	private CultureObjCity() {
		super(401, "Cities", "cities", DEFAULT_ICON);
	}

	public CultureObjCity(Element metadata) {
		super(instance, metadata);
	}

	public static CultureObjCity getInstance() {
		return instance;
	}

}
