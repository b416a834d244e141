/*
 * Political boundary object type, ID 403, folder "political". The singleton is the type, and
 * objects built from metadata share its ID, folder and icon and use the default geometry.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;

/**
 * Political boundaries.
 */
public class CultureObjPolitical extends AbstractEqisObject {

	private static final CultureObjPolitical instance = new CultureObjPolitical();

	private CultureObjPolitical() {
		super(403, "Political Boundaries", "political", DEFAULT_ICON);
	}

	public CultureObjPolitical(Element metadata) {
		super(instance, metadata);
	}

	public static CultureObjPolitical getInstance() {
		return instance;
	}

}
