/*
 * Defines the wire layout of MCM request and response messages and wraps one message instance for
 * the IHsmMessage interface. A static initializer builds one formatter per field, groups them into
 * per-command body containers, and uses lookup tables keyed by message code to pick a body. A
 * request is a CRC, a message code and a body. A response adds a result code, and only result
 * "000" leads to a code-specific body. The default constructor binds an instance to a generic CRC,
 * code and body layout, while mcm_request and mcm_response hold the code-driven layouts.
 */
package belvidor.realtime.sdk.crypto.impl.mcm;

import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterCase;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.convert.Pack;

// This is a container class for the MCM request/response message structs.
public class McmMsg extends StreamMessage implements IHsmMessage
{
	// Public
	// Interface: IHsmMessage
	/**
	* The command, i.e. the message code, or "??" if it is not available.
	*/
	public String getCommand ()
	{
		// 1) Get the command
		String cmd = null;
		// Anything getField throws, Error included, is swallowed and leaves cmd null, so this
		// method never lets a failure from the field lookup reach its caller.
		try
		{
			// MSG_CODE is the field right after the CRC in every top-level layout built in the
			// static block, so this lookup works for requests and responses alike. For a response
			// it yields the response code, for example "014" rather than the request code "013".
			cmd = getField (Field.MSG_CODE);
		}
		catch (Throwable t)	{}
		// Covers two cases with one test: getField threw, or the field was found but holds null.
		if (cmd == null)
		{
			// The placeholder means callers always receive a non-null string they can log or
			// compare without their own null check.
			cmd = "??";
		}
		
		// 2) Return the command
		return cmd;
	}	
	/**
	 * The echo data for this message.
	 * A reference to this data is returned, i.e. it is not cloned.
	 */
	public byte[] getEchoData ()
	{
		// No formatter in the static block names echo_data, so it travels on the object beside the
		// encoded fields rather than inside the CRC, code and body stream, and it stays null until
		// setEchoData is called.
		return echo_data;
	}
	/*
	 * The echo data to include in this message.
	 * A reference to this data is set, i.e. it is not cloned.
	 */
	public void setEchoData (byte[] echo_data)
	{
		// A null argument is accepted and clears the echo data. Because only the reference is
		// kept, later writes to the caller's array show through getEchoData.
		this.echo_data = echo_data;
	}


	// Constructors
	public McmMsg ()
	{
		// Uses mcm_msg, whose body is one undivided variable field, so named body fields such as
		// KEY or PIN_BLOCK are not laid out by this constructor. Class initialization runs the
		// static block before any constructor, so mcm_msg is already assigned here.
		super (MAX_REQ_SIZE, mcm_msg);
	}
	/**
	 * Lets the caller pick both the size and the layout; mcm_request and mcm_response are the
	 * code-driven layouts built in the static block, and the default constructor uses neither.
	 */
	public McmMsg (int max_size, IStreamFormatter stream)
	{
		super (max_size, stream);
	}
	
	// Private
	// Instance variables
	private byte[] echo_data = null;
	
	// Class constants
	public static int MAX_REQ_SIZE = 4096;
	/**
	 * Static initializers run in textual order, so MAX_REQ_SIZE above already holds 4096 when the
	 * static block passes it to generic_body. Moving these declarations below that block would
	 * make generic_body get 0 instead.
	 */
	public static int MAX_RSP_SIZE = 150;
	public static int MIN_MAX_MAC_DATA_LEN = 512;

	// Message formatters
	private static StreamFormatterContainer mcm_msg;
	/**
	 * Assigned at the end of the static block to the full request layout: CRC, message code, then
	 * the body selected from the request table by that code. It reaches an instance only through
	 * the two-argument constructor.
	 */
	public static IStreamFormatter mcm_request;
	/**
	 * Response counterpart of mcm_request: CRC, message code and result code, followed by a
	 * code-specific body when the result code is "000" and by the empty container otherwise.
	 */
	public static IStreamFormatter mcm_response;

	// Fields
	public static class Field
	{
		/**
		 * Each string is the name a formatter is registered under and the key passed to getField.
		 * Several formatters share one name with different lengths, so the body chosen for a
		 * message code decides how long a named field is; changing a value renames the field in
		 * every layout that uses it.
		 */
		public static final String AAK					= "AAK";
		public static final String AAK_CHECK_VALUE		= "AAK check value";
		public static final String AAK_PARITY			= "AAK parity";
		public static final String ADD_DATA				= "Additional data";
		public static final String ATK					= "ATK";
		public static final String ATK_CHECK_VALUE		= "ATK check value";
		public static final String ATK_PARITY			= "ATK parity";
		public static final String BATTERY_STATUS		= "Battery status";
		public static final String BDK					= "BDK";
		public static final String BDK_CHECK_VALUE		= "BDK check value";
		public static final String BDK_PARITY			= "BDK parity";
		/**
		 * Also the name given to current_under_new, a 16-character formatter. In derive_tran_key
		 * that is the only field with this name, so there it refers to the longer value, while
		 * elsewhere it is the 8-character check_value.
		 */
		public static final String CHECK_VALUE			= "Check value";
		public static final String CHECK_DIGITS			= "Check digits";
		public static final String CRC_16				= "CRC 16";
		public static final String CVV					= "CVV";
		/**
		 * Placed just before encryption_mode and divers_data in both diversify_key and
		 * diversify_xlate, as a two-character field.
		 */
		public static final String DATA_SIZE			= "Diversification data len";
		public static final String DECIMAL_TABLE		= "Decimal table";
		public static final String DERIVATION_MODE		= "Derivation mode";
		public static final String DERIVATION_DATA		= "Derivation data";
		public static final String DISABLE				= "Disable";
		public static final String DIVERS_DATA			= "Diversification data";
		public static final String DST_ADD_DATA			= "Dst additional data";
		public static final String DST_CHECK_VALUE		= "Dst check value";
		/**
		 * Shared by dst_key_1x (16 characters) and dst_key_2x (32). xlate_pin_1x, xlate_dukpt_pin
		 * and dukpt_derive_xlate use the shorter form, xlate_pin and diversify_xlate the longer
		 * one.
		 */
		public static final String DST_KEY				= "Dst key";
		public static final String DST_KEY_PARITY		= "Dst key parity";
		public static final String DST_KEY_SIZE			= "Dst key size";
		public static final String DST_KEY_SPACE		= "Dst key space";
		public static final String DST_PIN_FORMAT		= "Dst PIN block format";
		public static final String ENCRYPTION_MODE		= "Encryption mode";
		public static final String EXPIRY_DATE			= "Expiry date";
		public static final String ICC_PRESENT			= "ICC present";
		/**
		 * Name of the catch-all variable body. mcm_msg uses it as its whole body, and both
		 * code-driven case formatters receive it as their fallback.
		 */
		public static final String GENERIC_BODY			= "Msg body";
		public static final String IPEK					= "IPEK";
		public static final String IPEK_CHECK_VALUE		= "IPEK check value";
		public static final String IPEK_PARITY			= "IPEK parity";
		public static final String KEK_VARIANT			= "KEK variant";
		/**
		 * Names a clear key: key_1x_clear in load_1x_1x, and key_2x_clear in load_2x_1x and in the
		 * diversify-key response.
		 */
		public static final String KEY					= "Key";
		public static final String KEY_PARITY			= "Key parity";
		public static final String KEY_SIZE				= "Key size";
		public static final String KEY_SPACE_ID			= "Key space";
		public static final String KEY_SPACE_STATUS		= "Key space status";
		public static final String KEY_TYPE				= "Key type";
		public static final String KEY_UNDER_PARENT		= "Key under parent";
		public static final String KEY_UNDER_KSK		= "Key under KSK";
		public static final String KEY_VARIANT			= "Key variant";
		public static final String KSN					= "Key serial nr";
		public static final String KVP					= "KVP";
		public static final String KVP_CHECK_VALUE		= "KVP check value";
		public static final String KVP_KEY_SPACE		= "KVP key space";
		public static final String KVP_PARITY			= "KVP parity";
		public static final String KVP_SIZE				= "KVP size";
		public static final String KVP_VARIANT			= "KVP variant";
		public static final String KWA_VARIANT			= "KWA variant";
		public static final String KWP					= "KWP";
		public static final String KWP_CHECK_VALUE		= "KWP check value";
		public static final String KWP_KEY_SPACE		= "KWP key space";
		public static final String KWP_PARITY			= "KWP parity";
		public static final String KWP_SIZE				= "KWP size";
		public static final String KWP_VARIANT			= "KWP variant";
		public static final String MAC					= "MAC";
		public static final String MAC_MODE				= "MAC mode";
		public static final String MASTER_KEY			= "Master key";
		public static final String MASTER_PARITY		= "Master key parity";
		public static final String MASTER_CHECK_VALUE	= "Master check value";
		public static final String MAX_MAC_DATA_LENGTH	= "Max MAC msg length";
		public static final String MESSAGE_COUNTER		= "Message Counter";
		public static final String MODE					= "Mode";
		/**
		 * Besides naming the code field, this string is the selector passed to both
		 * StreamFormatterCase instances that pick a body by code, so the field and the selectors
		 * stay in step through this one constant.
		 */
		public static final String MSG_CODE				= "Message Code";
		/**
		 * Variable-length payload sent right after MSG_LENGTH in the two MAC requests and in the
		 * unwrap request.
		 */
		public static final String MSG_DATA				= "Message";
		public static final String MSG_LENGTH			= "Msg length";
		public static final String NB_PIN_OFFSET		= "Pin offset length";
		public static final String NEW_ATK				= "New ATK";
		public static final String NEW_ATK_CHECK_VALUE	= "New ATK check value";
		public static final String NEW_ATK_PARITY		= "New ATK parity";
		public static final String NR_COMPONENTS		= "Nr components";
		public static final String PAD_LENGTH			= "Pad length";
		public static final String PAN					= "PAN";
		public static final String PAN_BLOCK			= "PAN block";
		public static final String PAN_LENGTH			= "PAN length";
		public static final String PARENT_CHECK_VALUE	= "Parent check value";
		public static final String PARENT_KEY			= "Parent key";
		public static final String PARENT_PARITY		= "Parent parity";
		/**
		 * Named by pin_4 and pin_12. The 4-digit Visa response carries the 4-character form; the
		 * IBM PIN and general Visa PIN responses carry the 12-character form.
		 */
		public static final String PIN					= "Pin";
		public static final String PIN_BLOCK			= "Pin block";
		public static final String PIN_FORMAT			= "Pin block format";
		public static final String PIN_PAD_PRESENT		= "Pin pad present";
		public static final String PIN_LENGTH			= "Pin length";
		public static final String PIN_OFFSET			= "Pin offset";
		public static final String PVV					= "PVV";
		public static final String RESERVED				= "Reserved";
		/**
		 * Selector for the outer response case. Only the value "000" is in its table, so any other
		 * result leaves the response with no body after this field.
		 */
		public static final String RESULT_CODE			= "Result Code";
		public static final String SC_PIN				= "SC pin";
		public static final String SERIAL_NR			= "Serial nr";
		public static final String SERVICE_CODE			= "Service code";
		public static final String SHOW_DIGITS			= "Show digits";
		public static final String SMK_CHECK_VALUE		= "SMK check value";
		public static final String SMK_SEED_1			= "SMK seed 1";
		public static final String SMK_SEED_2			= "SMK seed 2";
		public static final String SMK_STATUS			= "SMK status";
		public static final String SRC_ADD_DATA			= "Src additional data";
		public static final String SRC_CHECK_VALUE		= "Src check value";
		public static final String SRC_ENCRYPTION		= "Src encryption";
		public static final String SRC_KEY				= "Src key";
		public static final String SRC_KEY_PARITY		= "Src key parity";
		public static final String SRC_KEY_SPACE		= "Src key space";
		public static final String SRC_PIN_FORMAT		= "Src PIN block format";
		public static final String TIMEOUT_VALUE		= "Timeout value";
		public static final String TYPE_4_VARIANT		= "Type 4 variant";
		public static final String TYPE_5_VARIANT		= "Type 5 variant";
		public static final String TYPE_6_VARIANT		= "Type 6 variant";
		public static final String TYPE_7_VARIANT		= "Type 7 variant";
		public static final String TYPE_8_VARIANT		= "Type 8 variant";
		public static final String TYPE_9_VARIANT		= "Type 9 variant";
		/**
		 * Response counterpart of MSG_DATA. In the unwrap response it follows MSG_LENGTH, the same
		 * order the request uses.
		 */
		public static final String UNWRAPPED_MSG		= "Unwrapped message";
		public static final String VERSION				= "Version";
	}

	// Key lengths
	public static class KeyLength
	{
		public static final String SINGLE	= "1";
		public static final String DOUBLE 	= "2";
	}

