package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import org.jdom.Element;
import org.lorvotec.geowerks.components.GWUtils;

/**
 * The view's background colour, from the element's "color" attribute.
 */
public class SceneComponentBackground extends SceneComponent {

	private static final Color DEFAULT_COLOR = new Color(12, 24, 48);

	public SceneComponentBackground(Element element) {
		super(element);
	}

	@Override
	public String getName() {
		return "Background";
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		g.setColor(getColor());
		// Covers the whole canvas, including the black that SceneCanvas paints beneath it.
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/**
	 * Returns the stored colour, or the default dark blue when it is missing or unreadable.
	 */
	private Color getColor() {
		String value = getElement().getAttributeValue("color");
		if (value == null)
			return DEFAULT_COLOR;
		try {
			Color color = GWUtils.stringToColor(value);
			// An unreadable value falls back to the default rather than breaking the paint.
			return color != null ? color : DEFAULT_COLOR;
		} catch (NumberFormatException ex) {
			return DEFAULT_COLOR;
		}
	}
}
