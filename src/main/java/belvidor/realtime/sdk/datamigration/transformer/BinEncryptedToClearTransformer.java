package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;

/**
 * A BIN value which is encrypted will now be put in the clear (not encrypted).
 * <p>
 * The BIN will be detected as being encrypted if it starts with the character 'E'.
 **/
@SuppressWarnings("deprecation")
public class BinEncryptedToClearTransformer extends ASensitiveDataTransformer
{

	public BinEncryptedToClearTransformer (SecurityManager security_manager)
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

				// if the clear BIN is detected, the BIN is already not encrypted, there is no need to continue
				if(data.startsWith("E") == false)
				{
					return data;
				}

				// take the BIN without the the starting character 'E'
				data = data.substring(1);

				try
				{
					// decrypt the BIN
					return this.getSecurityManager().decryptNumeric(data);
				}
				catch (Exception e)
				{
					//an unexpected exception was thrown while trying to decrypt the BIN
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
