package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;

/**
 * A BIN value which is in the clear (not encrypted) will now be encrypted.
 * <p>
 * Values of 6 characters or less in length are left unchanged, as are values which are unchanged upon encryption.
 * <p>
 * An encrypted value is prefixed with the character 'E'.
 **/
@SuppressWarnings("deprecation")
public class BinClearToEncryptedTransformer extends ASensitiveDataTransformer
{

	public BinClearToEncryptedTransformer (SecurityManager security_manager)
	{
		super(security_manager);
	}

	/**
	 * Transform the BINs which are in the clear.
	 * @param column_value  the column value.
	 * @return the transformed BIN.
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

				// values of 6 characters or less are left unchanged
				if(data.length() <= 6)
				{
					return data;
				}

				try
				{
					// encrypt the BIN and compare with the original
					String encrypted_data = this.getSecurityManager().encryptNumeric(data);

					// if after encrypting, the BIN is still the same, it is left as it is
					if(data.trim().equals(encrypted_data))
					{
						return data;
					}

					//BIN is encrypted
					return "E" + encrypted_data;
				}
				catch (Exception e)
				{
					//an unexpected exception was thrown while trying to encrypt the BIN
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
