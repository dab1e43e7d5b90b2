package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.util.HashMap;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesCakImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XCryptoOperationFailure;
import belvidor.realtime.sdk.crypto.XCryptoUnsupportedEmvScheme;
import belvidor.realtime.sdk.crypto.XCryptogramInvalid;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * See {@link belvidor.realtime.sdk.crypto.IDesCakImpl} interface for documentation. 
 */
public class RG7000DesCakImpl extends RG7000DesKeyImpl implements IDesCakImpl
{

	@Override
	public byte[] validateCryptogram(
			byte[] cryptogram, 
		    String emv_scheme_id, 
		    String pan, 
		    String seq_num, 
		    byte[] atc, 
		    byte[] un, 
		    byte[] tran_data, 
			byte[] arc,
			DesKey key, 
			ICryptoConnection connection) 
	throws XCrypto 
	{
		// verify the key contents object and retrieve it. if invalid down now here. 
		DesKeyContents contents = key.getContents(); 
    	// This checks the key contents before the key is read under the LMK, so an invalid key
    	// stops the call before any request is built.
    	verifyDesKeyContents(contents);
    	
		// check tran_data param. this affects the format of a field. We cant have a number that is > 255 bytes. 
    	if (tran_data.length > 255)
    	{
    		String msg = "The tran_data parameter passed to RG7000 implementaion of validateCryptogram was longer than " +
    		"255 bytes.";  
    		throw new XInvalidInput(msg);
    	}
		
    	// MK-AC
    	String mk_ac = getKeyUnderLmk(contents);

    	// tran_data_length
    	String tran_data_length = Long.toString(tran_data.length,16).toUpperCase();
    	// The length field is two uppercase hex digits, left-padded with '0'. For example, a
    	// 10-byte tran_data gives "A", which is padded to "0A", and 255 bytes gives "FF". This is
    	// why the check above rejects anything longer than 255 bytes.
    	tran_data_length = Pack.resize(tran_data_length, 2, '0', false);
		
		// Create the ARQC verification request. 
		RG7000Request req = new RG7000Request(CommandCode.KQ_ARQC_VERIFICATION); 
		req.putField(FieldName.MODE_FLAG, "1");
		req.putField(FieldName.SCHEME_ID, emv_scheme_id);
		req.putField(FieldName.MK_AC, mk_ac);
		req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
		req.putField(FieldName.ATC, Transform.getString(atc));
		req.putField(FieldName.UN, Transform.getString(un));
		req.putField(FieldName.TRANSACTION_DATA, Transform.getString(tran_data));
		req.putField(FieldName.DELIMITER, ";");
		req.putField(FieldName.ARQC_TC_AAC, Transform.getString(cryptogram));
		req.putField(FieldName.ARC, Transform.getString(arc));

		RG7000Response rsp = sendAndReceive(key, req, connection);
		
		// A verification failure must be detected before the general error processing, so that the
		// caller receives XCryptogramInvalid rather than a generic failure.
		if (rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE)
		{ 
			throw new XCryptogramInvalid(cryptogram); 
		}
		// general error checking 
		processResponseAndErrorCode(req, rsp, contents);
		
        // return the ARPC 
		return Transform.getData(rsp.getField(FieldName.ARPC)); 
    } 
	
	
	@Override
	public byte[] validateCryptogram(byte[] cryptogram, String arpc_generation_method, String master_key_derivation_method,
			String session_key_derivation_method, String pan, String seq_num,
			byte[] diversification_data, byte[] tran_data, byte[] arc_or_csu,
			byte[] auth_data, DesKey key, ICryptoConnection crypto_connection)
			throws XCrypto 
	{
		// This maps the caller's ARPC method to a verify-and-generate mode flag: "1" gives "1",
		// "2" gives "3" and "3" gives "5". The generation overload maps the same methods to the
		// even flags "2", "4" and "6", so the two mappings must be kept in step.
		String mode_flag = null;
		if (("1").equals(arpc_generation_method))
		{
			mode_flag = "1";
		}
		else if (("2").equals(arpc_generation_method))
		{
			mode_flag = "3";
		}
		else if (("3").equals(arpc_generation_method))
		{
			mode_flag = "5";
		}
		else 
		{
			throw new XInvalidData(key.getName(), FieldName.MODE_FLAG.value, "'" + arpc_generation_method + "' is not a supported ARPC generation method.", 
					CommandCode.KW_VERIFY_ARQC_GENERATE_ARPC.value);
		}
		
		// Only a "COMMON" session key derivation is accepted. Master key method "A" selects scheme
		// "2" and "B" selects scheme "3"; any other combination throws before a request is built.
		String scheme_id = null;
		if (("A").equals(master_key_derivation_method) && ("COMMON").equals(session_key_derivation_method))
		{
			scheme_id = "2";
		}
		else if (("B").equals(master_key_derivation_method) && ("COMMON").equals(session_key_derivation_method))
		{
			scheme_id = "3";
		}
		else
		{
			throw new XCryptoUnsupportedEmvScheme(key.getName(), "Session key derivation method or master key derivation method", 
					"Unsupported session key derivation method and master key derivation method combination.", 
					"Verify Cryptogram");
		}
		
		RG7000Request req = new RG7000Request(CommandCode.KW_VERIFY_ARQC_GENERATE_ARPC);
		req.putField(FieldName.MODE_FLAG, mode_flag);
		req.putField(FieldName.SCHEME_ID, scheme_id);
		
		DesKeyContents cak_contents = null;
		if (key != null)
		{
			cak_contents = key.getContents();
	    	verifyDesKeyContents(cak_contents);
			
	    	String mk_ac = getKeyUnderLmk(cak_contents);
	    	req.putField(FieldName.MK_AC, mk_ac);
	    	
	    	// Scheme "2" uses the standard PAN/sequence formatting. Scheme "3" uses the option B
	    	// formatting, and its PAN field is followed by a ';' delimiter.
	    	if (("2").equals(scheme_id))
	    	{
	    		req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
	    	}
	    	else if (("3").equals(scheme_id))
	    	{
	    		String pan_pan_seq_no = Transform.getString(FormatterUtil.formatPanPanSeqNumOptionB(pan, seq_num));
	    		req.putField(FieldName.PAN_PAN_SEQUENCE_NO, pan_pan_seq_no);
	    		req.putField(FieldName.DELIMITER, ";");
	    	}
	    	
	    	req.putField(FieldName.ATC, Transform.getString(diversification_data));
	    	req.putField(FieldName.TRANSACTION_DATA, Transform.getString(tran_data));
	    	req.putField(FieldName.DELIMITER2, ";");
	    	req.putField(FieldName.ARQC_TC_AAC, Transform.getString(cryptogram));
	    	
	    	if (("1").equals(mode_flag))
	    	{
	    		req.putField(FieldName.ARC, Transform.getString(arc_or_csu));
	    	}
	    	if (("3").equals(mode_flag) || ("5").equals(mode_flag))
	    	{
	    		String csu = Transform.getString(arc_or_csu);
	    		// The CSU is padded with '0' on the right to exactly four characters. For example,
	    		// "12" becomes "1200". Only the modes that carry a CSU send this field; mode 1
	    		// sends an ARC instead.
	    		csu = Pack.resize(csu, 4, '0', true);
	    		req.putField(FieldName.CSU, csu);
	    	}
	    	if (("3").equals(mode_flag))
	    	{	    	
	    		// Mode 3 always sends the proprietary auth data field. If auth_data is null, the
	    		// field is sent empty.
	    		String proprietary_auth_data = "";
	    		if (auth_data != null)
	    		{
	    			proprietary_auth_data = Transform.getString(auth_data);
	    		}
	    		req.putField(FieldName.PROPRIETARY_AUTH_DATA, proprietary_auth_data);
	    	}
	    	
	    	RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
	    	byte[] arpc = null; 
	    	ErrorCode ec = rsp.getErrorCode();
	    	// HSM codes "04" and "05" are reported with a readable reason. Any other code, apart
	    	// from "00" and "01", is left to the general error processing that follows.
	    	HashMap<String, String> exception_errorcodes = new HashMap<String, String>();
	    	exception_errorcodes.put("04", "Unrecognized Mode Flag");
	    	exception_errorcodes.put("05", "Unrecognized Scheme ID");
	    	
	    	// On "00" the ARPC is read from the response here. It is returned only after
	    	// processResponseAndErrorCode has also accepted the response.
	    	if (ErrorCode._00_NO_ERRORS.equals(ec))
	    	{
	    		arpc = Transform.getData(rsp.getField(FieldName.ARPC));
	    	}
	    	else if (ErrorCode._01_VERIFICATION_FAILURE.equals(ec))
			{
		    	throw new XCryptogramInvalid(cryptogram);
			}
	    	else if (ec != null && exception_errorcodes.containsKey(ec.getValue()))
	    	{
	    		throw new XCryptoOperationFailure(null, null, null, "ARQC Verification failed due to " + exception_errorcodes.get(ec.getValue()) + ".");
			}
	    	
	    	// This still runs after a successful result, so a response that fails the general
	    	// checks throws instead of returning the ARPC.
	    	processResponseAndErrorCode(req, rsp, cak_contents);
			
	        // return the ARPC 
			return arpc;
		}
		else
		{
			throw new XInvalidParameter("validateCryptogram", "key", "null");
		}		
	}
	
	 
	@Override
	public byte[] generateARPC(
			byte[] cryptogram, 
		    String emv_scheme_id, 
		    String pan, 
		    String seq_num, 
		    byte[] atc, 
		    byte[] un, 
			byte[] arc,
			DesKey key, 
			ICryptoConnection connection) 
	throws XCrypto
	{
		// verify the key contents object and retrieve it.
		DesKeyContents contents = key.getContents(); 
    	verifyDesKeyContents(contents);

    	// MK-AC
    	String mk_ac = getKeyUnderLmk(contents);

		// Create the ARPC generation request. 
		RG7000Request req = new RG7000Request(CommandCode.KQ_ARQC_VERIFICATION); 
		// Mode "2" on the same command asks for ARPC generation only. That is why no transaction
		// data and no delimiter are sent.
		req.putField(FieldName.MODE_FLAG, "2");
		req.putField(FieldName.SCHEME_ID, emv_scheme_id);
		req.putField(FieldName.MK_AC, mk_ac);
		req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
		req.putField(FieldName.ATC, Transform.getString(atc));
		req.putField(FieldName.UN, Transform.getString(un));
		req.putField(FieldName.ARQC_TC_AAC, Transform.getString(cryptogram));
		req.putField(FieldName.ARC, Transform.getString(arc));
		
		RG7000Response rsp = sendAndReceive(key, req, connection);
		
		// general error checking 
		processResponseAndErrorCode(req, rsp, contents);
		
        // return the ARPC 
		return Transform.getData(rsp.getField(FieldName.ARPC)); 
	}
	
