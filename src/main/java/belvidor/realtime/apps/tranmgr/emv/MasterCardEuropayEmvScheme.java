/*
 * Checks a card's ICC request fields and packs them into the byte buffer that a transaction
 * cryptogram is computed over, and adds helpers for issuer authentication data and the key
 * derivation index. formatEmvTranData checks each mandatory field for presence and exact hex
 * length. It takes the CVR from the issuer application data through extractCVRResults and optional
 * extra data through the overridable getAdditionalEmvTranData. It then joins everything in a fixed
 * order and pads the result to an 8-byte boundary. Subclasses change what goes into the buffer by
 * overriding those two hooks.
 */
package belvidor.realtime.apps.tranmgr.emv;

import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

public class MasterCardEuropayEmvScheme extends AEmvScheme
{
	//---------------------------------------------------------------------------------------------
	protected void init()
	   throws XBelvidor
	{
		// No specific/additional init required for the MasterCard/Europay scheme
	}


	//---------------------------------------------------------------------------------------------
	public void validateEmvData(ATranProxy tran, IccRequest icc_req, IccResponse icc_rsp)
		throws XBelvidor, java.sql.SQLException
	{
		// Only the presence of the request is checked here; the contents of the individual fields
		// are checked in formatEmvTranData.
		if (icc_req == null)
		{
			throw new XEmvSchemeDataMissing(super.getName(), "ICC Request Data");
		}
	}


	//--------------------------------------------------------------------------
	protected byte[] formatEmvTranData(IccRequest icc_request, ATranProxy tran)
		throws XBelvidor
	{	
		// Get EMV fields
		String amount_auth = icc_request.getAmountAuthorized();
		// Amount Other and Issuer Application Data are optional in this scheme; every other field
		// read here must be present.
		String amount_other = icc_request.getAmountOther();
		String term_country_code = icc_request.getTerminalCountryCode();
		String term_ver_result = icc_request.getTerminalVerificationResult();
		String tran_curr_code = icc_request.getTransactionCurrencyCode();
		String tran_date = icc_request.getTransactionDate();		
		String tran_type = icc_request.getTransactionType();
		String un = icc_request.getUnpredictableNumber();
		
	    String app_interchange_prof = icc_request.getApplicationInterchangeProfile();
	    String app_tran_counter = icc_request.getApplicationTransactionCounter();
	    String issuer_app_data	= icc_request.getIssuerApplicationData();
		// Verify the mandatory EMV fields
		verifyFieldPresentAndContentLength(amount_auth, "Amount Authorized", 12);
		// Amount Other may be absent, because verifyFieldContentsLength returns early on null, but
		// when present it must be exactly 12 characters like Amount Authorized.
		verifyFieldContentsLength(amount_other, "Amount Other", 12);
		
		verifyFieldPresentAndContentLength(term_country_code, "Terminal Country Code", 3);
		verifyFieldPresentAndContentLength(term_ver_result, "Terminal Verification Results", 10);		
		verifyFieldPresentAndContentLength(tran_curr_code, "Transaction Currency Code", 3);
		verifyFieldPresentAndContentLength(tran_date, "Transaction Date", 6);
		verifyFieldPresentAndContentLength(tran_type, "Transaction Type", 2);
		verifyFieldPresentAndContentLength(un, "Unpredictable Number", 8);
		verifyFieldPresentAndContentLength(app_interchange_prof, "Application Interchange Profile", 4);
		verifyFieldPresentAndContentLength(app_tran_counter, "Application Transaction Counter", 4);
		
		// Missing issuer application data is accepted here; when present it needs at least 12
		// characters, the same bound extractCVRResults applies before it takes characters 4 to 12.
		if (issuer_app_data != null)
		{
			if (issuer_app_data.length() < MINIMUM_ISSUER_APPLICATION_DATA_LENGTH)
			{
				throw new XEmvSchemeDataMissing(super.getName(), "Issuer Application Data: invalid length" + issuer_app_data.length());
			}
		}
		

		// Some schemes require more than the basic EMV data, so look after those exceptions here
		String card_ver_result	= extractCVRResults(icc_request);
		// The base getAdditionalEmvTranData returns null; a subclass overrides it to add extra
		// data, such as offline counters.
		String additional_tran_data = getAdditionalEmvTranData(icc_request);

		// Now construct a Triple DES buffer 
		// according to scheme specific rules on what needs to be included and not (constructed as would be done on the EMV card)

		term_country_code = belvidor.realtime.sdk.util.Convert.resize(term_country_code, 4, '0', false);
		// Like the country code above it, the 3-digit currency code is resized with '0' to 4
		// characters so that it converts to 2 whole bytes.
		tran_curr_code = belvidor.realtime.sdk.util.Convert.resize(tran_curr_code, 4, '0', false);

		// Each hex pair becomes one byte, so the mandatory fields give 6+6+2+5+2+3+1+4+2+2 = 33
		// bytes in exactly this order.
		byte[] tmp = convertHexStringToBin(amount_auth);

		if (amount_other == null)
		{
			// An absent Amount Other is replaced by twelve '0' characters, so that the field still
			// takes its 6 bytes in the buffer's layout.
			amount_other = belvidor.realtime.sdk.util.Convert.resize("", 12, '0', true);
		}
		tmp = concatByteArray(tmp, convertHexStringToBin(amount_other));

		tmp = concatByteArray(tmp, convertHexStringToBin(term_country_code));
		tmp = concatByteArray(tmp, convertHexStringToBin(term_ver_result));

		tmp = concatByteArray(tmp, convertHexStringToBin(tran_curr_code));
		tmp = concatByteArray(tmp, convertHexStringToBin(tran_date));
		tmp = concatByteArray(tmp, convertHexStringToBin(tran_type));
		tmp = concatByteArray(tmp, convertHexStringToBin(un));

		tmp = concatByteArray(tmp, convertHexStringToBin(app_interchange_prof));
		tmp = concatByteArray(tmp, convertHexStringToBin(app_tran_counter));

		// Some schemes require card verification result, set to null if not required		
		tmp = concatByteArray(tmp, convertHexStringToBin(card_ver_result));

		// Some schemes require additional data, set to null if not required		
		tmp = concatByteArray(tmp, convertHexStringToBin(additional_tran_data));

		// A 0x80 byte ends the data before zero padding. For example, 33 field bytes plus 4 CVR
		// bytes plus this marker give 38 bytes when no additional data is added.
		tmp = concatByteArray(tmp, convertHexStringToBin("80"));

		// Data that already fills whole 8-byte blocks is returned as is, with no extra block
		// added.
		if ((tmp.length) % 8 == 0)
		{
			return tmp;
		}

		// Rounds up to the next multiple of 8: for 38 bytes, 38 % 8 = 6, so 2 bytes are added for
		// a 40-byte buffer. Java fills a new array with zeros, so the copied data is followed by
		// zero bytes.
		int formatted_data_len = tmp.length + (8 - (tmp.length % 8));
		byte[] formatted_data = new byte[formatted_data_len];

		System.arraycopy(tmp, 0, formatted_data, 0, tmp.length);

		//now the rest of the buffer must be padded with 0's
		for (int i = tmp.length + 1; i < formatted_data.length; i++)
		{
			formatted_data[i] = 0;
		}
		return formatted_data;
	}


