package org.lorvotec.geowerks.eqis.app.objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The time shown of a catalog: a window of the given length ending at the current time, used
 * while animating. Listeners hear of every change.
 */
public class CatalogAnimationModel {

	private static final long HOUR = 60L * 60L * 1000L;

	private long start;
	private long end;
	private long current;
	private long windowLength;
	private boolean animating;
	private EventListenerList listeners = new EventListenerList();
	private ChangeEvent changeEvent = new ChangeEvent(this);

	/**
	 * @param start  The first event time (UTC ms).
	 * @param end  The last event time (UTC ms).
	 */
	public CatalogAnimationModel(long start, long end) {
		// Swapped bounds are accepted; afterwards start <= end always holds.
		this.start = Math.min(start, end);
		this.end = Math.max(start, end);
		// Starts at the end, so the window first covers the latest events.
		current = this.end;
		// One twentieth of the span, at least one hour. Example: a 40-day span gives a 2-day
		// window; a 10-hour span gives 1 hour, not 30 minutes.
		windowLength = Math.max((this.end - this.start) / 20, HOUR);
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getCurrentTime() {
		return current;
	}

	/** Sets the current time, clamped to the catalog's time span. */
	public void setCurrentTime(long time) {
		time = Math.max(start, Math.min(end, time));
		if (time != current) {
			current = time;
			fireStateChanged();
		}
	}

	public long getWindowLength() {
		return windowLength;
	}

	public void setWindowLength(long length) {
		// The window is never shorter than 1 ms.
		length = Math.max(1, length);
		if (length != windowLength) {
			windowLength = length;
			fireStateChanged();
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	public void setAnimating(boolean animating) {
		if (animating != this.animating) {
			this.animating = animating;
			fireStateChanged();
		}
	}

	/**
	 * @return True when not animating, else when the time lies in the window ending at the
	 *   current time.
	 */
	public boolean isVisible(long time) {
		// The window includes both ends: current - windowLength through current.
		return !animating || (time >= current - windowLength && time <= current);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	private void fireStateChanged() {
		// Fired only when a value actually changes, and the same event object is reused.
		for (ChangeListener l : listeners.getListeners(ChangeListener.class))
			l.stateChanged(changeEvent);
	}

}