	@Override
	public byte[] generateARPC(byte[] cryptogram, String arpc_generation_method,
			String master_key_derivation_method,
			String session_key_derivation_method, String pan, String seq_num,
			byte[] diversification_data, byte[] arc_or_csu, byte[] auth_data, DesKey key,
			ICryptoConnection connection) throws XCrypto 
	{
		// This maps the ARPC method to a generation-only mode flag: "1" gives "2", "2" gives "4"
		// and "3" gives "6". Each flag is one more than the flag used for the same method on
		// verification.
		String mode_flag = null;
		if (("1").equals(arpc_generation_method))
		{
			mode_flag = "2";
		}
		else if (("2").equals(arpc_generation_method))
		{
			mode_flag = "4";
		}
		else if (("3").equals(arpc_generation_method))
		{
			mode_flag = "6";
		}
		else 
		{
			throw new XInvalidData(key.getName(), FieldName.MODE_FLAG.value, "'" + arpc_generation_method + "' is not a supported ARPC generation method.", 
					CommandCode.KW_VERIFY_ARQC_GENERATE_ARPC.value);
		}
		
		String scheme_id = null;
		if (("A").equals(master_key_derivation_method) && ("COMMON").equals(session_key_derivation_method))
		{
			scheme_id = "2";
		}
		else if (("B").equals(master_key_derivation_method) && ("COMMON").equals(session_key_derivation_method))
		{
			scheme_id = "3";
		}
		else
		{
			throw new XCryptoUnsupportedEmvScheme(key.getName(), "Session key derivation method or master key derivation method", 
					"Unsupported session key derivation method and master key derivation method combination.", 
					"Generate ARPC");
		}
		
		RG7000Request req = new RG7000Request(CommandCode.KW_VERIFY_ARQC_GENERATE_ARPC);
		req.putField(FieldName.MODE_FLAG, mode_flag);
		req.putField(FieldName.SCHEME_ID, scheme_id);
		
		DesKeyContents cak_contents = null;
		if (key != null)
		{
			cak_contents = key.getContents();
	    	verifyDesKeyContents(cak_contents);
			
	    	String mk_ac = getKeyUnderLmk(cak_contents);
	    	req.putField(FieldName.MK_AC, mk_ac);
	    	
	    	if (("2").equals(scheme_id))
	    	{
	    		req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
	    	}
	    	else if (("3").equals(scheme_id))
	    	{
	    		String pan_pan_seq_no = Transform.getString(FormatterUtil.formatPanPanSeqNumOptionB(pan, seq_num));
	    		req.putField(FieldName.PAN_PAN_SEQUENCE_NO, pan_pan_seq_no);
	    		req.putField(FieldName.DELIMITER, ";");
	    	}
	    	
	    	req.putField(FieldName.ATC, Transform.getString(diversification_data));
	    	req.putField(FieldName.ARQC_TC_AAC, Transform.getString(cryptogram));
	    	
	    	if (("2").equals(mode_flag))
	    	{
	    		req.putField(FieldName.ARC, Transform.getString(arc_or_csu));
	    	}
	    	if (("4").equals(mode_flag) || ("6").equals(mode_flag))
	    	{
	    		String csu = Transform.getString(arc_or_csu);
	    		// The CSU is padded with '0' on the right to four characters, as in the
	    		// verification overload. Only modes 4 and 6 send it; mode 2 sends the ARC instead.
	    		csu = Pack.resize(csu, 4, '0', true);
	    		req.putField(FieldName.CSU, csu);
	    	}
	    	if (("4").equals(mode_flag))
	    	{	    	
	    		// Mode 4 always sends the proprietary auth data field, and it is empty when
	    		// auth_data is null.
	    		String proprietary_auth_data = "";
	    		if (auth_data != null)
	    		{
	    			proprietary_auth_data = Transform.getString(auth_data);
	    		}
	    		req.putField(FieldName.PROPRIETARY_AUTH_DATA, proprietary_auth_data);
	    	}
	    	
	    	RG7000Response rsp = sendAndReceive(key, req, connection);
	    	byte[] arpc = null; 
	    	ErrorCode ec = rsp.getErrorCode();
	    	HashMap<String, String> exception_errorcodes = new HashMap<String, String>();
	    	exception_errorcodes.put("04", "Unrecognized Mode Flag");
	    	exception_errorcodes.put("05", "Unrecognized Scheme ID");
	    	
	    	if (ErrorCode._00_NO_ERRORS.equals(ec))
	    	{
	    		arpc = Transform.getData(rsp.getField(FieldName.ARPC));
	    	}
	    	else if (ErrorCode._01_VERIFICATION_FAILURE.equals(ec))
			{
		    	throw new XCryptogramInvalid(cryptogram);
			}
	    	else if (ec != null && exception_errorcodes.containsKey(ec.getValue()))
	    	{
	    		throw new XCryptoOperationFailure(null, null, null, "ARPC Generation failed due to " + exception_errorcodes.get(ec.getValue()) + ".");
	    	}
	    	
	    	processResponseAndErrorCode(req, rsp, cak_contents);
			
	        // return the ARPC
			return arpc;
		}
		else
		{
			throw new XInvalidParameter("generateARPC", "key", "null");
		}		
	}
	
