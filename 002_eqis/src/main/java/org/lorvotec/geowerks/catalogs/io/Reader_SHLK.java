package org.lorvotec.geowerks.catalogs.io;

import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Reads the SHLK Southern California relocated catalogs (Shearer et al.). Whitespace-separated columns:
 * <pre>year month day hour minute second eventId latitude longitude depth magnitude [...]</pre>
 * Further columns are ignored.
 */
public class Reader_SHLK extends CatalogReader {

	public Reader_SHLK(int expectedEvents) {
		super(expectedEvents);
	}

	protected CatalogEvent parseLine(String line) {
		String[] f = fields(line);
		long time = toTime(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
				Integer.parseInt(f[3]), Integer.parseInt(f[4]), Double.parseDouble(f[5]));
		return new CatalogEvent(time, Double.parseDouble(f[7]), Double.parseDouble(f[8]),
				Double.parseDouble(f[9]), Double.parseDouble(f[10]));
	}
}
