package belvidor.realtime.sdk.message.bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.FieldStorageSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * An ISO 8583 message: an optional leading header, the message type as four ASCII digits, a
 * binary primary bitmap (followed by a secondary bitmap when any of fields 65-128 is set) and data
 * elements 2-128.
 * <p>
 * How each field is packed and checked comes from a {@link Template}. The standard template holds
 * the ISO 8583:1987 definitions; a subclass passes its own template to add or redefine fields.
 * <p>
 * The message type is held as an int whose hex digits are the four type digits, so "0200" is
 * 0x0200 and "0421" is 0x0421.
 */
public class Iso8583 extends BitmapMessage implements IBasicEFTMessage
{
	/**
	 * Index 0 holds the bitmap, indexes 2-128 the data elements; 1 and 65 stay null because those
	 * bits flag the secondary and tertiary bitmaps and are handled by the bitmap formatter.
	 */
	private static final int NR_FORMATTERS = 129;

	/**
	 * The ISO 8583:1987 formatters. Templates built on the standard take a copy, so changing a
	 * template never changes this array.
	 */
	private static final Formatter[] iso_standard_formatters = new Formatter[NR_FORMATTERS];

	/** Template holding just the standard formatters, for messages built without a template. */
	private static Template iso_standard_template = null;

	/**
	 * The array must be complete before the template below is made, because that template copies
	 * the array when it is built and would otherwise hold nulls.
	 */
	static
	{
		Formatter[] f = iso_standard_formatters;

		// The bitmap is binary, eight bytes per section; the top bit of a section says that
		// another section follows.
		f[0] = new Formatter(LengthFormatter.getNone(), FieldFormatter.getBitmap(FieldFormatter.getNone(), 8, true), Validator.getNone());

		// Two length digits and at most 19 digits of data, handled by the PAN sensitizer.
		f[2]   = new Formatter(LengthFormatter.getVar(2, 19), FieldFormatter.getNone(), Validator.getN(), FieldSensitizer.getPan());
		// fixedN(n) takes exactly n digits. Field 3 is six digits, two each for the transaction
		// type, the from account and the to account.
		f[3]   = fixedN(6);
		f[4]   = fixedN(12);
		f[5]   = fixedN(12);
		f[6]   = fixedN(12);
		f[7]   = fixedN(10);
		f[8]   = fixedN(8);
		f[9]   = fixedN(8);
		f[10]  = fixedN(8);
		f[11]  = fixedN(6);
		f[12]  = fixedN(6);
		f[13]  = fixedN(4);
		f[14]  = fixedN(4);
		f[15]  = fixedN(4);
		f[16]  = fixedN(4);
		f[17]  = fixedN(4);
		f[18]  = fixedN(4);
		f[19]  = fixedN(3);
		f[20]  = fixedN(3);
		f[21]  = fixedN(3);
		f[22]  = fixedN(3);
		f[23]  = fixedN(3);
		f[24]  = fixedN(3);
		f[25]  = fixedN(2);
		f[26]  = fixedN(2);
		f[27]  = fixedN(1);
		// Fees are x+n 8: a sign byte ('C' or 'D') followed by eight digits.
		f[28]  = new Formatter(LengthFormatter.getFixed(9), FieldFormatter.getNone(), new ValidatorSignedNumeric());
		// Fields 29 to 31 use the same nine-byte signed layout as field 28, each with its own
		// validator instance.
		f[29]  = new Formatter(LengthFormatter.getFixed(9), FieldFormatter.getNone(), new ValidatorSignedNumeric());
		f[30]  = new Formatter(LengthFormatter.getFixed(9), FieldFormatter.getNone(), new ValidatorSignedNumeric());
		f[31]  = new Formatter(LengthFormatter.getFixed(9), FieldFormatter.getNone(), new ValidatorSignedNumeric());
		// Two length digits could state up to 99, but this field allows only 11 digits.
		f[32]  = varN(2, 11);
		f[33]  = varN(2, 11);
		f[34]  = varAns(2, 28);
		// Up to 37 characters, checked by the track 2 validator and masked both for display and
		// for storage.
		f[35]  = new Formatter(LengthFormatter.getVar(2, 37), FieldFormatter.getNone(), new ValidatorTrack2(),
					FieldSensitizer.getTrack2(), FieldStorageSensitizer.getTrack2());
		// Three length digits, up to 104 bytes; every byte is masked for display and for storage.
		f[36]  = new Formatter(LengthFormatter.getVar(3, 104), FieldFormatter.getNone(), Validator.getAns(),
					FieldSensitizer.getAll(), FieldStorageSensitizer.getAll());
		f[37]  = fixedAn(12);
		f[38]  = fixedAn(6);
		f[39]  = fixedAn(2);
		f[40]  = fixedAn(3);
		f[41]  = fixedAns(8);
		f[42]  = fixedAns(15);
		f[43]  = fixedAns(40);
		f[44]  = varAns(2, 25);
		f[45]  = new Formatter(LengthFormatter.getVar(2, 76), FieldFormatter.getNone(), Validator.getAns(),
					FieldSensitizer.getAll(), FieldStorageSensitizer.getAll());
		// Three length digits, and 999 is the most they can state.
		f[46]  = varAns(3, 999);
		f[47]  = varAns(3, 999);
		// Field 48 carries linked accounts or a mini statement, masked through their own parsers.
		f[48]  = new Formatter(LengthFormatter.getVar(3, 999), FieldFormatter.getNone(), Validator.getAns(),
					FieldSensitizer.getAdditionalData());
		f[49]  = fixedAn(3);
		f[50]  = fixedAn(3);
		f[51]  = fixedAn(3);
		// PIN block, binary.
		f[52]  = new Formatter(LengthFormatter.getFixed(8), FieldFormatter.getNone(), Validator.getNone(),
					FieldSensitizer.getAll());
		// Binary: a secure PIN flag byte, a new PIN block and further key information.
		f[53]  = new Formatter(LengthFormatter.getFixed(48), FieldFormatter.getNone(), Validator.getNone());
		// Up to 120 bytes, checked against the additional amounts layout by its own validator.
		f[54]  = new Formatter(LengthFormatter.getVar(3, 120), FieldFormatter.getNone(), new ValidatorAdditionalAmounts());
		// Fields 55-63 share one definition: three length digits and up to 999 bytes of ans.
		for (int i = 55; i <= 63; i++)
		{
			f[i] = varAns(3, 999);
		}
		// Fields 64 and 128 are eight binary bytes with no content check.
		f[64]  = fixedB(8);
		// Index 65 stays null, because bit 65 flags the tertiary bitmap and belongs to the bitmap
		// formatter.
		f[66]  = fixedN(1);
		f[67]  = fixedN(2);
		f[68]  = fixedN(3);
		f[69]  = fixedN(3);
		f[70]  = fixedN(3);
		f[71]  = fixedN(4);
		f[72]  = fixedN(4);
		f[73]  = fixedN(6);
		for (int i = 74; i <= 81; i++)
		{
			f[i] = fixedN(10);
		}
		for (int i = 82; i <= 85; i++)
		{
			f[i] = fixedN(12);
		}
		for (int i = 86; i <= 89; i++)
		{
			f[i] = fixedN(16);
		}
		// 42 digits, room for the five values getReversalRequest passes to OriginalDataElements: 4
		// + 6 + 10 + 11 + 11.
		f[90]  = fixedN(42);
		f[91]  = fixedAn(1);
		f[92]  = fixedAn(2);
		f[93]  = fixedAn(5);
		f[94]  = fixedAn(7);
		// 42 bytes, checked against the replacement amounts layout by its own validator.
		f[95]  = new Formatter(LengthFormatter.getFixed(42), FieldFormatter.getNone(), new ValidatorReplacementAmounts());
		f[96]  = fixedB(8);
		// Seventeen bytes: a sign byte and sixteen digits.
		f[97]  = new Formatter(LengthFormatter.getFixed(17), FieldFormatter.getNone(), new ValidatorSignedNumeric());
		f[98]  = fixedAns(25);
		f[99]  = varN(2, 11);
		f[100] = varN(2, 11);
		f[101] = varAns(2, 17);
		f[102] = varAns(2, 28);
		f[103] = varAns(2, 28);
		f[104] = varAns(3, 100);
		// Fields 105-127 share one definition: three length digits and up to 999 bytes. Field 127
		// carries the private fields named by the PF_ and P_ constants.
		for (int i = 105; i <= 127; i++)
		{
			f[i] = varAns(3, 999);
		}
		f[128] = fixedB(8);

		try
		{
			// All header lengths are zero and use_standard_fields is set, so this template copies
			// every formatter above.
			iso_standard_template = new Template(0, 0, 0, 0, true);

		} catch (XInputParameterError e)
		{
			// Zero lengths are always accepted, so this cannot happen.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Field numbers under the names of the transaction data they carry in a response; F_ names
	 * are fields of the message, PF_ names private fields (fields of field 127).
	 */
	public static final int F_3_PROCESSING_CODE = 3;
	public static final int F_5_AMOUNT_SETTLE_REQUESTED = 5;
	public static final int F_9_CONVERSION_RATE_SETTLE = 9;
	public static final int F_16_DATE_CONVERSION = 16;
	public static final int F_30_AMOUNT_TRAN_FEE = 30;
	public static final int F_31_AMOUNT_SETTLE_FEE = 31;
	public static final int F_38_AUTH_ID_RSP = 38;
	public static final int F_39_RSP_CODE_REQ_RSP = 39;
	public static final int F_44_ADDITIONAL_RSP_DATA = 44;
	public static final int F_50_CURRENCY_CODE_SETTLE = 50;
	public static final int F_58_AUTHORIZING_INST_ID_CODE = 58;
	public static final int F_59_SINK_NODE_ECHO_DATA = 59;
	public static final int F_102_ACCOUNT_ID_1 = 102;
	public static final int F_103_ACCOUNT_ID_2 = 103;
	/**
	 * PF_ numbers index the fields of field 127 and overlap the message field numbers: PF_9 and
	 * F_9 are both 9. A number therefore names a field only together with the message it indexes.
	 */
	public static final int PF_6_AUTH_PROFILE = 6;
	public static final int PF_8_SINK_NODE_RETENTION_DATA = 8;
	public static final int PF_9_SINK_NODE_ADDITIONAL_DATA = 9;
	public static final int PF_16_ADDRESS_VERIFICATION_RESULT = 16;
	public static final int PF_17_CARDHOLDER_INFORMATION = 17;
	public static final int PF_20_ORIGINAL_DATE_AUTH_SETTLE_RESPONSE = 20;
	public static final int PF_22_STRUCTURED_DATA_RSP = 22;
	public static final int PF_25_SMART_CARD_ICC_RELATED_AND_SUPPORTING_DATA = 25;
	public static final int PF_27_CARD_VERIFICATION_RESULT = 27;
	public static final int PF_30_3D_SECURE_RESULT = 30;
	public static final int PF_31_ISSUER_NETWORK_ID = 31;
	public static final int PF_33_EXTENDED_TRAN_TYPE = 33;
	public static final int PF_37_EXTENDED_RESPONSE_CODE = 37;
	public static final int PF_58_CORRELATION_ID = 58;

	/** The message type, e.g. 0x0200. */
	protected int msg_type = 0;

	/**
	 * The bytes ahead of the message type, as many as the template's header lengths add up to.
	 * They are kept as read and written back as they are; a message built from scratch writes
	 * zero bytes.
	 */
	private byte[] msg_header = null;




	//*************************************************************************
	// Constructors
	//*************************************************************************



	/**
	 * Creates an empty message with the standard ISO 8583:1987 fields, validating content.
	 */
	public Iso8583()
	{
		// A message built with no template uses the shared standard template and expects no header
		// bytes.
		this(iso_standard_template);

	} //Iso8583()



	/**
	 * Creates an empty message with the fields of the given template, validating content.
	 *
	 * @param template The field definitions and header lengths.
	 */
	public Iso8583(Template template)
	{
		this(template, true);

	} //Iso8583(Template)



	/**
	 * Creates an empty message with the fields of the given template.
	 *
	 * @param template The field definitions and header lengths.
	 * @param validate_content Set if field content should be validated.
	 */
	public Iso8583(Template template, boolean validate_content)
	{
		super(template.formatters, false, validate_content);

		// Sized once from the template's four lengths. fromMsg fills it in place and toMsg writes
		// it back, so a new message sends that many zero bytes.
		this.msg_header = new byte[template.getHeaderLength()];

	} //Iso8583(Template, boolean)




	//*************************************************************************
	// Message type
	//*************************************************************************



	/**
	 * @return The message type, e.g. 0x0200 for "0200"; 0 if none has been set.
	 */
	public int getMsgType()
	{
		return msg_type;

	} //getMsgType()



	/**
	 * @param msg_type The message type, e.g. 0x0200 for "0200".
	 */
	public void putMsgType(int msg_type)
	{
		this.msg_type = msg_type;

	} //putMsgType(int)



	/**
	 * @return The message class, the second digit of the message type: 1 authorization, 2
	 *         financial, 3 file update, 4 reversal, 5 reconciliation, 6 administrative, 8
	 *         network management.
	 */
	public int getMsgClass()
	{
		// 0x0420 >> 8 is 0x04, masked to 4, a reversal. The version digit above it is dropped.
		return (msg_type >> 8) & 0x0f;

	} //getMsgClass()



	/**
	 * @return The four digit text of the message type, e.g. "0200".
	 */
	@Override
	public String getMessageType()
	{
		return MsgType.toString(msg_type);

	} //getMessageType()



	/**
	 * Sets the message type from its four digit text, e.g. "0200".
	 */
	@Override
	public void setMessageType(String type)
		throws XBelvidor
	{
		try
		{
			// Any hex text parses, so "02a0" gives 0x02A0. Null or non-hex text throws
			// NumberFormatException, which is reported as XInputParameterError.
			this.msg_type = Integer.parseInt(type, 16);

		} catch (NumberFormatException nfe)
		{
			throw new XInputParameterError("setMessageType", "type", type);
		}

	} //setMessageType(String)




	//*************************************************************************
	// Packing
	//*************************************************************************



	/**
	 * Reads the header, the message type and then the bitmap and fields.
	 *
	 * @return The offset just past the last field read.
	 */
	@Override
	public int fromMsg(byte[] msg, int offset)
		throws XBelvidor
	{
		// There is nothing to read. This returns 0 rather than offset and leaves the header and
		// the message type as they were.
		if (msg == null || offset == msg.length)
		{
			return 0;
		}

		int header_len = msg_header.length;

		// Checked before the copy, so a message too short for the header and four type digits
		// leaves the kept header unchanged.
		if (msg.length - offset < header_len + 4)
		{
			throw new XBitmapUnableToExtract(this, "msg_type", "n   4", offset, msg);
		}

		System.arraycopy(msg, offset, msg_header, 0, header_len);
		offset += header_len;

		// Validated first, so each byte minus '0' in the loop below is 0-9 and fills exactly one
		// hex digit.
		if (!Validator.isValidN(msg, offset, 4))
		{
			throw new XBitmapUnableToExtract(this, "msg_type", "n   4", offset, msg);
		}

		// Each digit becomes one hex digit of the int, so "0200" gives 0x0200.
		int type = 0;
		for (int i = 0; i < 4; i++)
		{
			// For "0421" this gives ((0*16 + 4)*16 + 2)*16 + 1 = 0x0421.
			type = (type << 4) | (msg[offset++] - '0');
		}
		this.msg_type = type;

		// The bitmap starts right after the four type digits.
		return super.fromMsg(msg, offset);

	} //fromMsg(byte[], int)



	/**
	 * Packs the header, the message type, the bitmap and the fields. Field offsets and the kept
	 * binary data refer to the whole packed message.
	 */
	@Override
	public byte[] toMsg()
		throws XBelvidor
	{
		byte[] body = super.toMsg();

		// With no field set the base packs nothing; the message is then just an empty bitmap.
		if (body == null)
		{
			// One byte per eight bits. With 129 fields that is (129 - 2) / 8 + 1 = 16 bytes, a
			// primary and a secondary bitmap.
			Field bitmap = new Field((fields.length - 2) / 8 + 1);
			// getLength gives the room the formatter may need; the array is cut below to the bytes
			// actually written.
			body = new byte[formatters[0].getLength(bitmap)];

			try
			{
				int len = formatters[0].toMsg(bitmap, body, 0);
				body = Arrays.copyOf(body, len);

			} catch (belvidor.realtime.sdk.message.XFormatFailure ffe)
			{
				throw new XBitmapUnableToConstruct(this, "0", formatters[0].describeType(),
					formatters[0].isSensitive(), bitmap.data, body);
			}
		}

		// The header bytes plus the four ASCII type digits.
		int prefix_len = msg_header.length + 4;
		byte[] msg = new byte[prefix_len + body.length];

		System.arraycopy(msg_header, 0, msg, 0, msg_header.length);
		byte[] type = MsgType.toByteArray(msg_type);
		// toByteArray always returns exactly four bytes, so copying 4 stays inside it.
		System.arraycopy(type, 0, msg, msg_header.length, 4);
		System.arraycopy(body, 0, msg, prefix_len, body.length);

		// The base recorded offsets within the body only.
		for (int i = 1; i < fields.length; i++)
		{
			if (fields[i] != null)
			{
				fields[i].setStartOffset(fields[i].getStartOffset() + prefix_len);
				fields[i].setEndOffset(fields[i].getEndOffset() + prefix_len);
			}
		}

		// Two separate copies, so a caller changing the returned array changes neither kept copy.
		this.binary_data = new byte[msg.length];
		System.arraycopy(msg, 0, this.binary_data, 0, msg.length);

		this.clear_binary_data = new byte[msg.length];
		System.arraycopy(msg, 0, this.clear_binary_data, 0, msg.length);

		return msg;

	} //toMsg()



	/**
	 * Returns a string representation of the message: the message type followed by one line per
	 * set field.
	 */
	@Override
	public String toString(final String pre_string)
	{
		return pre_string + "   [Msg Type] " + MsgType.toString(msg_type) + "\n" + super.toString(pre_string);

	} //toString(String)




	//*************************************************************************
	// IBasicEFTMessage
	//*************************************************************************



	/*
	 * javadoc inherited
	 */
	@Override
	public int getISO8583MessageType()
		throws XBelvidor
	{
		return msg_type;

	} //getISO8583MessageType()



	/**
	 * @return The response code, field 39, or null if not set.
	 */
	@Override
	public String getResponseCode()
		throws XBelvidor
	{
		return getField(Bit._039_RSP_CODE);

	} //getResponseCode()



	/*
	 * javadoc inherited
	 */
	@Override
	public boolean isApprovedResponse()
		throws XBelvidor
	{
		// Only a response can count as approved; a request carrying "00" in field 39 does not.
		return MsgType.isResponse(msg_type) && RspCode.isApprove(getResponseCode());

	} //isApprovedResponse()



	/**
	 * @return The type of the response to this message, e.g. "0210" for a "0200" or "0201".
	 */
	@Override
	public String getResponseMessageType()
		throws XBelvidor
	{
		// 0x0221 gives 0x0230: the repeat flag is dropped and the function is raised by one.
		return MsgType.toString(MsgType.getResponse(msg_type));

	} //getResponseMessageType()



	/**
	 * Returns a copy of this message turned into its response, declined with response code 05
	 * (do not honour).
	 */
	@Override
	public IBasicEFTMessage getDeclineResponse()
		throws XBelvidor
	{
		Iso8583 rsp = copy();
		// Field 39 is replaced whether or not this message already carried one.
		rsp.putMsgType(MsgType.getResponse(msg_type));
		rsp.putField(Bit._039_RSP_CODE, RspCode._05_DO_NOT_HONOR);
		return rsp;

	} //getDeclineResponse()



	/**
	 * Returns a copy of this message turned into a reversal advice (0420) of it, with field 90
	 * identifying this message.
	 */
	@Override
	public IBasicEFTMessage getReversalRequest()
		throws XBelvidor
	{
		Iso8583 rev = copy();
		// The type is 0420 whatever the type of this message.
		rev.putMsgType(MsgType._0420_REV_ADV);
		// A reversal advice carries no response code, so one copied from a response is dropped.
		rev.clearField(Bit._039_RSP_CODE);
		rev.putOriginalDataElements(new OriginalDataElements(
			MsgType.getOriginalMsgType(msg_type),
			getField(Bit._011_SYS_TRACE_AUDIT_NR),
			getField(Bit._007_TRAN_DATE_TIME),
			getField(Bit._032_ACQUIRING_INST_ID_CODE),
			getField(Bit._033_FORWARDING_INST_ID_CODE)));
		return rev;

	} //getReversalRequest()




	//*************************************************************************
	// Structured fields
	//*************************************************************************



	/**
	 * @return The processing code, field 3, or null if not set.
	 */
	public ProcessingCode getProcessingCode()
		throws XFieldUnableToConstruct
	{
		// getField fills temp; data left null means field 3 is absent.
		Field temp = new Field();
		getField(Bit._003_PROCESSING_CODE, temp);
		return temp.data == null ? null : new ProcessingCode(temp.data);

	} //getProcessingCode()



	/**
	 * Sets the processing code, field 3; null clears it.
	 */
	public void putProcessingCode(ProcessingCode value)
	{
		// Null clears field 3 rather than storing an empty field.
		putStructuredField(Bit._003_PROCESSING_CODE, value == null ? null : value.getData());

	} //putProcessingCode(ProcessingCode)



	/**
	 * @return The POS entry mode, field 22, or null if not set.
	 */
	public PosEntryMode getPosEntryMode()
		throws XFieldUnableToConstruct
	{
		Field temp = new Field();
		getField(Bit._022_POS_ENTRY_MODE, temp);
		return temp.data == null ? null : new PosEntryMode(temp.data);

	} //getPosEntryMode()



	/**
	 * Sets the POS entry mode, field 22; null clears it.
	 */
	public void putPosEntryMode(PosEntryMode value)
	{
		putStructuredField(Bit._022_POS_ENTRY_MODE, value == null ? null : value.getData());

	} //putPosEntryMode(PosEntryMode)



	/**
	 * @return The additional amounts, field 54, or null if not set.
	 */
	public AdditionalAmounts getAdditionalAmounts()
		throws XFieldUnableToConstruct
	{
		Field temp = new Field();
		getField(Bit._054_ADDITIONAL_AMOUNTS, temp);
		return temp.data == null ? null : new AdditionalAmounts(temp.data);

	} //getAdditionalAmounts()



	/**
	 * Sets the additional amounts, field 54; null clears it.
	 */
	public void putAdditionalAmounts(AdditionalAmounts value)
	{
		putStructuredField(Bit._054_ADDITIONAL_AMOUNTS, value == null ? null : value.getData());

	} //putAdditionalAmounts(AdditionalAmounts)



	/**
	 * @return The original data elements, field 90, or null if not set.
	 */
	public OriginalDataElements getOriginalDataElements()
		throws XFieldUnableToConstruct
	{
		Field temp = new Field();
		getField(Bit._090_ORIGINAL_DATA_ELEMENTS, temp);
		return temp.data == null ? null : new OriginalDataElements(temp.data);

	} //getOriginalDataElements()



	/**
	 * Sets the original data elements, field 90; null clears it.
	 */
	public void putOriginalDataElements(OriginalDataElements value)
	{
		putStructuredField(Bit._090_ORIGINAL_DATA_ELEMENTS, value == null ? null : value.getData());

	} //putOriginalDataElements(OriginalDataElements)



	/**
	 * @return The replacement amounts, field 95, or null if not set.
	 */
	public ReplacementAmounts getReplacementAmounts()
		throws XFieldUnableToConstruct
	{
		Field temp = new Field();
		getField(Bit._095_REPLACEMENT_AMOUNTS, temp);
		return temp.data == null ? null : new ReplacementAmounts(temp.data);

	} //getReplacementAmounts()



	/**
	 * Sets the replacement amounts, field 95; null clears it.
	 */
	public void putReplacementAmounts(ReplacementAmounts value)
	{
		putStructuredField(Bit._095_REPLACEMENT_AMOUNTS, value == null ? null : value.getData());

	} //putReplacementAmounts(ReplacementAmounts)




	//*************************************************************************
	// Private methods
	//*************************************************************************



	/**
	 * Stores a copy of a structured field's data; the structured classes check their data
	 * themselves, so it is not checked again.
	 */
	private void putStructuredField(int field_nr, byte[] data)
	{
		if (data == null)
		{
			clearField(field_nr);
		}
		else
		{
			putFieldCopy(field_nr, data);
		}

	} //putStructuredField(int, byte[])



	/**
	 * Returns an independent copy, made by packing and reparsing this message with its own
	 * template and validation setting.
	 */
	private Iso8583 copy()
		throws XBelvidor
	{
		Iso8583 copy = null;

		try
		{
			copy = (Iso8583)clone();

		} catch (CloneNotSupportedException e)
		{
			throw new XSoftwareFailure("Could not copy the " + getClass().getName(), e);
		}

		// Iso8583Post.clone() reports a failed copy as null.
		if (copy == null)
		{
			throw new XSoftwareFailure("Could not copy the " + getClass().getName());
		}

		return copy;

	} //copy()



	/**
	 * Fixed length, digits only: fixedN(6) takes exactly six digits.
	 */
	private static Formatter fixedN(int length)
	{
		return new Formatter(LengthFormatter.getFixed(length), FieldFormatter.getNone(), Validator.getN());
	}

	private static Formatter fixedAn(int length)
	{
		return new Formatter(LengthFormatter.getFixed(length), FieldFormatter.getNone(), Validator.getAn());
	}

	private static Formatter fixedAns(int length)
	{
		return new Formatter(LengthFormatter.getFixed(length), FieldFormatter.getNone(), Validator.getAns());
	}

	/**
	 * Fixed length and binary; any byte value passes.
	 */
	private static Formatter fixedB(int length)
	{
		return new Formatter(LengthFormatter.getFixed(length), FieldFormatter.getNone(), Validator.getNone());
	}

	/**
	 * format_length is the number of length digits ahead of the data: 2 can state up to 99, 3 up
	 * to 999. max_length caps the data below that.
	 */
	private static Formatter varN(int format_length, int max_length)
	{
		return new Formatter(LengthFormatter.getVar(format_length, max_length), FieldFormatter.getNone(), Validator.getN());
	}

	private static Formatter varAns(int format_length, int max_length)
	{
		return new Formatter(LengthFormatter.getVar(format_length, max_length), FieldFormatter.getNone(), Validator.getAns());
	}




	//*************************************************************************
	// Nested classes
	//*************************************************************************



	/**
	 * The field definitions of a message type, and the lengths of the parts of the header that
	 * come before the message type.
	 */
	public static class Template
	{
		private int tpdu_length;
		private int header_length;
		private int system_file_length;
		private int activity_file_length;

		/** Index 0 is the bitmap, index i data element i. */
		Formatter[] formatters = new Formatter[NR_FORMATTERS];



		/**
		 * Creates a template with only the bitmap defined; every field must be added through
		 * putFieldFormatter.
		 *
		 * @param tpdu_length Length of the TPDU ahead of the message.
		 * @param header_length Length of the message header.
		 * @param system_file_length Length of the system file name in the header.
		 * @param activity_file_length Length of the activity file name in the header.
		 * @throws XInputParameterError if a length is negative.
		 */
		public Template(int tpdu_length, int header_length, int system_file_length, int activity_file_length)
			throws XInputParameterError
		{
			this(tpdu_length, header_length, system_file_length, activity_file_length, false);
		}



		/**
		 * Creates a template, optionally starting from the standard ISO 8583:1987 fields.
		 *
		 * @param use_standard_fields Set to start with the standard field definitions, so that
		 *        only fields that differ need to be put.
		 * @throws XInputParameterError if a length is negative.
		 */
		public Template(int tpdu_length, int header_length, int system_file_length, int activity_file_length,
			boolean use_standard_fields)
			throws XInputParameterError
		{
			checkLength("tpdu_length", tpdu_length);
			checkLength("header_length", header_length);
			checkLength("system_file_length", system_file_length);
			checkLength("activity_file_length", activity_file_length);

			this.tpdu_length = tpdu_length;
			this.header_length = header_length;
			this.system_file_length = system_file_length;
			this.activity_file_length = activity_file_length;

			if (use_standard_fields)
			{
				// The template gets its own array, so putFieldFormatter never changes the standard
				// one. The Formatter objects themselves are shared.
				System.arraycopy(iso_standard_formatters, 0, formatters, 0, NR_FORMATTERS);
			}
			else
			{
				// Only the bitmap is set; fields 2-128 stay null until putFieldFormatter sets
				// them.
				formatters[0] = iso_standard_formatters[0];
			}
		}



		/**
		 * Defines (or redefines) how a field is packed and checked.
		 *
		 * @param field_nr Field number, 2 to 128.
		 * @param formatter The field's formatter.
		 */
		public void putFieldFormatter(int field_nr, Formatter formatter)
		{
			// A field_nr outside 0-128 throws ArrayIndexOutOfBoundsException, and 0 replaces the
			// bitmap formatter.
			formatters[field_nr] = formatter;
		}



		/**
		 * @return The number of bytes ahead of the message type.
		 */
		int getHeaderLength()
		{
			// A TPDU of 5 and a header of 12 with no file names give 17 bytes ahead of the message
			// type.
			return tpdu_length + header_length + system_file_length + activity_file_length;
		}



		private static void checkLength(String name, int length)
			throws XInputParameterError
		{
			// Zero is allowed and means that part of the header is absent.
			if (length < 0)
			{
				throw new XInputParameterError("Iso8583.Template", name, String.valueOf(length));
			}
		}

	} //class Template



	/**
	 * Field numbers. Several fields have more than one name; names starting with P_ are private
	 * field numbers (fields of field 127).
	 */
	public static class Bit
	{
		protected Bit()
		{
		}

		public static final int _002_PAN = 2;
		public static final int _002_PRIMARY_ACCT_NR = 2;
		public static final int _003_PROCESSING_CODE = 3;
		public static final int _004_AMOUNT_TRAN = 4;
		public static final int _005_AMOUNT_SETTLE = 5;
		public static final int _006_AMOUNT_CARDHOLDER_BILL = 6;
		public static final int _007_TRAN_DATE_TIME = 7;
		public static final int _007_GMT_DATE_TIME = 7;
		public static final int _007_DATE_TIME = 7;
		public static final int _008_AMOUNT_CARDHOLDER_BILL_FEE = 8;
		public static final int _009_SETTLE_CONVERSION_RATE = 9;
		public static final int _010_CARDHOLDER_BILL_CONVERSION_RATE = 10;
		public static final int _011_SYS_TRACE_AUDIT_NR = 11;
		public static final int _012_TIME_LOCAL = 12;
		public static final int _012_LOCAL_TIME = 12;
		public static final int _013_DATE_LOCAL = 13;
		public static final int _013_LOCAL_DATE = 13;
		public static final int _014_DATE_EXPIRATION = 14;
		public static final int _015_DATE_SETTLE = 15;
		public static final int _015_DATE_SETTLEMENT = 15;
		public static final int _015_SETTLE_DATE = 15;
		public static final int _016_DATE_CONVERSION = 16;
		public static final int _017_DATE_CAPTURE = 17;
		public static final int _018_MERCHANT_TYPE = 18;
		public static final int _018_MRCH_TYPE = 18;
		public static final int _019_ACQUIRING_INST_COUNTRY_CODE = 19;
		public static final int _020_PAN_EXTENDED_COUNTRY_CODE = 20;
		public static final int _021_FORWARDING_INST_COUNTRY_CODE = 21;
		public static final int _022_POS_ENTRY_MODE = 22;
		public static final int _023_CARD_SEQ_NR = 23;
		public static final int _024_NETWORK_INTL_ID = 24;
		public static final int _025_POS_CONDITION_CODE = 25;
		public static final int _026_POS_PIN_CAPTURE_CODE = 26;
		public static final int _027_AUTH_ID_RESPONSE_LEN = 27;
		public static final int _028_AMOUNT_TRAN_FEE = 28;
		public static final int _029_AMOUNT_SETTLE_FEE = 29;
		public static final int _030_AMOUNT_TRAN_PROCESSING_FEE = 30;
		public static final int _030_AMOUNT_PROC_FEE = 30;
		public static final int _031_AMOUNT_SETTLE_PROCESSING_FEE = 31;
		public static final int _031_AMOUNT_RECON_FEE = 31;
		public static final int _032_ACQUIRING_INST_ID_CODE = 32;
		public static final int _032_ACQUIRING_INST_ID_CD = 32;
		public static final int _033_FORWARDING_INST_ID_CODE = 33;
		public static final int _033_FORWARDING_INST_ID_CD = 33;
		public static final int _034_PAN_EXTENDED = 34;
		public static final int _035_TRACK_2_DATA = 35;
		public static final int _036_TRACK_3_DATA = 36;
		public static final int _037_RETRIEVAL_REF_NR = 37;
		public static final int _037_RET_REF_NR = 37;
		public static final int _038_AUTH_ID_RSP = 38;
		public static final int _039_RSP_CODE = 39;
		public static final int _039_RSP_CODE_RSP = 39;
		public static final int _040_SERVICE_RESTRICTION_CODE = 40;
		public static final int _041_CARD_ACCEPTOR_TERM_ID = 41;
		public static final int _041_CARD_ACCEPT_TERMINAL_ID = 41;
		public static final int _042_CARD_ACCEPTOR_ID_CODE = 42;
		public static final int _042_CARD_ACCEPT_ID_CODE = 42;
		public static final int _043_CARD_ACCEPTOR_NAME_LOC = 43;
		public static final int _044_ADDITIONAL_RSP_DATA = 44;
		public static final int _045_TRACK_1_DATA = 45;
		public static final int _045_TRACK_1 = 45;
		public static final int _046_ADDITIONAL_DATA_ISO = 46;
		public static final int _047_ADDITIONAL_DATA_NATIONAL = 47;
		public static final int _048_ADDITIONAL_DATA = 48;
		public static final int _049_TRAN_CURRENCY_CODE = 49;
		public static final int _049_CODE_CURRENCY_TRAN = 49;
		public static final int _050_SETTLE_CURRENCY_CODE = 50;
		public static final int _050_CODE_CURRENCY_RECON = 50;
		public static final int _051_CARDHOLDER_BILL_CURRENCY_CODE = 51;
		public static final int _052_PIN_DATA = 52;
		public static final int _053_SECURITY_RELATED_CONTROL_INFO = 53;
		public static final int _054_ADDITIONAL_AMOUNTS = 54;
		public static final int _056_MSG_REASON_CODE = 56;
		public static final int _056_ACTION_REASON = 56;
		public static final int _056_PAYMNT_IND = 56;
		public static final int _057_AUTH_LIFE_CYCLE = 57;
		public static final int _058_AUTHORIZING_AGENT_ID = 58;
		public static final int _059_ECHO_DATA = 59;
		public static final int _064_MAC = 64;
		public static final int _066_SETTLE_CODE = 66;
		public static final int _067_EXTENDED_PAYMENT_CODE = 67;
		public static final int _068_RECEIVING_INST_COUNTRY_CODE = 68;
		public static final int _069_SETTLE_INST_COUNTRY_CODE = 69;
		public static final int _070_NETWORK_MNG_INFO_CODE = 70;
		public static final int _071_MSG_NR = 71;
		public static final int _072_MSG_NR_LAST = 72;
		public static final int _073_DATE_ACTION = 73;
		public static final int _074_CREDITS_NR = 74;
		public static final int _075_CREDITS_REVERSAL_NR = 75;
		public static final int _076_DEBITS_NR = 76;
		public static final int _077_DEBITS_REVERSAL_NR = 77;
		public static final int _078_TRANSFER_NR = 78;
		public static final int _079_TRANSFER_REVERSAL_NR = 79;
		public static final int _080_INQUIRIES_NR = 80;
		public static final int _081_AUTHS_NR = 81;
		public static final int _082_CREDITS_PROCESSING_FEE_AMOUNT = 82;
		public static final int _083_CREDITS_TRAN_FEE_AMOUNT = 83;
		public static final int _084_DEBITS_PROCESSING_FEE_AMOUNT = 84;
		public static final int _085_DEBITS_TRAN_FEE_AMOUNT = 85;
		public static final int _086_CREDITS_AMOUNT = 86;
		public static final int _087_CREDITS_REVERSAL_AMOUNT = 87;
		public static final int _088_DEBITS_AMOUNT = 88;
		public static final int _089_DEBITS_REVERSAL_AMOUNT = 89;
		public static final int _090_ORIGINAL_DATA_ELEMENTS = 90;
		public static final int _091_FILE_UPDATE_CODE = 91;
		public static final int _092_FILE_SECURITY_CODE = 92;
		public static final int _093_RSP_INDICATOR = 93;
		public static final int _094_SERVICE_INDICATOR = 94;
		public static final int _095_REPLACEMENT_AMOUNTS = 95;
		public static final int _096_MSG_SECURITY_CODE = 96;
		public static final int _097_AMOUNT_NET_SETTLE = 97;
		public static final int _098_PAYEE = 98;
		public static final int _099_SETTLE_INST_ID_CODE = 99;
		public static final int _100_RECEIVING_INST_ID_CODE = 100;
		public static final int _100_RECEIVING_INST_ID_CD = 100;
		public static final int _101_FILE_NAME = 101;
		public static final int _102_ACCOUNT_ID_1 = 102;
		public static final int _103_ACCOUNT_ID_2 = 103;
		public static final int _104_TRAN_DESCRIPTION = 104;
		public static final int _123_POS_DATA_CODE = 123;
		public static final int _128_MAC = 128;

		public static final int P_002_ORIGIN_NODE_NAME = 2;
		public static final int P_008_RETENTION_DATA = 8;
		public static final int P_009_ADDITIONAL_DATA = 9;
		public static final int P_022_STRUCTURED_DATA_REQ = 22;
		public static final int P_037_EXTRA_RSP_CODE = 37;
		public static final int P_039_ORIGINAL_RSP_CODE = 39;
		public static final int P_041_REMOTE_ADDRESS = 41;

	} //class Bit



	/**
	 * Message types and the rules that read them. The four digits of a type are the hex digits of
	 * the int: version, class, function and origin. Function 0 is a request, 1 its response, 2 an
	 * advice and 3 its response; origin 0 comes from the acquirer, 2 from the card issuer, and 1
	 * and 3 are their repeats.
	 */
	public static class MsgType
	{
		protected MsgType()
		{
		}

		public static final int AUTH_REQ = 0x0100;
		public static final int _0100_AUTH_REQ = 0x0100;
		public static final int AUTH_REQ_REP = 0x0101;
		public static final int _0101_AUTH_REQ_REP = 0x0101;
		public static final int AUTH_REQ_RSP = 0x0110;
		public static final int _0110_AUTH_REQ_RSP = 0x0110;
		public static final int AUTH_ADV = 0x0120;
		public static final int _0120_AUTH_ADV = 0x0120;
		public static final int AUTH_ADV_REP = 0x0121;
		public static final int _0121_AUTH_ADV_REP = 0x0121;
		public static final int AUTH_ADV_RSP = 0x0130;
		public static final int _0130_AUTH_ADV_RSP = 0x0130;
		public static final int TRAN_REQ = 0x0200;
		public static final int _0200_TRAN_REQ = 0x0200;
		public static final int TRAN_REQ_REP = 0x0201;
		public static final int _0201_TRAN_REQ_REP = 0x0201;
		public static final int TRAN_CMP = 0x0202;
		public static final int _0202_TRAN_CMP = 0x0202;
		public static final int TRAN_CMP_REP = 0x0203;
		public static final int _0203_TRAN_CMP_REP = 0x0203;
		public static final int TRAN_REQ_RSP = 0x0210;
		public static final int _0210_TRAN_REQ_RSP = 0x0210;
		public static final int TRAN_CMP_RSP = 0x0212;
		public static final int _0212_TRAN_CMP_RSP = 0x0212;
		public static final int TRAN_ADV = 0x0220;
		public static final int _0220_TRAN_ADV = 0x0220;
		public static final int TRAN_ADV_REP = 0x0221;
		public static final int _0221_TRAN_ADV_REP = 0x0221;
		public static final int TRAN_ADV_RSP = 0x0230;
		public static final int _0230_TRAN_ADV_RSP = 0x0230;
		public static final int ACQUIRER_FILE_UPDATE_REQ = 0x0300;
		public static final int _0300_ACQUIRER_FILE_UPDATE_REQ = 0x0300;
		public static final int ACQUIRER_FILE_UPDATE_REQ_REP = 0x0301;
		public static final int _0301_ACQUIRER_FILE_UPDATE_REQ_REP = 0x0301;
		public static final int ACQUIRER_FILE_UPDATE_REQ_RSP = 0x0310;
		public static final int _0310_ACQUIRER_FILE_UPDATE_REQ_RSP = 0x0310;
		public static final int ACQUIRER_FILE_UPDATE_ADV = 0x0320;
		public static final int _0320_ACQUIRER_FILE_UPDATE_ADV = 0x0320;
		public static final int ACQUIRER_FILE_UPDATE_ADV_REP = 0x0321;
		public static final int _0321_ACQUIRER_FILE_UPDATE_ADV_REP = 0x0321;
		public static final int ISSUER_FILE_UPDATE_ADV = 0x0322;
		public static final int _0322_ISSUER_FILE_UPDATE_ADV = 0x0322;
		public static final int ISSUER_FILE_UPDATE_ADV_REP = 0x0323;
		public static final int _0323_ISSUER_FILE_UPDATE_ADV_REP = 0x0323;
		public static final int ACQUIRER_FILE_UPDATE_ADV_RSP = 0x0330;
		public static final int _0330_ACQUIRER_FILE_UPDATE_ADV_RSP = 0x0330;
		public static final int ISSUER_FILE_UPDATE_ADV_RSP = 0x0332;
		public static final int _0332_ISSUER_FILE_UPDATE_ADV_RSP = 0x0332;
		public static final int REV_REQ = 0x0400;
		public static final int _0400_REV_REQ = 0x0400;
		public static final int REV_REQ_REP = 0x0401;
		public static final int _0401_REV_REQ_REP = 0x0401;
		public static final int REV_REQ_RSP = 0x0410;
		public static final int _0410_REV_REQ_RSP = 0x0410;
		public static final int REV_ADV = 0x0420;
		public static final int _0420_REV_ADV = 0x0420;
		public static final int REV_ADV_REP = 0x0421;
		public static final int _0421_REV_ADV_REP = 0x0421;
		public static final int REV_ADV_RSP = 0x0430;
		public static final int _0430_REV_ADV_RSP = 0x0430;
		public static final int ACQUIRER_RECON_REQ = 0x0500;
		public static final int _0500_ACQUIRER_RECON_REQ = 0x0500;
		public static final int ACQUIRER_RECON_REQ_REP = 0x0501;
		public static final int _0501_ACQUIRER_RECON_REQ_REP = 0x0501;
		public static final int ISSUER_RECON_REQ = 0x0502;
		public static final int _0502_ISSUER_RECON_REQ = 0x0502;
		public static final int ISSUER_RECON_REQ_REP = 0x0503;
		public static final int _0503_ISSUER_RECON_REQ_REP = 0x0503;
		public static final int ACQUIRER_RECON_REQ_RSP = 0x0510;
		public static final int _0510_ACQUIRER_RECON_REQ_RSP = 0x0510;
		public static final int ISSUER_RECON_REQ_RSP = 0x0512;
		public static final int _0512_ISSUER_RECON_REQ_RSP = 0x0512;
		public static final int ACQUIRER_RECON_ADV = 0x0520;
		public static final int _0520_ACQUIRER_RECON_ADV = 0x0520;
		public static final int ACQUIRER_RECON_ADV_REP = 0x0521;
		public static final int _0521_ACQUIRER_RECON_ADV_REP = 0x0521;
		public static final int ISSUER_RECON_ADV = 0x0522;
		public static final int _0522_ISSUER_RECON_ADV = 0x0522;
		public static final int ISSUER_RECON_ADV_REP = 0x0523;
		public static final int _0523_ISSUER_RECON_ADV_REP = 0x0523;
		public static final int ACQUIRER_RECON_ADV_RSP = 0x0530;
		public static final int _0530_ACQUIRER_RECON_ADV_RSP = 0x0530;
		public static final int ISSUER_RECON_ADV_RSP = 0x0532;
		public static final int _0532_ISSUER_RECON_ADV_RSP = 0x0532;
		public static final int ADMIN_REQ = 0x0600;
		public static final int _0600_ADMIN_REQ = 0x0600;
		public static final int ADMIN_REQ_REP = 0x0601;
		public static final int _0601_ADMIN_REQ_REP = 0x0601;
		public static final int ADMIN_REQ_RSP = 0x0610;
		public static final int _0610_ADMIN_REQ_RSP = 0x0610;
		public static final int ADMIN_ADV = 0x0620;
		public static final int _0620_ADMIN_ADV = 0x0620;
		public static final int ADMIN_ADV_REP = 0x0621;
		public static final int _0621_ADMIN_ADV_REP = 0x0621;
		public static final int ADMIN_ADV_RSP = 0x0630;
		public static final int _0630_ADMIN_ADV_RSP = 0x0630;
		public static final int NWRK_MNG_REQ = 0x0800;
		public static final int _0800_NWRK_MNG_REQ = 0x0800;
		public static final int NWRK_MNG_REQ_REP = 0x0801;
		public static final int _0801_NWRK_MNG_REQ_REP = 0x0801;
		public static final int NWRK_MNG_REQ_RSP = 0x0810;
		public static final int _0810_NWRK_MNG_REQ_RSP = 0x0810;

		/**
		 * These names carry their value in decimal: 802 is 0x0322, 803 is 0x0323 and 818 is
		 * 0x0332.
		 */
		public static final int _802_ISSUER_FILE_UPDT_ADV = 802;
		public static final int _803_ISSUER_FILE_UPDT_ADV_RSP = 803;
		public static final int _818_KEY_MGMT_ADV_RSP = 818;

		/** @return True for a request or an advice (function 0 or 2). */
		public static boolean isRequest(int msg_type)
		{
			// This tests bit 0 of the function digit: 0x0200 and 0x0220 are requests, 0x0210 and
			// 0x0230 responses.
			return (getFunction(msg_type) & 0x1) == 0;
		}

		/** @return True for a response to a request or to an advice (function 1 or 3). */
		public static boolean isResponse(int msg_type)
		{
			return (getFunction(msg_type) & 0x1) == 1;
		}

		/** @return True for a request that expects an answer (function 0), e.g. 0x0200. */
		public static boolean isRequestRequest(int msg_type)
		{
			return getFunction(msg_type) == 0;
		}

		/** @return True for the response to a request (function 1), e.g. 0x0210. */
		public static boolean isRequestResponse(int msg_type)
		{
			return getFunction(msg_type) == 1;
		}

		/** @return True for an advice (function 2), e.g. 0x0220. */
		public static boolean isRequestAdvice(int msg_type)
		{
			return getFunction(msg_type) == 2;
		}

		/** @return True for the response to an advice (function 3), e.g. 0x0230. */
		public static boolean isAdviceResponse(int msg_type)
		{
			return getFunction(msg_type) == 3;
		}

		/** @return True for a repeat (origin 1 or 3), e.g. 0x0221. */
		public static boolean isRepeat(int msg_type)
		{
			// This tests the low bit of the origin digit: 0x0201 and 0x0223 are repeats, 0x0200
			// and 0x0222 are not.
			return (msg_type & 0x1) == 1;
		}

		/**
		 * @return The type of the response to the given request or advice; repeats answer like
		 *         their originals, so 0x0200 and 0x0201 both give 0x0210. A response gives
		 *         itself.
		 */
		public static int getResponse(int msg_type)
		{
			// Clearing bit 0 drops the repeat, and setting 0x0010 moves the function up one.
			// 0x0201 becomes 0x0200 and then 0x0210, 0x0220 gives 0x0230, and 0x0202 gives 0x0212.
			return (msg_type & 0xfffe) | 0x0010;
		}

		/**
		 * @return The type with the repeat flag dropped, so 0x0201 gives 0x0200.
		 */
		public static int getOriginalMsgType(int msg_type)
		{
			// The 0xfffe mask also clears any bits above the four digits.
			return msg_type & 0xfffe;
		}

		/**
		 * @return True for the message types a source node sends to the transaction manager:
		 *         the requests and advices of the acquirer (including the transaction completion
		 *         0x0202) and the card issuer file update advices it passes on, and the
		 *         responses to the card issuer reconciliation messages.
		 */
		public static boolean isSourceNodeMsgType(int msg_type)
		{
			switch (msg_type)
			{
			case AUTH_REQ:
			case AUTH_REQ_REP:
			case AUTH_ADV:
			case AUTH_ADV_REP:
			case TRAN_REQ:
			case TRAN_REQ_REP:
			case TRAN_CMP:
			case TRAN_CMP_REP:
			case TRAN_ADV:
			case TRAN_ADV_REP:
			case ACQUIRER_FILE_UPDATE_REQ:
			case ACQUIRER_FILE_UPDATE_REQ_REP:
			case ACQUIRER_FILE_UPDATE_ADV:
			case ACQUIRER_FILE_UPDATE_ADV_REP:
			case ISSUER_FILE_UPDATE_ADV:
			case ISSUER_FILE_UPDATE_ADV_REP:
			case REV_REQ:
			case REV_REQ_REP:
			case REV_ADV:
			case REV_ADV_REP:
			case ACQUIRER_RECON_REQ:
			case ACQUIRER_RECON_REQ_REP:
			case ACQUIRER_RECON_ADV:
			case ACQUIRER_RECON_ADV_REP:
			// The issuer reconciliation requests and advices come from sink nodes (see
			// isSinkNodeMsgType), so only their responses count here.
			case ISSUER_RECON_REQ_RSP:
			case ISSUER_RECON_ADV_RSP:
			case ADMIN_REQ:
			case ADMIN_REQ_REP:
			case ADMIN_ADV:
			case ADMIN_ADV_REP:
			case NWRK_MNG_REQ:
			case NWRK_MNG_REQ_REP:
				return true;
			}
			return false;
		}

		/**
		 * @return True for the message types that a sink node originates, the card issuer
		 *         reconciliation requests and advices (0x0502, 0x0522 and their repeats).
		 */
		public static boolean isSinkNodeMsgType(int msg_type)
		{
			switch (msg_type)
			{
			case ISSUER_RECON_REQ:
			case ISSUER_RECON_REQ_REP:
			case ISSUER_RECON_ADV:
			case ISSUER_RECON_ADV_REP:
				return true;
			}
			return false;
		}

		/**
		 * @return The four digit text of a message type, e.g. "0200".
		 */
		public static String toString(int msg_type)
		{
			// The mask keeps four hex digits, and the padding restores leading zeros: 0x0200
			// prints as "200" and is padded to "0200". Hex letters come out lower case.
			String digits = Integer.toHexString(msg_type & 0xffff);
			return "0000".substring(digits.length()) + digits;
		}

		/**
		 * @return The four ASCII digits of a message type, e.g. {'0','2','0','0'}.
		 */
		public static byte[] toByteArray(int msg_type)
		{
			byte[] data = new byte[4];
			// This getBytes form takes the low byte of each character, and toString always yields
			// four characters.
			toString(msg_type).getBytes(0, 4, data, 0);
			return data;
		}

		/** The third digit: 0 request, 1 request response, 2 advice, 3 advice response. */
		private static int getFunction(int msg_type)
		{
			// 0x0230 >> 4 is 0x023, masked to 3, an advice response.
			return (msg_type >> 4) & 0x0f;
		}

	} //class MsgType



	/**
	 * Transaction types, the first two digits of the processing code (field 3). The first digit
	 * gives the group: 0-1 debits, 2 credits, 3 inquiries, 4 transfers, 5 payments and 9
	 * administrative transactions.
	 */
	public static class TranType
	{
		protected TranType()
		{
		}

		public static final String GOODS_AND_SERVICES = "00";
		public static final String _00_GOODS_AND_SERVICES = "00";
		public static final String WITHDRAWAL = "01";
		public static final String _01_WITHDRAWAL = "01";
		public static final String DEBIT_ADJUSTMENT = "02";
		public static final String _02_DEBIT_ADJUSTMENT = "02";
		public static final String CHECK_GUARANTEE = "03";
		public static final String _03_CHECK_GUARANTEE = "03";
		public static final String REFUND = "04";
		public static final String _04_REFUND = "04";
		public static final String GOODS_AND_SERVICES_WITH_CASH = "09";
		public static final String _09_GOODS_AND_SERVICES_WITH_CASH = "09";
		public static final String RETURNS = "20";
		public static final String _20_RETURNS = "20";
		public static final String DEPOSIT = "21";
		public static final String _21_DEPOSIT = "21";
		public static final String CREDIT_ADJUSTMENT = "22";
		public static final String _22_CREDIT_ADJUSTMENT = "22";
		public static final String AVAILABLE_FUNDS_INQUIRY = "30";
		public static final String _30_AVAILABLE_FUNDS_INQUIRY = "30";
		public static final String BALANCE_INQUIRY = "31";
		public static final String _31_BALANCE_INQUIRY = "31";
		public static final String CARDHOLDER_ACCOUNTS_TRANSFER = "40";
		public static final String _40_CARDHOLDER_ACCOUNTS_TRANSFER = "40";

		public static boolean isDebit(String tran_type)
		{
			// Only the first character is tested, so "01" and "1x" are both debits.
			return isGroup(tran_type, '0') || isGroup(tran_type, '1');
		}

		public static boolean isCredit(String tran_type)
		{
			return isGroup(tran_type, '2');
		}

		public static boolean isInquiry(String tran_type)
		{
			return isGroup(tran_type, '3');
		}

		public static boolean isTransfer(String tran_type)
		{
			return isGroup(tran_type, '4');
		}

		public static boolean isPayment(String tran_type)
		{
			return isGroup(tran_type, '5');
		}

		public static boolean isAdministration(String tran_type)
		{
			return isGroup(tran_type, '9');
		}

		/** A null or empty type belongs to no group. */
		private static boolean isGroup(String tran_type, char first_digit)
		{
			// A null or empty type gives false for every group.
			return tran_type != null && tran_type.length() > 0 && tran_type.charAt(0) == first_digit;
		}

	} //class TranType



	/**
	 * Response codes (field 39).
	 */
	public static class RspCode
	{
		protected RspCode()
		{
		}

		public static final String _00_SUCCESSFUL = "00";
		public static final String _01_REFER_TO_CARD_ISSUER = "01";
		public static final String _02_REFER_TO_CARD_ISSUER_SPECIAL = "02";
		public static final String _03_INVALID_MERCHANT = "03";
		public static final String _04_PICK_UP_CARD = "04";
		public static final String _05_DO_NOT_HONOR = "05";
		public static final String _06_ERROR = "06";
		public static final String _07_PICK_UP_CARD_SPECIAL = "07";
		public static final String _08_HONOR_WITH_ID = "08";
		public static final String _09_REQUEST_IN_PROGRESS = "09";
		public static final String _10_APPROVED_PARTIAL = "10";
		public static final String _11_APPROVED_VIP = "11";
		public static final String _12_INVALID_TRAN = "12";
		public static final String _13_INVALID_AMOUNT = "13";
		public static final String _14_INVALID_CARD_NUMBER = "14";
		public static final String _15_NO_SUCH_ISSUER = "15";
		public static final String _16_APPROVED_UPDATE_TRACK_3 = "16";
		public static final String _17_CUSTOMER_CANCELLATION = "17";
		public static final String _18_CUSTOMER_DISPUTE = "18";
		public static final String _19_RE_ENTER_TRAN = "19";
		public static final String _20_INVALID_RSP = "20";
		public static final String _21_NO_ACTION_TAKEN = "21";
		public static final String _22_SUSPECTED_MALFUNCTION = "22";
		public static final String _23_UNACCEPTABLE_TRAN_FEE = "23";
		public static final String _24_FILE_UPDATE_NAME_NOT_SUPPORTED = "24";
		public static final String _25_UNABLE_TO_LOCATE_RECORD = "25";
		public static final String _26_DUPLICATE_RECORD = "26";
		public static final String _27_FILE_UPDATE_FIELD_EDIT_ERROR = "27";
		public static final String _28_FILE_UPDATE_FILE_LOCKED = "28";
		public static final String _29_FILE_UPDATE_UNSUCCESSFUL = "29";
		public static final String _30_FORMAT_ERROR = "30";
		public static final String _31_BANK_NOT_SUPPORTED = "31";
		public static final String _32_COMPLETED_PARTIALLY = "32";
		public static final String _33_EXPIRED_CARD_PICK_UP = "33";
		public static final String _34_SUSPECTED_FRAUD_PICK_UP = "34";
		public static final String _35_CONTACT_ACQUIRER_PICK_UP = "35";
		public static final String _36_RESTRICTED_CARD_PICK_UP = "36";
		public static final String _37_CALL_ACQUIRER_SECURITY_PICK_UP = "37";
		public static final String _38_PIN_TRIES_EXCEEDED_PICK_UP = "38";
		public static final String _39_NO_CREDIT_ACCOUNT = "39";
		public static final String _40_FUNCTION_NOT_SUPPORTED = "40";
		public static final String _41_LOST_CARD = "41";
		public static final String _42_NO_UNIVERSAL_ACCOUNT = "42";
		public static final String _43_STOLEN_CARD = "43";
		public static final String _44_NO_INVESTMENT_ACCOUNT = "44";
		public static final String _51_NOT_SUFFICIENT_FUNDS = "51";
		public static final String _52_NO_CHECK_ACCOUNT = "52";
		public static final String _53_NO_SAVINGS_ACCOUNT = "53";
		public static final String _54_EXPIRED_CARD = "54";
		public static final String _55_INCORRECT_PIN = "55";
		public static final String _56_NO_CARD_RECORD = "56";
		public static final String _57_TRAN_NOT_PERMITTED_TO_CARDHOLDER = "57";
		public static final String _58_TRAN_NOT_PERMITTED_ON_TERMINAL = "58";
		public static final String _59_SUSPECTED_FRAUD = "59";
		public static final String _60_CONTACT_ACQUIRER = "60";
		public static final String _61_EXCEEDS_WITHDRAWAL_LIMIT = "61";
		public static final String _62_RESTRICTED_CARD = "62";
		public static final String _63_SECURITY_VIOLATION = "63";
		public static final String _64_ORIGINAL_AMOUNT_INCORRECT = "64";
		public static final String _65_EXCEEDS_WITHDRAWAL_FREQUENCY = "65";
		public static final String _66_CALL_ACQUIRER_SECURITY = "66";
		public static final String _67_HARD_CAPTURE = "67";
		public static final String _68_RESPONSE_RECEIVED_TOO_LATE = "68";
		public static final String _75_PIN_TRIES_EXCEEDED = "75";
		public static final String _77_INTERVENE_BANK_APPROVAL_REQUIRED = "77";
		public static final String _78_INTERVENE_BANK_APPROVAL_REQUIRED_PARTIAL = "78";
		public static final String _90_CUTOFF_IN_PROGRESS = "90";
		public static final String _91_ISSUER_OR_SWITCH_INOPERATIVE = "91";
		public static final String _92_ROUTING_ERROR = "92";
		public static final String _93_VIOLATION_OF_LAW = "93";
		public static final String _94_DUPLICATE_TRANMISSION = "94";
		public static final String _95_RECONCILE_ERROR = "95";
		public static final String _96_SYSTEM_ERROR = "96";

		/** Extended response code: a reversal that must not be retried. */
		public static final String _9196_DO_NOT_RETRY_REVERSAL = "9196";

		/** The codes that approve a transaction, in whole or in part. */
		private static final List<String> approval_codes = new ArrayList<String>(Arrays.asList(new String[] {
			_00_SUCCESSFUL, _08_HONOR_WITH_ID, _10_APPROVED_PARTIAL, _11_APPROVED_VIP, _16_APPROVED_UPDATE_TRACK_3 }));

		/**
		 * @return A new list of the approving response codes.
		 */
		public static List<String> getApprovalCodes()
		{
			return new ArrayList<String>(approval_codes);
		}

		/** @return True if the code approves the transaction; false for null. */
		public static boolean isApprove(String rsp_code)
		{
			// An exact match is needed: "0" or " 00" does not approve.
			return rsp_code != null && approval_codes.contains(rsp_code);
		}

		/**
		 * @return True if the code asks for the issuer to intervene (77, 78), so the outcome is
		 *         not yet final.
		 */
		public static boolean isInterveneRspCode(String rsp_code)
		{
			// equals is called on the constant, so a null code gives false.
			return _77_INTERVENE_BANK_APPROVAL_REQUIRED.equals(rsp_code)
				|| _78_INTERVENE_BANK_APPROVAL_REQUIRED_PARTIAL.equals(rsp_code);
		}

		/**
		 * @return True if the code declines the transaction: any code that neither approves nor
		 *         asks for intervention; false for null.
		 */
		public static boolean isDecline(String rsp_code)
		{
			// Any other non-null code declines, including codes not listed in this class.
			return rsp_code != null && !isApprove(rsp_code) && !isInterveneRspCode(rsp_code);
		}

		/** @return True if the code says the issuer or the switch is inoperative (91). */
		public static boolean isSwitchInoperative(String rsp_code)
		{
			return _91_ISSUER_OR_SWITCH_INOPERATIVE.equals(rsp_code);
		}

	} //class RspCode



	/**
	 * Account types, the from and to account of the processing code. The first digit gives the
	 * kind of account.
	 */
	public static class AccountType
	{
		protected AccountType()
		{
		}

		public static final String DEFAULT_UNSPECIFIED = "00";
		public static final String _00_DEFAULT_UNSPECIFIED = "00";
		public static final String SAVINGS = "10";
		public static final String _10_SAVINGS = "10";
		public static final String CHECK = "20";
		public static final String _20_CHECK = "20";
		public static final String CREDIT = "30";
		public static final String _30_CREDIT = "30";
		public static final String UNIVERSAL = "40";
		public static final String _40_UNIVERSAL = "40";
		public static final String INVESTMENT = "50";
		public static final String _50_INVESTMENT = "50";

		public static boolean isDefault(String account_type)
		{
			return DEFAULT_UNSPECIFIED.equals(account_type);
		}

		public static boolean isSavings(String account_type)
		{
			return isKind(account_type, '1');
		}

		public static boolean isCheck(String account_type)
		{
			return isKind(account_type, '2');
		}

		public static boolean isCredit(String account_type)
		{
			return isKind(account_type, '3');
		}

		public static boolean isUniversal(String account_type)
		{
			return isKind(account_type, '4');
		}

		public static boolean isInvestment(String account_type)
		{
			return isKind(account_type, '5');
		}

		private static boolean isKind(String account_type, char first_digit)
		{
			return account_type != null && account_type.length() > 0 && account_type.charAt(0) == first_digit;
		}

	} //class AccountType



	/**
	 * Amount types of the additional amounts (field 54).
	 */
	public static class AmtType
	{
		protected AmtType()
		{
		}

		public static final String _01_LEDGER_BALANCE = "01";
		public static final String _02_AVAILABLE_BALANCE = "02";
		public static final String _40_AMOUNT_CASH = "40";
		/** Shares "40" with _40_AMOUNT_CASH: the cash part of a completed transaction. */
		public static final String _40_COMPLETION_AMOUNT = "40";

	} //class AmtType



	/**
	 * The sign of a signed amount: C (credit) for zero and up, D (debit) below zero.
	 */
	public static class Sign
	{
		protected Sign()
		{
		}

		public static final String CREDIT = "C";
		public static final String DEBIT = "D";

		/**
		 * @return "C" for an amount of zero or more, "D" for a negative amount.
		 */
		public static String get(double amount)
		{
			// Zero gives "C".
			return amount < 0 ? DEBIT : CREDIT;
		}

		/**
		 * @return -1 for a debit sign ("D" or "-"), 1 for any other sign.
		 */
		public static int get(String sign)
		{
			// Null and lower-case "d" count as credit and give 1.
			return (DEBIT.equals(sign) || "-".equals(sign)) ? -1 : 1;
		}

	} //class Sign



	/**
	 * Message reason codes (field 56).
	 */
	public static class MsgReason
	{
		protected MsgReason()
		{
		}

		public static final String _1003_ISSUER_GENERATED = "1003";
		public static final String _1006_COMPLETED_PARTIALLY = "1006";
		public static final String _4001_DEFAULT = "4001";

	} //class MsgReason



	/**
	 * Authorization capabilities of a sink node.
	 */
	public static class AuthCapability
	{
		protected AuthCapability()
		{
		}

		public static final int _1_BALANCES_STAND_IN = 1;
		public static final int _2_FULL = 2;
		public static final int _3_NONE = 3;
		public static final int _4_VELOCITIES_STAND_IN = 4;

	} //class AuthCapability



	/**
	 * Network management information codes (field 70).
	 */
	public static class NwrkMngInfoCode
	{
		protected NwrkMngInfoCode()
		{
		}

		public static final String SIGN_ON = "001";
		public static final String _001_SIGN_ON = "001";
		public static final String SIGN_OFF = "002";
		public static final String _002_SIGN_OFF = "002";
		public static final String KEY_CHANGE = "101";
		public static final String _101_KEY_CHANGE = "101";
		public static final String CUTOVER = "201";
		public static final String _201_CUTOVER = "201";
		public static final String ECHO_TEST = "301";
		public static final String _301_ECHO_TEST = "301";

	} //class NwrkMngInfoCode

} //class Iso8583
