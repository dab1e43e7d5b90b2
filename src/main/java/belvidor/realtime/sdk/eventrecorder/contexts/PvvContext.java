/*
 * Carries a PVV value as a named context; the sanitized form replaces it with '*' characters sized
 * to its length by Pack.resize.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

public class PvvContext extends ANamedContext {
	private String pvv;

	public PvvContext(String pvv) {
		super(pvv);
		this.pvv = pvv;
	}

	public String toParameterString(boolean sanitized) {
		if (!sanitized)
			return toParameterString();
		return Pack.resize("", pvv.length(), '*', true);
	}
}
