/*
 * Paints a rounded box at the top left of the canvas with lines built from the catalog geometry:
 * its collection name, its event count and, while its animation model animates, the time window
 * shown. setCatalogComponent moves the change listener from the old animation model to the new
 * one, so each model change repaints the view. destroy detaches the listener before the scene
 * reference is dropped.
 */
package org.lorvotec.geowerks.eqis.app.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.objects.CatalogAnimationModel;
import org.lorvotec.geowerks.eqis.app.objects.EqisCatalogGeometry;

/**
 * Text at the top left of the view about the scene's primary catalog: its name, its number of
 * events and, while it animates, the time window shown.
 */
public class SceneComponentDashboard extends SceneComponent {

	private static final int MARGIN = 10;
	private static final int PAD = 8;

	private EqisCatalogGeometry catalog;
	/**
	 * Always the animation model of the current catalog, or null; the listener is registered on
	 * exactly this model.
	 */
	private CatalogAnimationModel model;
	private SimpleDateFormat dateFormat;
	// the shown window changes with the animation
	private ChangeListener modelListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			repaint();
		}
	};

	public SceneComponentDashboard(Element element) {
		super(element);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Times are formatted in UTC regardless of the default time zone, matching the " UTC"
		// suffix drawn after them.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Sets the catalog described by the dashboard.
	 * 
	 * @param catalog the catalog geometry, or <code>null</code> for none
	 */
	public void setCatalogComponent(EqisCatalogGeometry catalog) {
		// Detach from the previous model first, or it would keep repainting this dashboard after
		// the catalog is replaced.
		if (model != null)
			model.removeChangeListener(modelListener);
		this.catalog = catalog;
		model = catalog != null ? catalog.getAnimationModel() : null;
		if (model != null)
			model.addChangeListener(modelListener);
		repaint();
	}

	@Override
	public void destroy() {
		if (model != null)
			model.removeChangeListener(modelListener);
		model = null;
		catalog = null;
		super.destroy();
	}

	@Override
	public String getName() {
		return "Dashboard";
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		List<String> lines = new ArrayList<String>();
		if (catalog == null) {
			lines.add("No catalog");
		} else {
			String name = catalog.getObject().getCollectionName();
			lines.add(name != null ? name : "Catalog");
			int count = catalog.getEventCount();
			lines.add(count + (count == 1 ? " event" : " events"));
			if (model != null && model.isAnimating()) {
				// The window ends at the current time; with a current time of 12:00 and a length
				// of 3600000 ms the line reads "11:00 – 12:00 UTC".
				long end = model.getCurrentTime();
				long start = end - model.getWindowLength();
				lines.add(dateFormat.format(new Date(start)) + " \u2013 " + dateFormat.format(new Date(end)) + " UTC");
			}
		}

		// the catalog's name stands out
		Font plain = g.getFont().deriveFont(Font.PLAIN, 12f);
		Font bold = plain.deriveFont(Font.BOLD);
		// Each line is measured in its own font, because the bold first line can be the widest.
		int width = 0;
		for (int i = 0; i < lines.size(); i++) {
			width = Math.max(width, g.getFontMetrics(fontFor(i, plain, bold)).stringWidth(lines.get(i)));
		}
		FontMetrics fm = g.getFontMetrics(plain);
		int lineHeight = fm.getHeight();
		g.setColor(new Color(0, 0, 0, 140));
		// Height is the line count times the plain line height plus padding on both sides, e.g. 3
		// lines of 15 px give 45 + 16 = 61.
		g.fillRoundRect(MARGIN, MARGIN, width + 2 * PAD, lines.size() * lineHeight + 2 * PAD, 10, 10);

		g.setColor(Color.WHITE);
		// The first baseline sits one ascent below the top padding.
		int y = MARGIN + PAD + fm.getAscent();
		for (int i = 0; i < lines.size(); i++) {
			g.setFont(fontFor(i, plain, bold));
			g.drawString(lines.get(i), MARGIN + PAD, y);
			y += lineHeight;
		}
	}

	private Font fontFor(int line, Font plain, Font bold) {
		// "No catalog" stays plain; only a catalog's name is bold.
		return line == 0 && catalog != null ? bold : plain;
	}
}
