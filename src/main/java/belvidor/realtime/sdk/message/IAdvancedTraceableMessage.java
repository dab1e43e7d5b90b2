/*
 * Extends traceable messages with access to their data as BinaryEventData.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.eventrecorder.BinaryEventData;

public interface IAdvancedTraceableMessage extends ITraceableMessage
{
	public BinaryEventData getBinaryEventData();
}
