package org.lorvotec.geowerks.eqis.app.gui;

import javax.swing.Icon;

/**
 * An entry of a collections list: the library, a collection, an object type or a scene.
 */
public interface CollectionsListItem {

	/**
	 * The icon drawn beside the entry's name.
	 */
	Icon getIcon();

	String getCollectionName();

	void setCollectionName(String name);

	/** Whether the entry can be selected in the list */
	boolean isSelectable();

	/** Whether the entry opens to show its children (a data collection) */
	boolean isExpandable();

	/** Whether the name can be edited in the list */
	boolean isEditable();

	/**
	 * True for data collections, false for the library, object types and scenes.
	 */
	boolean isDataCollection();

	/** The cached pixel width of the name as last drawn */
	int getTextWidth();

	/**
	 * Caches the width last measured for the name; the model never reads it.
	 */
	void setTextWidth(int width);
}
