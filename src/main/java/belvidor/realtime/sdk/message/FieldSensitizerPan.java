/*
 * Masks a card number, turning binary input into hex first, so that only some leading digits and
 * the last four remain visible. The field is always reported sensitive. If maskOutPan fails for
 * any reason, the whole value is masked instead.
 */
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class FieldSensitizerPan extends AFieldSensitizer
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
        String pan = Transform.getString(field.data);
        if(is_binary) pan = Transform.fromBinToHex(pan);
        try
        {            
            return FieldSensitizerPan.maskOutPan(pan);
        }
        catch (Exception e)
        {
            // Any exception from maskOutPan falls back to a fully masked string of the same
            // length.
            return Pack.resize("", pan.length(), FieldSensitizer.Constants.MASK_CHAR, true);
        }
    }

    /**
     * Method FieldSensitizerPan.maskOutPan
     *
     * @param pan
     * @return
     */
    public static String maskOutPan(String pan)
    {
        if(pan == null) return null;
        int pan_length = pan.length();

        // Numbers shorter than 8 characters are masked completely; e.g. a 7-character value
        // becomes seven asterisks.
        if(pan.length() < 8)
        {
            return Pack.resize("", pan.length(), FieldSensitizer.Constants.MASK_CHAR, true);
        }
        
        int suffix_len = 4;
        // For a 16-character number, prefix_len = min(16-4-3, 6) = 6, and 6 + masked 6 + 4 gives
        // 16. For 8 characters, prefix_len = min(1, 6) = 1, giving 1 shown, 3 masked and 4 shown.
        int prefix_len = Math.min(pan_length-suffix_len-3, 6); // expose at most 6 leading digits, keeping at least 3 digits masked
        String prefix = pan.substring(0, prefix_len);
        // The kept prefix is padded with the mask character to the full length minus the four
        // suffix characters.
        prefix = Pack.resize(prefix, pan_length - suffix_len, FieldSensitizer.Constants.MASK_CHAR, true);
        
        String suffix = pan.substring(pan_length - suffix_len);
        return (prefix + suffix);
    }
}
