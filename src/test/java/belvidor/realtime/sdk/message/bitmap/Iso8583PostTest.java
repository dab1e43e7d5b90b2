package belvidor.realtime.sdk.message.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Packing and unpacking of an Iso8583Post, and rejection of field values that fail validation.
 */
public class Iso8583PostTest
{
	/**
	 * Fields 2 and 39 and private field 3 are left unset, for the checks that unpacking sets
	 * nothing extra.
	 */
	private static Iso8583Post build0200() throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.putMsgType(Iso8583.MsgType._0200_TRAN_REQ);
		msg.putField(3, "001000");
		msg.putField(4, "000000010000");
		msg.putField(7, "0101120000");
		msg.putField(11, "123456");
		msg.putField(12, "120000");
		msg.putField(13, "0101");
		msg.putField(22, "051");
		msg.putField(28, "C00000150");
		msg.putField(41, "TERM0001");
		msg.putField(42, "MERCHANT0000001");
		msg.putField(49, "840");
		msg.putField(102, "1234567890");
		msg.putField(123, "A10101211144101");
		msg.putPrivField(2, "SWITCHKEY-000123");
		msg.putPrivField(33, "6000");
		return msg;
	}

	private static Iso8583Post unpack(byte[] data) throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.fromMsg(data);
		return msg;
	}

	@Test
	public void packedMessageStartsWithTheMessageType() throws Exception
	{
		byte[] data = build0200().toMsg();

		// The packed form begins with the message type as four ASCII digits.
		assertEquals("0200", new String(data, 0, 4, "US-ASCII"));
	}

	@Test
	public void unpackedMessageHasTheSameMessageType() throws Exception
	{
		Iso8583Post msg = unpack(build0200().toMsg());

		// The type as a number reads its digits as hex, 0x0200, and as text "0200".
		assertEquals(0x0200, msg.getMsgType());
		assertEquals("0200", msg.getMessageType());
	}

	@Test
	public void unpackedMessageHasTheSameFields() throws Exception
	{
		Iso8583Post sent = build0200();
		Iso8583Post received = unpack(sent.toMsg());

		int[] field_nrs = { 3, 4, 7, 11, 12, 13, 22, 28, 41, 42, 49, 102, 123 };
		for (int field_nr : field_nrs)
		{
			assertEquals("field " + field_nr, sent.getField(field_nr), received.getField(field_nr));
		}
		assertFalse(received.isFieldSet(2));
		assertFalse(received.isFieldSet(39));
	}

	@Test
	public void unpackedMessageHasTheSamePrivateFields() throws Exception
	{
		Iso8583Post received = unpack(build0200().toMsg());

		assertEquals("SWITCHKEY-000123", received.getPrivField(2));
		assertEquals("6000", received.getPrivField(33));
		assertFalse(received.isPrivFieldSet(3));
	}

	@Test
	public void repackingAnUnpackedMessageGivesTheSameBytes() throws Exception
	{
		byte[] data = build0200().toMsg();

		// Equal bytes show that unpacking keeps every field's value and format.
		assertTrue(java.util.Arrays.equals(data, unpack(data).toMsg()));
	}

	@Test
	public void nonNumericValueInNumericFieldIsRefused() throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		try
		{
			// Twelve characters, only the last not a digit, so it is the content and not the
			// length that is refused.
			msg.putField(4, "00000001000A");
			fail("field 4 accepted a non-numeric amount");
		}
		catch (XBitmapFieldUpdateFailure e)
		{
			// The field number is text, so private fields can be reported as "127.n".
			assertEquals("4", e.getFieldNr());
		}
		// A refused value leaves the field unset.
		assertFalse(msg.isFieldSet(4));
	}

	@Test
	public void nonNumericValueInNumericPrivateFieldIsRefusedAsField127() throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		try
		{
			msg.putPrivField(33, "60A0");
			fail("private field 33 accepted a non-numeric extended tran type");
		}
		catch (XBitmapFieldUpdateFailure e)
		{
			assertEquals("127.33", e.getFieldNr());
		}
		assertFalse(msg.isPrivFieldSet(33));
	}

	@Test
	public void serviceStationDataPrivateFieldTakesDigitsAndRefusesOtherText() throws Exception
	{
		// vehicle usage 1, odometer 012345, one fuel product of 22 digits and two empty (blank) ones
		String blank = "                      ";
		// 1 + 6 + 22 + 22 + 22 = 73 characters; the two blank products are all spaces.
		String service_station_data = "1" + "012345" + "0112345678901234567890" + blank + blank;
		Iso8583Post sent = build0200();
		sent.putPrivField(5, service_station_data);

		assertEquals(service_station_data, unpack(sent.toMsg()).getPrivField(5));

		Iso8583Post msg = new Iso8583Post();
		try
		{
			// Replacing every '0' with 'X' keeps the length at 73, so only the non-digits can
			// cause the refusal.
			msg.putPrivField(5, service_station_data.replace('0', 'X'));
			fail("private field 5 accepted non-numeric service station data");
		}
		catch (XBitmapFieldUpdateFailure e)
		{
			assertEquals("127.5", e.getFieldNr());
		}
		// A fresh message, so this shows the refused put stored nothing.
		assertFalse(msg.isPrivFieldSet(5));
	}
}
