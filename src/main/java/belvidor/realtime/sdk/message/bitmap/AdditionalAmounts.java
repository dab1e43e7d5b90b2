/*
 * Packs up to six 20-byte AdditionalAmount entries back to back in one 120-byte array, with length
 * counting the entries in use. The constructors fill the array from raw bytes, a String or an
 * entry array, and validate the used part with ValidatorAdditionalAmounts. Entries are appended,
 * overwritten by index, or replaced by matching account type, amount type and currency code. Reads
 * build a fresh AdditionalAmount from a 20-byte slice, so changing a returned entry does not
 * change this object until it is stored back with a put or add method.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XInputParameterError;

public final class AdditionalAmounts 
{
	/**
	 * Fixed capacity: 6 entries × 20 bytes. Entry i always starts at byte i*20.
	 */
	private byte[] data=new byte[120];

	private int length = 0;

 
	public AdditionalAmounts ()
	{
	} //AdditionalAmounts

	
	AdditionalAmounts (byte[] buffer_par)
		throws XFieldUnableToConstruct
	{
		if (!ValidatorAdditionalAmounts.isValid (buffer_par, buffer_par.length))
		{
			throw new XFieldUnableToConstruct ("AdditionalAmounts(byte)", buffer_par);
		}
		System.arraycopy (buffer_par, 0, data, 0, buffer_par.length);
			
		// Integer division, so 40 bytes gives 2 entries.
		length = buffer_par.length/20;
	} //AdditionalAmounts (byte[] buffer)
	
	
	public AdditionalAmounts (String additional_amounts_par)
		throws XFieldUnableToConstruct	
	{
		int len = additional_amounts_par.length ();

		additional_amounts_par.getBytes (0, len, data, 0);

	        // Any trailing partial entry is dropped from the count. For example, 45 characters
	        // gives 2 entries, and only the first 40 bytes are validated.
	        length = len/20;

		if (!ValidatorAdditionalAmounts.isValid (data, length*20))
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(String)", data, 0, length*20);
		} 
	} //AdditionalAmounts (String)
	

	public AdditionalAmounts (AdditionalAmount[] additional_amounts_par)
		throws XFieldUnableToConstruct
	{
		if (additional_amounts_par == null)
		{
			// A null array leaves an empty set with length 0.
			return;
		}
		length = additional_amounts_par.length;

		if (length > 6)
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(AdditionalAmount[])", null);			
		}
		for (int i=0; i<length; i++)
		{
			byte[] temp = additional_amounts_par[i].getData ();
			System.arraycopy (temp, 0, data, i*20, 20);
		}
		if (!ValidatorAdditionalAmounts.isValid (data, length*20))
		{
			throw new XFieldUnableToConstruct ("AdditionalAmount(AdditionalAmount[])", data, 0, length*20);
		}
	} //AdditionalAmounts (AdditionalAmount[] additional_amounts_par)
	

	public final int addAdditionalAmount (AdditionalAmount additional_amount_par)
		throws XFieldUnableToAddSubfield
	{
		if (length == 6)
		{
			throw new XFieldUnableToAddSubfield (this, additional_amount_par, 6);
		}
		System.arraycopy (additional_amount_par.getData(), 0, data, length*20, 20);

		// Post-increment returns the index the entry was written at. With 2 entries it writes at
		// byte 40, returns 2 and leaves length at 3.
		return length++; 
	} //addAdditionalAmount
	
	
	public final int addOrReplaceAdditionalAmount (AdditionalAmount additional_amount_par)
		throws XFieldUnableToAddSubfield
	{
		if (length != 0)
		{
			String account_type_in = additional_amount_par.getAccountType();
			String amount_type_in  = additional_amount_par.getAmountType();
			String currency_code_in= additional_amount_par.getCurrencyCode();
		
			for (int i = 0; i < length; ++i)
			{
				AdditionalAmount additional_amount_found = null;
				try
				{
					additional_amount_found = getAdditionalAmount (i);
				}
				catch (XFieldUnableToConstruct e)
				{}
			
				// The first 7 bytes (account type, amount type, currency code) form the match key.
				// An entry that fails to construct is skipped. The first match is overwritten in
				// place and its index is returned; otherwise the entry is appended.
				if (  additional_amount_found != null
				   && additional_amount_found.getAccountType().equals (account_type_in)
				   && additional_amount_found.getAmountType().equals (amount_type_in)
				   && additional_amount_found.getCurrencyCode().equals (currency_code_in))
			    {
					try
					{
						putAdditionalAmount (i, additional_amount_par);	
					}
					catch (XInputParameterError e)
					{}
			        
					return i;
                } // entry found
			} // for each amount
		}
		// no entry to replace , so add to list
		return addAdditionalAmount (additional_amount_par);
	} //addOrReplaceAdditionalAmount
	
	
	public final AdditionalAmount getAdditionalAmount (int index_par)
		throws XFieldUnableToConstruct
	{
		return new AdditionalAmount (data, index_par*20); 
	} //getAdditionalAmount
	
		
	public final int getNrAdditionalAmounts ()
	{
		return length;
	} //getNrAdditionalAmounts
	
	
	public final void putAdditionalAmount (int index_par, 
					 AdditionalAmount additional_amount_par)
		throws XInputParameterError
	{
		// An index equal to length appends while there is room. Any other index must be below
		// length and overwrites that slot. With 6 entries and index 6, the else branch runs and
		// throws because index >= length.
		if (index_par == length && length < 6)
		{
			try
			{
				addAdditionalAmount (additional_amount_par);
			}
			catch (XFieldUnableToAddSubfield e)
			{}
		}
		else
		{
			if (index_par >= length || length > 6)
			{
			 	throw new XInputParameterError ("belvidor.realtime.sdk.message.AdditionalAmounts.putAdditionalAmounts", "index", String.valueOf(index_par));
	                }
			System.arraycopy (additional_amount_par.getData (), 0, data, index_par*20, 20);
		}
	}  //putAdditionalAmount (int index, AdditionalAmount additional_amount)
	
	
	public final AdditionalAmount searchAdditionalAmount (String account_type_par, String amount_type_par, String currency_code_par)	
		throws XFieldUnableToConstruct
	{
		return searchAdditionalAmount (account_type_par, amount_type_par, currency_code_par, 0);
	} //searchAdditionalAmount (String account_type_par, String amount_type_par, String currency_code_par)
	
	
	public final AdditionalAmount searchAdditionalAmount (String account_type_par, 
							String amount_type_par, 
							String currency_code_par,
	 						int start_element_par)	
		throws XFieldUnableToConstruct
	{
		// Zero bytes in the search key act as wildcards
	 	byte[] search = new byte[7];
	 		
	 	if (account_type_par != null)
	 	{
	 		account_type_par.getBytes (0, 2, search, 0);
	 	}
	 	if (amount_type_par != null)
	 	{
			amount_type_par.getBytes (0, 2, search, 2);
		}
	 	if (currency_code_par != null)
	 	{
			currency_code_par.getBytes (0, 3, search, 4);
		}
			
		// Scanning starts at entry start_element_par, so a caller can resume a search after an
		// earlier position.
		for (int i=start_element_par, pos=start_element_par * 20; i<length; i++, pos+=20)
		{
			int j = 0;
		do
			{
			   if (search[j] != data[pos+j] && search[j] != 0)
			   {
			   	break; // no good
			   }
			   j++;
			} while (j < 7);
			// j reaches 7 only when none of the 7 key bytes mismatched. The match is returned as a
			// new object built from a copy of that slice.
			if (j == 7)
			{ 
			   return new AdditionalAmount (data, pos);
			}
		}
		return null;
	} //searchAdditionalAmount (String account_type_par, String amount_type_par, String currency_code_par, int start_element_par)		

	public final String toString ()
	{
		return new String (data, 0, 0, length*20);
	} //toString
		
	
	final byte[] getData ()
	{
		int len = length * 20;
		
		byte buf [] = new byte [len];
		// Unlike AdditionalAmount.getData, this returns a trimmed copy holding only the length*20
		// bytes in use.
		System.arraycopy (data, 0, buf, 0, len);

		return buf;
	} //getData
} // AdditionalAmounts
