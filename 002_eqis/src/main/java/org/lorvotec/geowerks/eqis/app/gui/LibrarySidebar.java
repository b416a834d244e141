package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The left side of the library window: the library's collections and the scenes.
 */
public class LibrarySidebar extends JPanel {

	private CollectionsPanel collectionsPanel;

	LibrarySidebar(CollectionsPanel collectionsPanel) {
		super(new BorderLayout());
		this.collectionsPanel = collectionsPanel;
		// The collections fill the sidebar.
		add(collectionsPanel, BorderLayout.CENTER);
	}

	public CollectionsPanel getCollectionsPanel() {
		return collectionsPanel;
	}
}
