/*
 * Singleton Activity category and parent of MessagePacked and MessageUnpacked. getInstance returns
 * its own instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class MessageProcessing extends Activity
{
	protected MessageProcessing() {}

	private static final MessageProcessing instance = new MessageProcessing();

	public static ACategory getInstance()
	{
		return instance;
	}
}
