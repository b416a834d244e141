/*
 * Standard catalog type, ID 301. Each object built from metadata names an .eqx source in the
 * metadata and keeps its events in an .eqd file beside it; the events are drawn as circles.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import java.io.File;

import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.gui.Scene;

/**
 * Standard catalogs: an .eqx source with its .eqd event file.
 */
public class CatalogObjStandard extends AbstractEqisObject {

	private static final CatalogObjStandard instance = new CatalogObjStandard();

	private CatalogObjStandard() {
		super(301, "Standard", "standard", DEFAULT_ICON);
	}

	public CatalogObjStandard(Element metadata) {
		super(instance, metadata);
	}

	public static CatalogObjStandard getInstance() {
		return instance;
	}

	@Override
	public AbstractEqisGeometry createGeometry(Scene scene, Element sceneElement) {
		return new EqisCatalogGeometry(this, scene, sceneElement);
	}

	/** Deletes the .eqd event file too. */
	@Override
	public void deleteDataFile() {
		super.deleteDataFile();
		// The .eqd path comes from the source path: quakes.eqx gives quakes.eqd in the same
		// folder.
		File data = CatalogCollection.getDataFile(getSourceFile());
		if (data.isFile())
			data.delete();
	}

}
