package org.lorvotec.geowerks.catalogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * One earthquake of a catalog.
 * <p>
 * A catalog data file (.eqd) holds an int count, then for each event: long time (UTC ms), float
 * latitude, float longitude, float depth (km, down positive), float magnitude.
 */
public class CatalogEvent {

	/** Initial list size cap when reading, so a corrupt count cannot allocate a huge list. */
	private static final int MAX_INITIAL_CAPACITY = 100000;

	/** Origin time, UTC milliseconds. */
	public final long time;
	/** Degrees. */
	public final double latitude;
	/** Degrees. */
	public final double longitude;
	/** Kilometres, down positive. */
	public final double depth;
	/**
	 * The data file stores no magnitude type.
	 */
	public final double magnitude;

	public CatalogEvent(long time, double latitude, double longitude, double depth, double magnitude) {
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
		this.depth = depth;
		this.magnitude = magnitude;
	}

	/**
	 * Writes the events to a catalog data file.
	 */
	public static void writeAll(File file, List<CatalogEvent> events) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			// The count comes first; readAll uses it to know how many records follow.
			out.writeInt(events.size());
			for (CatalogEvent e : events) {
				out.writeLong(e.time);
				// Stored as float: about 7 significant digits, so a value read back may differ
				// from the double written.
				out.writeFloat((float) e.latitude);
				out.writeFloat((float) e.longitude);
				out.writeFloat((float) e.depth);
				out.writeFloat((float) e.magnitude);
			}
			// Closed here so a failed flush throws; closeQuietly covers only the error path.
			out.close();
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Reads the events of a catalog data file.
	 */
	public static List<CatalogEvent> readAll(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			int count = in.readInt();
			if (count < 0) throw new IOException("Invalid event count " + count + " in " + file);
			// A count above 100000 starts the list at that size and lets it grow.
			List<CatalogEvent> events = new ArrayList<CatalogEvent>(Math.min(count, MAX_INITIAL_CAPACITY));
			// A count larger than the records present ends in an EOFException from the reads.
			for (int i = 0; i < count; i++) {
				long time = in.readLong();
				float lat = in.readFloat();
				float lon = in.readFloat();
				float depth = in.readFloat();
				float mag = in.readFloat();
				events.add(new CatalogEvent(time, lat, lon, depth, mag));
			}
			return events;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
