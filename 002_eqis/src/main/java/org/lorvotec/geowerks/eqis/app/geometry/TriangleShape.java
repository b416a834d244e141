/*
 * Reads a triangulated surface from the object's source file and paints it on a scene canvas as
 * translucent filled triangles with opaque outlines, or as 3-pixel dots when it has no triangles.
 * load() fills the vertex and triangle arrays and sets the longitude/latitude extent, and paint()
 * reads each volatile field once into a local.
 */
package org.lorvotec.geowerks.eqis.app.geometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.vecmath.Point3d;
import javax.vecmath.Point3i;

import org.apache.commons.io.IOUtils;
import org.jdom.Element;
import org.lorvotec.geowerks.eqis.app.gui.Scene;
import org.lorvotec.geowerks.eqis.app.gui.SceneCanvas;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisGeometry;
import org.lorvotec.geowerks.eqis.app.objects.AbstractEqisObject;
import org.lorvotec.geowerks.eqis.app.utils.EqisCoordinates;

/**
 * A triangulated surface read from the serialized .eqd file the importers write: Point3d[]
 * vertices (longitude, latitude, elevation km), then Point3i[] triangles (0-based indices).
 */
public class TriangleShape extends AbstractEqisGeometry {

	private static final Color DEFAULT_COLOR = Color.RED;
	private static final int FILL_ALPHA = 48;

	// no initial values: load() runs from the super constructor
	private volatile Point3d[] vertices;
	private volatile Point3i[] triangles;

	public TriangleShape(AbstractEqisObject object, Scene scene, Element sceneElement) {
		super(object, scene, sceneElement);
	}

	@Override
	protected void load() throws Exception {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(getObject().getSourceFile())));
			// The stream must hold the vertex array first and the triangle array second; any other
			// type fails with ClassCastException, which load() passes on.
			Point3d[] v = (Point3d[]) in.readObject();
			Point3i[] t = (Point3i[]) in.readObject();
			// The extent starts as a zero-size rectangle at the first vertex and grows with each
			// later one, so (10,50) then (12,48) gives x 10, y 48, width 2, height 2; with no
			// vertices it stays null.
			Rectangle2D extent = null;
			for (Point3d p : v) {
				double lon = EqisCoordinates.getLongitude(p);
				double lat = EqisCoordinates.getLatitude(p);
				if (extent == null)
					extent = new Rectangle2D.Double(lon, lat, 0, 0);
				else
					extent.add(lon, lat);
			}
			// The fields change only after both reads succeeded, so a failed load keeps the
			// earlier arrays.
			vertices = v;
			triangles = t;
			setExtent(extent);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public Point3d[] getVertices() {
		return vertices;
	}

	public Point3i[] getTriangles() {
		return triangles;
	}

	@Override
	public void paint(Graphics2D g, SceneCanvas canvas) {
		Point3d[] v = vertices;
		Point3i[] t = triangles;
		if (!isShown() || v == null || v.length == 0)
			return;
		Color color = getColor(DEFAULT_COLOR);
		// Each vertex is projected once, even when several triangles share it; toScreen takes
		// latitude before longitude.
		Point2D.Double[] screen = new Point2D.Double[v.length];
		for (int i = 0; i < v.length; i++)
			screen[i] = canvas.toScreen(EqisCoordinates.getLatitude(v[i]),
					EqisCoordinates.getLongitude(v[i]));
		// Drawing on a copy keeps colour changes out of the caller's Graphics, and the finally
		// disposes it on the early return too.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (t == null || t.length == 0) {
				// no triangles: show the vertices
				g2.setColor(color);
				for (Point2D.Double p : screen)
					g2.fill(new Ellipse2D.Double(p.x - 1.5, p.y - 1.5, 3, 3));
				return;
			}
			Path2D.Double path = new Path2D.Double();
			for (Point3i tri : t) {
				// A triangle with any index outside the vertex array is skipped, so one bad
				// triangle does not stop the paint.
				if (!valid(tri.x, v.length) || !valid(tri.y, v.length) || !valid(tri.z, v.length))
					continue;
				path.moveTo(screen[tri.x].x, screen[tri.x].y);
				path.lineTo(screen[tri.y].x, screen[tri.y].y);
				path.lineTo(screen[tri.z].x, screen[tri.z].y);
				path.closePath();
			}
			// The fill uses the same colour at alpha 48 of 255, so lower layers show through under
			// the opaque outline.
			g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), FILL_ALPHA));
			g2.fill(path);
			g2.setColor(color);
			g2.draw(path);
		} finally {
			g2.dispose();
		}
	}

	private static boolean valid(int index, int count) {
		return index >= 0 && index < count;
	}

}
