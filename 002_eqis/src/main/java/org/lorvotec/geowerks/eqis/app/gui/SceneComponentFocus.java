/*
 * Draws a cross at the navigation's focal point, or nothing when the canvas has no navigation yet.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.jdom.Element;

/**
 * A cross marking the navigation's focal point.
 */
public class SceneComponentFocus extends SceneComponent {

	private static final double ARM = 9.0;

	public SceneComponentFocus(Element element) {
		super(element);
	}

	@Override
	public String getName() {
		return "Focal Point";
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		SceneNavigation nav = canvas.getNavigation();
		if (nav == null)
			return;
		// With zero latitude and longitude offsets, toScreen places this at the canvas centre.
		Point2D.Double p = canvas.toScreen(nav.getFocalPointLatitude(), nav.getFocalPointLongitude());
		// Each arm reaches 9 px from the centre, an 18 px cross.
		Line2D h = new Line2D.Double(p.x - ARM, p.y, p.x + ARM, p.y);
		Line2D v = new Line2D.Double(p.x, p.y - ARM, p.x, p.y + ARM);
		// dark outline under a light cross, visible on any background
		g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(new Color(0, 0, 0, 160));
		g.draw(h);
		g.draw(v);
		// Same lines again, thinner and yellow, over the outline.
		g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(new Color(255, 230, 90));
		g.draw(h);
		g.draw(v);
	}
}
