/*
 * Holds a one-byte additional POS data code whose only subfield is the CVV2 availability
 * indicator. Both constructors validate with ValidatorAdditionalPosDataCode. toString and the
 * getter return the same single character.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;

public final class AdditionalPosDataCode
{
	private byte[] data = null;
	
	
    /**
     * Each value appears twice, under a digit-prefixed name and a plain name that hold the same
     * string.
     */
    public static class CVV2AvailabilityIndicator
    {
        public static final String _0_CVV2_NOT_PROVIDED = "0";
        public static final String CVV2_NOT_PROVIDED = "0";
        public static final String _2_CVV2_ILLEGIBLE = "2";
        public static final String CVV2_ILLEGIBLE = "2";
        public static final String _9_NO_CVV2_ON_CARD = "9";
        public static final String N0_CVV2_ON_CARD = "9";
    } // CVV2AvailabilityIndicator
	
    		
	private AdditionalPosDataCode()
	{
	} //AdditionalPosDataCode
	
	
	AdditionalPosDataCode (byte[] buffer_par)
		throws XFieldUnableToConstruct
	{
		if (!ValidatorAdditionalPosDataCode.isValid (buffer_par))
		{
			throw new XFieldUnableToConstruct ("AdditionalPosDataCode(byte[])", buffer_par);	
		}
		// The caller's array is kept as is, not copied, and getData hands that same array back.
		data = buffer_par;
	} //AdditionalPosDataCode (byte[] buffer)
	
	
	public AdditionalPosDataCode (String additional_pos_data_par)
      	       throws XFieldUnableToConstruct
	{
      	    data = new byte[1];
      	    
	    int len = additional_pos_data_par.length ();	
      	    additional_pos_data_par.getBytes (0, len, data, 0);
			
            if (!ValidatorAdditionalPosDataCode.isValid (data))
            {
            	throw new XFieldUnableToConstruct ("AdditionalPosDataCode(String)", data);
            }		
	} //AdditionalPosDataCode (String additional_pos_data_par)
	
		
	public final String toString ()
	{
		return new String (data, 0, 0, 1);
	} //toString
	
    
	public final String getCVV2AvailabilityIndicator ()
	{
		return new String (data, 0, 0, 1);
	} //getCVV2AvailabilityIndicator

	public final void putCVV2AvailabilityIndicator (String cvv2_availability_indicator_par)
		throws XFieldUnableToPutSubfield
	{
		// The byte is overwritten before the numeric check, so a rejected value stays in data when
		// the exception is thrown.
		cvv2_availability_indicator_par.getBytes (0, 1, data, 0);	
	
		if (!Validator.isValidN (data, 0, 1))
		{
			throw new XFieldUnableToPutSubfield (this, "CVV2AvailabilityIndicator", cvv2_availability_indicator_par);
		}
	} //putCVV2AvailabilityIndicator (String cvv2_availability_indicator_par)
	
	
	final byte[] getData ()
	{
		return data;
	} //getData
} // AdditionalPosDataCode
