/*
 * Specialises the MasterCard/Europay scheme for M/Chip 4 cards, whose issuer application data has
 * a fixed layout that drives validation, the cryptogram buffer and the two-byte ARC sent back to
 * the card. IssuerApplicationData splits that data into key derivation index, cryptogram version,
 * CVR, DAC and counters, and every method that needs it rebuilds it from the request. Each
 * instance holds ARC state in the arc field, starting from Arc.DEFAULT_ARC. updateArc rewrites one
 * bit field at a time, and generateArpc sets the approve/decline bit from the response code before
 * handing the ARC bytes to the base class. Arc supplies the masks and values for those bit fields.
 */
package belvidor.realtime.apps.tranmgr.emv;

import belvidor.realtime.sdk.extract.ATranProxy;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

public class MasterCardMChip4EmvScheme extends MasterCardEuropayEmvScheme 
{
	/**
	 * Helpers to inspect and manipulate the 2 byte Authorization Response Code
	 * sent back to the card
	 */
	public static class Arc
	{
		/**
		 * Each Property mask has 0 bits over its field and 1 bits elsewhere, so inverting it
		 * isolates the field. Here ~0xf0 keeps the low nibble, so arc[0] = 0x03 gives a PIN try
		 * counter of 3.
		 */
		public static byte getPinTryCounter(byte arc[])
		{
			byte masked_arc_0 = (byte)(arc[0] & ~Property.PIN_TRY_COUNTER[0]);
			return masked_arc_0;
		}

		
		public static byte getOfflineCounterAction(byte arc[])
		{
			// ~0xfc keeps the two low bits of the second byte, which are compared against the _00
			// to _11 offline counter values.
			return (byte)(arc[1] & ~Property.OFFLINE_COUNTER_ACTION[1]);
		}
		
				
		public static boolean isGoOnlineOnNextTran(byte arc[])
		{
			// ~0xfb isolates bit 0x04 of the second byte, and the result is compared with the
			// 'set' value 0x04.
			return ((byte) (arc[1] & ~Property.GO_ONLINE_NEXT_TRAN[1]) == PropertyValue._1_SET_GO_ONLINE_NEXT_TRAN[1]);
		}
		

		public static boolean isUpdatePinTryCounter(byte arc[])
		{
			return ((byte) (arc[1] & ~Property.UPDATE_PIN_TRY_COUNTER[1]) == PropertyValue._1_UPDATE_PIN_TRY_COUNTER[1]);
		}
		
		
		public static boolean isApproveTransaction(byte arc[])
		{
			// ~0xef isolates bit 0x10. With DEFAULT_ARC the second byte is 0x12, and 0x12 & 0x10 =
			// 0x10, so the default ARC reads as approved.
			return ((byte) (arc[1] & ~Property.APPROVE_OR_DECLINE[1]) == PropertyValue._1_APPROVE_ONLINE_TRAN[1]);
		}
		
		
		public static final class Property
		{
			/**
			 * updateArc ANDs a byte with these masks to clear a field before ORing in its new
			 * value, so each mask is 0 only over its own field's bits.
			 */
			public static final byte PIN_TRY_COUNTER[] = new byte [] 			{(byte)0xf0, (byte)0xff};
			public static final byte APPROVE_OR_DECLINE[] = new byte [] 		{(byte)0xff, (byte)0xef};
			public static final byte UPDATE_PIN_TRY_COUNTER[] = new byte [] 	{(byte)0xff, (byte)0xf7};
			public static final byte GO_ONLINE_NEXT_TRAN[] = new byte []  		{(byte)0xff, (byte)0xfb};
			public static final byte OFFLINE_COUNTER_ACTION[] =  new byte [] 	{(byte)0xff, (byte)0xfc};
		}

		public static final class PropertyValue
		{
			/**
			 * Each value already sits at its field's bit position, so it can be ORed in directly
			 * after the matching Property mask has cleared the field.
			 */
			public static final byte _0_DECLINE_ONLINE_TRAN[] = new byte []                 {(byte)0x00, (byte)0x00};
			public static final byte _1_APPROVE_ONLINE_TRAN[] = new byte []                 {(byte)0x00, (byte)0x10};
			
