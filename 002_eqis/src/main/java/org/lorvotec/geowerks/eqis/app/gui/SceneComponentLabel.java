package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

/**
 * A text placed at a latitude and longitude. Everything is kept as attributes of the label
 * element: id, text, latitude, longitude.
 */
public class SceneComponentLabel extends SceneComponent {

	private static final double DOT = 5.0;

	public SceneComponentLabel(Element label) {
		super(label);
	}

	/**
	 * Returns the label's ID within its scene, or 0 when it has none.
	 */
	public int getID() {
		try {
			// A missing id gives null, which parseInt rejects with NumberFormatException, so it
			// also reads as 0.
			return Integer.parseInt(getElement().getAttributeValue("id"));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Returns a detached copy of the label element, for adding the label to another scene.
	 */
	public Element getSource() {
		// Cloned so that the other scene owns its element, and edits there leave this label
		// unchanged.
		return (Element) getElement().clone();
	}

	public String getText() {
		String text = getElement().getAttributeValue("text");
		return text != null ? text : "";
	}

	public void setText(String text) {
		getElement().setAttribute("text", text != null ? text : "");
		repaint();
	}

	public double getLatitude() {
		return readDouble("latitude");
	}

	public void setLatitude(double latitude) {
		// Stored as text; Double.toString reads back exactly through readDouble.
		getElement().setAttribute("latitude", Double.toString(latitude));
		repaint();
	}

	public double getLongitude() {
		return readDouble("longitude");
	}

	public void setLongitude(double longitude) {
		getElement().setAttribute("longitude", Double.toString(longitude));
		repaint();
	}

	@Override
	public String getName() {
		String text = getText();
		// A blank text falls back to the ID, e.g. "Label 3".
		return StringUtils.isBlank(text) ? "Label " + getID() : text;
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		Point2D.Double p = canvas.toScreen(getLatitude(), getLongitude());
		Ellipse2D dot = new Ellipse2D.Double(p.x - DOT / 2, p.y - DOT / 2, DOT, DOT);
		g.setColor(Color.WHITE);
		g.fill(dot);
		g.setColor(Color.BLACK);
		g.draw(dot);

		String text = getText();
		if (text.length() == 0)
			return;
		g.setFont(g.getFont().deriveFont(Font.BOLD, 12f));
		float x = (float) (p.x + DOT);
		// Moves the baseline down by half the ascent, so the text sits roughly centred on the dot.
		float y = (float) (p.y + g.getFontMetrics().getAscent() / 2.0 - 1);
		// shadow, then the text
		g.setColor(new Color(0, 0, 0, 180));
		g.drawString(text, x + 1, y + 1);
		g.setColor(Color.WHITE);
		g.drawString(text, x, y);
	}

	/**
	 * Returns the attribute as a number, 0 when missing or unreadable.
	 */
	private double readDouble(String attribute) {
		try {
			// A missing attribute is null, which Double.parseDouble rejects with
			// NullPointerException rather than NumberFormatException.
			return Double.parseDouble(getElement().getAttributeValue(attribute));
		} catch (NullPointerException ex) {
			return 0.0;
		} catch (NumberFormatException ex) {
			return 0.0;
		}
	}
}
