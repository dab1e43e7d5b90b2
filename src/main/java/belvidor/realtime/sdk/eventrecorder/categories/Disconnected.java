/*
 * Singleton CommsActivity subtype and parent of LocalDisconnected and RemoteDisconnected. Each of
 * those subtypes returns its own instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class Disconnected extends CommsActivity
{
	protected Disconnected() {}

	private static final Disconnected instance = new Disconnected();

	public static ACategory getInstance()
	{
		return instance;
	}
}
