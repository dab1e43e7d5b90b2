/*
 * Singleton category under LegacyTrace. getInstance returns this class's own instance, not the
 * parent's.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LegacyCryptoTrace extends LegacyTrace
{
	protected LegacyCryptoTrace() {}

	private static final LegacyCryptoTrace instance = new LegacyCryptoTrace();

	public static ACategory getInstance()
	{
		return instance;
	}
}
