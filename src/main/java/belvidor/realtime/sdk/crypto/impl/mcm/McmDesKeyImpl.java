package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKeyImpl;
import belvidor.realtime.sdk.crypto.Parity;
import belvidor.realtime.sdk.crypto.PinBlockFormat;
import belvidor.realtime.sdk.crypto.XCheckDigitsFailure;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCommsFailure;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XCryptoMessageFailure;
import belvidor.realtime.sdk.crypto.XInvalidConfigData;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XKeyTypeError;
import belvidor.realtime.sdk.crypto.XNoParentKeyConfigured;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Implementation of encrypted DES key represented by DesKey
 */
public class McmDesKeyImpl implements IDesKeyImpl
{
	static final String SIXTEEN_ZEROES = "0000000000000000";
	static final String THIRTY_TWO_ZEROES = "00000000000000000000000000000000";
	static final String EIGHT_ZEROES = "00000000";
	
	static DesKeyContents NULL_CONTENTS_1X;
	static DesKeyContents NULL_CONTENTS_2X;
	
	/**
	 * Calculating check digits is not supported on an MCM.
	 */
	public void calculateCheckDigits(DesKey des_key, ICryptoConnection icrypto_connection) throws XCrypto
	{
		// Every MCM request is raised as an unsupported-operation HSM failure before any HSM
		// traffic.
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Calculate check digits");
	}

