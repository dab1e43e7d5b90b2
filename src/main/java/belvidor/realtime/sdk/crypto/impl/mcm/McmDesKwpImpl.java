/*
 * Translates an encrypted PIN block between two PIN keys on an McM crypto system. translatePin
 * validates both keys and fills an McM request with key spaces, parities, check values, PIN block
 * formats and the per-format data from buildPinBlockAdditionalData. It then chooses command 015 or
 * 121 by key length and sends the request through the inherited sendAndReceive. Failure codes 003
 * and 004 become XPossibleKeySyncError, and 038 on a double-to-single translation becomes
 * XInvalidData. The result is the response's "Pin block" field.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.util.convert.Pack;

/**
* Implementation of IDesKwpImpl interface for McM crypto systems.
*/
public class McmDesKwpImpl extends belvidor.realtime.sdk.crypto.impl.mcm.McmDesKeyImpl implements belvidor.realtime.sdk.crypto.IDesKwpImpl
{
//	=========================================================================================================================
// 	implementation of IDesKwpImpl
//	=========================================================================================================================

	/**
	* Translates an encrypted PIN block from the source key to the destination key, using McM command 015 or 121.
	*/
	public String translatePin(String                             enc_pin_block
	                          ,belvidor.realtime.sdk.crypto.DesKey           dst_key
	                          ,String                             pan
	                          ,belvidor.realtime.sdk.crypto.DesKey           src_key
	                          ,belvidor.realtime.sdk.crypto.ICryptoConnection        crypto_connection) 
		throws belvidor.realtime.sdk.crypto.XCrypto
		, belvidor.realtime.sdk.crypto.XPossibleKeySyncError
	{
		//-----------------------------------------------------------------------------------------------------------------
		// dst key
		//-----------------------------------------------------------------------------------------------------------------
		belvidor.realtime.sdk.crypto.DesKeyContents dst_contents = dst_key.getContents();		
		//-----------------------------------------------------------------------------------------------------------------
		// src key
		//-----------------------------------------------------------------------------------------------------------------
		belvidor.realtime.sdk.crypto.DesKeyContents src_contents = src_key.getContents();		
		
		String method_name = "translatePin", field_name = "src_contents", operation = "PIN Translation";
		
		// The source key is checked fully before the destination, so when both are bad the source
		// error is the one raised.
		verifyDesKeyContents(
			 src_contents
			,method_name
			,field_name
			);
		// A null cryptogram under the storage key means the key holds no value.
		String src_under_ksk = src_contents.getValueUnderKsk();
		if (src_under_ksk == null) throw new belvidor.realtime.sdk.crypto.XKeyEmpty(src_contents.getName());
		belvidor.realtime.sdk.crypto.DesKeyLength src_length = src_contents.getLength(); 
		// Only single and double length keys are accepted; TRIPLE fails before any request is
		// built.
		if (src_length == belvidor.realtime.sdk.crypto.DesKeyLength.TRIPLE) 
			throw new belvidor.realtime.sdk.crypto.XKeyLengthError(src_contents.getName(), src_length, null, operation);
		// The declared length must agree with the cryptogram, e.g. a key declared DOUBLE whose
		// stored cryptogram reads as single length is refused.
		if (belvidor.realtime.sdk.crypto.DesKeyLength.getFromCryptogram(src_under_ksk) != src_length)
			throw new belvidor.realtime.sdk.crypto.XInvalidData(
				 src_contents.getName()
				,"key under storage key"
				,"invalid cryptogram length"
				,operation
				); 

		// Same checks as above, for the destination key.
		verifyDesKeyContents(
			 dst_contents
			,method_name
			,"dst_contents"
			);
		String dst_under_ksk = dst_contents.getValueUnderKsk();
		if (dst_under_ksk == null) throw new belvidor.realtime.sdk.crypto.XKeyEmpty(dst_contents.getName());
		belvidor.realtime.sdk.crypto.DesKeyLength dst_length = dst_contents.getLength(); 
		if (dst_length == belvidor.realtime.sdk.crypto.DesKeyLength.TRIPLE) 
			throw new belvidor.realtime.sdk.crypto.XKeyLengthError(dst_contents.getName(), dst_length, null, operation);
		if (belvidor.realtime.sdk.crypto.DesKeyLength.getFromCryptogram(dst_under_ksk) != dst_length)
			throw new belvidor.realtime.sdk.crypto.XInvalidData(
				 dst_contents.getName()
				,"key under storage key"
				,"invalid cryptogram length"
				,operation
				); 
		
		
		// Plain or EDP-wrapped, following the configured default HSM type.
		McmRequest req = McmMsgFactory.newRequest();
			req.putField("Src key space",getMcmKeySpaceId(src_contents.getVariantType()));
			req.putField("Dst key space",getMcmKeySpaceId(dst_contents.getVariantType()));
			req.putField("Src key parity",getMcmKeyParity(src_contents.getParity()));
			req.putField("Src check value",src_contents.getCheckValue());
			req.putField("Dst key parity",getMcmKeyParity(dst_contents.getParity()));
			req.putField("Dst check value",dst_contents.getCheckValue());
		//-----------------------------------------------------------------------------------------------------------------
		// PIN block formats
		//-----------------------------------------------------------------------------------------------------------------
		belvidor.realtime.sdk.crypto.PinBlockFormat src_pin_format  = src_contents.getPinBlockFormat(); 
		belvidor.realtime.sdk.crypto.PinBlockFormat dst_pin_format  = dst_contents.getPinBlockFormat(); 
			req.putField("Src PIN block format",getMcmPinBlockFormat(src_pin_format));
			req.putField("Dst PIN block format",getMcmPinBlockFormat(dst_pin_format));
			// A null PAN gives sixteen zeros on both sides.
			req.putField("Src additional data",buildPinBlockAdditionalData(pan,src_pin_format));
			req.putField("Dst additional data",buildPinBlockAdditionalData(pan,dst_pin_format));
			req.putField("Pin block",enc_pin_block);
		String msg_code;
		//-----------------------------------------------------------------------------------------------------------------
		// If both src and dst keys are single length: Message code 015 will be used. Otherwise, message code 121 will be
		// used.
		//-----------------------------------------------------------------------------------------------------------------
		if (src_length == belvidor.realtime.sdk.crypto.DesKeyLength.SINGLE
		&&  dst_length == belvidor.realtime.sdk.crypto.DesKeyLength.SINGLE 
		) 
		{
			msg_code = "015";
		}
		else
		{
			// Reached when at least one key is not single length.
			msg_code = "121";
				req.putField("Src encryption",getPinEncryptionMethod(src_length));
			//---------------------------------------------------------------------------------------------------------
			// Note:
			//
			// Any single length key is zero padded to a double length key before being passed to the command.
			//---------------------------------------------------------------------------------------------------------
			if (src_length == belvidor.realtime.sdk.crypto.DesKeyLength.SINGLE) src_under_ksk = Pack.resize(src_under_ksk,32,'0',true);
			req.putField("Src key",src_under_ksk);
			// Command 121 also has key serial number, BDK and IPEK fields; here the source key is
			// given directly and those fields are filled with zeros.
			req.putField("Key serial nr","0000000000000000");
			req.putField("BDK","00000000000000000000000000000000");
			req.putField("BDK parity","0");
			req.putField("BDK check value","00000000");
			req.putField("IPEK","0000000000000000");
			req.putField("IPEK parity","0");
			req.putField("IPEK check value","00000000");
			// Takes the original length, so a single destination is reported as single even though
			// its cryptogram is padded next.
			req.putField("Dst key size",getMcmKeyLength(dst_length));
			//---------------------------------------------------------------------------------------------------------
			// Note:
			//
			// See src_key
			//---------------------------------------------------------------------------------------------------------
			if (dst_length == belvidor.realtime.sdk.crypto.DesKeyLength.SINGLE) dst_under_ksk = Pack.resize(dst_under_ksk,32,'0',true);
		}
		// Set after the branch so both commands get them: raw cryptograms for 015, and for 121 any
		// single-length one already padded to 32 characters.
		req.putField("Src key",src_under_ksk);
		req.putField("Dst key",dst_under_ksk);
		req.putField("Message Code",msg_code);

		McmResponse rsp;
		try
		{
			rsp = sendAndReceive(
				 src_key
				,req
				,crypto_connection
				);
		}
		catch (XMcmCommandFailure e)
		{
			String result_code = e.getFailureCode();
			// The thrown error carries the command used (015 or 121) and the failure code.
			if ("004".equals(result_code)
			||  "003".equals(result_code)
			) 
			{
				//---------------------------------------------------------------------------------------------------------
				// This may have been caused by key synchronisation problems with the crypto systems.
				//---------------------------------------------------------------------------------------------------------
				throw new belvidor.realtime.sdk.crypto.XPossibleKeySyncError(msg_code,result_code);
			}
			else if ("038".equals(result_code)
			&&       src_length == belvidor.realtime.sdk.crypto.DesKeyLength.DOUBLE
			&&       dst_length == belvidor.realtime.sdk.crypto.DesKeyLength.SINGLE
			) 
			{
				// 038 is reinterpreted only for a double source with a single destination, keeping
				// the McM failure as cause; the cast is needed because initCause returns
				// Throwable.
				throw (belvidor.realtime.sdk.crypto.XCrypto)new belvidor.realtime.sdk.crypto.XInvalidData(
					 dst_contents.getName()
					,"destination KWP"
					,"Destination KWP should be double length - PIN translation not supported from double to single length KWP."
					,operation
					).initCause(e); 
			}
			else
			{
				// Other codes, including 038 for other length pairs, pass on unchanged.
				throw e;
			}
		}
		return rsp.getField("Pin block");
	}


