/*
 * Carries a PIN block as a named event context; the sanitized form hides the value behind '*'
 * characters sized to the block's length by Pack.resize.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.util.convert.Pack;

public class PINBlockContext extends ANamedContext {
	private String pinblock;

	public PINBlockContext(String pinblock) {
		super(pinblock);
		this.pinblock = pinblock;
	}

	public String toParameterString(boolean sanitized) {
		if (!sanitized)
			return toParameterString();
		return Pack.resize("", pinblock.length(), '*', true);
	}
}
