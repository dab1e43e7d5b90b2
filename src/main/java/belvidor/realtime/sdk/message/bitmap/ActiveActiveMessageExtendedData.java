package belvidor.realtime.sdk.message.bitmap;

/**
 *	A subclass of {@link ExtendedHashtableMessage} for the extended data section of an
 *	{@link ActiveActiveMessage}.
 */
public class ActiveActiveMessageExtendedData extends ExtendedHashtableMessage
{
	/**
	 * The no-argument form passes a null encryption provider to the superclass.
	 */
	public ActiveActiveMessageExtendedData() { this(null); }

	public ActiveActiveMessageExtendedData(final ExtendedHashtableMessage.IEncryptionProvider encryption_provider)
	{
		super(encryption_provider);
	}

	/**
	 *	Specifies the remote connection address that the message originally came from.
	 *
	 *	@param		remote_connection_address	the address of the originating client.
	 */
	public void putOriginatingRemoteAddress(final String remote_connection_address)
	{
		// Stored under a reserved key with an "SDK:" prefix, apart from user keys.
		put(RecordType.ORIGINATING_REMOTE_ADDRESS, remote_connection_address);
	}

	/**
	 *	Retrieve the originating remote connection address.
	 *
	 *	@return	the originating remote connection address, or null if it wasn't set.
	 */
	public String getOriginatingRemoteAddress()
	{
		// Returns null when the key was never put.
		return (get(RecordType.ORIGINATING_REMOTE_ADDRESS));
	}

	/**
	 *	Reserved-use keys for use in the extended data.
	 */
	public static class RecordType
	{
		/**
		 *	value:	String representing the address where the
		 *			originating call came from.
		 */
		public static final String ORIGINATING_REMOTE_ADDRESS = "SDK:OriginatingRemoteAddress";
	}
}
