/*
 * Stand-in for the scene's 3D renderer, which is not rebuilt here. This plain Swing component
 * draws the scene on a flat longitude/latitude map around the navigation's focal point.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.JComponent;

import org.lorvotec.geowerks.eqis.app.AppController;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;

/**
 * Draws a scene: background, graticule, displayed geometries, labels, focal point and dashboard.
 * The map is equirectangular around the focal point, longitudes scaled by the cosine of the focal
 * latitude.
 */
public class SceneCanvas extends JComponent {

	private Scene scene;
	private SceneNavigation navigation;
	/**
	 * Copy-on-write, so paintComponent can iterate while the contents listener adds or removes
	 * geometries.
	 */
	private List<AbstractEqisGeometry> geometries = new CopyOnWriteArrayList<AbstractEqisGeometry>();
	private volatile boolean running = true;
	// keeps the geometries in step with the scene's contents
	private PropertyChangeListener contentsListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			// Non-geometry objects are ignored; a removal is matched by the event's new value, not
			// its old one.
			if (!(e.getNewValue() instanceof AbstractEqisGeometry))
				return;
			AbstractEqisGeometry geometry = (AbstractEqisGeometry) e.getNewValue();
			if (Scene.OBJECT_ADDED.equals(e.getPropertyName())) {
				// The same geometry announced twice is still drawn once.
				if (!geometries.contains(geometry))
					geometries.add(geometry);
			} else if (Scene.OBJECT_REMOVED.equals(e.getPropertyName())) {
				geometries.remove(geometry);
			}
			repaint();
		}
	};

	public SceneCanvas(Scene scene) {
		this.scene = scene;
		setPreferredSize(new Dimension(800, 560));
		setOpaque(true);
		scene.addSceneContentsListener(contentsListener);
	}

	/**
	 * Sets the navigation giving the focal point and zoom; called by the SceneViewer.
	 */
	void setNavigation(SceneNavigation navigation) {
		this.navigation = navigation;
	}

	SceneNavigation getNavigation() {
		return navigation;
	}

	/**
	 * Returns the zoom in pixels per degree of latitude.
	 */
	public double getScale() {
		return navigation != null ? navigation.getScale() : SceneNavigation.DEFAULT_SCALE;
	}

	/**
	 * Returns the screen position of a place.
	 */
	public Point2D.Double toScreen(double lat, double lon) {
		double scale = getScale();
		double focalLat = getFocalLatitude();
		// longitude difference in [-180, 180), so the map wraps around the globe
		double dLon = (lon - getFocalLongitude() + 180.0) % 360.0;
		// Example: focal longitude 170, lon -170 gives -160 % 360 = -160, then +360 = 200, then
		// -180 = 20, so the place is drawn 20 degrees east, not 340 west.
		if (dLon < 0)
			dLon += 360.0;
		dLon -= 180.0;
		double x = getWidth() / 2.0 + dLon * scale * cosLat(focalLat);
		// Screen y grows downward, so places north of the focal point get a smaller y.
		double y = getHeight() / 2.0 - (lat - focalLat) * scale;
		return new Point2D.Double(x, y);
	}

	/**
	 * Returns the place {latitude, longitude} at a screen position.
	 */
	public double[] toLatLon(int x, int y) {
		double scale = getScale();
		double focalLat = getFocalLatitude();
		double lat = focalLat - (y - getHeight() / 2.0) / scale;
		// Not wrapped like toScreen, so the longitude can fall outside [-180, 180).
		double lon = getFocalLongitude() + (x - getWidth() / 2.0) / (scale * cosLat(focalLat));
		return new double[] { lat, lon };
	}

	/**
	 * Returns the geometries shown in the scene.
	 */
	public List<AbstractEqisGeometry> getGeometries() {
		// A copy, so callers can't change the set that is painted.
		return new ArrayList<AbstractEqisGeometry>(geometries);
	}

	/**
	 * Stops drawing and stops following the scene's contents; the canvas is not used again.
	 */
	public void stopRenderer() {
		running = false;
		// After this the scene no longer calls back into this canvas.
		scene.removeSceneContentsListener(contentsListener);
		geometries.clear();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// All positions depend on the navigation, so nothing is drawn before the viewer sets one,
		// or after stopRenderer.
		if (!running || navigation == null)
			return;
		Graphics2D base = (Graphics2D) g.create();
		try {
			base.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			base.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			base.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

			// black behind a hidden background, as the canvas is opaque
			base.setColor(Color.BLACK);
			base.fillRect(0, 0, getWidth(), getHeight());
			// Painting order is stacking order: background, graticule, geometries, labels, focal
			// point, and the dashboard on top.
			paintSceneComponent(base, scene.getBackgroundComponent());
			paintSceneComponent(base, scene.getGraticuleComponent());
			for (AbstractEqisGeometry geometry : geometries) {
				if (!geometry.isDisplayed())
					continue;
				// Each geometry gets its own graphics copy, so colour, stroke or font changes
				// don't leak into the next one.
				Graphics2D g2 = (Graphics2D) base.create();
				try {
					// A geometry that throws is logged and skipped, and the rest of the scene
					// still paints.
					geometry.paint(g2, this);
				} catch (RuntimeException ex) {
					AppController.getLogger().log(Level.WARNING, "Error painting " + geometry.getObject(), ex);
				} finally {
					g2.dispose();
				}
			}
			for (SceneComponentLabel label : scene.getLabelComponents()) {
				paintSceneComponent(base, label);
			}
			paintSceneComponent(base, scene.getFocusComponent());
			paintSceneComponent(base, scene.getDashboardComponent());
		} finally {
			base.dispose();
		}
	}

	/**
	 * Paints the component on a copy of g when it exists and is displayed.
	 */
	private void paintSceneComponent(Graphics2D g, SceneComponent component) {
		if (component == null || !component.isDisplayed())
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			component.paint(g2, this);
		} catch (RuntimeException ex) {
			AppController.getLogger().log(Level.WARNING, "Error painting " + component.getName(), ex);
		} finally {
			g2.dispose();
		}
	}

	private double getFocalLatitude() {
		return navigation != null ? navigation.getFocalPointLatitude() : SceneNavigation.DEFAULT_LATITUDE;
	}

	private double getFocalLongitude() {
		return navigation != null ? navigation.getFocalPointLongitude() : SceneNavigation.DEFAULT_LONGITUDE;
	}

	/**
	 * Cosine of the latitude, kept away from zero near the poles.
	 */
	private static double cosLat(double lat) {
		// The 0.01 floor bounds the horizontal stretch near the poles and keeps toLatLon from
		// dividing by zero at latitude 90.
		return Math.max(0.01, Math.cos(Math.toRadians(lat)));
	}
}
