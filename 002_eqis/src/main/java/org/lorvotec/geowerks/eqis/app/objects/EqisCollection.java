package org.lorvotec.geowerks.eqis.app.objects;

import org.lorvotec.geowerks.eqis.app.gui.CollectionsListItem;

/**
 * A collection of the data model: the library, the viewer collections, the data collections
 * and the object types.
 */
public interface EqisCollection extends CollectionsListItem {

	/** @return The collection's ID constant. */
	int getCollectionID();

	/** @return The name of the folder holding the collection's data files. */
	String getFolderName();

}
