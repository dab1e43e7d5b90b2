/*
 * Singleton Activity category and parent of TimerExpired. getInstance returns its own single
 * static instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class TimerActivity extends Activity
{
	protected TimerActivity() {}

	private static final TimerActivity instance = new TimerActivity();

	public static ACategory getInstance()
	{
		return instance;
	}
}