	/**
	 * Load a clear key value into the hsm. The key is returned encrypted
	 * under the KSK and under its parent key (or a null parent if no parent
	 * key is configured).
	 *
	 * @param key_value_under_ksk_clear             the clear key value to load
	 * @param icryptoconnection      hsm connection
     *
	 * @throws XCryptoMessageFailure - bad message received from HSM
	 * @throws XCryptoCommsFailure - communications failure with HSM 
	 */
	public void loadClear(String key_value_under_ksk_clear, String expected_check_digits, DesKey des_key, ICryptoConnection icryptoconnection) throws XCrypto 
	{
		DesKeyContents key_contents = des_key.getContents();
		
		final String OPERATION = "Load an Unencrypted Value";
		final String METHOD_NAME = "loadClear";

		verifyDesKeyContents(key_contents, METHOD_NAME, "key_contents");
		
		//
		// load the parent key (so you know the key to encrypt under and so verify
		// the ksk is cofigured in the hsm)
		//
		DesKeyContents parent_key_contents;
		try {
			parent_key_contents = key_contents.getParentKeyContents(false);
		} catch (XNoParentKeyConfigured e) {
			// no parents set, so use ksk line
			parent_key_contents = null;
		}

		DesKeyLength our_length = key_contents.getLength();
		
		//
		// You should not bring a triple key in clear.
		// it would be a nasty key to protect in its clear form.
		//
		if (our_length == DesKeyLength.TRIPLE) {
			throw new XKeyLengthError(
				key_contents.getName(),
				our_length, 
				null, 
				OPERATION);
		}

		//
		// Verify that the key length matches the clear key cryptogram value passed in
		//
		if (DesKeyLength.getFromCryptogram(key_value_under_ksk_clear) != our_length) {
			throw new XInvalidData(key_contents.getName(),
				"key under storage key",
				"invalid cryptogram length",
				OPERATION);
		}
		
		String parent_under_ksk;
		// With no parent, NULL_CONTENTS_1X is always used, even for a double-length key. This
		// differs from generate, which picks the dummy by the key's length.
		if (parent_key_contents == null) {
			//
			// no parent key, we should use the KSK for the key line itself
			// so create a dummy parent contents to be used below.
			//
			parent_key_contents = NULL_CONTENTS_1X;
			parent_under_ksk = parent_key_contents.getValueUnderKsk();
		}
		else if (parent_key_contents.getType() != DesKeyType.KEK ) {
			throw new XKeyTypeError(parent_key_contents.getName(), DesKeyType.KEK, parent_key_contents.getType());
		}
		else if (parent_key_contents.getLength() != DesKeyLength.SINGLE) {
			throw new XKeyLengthError(parent_key_contents.getName(), parent_key_contents.getLength(), DesKeyLengthSet.ONLY_SINGLE, OPERATION);
		}
		else {
			parent_under_ksk = parent_key_contents.getValueUnderKsk();

			//
			// check for empty key
			//
			if (parent_under_ksk == null) {
				throw new XKeyEmpty(parent_key_contents.getName());
			}
		}
		
		//
		// Send 009 or 011
		//
		McmRequest request = McmMsgFactory.newRequest();
		String msg_code;
		if (our_length == DesKeyLength.SINGLE) {
			msg_code = "009";
		} else {
			msg_code = "011";
		}
		request.putField("Message Code", msg_code);
		request.putField("Key space", getMcmKeySpaceId(key_contents.getVariantType()));
		request.putField("Parent key", parent_under_ksk);
		request.putField("Parent parity", getMcmKeyParity(parent_key_contents.getParity()));
		request.putField("Parent check value", parent_key_contents.getCheckValue());
		request.putField("Key type", getMcmKeyType(key_contents));
		request.putField("Key", key_value_under_ksk_clear);
		request.putField("Key parity", getMcmKeyParity(key_contents.getParity()));
		
		McmResponse response = sendAndReceive(des_key, request, icryptoconnection);
		 
		String key_under_ksk			= response.getField("Key under KSK");
		String key_check_value    		= response.getField("Check value");
		String key_under_parent   		= response.getField("Key under parent");
		
		//
		// create check digits using new key
		//
		CheckDigits new_check_digits;
		try {
			// The check digits come from a second HSM round trip, 033 or 035, using the key and
			// check value just returned. XInvalidData from it is relabelled with this key's name
			// and operation.
			new_check_digits = new CheckDigits(generateNewCheckDigits(key_contents, des_key, icryptoconnection, key_under_ksk, key_check_value));
		} catch (XInvalidData e) {
			e.setName(key_contents.getName());
			e.setOperation(OPERATION);
			throw e;
		}

		//
		// verify check digits
		//
		if (expected_check_digits != null && !new_check_digits.isEquivalentTo(expected_check_digits)) {
			throw new XCheckDigitsFailure(key_contents.getName(), 
				expected_check_digits, 
				new_check_digits.toString());
		}

		//
		// update the key value in the contents. this is so that future calls
		// on any DesKey using this contents will share the same data.
		//
		key_contents.setValueUnderKsk(key_under_ksk);
		key_contents.setValueUnderParent(key_under_parent);  
		key_contents.setCheckDigits(new_check_digits.toString());
		key_contents.setCheckValue(key_check_value);    
	}

