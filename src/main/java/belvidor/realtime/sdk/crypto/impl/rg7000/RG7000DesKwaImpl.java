/*
 * Handles MAC keys on an RG7000-style HSM: loading, exporting and generating them relative to a
 * parent key, and generating and verifying MACs. The public overrides first check the key's parent
 * against the HSM configuration and the key domains. They then either call the base class or build
 * an RG7000Request, send it with sendAndReceive and pass the reply through
 * processResponseAndErrorCode before reading any field. Key-block storage, or compatibility mode
 * being off, selects the generic M6/M8 paths. Otherwise, in compatibility mode, the MA, MQ, MS, AG
 * and HA commands are used. Terminal-domain keys are treated as TAKs under a TMK and other keys as
 * ZAKs.
 */
package belvidor.realtime.sdk.crypto.impl.rg7000;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyDomain;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.DesKeyLengthSet;
import belvidor.realtime.sdk.crypto.DesKeyVariant;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKwaImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XKeyDomainError;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Adds MAC-key rules on top of RG7000DesKeyImpl; all instances share the static max_msg_length
 * cache.
 */
public class RG7000DesKwaImpl extends RG7000DesKeyImpl implements IDesKwaImpl
{
	@Override
    public void loadEncrypted(String key_under_parent, String verify_data, DesKey key, ICryptoConnection con) throws XCrypto
	{
		// need to fail with error if HSM config doesn't support parent-child relationship 
		DesKeyContents contents = key.getContents();
		// Both checks run before any HSM request, so a rejected load sends nothing to the HSM.
		verifyValueUnderParent (contents, key_under_parent); // must have value under parent
		failIfParentIncompatibleWithHsmConfig(contents, "Import/Load Encrypted Value");
		// The preceding checks are relied on to guarantee a parent, because parent_contents is
		// dereferenced without a null test.
		DesKeyContents parent_contents = contents.getParentKeyContents(false); // we know we have parent
		if (parent_contents.getDomain() == DesKeyDomain.TERMINAL)
		{
			// keys may not be loaded encrypted under a terminal-domain parent
			throw new XKeyDomainError(parent_contents.getName(), parent_contents.getDomain(), DesKeyDomain.ZONE, "load encrypted");
		}
		super.loadEncrypted(key_under_parent, verify_data, key, con);
	}
	
	@Override
	public String exportUnderParent(DesKey key, ICryptoConnection connection) throws XCrypto
	{
		// need to fail with error if HSM config doesn't support parent-child relationship 
		DesKeyContents contents = key.getContents();
		failIfParentIncompatibleWithHsmConfig(contents, "Export Under Parent Key");
		// we know we have parent
		DesKeyContents parent_contents = contents.getParentKeyContents(false);
		DesKeyDomain parent_domain = parent_contents.getDomain();
		// Zone keys need a zone parent. Other keys go to the TAK-under-TMK path only when the
		// parent is terminal; for example, a terminal key under a zone parent reaches the base
		// export below.
		if (contents.getDomain() == DesKeyDomain.ZONE)
		{
			// a zone key may only be exported under a zone parent
			if (parent_domain != DesKeyDomain.ZONE)
			{
				throw new XKeyDomainError(parent_domain, DesKeyDomain.ZONE);
			}
			else
			{
				return super.exportUnderParent(key, connection);
			}
		}
		else
		{
			if (parent_contents.getDomain() == DesKeyDomain.TERMINAL)
			{
				// export the TAK under its TMK
				return exportTakUnderTmk(key, connection);
			}
			else
			{	
				return super.exportUnderParent(key, connection);
			}		
		}
	}
	
