package org.lorvotec.geowerks.eqis.app.gui;

import javax.swing.AbstractListModel;

import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;

/**
 * The objects of the collection selected in a scene's sidebar.
 */
public class ObjectsListModel extends AbstractListModel<AbstractEqisObject> {

	private AbstractEqisObject[] objects = new AbstractEqisObject[0];

	/**
	 * Replaces the listed objects; the list's selection is cleared.
	 */
	public void setModelData(AbstractEqisObject[] data) {
		int oldSize = objects.length;
		// Emptied before the removal event so that a listener querying the model during it sees
		// zero rows.
		objects = new AbstractEqisObject[0];
		// removing and adding lets the list adjust its selection to the new rows
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		// The array is cloned, so later writes into the caller's array don't change the rows; null
		// gives no rows.
		objects = data != null ? data.clone() : new AbstractEqisObject[0];
		if (objects.length > 0)
			fireIntervalAdded(this, 0, objects.length - 1);
	}

	public int getSize() {
		return objects.length;
	}

	public AbstractEqisObject getElementAt(int index) {
		return objects[index];
	}

	/**
	 * Returns the row of the given object, or -1.
	 */
	public int indexOf(Object obj) {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].equals(obj))
				return i;
		}
		return -1;
	}
}