	/**
	 * Load a key, encrypted under its parent key, into the hsm. The key is
	 * returned encrypted under the KSK.
	 *
	 * @param enc_key_value_under_key_clear  the encrypted key to load
	 * @param icryptoconnection              hsm connection
	 *
	 * @throws XNoParentKeyConfigured - no parent key is configured for the key
	 * @throws XCryptoMessageFailure - bad message received from HSM
	 * @throws XCryptoCommsFailure - communications failure with HSM 
	 */
	public void loadEncrypted(String enc_key_value_under_key_clear, String expected_check_digits, DesKey key, ICryptoConnection icryptoconnection) throws XCrypto
	{
		DesKeyContents key_contents = key.getContents();
		final String OPERATION      = "Import/Load Encrypted Value";
		final String METHOD_NAME = "loadEncrypted";

		// This is checked before the contents are validated, so a null key_contents with a
		// non-null value fails here with a NullPointerException rather than XInvalidParameter.
		verifyValueUnderParent(key_contents, enc_key_value_under_key_clear);
		
		verifyDesKeyContents(key_contents, METHOD_NAME, "key_contents");
		
		//
		// load the parent key (so you know the key to encrypt under and so verify
		// the ksk is cofigured in the hsm)
		//
		DesKeyContents parent_key_contents = key_contents.getParentKeyContents(false);

		if (parent_key_contents == null) {
			throw new XNoParentKeyConfigured(key_contents.getName());
		}
		else if (parent_key_contents.getType() != DesKeyType.KEK) {
			throw new XKeyTypeError(parent_key_contents.getName(), DesKeyType.KEK, parent_key_contents.getType());
		}

		DesKeyLength our_length      = key_contents.getLength();
		DesKeyLength parent_length = parent_key_contents.getLength();
		
		//
		// Verify that you're not trying to import a triple length key
		//
		if (our_length == DesKeyLength.TRIPLE) {
			throw new XKeyLengthError(
				key_contents.getName(),
				our_length, 
				null, 
				OPERATION);
		}
		
		//
		// the parent must not be triple length and must be at least as long
		// as the key being imported.
		//
		if (parent_length == DesKeyLength.TRIPLE || parent_length.ordinal < our_length.ordinal) {
			throw new XKeyLengthError(
				parent_key_contents.getName(),
				parent_length,
				DesKeyLengthSet.getFromKeyLength(our_length),
				OPERATION);
		}
		
		String parent_under_ksk = parent_key_contents.getValueUnderKsk();
		if (parent_under_ksk == null) {
			throw new XKeyEmpty(parent_key_contents.getName());
		}
		
		//
		// Send 007, 109 or 115
		//
		McmRequest request = McmMsgFactory.newRequest();
		String msg_code;
		if (our_length == DesKeyLength.SINGLE) {
			if (parent_length == DesKeyLength.SINGLE) {
				msg_code = "007";
			} else {
				// longer parent
				msg_code = "109";
			}
		} else {
			// due to the error checking at the top of this method we can
			// assume that this is a two length key under a parent of at
			// least the same length.
			msg_code = "115";
		}
		request.putField("Message Code", msg_code);
		request.putField("Key space", getMcmKeySpaceId(key_contents.getVariantType()));
		request.putField("Parent key", parent_under_ksk);
		request.putField("Parent parity", getMcmKeyParity(parent_key_contents.getParity()));
		request.putField("Parent check value", parent_key_contents.getCheckValue());
		request.putField("Key type", getMcmKeyType(key_contents));
		// This compares references, not contents. It matches only because msg_code was assigned
		// from the same string literal above, and Java interns identical literals. A code built at
		// run time would never match here.
		if (msg_code == "115") {
			// add encryption mode for 115 msg only
			request.putField("Encryption mode", "0");
		}
		request.putField("Key under parent", enc_key_value_under_key_clear);
		request.putField("Key parity", getMcmKeyParity(key_contents.getParity()));
		
		McmResponse response = sendAndReceive(key, request, icryptoconnection);
		 
		String new_key_under_ksk  = response.getField("Key under KSK");
		String new_key_check_value = response.getField("Check value");
		
		//
		// create check digits using new key
		//
		CheckDigits new_check_digits;
		try {
			new_check_digits = new CheckDigits(generateNewCheckDigits(key_contents, key, icryptoconnection, new_key_under_ksk, new_key_check_value));
		} catch (XInvalidData e) {
			e.setName(key_contents.getName());
			e.setOperation(OPERATION);
			throw e;
		}

		//
		// verify check digits
		//
		if (expected_check_digits != null) {
			if (!new_check_digits.isEquivalentTo(expected_check_digits)) {
				throw new XCheckDigitsFailure(key_contents.getName(), 
					expected_check_digits, 
					new_check_digits.toString());
			}
		}

		//
		// update the key value in the contents. this is so that future calls
		// on any DesKey using this contents will share the same data.
		//
		key_contents.setValueUnderKsk(new_key_under_ksk);
		// The stored value under the parent is the caller's input, not an HSM reply. The import
		// reply carries no such field.
		key_contents.setValueUnderParent(enc_key_value_under_key_clear);
		key_contents.setCheckDigits(new_check_digits.toString());
		key_contents.setCheckValue(new_key_check_value);
	}
	
