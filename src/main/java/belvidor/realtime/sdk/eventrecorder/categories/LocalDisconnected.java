/*
 * Singleton Disconnected subtype, the counterpart of RemoteDisconnected. getInstance returns the
 * one static instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class LocalDisconnected extends Disconnected
{
	protected LocalDisconnected() {}

	private static final LocalDisconnected instance = new LocalDisconnected();

	public static ACategory getInstance()
	{
		return instance;
	}
}