	// tran_data is not needed for ARPC generation, so delegate to the overload without it
	@Override
	public byte[] generateARPC(
			byte[] cryptogram, 
		    String emv_scheme_id, 
		    String pan, 
		    String seq_num, 
		    byte[] atc, 
		    byte[] un, 
		    byte[] tran_data, 
			byte[] arc,
			DesKey key, 
			ICryptoConnection crypto_connection) 
	throws XCrypto 
    {
	
		// The tran_data argument is dropped here. The delegate builds its request without
		// transaction data.
		return generateARPC(cryptogram, emv_scheme_id, pan, seq_num,
					atc, un, arc, key, crypto_connection);
	}
	
	
	@Override
	public byte[] generateARPC(byte[] cryptogram, String arpc_generation_method,
			String master_key_derivation_method,
			String session_key_derivation_method, String pan, String seq_num,
			byte[] diversification_data, byte[] tran_data, byte[] arc_or_csu,
			byte[] auth_data, DesKey key, ICryptoConnection crypto_connection)
			throws XCrypto 
    {
		// The tran_data argument is dropped here as well, and all other arguments are passed
		// through unchanged.
		return generateARPC(cryptogram, arpc_generation_method, master_key_derivation_method, session_key_derivation_method, 
				pan, seq_num, diversification_data, arc_or_csu, auth_data, key, crypto_connection);
	}
	