	/**
	 * Exporting a key under its parent is not supported on an MCM.
	 */
	public String exportUnderParent(DesKey key, ICryptoConnection icryptoconnection) throws XCrypto
	{
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Export under parent");
	}

	 /**
	 * Generate a key using an MCM.
	 *
	 * @param icryptoconnection hsm connection
	 *
	 * @throws XCryptoMessageFailure - bad message received from HSM
	 * @throws XCryptoCommsFailure - communications failure with HSM
	 */
	public void generate(DesKey key, ICryptoConnection icryptoconnection) throws XCrypto
	{
		final String OPERATION    	= "Generate random value for key";
		final String METHOD_NAME = "generate";

		DesKeyContents key_contents = key.getContents();

		verifyDesKeyContents(key_contents, METHOD_NAME, "key_contents");

		DesKeyLength our_length = key_contents.getLength();
		DesKeyContents parent_contents;
		try {
			parent_contents = key_contents.getParentKeyContents(false);
		} catch (XNoParentKeyConfigured e) {
			parent_contents = null;
		}

		if (our_length == DesKeyLength.TRIPLE) {
			throw new XKeyLengthError(
				key_contents.getName(),
				our_length,
				null,
				OPERATION);
		}

		String parent_under_ksk;
		if (parent_contents == null) {
			//
			// no parent key, we should use the KSK for the key line itself
			// so create a dummy parent contents to be used below.
			//
			parent_contents = our_length == DesKeyLength.SINGLE
				? NULL_CONTENTS_1X
				: NULL_CONTENTS_2X;
			parent_under_ksk = parent_contents.getValueUnderKsk();
		}
		else if (parent_contents.getType() != DesKeyType.KEK ) {
			throw new XKeyTypeError(parent_contents.getName(), DesKeyType.KEK, parent_contents.getType());
		}
		else if (parent_contents.getLength() == DesKeyLength.TRIPLE) {
			throw new XKeyLengthError(parent_contents.getName(), parent_contents.getLength(), null, OPERATION);
		}
		else {
			parent_under_ksk = parent_contents.getValueUnderKsk();

			//
			// check for empty key
			//
			if (parent_under_ksk == null) {
				throw new XKeyEmpty(parent_contents.getName());
			}
		}

		//
		// Send 003, 111, 005 or 113
		//
		McmRequest request = McmMsgFactory.newRequest();
		DesKeyLength parent_length = parent_contents.getLength();
		String msg_code;
		if (our_length == DesKeyLength.SINGLE) {
			if (parent_length == DesKeyLength.SINGLE) {
				msg_code = "003";
			} else {
				msg_code = "111";
			}
		} else {
			if (parent_length == DesKeyLength.SINGLE) {
				msg_code = "005"; 
			} else {
				msg_code = "113";
			}
		}
		request.putField("Message Code", msg_code);
		request.putField("Key space", getMcmKeySpaceId(key_contents.getVariantType()));
		request.putField("Parent key", parent_under_ksk);
		request.putField("Parent parity", getMcmKeyParity(parent_contents.getParity()));
		request.putField("Parent check value", parent_contents.getCheckValue());
		// This is a reference comparison that holds only while msg_code comes from the literal
		// assigned above. Only 113 carries the encryption mode field, and it is put before the key
		// type.
		if (msg_code == "113") {
			// add encryption mode for 113 msg only
			request.putField("Encryption mode", "0");
		}
		request.putField("Key type", getMcmKeyType(key_contents));
		request.putField("Key parity", getMcmKeyParity(key_contents.getParity()));

		McmResponse response = sendAndReceive(key, request, icryptoconnection);

		String new_key_under_ksk			= response.getField("Key under KSK");
		String new_key_check_value    	= response.getField("Check value");
		String new_key_under_parent   	= response.getField("Key under parent");

		//
		// create check digits using new key
		//
		CheckDigits new_check_digits;
		try {
			new_check_digits = new CheckDigits(generateNewCheckDigits(key_contents, key, icryptoconnection, new_key_under_ksk, new_key_check_value));
		} catch (XInvalidData e) {
			e.setName(key_contents.getName());
			e.setOperation(OPERATION);
			throw e;
		}

		//
		// update the key value in the contents. this is so that future calls
		// on any DesKey using this contents will share the same data.
		//
		key_contents.setValueUnderKsk(new_key_under_ksk);
		key_contents.setValueUnderParent(new_key_under_parent);
		key_contents.setCheckDigits(new_check_digits.toString());
		key_contents.setCheckValue(new_key_check_value);
	}
	