			public static final byte _0_DO_NOT_UPDATE_PIN_TRY_COUNTER[] = new byte []       {(byte)0x00, (byte)0x00};
			public static final byte _1_UPDATE_PIN_TRY_COUNTER[] =  new byte []             {(byte)0x00, (byte)0x08};
			
			public static final byte _0_RESET_GO_ONLINE_NEXT_TRAN[] = new byte []  			{(byte)0x00, (byte)0x00};
			public static final byte _1_SET_GO_ONLINE_NEXT_TRAN [] = new byte []  			{(byte)0x00, (byte)0x04};
			
			public static final byte _00_DO_NOT_UPDATE_OFFLINE_COUNTERS[] = new byte []     {(byte)0x0, (byte)0x0};
			public static final byte _01_SET_COINTERS_TO_UPPER_LIMITS[] = new byte []       {(byte)0x0, (byte)0x1};
			public static final byte _10_RESET_COINTERS_TO_ZERO[] = new byte []             {(byte)0x0, (byte)0x2};
			public static final byte _11_ADD_TO_TRANSACTION_COUNTER[] = new byte []  		{(byte)0x0, (byte)0x3};
		}

	/**
	 * Default ARC:
	 * - pin try counter 0
	 * - approve transaction '1'
	 * - do not update pin try counter
	 * - reset offline counters to zero
	 * - do not go online on next tran
	 */
		public static final byte DEFAULT_ARC[] = new byte[] {(byte)0x00, (byte)0x12};
	}


	//------------------------------------------------------------------------------
	public static class CryptogramVersionNumber
	{
		public static final String _10_EPI_MCI_WITH_COUNTERS = "10";
		public static final String _11_EPI_MCI_WITHOUT_COUNTERS = "11";
		public static final String _12_EMV2000_WITH_COUNTERS = "12";
		public static final String _13_EMV2000_WITHOUT_COUNTERS = "13";

		
		/**
		 * Only the four strings "10" to "13" pass. equals is called on the constants, so a null
		 * version returns false instead of throwing.
		 */
		public static boolean isValidCryptogramVersion(String cryptogram_ver_nr)
		{
			return _10_EPI_MCI_WITH_COUNTERS.equals(cryptogram_ver_nr) 
			|| _11_EPI_MCI_WITHOUT_COUNTERS.equals(cryptogram_ver_nr) 
			|| _12_EMV2000_WITH_COUNTERS.equals(cryptogram_ver_nr) 
			|| _13_EMV2000_WITHOUT_COUNTERS.equals(cryptogram_ver_nr);
		}
	}

	
	//------------------------------------------------------------------------------
	protected class IssuerApplicationData
	{
		//------------------------------------------------------------------------------
		private IssuerApplicationData()
		{
		}	
		

		//------------------------------------------------------------------------------
		protected IssuerApplicationData(IccRequest icc_request)
			throws XBelvidor
		{
			// Get Issuer Application Data
			String issuer_app_data = icc_request.getIssuerApplicationData();
						
			// Verify that it exists
			if (issuer_app_data == null)
			{
				// getName() is the enclosing scheme's, because this is an inner class. Unlike the
				// base scheme's buffer building, M/Chip 4 treats missing issuer application data
				// as an error.
				throw new XEmvSchemeDataMissing(getName(), "Issuer Application Data missing");
			}
			
			// Verify the Issuer Application Data
			if (issuer_app_data .length() < MIN_ISSUER_APPLICATION_DATA_LENGTH)
			{
				throw new XEmvSchemeDataMissing(getName(), "Issuer Application Data: invalid length" + issuer_app_data.length());
			}
			
			// Parse appropriate parts of data into various derived fields.
			key_derivation_index = issuer_app_data.substring(0, 2);
			cryptogram_version_number = issuer_app_data.substring(2, 4);
			card_verification_results = issuer_app_data.substring(4, 16);
			dac = issuer_app_data.substring(16, 20);
			counters = issuer_app_data.substring(20, 36);
		}

		
		//------------------------------------------------------------------------------
		protected String getKeyDerivationIndex()
		{
			return key_derivation_index;
		}
		
		
		//---------------------------------------------------------------------------------------------
		protected String getCryptogramVersionNumber()
		{
			return cryptogram_version_number;
		}
		
		
		//---------------------------------------------------------------------------------------------
		protected String getCardVerificationResults()
		{
			return card_verification_results;
		}
		
		
		//---------------------------------------------------------------------------------------------
		protected String getDac()
		{
			return dac;
		}
		
		
		//---------------------------------------------------------------------------------------------
		protected String getCounters()
		{
			return counters;
		}
		
		
		//---------------------------------------------------------------------------------------------
		// Fields
		//---------------------------------------------------------------------------------------------
		private String key_derivation_index = null;
		private String cryptogram_version_number = null;
		private String card_verification_results = null;
		private String dac = null;
		private String counters = null;
		
		
		//---------------------------------------------------------------------------------------------
		// 'Constants'
		//---------------------------------------------------------------------------------------------
		public final int MIN_ISSUER_APPLICATION_DATA_LENGTH = 36;
	}
	

