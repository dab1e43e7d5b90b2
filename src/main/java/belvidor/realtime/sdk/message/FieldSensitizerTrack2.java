/*
 * Masks track-2 data by parsing it into a Track2 object and returning that object's sensitized
 * form, with binary input turned into hex first. The field is always reported sensitive.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class FieldSensitizerTrack2 extends AFieldSensitizer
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
		
		String data = Transform.getString(field.data);
		if ( is_binary )
		{
			data = Transform.fromBinToHex(data);
		}
		
		try
		{
			Track2 track2 = new Track2(data);
			return track2.toSensitizedString();
		}
		catch( Throwable t )
		{
			// Catching Throwable means a parse failure of any kind still yields a fully masked
			// string of the data's length rather than the data itself.
			return Pack.resize("", data.length(), FieldSensitizer.Constants.MASK_CHAR, true);
		}
	}
}
