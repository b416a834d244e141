package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.lorvotec.geowerks.eqis.app.AppController;

/**
 * The viewer components or the labels of a scene, listed in its sidebar. Hidden components are
 * greyed out.
 */
public class SceneComponentList extends JList<SceneComponent> implements DragSourceComponent {

	private SceneWindow parentWindow;
	private SceneComponentListModel model;
	private JPopupMenu popup;
	private JMenuItem showHideItem;
	private JMenu addToSceneMenu;
	// true when the Show/Hide item shows the selected component
	private boolean showItem;

	/**
	 * @param window the scene window holding the list
	 */
	SceneComponentList(SceneWindow window) {
		parentWindow = window;
		model = new SceneComponentListModel();
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ComponentCellRenderer());
		buildContextualMenu();
		// Both press and release are checked because platforms differ in which one is the popup
		// trigger.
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

	public SceneComponentListModel getComponentListModel() {
		return model;
	}

	/**
	 * Returns the selected component, or null.
	 */
	public SceneComponent getSelectedComponent() {
		return getSelectedValue();
	}

	/**
	 * Selects the given component and scrolls to it; null clears the selection.
	 */
	public void setSelectedComponent(SceneComponent component) {
		if (component == null) {
			clearSelection();
			return;
		}
		setSelectedValue(component, true);
	}

	/**
	 * Returns true when the list shows the viewer components, false when it shows labels.
	 */
	public boolean showingComponents() {
		return model.getType() == SceneComponentListModel.Type.COMPONENTS;
	}

	/**
	 * Makes the Show/Hide item (and the Inspector showing the selected component) reflect the
	 * selected component and repaints the rows.
	 */
	public void updateContextualMenu() {
		SceneComponent component = getSelectedComponent();
		// With no selection the item reads Hide.
		showItem = component != null && !component.isDisplayed();
		showHideItem.setText(showItem ? "Show" : "Hide");
		if (component != null)
			AppController.getInspector().updateWithSceneComponent(component, parentWindow.getScene());
		// Repaints so the greying of hidden rows follows changes to their displayed state.
		repaint();
	}

	private void buildContextualMenu() {
		popup = new JPopupMenu();
		showHideItem = new JMenuItem("Hide");
		showHideItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses showItem as last set by updateContextualMenu, which runs before the menu is
				// shown.
				parentWindow.getScene().displaySelectedObjects(showItem);
			}
		});
		popup.add(showHideItem);
		addToSceneMenu = new JMenu("Add to Scene");
	}

	/**
	 * Shows the contextual menu on a popup trigger, selecting the row under the mouse first.
	 */
	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		int index = locationToIndex(e.getPoint());
		if (index >= 0) {
			Rectangle cell = getCellBounds(index, index);
			// Only a press inside a row selects it, since locationToIndex also returns the nearest
			// row for points below the last.
			if (cell != null && cell.contains(e.getPoint()) && !isSelectedIndex(index))
				setSelectedIndex(index);
		}
		SceneComponent component = getSelectedComponent();
		// No menu when nothing is selected, e.g. a right-click on empty space with no prior
		// selection.
		if (component == null)
			return;
		requestFocusInWindow();
		updateContextualMenu();

		// a label may be copied into the other scenes
		popup.remove(addToSceneMenu);
		// Removed every time and re-added only for labels, so the submenu never lingers for other
		// components.
		if (component instanceof SceneComponentLabel) {
			addToSceneMenu.removeAll();
			Scene scene = parentWindow.getScene();
			for (Scene other : AppController.getSceneManager().getScenes()) {
				if (other != scene)
					addToSceneMenu.add(other.getPopupMenuItem(this));
			}
			// With no other scene open the submenu is shown but disabled.
			addToSceneMenu.setEnabled(addToSceneMenu.getItemCount() > 0);
			popup.add(addToSceneMenu);
		}

		popup.show(this, e.getX(), e.getY());
	}

	/**
	 * Shows a component's name, grey when hidden.
	 */
	private static class ComponentCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof SceneComponent) {
				SceneComponent component = (SceneComponent) value;
				setText(component.getName());
				// Selected rows keep the selection colours so their text stays readable.
				if (!component.isDisplayed() && !isSelected)
					setForeground(Color.GRAY);
			}
			return this;
		}
	}
}