	/**
	 * e.g. Visa Dynamic CVV verification 
	 * Derived Key Verification Command.
	 */
	@Override
	public boolean validateVisaDynamicCvv(String pan, String expiry_date, byte[] src,
			byte[] atc, byte[] dcvv, DesKey key, ICryptoConnection connection)
			throws XCrypto 
	{		
		// verify the key contents object and retrieve it, throwing an exception if it is invalid
    	DesKeyContents contents = key.getContents();
    	verifyDesKeyContents(contents);
    	
    	// get the key under lmk 
    	String mk_ac = getKeyUnderLmk(contents);
    	
    	// Create the dynamic CVV verification request. 
		RG7000Request req = new RG7000Request(CommandCode.PM_VERIFY_DYNAMIC_CVV);
		req.putField(FieldName.SCHEME_ID, "0");
		req.putField(FieldName.VERSION, "0");
		req.putField(FieldName.MK_AC, mk_ac);
		// PANs of 16 digits or fewer use derivation method "A", and longer PANs use "B".
		if (pan.length() <= 16) 
		{
			req.putField(FieldName.KEY_DERIVATION_METHOD, "A");
		} else if (pan.length() > 16) 
		{
			req.putField(FieldName.KEY_DERIVATION_METHOD, "B");
		}
		req.putField(FieldName.PRIMARY_ACCOUNT_NUMBER, pan);
		req.putField(FieldName.EXPIRATION_DATE, expiry_date);
		req.putField(FieldName.SERVICE_CODE, Transform.getString(src));
		req.putField(FieldName.ATC_6_N, Transform.getString(atc));
		req.putField(FieldName.DCVV, Transform.getString(dcvv));
				
		// send the request to the Racal and parse the response 
		RG7000Response rsp = sendAndReceive(key, req, connection);

		// do a command code check and ensure a command code response came back otherwise kick it out.
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());

