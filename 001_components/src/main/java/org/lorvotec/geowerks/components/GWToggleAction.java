package org.lorvotec.geowerks.components;

import java.awt.Window;

/**
 * An action with a selected state. Check-box menu items built from it follow
 * Action.SELECTED_KEY, so they show the state set here.
 */
public abstract class GWToggleAction extends GWAction {

	public GWToggleAction(Window owner) {
		super(owner);
		// Starts unselected, so bound check-box items start unticked.
		putValue(SELECTED_KEY, Boolean.FALSE);
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED_KEY, Boolean.valueOf(selected));
	}

	public boolean isSelected() {
		// Null or any non-Boolean value reads as unselected.
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}
}
