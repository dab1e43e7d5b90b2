package belvidor.realtime.sdk.datamigration.transformer;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.util.Parameters;

/**
 * The Prefixed encrypted PAN is encrypted in the source schema, and is encrypted in the target schema.
 * <p>
 * The part after the prefix is decrypted, and then encrypted again. Values without the prefix are left unchanged.
 **/
@SuppressWarnings("deprecation")
public class PrefixedEncryptedPanTransformer extends EncryptedPanTransformer
{
	/**
	 * Non-null, enforced by the constructor. An empty prefix matches every value, so every value
	 * would be re-encrypted as a plain PAN.
	 */
	private String prefix = null;

	/**
	 * c'tor
	 * @param security_manager  The Security Manager to use.
	 * @param prefix  The prefix of the values to transform.
	 */
	public PrefixedEncryptedPanTransformer (SecurityManager security_manager, String prefix)
	{
		super(security_manager);
		this.prefix = Parameters.requireNonNull(prefix, "prefix");
	}

	/**
	 * Transform the prefixed encrypted PAN.
	 * @param column_value  the column value.
	 * @return the prefix followed by the re-encrypted PAN.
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
					// Values lacking the prefix are returned unchanged, without being decrypted.
					if(data.startsWith(this.prefix) == false)
					{
						//If the data does not start with the prefix, we simply return the columns value
						return data;
					}
					else
					{
						//take the value without the prefix
						data = data.substring(this.prefix.length(), data.length());
						// Reuses EncryptedPanTransformer on the remainder. With prefix "P" and
						// "Pxyz", "xyz" is re-encrypted and "P" is put back in front.
						String encrypted_pan = (String) super.transform(data);
						// The prefix is always re-added, even when super returned the value
						// unchanged.
						return this.prefix  + encrypted_pan;
					}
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
