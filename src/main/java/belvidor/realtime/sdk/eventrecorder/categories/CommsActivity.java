/*
 * Singleton Activity category and parent of Connected and Disconnected. getInstance returns its
 * own single instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class CommsActivity extends Activity
{
	protected CommsActivity() {}

	private static final CommsActivity instance = new CommsActivity();

	public static ACategory getInstance()
	{
		return instance;
	}
}
