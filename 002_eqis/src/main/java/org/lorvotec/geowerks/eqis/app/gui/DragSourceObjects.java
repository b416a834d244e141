package org.lorvotec.geowerks.eqis.app.gui;

import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;

/**
 * A component where objects are picked, for instance to add them to a scene.
 */
public interface DragSourceObjects {

	/** The picked objects (possibly none) */
	AbstractEqisObject[] getSelectedObjects();
}
