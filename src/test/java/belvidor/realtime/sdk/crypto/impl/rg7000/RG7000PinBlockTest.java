package belvidor.realtime.sdk.crypto.impl.rg7000;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import belvidor.realtime.sdk.crypto.PinBlockFormat;

/**
 * PIN blocks in the formats the RG7000 implementation names, as it puts them into a PIN translation
 * request (command CC) and as they are read back from that request.
 */
public class RG7000PinBlockTest
{
	private static final String PAN       = "4000001234567899";
	private static final String PIN_BLOCK = "0412AC89ABCDEF67";
	private static final String ZPK       = "U0123456789ABCDEFFEDCBA9876543210";

	/** The formats the RG7000 implementation names, with the HSM's code for each. */
	private static final PinBlockFormat[] FORMATS = {
		PinBlockFormat.ANSI_X98, PinBlockFormat.DOCUTEL_1, PinBlockFormat.OEM_1, PinBlockFormat.VISA_4,
		PinBlockFormat.ISO_1, PinBlockFormat.EMV_STANDARD, PinBlockFormat.EUROPAYMC_PAYNOWPAYLATER,
		PinBlockFormat.EMV_VISA_WITHOUTCURRENTPIN, PinBlockFormat.EMV_VISA_WITHCURRENTPIN,
		PinBlockFormat.AS2805_3_FORMAT_8 };
	/**
	 * CODES[i] is the HSM code of FORMATS[i]; both arrays must keep the same length and order.
	 */
	private static final String[] CODES = { "01", "02", "03", "04", "05", "34", "35", "41", "42", "46" };

	private final RG7000DesKeyImpl impl = new RG7000DesKeyImpl();

	/**
	 * Source and destination take the same key and the same format code, so across formats only
	 * the code and the account number change.
	 */
	private RG7000Request translationRequest(String format_code, String account_number)
	{
		RG7000Request req = new RG7000Request(CommandCode.CC_TRANSLATE_PIN_FROM_ZPK_ZPK);
		req.putField(FieldName.SOURCE_ZPK, ZPK);
		req.putField(FieldName.DESTINATION_ZPK, ZPK);
		req.putField(FieldName.MAXIMUM_PIN_LENGTH, "12");
		req.putField(FieldName.SOURCE_PIN_BLOCK, PIN_BLOCK);
		req.putField(FieldName.SOURCE_PIN_BLOCK_FORMAT, format_code);
		req.putField(FieldName.DESTINATION_PIN_BLOCK_FORMAT, format_code);
		req.putField(FieldName.ACCOUNT_NUMBER, account_number);
		return req;
	}

	@Test
	public void eachFormatHasItsHsmCode() throws Exception
	{
		for (int i = 0; i < FORMATS.length; i++)
		{
			assertEquals(FORMATS[i].getValue(), CODES[i], impl.getRG7000PinBlockFormat(FORMATS[i]));
		}
	}

	@Test
	public void visa4AccountNumberDropsCheckDigitAndIsLeftPaddedWithF()
	{
		// VISA_4 drops the final check digit 9 of the 16 digits and pads the remaining 15 on the
		// left with three F, which gives 18 characters.
		assertEquals("FFF400000123456789", impl.formatPan(PAN, PinBlockFormat.VISA_4));
	}

	@Test
	public void otherFormatsTakeTwelveAccountDigits()
	{
		// Only the length is checked, not which twelve digits are taken.
		assertEquals(12, impl.formatPan(PAN, PinBlockFormat.ANSI_X98).length());
	}

	@Test
	public void pinBlockReadsBackInEveryFormat() throws Exception
	{
		for (PinBlockFormat format : FORMATS)
		{
			String code           = impl.getRG7000PinBlockFormat(format);
			String account_number = impl.formatPan(PAN, format);

			RG7000Request read = new RG7000Request();
			// The request goes through its message form and back. The VISA_4 account number is 18
			// characters and the others are 12, and each must come back whole.
			read.fromMsg(translationRequest(code, account_number).toMsg());

			// The format's value is the failure message, so a failing assertion names its format.
			assertEquals(format.getValue(), "CC", read.getCommand());
			assertEquals(format.getValue(), PIN_BLOCK, read.getField(FieldName.SOURCE_PIN_BLOCK));
			assertEquals(format.getValue(), code, read.getField(FieldName.SOURCE_PIN_BLOCK_FORMAT));
			assertEquals(format.getValue(), code, read.getField(FieldName.DESTINATION_PIN_BLOCK_FORMAT));
			assertEquals(format.getValue(), account_number, read.getField(FieldName.ACCOUNT_NUMBER));
		}
	}
}
