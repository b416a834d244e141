/*
 * Reads a catalog's events into an unmodifiable list, records their longitude/latitude bounding
 * box and builds an animation model over their time span. Each event is then drawn as a
 * translucent circle whose radius grows with magnitude. load() runs once from the super
 * constructor and again off the event thread on refresh. It builds everything in locals and
 * assigns the fields at the end. When a refresh replaces the model, reloaded() hands the new model
 * to the scene if this geometry is the primary catalog.
 */
package org.lorvotec.geowerks.eqis.app.objects;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;
import org.lorvotec.geowerks.catalogs.CatalogEvent;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneCanvas;
import org.lorvotec.geowerks.eqis.app.utils.ObjectID;

/**
 * A catalog's events, read from the .eqd file beside the object's .eqx source, drawn as circles
 * sized by magnitude.
 */
public class EqisCatalogGeometry extends AbstractEqisGeometry {

	private static final Color DEFAULT_COLOR = Color.ORANGE;

	// no initial values: load() runs from the super constructor
	private volatile List<CatalogEvent> events;
	private volatile CatalogAnimationModel model;
	private boolean modelChanged;

	public EqisCatalogGeometry(AbstractEqisObject object, Scene scene, Element sceneElement) {
		// load() runs inside this call, so model is already set here unless reading failed.
		super(object, scene, sceneElement);
		// the data could not be read: an empty catalog
		if (model == null)
			model = createModel(0, 0);
	}

	@Override
	protected void load() throws Exception {
		List<CatalogEvent> list = CatalogEvent.readAll(
				CatalogCollection.getDataFile(getObject().getSourceFile()));
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		Rectangle2D extent = null;
		for (CatalogEvent e : list) {
			min = Math.min(min, e.time);
			max = Math.max(max, e.time);
			if (extent == null)
				extent = new Rectangle2D.Double(e.longitude, e.latitude, 0, 0);
			else
				extent.add(e.longitude, e.latitude);
		}
		// An empty file gives a zero-length span at time 0, and the model widens its window to the
		// one-hour minimum.
		CatalogAnimationModel m = list.isEmpty() ? createModel(0, 0) : createModel(min, max);
		events = Collections.unmodifiableList(list);
		// This is false on the constructor's load, when no model exists yet, and true on a
		// refresh, so reloaded() knows a new model replaced the old one.
		modelChanged = model != null;
		model = m;
		setExtent(extent);
	}

	private CatalogAnimationModel createModel(long start, long end) {
		CatalogAnimationModel m = new CatalogAnimationModel(start, end);
		// Every change to the time, window length or animating flag repaints the canvas.
		m.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				repaint();
			}
		});
		return m;
	}

	/** Hands the new animation model to the scene when this is its primary catalog. */
	@Override
	protected void reloaded() {
		Scene scene = getScene();
		if (modelChanged && scene.getWindow() != null && scene.getPrimaryCatalog() == this)
			scene.setPrimaryCatalog(this);
	}

	public ObjectID getObjectID() {
		return getObject().getObjectID();
	}

	public boolean hasDashboardComponent() {
		return true;
	}

	public CatalogAnimationModel getAnimationModel() {
		return model;
	}

	public int getEventCount() {
		List<CatalogEvent> list = events;
		return list == null ? 0 : list.size();
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		List<CatalogEvent> list = events;
		CatalogAnimationModel m = model;
		if (!isShown() || list == null || m == null)
			return;
		boolean animating = m.isAnimating();
		Color color = getColor(DEFAULT_COLOR);
		Color fill = new Color(color.getRed(), color.getGreen(), color.getBlue(), 96);
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			for (CatalogEvent e : list) {
				// While animating, only events inside the window that ends at the current time are
				// drawn.
				if (animating && !m.isVisible(e.time))
					continue;
				Point2D.Double p = canvas.toScreen(e.latitude, e.longitude);
				double r = radius(e.magnitude);
				// Circles lying wholly off the canvas are skipped.
				if (p.x + r < 0 || p.y + r < 0 || p.x - r > w || p.y - r > h)
					continue;
				Ellipse2D.Double circle = new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r);
				g2.setColor(fill);
				g2.fill(circle);
				g2.setColor(color);
				g2.draw(circle);
			}
		} finally {
			g2.dispose();
		}
	}

	/** Radius in pixels for a magnitude. */
	private static double radius(double magnitude) {
		// For example, magnitude 5 gives 1.5 + 6 = 7.5 pixels; negative magnitudes clamp to the
		// 1.5 pixel minimum.
		return 1.5 + Math.max(0, magnitude) * 1.2;
	}

}
