package org.lorvotec.geowerks.catalogs.filters;

import org.lorvotec.geowerks.catalogs.CatalogEvent;

/**
 * Passes events whose magnitude and depth lie within limits (both ends inclusive). Values are
 * compared at float precision, the precision of the catalog data files.
 */
public class ExtentsFilter {

	private float minMagnitude;
	private float maxMagnitude;
	/**
	 * Depth is unlimited until setDepths is called.
	 */
	private float minDepth = Float.NEGATIVE_INFINITY;
	private float maxDepth = Float.POSITIVE_INFINITY;

	/**
	 * Every magnitude and depth.
	 */
	public ExtentsFilter() {
		this(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
	}

	/**
	 * Magnitudes from minMag to maxMag, every depth.
	 */
	public ExtentsFilter(float minMag, float maxMag) {
		this.minMagnitude = minMag;
		this.maxMagnitude = maxMag;
	}

	/**
	 * Limits depths (km, down positive) to the given range.
	 */
	public void setDepths(float minDepth, float maxDepth) {
		this.minDepth = minDepth;
		this.maxDepth = maxDepth;
	}

	public boolean accept(CatalogEvent event) {
		// Cast to float so a bound taken from a data file matches an event read from one.
		float mag = (float) event.magnitude;
		float depth = (float) event.depth;
		// A NaN magnitude or depth fails every comparison and is rejected.
		return mag >= minMagnitude && mag <= maxMagnitude && depth >= minDepth && depth <= maxDepth;
	}
}
