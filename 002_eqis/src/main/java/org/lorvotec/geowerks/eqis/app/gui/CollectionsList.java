package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.LibraryManager;
import org.lorvotec.geowerks.eqis.app.objects.EqisCollection;

/**
 * The sidebar list of collections. In the library, data collections open and close with a click
 * on their disclosure mark or a double click. A scene's name is edited in place (F2, or a double
 * click on the selected scene).
 */
public class CollectionsList extends JList<CollectionsListItem> {

	private static final int CELL_INSET = 4;
	private static final int INDENT_WIDTH = 14;
	private static final int MARK_WIDTH = 14;
	private static final int ICON_GAP = 4;
	private static final String MARK_CLOSED = "\u25b8";
	private static final String MARK_OPEN = "\u25be";

	/** The selection before the last model change */
	private CollectionsListItem lastItem;
	/**
	 * -1 when nothing is selected.
	 */
	private int lastIndex = -1;

	/** The in-place editor and the item it edits, null when not editing */
	private JTextField editor;
	private CollectionsListItem editingItem;

	public CollectionsList(CollectionsListModel model) {
		super(model);
		// entries that are not selectable are refused
		setSelectionModel(new DefaultListSelectionModel() {
			@Override
			public void setSelectionInterval(int index0, int index1) {
				if (isSelectableIndex(index1))
					super.setSelectionInterval(index0, index1);
			}

			@Override
			public void addSelectionInterval(int index0, int index1) {
				if (isSelectableIndex(index1))
					super.addSelectionInterval(index0, index1);
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new CollectionsCellRenderer());

		addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// This also runs for clearSelection, which sets lastItem to null and lastIndex to
				// -1.
				lastItem = getSelectedValue();
				lastIndex = getSelectedIndex();
			}
		});
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
			}

			public void intervalRemoved(ListDataEvent e) {
			}

			// Only changed contents restore the selection; additions and removals are not handled
			// here.
			public void contentsChanged(ListDataEvent e) {
				restoreSelection();
			}
		});
		addMouseListener(new MouseHandler());

		// one entry is selected at a time: the action key+A is left to the window's Select All
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, GWUtils.getActionMask()), "none");
		// F2 edits the selected entry; startEditing ignores -1 and entries that are not editable.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "editCollectionName");
		getActionMap().put("editCollectionName", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				startEditing(getSelectedIndex());
			}
		});
	}

	public CollectionsListModel getCollectionsModel() {
		return (CollectionsListModel) getModel();
	}

	public CollectionsListItem getSelectedItem() {
		return getSelectedValue();
	}

	public boolean isSceneSelected() {
		return getSelectedValue() instanceof Scene;
	}

	/**
	 * @return true if a collection (not a scene) is selected
	 */
	public boolean isCollectionSelected() {
		return getSelectedValue() instanceof EqisCollection;
	}

	private boolean isSelectableIndex(int index) {
		// The bounds check covers the -1 and out-of-range indices the selection model can be
		// given.
		return index >= 0 && index < getModel().getSize() && getModel().getElementAt(index).isSelectable();
	}

	/**
	 * After the entries changed, selects the previously selected entry again; when it is gone,
	 * its parent collection or the entry now at its place.
	 */
	private void restoreSelection() {
		// An edit in progress is dropped, not committed, because its entry may have moved.
		cancelEditing();
		CollectionsListModel model = getCollectionsModel();
		// Copied before any clearSelection below, which resets lastItem through the selection
		// listener.
		CollectionsListItem item = lastItem;
		if (item == null) {
			// With no remembered entry, the selection is cleared only when its index now lies past
			// the end.
			if (getSelectedIndex() >= model.getSize())
				clearSelection();
			return;
		}
		int index = model.indexOf(item);
		// A collection no longer listed gives way to its parent, when the parent is listed.
		if (index < 0 && item instanceof EqisCollection) {
			EqisCollection parent = LibraryManager.getParentCollectionByID(((EqisCollection) item).getCollectionID());
			if (parent != null)
				index = model.indexOf(parent);
		}
		// Otherwise the entry now at the old index, or the last one if the list got shorter:
		// lastIndex 7 with 5 entries gives 4.
		if (index < 0)
			index = Math.min(lastIndex, model.getSize() - 1);
		// The list is empty.
		if (index < 0) {
			clearSelection();
			return;
		}
		if (getSelectedIndex() == index) {
			if (model.getElementAt(index) == item)
				return;
			// same index, other entry: clear first so listeners hear of the change
			clearSelection();
		}
		// This goes through the filtering selection model, so a non-selectable entry at this index
		// is not selected.
		setSelectedIndex(index);
	}

	/** The x of the disclosure mark in a cell (library mode) */
	private int getMarkX(int index) {
		// Indent 2 gives 4 + 2 * 14 = 32 px.
		return CELL_INSET + getCollectionsModel().getIndent(index) * INDENT_WIDTH;
	}

	/** The x of the icon in a cell */
	private int getIconX(int index) {
		int x = getMarkX(index);
		if (getCollectionsModel().isLibraryMode())
			x += MARK_WIDTH;
		return x;
	}

	/** The x of the text in a cell */
	private int getTextX(int index) {
		int x = getIconX(index);
		Icon icon = getModel().getElementAt(index).getIcon();
		if (icon != null)
			x += icon.getIconWidth() + ICON_GAP;
		return x;
	}

	private boolean isOnMark(int index, MouseEvent e) {
		if (!getCollectionsModel().isLibraryMode() || !getModel().getElementAt(index).isExpandable())
			return false;
		Rectangle cell = getCellBounds(index, index);
		int x = e.getX() - cell.x;
		// Everything left of the mark's right edge counts, the indent included.
		return x < getMarkX(index) + MARK_WIDTH;
	}

	/**
	 * Puts a text field over the name of the editable entry at index.
	 */
	private void startEditing(int index) {
		if (index < 0 || index >= getModel().getSize())
			return;
		CollectionsListItem item = getModel().getElementAt(index);
		if (!item.isEditable())
			return;
		// Only one editor exists at a time; an open one is dropped without commit.
		cancelEditing();
		ensureIndexIsVisible(index);
		Rectangle cell = getCellBounds(index, index);
		if (cell == null)
			return;
		int x = getTextX(index) - 2;
		editingItem = item;
		editor = new JTextField(item.getCollectionName());
		editor.setFont(getFont());
		// The field is at least 40 px wide, even when the cell leaves less room.
		editor.setBounds(cell.x + x, cell.y, Math.max(cell.width - x, 40), cell.height);
		editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEditing(true);
			}
		});
		editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
		editor.getActionMap().put("cancelEditing", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				stopEditing(false);
			}
		});
		editor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as another window becoming active, keeps the editor
				// open.
				if (!e.isTemporary())
					stopEditing(false);
			}
		});
		add(editor);
		editor.selectAll();
		editor.requestFocusInWindow();
		repaint();
	}

	private void cancelEditing() {
		stopEditing(false);
	}

	/**
	 * Removes the editor; on commit, a new non-blank name is given to the item.
	 */
	private void stopEditing(boolean commit) {
		if (editor == null)
			return;
		JTextField field = editor;
		CollectionsListItem item = editingItem;
		// The fields are cleared before remove(): removing the focused field fires focusLost,
		// which calls back here and must return at once.
		editor = null;
		editingItem = null;
		// Read before removal, since afterwards the field no longer owns the focus; the list takes
		// focus back only if the editor had it.
		boolean hadFocus = field.isFocusOwner();
		remove(field);
		repaint();
		if (hadFocus)
			requestFocusInWindow();
		String name = field.getText().trim();
		// A blank or unchanged name is not written.
		if (commit && name.length() > 0 && !name.equals(item.getCollectionName()))
			item.setCollectionName(name);
	}

	/**
	 * Disclosure marks, double clicks.
	 */
	private class MouseHandler extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e))
				return;
			int index = getIndexAt(e);
			// The toggle happens on press; mouseClicked ignores the mark, so a double click on it
			// toggles once per press.
			if (index >= 0 && isOnMark(index, e))
				getCollectionsModel().toggleCollection(index);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2)
				return;
			int index = getIndexAt(e);
			if (index < 0 || isOnMark(index, e))
				return;
			CollectionsListItem item = getModel().getElementAt(index);
			// An editable entry is edited only when it is already selected; otherwise an
			// expandable entry opens or closes.
			if (item.isEditable() && index == getSelectedIndex())
				startEditing(index);
			else if (item.isExpandable())
				getCollectionsModel().toggleCollection(index);
		}

		/** The index of the cell under the mouse, or -1 */
		private int getIndexAt(MouseEvent e) {
			// locationToIndex also returns the nearest cell for points below the last one; the
			// bounds check rejects them.
			int index = locationToIndex(e.getPoint());
			if (index < 0)
				return -1;
			Rectangle cell = getCellBounds(index, index);
			return cell != null && cell.contains(e.getPoint()) ? index : -1;
		}
	}

	/**
	 * Indentation, disclosure mark (library mode), icon and name.
	 */
	private class CollectionsCellRenderer extends DefaultListCellRenderer {

		private String mark;
		private int markX;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// The renderer is shared by all cells, so the mark from the previous cell is reset.
			mark = null;
			if (!(value instanceof CollectionsListItem))
				return this;
			CollectionsListItem item = (CollectionsListItem) value;
			CollectionsListModel model = getCollectionsModel();
			setText(item.getCollectionName());
			setIcon(item.getIcon());
			setIconTextGap(ICON_GAP);
			// Non-selectable entries are drawn disabled.
			setEnabled(list.isEnabled() && item.isSelectable());
			markX = getMarkX(index);
			if (model.isLibraryMode() && item.isExpandable())
				mark = model.isExpanded(index) ? MARK_OPEN : MARK_CLOSED;
			// The left border moves the icon past the indent and the mark column; the mark is
			// painted into that margin.
			setBorder(BorderFactory.createEmptyBorder(2, getIconX(index), 2, 4));
			String text = getText();
			item.setTextWidth(text == null ? 0 : getFontMetrics(getFont()).stringWidth(text));
			return this;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (mark != null) {
				g.setColor(getForeground());
				g.setFont(getFont());
				FontMetrics fm = g.getFontMetrics();
				// Centres the mark vertically: height 20, font height 16 and ascent 12 put the
				// baseline at 2 + 12 = 14.
				g.drawString(mark, markX, (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
			}
		}
	}
}
