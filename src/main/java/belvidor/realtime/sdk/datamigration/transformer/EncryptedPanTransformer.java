package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;

/**
 * The PAN was encrypted in the source schema, and is encrypted in the target schema.
 * <p>
 * The PAN is decrypted, and then encrypted again.
 **/
@SuppressWarnings("deprecation")
public class EncryptedPanTransformer extends ASensitiveDataTransformer
{

	public EncryptedPanTransformer (SecurityManager security_manager)
	{
		super(security_manager);
	}

	/**
	 * Transform the PAN.
	 * @param column_value  the column value.
	 * @return the re-encrypted PAN.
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
					// decrypt the PAN
					String clear_pan = this.getSecurityManager().decryptPan(data);

					// encrypt the PAN
					String encrypted_pan = this.getSecurityManager().encryptPan(clear_pan);

					// Leaves the value unchanged, padding included, when re-encryption gives the
					// same text.
					if(data.trim().equals(encrypted_pan))
					{
						// no transformation has occured
						return data;
					}

					return encrypted_pan;
				}
				catch (Exception e)
				{
					//an unexpected exception was thrown while trying to re-encrypt the PAN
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
