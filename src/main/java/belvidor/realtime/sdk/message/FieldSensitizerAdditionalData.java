package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.LinkedAccounts;
import belvidor.realtime.sdk.message.bitmap.MiniStatement;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Masks additional data by trying structured parsers first and masking everything only when
 * neither one recognises the content.
 */
public class FieldSensitizerAdditionalData extends AFieldSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
	public boolean isSensitive()
	{
		// Whether this data counts as sensitive follows the event-data desensitization setting,
		// unlike the sensitizers that always return true.
		return SystemProperties.shouldDesensitizeEventData();
	}
	
	/**
	 * @see belvidor.realtime.sdk.message.AFieldSensitizer#getSensitizedDataString(belvidor.realtime.sdk.message.Field, boolean)
	 *
	 * @param field
	 * @param is_binary
	 * @return
	 */
	@Override
	public String getSensitizedDataString(Field field, boolean is_binary)
	{
		if ( field == null || field.data == null )
		{
			return null;
		}
		String transformation_result = null;
		// Binary data is turned into hex text first, so the parsers and the fallback mask work on
		// the hex form, which is twice the byte count.
		String data = Transform.getString(field.data);
		if ( is_binary )
		{
			data = Transform.fromBinToHex(data);
		}

		// Try linked accounts desensitization return if successful use this result.
		// Method will throw exeption if transformation is unsuccessfull so just 
		// ignore the exception. 
		try
		{
			// Linked accounts are tried before the mini statement. A parse failure here is
			// swallowed, so the mini-statement parser still gets a turn.
			transformation_result = desensitizeLinkedAccounts(data);
			if ( transformation_result != null )
				return transformation_result;
		}
		catch ( XFieldUnableToConstruct the_exception )
		{
		}

		if ( transformation_result ==  null )
		{
			// Then try mini statement desensitization return if successful use this result.
			// Method will throw exeption if transformation is unsuccessfull so just 
			// ignore the exception. 
			try
			{
				// This is reached only when the linked-accounts step threw or returned null.
				transformation_result = desensitizeMiniStatement(data);
				if ( transformation_result != null )
					return transformation_result;
			}
			catch ( XFieldUnableToConstruct the_exception )
			{
			}
		}	

		// By default mask the entire content if no desensitization is successfull.
		return getMaskedStringForLength(data.length());
	}
	
	/**
	 * Method FieldSensitizerAdditionalData.desensitizeMiniStatement
	 *
	 * @param data
	 * @return
	 * @throws XFieldUnableToConstruct
	 */
	protected String desensitizeMiniStatement(String data) throws XFieldUnableToConstruct
	{
		MiniStatement mini_statement = new MiniStatement(data);
		return mini_statement.toDesensitizedString();
	}
	
	/**
	 * Method FieldSensitizerAdditionalData.desensitizeLinkedAccounts
	 *
	 * @param data
	 * @return
	 * @throws XFieldUnableToConstruct
	 */
	protected String desensitizeLinkedAccounts(String data) throws XFieldUnableToConstruct
	{
		return new LinkedAccounts(data).toDesensitizedString();		
	}
	
	/**
	 * Method FieldSensitizerAdditionalData.getMaskedStringForLength
	 *
	 * @param length
	 * @return
	 */
	protected String getMaskedStringForLength(int length)
	{
		// Pads an empty string to the given length with mask characters, so a length of 0 gives an
		// empty string.
		return Pack.resize("", length, FieldSensitizer.Constants.MASK_CHAR, true);
	}
}
