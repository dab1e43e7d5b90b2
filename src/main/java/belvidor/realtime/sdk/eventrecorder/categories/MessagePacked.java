/*
 * Singleton MessageProcessing subtype, the counterpart of MessageUnpacked. getInstance returns the
 * single static instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class MessagePacked extends MessageProcessing
{
	protected MessagePacked() {}

	private static final MessagePacked instance = new MessagePacked();

	public static ACategory getInstance()
	{
		return instance;
	}
}
