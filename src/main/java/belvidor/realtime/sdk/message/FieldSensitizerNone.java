/*
 * Returns a field's value without masking, turning binary data into hex text so it reads like the
 * masking variants' output, and marks nothing as sensitive.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Transform;

public class FieldSensitizerNone extends AFieldSensitizer
{
	/**
	 * @see belvidor.realtime.sdk.message.AFieldSensitizer#isSensitive()
	 *
	 * @return
	 */
	@Override
	public boolean isSensitive()
	{
		return false;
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
		// A null field or null data gives null, not an empty string, as in the masking variants.
		if ( field == null || field.data == null )
		{
			return null;
		}
		String data = Transform.getString(field.data);
		if ( is_binary )
		{
			data = Transform.fromBinToHex(data);
		}
		return data;
	}
}
