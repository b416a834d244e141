package org.lorvotec.geowerks.catalogs.io;

import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Reads the Taiwan relocated catalog (Wu et al., 2008) in its published fixed-column layout:
 * <pre>year(I4) month(I2) day(I2) hour(I2) minute(I2) second(F6.2) latitude(I2) minutes(F5.2)
 * longitude(I3) minutes(F5.2) depth(F6.2) magnitude(F4.2) [station count, distance, gap, ...]</pre>
 * Latitude (north) and longitude (east) are whole degrees and decimal minutes. Further columns
 * are ignored.
 */
public class Reader_TW_RELOC extends CatalogReader {

	public Reader_TW_RELOC(int expectedEvents) {
		super(expectedEvents);
	}

	protected CatalogEvent parseLine(String line) {
		// Offsets are zero-based and end-exclusive: year I4 fills 0 to 4, seconds F6.2 fill 12 to
		// 18.
		long time = toTime(field(line, 0, 4), field(line, 4, 6), field(line, 6, 8), field(line, 8, 10),
				field(line, 10, 12), number(line, 12, 18));
		// Degrees plus minutes over 60: 23 and 30.00 give 23.5.
		double latitude = field(line, 18, 20) + number(line, 20, 25) / 60.0;
		double longitude = field(line, 25, 28) + number(line, 28, 33) / 60.0;
		// A line shorter than 43 characters throws here and read skips it.
		return new CatalogEvent(time, latitude, longitude, number(line, 33, 39), number(line, 39, 43));
	}

	private static int field(String line, int begin, int end) {
		// Trimmed because the fixed columns pad numbers with spaces.
		return Integer.parseInt(line.substring(begin, end).trim());
	}

	private static double number(String line, int begin, int end) {
		return Double.parseDouble(line.substring(begin, end).trim());
	}
}
