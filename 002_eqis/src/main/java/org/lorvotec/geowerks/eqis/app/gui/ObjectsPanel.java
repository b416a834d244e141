package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The lower part of a scene's sidebar: shows either the objects of the selected collection or the
 * viewer components / labels.
 */
public class ObjectsPanel extends JPanel {

	private static final String OBJECTS_CARD = "objects";
	private static final String COMPONENTS_CARD = "components";

	private CardLayout cards;
	private ObjectsList objectsList;
	private SceneComponentList componentsList;
	/**
	 * Kept here because CardLayout gives no way to ask which card is visible.
	 */
	private boolean objectsShowing;

	/**
	 * @param window the scene window holding the panel
	 */
	ObjectsPanel(SceneWindow window) {
		cards = new CardLayout();
		setLayout(cards);
		objectsList = new ObjectsList(window);
		componentsList = new SceneComponentList(window);
		// These card names must match the ones passed to cards.show in showObjects.
		add(new JScrollPane(objectsList), OBJECTS_CARD);
		add(new JScrollPane(componentsList), COMPONENTS_CARD);
		// Goes through showObjects so that objectsShowing starts true, matching the card on
		// screen.
		showObjects(true);
	}

	public ObjectsList getObjectsList() {
		return objectsList;
	}

	public SceneComponentList getComponentsList() {
		return componentsList;
	}

	/**
	 * Shows the objects list when true, the components list otherwise.
	 */
	public void showObjects(boolean show) {
		objectsShowing = show;
		cards.show(this, show ? OBJECTS_CARD : COMPONENTS_CARD);
	}

	/**
	 * Returns true when the objects list is showing.
	 */
	public boolean objectsShowing() {
		return objectsShowing;
	}
}
