/*
 * Exports a scene chosen by context: from a scene window it exports that window's own scene, and
 * from the library window it exports the item selected in the collections list. The scene manager
 * does the work and receives the owner as the parent window.
 */
package org.lorvotec.geowerks.eqis.app.gui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.lorvotec.geowerks.components.GWAction;
import org.lorvotec.geowerks.components.GWUtils;
import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.gui.CollectionsListItem;
import org.lorvotec.geowerks.eqis.app.gui.LibraryWindow;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneWindow;

public class ActionExportScene extends GWAction {

	public static final String ID = "Export Scene\u2026";
	public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_MASK | GWUtils.getActionMask());
	
	public ActionExportScene(Window owner) {
		super(owner);
		putValue(NAME, ID);
		putValue(ACCELERATOR_KEY, SHORTCUT);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (owner instanceof SceneWindow) {
			SceneWindow sceneWin = (SceneWindow)owner;
			AppController.getSceneManager().exportScene(sceneWin.getScene(), sceneWin);			
		} else if (owner instanceof LibraryWindow) {
			CollectionsListItem selectedItem = AppController.getLibraryCollectionList().getSelectedItem();
			// A collection or an empty selection is ignored, since only Scene items reach
			// exportScene; owners of any other window type also do nothing.
			if (selectedItem instanceof Scene) {
				AppController.getSceneManager().exportScene((Scene) selectedItem, owner);
			}
		}
	}
}
