package org.lorvotec.geowerks.eqis.app.objects;

/**
 * A scene's viewer components; never in the library's collection set.
 */
public class ViewerCollection extends AbstractEqisCollection {

	/**
	 * Built once at class load; getInstance always returns this one.
	 */
	private static final ViewerCollection instance = new ViewerCollection();

	private ViewerCollection() {
		// Collection id 10, with name and folder both "Viewer".
		this(10, "Viewer", "Viewer");
	}

	protected ViewerCollection(int id, String name, String folder) {
		super(id, name, folder, DEFAULT_ICON);
	}

	public static ViewerCollection getInstance() {
		return instance;
	}

}
