package belvidor.realtime.sdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * The PIN block format of a PIN key as the key store and the key contents use it.
 */
public class PinBlockFormatTest
{
	/** The formats a stored key can have, in the order of their store codes 0 to 13. */
	private static final PinBlockFormat[] STORED_FORMATS = {
		PinBlockFormat.NONE, PinBlockFormat.ANSI_X98, PinBlockFormat.ISO_1, PinBlockFormat.VISA_2,
		PinBlockFormat.VISA_3, PinBlockFormat.VISA_4, PinBlockFormat.IBM_4704, PinBlockFormat.IBM_3621,
		PinBlockFormat.OEM_1, PinBlockFormat.ECI_2, PinBlockFormat.ECI_3, PinBlockFormat.DOCUTEL_1,
		PinBlockFormat.DOCUTEL_3, PinBlockFormat.AS2805_3_FORMAT_8 };

	@Test
	public void everyStoredFormatHasItsOwnCode()
	{
		// The index into STORED_FORMATS is the store code, so reordering the array changes the
		// expected codes.
		for (int code = 0; code < STORED_FORMATS.length; code++)
		{
			assertEquals(code, DesKeyContents.mapPinBlockFormatToDb(STORED_FORMATS[code]));
		}
	}

	@Test
	public void everyStoredFormatReadsBackAsItself() throws Exception
	{
		for (PinBlockFormat format : STORED_FORMATS)
		{
			assertSame(format, DesKeyContents.mapPinBlockFormatFromDb(DesKeyContents.mapPinBlockFormatToDb(format)));
		}
	}

	@Test
	public void missingFormatIsStoredAsNone() throws Exception
	{
		// Null is stored with the code of NONE, so it reads back as NONE and not as null.
		assertSame(PinBlockFormat.NONE, DesKeyContents.mapPinBlockFormatFromDb(DesKeyContents.mapPinBlockFormatToDb(null)));
	}

	@Test(expected = XInvalidParameter.class)
	public void emvFormatCannotBeStoredWithAKey()
	{
		// The method declares no checked exception, so this refusal is unchecked; EMV_STANDARD has
		// no store code.
		DesKeyContents.mapPinBlockFormatToDb(PinBlockFormat.EMV_STANDARD);
	}

}
