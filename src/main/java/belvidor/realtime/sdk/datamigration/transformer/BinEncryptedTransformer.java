package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;

/**
 * A BIN value which is encrypted will be decrypted and encrypted again.
 * <p>
 * The BIN will be detected as being encrypted if it starts with the character 'E'.
 * <p>
 * There is no difference to the value of the BIN itself.
 **/
@SuppressWarnings("deprecation")
public class BinEncryptedTransformer extends ASensitiveDataTransformer
{

	public BinEncryptedTransformer (SecurityManager security_manager)
	{
		super(security_manager);
	}

	/**
	 * Transform the BINs which are encrypted.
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
				String current_encrypted_data = null;

				// if the clear BIN is detected, the BIN is already not encrypted, there is no need to continue
				if(data.startsWith("E") == false)
				{
					return data;
				}

				// take the BIN without the the starting character 'E'
				current_encrypted_data = data.substring(1);

				try
				{
					// decrypt the BIN in order to encrypt it again
					String clear_data = this.getSecurityManager().decryptNumeric(current_encrypted_data);
					// encrypt the BIN again
					String new_encrypted_data = this.getSecurityManager().encryptNumeric(clear_data);

					// if the re-encrypted value matches the original, it is left as it is
					if(data.trim().equals(new_encrypted_data))
					{
						return data;
					}

					//BIN is encrypted
					return "E" + new_encrypted_data;
				}
				catch (Exception e)
				{
					//an unexpected exception was thrown while trying to re-encrypt the BIN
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
