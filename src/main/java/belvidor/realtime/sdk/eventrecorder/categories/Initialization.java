/*
 * Singleton Activity category. getInstance returns the shared static instance, which is created
 * when the class initializes.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class Initialization extends Activity
{
	protected Initialization() {}

	private static final Initialization instance = new Initialization();

	public static ACategory getInstance()
	{
		return instance;
	}
}
