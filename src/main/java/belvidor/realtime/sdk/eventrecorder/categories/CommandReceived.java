/*
 * Singleton Activity category. getInstance returns the shared static instance, which is created
 * when the class initializes.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class CommandReceived extends Activity
{
	protected CommandReceived() {}

	private static final CommandReceived instance = new CommandReceived();

	public static ACategory getInstance()
	{
		return instance;
	}
}
