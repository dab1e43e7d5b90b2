/*
 * Singleton TimerActivity subtype. getInstance hides the parent's static method and returns this
 * class's instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class TimerExpired extends TimerActivity
{
	protected TimerExpired() {}

	private static final TimerExpired instance = new TimerExpired();

	public static ACategory getInstance()
	{
		return instance;
	}
}
