package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;

/**
 * The view of a scene: focal point and zoom (pixels per degree), kept in the scene's navigation
 * element. Dragging the canvas pans, the mouse wheel zooms.
 */
public class SceneNavigation {

	/**
	 * This view is used when the element or an attribute is missing or unreadable, and by
	 * centerViewPlatform when nothing has an extent.
	 */
	static final double DEFAULT_LATITUDE = 34.0;
	static final double DEFAULT_LONGITUDE = -118.0;
	static final double DEFAULT_SCALE = 60.0;

	/**
	 * clampScale keeps the zoom in this range for every stored, fitted, panned or zoomed view.
	 */
	private static final double MIN_SCALE = 2.0;
	private static final double MAX_SCALE = 20000.0;
	/**
	 * Latitude stays within ±89 degrees, so cos(latitude) stays above about 0.017 and longitude
	 * steps stay finite.
	 */
	private static final double MAX_LATITUDE = 89.0;
	/**
	 * The factor is 1.25^(-rotation): a wheel rotation of -1 zooms in by 1.25, and +1 zooms out to
	 * 0.8.
	 */
	private static final double ZOOM_FACTOR = 1.25;
	/**
	 * For example, an extent 10 degrees wide is fitted as 10 × 1.2 = 12 degrees.
	 */
	private static final double FIT_MARGIN = 0.1;	// part of the extent added on each side
	/**
	 * This keeps a single point, whose extent has zero size, from asking for an infinite scale.
	 */
	private static final double MIN_FIT_SPAN = 0.1;	// degrees

	private Element element;
	private SceneCanvas canvas;
	private double latitude;
	private double longitude;
	private double scale;
	private Point dragPoint;

	/**
	 * Reads the view from the scene's navigation element and installs the mouse controls on the
	 * canvas.
	 */
	public SceneNavigation(Scene scene, SceneCanvas canvas) {
		this.canvas = canvas;
		element = scene.getNavigationData();
		// Stored values are clamped like live ones, so an out-of-range attribute cannot set the
		// view.
		latitude = clampLatitude(readAttribute("latitude", DEFAULT_LATITUDE));
		longitude = normalizeLongitude(readAttribute("longitude", DEFAULT_LONGITUDE));
		scale = clampScale(readAttribute("scale", DEFAULT_SCALE));

		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only the left button starts a drag; otherwise dragPoint stays null and
				// mouseDragged ignores the motion.
				if (SwingUtilities.isLeftMouseButton(e))
					dragPoint = e.getPoint();
			}

			public void mouseReleased(MouseEvent e) {
				dragPoint = null;
			}

			public void mouseDragged(MouseEvent e) {
				if (dragPoint != null) {
					pan(e.getX() - dragPoint.x, e.getY() - dragPoint.y);
					// Moving dragPoint on every event makes each pan a small step from the
					// previous position rather than from the press.
					dragPoint = e.getPoint();
				}
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				zoom(Math.pow(ZOOM_FACTOR, -e.getPreciseWheelRotation()), e.getX(), e.getY());
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		canvas.addMouseWheelListener(mouse);
	}

	/**
	 * Returns a navigation element with the default view.
	 */
	public static Element createNavAttributes() {
		Element nav = new Element("navigation");
		nav.setAttribute("latitude", Double.toString(DEFAULT_LATITUDE));
		nav.setAttribute("longitude", Double.toString(DEFAULT_LONGITUDE));
		nav.setAttribute("scale", Double.toString(DEFAULT_SCALE));
		return nav;
	}

	/**
	 * Writes the current view into the scene's navigation element.
	 */
	public void writeNavAttributes() {
		// Without an element the view is not stored.
		if (element == null)
			return;
		element.setAttribute("latitude", Double.toString(latitude));
		element.setAttribute("longitude", Double.toString(longitude));
		element.setAttribute("scale", Double.toString(scale));
	}

