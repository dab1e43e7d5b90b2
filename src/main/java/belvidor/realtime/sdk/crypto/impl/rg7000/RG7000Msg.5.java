package belvidor.realtime.sdk.crypto.impl.rg7000;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.IHsmMessage;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.stream.AStreamFormatter;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterCase;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.EnumType;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * A Thales RG7000 message.
 */
public abstract class RG7000Msg extends StreamMessage implements IHsmMessage
{

	//--------------------------------------------------------------------------------------
	// Class members
	//--------------------------------------------------------------------------------------

	private static int max_msg_length = -1;
	private static int msg_header_length = -1;
	private static int max_msg_trailer_length = -1;
	private static DesKeyLength zmk_length;
	private static Integer tkb_lmk_id;

	/**
	 * Per-instance header bytes from parsing; all formatters and settings above are shared by
	 * every message.
	 */
	private byte[] echo_data = null;

	private static IStreamFormatter message_header;
	private static IStreamFormatter command_code;
	private static IStreamFormatter response_code;
	private static IStreamFormatter error_code;
	private static AStreamFormatter generic_body;
	private static IStreamFormatter message_trailer;

	private static StreamFormatterContainer request_message;
	private static StreamFormatterContainer response_message;

	private static Hashtable request_data_field_cases;
	private static Hashtable response_data_field_cases;

	/**
	 * Reads the static formatters and case tables as they are when it runs, so they must be
	 * assigned first; until it runs, request_message and response_message are null.
	 */
	private static void initReqAndRspMsgs()
	{
		// Request data fields are chosen by the command code already parsed; a command code with
		// no entry in request_data_field_cases is formatted with generic_body.
		IStreamFormatter req_data_fields = new StreamFormatterCase(FieldName.COMMAND_CODE.value, request_data_field_cases, generic_body);

		// Order matters: the command code must come before the data fields, because the case
		// formatter chooses its branch from that field's value.
		request_message = new StreamFormatterContainer();
		request_message.add(message_header);
		request_message.add(command_code);
		request_message.add(req_data_fields);
		request_message.add(message_trailer);

		//
		// Response message data fields selected by response code
		//
		IStreamFormatter rsp_data_fields =  new StreamFormatterCase(FieldName.RESPONSE_CODE.value, response_data_field_cases, generic_body);

		// This one container is shared by every error code map below; changing it affects all of
		// them.
		StreamFormatterContainer response_with_data_fields = new StreamFormatterContainer();
		response_with_data_fields.add(rsp_data_fields);

		//
		// No response message data fields
		//
		StreamFormatterContainer response_without_data_fields = new StreamFormatterContainer();

		//
		// Response message data fields for any command code with error code '00'
		//
		Hashtable error_code_cases = new Hashtable();
		error_code_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);

