package org.lorvotec.geowerks.eqis.app.gui;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * The viewer components or the labels of a scene, as listed in its sidebar.
 */
public class SceneComponentListModel extends AbstractListModel<SceneComponent> {

	/** What the list holds */
	public enum Type {
		COMPONENTS, LABELS
	}

	private ArrayList<SceneComponent> components = new ArrayList<SceneComponent>();
	private Type type = Type.COMPONENTS;

	/**
	 * Replaces the listed components (copied); the list's selection is cleared.
	 */
	public void setModelData(ArrayList<? extends SceneComponent> data, Type type) {
		// The list is replaced before the removal is fired, so listeners that ask for the size
		// during the event already get 0.
		int oldSize = components.size();
		components = new ArrayList<SceneComponent>();
		this.type = type;
		// removing and adding lets the list adjust its selection to the new rows
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		// Null data leaves the list empty, so only the removal is fired.
		if (data != null)
			components.addAll(data);
		// Empty data fires no add event, because an interval from 0 to -1 is not valid.
		if (components.size() > 0)
			fireIntervalAdded(this, 0, components.size() - 1);
	}

	public Type getType() {
		return type;
	}

	public int getSize() {
		return components.size();
	}

	public SceneComponent getElementAt(int index) {
		return components.get(index);
	}
}
