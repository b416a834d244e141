package org.lorvotec.geowerks.components;

import java.awt.Font;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Labels and combo boxes in the application's sizes.
 */
public class GWComponents {

	/** NORMAL is the look and feel's font size, SMALL two points less. */
	public enum Size {NORMAL, SMALL}

	/**
	 * Holds only static factories, so it is never instantiated.
	 */
	private GWComponents() {
	}

	public static JLabel getLabel(String text, boolean bold, Size size) {
		JLabel label = new JLabel(text);
		label.setFont(getFont(UIManager.getFont("Label.font"), bold, size));
		return label;
	}

	/**
	 * Returns a combo box whose model is a DefaultComboBoxModel.
	 * 
	 * @param items the first items, or null for none
	 * @param listener notified of selection changes, or null
	 * @param toolTip the tool tip, or null
	 */
	public static JComboBox getComboBox(Object[] items, ItemListener listener, Size size, String toolTip) {
		// Without items the model starts empty; items can still be added through the model later.
		DefaultComboBoxModel model = items == null ? new DefaultComboBoxModel() : new DefaultComboBoxModel(items);
		JComboBox box = new JComboBox(model);
		box.setFont(getFont(UIManager.getFont("ComboBox.font"), false, size));
		if (listener != null)
			box.addItemListener(listener);
		if (toolTip != null)
			box.setToolTipText(toolTip);
		return box;
	}

	private static Font getFont(Font base, boolean bold, Size size) {
		// Falls back to a 12-point Dialog font when the look and feel defines none, so SMALL then
		// gives 10 points.
		if (base == null)
			base = new Font(Font.DIALOG, Font.PLAIN, 12);
		// A 13-point base gives 13 points for NORMAL and 11 for SMALL.
		float points = base.getSize2D() - (size == Size.SMALL ? 2f : 0f);
		return base.deriveFont(bold ? Font.BOLD : Font.PLAIN, points);
	}
}
