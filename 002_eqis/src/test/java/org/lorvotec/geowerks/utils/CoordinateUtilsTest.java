package org.lorvotec.geowerks.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CoordinateUtilsTest {

	/**
	 * The worked x is measured from the central meridian, so UTM's 500000 m false easting is added
	 * before converting.
	 */
	@Test
	void convertUTMGivesTheKnownPoint() {
		// Snyder, Map Projections - A Working Manual (1987), UTM example: Clarke 1866 (code 5),
		// 40°30'N 73°30'W is x = 127106.5 m, y = 4484124.4 m in zone 18
		double[] latLon = CoordinateUtils.convertUTM(500000 + 127106.5, 4484124.4, 5, 18);
		assertEquals(40.5, latLon[0], 1e-5);
		assertEquals(-73.5, latLon[1], 1e-5);
	}
}