		// For any error code other than '00', the empty container is used, so no data fields are
		// read after the error code.
		StreamFormatterCase rsp_data_fields_error_code_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_cases, response_without_data_fields);

		//
		// Response message data fields for multiple command codes (with '00' and '01' error codes)
		//
		Hashtable error_code_01_cases = new Hashtable();
		error_code_01_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);
		error_code_01_cases.put(ErrorCode._01_VERIFICATION_FAILURE.value, response_with_data_fields);

		// For the key translation and verification commands listed below, error code '01' still
		// carries data fields, just as '00' does.
		StreamFormatterCase rsp_data_fields_error_code_01_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_01_cases, response_without_data_fields);

		//
		// Response message data fields for some command codes
		//
		Hashtable response_code_cases = new Hashtable();
		response_code_cases.put(RspCommandCode.A7_IMPORT_KEY.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.AX_TRANSLATE_CVK_PAIR_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.BZ_TRANSLATE_ZMK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.FB_TRANSLATE_ZPK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.FD_TRANSLATE_TMK_TPK_PVK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.MJ_TRANSLATE_TAK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.FL_TRANSLATE_ZEK_ZAK_FROM_ZMK_LMK.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.PN_VERIFY_DYNAMIC_CVV.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.KX_VERIFY_ARQC_GENERATE_ARPC.value, rsp_data_fields_error_code_01_case);
		response_code_cases.put(RspCommandCode.RZ_AMEX_CSC, rsp_data_fields_error_code_01_case);

		Hashtable error_code_02_cases = new Hashtable();
		error_code_02_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);
		error_code_02_cases.put(ErrorCode._02_INVALID_KEY_LENGTH_FOR_OP.value, response_with_data_fields);

		StreamFormatterCase rsp_data_fields_error_code_02_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_02_cases, response_without_data_fields);

		response_code_cases.put(RspCommandCode.DF_GENERATE_IBM_PIN_OFFSET, rsp_data_fields_error_code_02_case);
		response_code_cases.put(RspCommandCode.EF_DERIVE_PIN_IBM, rsp_data_fields_error_code_02_case);

		Hashtable error_code_88_cases = new Hashtable();
		error_code_88_cases.put(ErrorCode._00_NO_ERRORS.value, response_with_data_fields);
		error_code_88_cases.put(ErrorCode._88_ZERO_PIN_BLOCK.value, response_with_data_fields);

		StreamFormatterCase rsp_data_fields_error_code_88_case = new StreamFormatterCase(FieldName.ERROR_CODE.value, error_code_88_cases, response_without_data_fields);

		response_code_cases.put(RspCommandCode.CB_TRANSLATE_PIN_FROM_TPK_ZPK, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.CD_TRANSLATE_PIN_FROM_ZPK_ZPK, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.DB_VERIFY_TERMINAL_PIN_IBM, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.DD_VERIFY_TERMINAL_PIN_VISA, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.EB_VERIFY_INTERCHANGE_PIN_IBM, rsp_data_fields_error_code_88_case);
		response_code_cases.put(RspCommandCode.ED_VERIFY_INTERCHANGE_PIN_VISA, rsp_data_fields_error_code_88_case);

		// A response code missing from response_code_cases falls back to the rule that data fields
		// are read only with error code '00'.
		StreamFormatterCase rsp_data_fields_response_code_case = new StreamFormatterCase(FieldName.RESPONSE_CODE.value, response_code_cases, rsp_data_fields_error_code_case);

		// Response code and error code must come before the data field case, because the nested
		// case formatters choose their branch from those two fields' values.
		response_message = new StreamFormatterContainer();
		response_message.add(message_header);
		response_message.add(response_code);
		response_message.add(error_code);
		response_message.add(rsp_data_fields_response_code_case);
		response_message.add(message_trailer);
	}

	//--------------------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------------------

	public RG7000Msg(IStreamFormatter message_formatter)
	{
		// The first call may query the database for the maximum length; the value is cached after
		// that.
		super(getMaxMsgLength(), message_formatter);
	}

	public RG7000Msg(int max_length, IStreamFormatter formatter)
	{
		super(max_length, formatter);
	}

	//--------------------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------------------

	/**
	 * @see belvidor.realtime.sdk.message.stream.StreamMessage#fromMsg(byte[], int)
	 */
	public int fromMsg(byte msg[], int offset) throws XStreamBase
	{
		// Echo data is taken from the parsed message header; if there is no header field, any
		// earlier echo data is kept.
		offset = super.fromMsg(msg, offset);
		String echo = getField(FieldName.MESSAGE_HEADER);
		if (echo != null)
		{
			setEchoData(Transform.getData(echo));
		}
		return offset;
	}

	public void putField(FieldName name, String value)
	{
		putField(name.value, value);
	}

	public void putField(FieldName name, EnumType value)
	{
		putField(name.value, value.value);
	}

	public String getField(FieldName name)
	{
		return getField(name.value);
	}

	/**
	 * Get the command for this message.
	 *
	 * @return the command for this message
	 */
	abstract public String getCommand() throws XBelvidor;

	/**
	 * @see belvidor.realtime.sdk.crypto.IHsmMessage#getEchoData()
	 */
	public byte[] getEchoData()
	{
		return echo_data;
	}

	/**
	 * @see belvidor.realtime.sdk.crypto.IHsmMessage#setEchoData(byte[])
	 */
	public void setEchoData(byte[] echo_data)
	{
		this.echo_data = echo_data;
	}

	//--------------------------------------------------------------------------------------
	// Static methods
	//--------------------------------------------------------------------------------------

	static String getHsmProperty(String property_name, String default_value)
	{
		// Looks the property up for the default HSM type and description and reads only the first
		// column of the first row. Any exception is recorded and treated as not found.
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String property_value = null;
		try
		{
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call crypto_hsm_property_get (?, ?, ?)}");
				stmt.setString(1, CryptoManager.getStaticConfiguration().getDefaultHsmType().getValue());
				stmt.setString(2, CryptoManager.getStaticConfiguration().getDefaultHsmDescription());
				stmt.setString(3, property_name);
				rs = stmt.executeQuery();
				if (rs.next())
				{
					property_value = rs.getString(1);
				}
				JdbcManager.commit(cn, stmt);
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt);
			}
		}
		catch (Exception e)
		{
			EventRecorder.recordEvent(e);
		}
		// A missing row, a null column and a failed query all give the default.
		if (property_value == null) property_value = default_value;
		return property_value;
	}

	/**
	 * Get the maximum message length in characters that the HSM can handle.
	 * @return the maximum message length
	 */
	public static int getMaxMsgLength()
	{
		// -1 means not yet loaded. If the stored value is not numeric, the field stays -1, so -1
		// is returned and the next call queries again.
		if (max_msg_length == -1)
		{
			try
			{
				max_msg_length = Integer.parseInt(getHsmProperty("max_msg_length", "4096"));
			}
			catch (NumberFormatException e)
			{
				EventRecorder.recordEvent(e);
			}
		}
		return max_msg_length;
	}

	/**
	 * Get the message header length in characters that the HSM uses.
	 * @return the message header length
	 */
	public static int getMsgHeaderLength()
	{
		// Same caching as the maximum length, with a default of 8 characters.
		if (msg_header_length == -1)
		{
			try
			{
				msg_header_length = Integer.parseInt(getHsmProperty("msg_header_length", "8"));
			}
			catch (NumberFormatException e)
			{
				EventRecorder.recordEvent(e);
			}
		}
		return msg_header_length;
	}

	/**
	 * Get the maximum message trailer length in characters that the HSM uses.
	 * @return the maximum message trailer length
	 */
	public static int getMaxMessageTrailerLength()
	{
		// Same caching as the maximum length, with a default of 512 characters.
		if (max_msg_trailer_length == -1)
		{
			try
			{
				max_msg_trailer_length = Integer.parseInt(getHsmProperty("max_msg_trailer_length", "512"));
			}
			catch (NumberFormatException e)
			{
				EventRecorder.recordEvent(e);
			}
		}
		return max_msg_trailer_length;
	}

	/**
	 * Get the LMK ID to be used for generating or managing Thales Keyblock
	 * format keys.
	 * @return the Thales keyblock LMK id
	 */
	public static int getThalesKeyBlockLmkId()
	{
		// Unlike the lengths above, a non-numeric value is cached as -1, so it is never queried
		// again.
		if (tkb_lmk_id == null)
		{
			try
			{
				tkb_lmk_id = new Integer(getHsmProperty("thales_keyblock_lmk_id", "-1"));
			}
			catch (NumberFormatException e)
			{
				tkb_lmk_id = new Integer(-1);
				EventRecorder.recordEvent(e);
			}
		}

		return tkb_lmk_id.intValue();
	}

	/**
	 * Is a LMK ID configured to be used for generating or managing Thales
	 * Keyblock format keys.
	 * @return <true> if a LMK ID is configured
	 */
	public static boolean isThalesKeyBlockLmkIdConfigured()
	{
		// -1 is both the default and the value cached after a parse failure, so either one counts
		// as not configured.
		return getThalesKeyBlockLmkId() != -1;
	}

	/**
	 * Get the length of ZMK key.
	 * @return the length of ZMK
	 */
	public static DesKeyLength getZmkLength()
	{
		// Cached only once a non-null key length is obtained; the default is "DOUBLE".
		if (zmk_length == null) zmk_length = DesKeyLength.getFromValue(getHsmProperty("zmk_length", "DOUBLE"));
		return zmk_length;
	}

	/**
	 * Get the message formatter used to specifically format request messages.
	 * @return a RG7000 request message format
	 */
	protected static IStreamFormatter getRequestMessageFormatter()
	{
		return request_message;
	}
	/**
	 * Get the message formatter used to specifically format response messages.
	 * @return a RG7000 response message format
	 */
	protected static IStreamFormatter getResponseMessageFormatter()
	{
		return response_message;
	}


	public static class LmkTypeFlag
	{
		public static final String _0_VARIANT = "0";
		public static final String _1_KEYBLOCK = "1";
		public static final String _2_VARIANT_AND_KEYBLOCK = "2";
	}
}