	//------------------------------------------------------------------------------
	// Other methods
	//------------------------------------------------------------------------------
	public void validateEmvData(ATranProxy tran, IccRequest icc_req, IccResponse icc_rsp)
		throws XBelvidor, java.sql.SQLException
	{
		if (icc_req == null)
		{
			throw new XEmvSchemeDataMissing(super.getName(), "ICC Request Data");
		}
		
		// Building IssuerApplicationData already throws on missing or short data, so after this
		// line the version is always a 2-character string.
		IssuerApplicationData issuer_app_data = new IssuerApplicationData(icc_req);
		String cryptogram_version_number = issuer_app_data.getCryptogramVersionNumber();
		
		if (!CryptogramVersionNumber.isValidCryptogramVersion(cryptogram_version_number))
		{
			String error_message = "Invalid Cryptogram Version Number: '" + cryptogram_version_number + "'. (Indicated in Issuer Application Data).";
				
			throw new XEmvSchemeValidationFailed(super.getName(), error_message, "40");
		}
			
		// Now get the session key derivation scheme (this info is indicated by bit 2 of the cryptogram version number)
		String key_scheme = getDerivationKeyScheme(cryptogram_version_number);
			
		// isValidCryptogramVersion accepts "10" to "13", but only "10" and "11" map to the EPI/MCI
		// key scheme, so "12" and "13" are rejected here as well.
		if (!key_scheme.equals(DerivationKeyScheme._0_EPI_MCI))
		{
			String error_message = "Invalid Session Key Derivation Scheme: '" + key_scheme + "'. As indicated by bit 2 of " + 
							   "cryptogram version number (Issuer Application Data)."; 
				
			throw new XEmvSchemeValidationFailed(super.getName(), error_message, "40");
		}
	}

	
	/**
	 * Card verification results are located in bytes 2-7 of the card issuer
	 * application data element.
	 */
	@Override
	public String extractCVRResults(IccRequest icc_req)
		throws XBelvidor
	{
		// The base method takes 8 characters and tolerates absent data. This one returns 12
		// characters (4 to 16) and throws when the data is missing or shorter than 36, which also
		// changes the CVR size in formatEmvTranData from 4 to 6 bytes.
		IssuerApplicationData issuer_app_data = new IssuerApplicationData(icc_req);
		return issuer_app_data.getCardVerificationResults();
		
	}
	
	
	//------------------------------------------------------------------------------
	protected String createIssuerAuthenticationData(String arpc, String iso_arc)
		throws XBelvidor
	{
		// If either is not present return null.
		if (arpc == null || iso_arc == null)
		{
			return null;
		}

		// As in the base scheme, the ARPC must be 16 hex characters, and any other length is
		// reported as a software failure.
		if (arpc.length() != 16)
		{
			throw new XSoftwareFailure("The MasterCard/Europay EMV scheme implementation received an ARPC of invalid length");
		}

		return arpc + Convert.fromBinToHex(new String(arc));
	}
	
	
	//------------------------------------------------------------------------------
	protected byte[] generateArpc(IccRequest icc_req, IccResponse icc_rsp, String pan, String pan_seq_num, String rsp_code)
		    throws XBelvidor, java.sql.SQLException
	{
		// Only the approve/decline bit is rewritten; other ARC fields keep whatever earlier
		// updateArc calls left on this instance. From DEFAULT_ARC's second byte 0x12, approve
		// gives (0x12 & 0xef) | 0x10 = 0x12 and decline gives 0x02.
		if (Iso8583.RspCode.isApprove(rsp_code))
		{
			updateArc(Arc.Property.APPROVE_OR_DECLINE, Arc.PropertyValue._1_APPROVE_ONLINE_TRAN);
		}
		else
		{
			updateArc(Arc.Property.APPROVE_OR_DECLINE, Arc.PropertyValue._0_DECLINE_ONLINE_TRAN);
		}
		 
		// the ARC now contains the information about if the transaction is approved or declined 
		// so we give the ARC still as the rsp_code contains the isoARC from the switch 
		rsp_code = new String(arc); 
		return super.generateArpc(icc_req, icc_rsp, pan, pan_seq_num, rsp_code);
	}
	
