package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;

/**
 * The objects of the collection selected in a scene's sidebar. Hidden objects are greyed out, and
 * objects whose data is being refreshed show a rotating marker.
 */
public class ObjectsList extends JList<AbstractEqisObject> implements DragSourceObjects {

	private SceneWindow parentWindow;
	private ObjectsListModel model;
	private JPopupMenu popup;
	private JMenuItem showHideItem;
	private JMenu addToSceneMenu;
	// true when the Show/Hide item shows the selection
	private boolean showItem;

	/**
	 * @param window the scene window holding the list
	 */
	ObjectsList(SceneWindow window) {
		parentWindow = window;
		model = new ObjectsListModel();
		setModel(model);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setCellRenderer(new ObjectCellRenderer());
		buildContextualMenu();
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

	public ObjectsListModel getObjectsModel() {
		return model;
	}

	public SceneWindow getParentWindow() {
		return parentWindow;
	}

	/**
	 * Returns the selected objects (possibly none).
	 */
	public AbstractEqisObject[] getSelectedObjects() {
		List<AbstractEqisObject> selected = getSelectedValuesList();
		return selected.toArray(new AbstractEqisObject[selected.size()]);
	}

	/**
	 * Selects the given object and scrolls to it; null clears the selection.
	 */
	public void setSelectedObject(AbstractEqisObject obj) {
		if (obj == null) {
			clearSelection();
			return;
		}
		// Scrolls so the object is visible.
		setSelectedValue(obj, true);
	}

	/**
	 * Selects every row.
	 */
	public void selectAll() {
		int size = model.getSize();
		// Selects nothing for an empty list, avoiding the interval 0..-1.
		if (size > 0)
			setSelectionInterval(0, size - 1);
	}

	/**
	 * Makes the Show/Hide item reflect the selection's displayed state and repaints the rows.
	 */
	public void updateContextualMenu() {
		// Show when any selected object is hidden; Hide when all are displayed or have no
		// geometry. For example, one hidden out of three gives Show.
		showItem = false;
		for (AbstractEqisObject obj : getSelectedObjects()) {
			AbstractEqisGeometry geometry = getGeometry(obj);
			if (geometry != null && !geometry.isDisplayed()) {
				showItem = true;
				break;
			}
		}
		showHideItem.setText(showItem ? "Show" : "Hide");
		// Repainting brings the greyed rows in line with the new state.
		repaint();
	}

	private void buildContextualMenu() {
		popup = new JPopupMenu();

		showHideItem = new JMenuItem("Hide");
		showHideItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showItem is read at click time: true shows the selection, false hides it.
				getScene().displaySelectedObjects(showItem);
			}
		});
		popup.add(showHideItem);

		JMenuItem refreshItem = new JMenuItem("Refresh");
		refreshItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getScene().refreshSelectedObjects();
			}
		});
		popup.add(refreshItem);

		addToSceneMenu = new JMenu("Add to Scene");
		popup.add(addToSceneMenu);

		popup.addSeparator();
		JMenuItem removeItem = new JMenuItem("Remove" + GWUtils.U_ELLIPSES);
		removeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getScene().confirmRemoveObjects(false);
			}
		});
		popup.add(removeItem);
	}

	/**
	 * Shows the contextual menu on a popup trigger, selecting the row under the mouse first when
	 * it is not selected.
	 */
	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		int index = locationToIndex(e.getPoint());
		if (index >= 0) {
			Rectangle cell = getCellBounds(index, index);
			// locationToIndex gives the nearest row even for a click below the last one. The
			// bounds check keeps that click from selecting it.
			if (cell != null && cell.contains(e.getPoint()) && !isSelectedIndex(index))
				setSelectedIndex(index);
		}
		// No menu without a selection.
		if (isSelectionEmpty())
			return;
		requestFocusInWindow();
		updateContextualMenu();

		// one entry per other scene
		addToSceneMenu.removeAll();
		for (Scene other : AppController.getSceneManager().getScenes()) {
			// The current scene is left out, since its objects are already in it.
			if (other != getScene())
				addToSceneMenu.add(other.getPopupMenuItem(this));
		}
		// Disabled when no other scene exists.
		addToSceneMenu.setEnabled(addToSceneMenu.getItemCount() > 0);

		popup.show(this, e.getX(), e.getY());
	}

	private Scene getScene() {
		return parentWindow.getScene();
	}

	private AbstractEqisGeometry getGeometry(AbstractEqisObject obj) {
		return getScene().getGeometryForID(obj.getObjectID());
	}

	/**
	 * Shows an object's name, grey when hidden, with a rotating marker while it refreshes.
	 */
	private class ObjectCellRenderer extends DefaultListCellRenderer {

		private boolean refreshing;
		private int frame;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// super sets the selection colours and font first; the text and foreground set below
			// override them.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Reset for every cell because one renderer paints all rows.
			refreshing = false;
			if (value instanceof AbstractEqisObject) {
				AbstractEqisObject obj = (AbstractEqisObject) value;
				setText(obj.getCollectionName());
				AbstractEqisGeometry geometry = getGeometry(obj);
				if (geometry != null) {
					if (!geometry.isDisplayed())
						setForeground(isSelected ? blend(list.getSelectionForeground(), list.getSelectionBackground())
								: Color.GRAY);
					if (geometry.isRefreshing()) {
						refreshing = true;
						// The scene's frame number drives the wedge's angle.
						frame = getScene().getFrameNumber();
					}
				}
			}
			return this;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (!refreshing)
				return;
			// a disk with a wedge turning one sixth per frame
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The diameter is at most 10 and at least 4 pixels less than the row height. For
			// example, a 16-pixel row gives 10 and a 12-pixel row gives 8.
			int d = Math.min(10, getHeight() - 4);
			// 4 pixels in from the right edge, centred vertically.
			int x = getWidth() - d - 4;
			int y = (getHeight() - d) / 2;
			g2.setColor(Color.LIGHT_GRAY);
			g2.fillOval(x, y, d, d);
			g2.setColor(Color.DARK_GRAY);
			// A 60-degree clockwise wedge starting at 90 - 60 * frame degrees, so six frames make
			// one turn. For example, frame 1 spans 30 down to -30.
			g2.fillArc(x, y, d, d, 90 - frame * 60, -60);
			g2.dispose();
		}

		private Color blend(Color a, Color b) {
			return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
		}
	}
}
