package belvidor.realtime.sdk.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * The parity of a DES key as the key store and the key contents use it.
 */
public class ParityTest
{
	/**
	 * Everything but the parity is a valid double length zone KWP, so a refusal here comes from
	 * the parity alone.
	 */
	private static DesKeyContents volatileKwp(Parity parity) throws Exception
	{
		return new DesKeyContents("TEST KWP", null, null, null, null, null, DesKeyLength.DOUBLE, DesKeyType.KWP, parity,
				DesKeyDomain.ZONE, PinBlockFormat.ANSI_X98, true, null, DesKeyVariant.NONE);
	}

	@Test
	public void everyParityReadsBackAsItself() throws Exception
	{
		for (Parity parity : new Parity[] { Parity.ODD, Parity.EVEN, Parity.NONE })
		{
			// assertSame, as the stored code must map back to the very constant.
			assertSame(parity, DesKeyContents.mapParityFromDb(DesKeyContents.mapParityToDb(parity)));
		}
	}

	@Test(expected = XInvalidParameter.class)
	public void unknownStoredParityIsRefused() throws Exception
	{
		// A stored code that no parity maps to is refused, not read as a default.
		DesKeyContents.mapParityFromDb(3);
	}

	@Test(expected = XInvalidParameter.class)
	public void desKeyRefusesNoParityAtAll() throws Exception
	{
		// Null is refused; NONE is how a key states that it has no parity.
		volatileKwp(null);
	}

}
