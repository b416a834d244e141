package org.lorvotec.geowerks.eqis.app.objects;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Earthquake catalog data collection.
 */
public class CatalogCollection extends AbstractEqisCollection {

	private static final CatalogCollection instance = new CatalogCollection();

	private CatalogCollection() {
		super(300, "Catalogs", "Catalogs", DEFAULT_ICON);
	}

	public static CatalogCollection getInstance() {
		return instance;
	}

	/**
	 * @param source  A catalog's .eqx source file.
	 * @return  The .eqd event file in the same folder.
	 */
	public static File getDataFile(File source) {
		// Only a trailing ".eqx" is replaced: "a.eqx" gives "a.eqd", but "a.txt" gives
		// "a.txt.eqd".
		return new File(source.getParentFile(), StringUtils.removeEnd(source.getName(), ".eqx")
				+ ".eqd");
	}

}
