package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;

/**
 * Data column value is encrypted in the source schema, and is encrypted in the target schema.
 * <p>
 * The String value is decrypted, and then encrypted again.
 **/
@SuppressWarnings("deprecation")
public class EncryptedDataTransformer extends ASensitiveDataTransformer
{

	public EncryptedDataTransformer (SecurityManager security_manager)
	{
		super(security_manager);
	}

	/**
	 * Transform the encrypted data.
	 * @param column_value  the column value.
	 * @return the re-encrypted data.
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

				try
				{
					// decrypt the data
					String clear_data = this.getSecurityManager().decryptToString(data);

					// encrypt the data again
					String encrypted_data = this.getSecurityManager().encrypt(clear_data);

					// Returning the original keeps any trailing padding on the stored value when
					// re-encryption yields the same text.
					if(data.trim().equals(encrypted_data))
					{

						// no transformation has occured
						return data;
					}

					return encrypted_data;
				}
				catch (Exception e)
				{
					//an unexpected exception was thrown while trying to re-encrypt the data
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
