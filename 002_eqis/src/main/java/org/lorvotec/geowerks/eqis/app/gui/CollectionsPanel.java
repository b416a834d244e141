package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds a collections list in a scroll pane.
 */
public class CollectionsPanel extends JPanel {

	private CollectionsList list;

	/**
	 * @param model the entries: library mode or a scene's
	 */
	public CollectionsPanel(CollectionsListModel model) {
		super(new BorderLayout());
		list = new CollectionsList(model);
		JScrollPane scroll = new JScrollPane(list);
		// No border on the scroll pane, so the list sits flush with its container.
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);
	}

	public CollectionsList getList() {
		return list;
	}
}