	//---------------------------------------------------------------------------------------------
	protected String createIssuerAuthenticationData(String arpc, String arc)
		throws XBelvidor
	{
		// If either is not present return null.
		if (arpc == null || arc == null)
		{
			return null;
		}

		// The ARPC must be 16 hex characters (8 bytes). A wrong length is reported as a software
		// failure rather than as a card data error, and the ARC is appended in hex after the ARPC.
		if (arpc.length() != 16)
		{
			throw new XSoftwareFailure("The MasterCard/Europay EMV scheme implementation received an ARPC of invalid length");
		}

		return arpc + belvidor.realtime.sdk.util.Convert.fromBinToHex(arc);
	}


	//---------------------------------------------------------------------------------------------
	public String extractCVRResults(IccRequest icc_req)
		throws XBelvidor
	{
		String issuer_app_data = icc_req.getIssuerApplicationData();

		if (issuer_app_data != null)
		{
			if (issuer_app_data.length() < MINIMUM_ISSUER_APPLICATION_DATA_LENGTH)
			{
				throw new XEmvSchemeDataMissing(super.getName(), "Issuer Application Data: invalid length" + issuer_app_data.length());
			}

			// The CVR is returned as characters 4 to 12, which are bytes 2 to 5. The length check
			// above guarantees that this substring is in range.
			return issuer_app_data.substring(4, 12);
		}

		return null;
	}


	//---------------------------------------------------------------------------------------------
	public int getHsmEmvMode()
	{
		return 1;
	}


	//---------------------------------------------------------------------------------------------
	// Can be overridden easily.
	public String getDerivationKeyIndex(String card_issuer_app_data)
	{
		// The key index is the first two characters; null or shorter input yields an empty string
		// rather than an exception.
		if (card_issuer_app_data == null || card_issuer_app_data.length() < 2)
		{
			return "";
		}

		return card_issuer_app_data.substring(0, 2);
	}

    
    //---------------------------------------------------------------------------------------------
	// Could be overridden 
	protected String getAdditionalEmvTranData(IccRequest icc_request)
	   throws XBelvidor
	{	
		// Returning null means this scheme adds no extra data to the cryptogram buffer;
		// MasterCardMChip4EmvScheme overrides this to add the offline counters.
		return null;
	}

	    
	//---------------------------------------------------------------------------------------------
	protected void verifyFieldPresentAndContentLength(String contents, String field_name, int length)
	   throws XBelvidor
	{
		// Presence is checked first, so a missing field is reported by its name alone rather than
		// as a length error.
		verifyFieldPresent(contents, field_name);
		verifyFieldContentsLength(contents, field_name, length);
	}
	
	    
	//---------------------------------------------------------------------------------------------
	private void verifyFieldContentsLength(String contents, String field_name, int length)
		throws XBelvidor
	{
		// Null passes this check, so an optional field can use it alone and be checked only when
		// it is supplied.
		if (contents == null)
		{
			return;
		}
		if (contents.length() != length)
		{
			throw new XEmvSchemeDataMissing(super.getName(), field_name + " invalid length: " + contents.length());
		}
	}
	

	//---------------------------------------------------------------------------------------------
	private void verifyFieldPresent(String contents, String field_name)
	   throws XBelvidor
	{
		if (contents == null)
		{
			throw new XEmvSchemeDataMissing(super.getName(), field_name);
		}
	}

	
	//------------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------------
	private static final int MINIMUM_ISSUER_APPLICATION_DATA_LENGTH = 12;
}
