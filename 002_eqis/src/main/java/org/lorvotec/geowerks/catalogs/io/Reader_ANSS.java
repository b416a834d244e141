package org.lorvotec.geowerks.catalogs.io;

import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Reads an ANSS catalog in its "readable" layout. Whitespace-separated columns:
 * <pre>yyyy/MM/dd HH:mm:ss.SS latitude longitude depth magnitude magType [...]</pre>
 * Further columns are ignored; the header and dashed lines are skipped.
 */
public class Reader_ANSS extends CatalogReader {

	public Reader_ANSS(int expectedEvents) {
		super(expectedEvents);
	}

	protected CatalogEvent parseLine(String line) {
		String[] f = fields(line);
		// f[0] is yyyy/MM/dd and f[1] HH:mm:ss.SS; the magnitude type f[6] is not read. Header and
		// dashed lines fail here and read skips them.
		String[] date = f[0].split("/");
		String[] clock = f[1].split(":");
		long time = toTime(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]),
				Integer.parseInt(clock[0]), Integer.parseInt(clock[1]), Double.parseDouble(clock[2]));
		return new CatalogEvent(time, Double.parseDouble(f[2]), Double.parseDouble(f[3]),
				Double.parseDouble(f[4]), Double.parseDouble(f[5]));
	}
}
