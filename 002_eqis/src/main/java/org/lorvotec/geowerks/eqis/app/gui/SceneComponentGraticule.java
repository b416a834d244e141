package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.math.BigDecimal;

import org.jdom.Element;
import org.lorvotec.geowerks.components.GWUtils;

/**
 * Latitude and longitude lines, spaced from the zoom so that they stay apart, labelled in degrees.
 */
public class SceneComponentGraticule extends SceneComponent {

	private static final double[] STEPS = { 0.1, 0.25, 0.5, 1, 2, 5, 10, 15, 30 };
	private static final double MIN_SPACING = 60.0;
	private static final Color LINE_COLOR = new Color(200, 210, 230, 90);
	private static final Color TEXT_COLOR = new Color(200, 210, 230, 200);

	public SceneComponentGraticule(Element element) {
		super(element);
	}

	@Override
	public String getName() {
		return "Graticule";
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		SceneNavigation nav = canvas.getNavigation();
		if (nav == null || w <= 0 || h <= 0)
			return;

		// longitude degrees are the shorter ones on screen, so they decide the spacing
		double xScale = canvas.getScale() * Math.cos(Math.toRadians(nav.getFocalPointLatitude()));
		// Steps are tried from the smallest; the first at least MIN_SPACING pixels apart wins,
		// otherwise 30. Example: at 20 px per degree, 2 gives 40 (too close) and 5 gives 100, so 5
		// is chosen.
		double step = STEPS[STEPS.length - 1];
		for (double s : STEPS) {
			if (s * xScale >= MIN_SPACING) {
				step = s;
				break;
			}
		}

		double[] topLeft = canvas.toLatLon(0, 0);
		double[] bottomRight = canvas.toLatLon(w, h);
		double south = Math.max(-90, bottomRight[0]);
		double north = Math.min(90, topLeft[0]);
		// longitudes relative to the focal point (the map wraps at 180 degrees from it)
		double focalLon = nav.getFocalPointLongitude();
		// Capped at 180 degrees so that no meridian is drawn twice across the wrap; the 1e-9 floor
		// avoids dividing by zero.
		double halfSpan = Math.min(180.0, (w / 2.0) / Math.max(xScale, 1e-9));
		double west = focalLon - halfSpan;
		double east = focalLon + halfSpan;

		g.setStroke(new BasicStroke(1f));
		g.setFont(g.getFont().deriveFont(10f));
		FontMetrics fm = g.getFontMetrics();

		// parallels, labelled at the right edge (the dashboard is at the top left)
		for (long k = (long) Math.ceil(south / step); k * step <= north; k++) {
			// k counts whole steps, so each line is k * step rather than a running sum that
			// drifts.
			double lat = k * step;
			double y = canvas.toScreen(lat, focalLon).y;
			g.setColor(LINE_COLOR);
			g.draw(new Line2D.Double(0, y, w, y));
			g.setColor(TEXT_COLOR);
			String label = format(lat);
			g.drawString(label, w - 4 - fm.stringWidth(label), (float) (y - 3));
		}

		// meridians, labelled at the bottom edge
		double top = Math.max(0, canvas.toScreen(90, focalLon).y);
		// Meridians stop at the poles, or at the canvas edge when a pole lies off screen.
		double bottom = Math.min(h, canvas.toScreen(-90, focalLon).y);
		for (long k = (long) Math.ceil(west / step); k * step <= east; k++) {
			double lon = k * step;
			Point2D.Double p = canvas.toScreen(0, lon);
			g.setColor(LINE_COLOR);
			g.draw(new Line2D.Double(p.x, top, p.x, bottom));
			g.setColor(TEXT_COLOR);
			// Only the label is normalized; toScreen wraps lon itself when placing the line.
			g.drawString(format(normalize(lon)), (float) (p.x + 3), (float) (bottom - fm.getDescent() - 2));
		}
	}

	/**
	 * Returns the longitude in [-180, 180).
	 */
	private static double normalize(double lon) {
		double n = (lon + 180.0) % 360.0;
		if (n < 0)
			n += 360.0;
		return n - 180.0;
	}

	/**
	 * Degrees with at most two decimals and no trailing zeros.
	 */
	private static String format(double degrees) {
		// Rounding to hundredths first makes 3 * 0.1 = 0.30000000000000004 print as 0.3.
		BigDecimal d = BigDecimal.valueOf(Math.round(degrees * 100.0) / 100.0).stripTrailingZeros();
		// Zero, including -0.0, is always printed as a plain 0.
		if (d.signum() == 0)
			return "0" + GWUtils.U_DEGREE;
		return d.toPlainString() + GWUtils.U_DEGREE;
	}
}
