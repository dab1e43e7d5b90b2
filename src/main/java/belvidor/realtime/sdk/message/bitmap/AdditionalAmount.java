/*
 * Holds one 20-byte additional-amount entry as raw character bytes and reads and writes its
 * subfields at fixed offsets. Every constructor fills the array and then runs
 * ValidatorAdditionalAmount over the whole record, throwing XFieldUnableToConstruct if it fails.
 * The getters turn byte ranges back into Strings, and the put methods overwrite a range and then
 * check only that range. AdditionalAmounts creates instances from its own buffer through the
 * package-private constructor and reads them back through getData.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.AmountFormat;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public final class AdditionalAmount 
{
	/**
	 * Layout: bytes 0-1 are the account type, 2-3 the amount type, 4-6 the currency code, 7 the
	 * sign and 8-19 the amount.
	 */
	private byte[] data=null;

	private AdditionalAmount ()
	{
	} //AdditionalAmount
	
	
	/**
	 * Copies 20 bytes starting at offset_par, so the new object does not share the caller's
	 * buffer. Changing it leaves that buffer untouched.
	 */
	AdditionalAmount (byte[] buffer_par, 
                          int    offset_par)
		throws XFieldUnableToConstruct
	{
		data=new byte[20];
		System.arraycopy (buffer_par, offset_par, data, 0, 20);
	
		if (!ValidatorAdditionalAmount.isValid (data))
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(byte[],int)", data);
		}
	} //AdditionalAmount (byte[] buffer, int offset)
	
	/**
	 * Each character is copied as one byte starting at index 0. Any bytes not covered by the
	 * string stay zero and must still pass the whole-record validation.
	 */
	public AdditionalAmount (String additional_amount_par) throws XFieldUnableToConstruct
	{
		data=new byte[20];
			
		int len = additional_amount_par.length ();
		additional_amount_par.getBytes (0, len, data, 0);
					
		if (!ValidatorAdditionalAmount.isValid (data))
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(String)", data);
		}
	} //AdditionalAmount (String additional_amount_par)

	public AdditionalAmount (String account_type_par, 
				 String amount_type_par, 
				 String currency_code_par, 
				 double amount_par) 
		throws XFieldUnableToConstruct
	{
		// The sign character comes from Iso8583.Sign.get, and the digit text comes from
		// AmountFormat.toString with a width of 12. Both are handed to the five-string
		// constructor.
		this(account_type_par, 
		     amount_type_par, 
                     currency_code_par, 
 	             Iso8583.Sign.get(amount_par), 		 
		     AmountFormat.toString(amount_par, 12));
	} //AdditionalAmount
	
	
	public AdditionalAmount (String account_type_par, 
				 String amount_type_par, 
				 String currency_code_par,
				 String sign_par,
				 String amount_par) 
		throws XFieldUnableToConstruct
	{
		// Only the first 2, 2, 3 and 1 characters of the code arguments are copied, into offsets
		// 0, 2, 4 and 7.
		data = new byte[20];

		account_type_par.getBytes (0, 2, data, 0);
		amount_type_par.getBytes (0, 2, data, 2);
		currency_code_par.getBytes (0, 3, data, 4);
                sign_par.getBytes (0, 1, data, 7);		
		try
		{
		    // putAmount rejects non-digit input before anything is copied. Its failure is rethrown
		    // as a construction failure.
		    putAmount (amount_par);
		}
		catch (belvidor.realtime.sdk.message.bitmap.XFieldUnableToPutSubfield e)
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(String,String,String,String,String)", data);
		}			
		if (!ValidatorAdditionalAmount.isValid (data))
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(String,String,String,String,String)", data);
		}			
	} //AdditionalAmount
	

	public final String toString ()
	{
		return new String (data, 0, 0, 20);
	} //toString
	
		
	public final String getAccountType ()
	{
		return new String (data, 0, 0, 2);
	}
				
	public final void putAccountType (String account_type_par) throws XFieldUnableToPutSubfield
	{
		// The bytes are written before the numeric check runs, so a rejected value is left in data
		// when the exception is thrown. The same order applies to the other put methods.
		account_type_par.getBytes (0, 2, data, 0);
	
		if (!Validator.isValidN (data, 0, 2))
		{
			throw new XFieldUnableToPutSubfield (this, "AccountType", account_type_par);
		}
	} //putAccountType (String account_type_par)
	
	
	public final String getAmount ()
	{
		return new String (data, 0, 8, 12);
	}
				
	public final void putAmount (String amount_par) throws XFieldUnableToPutSubfield
	{
		byte[] temp = Transform.getData (amount_par);
		
		if (!Validator.isValidN (temp, 0, temp.length))
		{
			throw new XFieldUnableToPutSubfield (this, "Amount", amount_par);
		}
					
                // Validated digits are brought to exactly 12 bytes using '0' as the fill byte,
                // then copied to offset 8.
                temp = Pack.resizeData (temp, 12, (byte)'0', false);

                System.arraycopy (temp, 0, data, 8, 12); 				
	} //putAmount (String amount_par)
		
	
	public final String getAmountType ()
	{
		return new String (data, 0, 2, 2);
	}
		
					
	public final void putAmountType (String amount_type_par)
		throws XFieldUnableToPutSubfield
				
	{
		amount_type_par.getBytes (0, 2, data, 2);
	
		if (!Validator.isValidN (data, 2, 2))
		{
			throw new XFieldUnableToPutSubfield (this, "AmountType", amount_type_par);
		}
	} //putAmountType (String amount_type_par)
	
	
	public final String getCurrencyCode ()
	{
		return new String (data, 0, 4, 3);
	}
	
		
	public final void putCurrencyCode (String currency_code_par)
		throws XFieldUnableToPutSubfield
	{
		currency_code_par.getBytes (0, 3, data, 4);
	
		if (!Validator.isValidAOrN (data, 4, 3))
		{
			throw new XFieldUnableToPutSubfield (this, "CurrencyCode", currency_code_par);
		}
	} //putCurrencyCode (String currency_code_par)
	
	
	public final String getSign ()
	{
		return new String (data, 0, 7, 1);
	} 
	
        public final void putSign (String sign_par)
                throws XFieldUnableToPutSubfield
        {
                sign_par.getBytes (0, 1, data, 7);

                if (!ValidatorSign.isValid (data, 7))
                {
                        throw new XFieldUnableToPutSubfield (this, "Sign", sign_par);
                }
        }
		
	/**
	 * Returns the live array, not a copy. AdditionalAmounts copies the 20 bytes it needs from it.
	 */
	final byte[] getData ()
	{
		return data;
	} //getData
} // AdditionalAmount
