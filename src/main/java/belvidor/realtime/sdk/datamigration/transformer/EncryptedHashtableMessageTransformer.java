package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.message.bitmap.ExtendedHashtableMessage;
import belvidor.realtime.sdk.message.bitmap.SecurityManagerEncryptionProvider;

/**
 * Hashtable message is encrypted in the source schema, and is encrypted in the target schema.
 * <p>
 * The message is read from its storage string, and then written to a storage string again.
 **/
public class EncryptedHashtableMessageTransformer extends ASensitiveDataTransformer
{

	public EncryptedHashtableMessageTransformer(SecurityManager security_manager)
	{
		super(security_manager);
	}

	/**
	 * Transform the hashtable message.
	 * @param column_value  the column value.
	 * @return the storage string of the hashtable message.
	 * @exception  XTransformException
	 */
	@Override
	public Object transform(Object column_value) throws XTransformException
	{
		String data = null;

		if(column_value == null)
		{
			return null;
		}
		else
		{
			if(column_value instanceof String)
			{
				data = (String) column_value;
				ExtendedHashtableMessage hashtable_message = null;

				try
				{
					// decode the hashtable message
					hashtable_message = new ExtendedHashtableMessage(new SecurityManagerEncryptionProvider(this.getSecurityManager()));
					// Any parse or decryption failure is wrapped in XTransformException by the
					// catch below.
					hashtable_message.fromStorageString(data);


					// hashtable message needs to be encoded in order to be stored in target schema
					return hashtable_message.toStorageString(true);

				}
				catch (Exception e)
				{
					//an unexpected exception was thrown while trying to transform the hashtable message
					throw new XTransformException(e);
				}

			}
			else
			{
				// Unsupported column value type.
				throw new XTransformException("This ATransformer does not support the type: " + column_value.getClass().getName());
			}
		}
	}
}