	/**
	 * Returns sixteen characters of format-specific data; it stays sixteen zeros for a null PAN or
	 * for any format not handled below.
	 */
	static String buildPinBlockAdditionalData(
		 String                               pan
		,belvidor.realtime.sdk.crypto.PinBlockFormat pin_block_format
		)
	{
		String fmt = "0000000000000000";
		String additional_data = fmt;
		if (pan != null)
		{

			if (pin_block_format == belvidor.realtime.sdk.crypto.PinBlockFormat.ANSI_X98)
			{
				// Rightmost 12 PAN digits excluding the last one. Example: PAN 4000123456789010
				// gives nb_pan_min_1 = 15, nb = 12, digits 012345678901 and data 0000012345678901;
				// a 10-digit PAN gives nb = 9 after seven zeros.
				int nb_pan_min_1 = pan.length() - 1;
				int nb = (nb_pan_min_1 < 12 ? nb_pan_min_1 : 12);
				additional_data = fmt.substring(0,16 - nb) + pan.substring(nb_pan_min_1-nb,nb_pan_min_1);
			}
			else if (pin_block_format == belvidor.realtime.sdk.crypto.PinBlockFormat.VISA_2)
			{
				// The PAN only has to be present; its digits are not used.
				additional_data = "9" + fmt.substring(0,15);
			}
			else if (pin_block_format == belvidor.realtime.sdk.crypto.PinBlockFormat.VISA_3)
			{
				additional_data = "EDCBA987654" + fmt.substring(0,5);
			}			
			else if (pin_block_format == belvidor.realtime.sdk.crypto.PinBlockFormat.VISA_4)
			{
				// Leftmost 12 PAN digits (fewer if shorter) between four zeros and zero fill:
				// 4000123456789010 gives 0000400012345678, and a 9-digit PAN gives 4 zeros, 9
				// digits, 3 zeros.
				int nb = (pan.length() < 12 ? pan.length() : 12);
				additional_data = fmt.substring(0,4) + pan.substring(0,nb) + fmt.substring(0,16 - (4 + nb));
			}
			else if (pin_block_format == belvidor.realtime.sdk.crypto.PinBlockFormat.IBM_3621
			||  pin_block_format  == belvidor.realtime.sdk.crypto.PinBlockFormat.OEM_1 
			) 
			{
				additional_data = "F" + fmt.substring(0,15);
			}
			else if (pin_block_format == belvidor.realtime.sdk.crypto.PinBlockFormat.DOCUTEL_3) 
			{
				// Depends on when it is called: the current DateTime formatted with the "DDD"
				// pattern, then 13 zeros.
				belvidor.realtime.sdk.util.DateTime ts = new belvidor.realtime.sdk.util.DateTime();
				additional_data = ts.get("DDD") + fmt.substring(0,13);
			}
		}
		return additional_data;
	}
	
	
	private static String getPinEncryptionMethod(belvidor.realtime.sdk.crypto.DesKeyLength key_length)
	{
		// Only reached for single or double keys, since translatePin refuses triple ones: "0" for
		// single, "1" for double.
		if (key_length == belvidor.realtime.sdk.crypto.DesKeyLength.SINGLE)
		{
			return "0";
		}
		else
		{
			return "1";	
		}
	}
}
