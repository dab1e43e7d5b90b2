package belvidor.realtime.sdk.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A key block template as the IPEK export puts it into the HSM request.
 */
public class KeyBlockTemplateTest
{
	@Test
	public void templateIsSentAsHexWithItsLengthInBytes()
	{
		KeyBlockTemplate template = new KeyBlockTemplate(new byte[] { 0x00, 0x1F, (byte) 0xA0, (byte) 0xFF }, 1, 2, 3);
		assertEquals("001FA0FF", template.getKeyBlockAsHex());
		assertEquals(4, template.getKeyBlockLength());
	}
}
