package org.lorvotec.geowerks.eqis.app.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.objects.EqisCollection;

/**
 * Entries of a collections list.
 * <p>
 * Library mode: the library, each data collection (followed by its object types when it is
 * expanded), then every scene. Scene mode: the viewer and label collections, then each data
 * collection the scene holds, always followed by the object types the scene holds.
 * </p>
 * Entries are compared by identity.
 */
public class CollectionsListModel extends AbstractListModel<CollectionsListItem> {

	/** The scene shown, or null in library mode */
	private Scene scene;
	/**
	 * Replaced as a whole by rebuild and never edited in place, so a new list can be compared with
	 * it entry by entry by identity.
	 */
	private List<CollectionsListItem> entries = new ArrayList<CollectionsListItem>();
	/** Data collections opened in library mode */
	private Set<CollectionsListItem> expanded =
		Collections.newSetFromMap(new IdentityHashMap<CollectionsListItem, Boolean>());

	/**
	 * Library mode.
	 */
	public CollectionsListModel() {
		rebuild();
	}

	/**
	 * Scene mode.
	 * 
	 * @param scene the scene whose collections are listed
	 */
	public CollectionsListModel(Scene scene) {
		this.scene = scene;
		rebuild();
	}

	public int getSize() {
		return entries.size();
	}

	public CollectionsListItem getElementAt(int index) {
		return entries.get(index);
	}

	/** True when the model lists the library rather than a scene */
	boolean isLibraryMode() {
		return scene == null;
	}

	/**
	 * Recomputes the entries.
	 * 
	 * @return true if the entries changed (contentsChanged was fired)
	 */
	public boolean rebuild() {
		List<CollectionsListItem> items = scene == null ? getLibraryEntries() : getSceneEntries();
		// Identical entries in the same order need no event; equals is not used, only identity.
		if (sameEntries(items))
			return false;
		// Covers the longer of the old and new lists so rows that disappear are repainted too. For
		// example, 7 entries shrinking to 4 fires 0..6. Both lists empty never reaches here, so
		// the range is never 0..-1.
		int size = Math.max(entries.size(), items.size());
		entries = items;
		fireContentsChanged(this, 0, size - 1);
		return true;
	}

	/** The library's entries do not depend on objects; a scene's do */
	public boolean rebuildOnObjectAdd() {
		// Both rebuild in either mode; when nothing changed, rebuild fires no event.
		return rebuild();
	}

	public boolean rebuildOnObjectRemove() {
		return rebuild();
	}

	public void rebuildOnComponentAdd() {
		rebuild();
	}

	public void rebuildOnComponentRemove() {
		rebuild();
	}

	public boolean contains(EqisCollection collection) {
		return indexOf(collection) >= 0;
	}

	/**
	 * @return the index of the entry identical to item, or -1
	 */
	public int indexOf(Object item) {
		for (int i = 0; i < entries.size(); i++)
			if (entries.get(i) == item)
				return i;
		return -1;
	}

	/**
	 * Opens or closes the data collection at index (library mode only): its object types are
	 * inserted after it or removed.
	 */
	public void toggleCollection(int index) {
		// Scene mode ignores toggling because its data collections are always open. A bad index is
		// ignored.
		if (scene != null || index < 0 || index >= entries.size())
			return;
		CollectionsListItem item = entries.get(index);
		if (!item.isExpandable())
			return;
		// remove returns false when the collection was closed, so this pair flips its state.
		if (!expanded.remove(item))
			expanded.add(item);
		rebuild();
	}

	/**
	 * @return true if the entry at index is an open data collection
	 */
	public boolean isExpanded(int index) {
		if (index < 0 || index >= entries.size())
			return false;
		CollectionsListItem item = entries.get(index);
		if (!item.isExpandable())
			return false;
		// in a scene the data collections always show their types
		return scene != null || expanded.contains(item);
	}

	/**
	 * @return the indentation level of the entry at index: 1 for object types, else 0
	 */
	public int getIndent(int index) {
		if (index < 0 || index >= entries.size())
			return 0;
		CollectionsListItem item = entries.get(index);
		// Only object type IDs indent; the library, data collections, scenes and the viewer and
		// label collections stay at 0.
		if (item instanceof EqisCollection
				&& LibraryManager.isDataObjectID(((EqisCollection) item).getCollectionID()))
			return 1;
		return 0;
	}

	private List<CollectionsListItem> getLibraryEntries() {
		List<CollectionsListItem> items = new ArrayList<CollectionsListItem>();
		// The library always comes first, at index 0.
		items.add(LibraryManager.LIBRARY_COLLECTION);
		for (EqisCollection collection : getDataCollections()) {
			items.add(collection);
			if (expanded.contains(collection))
				addTypes(items, collection);
		}
		// Scenes come after all collections, whatever is expanded.
		items.addAll(AppController.getSceneManager().getScenes());
		return items;
	}

	private List<CollectionsListItem> getSceneEntries() {
		List<CollectionsListItem> items = new ArrayList<CollectionsListItem>();
		items.add(LibraryManager.VIEWER_COLLECTION);
		items.add(LibraryManager.LABEL_COLLECTION);
		for (EqisCollection collection : getDataCollections()) {
			// A data collection is listed only when the scene holds it. Its types are then listed
			// without any toggle.
			if (scene.containsCollectionType(collection)) {
				items.add(collection);
				addTypes(items, collection);
			}
		}
		return items;
	}

	/**
	 * Adds the object types of the collection; in scene mode only those the scene holds.
	 */
	private void addTypes(List<CollectionsListItem> items, EqisCollection collection) {
		List<EqisCollection> children = LibraryManager.getChildCollectionsByID(collection.getCollectionID());
		// A collection without children lists nothing under it.
		if (children == null)
			return;
		for (EqisCollection type : children) {
			// the collection itself comes first
			if (type == collection)
				continue;
			if (scene == null || scene.containsCollectionType(type))
				items.add(type);
		}
	}

	/**
	 * Keeps the order of the library's collection set, so the list order follows it.
	 */
	private static List<EqisCollection> getDataCollections() {
		List<EqisCollection> collections = new ArrayList<EqisCollection>();
		for (EqisCollection collection : LibraryManager.getCollectionSet())
			if (LibraryManager.isDataCollectionID(collection.getCollectionID()))
				collections.add(collection);
		return collections;
	}

	private boolean sameEntries(List<CollectionsListItem> items) {
		if (items.size() != entries.size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) != entries.get(i))
				return false;
		return true;
	}
}
