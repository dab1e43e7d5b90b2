/*
 * Singleton Disconnected subtype, the counterpart of LocalDisconnected. getInstance returns the
 * one static instance created at class initialization.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class RemoteDisconnected extends Disconnected
{
	protected RemoteDisconnected() {}

	private static final RemoteDisconnected instance = new RemoteDisconnected();

	public static ACategory getInstance()
	{
		return instance;
	}
}