	// Msg codes
	public static class MsgCode
	{
		/**
		 * Request codes are odd three-digit strings, and getRspMsgCode adds one to get the
		 * response code. These exact strings are the keys of the request body table in the static
		 * block, and each constant here has an entry there.
		 */
		public static final String _001_CREATE_KSI							= "001";
		public static final String _003_GENERATE_1X_KEY_WITH_1X_PARENT		= "003";
		public static final String _005_GENERATE_2X_KEY_WITH_1X_PARENT		= "005";
		public static final String _007_IMPORT_1X_KEY_UNDER_1X_PARENT		= "007";
		public static final String _009_LOAD_CLEAR_1x_KEY_WITH_1X_PARENT	= "009";
		public static final String _011_LOAD_CLEAR_2X_KEY_WITH_1X_PARENT	= "011";
		public static final String _013_AUTHENTICATE_MSG_WITH_1x_KEY		= "013";
		public static final String _015_TRANSLATE_PIN_UNDER_1x_KEY			= "015";
		public static final String _019_GENERATE_RANDOM_ENCRYPTED_PIN		= "019";
		public static final String _025_GENERATE_IBM_PIN					= "025";
		public static final String _027_GENERATE_4_DIGIT_VISA_PIN			= "027";
		public static final String _029_VERIFY_IBM_PIN						= "029";
		public static final String _031_VERIFY_VISA_PIN						= "031";
		public static final String _033_GENERATE_CHECK_DIGITS_FOR_1x_KEY	= "033";
		public static final String _035_GENERATE_CHECK_DIGITS_FOR_2x_KEY	= "035";
		public static final String _037_GET_KEY_VARIANT						= "037";
		public static final String _039_LOAD_SMK_SEEDS						= "039";
		public static final String _041_LOAD_SMK_SEEDS_FROM_SC				= "041";
		public static final String _043_LOAD_1X_KEY_FROM_SC					= "043";
		public static final String _045_LOAD_2X_KEY_FROM_SC					= "045";
		public static final String _047_DERIVE_TRAN_KEY		 				= "047";
		public static final String _049_TRANSLATE_DUKPT_PIN					= "049";
		public static final String _051_GET_MULTIFLEX_SC_SERIAL_NR			= "051";
		public static final String _053_INIT_MULTIFLEX_DUKPT_CARD			= "053";
		public static final String _055_GET_FIRMWARE_VERSION				= "055";
		public static final String _057_VERIFY_1X_KEY						= "057";
		public static final String _059_VERIFY_2X_KEY						= "059";
		public static final String _063_GENERATE_CVV						= "063";
		public static final String _065_VERIFY_CVV							= "065";
		public static final String _067_GENERATE_IBM_PIN_OFFSET				= "067";
		public static final String _069_GENERATE_VISA_PVV					= "069";
		public static final String _071_TOGGLE_CRC_CHECK					= "071";
		public static final String _073_GET_MAX_MAC_MESSAGE_LENGTH			= "073";
		public static final String _075_DERIVE_IPEK_AND_TRANSLATE_PIN		= "075";
		public static final String _101_GET_STATUS							= "101";
		public static final String _103_LOAD_SMK_SEEDS_FROM_PIN_PAD			= "103";
		public static final String _105_LOAD_CLEAR_KEY_FROM_PIN_PAD			= "105";
		public static final String _107_SET_PIN_PAD_TIMEOUT					= "107";
		public static final String _109_IMPORT_1X_KEY_UNDER_2X_PARENT		= "109";
		public static final String _111_GENERATE_1X_KEY_WITH_2X_PARENT		= "111";
		public static final String _113_GENERATE_2X_KEY_WITH_2X_PARENT		= "113";
		public static final String _115_IMPORT_2X_KEY_UNDER_2X_PARENT		= "115";
		public static final String _117_DIVERSIFY_KEY_AND_TRANSLATE_PIN		= "117";
		public static final String _119_DIVERSIFY_KEY						= "119";
		public static final String _121_TRANSLATE_PIN						= "121";
		public static final String _123_AUTHENTICATE_MSG_WITH_2x_KEY		= "123";
		public static final String _125_GENERATE_OR_VERIFY_PVV_OR_OFFSET	= "125";
		public static final String _127_GENERATE_VISA_PIN					= "127";
		public static final String _129_DETECT_PIN_PAD						= "129";
		public static final String _131_DETECT_SMART_CARD					= "131";
		public static final String _133_GET_SMK_CHECK_VALUE					= "133";
		public static final String _135_CLEAR_KSI							= "135";
		public static final String _137_DERIVE_IPEK_AND_INIT_MULTIFLEX		= "137";
		public static final String _193_VALIDATE_AND_DECRYPT_MAC			= "193";

		/**
		 * Maps a request code to its response code by arithmetic, not by table lookup, so it also
		 * accepts codes that have no constant here.
		 */
		public static String getRspMsgCode (final String msg_code)
		{
			// Leading zeros drop out of the parsed value, for example "013" becomes 13. Null or
			// non-digit input throws NumberFormatException to the caller, unlike getDescription,
			// which catches it.
			int req_msg_code = Integer.parseInt (msg_code);
			// Adds one and brings the decimal text back to three characters with '0' as fill. For
			// example, 13 + 1 gives "14", which is then resized to three characters.
			return Pack.resize (Integer.toString (req_msg_code+1), 3, '0', false);
		}
	}
	/**
	 * Even response codes, each one above a request code. These strings are the keys of the
	 * response body table. _062 has no request code one below it in MsgCode and no entry in that
	 * table, so a response carrying it with result "000" takes the generic_body fallback.
	 */
	public static class RspMsgCode
	{
		public static final String _002_CREATE_KSI							= "002";
		public static final String _004_GENERATE_1X_KEY_WITH_1X_PARENT		= "004";
		public static final String _006_GENERATE_2X_KEY_WITH_1X_PARENT		= "006";
		public static final String _008_IMPORT_1X_KEY_UNDER_1X_PARENT		= "008";
		public static final String _010_LOAD_CLEAR_1x_KEY_WITH_1X_PARENT	= "010";
		public static final String _012_LOAD_CLEAR_2X_KEY_WITH_1X_PARENT	= "012";
		public static final String _014_AUTHENTICATE_MSG_WITH_1x_KEY		= "014";
		public static final String _016_TRANSLATE_PIN_UNDER_1x_KEY			= "016";
		public static final String _020_GENERATE_RANDOM_ENCRYPTED_PIN		= "020";
		public static final String _026_GENERATE_IBM_PIN					= "026";
		public static final String _028_GENERATE_4_DIGIT_VISA_PIN			= "028";
		public static final String _030_VERIFY_IBM_PIN						= "030";
		public static final String _032_VERIFY_VISA_PIN						= "032";
		public static final String _034_GENERATE_CHECK_DIGITS_FOR_1x_KEY	= "034";
		public static final String _036_GENERATE_CHECK_DIGITS_FOR_2x_KEY	= "036";
		public static final String _038_GET_KEY_VARIANT						= "038";
		public static final String _040_LOAD_SMK_SEEDS						= "040";
		public static final String _042_LOAD_SMK_SEEDS_FROM_SC				= "042";
		public static final String _044_LOAD_1X_KEY_FROM_SC					= "044";
		public static final String _046_LOAD_2X_KEY_FROM_SC					= "046";
		public static final String _048_DERIVE_TRAN_KEY		 				= "048";
		public static final String _050_TRANSLATE_DUKPT_PIN					= "050";
		public static final String _052_GET_MULTIFLEX_SC_SERIAL_NR			= "052";
		public static final String _054_INIT_MULTIFLEX_DUKPT_CARD			= "054";
		public static final String _056_GET_FIRMWARE_VERSION				= "056";
		public static final String _058_VERIFY_1X_KEY						= "058";
		public static final String _060_VERIFY_2X_KEY						= "060";
		public static final String _062_TRANSLATE_KEY_FOR_DIST				= "062";
		public static final String _064_GENERATE_CVV						= "064";
		public static final String _066_VERIFY_CVV							= "066";
		public static final String _068_GENERATE_IBM_PIN_OFFSET				= "068";
		public static final String _070_GENERATE_VISA_PVV					= "070";
		public static final String _072_TOGGLE_CRC_CHECK					= "072";
		public static final String _074_GET_MAX_MAC_MESSAGE_LENGTH			= "074";
		public static final String _076_DERIVE_IPEK_AND_TRANSLATE_PIN		= "076";
		public static final String _102_GET_STATUS							= "102";
		public static final String _104_LOAD_SMK_SEEDS_FROM_PIN_PAD			= "104";
		public static final String _106_LOAD_CLEAR_KEY_FROM_PIN_PAD			= "106";
		public static final String _108_SET_PIN_PAD_TIMEOUT					= "108";
		public static final String _110_IMPORT_1X_KEY_UNDER_2X_PARENT		= "110";
		public static final String _112_GENERATE_1X_KEY_WITH_2X_PARENT		= "112";
		public static final String _114_GENERATE_2X_KEY_WITH_2X_PARENT		= "114";
		public static final String _116_IMPORT_2X_KEY_UNDER_2X_PARENT		= "116";
		public static final String _118_DIVERSIFY_KEY_AND_TRANSLATE_PIN		= "118";
		public static final String _120_DIVERSIFY_KEY						= "120";
		public static final String _122_TRANSLATE_PIN						= "122";
		public static final String _124_AUTHENTICATE_MSG_WITH_2x_KEY		= "124";
		public static final String _126_GENERATE_OR_VERIFY_PVV_OR_OFFSET	= "126";
		public static final String _128_GENERATE_VISA_PIN					= "128";
		public static final String _130_DETECT_PIN_PAD						= "130";
		public static final String _132_DETECT_SMART_CARD					= "132";
		public static final String _134_GET_SMK_CHECK_VALUE					= "134";
		public static final String _136_CLEAR_KSI							= "136";
		public static final String _138_DERIVE_IPEK_AND_INIT_MULTIFLEX		= "138";
		public static final String _194_VALIDATE_AND_DECRYPT_MAC			= "194";

		/**
		 * Inverse of getRspMsgCode. For example, "014" parses to 14, becomes 13, and is resized to
		 * three characters with '0'.
		 */
		public static String getMsgCode (final String rsp_msg_code)
		{
			// Null or non-numeric input throws NumberFormatException here as well, since nothing
			// catches it.
			int msg_code = Integer.parseInt (rsp_msg_code);
			return Pack.resize (Integer.toString (msg_code-1), 3, '0', false);
		}
	}

	// Key types
	public static class KeyType
	{
		/**
		 * Two-character values, matching the key_type field, which is declared with two numeric
		 * characters. KEK and BDK both hold "00".
		 */
		public static final String KEK		= "00";
		public static final String KWA		= "01";
		public static final String KWP		= "02";
		public static final String KVP		= "03";
		public static final String KVC		= "05";
		public static final String BDK		= "00";
		public static final String BDK_3DES	= "12";
	}

	// Parity types
	public static class KeyParity
	{
		/**
		 * Single-digit values that fit the one-character parity fields such as key_parity,
		 * parent_parity and dst_key_parity.
		 */
		public static final String ODD	= "0";
		public static final String EVEN	= "1";
		public static final String NONE	= "2";
	}

	// Encryption modes
	public static class EncryptionMode
	{
		/**
		 * Fills the one-character encryption_mode field. It appears in gen_2x_with_2x_parent,
		 * import_2x_2x, diversify_key and diversify_xlate, and in no other body.
		 */
		public static final String ECB	= "0"; // Electronic Code Book
		public static final String CBC	= "1"; // Cipher Block Chaining
	}

	// MAC modes
	public static class MacMode
	{
		/**
		 * Fills mac_mode, which is part of mac_with_2x (code 123). The 1x MAC body has no mode
		 * field.
		 */
		public static final String _1_3DES_CBC			= "1";
		public static final String _2_PSEUDO_3DES_CBC	= "2";
	}

	// PIN block formats
	public static class PinBlockFormat
	{
		/**
		 * Two-digit values that fit the two-character pin_format, src_pin_format and
		 * dst_pin_format fields.
		 */
		public static final String NOT_APPLICABLE	= "00";
		public static final String ANSI_X98			= "01";
		public static final String ISO_1			= "02";
		public static final String VISA_2			= "03";
		public static final String VISA_3			= "04";
		public static final String VISA_4			= "05";
		public static final String IBM_4704			= "06";
		public static final String IBM_3621 		= "07";
		public static final String OEM_1	 		= "08";
		public static final String ECI_2	 		= "09";
		public static final String ECI_3	 		= "10";
		public static final String DOCUTEL_1		= "11";
		public static final String DOCUTEL_3	 	= "12";
	}
	public static class PinSubCommand
	{
		public static final String _1_VERIFY_VISA_PIN	 = "1";
		public static final String _2_GENERATE_PVV 		 = "2";
		public static final String _3_VERIFY_IBM_PIN	 = "3";
		public static final String _4_GENERATE_PIN_OFFSET= "4";
	}

