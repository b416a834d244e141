package org.lorvotec.geowerks.eqis.data;

import org.apache.commons.lang.StringUtils;

/**
 * Where the data tools read their sources and write their packages. Each is set by a system
 * property ("eqis.src", "eqis.export") and always ends with "/".
 */
public interface ExportConstants {

	/**
	 * Drops one trailing "/" before adding it, so "data/src" and "data/src/" both give
	 * "data/src/".
	 */
	String SRC_DIRECTORY = StringUtils.removeEnd(System.getProperty("eqis.src", "data/src/"), "/") + "/";
	String EXPORT_DIRECTORY = StringUtils.removeEnd(System.getProperty("eqis.export", "data/export/"), "/") + "/";
}
