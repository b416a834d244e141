package org.lorvotec.geowerks.eqis.app.gui;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;

/**
 * The library table's rows: one object a row, sorted by name. Not editable.
 */
public class LibraryTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = {"Name", "Type", "Version"};

	/** Orders objects by name, ignoring case */
	private static final Comparator<AbstractEqisObject> NAME_ORDER = new Comparator<AbstractEqisObject>() {
		public int compare(AbstractEqisObject a, AbstractEqisObject b) {
			// Null names compare as "", so such objects sort first.
			return String.CASE_INSENSITIVE_ORDER.compare(nameOf(a), nameOf(b));
		}
	};

	private AbstractEqisObject[] objects = new AbstractEqisObject[0];

	LibraryTableModel() {
	}

	/**
	 * Shows the given objects (a copy, sorted by name).
	 */
	public void setModelData(AbstractEqisObject[] data) {
		// Sorting a copy leaves the caller's array in its order; null shows an empty table.
		objects = data == null ? new AbstractEqisObject[0] : data.clone();
		Arrays.sort(objects, NAME_ORDER);
		fireTableDataChanged();
	}

	/**
	 * @return the object shown in the row
	 */
	public AbstractEqisObject getObjectAt(int row) {
		// No bounds check; the row must be below getRowCount.
		return objects[row];
	}

	public int getRowCount() {
		return objects.length;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		AbstractEqisObject object = objects[row];
		switch (column) {
		case 0:
			return object.getCollectionName();
		case 1:
			return object.getTypeName();
		// Column 2, the version. Any index past the last column also lands here.
		default:
			return object.getVersion();
		}
	}

	private static String nameOf(AbstractEqisObject object) {
		String name = object.getCollectionName();
		return name == null ? "" : name;
	}
}
