package org.lorvotec.geowerks.eqis.app.objects;

/**
 * A scene's labels; never in the library's collection set.
 */
public class LabelCollection extends AbstractEqisCollection {

	private static final LabelCollection instance = new LabelCollection();

	private LabelCollection() {
		// ID 20, in no data folder's path by this class.
		super(20, "Labels", "Labels", DEFAULT_ICON);
	}

	public static LabelCollection getInstance() {
		return instance;
	}

}
