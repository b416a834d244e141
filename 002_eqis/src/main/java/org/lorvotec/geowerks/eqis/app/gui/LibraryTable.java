package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;

/**
 * The library's object table, with a contextual menu to add the selected objects to a scene.
 */
public class LibraryTable extends JTable implements DragSourceObjects {

	private JPopupMenu popup;
	private JMenu addToSceneMenu;

	LibraryTable() {
		super(new LibraryTableModel());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setFillsViewportHeight(true);
		setShowGrid(false);
		getTableHeader().setReorderingAllowed(false);
		GWUtils.disableTableFocusTraversal(this);

		popup = new JPopupMenu();
		addToSceneMenu = new JMenu("Add to Scene");
		popup.add(addToSceneMenu);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
		});
	}

	public LibraryTableModel getTableModel() {
		return (LibraryTableModel) getModel();
	}

	/**
	 * Returns the objects of the selected rows (possibly none).
	 */
	public AbstractEqisObject[] getSelectedObjects() {
		int[] rows = getSelectedRows();
		AbstractEqisObject[] selected = new AbstractEqisObject[rows.length];
		for (int i = 0; i < rows.length; i++)
			selected[i] = getTableModel().getObjectAt(rows[i]);
		return selected;
	}

	public boolean hasSelection() {
		return getSelectedRowCount() > 0;
	}

	/**
	 * Shows the contextual menu on a popup trigger, selecting the row under the mouse first when
	 * it is not selected.
	 */
	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		int row = rowAtPoint(e.getPoint());
		// A right click outside the selection selects that row alone. A click inside keeps a
		// multi-row selection.
		if (row >= 0 && !isRowSelected(row))
			setRowSelectionInterval(row, row);
		requestFocusInWindow();

		// one entry per scene
		addToSceneMenu.removeAll();
		List<Scene> scenes = AppController.getSceneManager().getScenes();
		for (Scene scene : scenes)
			addToSceneMenu.add(scene.getPopupMenuItem(this));
		// Disabled with no scenes or no selected rows; the scene entries are still listed.
		addToSceneMenu.setEnabled(!scenes.isEmpty() && hasSelection());

		popup.show(this, e.getX(), e.getY());
	}
}
