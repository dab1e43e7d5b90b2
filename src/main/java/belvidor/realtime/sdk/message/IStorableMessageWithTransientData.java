/*
 * Produces a message's storage bytes, with the caller choosing whether transient data is included.
 */
package belvidor.realtime.sdk.message;

public interface IStorableMessageWithTransientData
{
	public byte[] toStorageMsg(boolean include_transient_data) throws Exception;
}
