/*
 * Singleton subtype of CommsActivity and sibling of Disconnected. getInstance returns the one
 * static instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class Connected extends CommsActivity
{
	protected Connected() {}

	private static final Connected instance = new Connected();

	public static ACategory getInstance()
	{
		return instance;
	}
}