	//------------------------------------------------------------------------------
	protected String getDerivationKeyScheme(String cryptogram_version_number)
	   throws XBelvidor
	{
		// Versions "10" and "11" map to scheme "0"; every other string, including an invalid or
		// null one, falls through to "1".
		if (CryptogramVersionNumber._10_EPI_MCI_WITH_COUNTERS.equals(cryptogram_version_number) 
				|| CryptogramVersionNumber._11_EPI_MCI_WITHOUT_COUNTERS.equals(cryptogram_version_number))
		{
			return DerivationKeyScheme._0_EPI_MCI;			
		}
		
		return DerivationKeyScheme._1_EMV2000;
	}
	
	
	//------------------------------------------------------------------------------
	@Override
	protected String getAdditionalEmvTranData(IccRequest icc_request) 
		throws XBelvidor
	{
		IssuerApplicationData issuer_app_data = new IssuerApplicationData(icc_request);
		String cryptogram_version_number = issuer_app_data.getCryptogramVersionNumber();
		
		// With counters the buffer holds 33 field bytes + 6 CVR + 8 counter bytes + the 0x80
		// marker = 48 bytes. Without them it holds 33 + 6 + 1 = 40 bytes. Both lengths are
		// multiples of 8, so neither is padded further.
		if (includeOfflineCountersInCryptogram(cryptogram_version_number))
		{
			return issuer_app_data.getCounters();
		}
		
		return null;
	}

	
	//------------------------------------------------------------------------------
	@Override
	protected String getDefaultArcString()
	{
		// The default ARC bytes 0x00 0x12 are wrapped in a String for the base class.
		return new String(Arc.DEFAULT_ARC);
	}
	
	
	//------------------------------------------------------------------------------
	public void updateArc(byte[] property, byte value[])
	{
		// Java applies & before |, so each byte becomes (arc & mask) | value: the mask clears the
		// field and the value sets it. A new array replaces arc instead of being written into, so
		// the static DEFAULT_ARC that arc starts as keeps its contents. For example, {0x00,0x12}
		// with mask {0xf0,0xff} and value {0x03,0x00} gives {0x03,0x12}.
		byte new_arc[] = new byte [2];               
		new_arc[0] = (byte)(arc[0] & property[0] | value[0]);
		new_arc[1] = (byte)(arc[1] & property[1] | value[1]);
		arc = new_arc;
	}
	
	
	//------------------------------------------------------------------------------
	public Double getCumulativeOfflineTransactionAmount(IccRequest icc_request)
		throws XBelvidor
	{
		IssuerApplicationData issuer_app_data = new IssuerApplicationData(icc_request);
		String counters = issuer_app_data.getCounters();
		
		// Characters 0 to 12 of the counters are parsed as a decimal number by Double.valueOf;
		// null comes back only when the counters are missing or shorter than 12 characters.
		if (counters != null && counters.length() >= 12)
		{
			return Double.valueOf(counters.substring(0, 12));
		}
			
		return null;
	}
	
	
	//------------------------------------------------------------------------------
	public Integer getConsecutiveOfflineTransactions(IccRequest icc_request)
		throws XBelvidor
	{
		IssuerApplicationData issuer_app_data = new IssuerApplicationData(icc_request);
		String counters = issuer_app_data.getCounters();
		// Characters 12 to 14 of the counters are read as one hex byte, so "0A" gives 10.
		String hex_value = counters.substring(12, 14);
		
		return new Integer(Integer.parseInt(hex_value, 16));
	}
	
	
	//------------------------------------------------------------------------------
    private boolean includeOfflineCountersInCryptogram(String cryptogram_version_number)
    {
    	// The low bit of the version's first byte decides: "11" becomes 0x11 and includes the
    	// counters, while "12" becomes 0x12 and does not.
    	byte[] crypto_version_bytes = Convert.fromHexDataToBinData(Convert.getData(cryptogram_version_number));
    	
        return ((crypto_version_bytes[0] & 0x01) == 1);
    }
	
    
    //------------------------------------------------------------------------------
    private byte[] arc = Arc.DEFAULT_ARC;
    
    
    //------------------------------------------------------------------------------
    public static class DerivationKeyScheme
    {
    	/**
    	 * validateEmvData compares the result of getDerivationKeyScheme with these strings using
    	 * equals, and accepts only _0_EPI_MCI.
    	 */
    	public static final String _0_EPI_MCI = "0";
    	public static final String _1_EMV2000 = "1";
    }

    
    //------------------------------------------------------------------------------
    //------------------------------------------------------------------------------
    //						S U P P O R T   C O D E
    //------------------------------------------------------------------------------
    //------------------------------------------------------------------------------
	public static void main(String args[])
	{
		// Walks updateArc through its fields and prints the ARC in hex after each step. Starting
		// from 00 12, setting PIN tries to 3 gives 03 12, decline gives 03 02, and approve gives
		// 03 12 again.
		MasterCardMChip4EmvScheme scheme = new MasterCardMChip4EmvScheme();
		System.out.println("Default arc: " + Convert.fromBinToHex(new String(Arc.DEFAULT_ARC)));
		System.out.println("Initial arc: " + Convert.fromBinToHex(new String(scheme.arc)));
		
		byte[] pin_tries = {0x03, 0x00}; 				// set to 3
		scheme.updateArc(Arc.Property.PIN_TRY_COUNTER, pin_tries);
		System.out.println("PIN Try = 3 " + Convert.fromBinToHex(new String(scheme.arc)));
		
		scheme.updateArc(Arc.Property.APPROVE_OR_DECLINE, Arc.PropertyValue._0_DECLINE_ONLINE_TRAN);
		System.out.println("Decline" + Convert.fromBinToHex(new String(scheme.arc)));
		
		scheme.updateArc(Arc.Property.APPROVE_OR_DECLINE, Arc.PropertyValue._1_APPROVE_ONLINE_TRAN);
		System.out.println("Approve" + Convert.fromBinToHex(new String(scheme.arc)));

		// Setting the update-PIN-try bit gives (0x12 & 0xf7) | 0x08 = 0x1a, so the ARC becomes 03
		// 1a.
		scheme.updateArc(Arc.Property.UPDATE_PIN_TRY_COUNTER, Arc.PropertyValue._1_UPDATE_PIN_TRY_COUNTER);
		System.out.println("Update PIN try counter" + Convert.fromBinToHex(new String(scheme.arc)));

		// The offline counter action 11 gives (0x1a & 0xfc) | 0x03 = 0x1b, so the ARC becomes 03
		// 1b.
		scheme.updateArc(Arc.Property.OFFLINE_COUNTER_ACTION, Arc.PropertyValue._11_ADD_TO_TRANSACTION_COUNTER);
		System.out.println("Update PIN try counter" + Convert.fromBinToHex(new String(scheme.arc)));
	}
}
