/*
 * One stateless comparator is created once and shared by all callers, and it sorts EqisCollection
 * objects by ascending collection id; the class itself is never instantiated.
 */
package org.lorvotec.geowerks.eqis.app.utils;

import java.util.Comparator;

import org.lorvotec.geowerks.eqis.app.objects.EqisCollection;

/**
 * Comparators shared by the application.
 */
public class Comparators {

	private static final Comparator<EqisCollection> COLLECTION_ID = new Comparator<EqisCollection>() {
		public int compare(EqisCollection a, EqisCollection b) {
			// Equal ids yield 0, so a sort keeps them as ties.
			return a.getCollectionID() < b.getCollectionID() ? -1
					: a.getCollectionID() == b.getCollectionID() ? 0 : 1;
		}
	};

	private Comparators() {
	}

	/** Orders collections by their collection id. */
	public static Comparator<EqisCollection> getCollectionIDComparator() {
		return COLLECTION_ID;
	}
}