	//Source encryption methods
	public static class SourceEncrMethod
	{
		/**
		 * Single-digit selector values. The field named src_encryption is found only in xlate_pin,
		 * the body for code 121.
		 */
		public static final String _0_SINGLE_DES		 = "0";
		public static final String _1_TRIPLE_DES		 = "1";
		public static final String _2_DUKPT_WITH_IPEK	 = "2";
		public static final String _3_DUKPT_WITH_BDK	 = "3";
		public static final String _4_3DES_DUKPT_WITH_BDK= "4";
	}

	// Result codes
	public static class ResultCode
	{
		/**
		 * Three-digit strings as they appear in the result_code field. Only _000_OK changes how a
		 * response is parsed, since it is the sole key of the result-code table in the static
		 * block.
		 */
		public static final String _000_OK						= "000";
		public static final String _001_KSK_ERROR				= "001";
		public static final String _002_PARENT_ERROR			= "002";
		public static final String _003_KEY_ERROR				= "003";
		public static final String _004_PIN_BLOCK_ERROR			= "004";
		public static final String _005_AUTHENTICATION_ERROR	= "005";
		public static final String _006_DEA_2_KEY_ERROR			= "006";
		public static final String _007_INVALID_KEY_TYPE		= "007";
		public static final String _008_INVALID_KEY_SPACE		= "008";
		public static final String _009_MESSAGE_LENGTH_ERROR	= "009";
		public static final String _010_PARAMETER_RANGE_ERROR	= "010";
		public static final String _011_PIN_VERIFICATION_ERROR	= "011";
		public static final String _012_SMARTCARD_INVALID_PIN	= "012";
		public static final String _013_SMARTCARD_CARD_LOCKED	= "013";
		public static final String _014_SMARTCARD_ERROR			= "014";
		public static final String _015_REQUEST_LENGTH_ERROR	= "015";
		public static final String _016_UNKNOWN_MESSAGE_CODE	= "016";
		public static final String _017_CRC_ERROR				= "017";
		public static final String _018_SMARTCARD_INVALID_DATA	= "018";
		public static final String _019_TRAN_KEY_OUT_OF_SYNC	= "019";
		public static final String _020_SMARTCARD_KEY_ERROR		= "020";
		public static final String _021_SMARTCARD_NOT_PRESENT	= "021";
		public static final String _022_CVV_ERROR				= "022";
		public static final String _023_SMK_INVALID_ERROR		= "023";
		public static final String _024_KEY_SPACE_INVALID_ERROR = "024";
		public static final String _025_PINPAD_NOT_PRESENT_ERR	= "025";
		public static final String _026_WEAK_KEY_ERROR	    	= "026";
		public static final String _027_KEY_SIZE_UNSUPPORTED_ERR= "027";
		public static final String _028_INVALID_KEY_SIZE_ERR	= "028";
		public static final String _029_INVALID_NUM_COMP_ERR	= "029";
		public static final String _030_USER_ABORTED_ERR		= "030";
		public static final String _031_USER_TIMEOUT_ERR		= "031";
		public static final String _032_KEY_ENTRY_DV_COMMS_ERR  = "032";
		public static final String _033_PPAD_DISCON_RECON_ERR   = "033";
		public static final String _034_CMD_NO_LONGER_USED_ERR  = "034";
		public static final String _035_CMD_DISABLED_FOR_TCMCM  = "035";
		public static final String _036_INVALID_ENCRYPTION_MODE = "036";
		public static final String _037_INVALID_DECRYPTION_MODE = "037";
		public static final String _038_INVALID_OPTION          = "038";
		public static final String _039_KEY_SPACE_EXISTS_ERROR 	= "039";
	    public static final String _045_VERIFICATION_ERROR		= "045";
	    public static final String _046_MAC_VERIFICATION_ERROR	= "046";
		
		/**
		 * The value is "098", so a result equal to this constant is the one getDescription reports
		 * with its case 98 text.
		 */
		public static final String _097_REQUEST_NOT_SUPPORTED	= "098";
		public static final String _099_INTERNAL_ERROR			= "099";
		public static final String _100_TIMEOUT_ERROR			= "100";
		public static final String _101_CAPACITY_ERROR			= "101";
		
		// Convert a result code into a description
		public static String getDescription (final String result_code)
		{
			// -1 matches no case, so null, empty or non-numeric input ends at the default text
			// instead of throwing.
			int code = -1;
			try
			{
				// Switching on the parsed number makes "005", "05" and "5" all select case 5.
				// Input with spaces, such as " 5", fails to parse and stays -1.
				code = Integer.parseInt (result_code);
			}
			catch (Throwable t)	{}
			// Any value with no case below, such as 18, 45 or anything above 101, returns the
			// default text.
			switch (code)
			{
				case 0:
				{
					return "The crypto function completed successfully.";
				}
				case 1:
				{
					// This text joins its two parts with a tab, while the other two-part messages
					// use a space.
					return "KSK parity error.\t" + 
						   "The constructed key storage key is not odd parity.";
				}
				case 2:
				{
					return "Parent key error. " +
						   "The check value or parity of the decrypted parent key did not match.";
				}
			    case 3:
			    {
			        return "Key parity error. " +
			        	   "The check value or parity of the decrypted key did not match.";
			    }
			    case 4:
			    {
					return "PIN block format error. "+
						   "A decrypted PIN is not formatted according to the indicated PIN block format.";
				}
			    case 5:
			    {
					return "A root key message could not be verified.";
			    }
			    case 6:
			    {
					return "DEA-2 keys do not have matching or have incorrect lengths.";
			    }
			    case 7:
			    {
					return "An invalid key type was supplied for the requested operation.";
			    }
			    case 8:
			    {
					return "The key space given is not in the range 0 - 9.";
			    }
			    case 9:
			    {
					return "The message length parameter is out of range.";
			    }
			    case 10:
			    {
					return "A parameter has an invalid value.";
			    }
			    case 11:
			    {
					return "A PIN verification request failed.";
			    }
			    case 12:
			    {
					return "An invalid (or incorrect) smart card PIN was specified.";
			    }
			    case 13:
			    {
					return "The maximum number of incorrect smart card PINs (3) has been exceeded. " +
						   "The smart card has to be unlocked before it can be used.";
			    }
			    case 14:
			    {
					return "An error occurred attempting to retrieve data from the smart card.";
			    }
			    case 15:
			    {
					return "The length of the request message is incorrect.";
			    }
			    case 16:
			    {
					return "The message code in the request is undefined or not supported.";
			    }
			    case 17:
			    {
					return "Invalid data was read from the Smart card during one of the smart card operations. " +
						   "The card is possibly not an MCM formatted smart card or no keys have been " +
						   "loaded onto the smart card.";
			    }
			    case 19:
			    {
					return "The derived transaction key did not match the transaction key supplied as parameter.";
			    }
			    case 20:
			    {
					return "The key presented to the smart card was invalid/incorrect.";
			    }
			    case 21:
			    {
					return "A smart card was not detected in the smart card reader.";
			    }
			    case 22:
			    {
					return "The VISA CVV or Mastercard CVC check failed.";
			    }
			    case 23:
			    {
					return "The SMK (storage master key) is invalid.";
			    }
			    case 24:
			    {
					return "The key space is invalid.";
			    }
			    case 25:
			    {
					return "A PIN pad is not present.";
			    }
			    case 26:
			    {
					return "Weak or semi-weak key.";
			    }
			    case 27:
			    {
					return "The requested key size is unsupported.";
			    }
			    case 28:
			    {
					return "An invalid key size was specified.";
			    }
			    case 29:
			    {
					return "An invalid number of components was requested.";
			    }
			    case 30:
			    {
					return "The user aborted the operation.";
			    }
			    case 31:
			    {
					return "The user timed out.";
			    }
			    case 32:
			    {
					return "Key entry device communication error.";
			    }
			    case 33:
			    {
					return "The PIN pad was disconnected and reconnected during an operation.";
			    }
			    case 34:
			    {
					return "The command is no longer supported";
			    }
			    case 35:
			    {
					return "The command is disabled";
			    }
			    case 36:
			    {
					return "An invalid encryption mode was specified";
			    }
			    case 37:
			    {
					return "An invalid decryption mode was specified";
			    }
			    case 38:
			    {
					return "An invalid option was specified";
			    }
			    case 39:
			    {
					return "An attempt was made to create an existing keyspace";
			    }
			    // Reached by ResultCode._097_REQUEST_NOT_SUPPORTED, whose value is "098".
			    case 98:
			    {
					return "The request is not supported.";
			    }
				case 99:
			    {
					return "A detectable internal software or hardware error occurred.";
			    }
				case 100:
			    {
					return "A request to the MCM timed out";
			    }
				case 101:
			    {
					return "MCM Capacity error. There are too many requests to be processed simultaneously";
			    }
			    // Also reached for every unparsable input, through the -1 set before the parse.
			    default:
			    {
			    	return "Unknown result code";
			    }
			}
		}
	}

