/*
 * Masks a field completely, giving one mask character per output character and reporting every
 * field as sensitive whatever the configuration.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Pack;

public class FieldSensitizerAll extends AFieldSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
	public boolean isSensitive()
	{
		return true;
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
		
		int len = field.data.length;
		if ( is_binary )
		{
			// Binary data would be shown as hex, two characters per byte, so a 5-byte field yields
			// 10 asterisks and keeps the unmasked width.
			len = len*2;
		}
		return Pack.resize("", len, FieldSensitizer.Constants.MASK_CHAR, true);
	}
}
