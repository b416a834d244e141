package org.lorvotec.geowerks.utils;

/**
 * Coordinate conversions.
 */
public class CoordinateUtils {

	private static final double K0 = 0.9996; // UTM scale factor
	private static final double FALSE_EASTING = 500000.0;

	/**
	 * Reference ellipsoids by code: {equatorial radius (m), eccentricity squared}.
	 */
	private static final double[][] ELLIPSOIDS = {
		null,								// 0: unused
		{ 6377563, 0.00667054 },		// 1: Airy
		{ 6378160, 0.006694542 },		// 2: Australian National
		{ 6377397, 0.006674372 },		// 3: Bessel 1841
		{ 6377484, 0.006674372 },		// 4: Bessel 1841 (Nambia)
		{ 6378206, 0.006768658 },		// 5: Clarke 1866
		{ 6378249, 0.006803511 },		// 6: Clarke 1880
		{ 6377276, 0.006637847 },		// 7: Everest
		{ 6378166, 0.006693422 },		// 8: Fischer 1960 (Mercury)
		{ 6378150, 0.006693422 },		// 9: Fischer 1968
		{ 6378160, 0.006694605 },		// 10: GRS 1967
		{ 6378137, 0.00669438 },		// 11: GRS 1980
		{ 6378200, 0.006693422 },		// 12: Helmert 1906
		{ 6378270, 0.00672267 },		// 13: Hough
		{ 6378388, 0.00672267 },		// 14: International
		{ 6378245, 0.006693422 },		// 15: Krassovsky
		{ 6377340, 0.00667054 },		// 16: Modified Airy
		{ 6377304, 0.006637847 },		// 17: Modified Everest
		{ 6378155, 0.006693422 },		// 18: Modified Fischer 1960
		{ 6378160, 0.006694542 },		// 19: South American 1969
		{ 6378165, 0.006693422 },		// 20: WGS 60
		{ 6378145, 0.006694542 },		// 21: WGS 66
		{ 6378135, 0.006694318 },		// 22: WGS-72
		{ 6378137, 0.00669438 }		// 23: WGS-84
	};

	/**
	 * Converts UTM coordinates (northern hemisphere) to latitude and longitude with Snyder's
	 * inverse series.
	 * 
	 * @param easting metres, including the 500 km false easting
	 * @param northing metres from the equator
	 * @param spheroid the ellipsoid code (1-23)
	 * @param zone the UTM zone (1-60)
	 * @return {latitude, longitude} in degrees
	 */
	public static double[] convertUTM(double easting, double northing, double spheroid, double zone) {
		// The cast truncates, so 11.5 fails the equality test. Code 0 (the null row), negative
		// codes and codes past the table also throw.
		int code = (int) spheroid;
		if (code != spheroid || code < 1 || code >= ELLIPSOIDS.length)
			throw new IllegalArgumentException("Unknown ellipsoid code: " + spheroid);
		double a = ELLIPSOIDS[code][0];
		double e2 = ELLIPSOIDS[code][1];
		// Second eccentricity squared: e'^2 = e^2 / (1 - e^2).
		double ep2 = e2 / (1.0 - e2);
		double e1 = (1.0 - Math.sqrt(1.0 - e2)) / (1.0 + Math.sqrt(1.0 - e2));

		// Removes the 500 km false easting: an easting of 500000 m gives x = 0, on the central
		// meridian.
		double x = easting - FALSE_EASTING;
		// Zones are 6 degrees wide, starting at -180: zone 11 gives (11-1)*6-180+3 = -117.
		double lonOrigin = (zone - 1.0) * 6.0 - 180.0 + 3.0; // central meridian

		// footpoint latitude
		double m = northing / K0;
		double mu = m / (a * (1.0 - e2 / 4.0 - 3.0 * e2 * e2 / 64.0 - 5.0 * e2 * e2 * e2 / 256.0));
		double phi1 = mu + (3.0 * e1 / 2.0 - 27.0 * Math.pow(e1, 3) / 32.0) * Math.sin(2.0 * mu)
				+ (21.0 * e1 * e1 / 16.0 - 55.0 * Math.pow(e1, 4) / 32.0) * Math.sin(4.0 * mu)
				+ (151.0 * Math.pow(e1, 3) / 96.0) * Math.sin(6.0 * mu);

		double sin1 = Math.sin(phi1);
		double cos1 = Math.cos(phi1);
		double tan1 = Math.tan(phi1);
		double n1 = a / Math.sqrt(1.0 - e2 * sin1 * sin1);
		double t1 = tan1 * tan1;
		double c1 = ep2 * cos1 * cos1;
		double r1 = a * (1.0 - e2) / Math.pow(1.0 - e2 * sin1 * sin1, 1.5);
		// d is the scaled distance from the central meridian; both series below are powers of it.
		double d = x / (n1 * K0);

		double lat = phi1 - (n1 * tan1 / r1) * (d * d / 2.0
				- (5.0 + 3.0 * t1 + 10.0 * c1 - 4.0 * c1 * c1 - 9.0 * ep2) * Math.pow(d, 4) / 24.0
				+ (61.0 + 90.0 * t1 + 298.0 * c1 + 45.0 * t1 * t1 - 252.0 * ep2 - 3.0 * c1 * c1) * Math.pow(d, 6) / 720.0);
		double lon = (d - (1.0 + 2.0 * t1 + c1) * Math.pow(d, 3) / 6.0
				+ (5.0 - 2.0 * c1 + 28.0 * t1 - 3.0 * c1 * c1 + 8.0 * ep2 + 24.0 * t1 * t1) * Math.pow(d, 5) / 120.0) / cos1;

		// lat and lon are in radians up to here, and lon is an offset from the central meridian.
		return new double[] { Math.toDegrees(lat), lonOrigin + Math.toDegrees(lon) };
	}
}
