package org.lorvotec.geowerks.catalogs.io;

import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Reads the USGS Northern California relocated catalogs (Calaveras-Hayward), in the hypoDD .reloc layout. Whitespace-separated columns:
 * <pre>id latitude longitude depth x y z ex ey ez year month day hour minute second magnitude [...]</pre>
 * Further columns are ignored.
 */
public class Reader_NC_USGS extends CatalogReader {

	public Reader_NC_USGS(int expectedEvents) {
		super(expectedEvents);
	}

	protected CatalogEvent parseLine(String line) {
		String[] f = fields(line);
		long time = toTime(Integer.parseInt(f[10]), Integer.parseInt(f[11]), Integer.parseInt(f[12]),
				Integer.parseInt(f[13]), Integer.parseInt(f[14]), Double.parseDouble(f[15]));
		return new CatalogEvent(time, Double.parseDouble(f[1]), Double.parseDouble(f[2]),
				Double.parseDouble(f[3]), Double.parseDouble(f[16]));
	}
}