	@Override
	public void generate(DesKey key, ICryptoConnection connection) throws XCrypto
	{
		// need to fail with error if HSM config doesn't support parent-child relationship 
		DesKeyContents contents = key.getContents();
		failIfParentIncompatibleWithHsmConfig(contents, "Generate random value for key");
		// The || short-circuits, so getParentKeyContents() is only called when a parent name
		// exists. A terminal key with a terminal parent reaches generateTak, while a zone key
		// under a zone parent falls to the base class.
		if (contents.getParentName() == null || contents.getDomain() != contents.getParentKeyContents().getDomain())
		{
			// no parent, or the parent is in a different domain: use the routine in the base class
			super.generate(key, connection);
		}
		else
		{
			// key is in the same domain as its parent
			if (contents.getDomain() == DesKeyDomain.TERMINAL)
			{
				// generate a TAK under a TMK
				generateTak(key, connection);
			}
			else
			{
				super.generate(key, connection);
			}
		}
	}
	/**
	 * All of the MAC operations can be done using this routine, set different input and
	 * mac_size/algorithm parameters and generateMAC will correctly MAC all messages for all key
	 * types.
	 * 
	 * @param msg
	 *            the message to MAC
	 * @param key
	 *            the key
	 * @param mac_size
	 *            whether to use an 8 or 16 hex char MAC
	 * @param mac_algorithm
	 *            the MAC algorithm
	 * @param input_format_flag
	 *            the input data block format flag e.g., HEX
	 * @param connection
	 *            the HSM connection
	 * @return the MAC as a string
	 * @throws XCrypto
	 */
	private String generateMAC(byte[] msg, DesKey key, String mac_size, String mac_algorithm, String input_format_flag, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		String key_type;
		// Key-block storage always gives "FFF". Otherwise terminal keys give "003" and every other
		// domain gives "008", the same mapping that verifyMAC repeats.
		if (USE_TKB_FORMAT == contents.getStorageScheme())
		{ 
			key_type = "FFF"; // key block format
		}
		else
		{
			if  (contents.getDomain() == DesKeyDomain.TERMINAL)
			{
				key_type = "003";
			}
			else
			{
				key_type = "008";
			}
		}
		String key_under_lmk = getKeyUnderLmk(contents);
		
		// hex-encode the message block if the hex input format was requested
		String message_block = Transform.getString(msg);
		// input_format_flag must be non-null because equals is called on it; authenticate passes
		// the hex flag for double-length keys, so their message doubles in length.
		if (input_format_flag.equals(FormatFlag._1_HEX_ENCODED_BINARY))
		{
			message_block = Transform.fromBinToHex(message_block); // each byte is encoded as 2 hex digits
		}
		
		RG7000Request req = new RG7000Request(CommandCode.M6_GENERATE_MAC);
		req.putField(FieldName.MODE_FLAG, MacModeFlag._0_SINGLE_BLOCK); // only single blocks are supported
		req.putField(FieldName.INPUT_FORMAT_FLAG, input_format_flag);
		req.putField(FieldName.MAC_SIZE, mac_size);
		req.putField(FieldName.MAC_ALGORITHM, mac_algorithm);
		req.putField(FieldName.PADDING_METHOD, PaddingMethod._1_ISO9797_PADDING_1);
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.KEY, key_under_lmk);
		req.putField(FieldName.MESSAGE, message_block);
		// The header is mac_size resized to the configured header length with '0' fill.
		req.putField(FieldName.MESSAGE_HEADER, Pack.resize(mac_size, RG7000Msg.getMsgHeaderLength(), '0', false));

		RG7000Response rsp = sendAndReceive(key, req, connection);
		// Error codes are translated before the MAC field is read, so a failing reply never
		// reaches the truncation below.
		processResponseAndErrorCode(req, rsp, contents); // translates the error codes
		