	/**
	 * Fits the view to the geometries on the canvas, or returns to the default view when there is
	 * nothing to fit.
	 */
	public void centerViewPlatform() {
		Rectangle2D extent = null;
		for (AbstractEqisGeometry geometry : canvas.getGeometries()) {
			Rectangle2D e = geometry.getExtent();
			if (e == null)
				continue;
			if (extent == null)
				extent = (Rectangle2D) e.clone();
			else
				extent.add(e);
		}

		if (extent == null) {
			latitude = DEFAULT_LATITUDE;
			longitude = DEFAULT_LONGITUDE;
			scale = DEFAULT_SCALE;
		} else {
			latitude = clampLatitude(extent.getCenterY());
			longitude = normalizeLongitude(extent.getCenterX());
			double lonSpan = Math.max(extent.getWidth(), MIN_FIT_SPAN) * (1 + 2 * FIT_MARGIN);
			double latSpan = Math.max(extent.getHeight(), MIN_FIT_SPAN) * (1 + 2 * FIT_MARGIN);
			Dimension size = canvas.getSize();
			// Before layout the canvas size is 0 × 0, so the preferred size stands in for it.
			if (size.width <= 0 || size.height <= 0)
				size = canvas.getPreferredSize();
			// One degree of longitude takes scale × cos(latitude) pixels. For example, at 60
			// degrees and scale 60 that is 30 px. The 0.01 floor avoids dividing by zero.
			double cos = Math.max(0.01, Math.cos(Math.toRadians(latitude)));
			// The smaller scale fits both spans. For example, on an 800 × 600 canvas at 0 degrees
			// with spans 12 and 6: min(66.7, 100) gives 66.7.
			scale = clampScale(Math.min(size.width / (lonSpan * cos), size.height / latSpan));
		}
		canvas.repaint();
	}

	public double getFocalPointLatitude() {
		return latitude;
	}

	public double getFocalPointLongitude() {
		return longitude;
	}

	/**
	 * Returns the zoom in pixels per degree of latitude.
	 */
	public double getScale() {
		return scale;
	}

	/**
	 * Moves the map by the given number of pixels.
	 */
	private void pan(int dx, int dy) {
		double cos = Math.max(0.01, Math.cos(Math.toRadians(latitude)));
		// Dragging right moves the focal point west, and dragging down moves it north, because
		// screen y grows downward.
		longitude = normalizeLongitude(longitude - dx / (scale * cos));
		latitude = clampLatitude(latitude + dy / scale);
		canvas.repaint();
	}

	/**
	 * Zooms by the factor, keeping the place under (x, y) where it is.
	 */
	private void zoom(double factor, int x, int y) {
		double newScale = clampScale(scale * factor);
		// At a scale limit the view is left unchanged instead of being shifted toward the cursor.
		if (newScale == scale)
			return;
		// The place is read before the scale is replaced. The lines below solve for the focal
		// point that keeps this place under (x, y) at the new scale.
		double[] place = canvas.toLatLon(x, y);
		scale = newScale;
		latitude = clampLatitude(place[0] + (y - canvas.getHeight() / 2.0) / scale);
		// The cosine uses the new latitude, so the latitude has to be computed first.
		double cos = Math.max(0.01, Math.cos(Math.toRadians(latitude)));
		longitude = normalizeLongitude(place[1] - (x - canvas.getWidth() / 2.0) / (scale * cos));
		canvas.repaint();
	}

	/**
	 * Returns the element's attribute as a number, or the default when missing or unreadable.
	 */
	private double readAttribute(String name, double defaultValue) {
		if (element == null)
			return defaultValue;
		try {
			// A missing attribute gives null, which makes parseDouble throw NullPointerException.
			double value = Double.parseDouble(element.getAttributeValue(name));
			// NaN would pass through Math.max and Math.min, so it is rejected here along with
			// infinity.
			return Double.isNaN(value) || Double.isInfinite(value) ? defaultValue : value;
		} catch (NullPointerException ex) {
			return defaultValue;
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	private static double clampLatitude(double lat) {
		return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
	}

	private static double clampScale(double s) {
		return Math.max(MIN_SCALE, Math.min(MAX_SCALE, s));
	}

	/**
	 * Returns the longitude in [-180, 180).
	 */
	private static double normalizeLongitude(double lon) {
		// Java's % keeps the sign of the dividend. For example, -190 becomes -10, then 350 after
		// adding 360, then 170. 180 maps to -180.
		double n = (lon + 180.0) % 360.0;
		if (n < 0)
			n += 360.0;
		return n - 180.0;
	}
}
