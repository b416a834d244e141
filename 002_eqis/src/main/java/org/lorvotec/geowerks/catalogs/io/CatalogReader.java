package org.lorvotec.geowerks.catalogs.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Reads a text catalog, one event a line. Blank lines and lines starting with '#' are skipped, and
 * so is any line the subclass cannot parse (header lines, damaged records).
 */
public abstract class CatalogReader {

	private static final int MAX_INITIAL_CAPACITY = 100000;
	private static final Pattern WHITESPACE = Pattern.compile("\\s+");

	private int expectedEvents;

	/**
	 * @param expectedEvents the likely number of events (sizes the list; capped at 100000)
	 */
	public CatalogReader(int expectedEvents) {
		this.expectedEvents = expectedEvents;
	}

	/**
	 * Reads every event the file holds, in file order.
	 */
	public List<CatalogEvent> read(File file) throws IOException {
		// A negative estimate gives an empty initial list instead of an exception.
		List<CatalogEvent> events = new ArrayList<CatalogEvent>(Math.max(0, Math.min(expectedEvents, MAX_INITIAL_CAPACITY)));
		// ISO-8859-1 accepts any byte, so a stray character cannot stop the read
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// A '#' after leading whitespace still marks a comment, since the line is trimmed
				// first.
				if (line.length() == 0 || line.startsWith("#")) continue;
				CatalogEvent event;
				try {
					event = parseLine(line);
				} catch (IllegalArgumentException e) {
					// a number or a date that does not parse
					continue;
				} catch (IndexOutOfBoundsException e) {
					continue;
				}
				if (event != null) events.add(event);
			}
		} finally {
			IOUtils.closeQuietly(in);
		}
		return events;
	}

	/**
	 * @param line a trimmed, non-blank line
	 * @return the line's event, or null to skip the line
	 */
	protected abstract CatalogEvent parseLine(String line);

	/**
	 * Splits a trimmed line into its whitespace-separated fields.
	 */
	protected static String[] fields(String line) {
		// Trimmed again so leading whitespace cannot produce an empty first field.
		return WHITESPACE.split(line.trim());
	}

	/**
	 * UTC milliseconds of the given date and time. Hours, minutes and seconds are added to the
	 * start of the day, so values such as 60.00 seconds roll over.
	 */
	protected static long toTime(int year, int month, int day, int hour, int minute, double second) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so the day starts at midnight UTC.
		calendar.clear();
		// a date that does not exist throws IllegalArgumentException
		calendar.setLenient(false);
		// Month arrives 1-based; Calendar counts from 0.
		calendar.set(year, month - 1, day);
		// Example: 12:30:59.995 adds 45,059,995 ms; 60.00 seconds move into the next minute.
		return calendar.getTimeInMillis() + hour * 3600000L + minute * 60000L + Math.round(second * 1000.0);
	}
}
