package org.lorvotec.geowerks.eqis.app.objects;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneCanvas;

/**
 * Vectors, such as GPS station velocities.
 */
public class VectorObj extends AbstractEqisObject {

	private static final VectorObj instance = new VectorObj();

	private VectorObj() {
		super(502, "Vectors", "vectors", DEFAULT_ICON);
	}

	public VectorObj(Element metadata) {
		super(instance, metadata);
	}

	public static VectorObj getInstance() {
		return instance;
	}

	@Override
	public AbstractEqisGeometry createGeometry(Scene scene, Element sceneElement) {
		return new VectorGeometry(this, scene, sceneElement);
	}

	/**
	 * Stations read from a text file, one a line: "lat lon east north" (mm/yr); lines starting
	 * with '#' are comments. Each is drawn as an arrow of its vector minus the reference.
	 */
	public static class VectorGeometry extends AbstractEqisGeometry {

		private static final Color DEFAULT_COLOR = Color.GREEN;
		/** Pixels per mm/yr. */
		private static final double ARROW_SCALE = 2.0;

		// no initial values: load() runs from the super constructor
		private volatile double[][] stations;
		/**
		 * Volatile because setReference() writes it while painting reads it.
		 */
		private volatile double[] reference;

		public VectorGeometry(AbstractEqisObject object, Scene scene, Element sceneElement) {
			super(object, scene, sceneElement);
		}

		@Override
		protected void load() throws Exception {
			File file = getObject().getSourceFile();
			List<double[]> list = new ArrayList<double[]>();
			Rectangle2D extent = null;
			// Reads the whole file. A read error is thrown out of load() and logged by the
			// constructor or refresh().
			for (String line : FileUtils.readLines(file, "UTF-8")) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] tokens = StringUtils.split(line);
				// Lines with fewer than four fields are skipped; fields past the fourth are
				// ignored.
				if (tokens.length < 4)
					continue;
				double[] s = new double[4];
				try {
					for (int i = 0; i < 4; i++)
						s[i] = Double.parseDouble(tokens[i]);
				} catch (NumberFormatException e) {
					// A line is dropped whole if any of its first four fields is not a number.
					continue;
				}
				list.add(s);
				if (extent == null)
					extent = new Rectangle2D.Double(s[1], s[0], 0, 0);
				else
					extent.add(s[1], s[0]);
			}
			// Each entry is {lat, lon, east, north}. Assigned only once the whole file has been
			// parsed.
			stations = list.toArray(new double[list.size()][]);
			setExtent(extent);
		}

		/**
		 * @return The mean east and north components (mm/yr); zero when there are no stations.
		 */
		public double[] getMeanVector() {
			double[][] s = stations;
			double[] mean = new double[2];
			if (s == null || s.length == 0)
				return mean;
			for (double[] station : s) {
				mean[0] += station[2];
				mean[1] += station[3];
			}
			// Example: stations with east 2 and 4 give a mean east of 3.
			mean[0] /= s.length;
			mean[1] /= s.length;
			return mean;
		}

		/**
		 * @param eastNorth  The vector subtracted from every station's, or null for none.
		 */
		public void setReference(double[] eastNorth) {
			// Copied, so later changes to the caller's array do not move the arrows.
			reference = eastNorth == null ? null : eastNorth.clone();
			repaint();
		}

		@Override
		public void paint(Graphics2D g, SceneCanvas canvas) {
			double[][] s = stations;
			if (!isShown() || s == null)
				return;
			double[] ref = reference;
			double refEast = ref == null ? 0 : ref[0];
			double refNorth = ref == null ? 0 : ref[1];
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setColor(getColor(DEFAULT_COLOR));
				for (double[] station : s) {
					// toScreen takes latitude first.
					Point2D.Double p = canvas.toScreen(station[0], station[1]);
					double dx = (station[2] - refEast) * ARROW_SCALE;
					// Negated because screen y grows downward while north points up. Example:
					// north 5 mm/yr with no reference gives dy = -10 px.
					double dy = -(station[3] - refNorth) * ARROW_SCALE;
					g2.fill(new Ellipse2D.Double(p.x - 1.5, p.y - 1.5, 3, 3));
					drawArrow(g2, p.x, p.y, p.x + dx, p.y + dy);
				}
			} finally {
				g2.dispose();
			}
		}

		private static void drawArrow(Graphics2D g, double x0, double y0, double x1, double y1) {
			double length = Math.hypot(x1 - x0, y1 - y0);
			// Arrows under half a pixel are not drawn, but the station dot still is.
			if (length < 0.5)
				return;
			g.draw(new Line2D.Double(x0, y0, x1, y1));
			// The head is 40% of the length, at most 6 px. Example: a 10 px arrow gets a 4 px
			// head.
			double head = Math.min(6, length * 0.4);
			double angle = Math.atan2(y1 - y0, x1 - x0);
			Path2D.Double tip = new Path2D.Double();
			tip.moveTo(x1, y1);
			// The two barbs sit π/7 either side of the shaft.
			tip.lineTo(x1 - head * Math.cos(angle - Math.PI / 7),
					y1 - head * Math.sin(angle - Math.PI / 7));
			tip.lineTo(x1 - head * Math.cos(angle + Math.PI / 7),
					y1 - head * Math.sin(angle + Math.PI / 7));
			tip.closePath();
			g.fill(tip);
		}

	}

	/**
	 * Shows the scene's vectors relative to the mean vector of an origin geometry. It learns the
	 * scene's vector geometries from the scene's OBJECT_ADDED and OBJECT_REMOVED events.
	 */
	public static class GPSMonitor implements PropertyChangeListener {

		private Scene scene;
		private VectorGeometry origin;
		/**
		 * Filled only from scene events, so geometries added before this monitor existed are not
		 * in it.
		 */
		private List<VectorGeometry> geometries = new ArrayList<VectorGeometry>();

		public GPSMonitor(Scene scene) {
			this.scene = scene;
			// destroy() removes this listener again.
			scene.addSceneContentsListener(this);
		}

		/**
		 * @param origin  The geometry whose mean vector becomes the reference, or null to clear.
		 */
		public void updateGeometries(VectorGeometry origin) {
			this.origin = origin;
			// One mean serves every geometry; setReference() copies it.
			double[] ref = origin == null ? null : origin.getMeanVector();
			for (VectorGeometry g : geometries)
				g.setReference(ref);
		}

		public VectorGeometry getOrigin() {
			return origin;
		}

		public void propertyChange(PropertyChangeEvent e) {
			// Events about anything but vector geometries are ignored.
			if (!(e.getNewValue() instanceof VectorGeometry))
				return;
			VectorGeometry g = (VectorGeometry) e.getNewValue();
			if (Scene.OBJECT_ADDED.equals(e.getPropertyName())) {
				// A geometry added twice is kept once.
				if (!geometries.contains(g))
					geometries.add(g);
				// A new geometry takes the current reference at once.
				g.setReference(origin == null ? null : origin.getMeanVector());
			} else if (Scene.OBJECT_REMOVED.equals(e.getPropertyName())) {
				geometries.remove(g);
				// Removing the origin clears every reference and the scene's GPS origin.
				if (g == origin) {
					updateGeometries(null);
					scene.setGPSOrigin(null);
				}
			}
		}

		public void destroy() {
			scene.removeSceneContentsListener(this);
			// After destroy() the monitor holds no geometries and no origin.
			geometries.clear();
			origin = null;
		}

	}

}
