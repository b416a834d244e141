/*
 * Dynamic catalog object type, ID 303, folder "dynamic". The singleton stands for the type, and
 * each object built from library metadata takes the singleton's folder and icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.gui.Scene;

/**
 * Dynamic catalogs.
 */
public class CatalogObjDynamic extends AbstractEqisObject {

	private static final CatalogObjDynamic instance = new CatalogObjDynamic();

	private CatalogObjDynamic() {
		super(303, "Dynamic", "dynamic", DEFAULT_ICON);
	}

	public CatalogObjDynamic(Element metadata) {
		super(instance, metadata);
	}

	public static CatalogObjDynamic getInstance() {
		return instance;
	}

	@Override
	public AbstractEqisGeometry createGeometry(Scene scene, Element sceneElement) {
		// Dynamic catalogs use the catalog event geometry.
		return new EqisCatalogGeometry(this, scene, sceneElement);
	}

}
