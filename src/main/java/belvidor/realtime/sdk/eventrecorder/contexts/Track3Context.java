/*
 * Carries track 3 data as a named context; the sanitized form replaces it with '*' characters
 * sized to its length, while the unsanitized form uses the inherited rendering.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

public class Track3Context extends ANamedContext {
	private String track1;

	public Track3Context(String track1) {
		super(track1);
		this.track1 = track1;
	}

	public String toParameterString(boolean sanitized) {
		if (!sanitized)
			return toParameterString();
		return Pack.resize("", track1.length(), '*', true);
	}
}
