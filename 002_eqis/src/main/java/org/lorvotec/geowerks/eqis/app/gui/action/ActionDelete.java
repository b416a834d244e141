/*
 * Routes the Delete key to the removal that fits the owning window. In the library window the
 * target is the collections list or the library table, chosen by which one has focus or, failing
 * that, which one the library ActionManager last saw focused; in a scene window it is the objects
 * list or the components list. Each removal goes through a confirm call rather than deleting
 * directly.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsList;
import org.lorvotec.geowerks.eqis.app.gui.LibraryTable;
import org.lorvotec.geowerks.eqis.app.gui.LibraryWindow;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

public class ActionDelete extends GWAction {
	
	public static final String ID = "Delete";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

	public ActionDelete(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (owner instanceof LibraryWindow) {
			CollectionsList cList = AppController.getLibraryCollectionList();
			LibraryTable lTable = AppController.getLibraryTable();
			ActionManager actionManager = AppController.getLibraryActionManager();

			// Live focus wins over the remembered component, so the fallback branches below run
			// only when neither the list nor the table holds focus at trigger time.
			if (cList.isFocusOwner()) {
				if (cList.isSceneSelected())
					AppController.getSceneManager().confirmDeleteScene();
			} else if (lTable.isFocusOwner()) {
				// Each else-if binds to the inner scene check: rows leave the selected scene when
				// a scene is selected, are deleted from the library when a collection is, and
				// nothing happens otherwise.
				if (lTable.hasSelection()) 
					if (cList.isSceneSelected())
						((Scene) AppController.getLibraryCollectionList().getSelectedItem()).confirmRemoveObjects(true);
					else if (cList.isCollectionSelected()) 
						AppController.getLibraryManager().confirmDeleteObjects();
			} else if (actionManager.previouslyFocusedComponent().equals(cList)) {
				if (cList.isSceneSelected())
					AppController.getSceneManager().confirmDeleteScene();
			} else if (actionManager.previouslyFocusedComponent().equals(lTable)) {
				if (lTable.hasSelection())
					if (cList.isSceneSelected())
						((Scene) AppController.getLibraryCollectionList().getSelectedItem()).confirmRemoveObjects(true);
					else if (cList.isCollectionSelected())
						AppController.getLibraryManager().confirmDeleteObjects();
			}
		} else if (owner instanceof SceneWindow) {
			Scene scene = ((SceneWindow) owner).getScene();
			// An empty selection makes the key a no-op here, so no confirmation prompt opens when
			// nothing is chosen.
			if (scene.getObjectsPanel().objectsShowing()) {			
				if (!scene.getObjectsList().isSelectionEmpty()) scene.confirmRemoveObjects(false);
			} else {
				if (!scene.getComponentsList().showingComponents() && !scene.getComponentsList().isSelectionEmpty()) scene.confirmRemoveLabel();
			}
		}
	}
}
