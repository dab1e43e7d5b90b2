/*
 * Singleton MessageProcessing subtype, the counterpart of MessagePacked. getInstance returns the
 * single static instance.
 */
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

public class MessageUnpacked extends MessageProcessing
{
	protected MessageUnpacked() {}

	private static final MessageUnpacked instance = new MessageUnpacked();

	public static ACategory getInstance()
	{
		return instance;
	}
}
