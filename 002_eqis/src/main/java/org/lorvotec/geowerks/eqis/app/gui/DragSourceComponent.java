package org.lorvotec.geowerks.eqis.app.gui;

/**
 * A component where scene components are picked, for instance to add a label to another scene.
 */
public interface DragSourceComponent {
}