		// Example: if getDesMacLengthInDigits() is 8, a 16-digit MAC from a 16-hex request is cut
		// to its first 8 digits, while an 8-digit MAC is returned whole.
		if (rsp.getField(FieldName.MAC).length() <= getDesMacLengthInDigits())
		{
			return rsp.getField(FieldName.MAC);
		}
		// truncate to the configured MAC length
		return (rsp.getField(FieldName.MAC)).substring(0, getDesMacLengthInDigits());
	}
	
	@Override
	public boolean verifyMAC(byte[] msg, DesKey key, String mac, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		verifyDesKeyContents(contents);
		String key_type;
		if (USE_TKB_FORMAT == contents.getStorageScheme())
		{ 
			key_type = "FFF"; // key block format
		}
		else
		{
			if  (contents.getDomain() == DesKeyDomain.TERMINAL)
			{
				key_type = "003";
			}
			else
			{
				key_type = "008";
			}
		}
		String key_under_lmk = getKeyUnderLmk(contents);
		
		String message_block = Transform.getString(msg);
		String mac_size, mac_algorithm;
		int mac_len = mac.length();
		// mac must be non-null because length() is called first; fewer than 8 characters or any
		// non-hex character is rejected before any HSM call.
		if (mac_len < 8 || !Validator.isValidHex(mac))
		{
			// reject wrongly formatted MAC
			throw new XInvalidData(contents.getName(), "MAC", "the MAC must consist of at least 8 HEX digits", "MAC Verification");
		}
		else
		{
			// Only the leading 8 or 16 digits are sent. Example: a 12-digit MAC "0123456789AB" is
			// sent as "01234567" with the 8-hex size, so its last four digits are never checked.
			if (mac_len >= 16)
			{
				mac_size = MacSize._1_16_HEX; // 16 hex chars
				mac = mac.substring(0, 16);
			}
			else
			{
				mac_size = MacSize._0_8_HEX;
				mac = mac.substring(0, 8);
			}
		}
		
		// The same test as in authenticate and getKeyUsage: single-length keys, or
		// keyTypeSpecificInfo 2, use ISO 9797-1 (matching usage M1), and the rest use ISO 9797-3
		// (M3).
		if  (contents.getLength() == DesKeyLength.SINGLE || contents.getKeyTypeSpecificInfo() == 2) // single length
		{
			mac_algorithm = MacAlgorithm._1_ISO9797_1;
		}
		else
		{
			mac_algorithm = MacAlgorithm._3_ISO9797_3;
		}		
					
		RG7000Request req = new RG7000Request();
		req.putField(FieldName.COMMAND_CODE, CommandCode.M8_VERIFY_MAC);
		req.putField(FieldName.MODE_FLAG, MacModeFlag._0_SINGLE_BLOCK); // only single blocks are supported
		// The message is always sent as binary here, whichever input format was used when the MAC
		// was generated.
		req.putField(FieldName.INPUT_FORMAT_FLAG, FormatFlag._0_BINARY);
		req.putField(FieldName.MAC_SIZE, mac_size); 
		req.putField(FieldName.MAC_ALGORITHM, mac_algorithm);
		req.putField(FieldName.PADDING_METHOD, PaddingMethod._1_ISO9797_PADDING_1);
		req.putField(FieldName.KEY_TYPE, key_type);
		req.putField(FieldName.KEY, key_under_lmk);
		req.putField(FieldName.MESSAGE, message_block);
		req.putField(FieldName.MAC, mac);

		RG7000Response rsp = sendAndReceive(key, req, connection);
		processResponseAndErrorCode(req, rsp, contents); // translates the error codes
		
		// Returns true only when the reply's error code equals the no-error value, and false for
		// any other code that processResponseAndErrorCode does not already turn into an exception.
		return (rsp.getField(FieldName.ERROR_CODE).equals(ErrorCode._00_NO_ERRORS.getValue()));
	}
	
	@Override
	public String authenticate(byte[] msg, DesKey key, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		// The single-length test comes first, so a double-length key with keyTypeSpecificInfo 2 is
		// MACed as a single-length TAK or ZAK. Lengths that are neither single nor double reach
		// the XKeyLengthError at the end.
		if  (contents.getLength() == DesKeyLength.SINGLE || contents.getKeyTypeSpecificInfo() == 2) // single length
		{ 
			if  (contents.getDomain() == DesKeyDomain.TERMINAL)
			{
				return authenticateWithTak(msg, key, connection);		
			}
			else
			{
				return authenticateWithZak(msg, key, connection);
			}
		}
		else if  (contents.getLength() == DesKeyLength.DOUBLE) 
		{
			// Key-block storage, or compatibility mode being off, selects the generic M6 command;
			// otherwise the ANSI X9.19 MS command is used.
			if (!RG7000DesKeyImpl.isUsingRg7000CompatibilityMode() || contents.getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT)
			{
				return (generateMAC(msg, key, MacSize._1_16_HEX, MacAlgorithm._3_ISO9797_3, FormatFlag._1_HEX_ENCODED_BINARY, connection));
			}
			else // ANSI X9.19 MAC generation
			{
				final String message_block_number = "0"; // message fits in a single block.
				String key_type;
				if (contents.getDomain() == DesKeyDomain.TERMINAL)
				{
					// The MS key type is "0" for terminal keys and "1" for every other domain.
					key_type = "0";
				}
				else
				{
					key_type = "1";
				}
				String key_length = "1"; // double-length key
				String message_type = "1"; // hex
				String key_under_lmk = getKeyUnderLmk(contents);

				String message_block;
				{
					// the message is sent hex-encoded
					byte[] hex_message_block = Transform.fromBinDataToHexData(msg);
					message_block = Transform.getString(hex_message_block);
				}
				// The length counts bytes of the original msg, not hex characters; example: 300
				// bytes gives "12C", padded to "012C", while the hex block holds 600 characters.
				String message_length = Long.toString(msg.length ,16).toUpperCase();
				message_length = Pack.resize(message_length, 4, '0', false);

				RG7000Request req = new RG7000Request();
				req.putField(FieldName.COMMAND_CODE, CommandCode.MS_GENERATE_MAC_ANSI_X919);
				req.putField(FieldName.MESSAGE_BLOCK_NUMBER, message_block_number);
				req.putField(FieldName.KEY_TYPE_MS, key_type);
				req.putField(FieldName.KEY_LENGTH, key_length);
				req.putField(FieldName.MESSAGE_TYPE, message_type);
				req.putField(FieldName.KEY, key_under_lmk);
				req.putField(FieldName.MESSAGE_LENGTH, message_length);
				req.putField(FieldName.MESSAGE_BLOCK, message_block);

				RG7000Response rsp = sendAndReceive(key, req, connection);
				processResponseAndErrorCode(req, rsp, contents);
				// substring requires the returned MAB to hold at least getDesMacLengthInDigits()
				// characters, otherwise StringIndexOutOfBoundsException is thrown.
				return (rsp.getField(FieldName.MAB)).substring(0, getDesMacLengthInDigits());
			}
		}
		else
		{
			throw new XKeyLengthError(contents.getName(), contents.getLength(), DesKeyLengthSet.ONLY_DOUBLE, "Authenticate message");
		}
	}

	@Override
	public int maxDataSize(DesKey key, ICryptoConnection connection)
	{
		// key and connection are ignored; the cached, HSM-wide property value is returned.
		return maxDataSize();
	}
	
    /**
     * Delegates unchanged to authenticateWithTak, which handles every key length passed to it.
     */
    protected String authenticateWithSingleLengthTak(byte[] msg, DesKey key, ICryptoConnection con) throws XCrypto
	{
		return authenticateWithTak(msg, key, con);
	}
	
	protected String authenticateWithTak(byte[] msg, DesKey key, ICryptoConnection con) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		if (!RG7000DesKeyImpl.isUsingRg7000CompatibilityMode() || contents.getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT)
		{
			// TAKs request an 8-hex ISO 9797-1 MAC on binary input; ZAKs below request 16 hex, and
			// both are cut to the configured length in generateMAC.
			return (generateMAC(msg, key, MacSize._0_8_HEX, MacAlgorithm._1_ISO9797_1, FormatFlag._0_BINARY, con));
		}
		else
		{
			// MA supports key scheme prefix
			String tak = contents.getValueUnderKsk();
			// The TAK is taken from the value under the KSK and given the scheme indicator that
			// matches its length.
			tak = prependKeySchemeLmkIndicator(tak, contents.getLength());

			RG7000Request req = new RG7000Request(CommandCode.MA_GENERATE_MAC);
			req.putField(FieldName.TAK, tak);
			req.putField(FieldName.DATA, Transform.getString(msg));
			RG7000Response rsp = sendAndReceive(key, req, con);
			processResponseAndErrorCode(req, rsp, contents);
			return (rsp.getField(FieldName.MAC)).substring(0, getDesMacLengthInDigits());
		}
	}
	
    protected String authenticateWithSingleLengthZak(byte[] msg, DesKey key, ICryptoConnection con) throws XCrypto
	{
		return authenticateWithZak(msg, key, con);
	}
	
	protected String authenticateWithZak(byte[] msg, DesKey key, ICryptoConnection con) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		// The control-character check runs before either path, so it also applies when generateMAC
		// is used.
		if (!RG7000Msg.isMessageBlockTreatedAsBinary())
		{
			verifyEmAndEtxNotPresent(msg); // control characters are not allowed in a text message block
		}
		if (!RG7000DesKeyImpl.isUsingRg7000CompatibilityMode() || contents.getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT)
		{
			return (generateMAC(msg, key, MacSize._1_16_HEX, MacAlgorithm._1_ISO9797_1, FormatFlag._0_BINARY, con));
		}
		else
		{
			final String message_block_number = "0"; // message fits in a single block.
			String message_block = Transform.getString(msg);
			// length in bytes as 3 hex digits
			String message_length = Long.toString(msg.length ,16).toUpperCase();
			message_length = Pack.resize(message_length, 3, '0', false);
			String zak = contents.getValueUnderKsk();
			zak = prependKeySchemeLmkIndicator(zak, contents.getLength());
			RG7000Request req = new RG7000Request(CommandCode.MQ_GENERATE_MAC_LARGE_MESSAGE);
			req.putField(FieldName.MESSAGE_BLOCK_NUMBER, message_block_number); 
			req.putField(FieldName.ZAK, zak);
			req.putField(FieldName.MESSAGE_LENGTH, message_length);
			req.putField(FieldName.MESSAGE_BLOCK, message_block);
			RG7000Response rsp = sendAndReceive(key, req, con);
			processResponseAndErrorCode(req, rsp, contents);
			return (rsp.getField(FieldName.MAB)).substring(0, getDesMacLengthInDigits());
		}
	}
	
    protected void loadEncryptedZak(String key_under_parent, String verify_data, DesKey key, ICryptoConnection con) throws XCrypto
	{
		// delegates to the base implementation
		super.loadEncrypted(key_under_parent, verify_data, key, con);
	}
	
    protected void loadEncryptedTak(String key_under_parent, String verify_data, DesKey key, ICryptoConnection con) throws XCrypto
	{
        super.loadEncrypted(key_under_parent, verify_data, key, con);
	}
	
    protected String exportTakUnderZmk(DesKey key, ICryptoConnection connection) throws XCrypto
	{
		// No TAK-specific handling: the base export is used as is.
		return super.exportUnderParent(key, connection);
	}
	
	protected String exportTakUnderTmk(DesKey key, ICryptoConnection connection) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		if (contents.getVariantType() == DesKeyVariant.ATALLA)
		{
			// Atalla-variant keys are refused before any HSM call, whichever command path would
			// follow.
			throw XCryptoHsmFailure.getOperationNotSupported("Export with Atalla variant under terminal KEK");
		}
		if (!RG7000DesKeyImpl.isUsingRg7000CompatibilityMode() || contents.getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT)
		{
			return super.exportUnderParent(key, connection);
		}
		else
		{
			String key_under_lmk = getKeyUnderLmk(contents);
			// Both the TAK and its TMK are sent encrypted under the LMK, and the HSM returns the
			// TAK under the TMK.
			String tmk = getKeyUnderLmk(contents.getParentKeyContents(false));

			RG7000Request req = new RG7000Request(CommandCode.AG_TRANSLATE_TAK_FROM_LMK_TMK);
			req.putField(FieldName.TMK, tmk);
			req.putField(FieldName.TAK, key_under_lmk);
			req.setTmkOptionalTranslateDataFields(contents);
			RG7000Response rsp = sendAndReceive(key, req, connection);
			processResponseAndErrorCode(req, rsp, contents); 
			// The scheme indicator is stripped so callers get the bare encrypted value.
			return removeKeySchemeIndicator(rsp.getField(FieldName.TAK));
		}
	}
	 
	protected String exportZakUnderZmk(DesKey key, ICryptoConnection connection) throws XCrypto
	{
		// delegates to the base implementation
		return super.exportUnderParent(key, connection);
	}
		
    protected void generateZak(DesKey key, ICryptoConnection conn) throws XCrypto
	{
		// delegates to the base implementation
		super.generate(key, conn);
	}
	
    protected void generateTak(DesKey key, ICryptoConnection conn) throws XCrypto 
	{
		DesKeyContents contents = key.getContents();
		if (!RG7000DesKeyImpl.isUsingRg7000CompatibilityMode() || contents.getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT)
		{
			super.generate(key, conn);
		}
		else
		{
			DesKeyContents parent_contents = contents.getParentKeyContents(false); // we know we have parent
			String tmk = getKeyUnderLmk(parent_contents);

			RG7000Request req = new RG7000Request();
			req.putField(FieldName.COMMAND_CODE, CommandCode.HA_GENERATE_TAK);
			req.putField(FieldName.TMK, tmk);
			// The Atalla variant and the optional TMK fields are added before sending, from the
			// same contents.
			req.setAtallaVariant(contents, getAtallaVariant(contents));
			req.setTmkOptionalGenerateDataFields(contents);
			RG7000Response rsp = sendAndReceive(key, req, conn);
			processResponseAndErrorCode(req, rsp, contents);
			// the response holds the TAK under both the TMK and the LMK
			String tak_under_tmk = rsp.getField(FieldName.TAK_UNDER_TMK);
			// Both returned values lose their scheme indicator before they are stored, matching
			// the bare form returned by exportTakUnderTmk.
			tak_under_tmk = removeKeySchemeIndicator(tak_under_tmk);
			String tak_under_lmk = rsp.getField(FieldName.TAK_UNDER_LMK);
			tak_under_lmk = removeKeySchemeIndicator(tak_under_lmk);
			contents.setValueUnderKsk(tak_under_lmk);
			contents.setValueUnderParent(tak_under_tmk);
			// Called last, after both new values have been stored on contents.
			generateCheckDigits(key, conn);
		}
	}

	protected void verifyEmAndEtxNotPresent(byte[] msg) throws XCrypto
	{
		// Every byte is scanned and the first 0x03 or 0x19 throws; an empty array passes.
		for (int i=0 ;i<msg.length; i++)
		{
			// ETX (0x03) or EM (0x19)
			if (msg[i] == 3 || msg[i] == 25)
			{
				throw new XInvalidData(null, "msg", "ASCII End of Message or End of Text characters in MAC block.", "authenticate");
			}
		}
	}
	
	
	
	/**
	 * -1 means the property has not been read yet.
	 */
	private static int max_msg_length = -1;
	
	protected static int maxDataSize()
	{
		if (max_msg_length == -1) {
			try {
				// "4096" is passed as the default. If the value does not parse, the event is
				// recorded, max_msg_length stays -1 and -1 is returned, so the next call reads the
				// property again.
				String check_length_s = RG7000Msg.getHsmProperty("max_msg_length", "4096");
				max_msg_length = Integer.parseInt(check_length_s);
			} catch (NumberFormatException e) {
				// should not throw an exception therefore record cause of unexpected behaviour
				EventRecorder.recordEvent(e);
			}
		}
		return max_msg_length;
	}
	
	
	protected static int getDesMacLengthInDigits()
	{
		// The configured MAC length is in bytes, at two hex digits per byte; example: 4 gives 8
		// digits.
		return 2 * SystemProperties.getDesMacLength();
	}
	
	@Override
	protected String getRG7000KeyType(DesKey key) throws XCrypto
	{
		// The same two codes as the non-key-block key type in generateMAC, except that here only
		// ZONE gives "008" and every other domain gives "003".
		if (key.getContents().getDomain() == DesKeyDomain.ZONE)
		{
			return "008";
		}
		return "003";
	}
	
	@Override
	public boolean supportsThalesKeyBlocks()
	{
		// Matches the key-block ("FFF") paths taken when the storage scheme is USE_TKB_FORMAT.
		return true;
	}
	
	@Override
	protected String getKeyUsage(DesKey key) throws XCrypto
	{
		DesKeyContents contents = key.getContents();
		int key_type_specific_info = contents.getKeyTypeSpecificInfo();
		// Example: a double-length key with keyTypeSpecificInfo 3 gives "M3"; single-length keys,
		// or info 2, give "M1".
		if (!DesKeyLength.SINGLE.equals(contents.getLength()) && key_type_specific_info != 2)
		{
			return "M3";
		}
		return "M1";
	}
	
	/**
	 * Codes put into MODE_FLAG of M6 and M8 requests.
	 */
	static class MacModeFlag
	{
		static final String _0_SINGLE_BLOCK   		 = "0";
		static final String _1_FIRST_BLOCK    		 = "1";
		static final String _2_MIDDLE_BLOCK   		 = "2";
		static final String _3_LAST_BLOCK     		 = "3";
	}
	/**
	 * Codes for INPUT_FORMAT_FLAG; generateMAC hex-encodes the message itself when the hex code is
	 * chosen.
	 */
	static class FormatFlag
	{
		static final String _0_BINARY   = "0";
		static final String _1_HEX_ENCODED_BINARY   = "1";
		static final String _2_TEXT   = "2";
	}
	
	/**
	 * Codes for MAC_SIZE: "0" asks for 8 hex digits, "1" for 16.
	 */
	static class MacSize
	{
	    static final String _0_8_HEX = "0";
	    static final String _1_16_HEX = "1";
	}
	
	/**
	 * Codes for MAC_ALGORITHM, chosen by key length in verifyMAC and authenticate.
	 */
	static class MacAlgorithm
	{
		static final String _1_ISO9797_1  = "1";
		static final String _3_ISO9797_3  = "3";
		static final String _5_CBC_MAC        = "5";
		static final String _6_CMAC        	 = "6";
    }
    
    /**
     * Codes for PADDING_METHOD; both M6 and M8 requests here send ISO 9797 padding method 1.
     */
    static class PaddingMethod
    {
    	static final String _0_NO_PADDING     = "0";
    	static final String _1_ISO9797_PADDING_1  = "1";
    	static final String _2_ISO9797_PADDING_2  = "2";
    	static final String _3_ISO9797_PADDING_3  = "3";
    	static final String _4_AES_CMAC_PADDING  = "4";
	}
    
}
