/*
 * Produces the byte form of a message used for storage, which may throw.
 */
package belvidor.realtime.sdk.message;

public interface IStorableMessage
{
	public byte[] toStorageMsg() throws Exception;
}
