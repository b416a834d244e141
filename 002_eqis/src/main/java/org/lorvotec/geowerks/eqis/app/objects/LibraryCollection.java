package org.lorvotec.geowerks.eqis.app.objects;

/**
 * All objects of the library. A ViewerCollection, so the library file keeps no data element
 * for it.
 */
public class LibraryCollection extends ViewerCollection {

	private static final LibraryCollection instance = new LibraryCollection();

	private LibraryCollection() {
		// ID 0. ViewerCollection's constructor takes no icon file.
		super(0, "Library", "Library");
	}

	public static LibraryCollection getInstance() {
		return instance;
	}

}
