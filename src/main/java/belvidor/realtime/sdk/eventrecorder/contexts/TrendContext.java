package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.eventrecorder.trend.ATrend;

/**
 * Context naming a trend counter; equality and hashing use the counter rather than the name.
 */
public class TrendContext extends ANamedContext {
	private ATrend counter;
	
	/**
	 * Constructs an instance of the AContext subclass that includes the name of
	 * the specified counter, intended as a parameter of an event record.
	 */
	public TrendContext(ATrend counter) {
		// A null counter throws here, so equals and hashCode can rely on counter being set.
		super(counter.getName());
		this.counter = counter;
	}

	public ATrend getTrend() {
		return counter;
	}


	/**
	 * Compares this AContext to the specified object. The result is true if and
	 * only if the object is a TrendContext for an equal trend.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TrendContext))
			return false;
		TrendContext other = (TrendContext) o;
		if (counter.equals(other.counter) == false) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		return counter.hashCode();
	}
}
