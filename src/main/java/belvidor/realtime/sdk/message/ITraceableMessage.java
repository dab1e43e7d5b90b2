/*
 * Adds access to a message's raw bytes on top of parsing and serialising.
 */
package belvidor.realtime.sdk.message;

public interface ITraceableMessage extends IMessage
{
	public byte[] getBinaryData();
}