	/**
	 * Does nothing.
	 */ 
	public void close() throws XCrypto {
	}

	/**
	 * The variant's value is looked up in the static crypto configuration. A variant with no
	 * configured key space maps to "0".
	 */
	public static String getMcmKeySpaceId(DesKeyVariant variant)
	{
		//
		// use the configured key space for the variant, or key space 0 if none is configured
		//
		String id = CryptoManager.getStaticConfiguration().getKeySpaceId(variant.getValue());
		if (id == null) {
			id = "0";
		}

		return id;
	}

	/**
	 * Encrypting a key under the new key block KSK is not supported on an MCM.
	 */
	public void encryptUnderNewKeyblockKsk(DesKey key, ICryptoConnection icryptoconnection) throws XCrypto
	{
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Translate to encryption under new key block Key Storage Key");
	}

	/**
	 * Translating a key to encryption under a new Key Storage Key (KSK)
	 * is not supported on an MCM.
	 */
	public void encryptUnderNewKsk(DesKey key, ICryptoConnection icryptoconnection) throws XCrypto
	{
		throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, "Translate to encryption under new Key Storage Key");
	}

	/**
	 * Generates new check digits for the given key.
	 */
	public static String generateNewCheckDigits(DesKeyContents key_contents,
	                                            DesKey des_key,
	                                            ICryptoConnection icrypto_connection,
	                                            String new_key_under_ksk,
	                                            String new_key_check_value) throws XCrypto
	{
		McmRequest req = McmMsgFactory.newRequest();
		String msg_code;
		if (key_contents.getLength() == DesKeyLength.SINGLE) {
			msg_code = "033";
		} else {
			msg_code = "035";
		}
		req.putField("Message Code", msg_code);
		req.putField("Key space", getMcmKeySpaceId(key_contents.getVariantType()));
		req.putField("Key type", getMcmKeyType(key_contents));
		req.putField("Key under KSK", new_key_under_ksk);
		req.putField("Key parity", getMcmKeyParity(key_contents.getParity()));
		req.putField("Check value", new_key_check_value);

		McmResponse rsp = sendAndReceive(des_key, req, icrypto_connection);
		
		return rsp.getField("Check digits");
	}

	/**
	 * Send the McmRequest using the given icrypto_connection and return the McmResponse.
	 */
	public static McmResponse sendAndReceive(DesKey des_key, McmRequest req, ICryptoConnection icrypto_connection) throws XCrypto
	{
		boolean constructing = true;
		String req_cmd;
		McmResponse rsp;
		try  {
			// default the crc field.
			req.putField("CRC 16", "0000");
			
			req_cmd = req.getCommand();

			// The timeout comes from the category of this command code, so each message type can
			// have its own limit.
			int timeout = CryptoManager.getHsmCommandTimeoutValue( McmMsgFactory.getCommandTimeCategory(req_cmd) );

			long timestamp_send = System.currentTimeMillis();
			byte [] rsp_bytes = icrypto_connection.sendAndReceive(req.toMsg(), timeout);
			long timestamp_recv = System.currentTimeMillis();
			// This is wall-clock time around the connection call only, so response parsing is not
			// counted. The cast to int assumes the round trip is well under about 24 days of
			// milliseconds.
			int send_receive_delta = (int) (timestamp_recv - timestamp_send);
			
			des_key.notifyOperationCompleted(send_receive_delta);

			rsp = McmMsgFactory.newResponse();
			// Exceptions thrown before this point come from building the request, and later ones
			// from parsing the reply. XCryptoMessageFailure records which side failed through this
			// flag.
			constructing = false;
			rsp.fromMsg(rsp_bytes);			
		}
		catch (XStreamBase e) {
			throw new XCryptoMessageFailure(e, constructing);
		}
		catch (XCryptoCommsFailure e) {
		 	des_key.notifyOperationTimedOut();
		 	throw e;
		}

		// check that it is the correct response message (fail of not)
		String rsp_cmd = rsp.getCommand();
		// The response must carry the reply code paired with the request code. A reply to some
		// other command fails as a comms failure even if its result code is zero.
		if (!rsp_cmd.equals(McmMsg.MsgCode.getRspMsgCode(req_cmd))) {
			throw new XCryptoCommsFailure (
					"Unexpected response (shown below) for command code " + req_cmd + "\n" +
				  rsp);
		}
		
		// check for command execution error code (non-zero implies failure)
		String result_code = rsp.getField("Result Code");
		// Any result code other than "000" fails, including a missing field. Putting the constant
		// first means a null result code is treated as a failure instead of throwing a
		// NullPointerException.
		if (!"000".equals(result_code)) {
			throw new XMcmCommandFailure(req_cmd, result_code);
		}

		return rsp;
	}
	
	protected void verifyDesKeyContents(
		DesKeyContents key_contents, 
		String method_name, 
		String parameter_name) 
	throws XCrypto 
	{
		//
		// Do a bit of checking
		//
		if (key_contents == null) {
			String class_name = this.getClass().getName();
			method_name = class_name + "." + method_name;
			throw new XInvalidParameter(method_name, parameter_name, null);
		}

		// TSM310 and TSM410 contents are accepted as well as MCM, so this class also serves keys
		// configured for those HSM types.
		if (key_contents.getHsmType() != HsmType.MCM && key_contents.getHsmType() != HsmType.TSM310 && key_contents.getHsmType() != HsmType.TSM410) {
			throw new XInvalidConfigData(
				key_contents.getName(),
				"HSM type", 
				key_contents.getHsmType().getValue(),
				HsmType.MCM + " or " + HsmType.TSM410 + " or " + HsmType.TSM310);
		}		
			
	}

	protected void verifyValueUnderParent(DesKeyContents key_contents, String key_under_parent) throws XInvalidData, XKeyLengthError 
	{
		if (key_under_parent == null) {
			throw new XInvalidParameter("verifyValueUnderParent", "key_under_parent", key_under_parent);
		}

		DesKeyLength configured_length   = key_contents.getLength();
		DesKeyLength cryptogram_length = DesKeyLength.getFromCryptogram(key_under_parent); 

		// A length mismatch is reported first. An INVALID cryptogram length therefore reaches the
		// second check only when the configured length is also INVALID.
		if (cryptogram_length != configured_length) {
			throw new XInvalidData(key_contents.getName(),
				"key under parant",
				"invalid cryptogram length",
				"<unknown>");
		}

		if (cryptogram_length == DesKeyLength.INVALID) {
			throw new XKeyLengthError(
				key_contents.getName(),
				cryptogram_length,
				null,
				"<unknown>");
		}    
	}
	
	
	/**
	 * Only SINGLE and DOUBLE have an MCM length code. TRIPLE or INVALID throws, and a null length
	 * throws NullPointerException.
	 */
	public static String getMcmKeyLength(DesKeyLength length) {
		if (length == DesKeyLength.SINGLE) {
			return "1";
		} else if (length == DesKeyLength.DOUBLE) {
			return "2";
		} else {
			throw new XInvalidParameter("getMcmKeyLength", "length", length.toString()); 
		}
	}
	
	/**
	 * These are the MCM parity codes: ODD is "0", EVEN is "1" and NONE is "2". Any other parity
	 * throws XInvalidParameter, and a null parity throws NullPointerException.
	 */
	public static String getMcmKeyParity(Parity parity) {
		if (parity == Parity.NONE) {
			return "2";
		} else if (parity == Parity.ODD) {
			return "0";
		} else if (parity == Parity.EVEN) {
			return "1";
		} else {
			throw new XInvalidParameter("getMcmKeyParity", "parity", parity.toString());
		}
	}

	/**
	 * XInvalidParameter from the mapping is turned into XInvalidConfigData naming the key, with
	 * the original exception kept as the cause.
	 */
	public static String getMcmKeyType(DesKeyContents key_contents) throws XCrypto {
		DesKeyType key_type = key_contents.getType();

		try {
			return getMcmKeyType(key_type, key_contents.getKeyTypeSpecificInfo());
		} catch (XInvalidParameter ip) {
			XCrypto e = new XInvalidConfigData(
				key_contents.getName(), 
				"key type", 
				key_type==null ? "null" : key_type.toString());
			e.initCause(ip);
			throw e;
		}
	}

	/**
	 * @deprecated  use getMcmKeyType(DesKeyType type, int key_type_specific_info) instead
	 * @see #getMcmKeyType(DesKeyType, int)
	 */
	@Deprecated
	protected static String getMcmKeyType(DesKeyType type) {
		// Passing 0 makes a BDK map to "00".
		return getMcmKeyType(type, 0);
	}

	protected static String getMcmKeyType(DesKeyType type, int key_type_specific_info) {
		if        ( type == DesKeyType.KWP ) {
			return "02";
		} else if ( type == DesKeyType.KEK ) {
			return "00";
		} else if ( type == DesKeyType.KVP ) {
			return "03";
		} else if ( type == DesKeyType.BDK ) {
			// For BDK, specific info 0 or 1 maps to the same code as KEK, "00", and 2 maps to
			// "12". Any other value throws.
			if ( key_type_specific_info == 1 || key_type_specific_info == 0 ) {
				return "00";
			} else if ( key_type_specific_info == 2 ) {
				return "12";
			} else {
				throw new XInvalidParameter("getMcmKeyType", "key_type_specific_info", "" + key_type_specific_info); 
			}
		} else if ( type == DesKeyType.KVC ) {
			return "05";
		} else if ( type == DesKeyType.KWA ) {
			return "01";
		} else if ( type == DesKeyType.CUSTOM ) {
			//
			// Default MCM key type is 02
			//
			return "02";
		} else {
			throw new XInvalidParameter("getMcmKeyType", "type", "" + type); 
		}
	}
	
	public static String getMcmPinBlockFormat(PinBlockFormat pin_block_format) {
		if        ( pin_block_format == PinBlockFormat.ANSI_X98 ) {
			return "01";
		} else if ( pin_block_format == PinBlockFormat.ISO_1 ) {
			return "02";
		} else if ( pin_block_format == PinBlockFormat.VISA_2 ) {
			return "03";
		} else if ( pin_block_format == PinBlockFormat.VISA_3 ) {
			return "04";
		} else if ( pin_block_format == PinBlockFormat.VISA_4 ) {
			return "05";
		} else if ( pin_block_format == PinBlockFormat.IBM_4704 ) {
			return "06";
		} else if ( pin_block_format == PinBlockFormat.IBM_3621 ) {
			return "07";
		} else if ( pin_block_format == PinBlockFormat.OEM_1 ) {
			return "08";
		} else if ( pin_block_format == PinBlockFormat.ECI_2 ) {
			return "09";
		} else if ( pin_block_format == PinBlockFormat.ECI_3 ) {
			return "10";
		} else if ( pin_block_format == PinBlockFormat.DOCUTEL_1 ) {  // DocuTel
			return "11";
		} else if ( pin_block_format == PinBlockFormat.DOCUTEL_3 ) { // DocuTel
			return "12";
		} else if ( pin_block_format == PinBlockFormat.NONE || pin_block_format == null ) {
			return "00";
		} else {
			throw new XInvalidParameter("getMcmPinBlockFormat", "pin_block_format", pin_block_format.toString()); 
		}
	}		

	/**
	 * These tables are parallel per-command length entries, indexed the same way as RESP_LEN. Both
	 * must keep the same order and size when an entry is added.
	 */
	private static int []REQ_LEN  = { 84, 19, 19, 27, 27, 35, 50000, 73, 661, 397, 8, 3, 62, 41, 101, 84,
	  																	18, 26,  5, 35, 9, 25, 25, 33, 81,
	  																	3, 51,  3, 18, 26, 27,  53, 56, 89, 80, 4,
	  																	3, 89,  0,  0,  0, 0,  0,  0,  0,  0,  0,  0,  0,  0,
	  																	3,4,9,5,35,3,4,9,5,35,3,4,9,5,35,3,4,9,5};

	private static int []RESP_LEN = {  4, 24, 40, 16, 24, 40, 8, 12, 40, 16, 532, 4, 28, 12, 4,  4,
	  																	 12, 12, 12,  4,  4, 24, 40, 16, 12,
	  																	 12, 4, 34, 4,  4, 12, 7,  4, 16, 8, 4,
	  																	 6, 12,  0,  0,  0, 0,  0,  0,  0,  0,  0,  0,  0,  0,
	  																	 16,4,24,4,16,16,4,24,4,16,16,4,24,4,16,16,4,24,4};

	static {
		// The dummy parents stand for the KSK line when a key has no parent. They are KEK,
		// odd-parity MCM contents whose values are all zero.
		try
		{
			NULL_CONTENTS_1X = new DesKeyContents(
					"null key",                          // name
					null,                                // desc
					SIXTEEN_ZEROES,  			           // key under KSK
					SIXTEEN_ZEROES,  			           // key under parent
					SIXTEEN_ZEROES,                      // key check digits
					EIGHT_ZEROES,                        // key check value
					DesKeyLength.SINGLE,                 // key length (single = 8 bytes)
					DesKeyType.KEK,                      // key type (KEK)
					Parity.ODD,                          // parity
					DesKeyDomain.ZONE,                   // key domain
					PinBlockFormat.INVALID,              // PIN block format
					true,                                // KSK Loaded
					HsmType.MCM,                       // HSM type
					DesKeyVariant.NONE									 // Key variant
				);
			NULL_CONTENTS_2X = new DesKeyContents(
					"null key",                          // name
					null,                                // desc
					THIRTY_TWO_ZEROES,  			           // key under KSK
					THIRTY_TWO_ZEROES,  			           // key under parent
					SIXTEEN_ZEROES,                      // key check digits
					EIGHT_ZEROES,                        // key check value
					DesKeyLength.DOUBLE,                 // key length (double = 16 bytes)
					DesKeyType.KEK,                      // key type (KEK)
					Parity.ODD,                          // parity
					DesKeyDomain.ZONE,                   // key domain
					PinBlockFormat.INVALID,              // PIN block format
					true,                                // KSK Loaded
					HsmType.MCM,                       // HSM type
					DesKeyVariant.NONE									 // Key variant
				);
		}
		catch( Exception e )
		{
			System.out.println("Unexpected exception");
			e.printStackTrace();
			EventRecorder.recordEvent(e);
		}
	}
	
	
}
