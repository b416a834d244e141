package org.lorvotec.geowerks.eqis.app.utils;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * The application's coordinates for a place: x = longitude and y = latitude in degrees,
 * z = elevation in kilometres (up positive).
 */
public class EqisCoordinates {

	private EqisCoordinates() {
	}

	public static Point3d getPoint3d(double lat, double lon, double elevationKm) {
		// Arguments come latitude first, but the point stores longitude first: (34, -118, 0.5)
		// gives x = -118, y = 34, z = 0.5.
		return new Point3d(lon, lat, elevationKm);
	}

	public static double getLatitude(Tuple3d p) {
		return p.y;
	}

	public static double getLongitude(Tuple3d p) {
		return p.x;
	}
}
