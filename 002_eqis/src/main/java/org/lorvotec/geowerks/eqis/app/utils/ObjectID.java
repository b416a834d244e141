package org.lorvotec.geowerks.eqis.app.utils;

import org.lorvotec.geowerks.components.GWUtils;

/**
 * Identifies a library object as "source-type-index", e.g. "1-201-30000". Source 1 is packaged
 * data, 0 data made here; type is the object type's collection id. The string is used in file
 * names and XML, and the id is a Hashtable key.
 */
public class ObjectID {

	private final int source;
	private final int type;
	private final int index;

	/**
	 * @param id the "S-T-I" string
	 * @throws IllegalArgumentException if id is not three integers joined by '-'
	 */
	public ObjectID(String id) {
		// A null id or a count other than three parts is rejected here. A part that is not an
		// integer makes parseInt throw NumberFormatException, which is itself an
		// IllegalArgumentException.
		String[] parts = id == null ? new String[0] : id.trim().split("-");
		if (parts.length != 3)
			throw new IllegalArgumentException("Invalid object id: " + id);
		source = Integer.parseInt(parts[0]);
		type = Integer.parseInt(parts[1]);
		index = Integer.parseInt(parts[2]);
	}

	private ObjectID(int source, int type, int index) {
		this.source = source;
		this.type = type;
		this.index = index;
	}

	/** Returns an id with a random, non-zero index. */
	public static ObjectID createID(int source, int type) {
		return new ObjectID(source, type, GWUtils.generateID(1000000));
	}

	public static ObjectID createID(int source, int type, int index) {
		return new ObjectID(source, type, index);
	}

	public int getSource() {
		return source;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		// Matches the string constructor: "1-201-30001" parses and prints the same.
		return source + "-" + type + "-" + index;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ObjectID))
			return false;
		ObjectID other = (ObjectID) o;
		return source == other.source && type == other.type && index == other.index;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: "1-201-30001" hashes to (1*31+201)*31+30001 = 37193.
		return (source * 31 + type) * 31 + index;
	}
}
