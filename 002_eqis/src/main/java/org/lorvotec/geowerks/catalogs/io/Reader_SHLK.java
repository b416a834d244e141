package org.lorvotec.geowerks.catalogs.io;

/**
 * Reads the SHLK Southern California relocated catalogs (Shearer et al.), whose columns are those
 * of the LHS catalog (Reader_LHS).
 */
public class Reader_SHLK extends Reader_LHS {

	/**
	 * Adds no parsing of its own; every line goes through Reader_LHS.
	 */
	public Reader_SHLK(int expectedEvents) {
		super(expectedEvents);
	}
}
