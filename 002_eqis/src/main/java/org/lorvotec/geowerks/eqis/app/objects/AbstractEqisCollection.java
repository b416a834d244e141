package org.lorvotec.geowerks.eqis.app.objects;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.lorvotec.geowerks.eqis.app.LibraryManager;

/**
 * A collection with an ID, a display name, a data folder and an icon.
 */
public abstract class AbstractEqisCollection implements EqisCollection {

	/** The one collection image there is. */
	static final String DEFAULT_ICON = "CollectionIconViewer.png";

	private int id;
	private String name;
	private String folder;
	private Icon icon;
	/**
	 * Zero until a caller sets it; this class only stores it.
	 */
	private int textWidth;

	/**
	 * @param id  The collection ID.
	 * @param name  The display name.
	 * @param folder  The data folder name.
	 * @param iconFile  The image under resources/img/, or null; a missing image gives no icon.
	 */
	protected AbstractEqisCollection(int id, String name, String folder, String iconFile) {
		this.id = id;
		this.name = name;
		this.folder = folder;
		// The path is resolved against EqisCollection's package, so images must sit in
		// resources/img under that package. A missing image gives a null URL and so a null icon.
		URL url = iconFile == null ? null
				: EqisCollection.class.getResource("resources/img/" + iconFile);
		icon = url == null ? null : new ImageIcon(url);
	}

	public int getCollectionID() {
		return id;
	}

	public String getFolderName() {
		return folder;
	}

	public Icon getIcon() {
		return icon;
	}

	public String getCollectionName() {
		return name;
	}

	public void setCollectionName(String name) {
		this.name = name;
	}

	public boolean isSelectable() {
		return true;
	}

	/** Only data collections open to show their object types. */
	public boolean isExpandable() {
		return LibraryManager.isDataCollectionID(id);
	}

	public boolean isEditable() {
		return false;
	}

	public boolean isDataCollection() {
		// Same test as isExpandable(), so a collection is expandable exactly when it is a data
		// collection.
		return LibraryManager.isDataCollectionID(id);
	}

	public int getTextWidth() {
		return textWidth;
	}

	public void setTextWidth(int w) {
		textWidth = w;
	}

	@Override
	public String toString() {
		// Null when the display name is null.
		return getCollectionName();
	}

}
