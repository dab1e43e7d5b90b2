/*
 * Singleton Legacy category and parent of LegacyCryptoTrace. getInstance returns its own shared
 * instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LegacyTrace extends Legacy
{
	protected LegacyTrace() {}

	private static final LegacyTrace instance = new LegacyTrace();

	public static ACategory getInstance()
	{
		return instance;
	}
}