	/**
	 * Runs once at class initialization, before any constructor or any read of mcm_request or
	 * mcm_response. It builds in dependency order: field formatters, then per-command bodies, then
	 * lookup tables and case selectors, then the top-level layouts. Each formatter is a single
	 * object added to every container that lists it, so changing one, for example its length,
	 * changes every command using it.
	 */
	static
	{
		// 1) Container containing no message fields.
		final StreamFormatterContainer empty_body = new StreamFormatterContainer ();

		// Named bin_formatter but taken from getBcd. It is shared by the key, variant, check-value
		// and status fields. PAN, PIN, CVV, date and additional-data fields use getUbcd instead,
		// and small numeric selectors use getBinInt.
		final IFieldFormatter bin_formatter = FieldFormatter.getBcd ();

		// 2) Define the field formatters.
		final IStreamFormatter aak							= new StreamFormatterFieldFixed (Field.AAK, bin_formatter, Validator.getAn (),16);
		// Check values are mostly 8 characters; smk_check_value is 6 and current_under_new is 16.
		// Keys are 16 characters in their 1x form and 32 in their 2x form, and each key's parity
		// field is one numeric character.
		final IStreamFormatter aak_check_value				= new StreamFormatterFieldFixed (Field.AAK_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		// getBinInt takes 1 for every field here of up to three digits, and 2 for the four- and
		// five-digit fields: msg_length, reserved and timeout_value.
		final IStreamFormatter aak_parity					= new StreamFormatterFieldFixed (Field.AAK_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		// Uses getUbcd with an alphanumeric validator and 16 characters. src_add_data and
		// dst_add_data below are built the same way.
		final IStreamFormatter add_data						= new StreamFormatterFieldFixed (Field.ADD_DATA, FieldFormatter.getUbcd (), Validator.getAn (),16);
		final IStreamFormatter atk							= new StreamFormatterFieldFixed (Field.ATK, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter atk_check_value				= new StreamFormatterFieldFixed (Field.ATK_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter atk_parity					= new StreamFormatterFieldFixed (Field.ATK_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter battery_status				= new StreamFormatterFieldFixed (Field.BATTERY_STATUS, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter bdk							= new StreamFormatterFieldFixed (Field.BDK, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter bdk_check_value				= new StreamFormatterFieldFixed (Field.BDK_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter bdk_parity					= new StreamFormatterFieldFixed (Field.BDK_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter check_value					= new StreamFormatterFieldFixed (Field.CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter check_digits					= new StreamFormatterFieldFixed (Field.CHECK_DIGITS, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter crc_16						= new StreamFormatterFieldFixed (Field.CRC_16, bin_formatter, Validator.getAn (),4);
		// Registered under Field.CHECK_VALUE but 16 characters long, double the 8 of check_value.
		// It appears only in derive_tran_key, as that body's last field.
		final IStreamFormatter current_under_new			= new StreamFormatterFieldFixed (Field.CHECK_VALUE, bin_formatter, Validator.getAn (),16);
		final AStreamFormatter cvv							= new StreamFormatterFieldFixed (Field.CVV, FieldFormatter.getUbcd (), Validator.getN (),3);
		final IStreamFormatter data_size					= new StreamFormatterFieldFixed (Field.DATA_SIZE, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter decimal_table				= new StreamFormatterFieldFixed (Field.DECIMAL_TABLE, FieldFormatter.getUbcd (), Validator.getN (),16);
		final IStreamFormatter derivation_data				= new StreamFormatterFieldFixed (Field.DERIVATION_DATA, bin_formatter, Validator.getAn (),48);
		final IStreamFormatter derivation_mode				= new StreamFormatterFieldFixed (Field.DERIVATION_MODE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter disable						= new StreamFormatterFieldFixed (Field.DISABLE, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter divers_data					= new StreamFormatterFieldFixed (Field.DIVERS_DATA, bin_formatter, Validator.getAn (),48);
		final IStreamFormatter dst_add_data					= new StreamFormatterFieldFixed (Field.DST_ADD_DATA, FieldFormatter.getUbcd (), Validator.getAn (),16);
		// Two characters wide, so it holds the two-digit PinBlockFormat values such as "01".
		final IStreamFormatter dst_pin_format				= new StreamFormatterFieldFixed (Field.DST_PIN_FORMAT, FieldFormatter.getBinInt (1), Validator.getN (),2);
		// Same field name, two lengths: the body chosen for the message code decides whether
		// DST_KEY is laid out as 16 or as 32 characters.
		final IStreamFormatter dst_key_1x					= new StreamFormatterFieldFixed (Field.DST_KEY, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter dst_key_2x					= new StreamFormatterFieldFixed (Field.DST_KEY, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter dst_key_parity				= new StreamFormatterFieldFixed (Field.DST_KEY_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter dst_key_size					= new StreamFormatterFieldFixed (Field.DST_KEY_SIZE, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter dst_key_space				= new StreamFormatterFieldFixed (Field.DST_KEY_SPACE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter dst_check_value				= new StreamFormatterFieldFixed (Field.DST_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter encryption_mode				= new StreamFormatterFieldFixed (Field.ENCRYPTION_MODE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter expiry_date					= new StreamFormatterFieldFixed (Field.EXPIRY_DATE, FieldFormatter.getUbcd (), Validator.getN (),4);
		// Variable field with no validator, given MAX_REQ_SIZE, which is 4096 when this block
		// runs. It is the whole body of mcm_msg and the third argument of both code-driven cases.
		final IStreamFormatter generic_body					= new StreamFormatterFieldVar (Field.GENERIC_BODY, Validator.getNone (), MAX_REQ_SIZE, false);
		final IStreamFormatter icc_present					= new StreamFormatterFieldFixed (Field.ICC_PRESENT, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter ipek							= new StreamFormatterFieldFixed (Field.IPEK, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter ipek_check_value				= new StreamFormatterFieldFixed (Field.IPEK_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter ipek_parity					= new StreamFormatterFieldFixed (Field.IPEK_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kek_variant					= new StreamFormatterFieldFixed (Field.KEK_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter key_1x_clear					= new StreamFormatterFieldFixed (Field.KEY, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter key_2x_clear					= new StreamFormatterFieldFixed (Field.KEY, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter key_1x_under_ksk				= new StreamFormatterFieldFixed (Field.KEY_UNDER_KSK, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter key_2x_under_ksk				= new StreamFormatterFieldFixed (Field.KEY_UNDER_KSK, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter key_1x_under_parent			= new StreamFormatterFieldFixed (Field.KEY_UNDER_PARENT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter key_2x_under_parent			= new StreamFormatterFieldFixed (Field.KEY_UNDER_PARENT, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter key_parity					= new StreamFormatterFieldFixed (Field.KEY_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter key_space_id					= new StreamFormatterFieldFixed (Field.KEY_SPACE_ID, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter key_space_status				= new StreamFormatterFieldFixed (Field.KEY_SPACE_STATUS, bin_formatter, Validator.getAn (),20);
		final IStreamFormatter key_size						= new StreamFormatterFieldFixed (Field.KEY_SIZE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		// Two numeric characters, enough for the two-digit KeyType values such as "02".
		final IStreamFormatter key_type						= new StreamFormatterFieldFixed (Field.KEY_TYPE, FieldFormatter.getBinInt (1), Validator.getN (),2);
		final IStreamFormatter key_variant					= new StreamFormatterFieldFixed (Field.KEY_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter ksn							= new StreamFormatterFieldFixed (Field.KSN, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter kvp_1x						= new StreamFormatterFieldFixed (Field.KVP, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter kvp_2x						= new StreamFormatterFieldFixed (Field.KVP, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter kvp_check_value				= new StreamFormatterFieldFixed (Field.KVP_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter kvp_key_space				= new StreamFormatterFieldFixed (Field.KVP_KEY_SPACE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kvp_parity					= new StreamFormatterFieldFixed (Field.KVP_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kvp_size						= new StreamFormatterFieldFixed (Field.KVP_SIZE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kvp_variant					= new StreamFormatterFieldFixed (Field.KVP_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter kwa_variant					= new StreamFormatterFieldFixed (Field.KWA_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter kwp_1x						= new StreamFormatterFieldFixed (Field.KWP, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter kwp_2x						= new StreamFormatterFieldFixed (Field.KWP, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter kwp_check_value				= new StreamFormatterFieldFixed (Field.KWP_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter kwp_key_space				= new StreamFormatterFieldFixed (Field.KWP_KEY_SPACE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kwp_parity					= new StreamFormatterFieldFixed (Field.KWP_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kwp_size						= new StreamFormatterFieldFixed (Field.KWP_SIZE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter kwp_variant					= new StreamFormatterFieldFixed (Field.KWP_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter mac							= new StreamFormatterFieldFixed (Field.MAC, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter mac_mode						= new StreamFormatterFieldFixed (Field.MAC_MODE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter master_key					= new StreamFormatterFieldFixed (Field.MASTER_KEY, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter master_check_value			= new StreamFormatterFieldFixed (Field.MASTER_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter master_parity				= new StreamFormatterFieldFixed (Field.MASTER_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter max_mac_data					= new StreamFormatterFieldFixed (Field.MAX_MAC_DATA_LENGTH, bin_formatter, Validator.getAn (),4);
		final IStreamFormatter message_counter				= new StreamFormatterFieldFixed (Field.MESSAGE_COUNTER, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter mode							= new StreamFormatterFieldFixed (Field.MODE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		// Three digits with getBinInt(1). The same instance sits right after crc_16 in mcm_req,
		// mcm_rsp and mcm_msg, which is what lets getCommand read it from any of them.
		final IStreamFormatter msg_code						= new StreamFormatterFieldFixed (Field.MSG_CODE, FieldFormatter.getBinInt (1), Validator.getN (),3);
		// Variable field given 9999 where generic_body is given MAX_REQ_SIZE. Every body that uses
		// it places msg_length immediately before it.
		final AStreamFormatter msg_data						= new StreamFormatterFieldVar (Field.MSG_DATA, Validator.getNone (),9999, true);
		// Four digits, so it can express at most 9999, the same figure msg_data is built with.
		final IStreamFormatter msg_length					= new StreamFormatterFieldFixed (Field.MSG_LENGTH, FieldFormatter.getBinInt (2), Validator.getN (),4);

		final IStreamFormatter new_atk						= new StreamFormatterFieldFixed (Field.NEW_ATK, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter new_atk_check_value			= new StreamFormatterFieldFixed (Field.NEW_ATK_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter new_atk_parity				= new StreamFormatterFieldFixed (Field.NEW_ATK_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter nb_pin_offset				= new StreamFormatterFieldFixed (Field.NB_PIN_OFFSET, FieldFormatter.getBinInt (1), Validator.getN (),2);
		final IStreamFormatter nr_components				= new StreamFormatterFieldFixed (Field.NR_COMPONENTS, FieldFormatter.getBinInt (1), Validator.getN (),1);
		// 19 numeric characters. In gen_cvv and verify_cvv it is preceded by the two-digit
		// pan_length.
		final AStreamFormatter pan							= new StreamFormatterFieldFixed(Field.PAN, FieldFormatter.getUbcd (), Validator.getN (), 19);
	    final AStreamFormatter pan_block					= new StreamFormatterFieldFixed (Field.PAN_BLOCK, FieldFormatter.getUbcd (), Validator.getAn (), 16);
		final IStreamFormatter pad_length					= new StreamFormatterFieldFixed (Field.PAD_LENGTH, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter pan_length					= new StreamFormatterFieldFixed (Field.PAN_LENGTH, FieldFormatter.getBinInt (1), Validator.getN (),2);
		final IStreamFormatter parent_check_value			= new StreamFormatterFieldFixed (Field.PARENT_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter parent_key_1x				= new StreamFormatterFieldFixed (Field.PARENT_KEY, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter parent_key_2x				= new StreamFormatterFieldFixed (Field.PARENT_KEY, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter parent_parity				= new StreamFormatterFieldFixed (Field.PARENT_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		// Two PIN widths share Field.PIN. The 4-character form goes in the 4-digit Visa response,
		// and the 12-character form goes in the IBM PIN and general Visa PIN responses.
		final AStreamFormatter pin_4						= new StreamFormatterFieldFixed (Field.PIN, FieldFormatter.getUbcd (), Validator.getN (), 4);
		final AStreamFormatter pin_12						= new StreamFormatterFieldFixed (Field.PIN, FieldFormatter.getUbcd (), Validator.getN (), 12);
		final AStreamFormatter pin_block					= new StreamFormatterFieldFixed (Field.PIN_BLOCK, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter pin_format					= new StreamFormatterFieldFixed (Field.PIN_FORMAT, FieldFormatter.getBinInt (1), Validator.getN (),2);
		final IStreamFormatter pin_length					= new StreamFormatterFieldFixed (Field.PIN_LENGTH, FieldFormatter.getBinInt (1), Validator.getN (),2);
		final AStreamFormatter pin_offset					= new StreamFormatterFieldFixed (Field.PIN_OFFSET, FieldFormatter.getUbcd (), Validator.getAn (),12);
		final IStreamFormatter pin_pad_present				= new StreamFormatterFieldFixed (Field.PIN_PAD_PRESENT, bin_formatter, Validator.getAn (),2);
		final AStreamFormatter pvv							= new StreamFormatterFieldFixed (Field.PVV, FieldFormatter.getUbcd (), Validator.getN (), 4);
		final IStreamFormatter reserved						= new StreamFormatterFieldFixed (Field.RESERVED, FieldFormatter.getBinInt (2), Validator.getN (),4);
		final IStreamFormatter result_code					= new StreamFormatterFieldFixed (Field.RESULT_CODE, FieldFormatter.getBinInt (1), Validator.getN (),3);
		final IStreamFormatter show_digits					= new StreamFormatterFieldFixed (Field.SHOW_DIGITS, FieldFormatter.getBinInt (1), Validator.getN (),1);
		// Built with a constructor that takes no field formatter, like version below. It holds six
		// numeric characters.
		final IStreamFormatter sc_pin						= new StreamFormatterFieldFixed (Field.SC_PIN, Validator.getN (), 6);
		final IStreamFormatter serial_nr					= new StreamFormatterFieldFixed (Field.SERIAL_NR, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter service_code					= new StreamFormatterFieldFixed (Field.SERVICE_CODE, FieldFormatter.getUbcd (), Validator.getN (),3);
		final IStreamFormatter smk_seed_1					= new StreamFormatterFieldFixed (Field.SMK_SEED_1, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter smk_seed_2					= new StreamFormatterFieldFixed (Field.SMK_SEED_2, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter smk_check_value				= new StreamFormatterFieldFixed (Field.SMK_CHECK_VALUE, bin_formatter, Validator.getAn (),6);
		final IStreamFormatter smk_status					= new StreamFormatterFieldFixed (Field.SMK_STATUS, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter src_add_data					= new StreamFormatterFieldFixed (Field.SRC_ADD_DATA, FieldFormatter.getUbcd (), Validator.getAn (),16);
		final IStreamFormatter src_check_value				= new StreamFormatterFieldFixed (Field.SRC_CHECK_VALUE, bin_formatter, Validator.getAn (),8);
		final IStreamFormatter src_encryption				= new StreamFormatterFieldFixed (Field.SRC_ENCRYPTION, bin_formatter, Validator.getAn (),2);
		final IStreamFormatter src_key_1x					= new StreamFormatterFieldFixed (Field.SRC_KEY, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter src_key_2x					= new StreamFormatterFieldFixed (Field.SRC_KEY, bin_formatter, Validator.getAn (),32);
		final IStreamFormatter src_key_parity				= new StreamFormatterFieldFixed (Field.SRC_KEY_PARITY, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter src_key_space				= new StreamFormatterFieldFixed (Field.SRC_KEY_SPACE, FieldFormatter.getBinInt (1), Validator.getN (),1);
		final IStreamFormatter src_pin_format				= new StreamFormatterFieldFixed (Field.SRC_PIN_FORMAT, FieldFormatter.getBinInt (1), Validator.getN (),2);
		// Five numeric characters, the widest getBinInt field here, and one of the three given
		// getBinInt(2).
		final IStreamFormatter timeout_value				= new StreamFormatterFieldFixed (Field.TIMEOUT_VALUE, FieldFormatter.getBinInt (2), Validator.getN (),5);
		final IStreamFormatter type_4_variant				= new StreamFormatterFieldFixed (Field.TYPE_4_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter type_5_variant				= new StreamFormatterFieldFixed (Field.TYPE_5_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter type_6_variant				= new StreamFormatterFieldFixed (Field.TYPE_6_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter type_7_variant				= new StreamFormatterFieldFixed (Field.TYPE_7_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter type_8_variant				= new StreamFormatterFieldFixed (Field.TYPE_8_VARIANT, bin_formatter, Validator.getAn (),16);
		final IStreamFormatter type_9_variant				= new StreamFormatterFieldFixed (Field.TYPE_9_VARIANT, bin_formatter, Validator.getAn (),16);
		final AStreamFormatter unwrapped_msg				= new StreamFormatterFieldVar (Field.UNWRAPPED_MSG, Validator.getNone (),9999, true);

		// 30 characters with no validator and no field formatter argument. It is the whole body of
		// the firmware version response.
		final IStreamFormatter version						= new StreamFormatterFieldFixed (Field.VERSION, Validator.getNone (),30);

		// Set field sensitizers.
		msg_data.setFieldSensitizer (FieldSensitizer.getAll ());
		// msg_data and unwrapped_msg, the two variable payload fields, are the only formatters
		// given a sensitizer, the getAll one. Both are typed AStreamFormatter, the type on which
		// setFieldSensitizer is called.
		unwrapped_msg.setFieldSensitizer (FieldSensitizer.getAll ());

		// 3) Construct request and response body messages from a selection of the formatters.
		final StreamFormatterContainer get_firmware_rsp = new StreamFormatterContainer ();
		// The firmware response body is one 30-character version field; its request body is empty.
		get_firmware_rsp.add (version);

		final StreamFormatterContainer toggle_crc = new StreamFormatterContainer ();
		// The toggle request carries only the two-character disable field, and its success
		// response has no body.
		toggle_crc.add (disable);

		final StreamFormatterContainer create_ksi = new StreamFormatterContainer ();
		// Add order is field order: key space, then the KEK, KWA, KWP and KVP variants, then types
		// 4 to 9, eleven fields in all. Reordering these calls changes the layout the request is
		// built and parsed with.
		create_ksi.add (key_space_id);
		create_ksi.add (kek_variant);
		create_ksi.add (kwa_variant);
		create_ksi.add (kwp_variant);
		create_ksi.add (kvp_variant);
		create_ksi.add (type_4_variant);
		create_ksi.add (type_5_variant);
		create_ksi.add (type_6_variant);
		create_ksi.add (type_7_variant);
		create_ksi.add (type_8_variant);
		create_ksi.add (type_9_variant);

		final StreamFormatterContainer clear_ksi = new StreamFormatterContainer ();
		// Clearing a key space needs only its one-digit id, and the success response has no body.
		clear_ksi.add (key_space_id);

		final StreamFormatterContainer get_key_variant = new StreamFormatterContainer ();
		get_key_variant.add (key_space_id);
		// Key space and two-digit key type go in; get_key_variant_rsp returns a 16-character
		// variant.
		get_key_variant.add (key_type);

		final StreamFormatterContainer get_key_variant_rsp = new StreamFormatterContainer ();
		get_key_variant_rsp.add (key_variant);

		final StreamFormatterContainer get_status_rsp = new StreamFormatterContainer ();
		get_status_rsp.add (battery_status);
		get_status_rsp.add (smk_status);
		// The status response is 2 + 2 + 20 = 24 characters: battery, SMK status, then key space
		// status.
		get_status_rsp.add (key_space_status);

		final StreamFormatterContainer get_smk_check_rsp = new StreamFormatterContainer ();
		get_smk_check_rsp.add (smk_check_value);

		final StreamFormatterContainer detect_pin_pad_rsp = new StreamFormatterContainer ();
		detect_pin_pad_rsp.add (pin_pad_present);

		final StreamFormatterContainer load_smk = new StreamFormatterContainer ();
		load_smk.add (smk_seed_1);
		// Two 32-character seeds, and the success response has no body.
		load_smk.add (smk_seed_2);

		final StreamFormatterContainer load_smk_pp = new StreamFormatterContainer ();
		load_smk_pp.add (show_digits);

		final StreamFormatterContainer load_key_from_pp = new StreamFormatterContainer ();
		load_key_from_pp.add (key_space_id);
		load_key_from_pp.add (key_size);
		load_key_from_pp.add (key_type);
		load_key_from_pp.add (key_parity);
		load_key_from_pp.add (nr_components);
		// Six short fields. The response layout is load_key_from_pp_rsp, with the 32-character
		// key_2x_under_ksk for every key_size value, followed by an 8-character check value.
		load_key_from_pp.add (show_digits);

		final StreamFormatterContainer load_key_from_pp_rsp = new StreamFormatterContainer ();
		load_key_from_pp_rsp.add (key_2x_under_ksk);
		load_key_from_pp_rsp.add (check_value);

		final StreamFormatterContainer set_pp_timeout = new StreamFormatterContainer ();
		set_pp_timeout.add (timeout_value);

		final StreamFormatterContainer detect_sc_rsp = new StreamFormatterContainer ();
		detect_sc_rsp.add (icc_present);

		final StreamFormatterContainer load_smk_seeds_sc = new StreamFormatterContainer ();
		// The smart-card seed load needs only the six-digit card PIN.
		load_smk_seeds_sc.add (sc_pin);

		final StreamFormatterContainer load_key_from_sc = new StreamFormatterContainer ();
		load_key_from_sc.add (key_space_id);
		load_key_from_sc.add (key_type);
		load_key_from_sc.add (key_parity);
		load_key_from_sc.add (parent_key_1x);
		load_key_from_sc.add (parent_parity);
		load_key_from_sc.add (parent_check_value);
		// Shared by codes 043 and 045. The request carries a 16-character parent key in both
		// cases; only the response layout differs by key length.
		load_key_from_sc.add (sc_pin);

		final StreamFormatterContainer load_1x_key_from_sc_rsp = new StreamFormatterContainer ();
		load_1x_key_from_sc_rsp.add (key_1x_under_ksk);
		load_1x_key_from_sc_rsp.add (check_value);
		load_1x_key_from_sc_rsp.add (key_1x_under_parent);
		// Key under KSK, its check value, key under parent, then 16-character check digits, all in
		// the 1x widths.
		load_1x_key_from_sc_rsp.add (check_digits);

		final StreamFormatterContainer load_2x_key_from_sc_rsp = new StreamFormatterContainer ();
		load_2x_key_from_sc_rsp.add (key_2x_under_ksk);
		load_2x_key_from_sc_rsp.add (check_value);
		load_2x_key_from_sc_rsp.add (key_2x_under_parent);
		// Same order as the 1x response, with both key fields at 32 characters.
		load_2x_key_from_sc_rsp.add (check_digits);

		final StreamFormatterContainer get_sc_serial_nr_rsp = new StreamFormatterContainer ();
		get_sc_serial_nr_rsp.add (serial_nr);

		final StreamFormatterContainer init_dukpt = new StreamFormatterContainer ();
		init_dukpt.add (key_space_id);
		// ATK, new ATK, IPEK and AAK each come as a key, parity and check value triple, with the
		// KSN placed between the IPEK and AAK triples.
		init_dukpt.add (atk);
		init_dukpt.add (atk_parity);
		init_dukpt.add (atk_check_value);
		init_dukpt.add (new_atk);
		init_dukpt.add (new_atk_parity);
		init_dukpt.add (new_atk_check_value);
		init_dukpt.add (ipek);
		init_dukpt.add (ipek_parity);
		init_dukpt.add (ipek_check_value);
		init_dukpt.add (ksn);
		init_dukpt.add (aak);
		init_dukpt.add (aak_parity);
		init_dukpt.add (aak_check_value);
		
		// Mirrors init_dukpt except that the 32-character BDK triple replaces the 16-character
		// IPEK triple. It is the body for code 137, while init_dukpt is for code 053.
		final StreamFormatterContainer bdk_init_dukpt = new StreamFormatterContainer ();
		bdk_init_dukpt.add (key_space_id);
		bdk_init_dukpt.add (atk);
		bdk_init_dukpt.add (atk_parity);
		bdk_init_dukpt.add (atk_check_value);
		bdk_init_dukpt.add (new_atk);
		bdk_init_dukpt.add (new_atk_parity);
		bdk_init_dukpt.add (new_atk_check_value);
		bdk_init_dukpt.add (bdk);
		bdk_init_dukpt.add (bdk_parity);
		bdk_init_dukpt.add (bdk_check_value);
		bdk_init_dukpt.add (ksn);
		bdk_init_dukpt.add (aak);
		bdk_init_dukpt.add (aak_parity);
		bdk_init_dukpt.add (aak_check_value);
		
		final StreamFormatterContainer gen_rand_encrypted_pin = new StreamFormatterContainer ();
		gen_rand_encrypted_pin.add (key_space_id);
		gen_rand_encrypted_pin.add (kwp_2x);
		gen_rand_encrypted_pin.add (kwp_parity);
		gen_rand_encrypted_pin.add (kwp_check_value);
		gen_rand_encrypted_pin.add (pin_length);
		gen_rand_encrypted_pin.add (pin_format);
		// A 2x KWP with its parity and check value, then PIN length, format and additional data.
		// The response is the 16-character pin_block.
		gen_rand_encrypted_pin.add (add_data);

		final StreamFormatterContainer gen_rand_encrypted_pin_rsp = new StreamFormatterContainer ();
		gen_rand_encrypted_pin_rsp.add (pin_block);

		final StreamFormatterContainer verify_1x_key = new StreamFormatterContainer();
		verify_1x_key.add(key_space_id);
		verify_1x_key.add(key_type);
		verify_1x_key.add(key_1x_under_ksk);
		verify_1x_key.add(key_parity);
		// The same fields as gen_1x_check, in the same order, under a different code.
		verify_1x_key.add(check_value);

		final StreamFormatterContainer verify_2x_key = new StreamFormatterContainer();
		verify_2x_key.add(key_space_id);
		verify_2x_key.add(key_type);
		verify_2x_key.add(key_2x_under_ksk);
		verify_2x_key.add(key_parity);
		// The 2x form of verify_1x_key, the same as gen_2x_check. The verify codes answer with an
		// empty body on success.
		verify_2x_key.add(check_value);
		
		final StreamFormatterContainer gen_1x_with_1x_parent = new StreamFormatterContainer ();
		// The four generate bodies differ only in parent key width, 16 or 32. The 2x-under-2x body
		// also adds encryption_mode before key_type. No key is sent, since the response returns
		// the new key.
		gen_1x_with_1x_parent.add (key_space_id);
		gen_1x_with_1x_parent.add (parent_key_1x);
		gen_1x_with_1x_parent.add (parent_parity);
		gen_1x_with_1x_parent.add (parent_check_value);
		gen_1x_with_1x_parent.add (key_type);
		gen_1x_with_1x_parent.add (key_parity);

		final StreamFormatterContainer gen_2x_with_1x_parent = new StreamFormatterContainer ();
		gen_2x_with_1x_parent.add (key_space_id);
		gen_2x_with_1x_parent.add (parent_key_1x);
		gen_2x_with_1x_parent.add (parent_parity);
		gen_2x_with_1x_parent.add (parent_check_value);
		gen_2x_with_1x_parent.add (key_type);
		gen_2x_with_1x_parent.add (key_parity);

		final StreamFormatterContainer gen_1x_with_2x_parent = new StreamFormatterContainer();
		gen_1x_with_2x_parent.add(key_space_id);
		gen_1x_with_2x_parent.add(parent_key_2x);
		gen_1x_with_2x_parent.add(parent_parity);
		gen_1x_with_2x_parent.add(parent_check_value);
		gen_1x_with_2x_parent.add(key_type);
		gen_1x_with_2x_parent.add(key_parity);

		final StreamFormatterContainer gen_2x_with_2x_parent = new StreamFormatterContainer();
		gen_2x_with_2x_parent.add(key_space_id);
		gen_2x_with_2x_parent.add(parent_key_2x);
		gen_2x_with_2x_parent.add(parent_parity);
		gen_2x_with_2x_parent.add(parent_check_value);
		gen_2x_with_2x_parent.add(encryption_mode);
		gen_2x_with_2x_parent.add(key_type);
		gen_2x_with_2x_parent.add(key_parity);

		// Shared by the generate-1x responses (004, 112) and the load-clear-1x response (010).
		final StreamFormatterContainer new_1x_rsp = new StreamFormatterContainer();
		new_1x_rsp.add(key_1x_under_ksk);
		new_1x_rsp.add(check_value);
		new_1x_rsp.add(key_1x_under_parent);

		// Shared by the generate-2x responses (006, 114) and the load-clear-2x response (012).
		final StreamFormatterContainer new_2x_rsp = new StreamFormatterContainer();
		new_2x_rsp.add(key_2x_under_ksk);
		new_2x_rsp.add(check_value);
		new_2x_rsp.add(key_2x_under_parent);

		final StreamFormatterContainer gen_1x_check = new StreamFormatterContainer();
		gen_1x_check.add(key_space_id);
		gen_1x_check.add(key_type);
		gen_1x_check.add(key_1x_under_ksk);
		gen_1x_check.add(key_parity);
		gen_1x_check.add(check_value);

		final StreamFormatterContainer gen_2x_check = new StreamFormatterContainer();
		gen_2x_check.add(key_space_id);
		gen_2x_check.add(key_type);
		gen_2x_check.add(key_2x_under_ksk);
		gen_2x_check.add(key_parity);
		gen_2x_check.add(check_value);
		
		// The 16-character check digits, returned for both the 1x and the 2x check-digit codes.
		final StreamFormatterContainer gen_check_rsp = new StreamFormatterContainer();
		gen_check_rsp.add(check_digits);

		// Import bodies send the wrapped key after key_type and before key_parity, a field the
		// generate bodies do not have.
		final StreamFormatterContainer import_1x_1x = new StreamFormatterContainer ();
		import_1x_1x.add (key_space_id);
		import_1x_1x.add (parent_key_1x);
		import_1x_1x.add (parent_parity);
		import_1x_1x.add (parent_check_value);
		import_1x_1x.add (key_type);
		import_1x_1x.add (key_1x_under_parent);
		import_1x_1x.add (key_parity);

		final StreamFormatterContainer import_1x_2x = new StreamFormatterContainer ();
		import_1x_2x.add (key_space_id);
		import_1x_2x.add (parent_key_2x);
		import_1x_2x.add (parent_parity);
		import_1x_2x.add (parent_check_value);
		import_1x_2x.add (key_type);
		import_1x_2x.add (key_1x_under_parent);
		import_1x_2x.add (key_parity);

		// Shared by the two 1x import codes (008, 110): the key rewrapped under the KSK and its
		// check value.
		final StreamFormatterContainer import_1x_rsp = new StreamFormatterContainer ();
		import_1x_rsp.add (key_1x_under_ksk);
		import_1x_rsp.add (check_value);

		final StreamFormatterContainer import_2x_2x = new StreamFormatterContainer ();
		import_2x_2x.add (key_space_id);
		import_2x_2x.add (parent_key_2x);
		import_2x_2x.add (parent_parity);
		import_2x_2x.add (parent_check_value);
		import_2x_2x.add (encryption_mode);
		import_2x_2x.add (key_type);
		import_2x_2x.add (key_2x_under_parent);
		import_2x_2x.add (key_parity);

		final StreamFormatterContainer import_2x_rsp = new StreamFormatterContainer ();
		import_2x_rsp.add (key_2x_under_ksk);
		import_2x_rsp.add (check_value);

		// Load bodies carry the key in clear under Field.KEY, at the position where import bodies
		// carry the key under the parent.
		final StreamFormatterContainer load_1x_1x = new StreamFormatterContainer ();
		load_1x_1x.add (key_space_id);
		load_1x_1x.add (parent_key_1x);
		load_1x_1x.add (parent_parity);
		load_1x_1x.add (parent_check_value);
		load_1x_1x.add (key_type);
		load_1x_1x.add (key_1x_clear);
		load_1x_1x.add (key_parity);

		final StreamFormatterContainer load_2x_1x = new StreamFormatterContainer ();
		load_2x_1x.add (key_space_id);
		load_2x_1x.add (parent_key_1x);
		load_2x_1x.add (parent_parity);
		load_2x_1x.add (parent_check_value);
		load_2x_1x.add (key_type);
		load_2x_1x.add (key_2x_clear);
		load_2x_1x.add (key_parity);

		// One four-character field holding the maximum MAC data length.
		final StreamFormatterContainer get_max_mac_rsp = new StreamFormatterContainer ();
		get_max_mac_rsp.add (max_mac_data);

		final StreamFormatterContainer mac_with_1x = new StreamFormatterContainer ();
		// msg_length comes right before msg_data, so the length is laid out before the variable
		// payload it describes.
		mac_with_1x.add (key_space_id);
		mac_with_1x.add (key_1x_under_ksk);
		mac_with_1x.add (key_parity);
		mac_with_1x.add (check_value);
		mac_with_1x.add (msg_length);
		mac_with_1x.add (msg_data);

		final StreamFormatterContainer mac_with_2x = new StreamFormatterContainer ();
		mac_with_2x.add (key_space_id);
		mac_with_2x.add (key_2x_under_ksk);
		mac_with_2x.add (key_parity);
		mac_with_2x.add (check_value);
		// The only difference from the 1x MAC body besides key width: mac_mode sits between the
		// check value and msg_length.
		mac_with_2x.add (mac_mode);
		mac_with_2x.add (msg_length);
		mac_with_2x.add (msg_data);

		// One 8-character MAC, shared by both MAC response codes (014, 124).
		final StreamFormatterContainer mac_rsp = new StreamFormatterContainer ();
		mac_rsp.add (mac);

		final StreamFormatterContainer xlate_pin_1x = new StreamFormatterContainer ();
		// Both key spaces first, then the source triple, the destination triple, the two formats,
		// the two additional-data fields, and the 16-character PIN block last.
		xlate_pin_1x.add (src_key_space);
		xlate_pin_1x.add (dst_key_space);
		xlate_pin_1x.add (src_key_1x);
		xlate_pin_1x.add (src_key_parity);
		xlate_pin_1x.add (src_check_value);
		xlate_pin_1x.add (dst_key_1x);
		xlate_pin_1x.add (dst_key_parity);
		xlate_pin_1x.add (dst_check_value);
		xlate_pin_1x.add (src_pin_format);
		xlate_pin_1x.add (dst_pin_format);
		xlate_pin_1x.add (src_add_data);
		xlate_pin_1x.add (dst_add_data);
		xlate_pin_1x.add (pin_block);

		// Like xlate_pin_1x, but the KSN and the IPEK triple take the place of the source key
		// triple.
		final StreamFormatterContainer xlate_dukpt_pin = new StreamFormatterContainer ();
		xlate_dukpt_pin.add (src_key_space);
		xlate_dukpt_pin.add (dst_key_space);
		xlate_dukpt_pin.add (ksn);
		xlate_dukpt_pin.add (ipek);
		xlate_dukpt_pin.add (ipek_parity);
		xlate_dukpt_pin.add (ipek_check_value);
		xlate_dukpt_pin.add (dst_key_1x);
		xlate_dukpt_pin.add (dst_key_parity);
		xlate_dukpt_pin.add (dst_check_value);
		xlate_dukpt_pin.add (src_pin_format);
		xlate_dukpt_pin.add (dst_pin_format);
		xlate_dukpt_pin.add (src_add_data);
		xlate_dukpt_pin.add (dst_add_data);
		xlate_dukpt_pin.add (pin_block);
		
		// Like xlate_dukpt_pin, but with the 32-character BDK triple in place of the IPEK triple.
		// It is the body for code 075.
		final StreamFormatterContainer dukpt_derive_xlate = new StreamFormatterContainer ();
		dukpt_derive_xlate.add (src_key_space);
		dukpt_derive_xlate.add (dst_key_space);
		dukpt_derive_xlate.add (ksn);
		dukpt_derive_xlate.add (bdk);
		dukpt_derive_xlate.add (bdk_parity);
		dukpt_derive_xlate.add (bdk_check_value);
		dukpt_derive_xlate.add (dst_key_1x);
		dukpt_derive_xlate.add (dst_key_parity);
		dukpt_derive_xlate.add (dst_check_value);
		dukpt_derive_xlate.add (src_pin_format);
		dukpt_derive_xlate.add (dst_pin_format);
		dukpt_derive_xlate.add (src_add_data);
		dukpt_derive_xlate.add (dst_add_data);
		dukpt_derive_xlate.add (pin_block);

		// Carries the source key, BDK and IPEK triples together with src_encryption. Each of these
		// fields is part of the layout whatever value src_encryption holds.
		final StreamFormatterContainer xlate_pin = new StreamFormatterContainer ();			
		xlate_pin.add (src_key_space);
		xlate_pin.add (dst_key_space);
		xlate_pin.add (src_encryption);
		xlate_pin.add (src_key_2x);
		xlate_pin.add (src_key_parity);
		xlate_pin.add (src_check_value);
		xlate_pin.add (ksn);
		xlate_pin.add (bdk);
		xlate_pin.add (bdk_parity);
		xlate_pin.add (bdk_check_value);	
		xlate_pin.add (ipek);
		xlate_pin.add (ipek_parity);
		xlate_pin.add (ipek_check_value);
		// dst_key_size precedes a destination key laid out at 32 characters.
		xlate_pin.add (dst_key_size);
		xlate_pin.add (dst_key_2x);
		xlate_pin.add (dst_key_parity);
		xlate_pin.add (dst_check_value);
		xlate_pin.add (src_pin_format);
		xlate_pin.add (dst_pin_format);
		xlate_pin.add (src_add_data);
		xlate_pin.add (dst_add_data);
		xlate_pin.add (pin_block);

		// The master key triple and diversification data replace the source key; pad_length comes
		// right before the PIN block.
		final StreamFormatterContainer diversify_xlate = new StreamFormatterContainer ();
		diversify_xlate.add (src_key_space);
		diversify_xlate.add (dst_key_space);
		diversify_xlate.add (master_key);
		diversify_xlate.add (master_parity);
		diversify_xlate.add (master_check_value);
		diversify_xlate.add (data_size);
		diversify_xlate.add (encryption_mode);
		diversify_xlate.add (divers_data);
		diversify_xlate.add (dst_key_size);
		diversify_xlate.add (dst_key_2x);
		diversify_xlate.add (dst_key_parity);
		diversify_xlate.add (dst_check_value);
		diversify_xlate.add (src_pin_format);
		diversify_xlate.add (dst_pin_format);
		diversify_xlate.add (src_add_data);
		diversify_xlate.add (dst_add_data);
		diversify_xlate.add (pad_length);
		diversify_xlate.add (pin_block);

		// Shared by the five PIN translation responses: 016, 050, 076, 118 and 122.
		final StreamFormatterContainer xlate_pin_rsp = new StreamFormatterContainer ();
		xlate_pin_rsp.add (pin_block);
		
		final StreamFormatterContainer gen_ibm_pin = new StreamFormatterContainer();
		// Uses the 16-character KVP, with the PAN block, decimal table and PIN offset last.
		gen_ibm_pin.add (kvp_key_space);
		gen_ibm_pin.add (kvp_1x);
		gen_ibm_pin.add (kvp_parity);
		gen_ibm_pin.add (kvp_check_value);
		gen_ibm_pin.add (pin_length);
		gen_ibm_pin.add (pan_block);
		gen_ibm_pin.add (decimal_table);
		gen_ibm_pin.add (pin_offset);

		// The offset comes before the 12-character PIN.
		final StreamFormatterContainer gen_ibm_pin_rsp = new StreamFormatterContainer();
		gen_ibm_pin_rsp.add (pin_offset);
		gen_ibm_pin_rsp.add (pin_12);

		// Uses the 32-character KVP and the PAN block, with no PIN length. The response is pvv
		// followed by pin_4.
		final StreamFormatterContainer gen_visa_pin_4 = new StreamFormatterContainer();
		gen_visa_pin_4.add (kvp_key_space);
		gen_visa_pin_4.add (kvp_2x);
		gen_visa_pin_4.add (kvp_parity);
		gen_visa_pin_4.add (kvp_check_value);
		gen_visa_pin_4.add (pan_block);

		final StreamFormatterContainer gen_visa_pin_4_rsp = new StreamFormatterContainer();
		gen_visa_pin_4_rsp.add (pvv);
		gen_visa_pin_4_rsp.add (pin_4);

		// Same as gen_visa_pin_4 with pin_length appended. The response carries pin_12 instead of
		// pin_4.
		final StreamFormatterContainer gen_visa_pin = new StreamFormatterContainer();
		gen_visa_pin.add (kvp_key_space);
		gen_visa_pin.add (kvp_2x);
		gen_visa_pin.add (kvp_parity);
		gen_visa_pin.add (kvp_check_value);
		gen_visa_pin.add (pan_block);
		gen_visa_pin.add (pin_length);
		
		final StreamFormatterContainer gen_visa_pin_rsp = new StreamFormatterContainer();
		gen_visa_pin_rsp.add (pvv);
		gen_visa_pin_rsp.add (pin_12);

		final StreamFormatterContainer verify_ibm_pin = new StreamFormatterContainer();
		// Both key spaces first, then 1x KVP and 1x KWP triples, then the PIN block data, ending
		// with the offset and its two-digit length.
		verify_ibm_pin.add (kvp_key_space);
		verify_ibm_pin.add (kwp_key_space);
		verify_ibm_pin.add (kvp_1x);
		verify_ibm_pin.add (kvp_parity);
		verify_ibm_pin.add (kvp_check_value);
		verify_ibm_pin.add (kwp_1x);
		verify_ibm_pin.add (kwp_parity);
		verify_ibm_pin.add (kwp_check_value);
		verify_ibm_pin.add (pin_block);
		verify_ibm_pin.add (pin_format);
		verify_ibm_pin.add (add_data);
		verify_ibm_pin.add (pan_block);
		verify_ibm_pin.add (decimal_table);
		verify_ibm_pin.add (pin_offset);
		verify_ibm_pin.add (nb_pin_offset);

		// The verify_ibm_pin layout without the pin_offset field, since the offset is what the
		// response returns.
		final StreamFormatterContainer gen_pin_offset = new StreamFormatterContainer();
		gen_pin_offset.add (kvp_key_space);
		gen_pin_offset.add (kwp_key_space);
		gen_pin_offset.add (kvp_1x);
		gen_pin_offset.add (kvp_parity);
		gen_pin_offset.add (kvp_check_value);
		gen_pin_offset.add (kwp_1x);
		gen_pin_offset.add (kwp_parity);
		gen_pin_offset.add (kwp_check_value);
		gen_pin_offset.add (pin_block);
		gen_pin_offset.add (pin_format);
		gen_pin_offset.add (add_data);
		gen_pin_offset.add (pan_block);
		gen_pin_offset.add (decimal_table);
		gen_pin_offset.add (nb_pin_offset);

		final StreamFormatterContainer gen_pin_offset_rsp = new StreamFormatterContainer();
		gen_pin_offset_rsp.add (pin_offset);

		// 2x KVP with 1x KWP, ending with the four-digit PVV to check.
		final StreamFormatterContainer verify_visa_pin = new StreamFormatterContainer();
		verify_visa_pin.add (kvp_key_space);
		verify_visa_pin.add (kwp_key_space);
		verify_visa_pin.add (kvp_2x);
		verify_visa_pin.add (kvp_parity);
		verify_visa_pin.add (kvp_check_value);
		verify_visa_pin.add (kwp_1x);
		verify_visa_pin.add (kwp_parity);
		verify_visa_pin.add (kwp_check_value);
		verify_visa_pin.add (pin_block);
		verify_visa_pin.add (pin_format);
		verify_visa_pin.add (add_data);
		verify_visa_pin.add (pan_block);
		verify_visa_pin.add (pvv);

		// The verify_visa_pin layout without the trailing pvv, which the response returns instead.
		final StreamFormatterContainer gen_pvv = new StreamFormatterContainer();
		gen_pvv.add (kvp_key_space);
		gen_pvv.add (kwp_key_space);
		gen_pvv.add (kvp_2x);
		gen_pvv.add (kvp_parity);
		gen_pvv.add (kvp_check_value);
		gen_pvv.add (kwp_1x);
		gen_pvv.add (kwp_parity);
		gen_pvv.add (kwp_check_value);
		gen_pvv.add (pin_block);
		gen_pvv.add (pin_format);
		gen_pvv.add (add_data);
		gen_pvv.add (pan_block);

		final StreamFormatterContainer gen_pvv_rsp = new StreamFormatterContainer();
		gen_pvv_rsp.add (pvv);

		// Merges the PVV and offset requests. mode follows the key spaces, and both KVP and KWP
		// are 32-character, each preceded by a size field. Both pvv and pin_offset are part of the
		// layout.
		final StreamFormatterContainer gen_or_verify = new StreamFormatterContainer();
		gen_or_verify.add (kvp_key_space);
		gen_or_verify.add (kwp_key_space);
		gen_or_verify.add (mode);
		gen_or_verify.add (kvp_size);
		gen_or_verify.add (kvp_2x);
		gen_or_verify.add (kvp_parity);
		gen_or_verify.add (kvp_check_value);
		gen_or_verify.add (kwp_size);
		gen_or_verify.add (kwp_2x);
		gen_or_verify.add (kwp_parity);
		gen_or_verify.add (kwp_check_value);
		gen_or_verify.add (pin_block);
		gen_or_verify.add (pin_format);
		gen_or_verify.add (add_data);
		gen_or_verify.add (pan_block);
		gen_or_verify.add (decimal_table);
		gen_or_verify.add (pvv);
		gen_or_verify.add (pin_offset);
		gen_or_verify.add (nb_pin_offset);

		// pvv then pin_offset, both part of the layout whichever mode the request asked for.
		final StreamFormatterContainer gen_or_verify_rsp = new StreamFormatterContainer();
		gen_or_verify_rsp.add (pvv);
		gen_or_verify_rsp.add (pin_offset);	
		
		final StreamFormatterContainer derive_tran_key = new StreamFormatterContainer ();
		// A 1x KWP triple, the PIN block, then current_under_new as the last field.
		derive_tran_key.add (kwp_key_space);
		derive_tran_key.add (kwp_1x);
		derive_tran_key.add (kwp_parity);
		derive_tran_key.add (kwp_check_value);
		derive_tran_key.add (pin_block);
		derive_tran_key.add (current_under_new);

		// A 16-character key under the KSK with its 8-character check value.
		final StreamFormatterContainer derive_tran_key_rsp = new StreamFormatterContainer ();
		derive_tran_key_rsp.add (key_1x_under_ksk);
		derive_tran_key_rsp.add (check_value);

		// A 2x key under the KSK, then the two-digit PAN length, the 19-digit PAN, the expiry date
		// and the service code.
		final StreamFormatterContainer gen_cvv = new StreamFormatterContainer ();
		gen_cvv.add (key_space_id);
		gen_cvv.add (key_2x_under_ksk);
		gen_cvv.add (key_type);
		gen_cvv.add (key_parity);
		gen_cvv.add (check_value);
		gen_cvv.add (pan_length);
		gen_cvv.add (pan);
		gen_cvv.add (expiry_date);
		gen_cvv.add (service_code);

		final StreamFormatterContainer gen_cvv_rsp = new StreamFormatterContainer();
		gen_cvv_rsp.add (cvv);

		// The gen_cvv layout plus the three-digit CVV at the end.
		final StreamFormatterContainer verify_cvv = new StreamFormatterContainer ();
		verify_cvv.add (key_space_id);
		verify_cvv.add (key_2x_under_ksk);
		verify_cvv.add (key_type);
		verify_cvv.add (key_parity);
		verify_cvv.add (check_value);
		verify_cvv.add (pan_length);
		verify_cvv.add (pan);
		verify_cvv.add (expiry_date);
		verify_cvv.add (service_code);
		verify_cvv.add (cvv);

		// The master key triple and diversification data. The response returns the derived key in
		// clear as the 32-character Field.KEY.
		final StreamFormatterContainer diversify_key = new StreamFormatterContainer ();
		diversify_key.add (key_space_id);
		diversify_key.add (master_key);
		diversify_key.add (master_parity);
		diversify_key.add (master_check_value);
		diversify_key.add (data_size);
		diversify_key.add (encryption_mode);
		diversify_key.add (divers_data);

		final StreamFormatterContainer diversify_key_rsp = new StreamFormatterContainer ();
		diversify_key_rsp.add (key_2x_clear);

		// Unlike the MAC bodies, this one has no key space field. It starts with the key type, and
		// the derivation mode and 48-character derivation data come before msg_length and
		// msg_data.
		final StreamFormatterContainer unwrap_msg = new StreamFormatterContainer();
		unwrap_msg.add (key_type);
		unwrap_msg.add (key_2x_under_ksk);
		unwrap_msg.add (key_parity);
		unwrap_msg.add (check_value);
		unwrap_msg.add (derivation_mode);
		unwrap_msg.add (derivation_data);
		unwrap_msg.add (msg_length);
		unwrap_msg.add (msg_data);

		// An 8-character counter, a four-digit reserved field, then msg_length and the unwrapped
		// payload.
		final StreamFormatterContainer unwrap_msg_rsp = new StreamFormatterContainer();
		unwrap_msg_rsp.add (message_counter);
		unwrap_msg_rsp.add (reserved);
		unwrap_msg_rsp.add (msg_length);
		unwrap_msg_rsp.add (unwrapped_msg);

		// 4) Create a dictionary (hashtable) mapping each request msg code to its body message.
		Hashtable req_body_dict = new Hashtable ();
		// Raw Hashtable keyed by the MsgCode strings, with 54 entries, one per MsgCode constant.
		// Bodies are shared objects, so several codes can point at the same container.
		req_body_dict.put (MsgCode._013_AUTHENTICATE_MSG_WITH_1x_KEY,		mac_with_1x);
		req_body_dict.put (MsgCode._123_AUTHENTICATE_MSG_WITH_2x_KEY,		mac_with_2x);
		req_body_dict.put (MsgCode._135_CLEAR_KSI,							clear_ksi);
		req_body_dict.put (MsgCode._001_CREATE_KSI,							create_ksi);
		req_body_dict.put (MsgCode._137_DERIVE_IPEK_AND_INIT_MULTIFLEX,		bdk_init_dukpt);
		req_body_dict.put (MsgCode._075_DERIVE_IPEK_AND_TRANSLATE_PIN,		dukpt_derive_xlate);
		req_body_dict.put (MsgCode._047_DERIVE_TRAN_KEY,					derive_tran_key);
		// Codes with no request parameters map to empty_body, so such a request is just the CRC
		// and the code.
		req_body_dict.put (MsgCode._129_DETECT_PIN_PAD,						empty_body);
		req_body_dict.put (MsgCode._131_DETECT_SMART_CARD,					empty_body);
		req_body_dict.put (MsgCode._119_DIVERSIFY_KEY,						diversify_key);
		req_body_dict.put (MsgCode._117_DIVERSIFY_KEY_AND_TRANSLATE_PIN,	diversify_xlate);
		req_body_dict.put (MsgCode._003_GENERATE_1X_KEY_WITH_1X_PARENT,		gen_1x_with_1x_parent);
		req_body_dict.put (MsgCode._111_GENERATE_1X_KEY_WITH_2X_PARENT,		gen_1x_with_2x_parent);
		req_body_dict.put (MsgCode._005_GENERATE_2X_KEY_WITH_1X_PARENT,		gen_2x_with_1x_parent);
		req_body_dict.put (MsgCode._113_GENERATE_2X_KEY_WITH_2X_PARENT,		gen_2x_with_2x_parent);
		req_body_dict.put (MsgCode._027_GENERATE_4_DIGIT_VISA_PIN,			gen_visa_pin_4);
		req_body_dict.put (MsgCode._033_GENERATE_CHECK_DIGITS_FOR_1x_KEY,	gen_1x_check);
		req_body_dict.put (MsgCode._035_GENERATE_CHECK_DIGITS_FOR_2x_KEY,	gen_2x_check);
		req_body_dict.put (MsgCode._063_GENERATE_CVV,						gen_cvv);
		req_body_dict.put (MsgCode._025_GENERATE_IBM_PIN,					gen_ibm_pin);
		req_body_dict.put (MsgCode._067_GENERATE_IBM_PIN_OFFSET,			gen_pin_offset);
		req_body_dict.put (MsgCode._125_GENERATE_OR_VERIFY_PVV_OR_OFFSET,	gen_or_verify);
		req_body_dict.put (MsgCode._127_GENERATE_VISA_PIN,					gen_visa_pin);
		req_body_dict.put (MsgCode._069_GENERATE_VISA_PVV,					gen_pvv);
		req_body_dict.put (MsgCode._055_GET_FIRMWARE_VERSION,				empty_body);
		req_body_dict.put (MsgCode._037_GET_KEY_VARIANT,					get_key_variant);
		req_body_dict.put (MsgCode._073_GET_MAX_MAC_MESSAGE_LENGTH,			empty_body);
		req_body_dict.put (MsgCode._051_GET_MULTIFLEX_SC_SERIAL_NR,			empty_body);
		req_body_dict.put (MsgCode._133_GET_SMK_CHECK_VALUE,				empty_body);
		req_body_dict.put (MsgCode._101_GET_STATUS,							empty_body);
		req_body_dict.put (MsgCode._007_IMPORT_1X_KEY_UNDER_1X_PARENT,		import_1x_1x);
		req_body_dict.put (MsgCode._109_IMPORT_1X_KEY_UNDER_2X_PARENT,		import_1x_2x);
		req_body_dict.put (MsgCode._115_IMPORT_2X_KEY_UNDER_2X_PARENT,		import_2x_2x);
		req_body_dict.put (MsgCode._053_INIT_MULTIFLEX_DUKPT_CARD,			init_dukpt);
		req_body_dict.put (MsgCode._043_LOAD_1X_KEY_FROM_SC,				load_key_from_sc);
		// Same body object as code 043; only the response tables tell the two apart.
		req_body_dict.put (MsgCode._045_LOAD_2X_KEY_FROM_SC,				load_key_from_sc);
		req_body_dict.put (MsgCode._009_LOAD_CLEAR_1x_KEY_WITH_1X_PARENT,	load_1x_1x);
		req_body_dict.put (MsgCode._011_LOAD_CLEAR_2X_KEY_WITH_1X_PARENT,	load_2x_1x);
		req_body_dict.put (MsgCode._105_LOAD_CLEAR_KEY_FROM_PIN_PAD,		load_key_from_pp);
		req_body_dict.put (MsgCode._019_GENERATE_RANDOM_ENCRYPTED_PIN,		gen_rand_encrypted_pin);
		req_body_dict.put (MsgCode._039_LOAD_SMK_SEEDS,						load_smk);
		req_body_dict.put (MsgCode._103_LOAD_SMK_SEEDS_FROM_PIN_PAD,		load_smk_pp);
		req_body_dict.put (MsgCode._041_LOAD_SMK_SEEDS_FROM_SC,				load_smk_seeds_sc);
		req_body_dict.put (MsgCode._107_SET_PIN_PAD_TIMEOUT,				set_pp_timeout);
		req_body_dict.put (MsgCode._071_TOGGLE_CRC_CHECK,					toggle_crc);
		req_body_dict.put (MsgCode._049_TRANSLATE_DUKPT_PIN,				xlate_dukpt_pin);
		req_body_dict.put (MsgCode._121_TRANSLATE_PIN,						xlate_pin);
		req_body_dict.put (MsgCode._015_TRANSLATE_PIN_UNDER_1x_KEY,			xlate_pin_1x);
		req_body_dict.put (MsgCode._193_VALIDATE_AND_DECRYPT_MAC,			unwrap_msg);
		req_body_dict.put (MsgCode._057_VERIFY_1X_KEY,						verify_1x_key);
		req_body_dict.put (MsgCode._059_VERIFY_2X_KEY, 						verify_2x_key);
		req_body_dict.put (MsgCode._065_VERIFY_CVV,							verify_cvv);
		req_body_dict.put (MsgCode._029_VERIFY_IBM_PIN,						verify_ibm_pin);
		req_body_dict.put (MsgCode._031_VERIFY_VISA_PIN,					verify_visa_pin);

		// Built with the MSG_CODE field name, the request table, and generic_body as the body for
		// codes absent from the table. In mcm_req it sits right after msg_code, the field it is
		// keyed on.
		StreamFormatterCase union_of_req_bodies = new StreamFormatterCase (Field.MSG_CODE, req_body_dict, generic_body);

		// 5) Construct request message from a selection of the formatters.
		final StreamFormatterContainer mcm_req = new StreamFormatterContainer();
		// Field order is CRC, code, body. A code of "101" gives just these first two fields, since
		// its table entry is empty_body.
		mcm_req.add (crc_16);			// Request message fields
		mcm_req.add (msg_code);
		mcm_req.add (union_of_req_bodies);

		// 6) Create a dictionary (hashtable) mapping each response msg code to its body message.
		Hashtable rsp_body_dict = new Hashtable ();
		// Keyed by RspMsgCode strings, with 54 entries; _062 is the one RspMsgCode constant
		// without an entry.
		rsp_body_dict.put (RspMsgCode._014_AUTHENTICATE_MSG_WITH_1x_KEY,		mac_rsp);
		rsp_body_dict.put (RspMsgCode._124_AUTHENTICATE_MSG_WITH_2x_KEY,		mac_rsp);
		rsp_body_dict.put (RspMsgCode._136_CLEAR_KSI,							empty_body);
		// Codes whose success answer carries no data map to empty_body, so their outcome is the
		// result code alone.
		rsp_body_dict.put (RspMsgCode._002_CREATE_KSI,							empty_body);
		rsp_body_dict.put (RspMsgCode._138_DERIVE_IPEK_AND_INIT_MULTIFLEX,		empty_body);
		rsp_body_dict.put (RspMsgCode._076_DERIVE_IPEK_AND_TRANSLATE_PIN,		xlate_pin_rsp);
		rsp_body_dict.put (RspMsgCode._048_DERIVE_TRAN_KEY,						derive_tran_key_rsp);
		rsp_body_dict.put (RspMsgCode._130_DETECT_PIN_PAD,						detect_pin_pad_rsp);
		rsp_body_dict.put (RspMsgCode._132_DETECT_SMART_CARD,					detect_sc_rsp);
		rsp_body_dict.put (RspMsgCode._120_DIVERSIFY_KEY,						diversify_key_rsp);
		rsp_body_dict.put (RspMsgCode._118_DIVERSIFY_KEY_AND_TRANSLATE_PIN,		xlate_pin_rsp);
		rsp_body_dict.put (RspMsgCode._004_GENERATE_1X_KEY_WITH_1X_PARENT,		new_1x_rsp);
		rsp_body_dict.put (RspMsgCode._112_GENERATE_1X_KEY_WITH_2X_PARENT,		new_1x_rsp);
		rsp_body_dict.put (RspMsgCode._006_GENERATE_2X_KEY_WITH_1X_PARENT,		new_2x_rsp);
		rsp_body_dict.put (RspMsgCode._114_GENERATE_2X_KEY_WITH_2X_PARENT,		new_2x_rsp);
		rsp_body_dict.put (RspMsgCode._028_GENERATE_4_DIGIT_VISA_PIN,			gen_visa_pin_4_rsp);
		rsp_body_dict.put (RspMsgCode._034_GENERATE_CHECK_DIGITS_FOR_1x_KEY,	gen_check_rsp);
		rsp_body_dict.put (RspMsgCode._036_GENERATE_CHECK_DIGITS_FOR_2x_KEY,	gen_check_rsp);
		rsp_body_dict.put (RspMsgCode._064_GENERATE_CVV,						gen_cvv_rsp);
		rsp_body_dict.put (RspMsgCode._026_GENERATE_IBM_PIN,					gen_ibm_pin_rsp);
		rsp_body_dict.put (RspMsgCode._068_GENERATE_IBM_PIN_OFFSET,				gen_pin_offset_rsp);
		rsp_body_dict.put (RspMsgCode._126_GENERATE_OR_VERIFY_PVV_OR_OFFSET,	gen_or_verify_rsp);
		rsp_body_dict.put (RspMsgCode._128_GENERATE_VISA_PIN,					gen_visa_pin_rsp);
		rsp_body_dict.put (RspMsgCode._070_GENERATE_VISA_PVV,					gen_pvv_rsp);
		rsp_body_dict.put (RspMsgCode._056_GET_FIRMWARE_VERSION,				get_firmware_rsp);
		rsp_body_dict.put (RspMsgCode._038_GET_KEY_VARIANT,						get_key_variant_rsp);
		rsp_body_dict.put (RspMsgCode._074_GET_MAX_MAC_MESSAGE_LENGTH,			get_max_mac_rsp);
		rsp_body_dict.put (RspMsgCode._052_GET_MULTIFLEX_SC_SERIAL_NR,			get_sc_serial_nr_rsp);
		rsp_body_dict.put (RspMsgCode._134_GET_SMK_CHECK_VALUE,					get_smk_check_rsp);
		rsp_body_dict.put (RspMsgCode._102_GET_STATUS,							get_status_rsp);
		rsp_body_dict.put (RspMsgCode._008_IMPORT_1X_KEY_UNDER_1X_PARENT,		import_1x_rsp);
		rsp_body_dict.put (RspMsgCode._110_IMPORT_1X_KEY_UNDER_2X_PARENT,		import_1x_rsp);
		rsp_body_dict.put (RspMsgCode._116_IMPORT_2X_KEY_UNDER_2X_PARENT,		import_2x_rsp);
		rsp_body_dict.put (RspMsgCode._054_INIT_MULTIFLEX_DUKPT_CARD,			empty_body);
		rsp_body_dict.put (RspMsgCode._044_LOAD_1X_KEY_FROM_SC,					load_1x_key_from_sc_rsp);
		rsp_body_dict.put (RspMsgCode._046_LOAD_2X_KEY_FROM_SC,					load_2x_key_from_sc_rsp);
		rsp_body_dict.put (RspMsgCode._010_LOAD_CLEAR_1x_KEY_WITH_1X_PARENT,	new_1x_rsp);
		rsp_body_dict.put (RspMsgCode._012_LOAD_CLEAR_2X_KEY_WITH_1X_PARENT,	new_2x_rsp);
		rsp_body_dict.put (RspMsgCode._106_LOAD_CLEAR_KEY_FROM_PIN_PAD,			load_key_from_pp_rsp);
		rsp_body_dict.put (RspMsgCode._020_GENERATE_RANDOM_ENCRYPTED_PIN,		gen_rand_encrypted_pin_rsp);
		rsp_body_dict.put (RspMsgCode._040_LOAD_SMK_SEEDS,						empty_body);
		rsp_body_dict.put (RspMsgCode._104_LOAD_SMK_SEEDS_FROM_PIN_PAD,			empty_body);
		rsp_body_dict.put (RspMsgCode._042_LOAD_SMK_SEEDS_FROM_SC,				empty_body);
		rsp_body_dict.put (RspMsgCode._108_SET_PIN_PAD_TIMEOUT,					empty_body);
		rsp_body_dict.put (RspMsgCode._072_TOGGLE_CRC_CHECK,					empty_body);
		rsp_body_dict.put (RspMsgCode._050_TRANSLATE_DUKPT_PIN,					xlate_pin_rsp);
		rsp_body_dict.put (RspMsgCode._122_TRANSLATE_PIN,						xlate_pin_rsp);
		rsp_body_dict.put (RspMsgCode._016_TRANSLATE_PIN_UNDER_1x_KEY,			xlate_pin_rsp);
		rsp_body_dict.put (RspMsgCode._194_VALIDATE_AND_DECRYPT_MAC,			unwrap_msg_rsp);
		rsp_body_dict.put (RspMsgCode._058_VERIFY_1X_KEY,						empty_body);
		rsp_body_dict.put (RspMsgCode._060_VERIFY_2X_KEY,						empty_body);
		rsp_body_dict.put (RspMsgCode._066_VERIFY_CVV,							empty_body);
		rsp_body_dict.put (RspMsgCode._030_VERIFY_IBM_PIN,						empty_body);
		rsp_body_dict.put (RspMsgCode._032_VERIFY_VISA_PIN,						empty_body);

		// Same fallback as the request case: a response code missing from rsp_body_dict gets
		// generic_body.
		StreamFormatterCase union_of_rsp_bodies	= new StreamFormatterCase (Field.MSG_CODE, rsp_body_dict, generic_body);

		//	 7) Create a dictionary (hashtable) mapping each result code to its body message.
		Hashtable result_code_body_dict	= new Hashtable ();
		// The only entry is "000". The case built next from this table passes empty_body as its
		// default, so every other result code produces no body.
		result_code_body_dict.put (ResultCode._000_OK, union_of_rsp_bodies);

		// 8) Construct the response body; only a successful result carries a body.
		StreamFormatterCase rsp_body = new StreamFormatterCase (Field.RESULT_CODE, result_code_body_dict, empty_body);

		// 9) Construct response message from a selection of the formatters.
		final StreamFormatterContainer mcm_rsp = new StreamFormatterContainer();
		// For example, code "014" with result "000" reads the CRC, code and result, then mac_rsp's
		// 8-character MAC. The same code with result "005" stops after the result code.
		// result_code precedes rsp_body, which is keyed on it.
		mcm_rsp.add (crc_16);			// Response message fields
		mcm_rsp.add (msg_code);
		mcm_rsp.add (result_code);
		mcm_rsp.add (rsp_body);

		// 10) Construct the mcm message.
		mcm_msg = new StreamFormatterContainer();
		// Generic layout for the default constructor: the same CRC and code formatters followed by
		// one undivided body, with no result-code field.
		mcm_msg.add (crc_16);
		mcm_msg.add (msg_code);
		mcm_msg.add (generic_body);

		// 11) Set up request and response streams.
		mcm_request = mcm_req;
		// These public fields are the way to reach the code-driven layouts; mcm_msg stays private
		// and backs only the default constructor.
		mcm_response = mcm_rsp;

	}
}
