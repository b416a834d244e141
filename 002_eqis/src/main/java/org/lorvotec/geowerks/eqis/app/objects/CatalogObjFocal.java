/*
 * Focal mechanism catalog type, ID 302, folder "focal". The singleton is the type, and objects
 * made from library metadata take its ID, folder and icon.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.gui.Scene;

/**
 * Focal mechanism catalogs.
 */
public class CatalogObjFocal extends AbstractEqisObject {

	private static final CatalogObjFocal instance = new CatalogObjFocal();

	private CatalogObjFocal() {
		super(302, "Focal Mechanism", "focal", DEFAULT_ICON);
	}

	public CatalogObjFocal(Element metadata) {
		super(instance, metadata);
	}

	public static CatalogObjFocal getInstance() {
		return instance;
	}

	@Override
	public AbstractEqisGeometry createGeometry(Scene scene, Element sceneElement) {
		// Focal catalogs also use the catalog event geometry.
		return new EqisCatalogGeometry(this, scene, sceneElement);
	}

}
