package org.lorvotec.geowerks.catalogs.io;

import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Reads the Taiwan relocated catalog. Whitespace-separated columns:
 * <pre>year month day hour minute second longitude latitude depth magnitude</pre>
 * Note that longitude comes before latitude.
 */
public class Reader_TW_RELOC extends CatalogReader {

	public Reader_TW_RELOC(int expectedEvents) {
		super(expectedEvents);
	}

	protected CatalogEvent parseLine(String line) {
		String[] f = fields(line);
		long time = toTime(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
				Integer.parseInt(f[3]), Integer.parseInt(f[4]), Double.parseDouble(f[5]));
		return new CatalogEvent(time, Double.parseDouble(f[7]), Double.parseDouble(f[6]),
				Double.parseDouble(f[8]), Double.parseDouble(f[9]));
	}
}
