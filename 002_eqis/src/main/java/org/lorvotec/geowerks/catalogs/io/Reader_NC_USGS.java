package org.lorvotec.geowerks.catalogs.io;

/**
 * Reads the USGS Northern California relocated catalogs (Calaveras-Hayward), in the hypoDD .reloc
 * layout that Reader_NC_PARK reads.
 */
public class Reader_NC_USGS extends Reader_NC_PARK {

	/**
	 * Adds no parsing of its own; every line goes through Reader_NC_PARK.
	 */
	public Reader_NC_USGS(int expectedEvents) {
		super(expectedEvents);
	}
}