		// get error code
		ErrorCode ec = rsp.getErrorCode();

    	// If it is "00" then the verification passed. 
    	if (ec.getValue().equals(ErrorCode._00_NO_ERRORS.getValue()))
    	{
    		return true;
    	}	
    	// If it is "01" then the verification failed. 
    	else if (ec.getValue().equals(ErrorCode._01_VERIFICATION_FAILURE.getValue()))
	        {
    		return false;
    	}
    	// If it is "05" then the scheme, version or key derivation method was not recognised.
       	else if (ec.getValue().equals(ErrorCode._05_INVALID_KEY_LENGTH_FLAG.getValue()))
       	{
    		throw new XCryptoOperationFailure(null, null, null, "Visa Dynamic CVV Verification failed due to Unrecognised Scheme, Version ID or Key Derivation Method.");
       	}
    	// If it is "10" then the source key has a parity error.
       	else if(ec.getValue().equals(ErrorCode._10_SOURCE_KEY_PARITY_ERROR.getValue()))
       	{
    		throw new XCryptoOperationFailure(null, null, null, "Visa Dynamic CVV Verification failed due to a MK-AC (CAK) Parity Error.");
       	}
    	// If it is anything else - throw an exception.
       	else
       	{
    		throw new XCryptoOperationFailure(null, null, null, "Visa Dynamic CVV Verification failed due to an unspecified error.");
       	}   	
	}
	
	/**
	 * e.g. MasterCard PayPass VALIDATE CVC3 (contact and magstripe)
	 * Derived Key Verification Command.
	 */
	@Override
	public boolean validatePayPassCvc3(byte[] version, String pan,
		    byte[] seq_nr, byte[] ivcvc3, byte[] track_data, byte[] un,
			byte[] atc, String cvc3, DesKey key,
			ICryptoConnection connection) throws XCrypto 
	{		// verify the key contents object and retrieve it, throwing an exception if it is invalid
    	DesKeyContents contents = key.getContents();
    	verifyDesKeyContents(contents);
    	

    	// get the key under lmk 
    	String mk_cvc3 = getKeyUnderLmk(contents);
         	
		
    	
    	// Create the CVC3 verification request. 
		RG7000Request req = new RG7000Request(CommandCode.PM_VERIFY_DYNAMIC_CVV);
		req.putField(FieldName.SCHEME_ID, "1");
		req.putField(FieldName.VERSION, Transform.getString(version));
		req.putField(FieldName.MK_DCVV, mk_cvc3);
		// The derivation method is chosen by PAN length, as in the dynamic CVV request: "A" for 16
		// digits or fewer, "B" otherwise.
		if (pan.length() <= 16) 
		{
			req.putField(FieldName.KEY_DERIVATION_METHOD, "A");
		} else if (pan.length() > 16) 
		{
			req.putField(FieldName.KEY_DERIVATION_METHOD, "B");
		}
		req.putField(FieldName.PRIMARY_ACCOUNT_NUMBER, pan);
        //include sequence number for version 1 and 2
		if (Transform.getString(version).equals("1") || Transform.getString(version).equals("2"))
		{
			req.putField(FieldName.SEQUENCE_NUMBER, Transform.getString(seq_nr));
		}
        //versions 0 and 1 use the IVCVC3, other versions use the track data, UN, ATC and CVC3
		if (Transform.getString(version).equals("0") || Transform.getString(version).equals("1"))
		{
			req.putField(FieldName.IVCVC3, Transform.getString(ivcvc3));
		}
		else
		{
			req.putField(FieldName.TRACK_DATA, formatPayPassTrackData(track_data));
			req.putField(FieldName.UN_8_D, Transform.getString(un));
			req.putField(FieldName.ATC_5_N, Transform.getString(atc));
			req.putField(FieldName.CVC3, cvc3);
		}
		
		// send the request to the Racal and parse the response 
		RG7000Response rsp = sendAndReceive(key, req, connection);

		// do a command code check and ensure a command code response came back otherwise kick it out.
		processResponseCode(req.getCommandCode(), rsp.getRspCommandCode());

		// get error code
		ErrorCode ec = rsp.getErrorCode();

    	// If it is "00" then the verification passed. 
    	if (ec.getValue().equals(ErrorCode._00_NO_ERRORS.getValue()))
    	{
    		return true;
    	}	
    	// If it is "01" then the verification failed. 
    	else if (ec.getValue().equals(ErrorCode._01_VERIFICATION_FAILURE.getValue()))
	        {
    		return false;
    	}
    	// If it is "05" then the scheme, version or key derivation method was not recognised.
       	else if (ec.getValue().equals(ErrorCode._05_INVALID_KEY_LENGTH_FLAG.getValue()))
       	{
    		throw new XCryptoOperationFailure(null, null, null, "MasterCard PayPass CVC3 Verification failed due to Unrecognised Scheme, Version ID or Key Derivation Method.");
       	}
    	// If it is "10" then the source key has a parity error.
       	else if(ec.getValue().equals(ErrorCode._10_SOURCE_KEY_PARITY_ERROR.getValue()))
       	{
    		throw new XCryptoOperationFailure(null, null, null, "MasterCard PayPass CVC3 Verification failed due to a MK-CVC3 Parity Error.");
       	}
    	// If it is anything else - throw an exception.
       	else
       	{
    		throw new XCryptoOperationFailure(null, null, null, "MasterCard PayPass CVC3 Verification failed due to an unspecified error.");
       	}   	
		
	}

    
	@Override
	public boolean validateExpressPayCryptogram(
			String pan, 
			byte[] cryptogram, 
			String seq_nr, 
			byte[] tran_data, 
			DesKey key,
			ICryptoConnection connection)
			throws XCrypto 
	{
		// Verify the key contents object and retrieve it, throwing an exception if it is invalid.
    	DesKeyContents contents = key.getContents();
    	verifyDesKeyContents(contents);

    	// Default values for implicit command parameters.
    	String scheme_id = "2";
    	String version = "0";
    	String delimiter = ";";

    	// Set default sequence number if PAN Sequence Number not present.
    	String msg_seq_nr = (seq_nr != null) ? seq_nr : "00";

    	// Get the key under LMK.
    	String mk_dcvv = getKeyUnderLmk(contents);

    	// derive key derivation method from length of PAN
    	String key_derivation_method;
    	// This uses the same PAN-length rule: 16 digits or fewer selects "A", and longer PANs
    	// select "B".
    	if (pan.length() <= 16) 
        {
            key_derivation_method = "A";
        } 
        else
        {
            key_derivation_method = "B";
        }

    	// Check tran_data param. This affects the format of a field. We cant have a number that is > 255 bytes.
    	if (tran_data.length > 255)
    	{
    		String msg = "The tran_data parameter passed to RG7000 implementaion of validateExpressPayCryptogram "+
    					 "was longer than 255 bytes.";  
    		throw new XInvalidInput(msg);
    	}

    	// Check cryptogram param. It should be 5 bytes.
    	if (cryptogram.length != 5)
    	{
    		String msg = "The cryptogram parameter passed to RG7000 implementaion of validateExpressPayCryptogram "+
						 "was not 5 bytes long.";  
			throw new XInvalidInput(msg);
    	}
    	
    	// Create the dynamic CVV verification request. 
		RG7000Request req = new RG7000Request(CommandCode.PM_VERIFY_DYNAMIC_CVV);
		req.putField(FieldName.SCHEME_ID, scheme_id);
		req.putField(FieldName.VERSION, version);
		req.putField(FieldName.MK_DCVV, mk_dcvv);
		req.putField(FieldName.KEY_DERIVATION_METHOD, key_derivation_method);
		req.putField(FieldName.PRIMARY_ACCOUNT_NUMBER, pan);
		req.putField(FieldName.DELIMITER, delimiter);
		req.putField(FieldName.SEQUENCE_NUMBER, msg_seq_nr);
		req.putField(FieldName.TRANSACTION_DATA, Transform.getString(tran_data));
		req.putField(FieldName.DELIMITER2, delimiter);
		req.putField(FieldName.EXPRESSPAY_CRYPTOGRAM, Transform.getString(cryptogram));

		// Send the request to the Racal and parse the response.
		RG7000Response rsp = sendAndReceive(key, req, connection);

		// General error checking.
		processResponseAndErrorCode(req, rsp, contents);
		
        // Return whether the verification passed of failed based on the error code.
		String error_code = rsp.getField(FieldName.ERROR_CODE);
		// Only "00" and "01" are turned into a boolean result. Any other code that passed the
		// general processing is raised as an implementation error.
		if (ErrorCode._00_NO_ERRORS.value.equals(error_code))
		{
			return true;
		}
		else if (ErrorCode._01_VERIFICATION_FAILURE.value.equals(error_code))
		{
			return false;
		}
		else
		{
			throw new XCryptoImplError("Unhandled error code encountered: " + error_code, HsmType.RACAL);
		}
	}

	@Override
	public byte[] validateUnionPayCryptogram(byte[] cryptogram,
			String pan, 
			String seq_num, 
			byte[] atc, 
			byte[] un, 
			byte[] tran_data, 
			byte[] arc,
			DesKey key, 
			ICryptoConnection crypto_connection) throws XCrypto 
	{
		// verify the key contents object and retrieve it. if invalid down now here. 
    	DesKeyContents cak_contents = key.getContents();
    	verifyDesKeyContents(cak_contents);

    	// get the key under lmk
    	String mk_ac = getKeyUnderLmk(cak_contents);

    	// Create the ARQC verification request.
    	RG7000Request req = new RG7000Request(CommandCode.JS_ARQC_VERIFICATION);
    	// Mode "1" with scheme "1" selects ARQC verification. The padding flag "0" is sent
    	// together with the transaction data.
    	req.putField(FieldName.MODE_FLAG, "1");
    	req.putField(FieldName.SCHEME_ID, "1");
    	req.putField(FieldName.MK_AC, mk_ac);
    	req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
    	req.putField(FieldName.ATC, Transform.getString(atc));
    	req.putField(FieldName.PADDING_FLAG, "0");
    	req.putField(FieldName.TRANSACTION_DATA, Transform.getString(tran_data));
    	req.putField(FieldName.DELIMITER, ";");
    	req.putField(FieldName.ARQC_TC_AAC, Transform.getString(cryptogram));
    	req.putField(FieldName.ARC, Transform.getString(arc));

    	RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
    			
    	// A verification failure is reported as XCryptogramInvalid before the general checks run.
    	if(rsp.getErrorCode() == ErrorCode._01_VERIFICATION_FAILURE) {
    		throw new XCryptogramInvalid(cryptogram);
    	}
    	
    	// An unlicensed command is given its own HSM failure with a licensing hint, ahead of the
    	// general error handling.
    	if(rsp.getErrorCode() == ErrorCode._67_COMMAND_NOT_LICENSED) {
    		throw XCryptoHsmFailure.getInternalHsmFailure(
    			"Validate UnionPay cryptogram", CommandCode.JS_ARQC_VERIFICATION.value,
    			ErrorCode._67_COMMAND_NOT_LICENSED.getValue(),
    			"The command is not licensed. " +
    			"Update the HSM with the license required to support the China UnionPay EMV scheme.");
    	}
    	
    	processResponseAndErrorCode(req, rsp, cak_contents);

        // return the ARPC
		return Transform.getData(rsp.getField(FieldName.ARPC));
	}


	@Override
	public byte[] generateUnionPayARPC(
			byte[] cryptogram, 
			String pan, 
			String seq_num, 
			byte[] atc, 
			byte[] un,
			byte[] arc, 
			DesKey key, 
			ICryptoConnection crypto_connection)
	throws XCrypto 
	{
		// Verify the key contents object and retrieve it. if invalid down now here.
    	DesKeyContents cak_contents = key.getContents();
    	verifyDesKeyContents(cak_contents);

    	// Get the key under lmk.
    	String mk_ac = getKeyUnderLmk(cak_contents);

    	// Create the ARPC generation request.
    	RG7000Request req = new RG7000Request(CommandCode.JS_ARQC_VERIFICATION);
    	// Mode "2" generates an ARPC, so transaction data and the padding flag are not sent.
    	req.putField(FieldName.MODE_FLAG, "2");
    	req.putField(FieldName.SCHEME_ID, "1");
    	req.putField(FieldName.MK_AC, mk_ac);
    	req.putField(FieldName.PAN_PAN_SEQUENCE_NO, Transform.getString(formatPanPanSeqNum(pan, seq_num)));
    	req.putField(FieldName.ATC, Transform.getString(atc));
    	req.putField(FieldName.ARQC_TC_AAC, Transform.getString(cryptogram));
    	req.putField(FieldName.ARC, Transform.getString(arc));

    	RG7000Response rsp = sendAndReceive(key, req, crypto_connection);
    	
    	// An unlicensed command is mapped to a specific HSM failure before the general processing.
    	if(rsp.getErrorCode() == ErrorCode._67_COMMAND_NOT_LICENSED) {
    		throw XCryptoHsmFailure.getInternalHsmFailure(
    			"Generate UnionPay ARPC", CommandCode.JS_ARQC_VERIFICATION.value,
    			ErrorCode._67_COMMAND_NOT_LICENSED.getValue(),
    			"The command is not licensed. " +
    			"Update the HSM with the license required to support the China UnionPay EMV scheme.");
    	}

    	processResponseAndErrorCode(req, rsp, cak_contents);

        // return the ARPC
		return Transform.getData(rsp.getField(FieldName.ARPC));
	}
		
	// paypass takes the track data, replaces = with D, pad to even lengths with F
	// and then convert to binary
	private String formatPayPassTrackData(byte[] track_data)
	{
		String track_data_str = Transform.getString(track_data);
		
		// replace = with D
		track_data_str = track_data_str.replace('=', 'D');
		
		// pad to even length with F 
		track_data_str = Pack.resize(track_data_str, ((track_data_str.length() + 1) / 2) * 2, 'F', true);
		
		// convert to binary
		String track_data_bin_hex = Transform.fromHexToBin(track_data_str);

		return track_data_bin_hex;
	}


	/**
	 * Formats the PAN and PAN sequence number for key derivation.
	 */
	protected byte[] formatPanPanSeqNum(String pan, String pan_seq_num) {
		return FormatterUtil.formatPanPanSeqNum(pan, pan_seq_num);
	}

	@Override
	protected String getRG7000KeyType(DesKey key) throws XCrypto {
	    	// The key type is the same for every key passed in; the key argument is not consulted.
	    	return "109";
	}
	    
	@Override
	public boolean supportsThalesKeyBlocks() {
		return true;
	}

	@Override
	protected String getKeyUsage(DesKey key) throws XCrypto {
	    	// The key usage is the same for every key passed in; the key argument is not
	    	// consulted.
	    	return "E0";
	}

}
