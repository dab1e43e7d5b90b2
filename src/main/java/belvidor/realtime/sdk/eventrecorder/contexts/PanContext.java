/*
 * Carries a card PAN as a card context and renders either the raw number or a masked form that
 * keeps a short prefix and the last four characters. Equality and hashing follow the PAN string
 * alone.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.convert.Pack;

public class PanContext extends CardContext {
	private String pan;

	public PanContext(String pan) {
		// A null PAN is refused here, so the later calls to pan.length() and pan.equals() need no
		// check.
		if (pan == null)
			throw new NullPointerException();
		this.pan = pan;
	}

	public String toParameterString() {
		return pan;
	}

	public String toParameterString(boolean sanitized) {
		if (!sanitized)
			return toParameterString();
		try {
			int pan_length = pan.length();
			// Numbers shorter than 8 characters are masked in full rather than partly shown.
			if (pan.length() < 8) {
				return Pack.resize("", pan.length(), '*', true);
			}
			int suffix_len = 4;
			// Subtracting suffix_len + 3 keeps at least three middle characters masked: a
			// 16-character PAN gives min(9, 6) = 6, resized to 12 before the last 4 are appended;
			// an 8-character PAN gives min(1, 6) = 1.
			int prefix_len = Math.min(pan_length - (suffix_len + 3), 6);
			String prefix = pan.substring(0, prefix_len);
			prefix = Pack.resize(prefix, pan_length - suffix_len, '*', true);
			String suffix = pan.substring(pan_length - suffix_len);
			return prefix + suffix;
		} catch (Exception ex) {
			EventRecorder.recordEvent(ex);
		}
		return Pack.resize("", pan.length(), '*', true);
	}

	public boolean equals(Object other) {
		// Only another PanContext can be equal; any other object, including a plain card context,
		// is not.
		if (!(other instanceof PanContext))
			return false;
		return pan.equals(((PanContext) other).pan);
	}


	public int hashCode() {
		return pan.hashCode();
	}
}
