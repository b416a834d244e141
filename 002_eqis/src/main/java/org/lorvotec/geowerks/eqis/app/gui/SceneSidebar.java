package org.lorvotec.geowerks.eqis.app.gui;

import javax.swing.JSplitPane;

/**
 * The left side of a scene window: the scene's collections on top, the objects panel below.
 */
public class SceneSidebar extends JSplitPane {

	private CollectionsPanel collectionsPanel;
	private ObjectsPanel objectsPanel;

	SceneSidebar(CollectionsPanel collectionsPanel, ObjectsPanel objectsPanel) {
		super(JSplitPane.VERTICAL_SPLIT, collectionsPanel, objectsPanel);
		this.collectionsPanel = collectionsPanel;
		this.objectsPanel = objectsPanel;
		// The divider starts 200 px from the top. The collections get 30% of any extra height and
		// the objects panel gets the rest.
		setDividerLocation(200);
		setResizeWeight(0.3);
		setContinuousLayout(true);
		setBorder(null);
	}

	public CollectionsPanel getCollectionsPanel() {
		return collectionsPanel;
	}

	public ObjectsPanel getObjectsPanel() {
		return objectsPanel;
	}
}
