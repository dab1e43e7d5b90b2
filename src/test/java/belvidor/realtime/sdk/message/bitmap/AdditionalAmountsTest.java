package belvidor.realtime.sdk.message.bitmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Adding and replacing records of an AdditionalAmounts list.
 */
public class AdditionalAmountsTest
{
	@Test
	public void matchingRecordIsReplacedInAFullList() throws Exception
	{
		AdditionalAmounts amounts = new AdditionalAmounts();
		for (int i = 1; i <= 6; i++)
		{
			amounts.addAdditionalAmount(new AdditionalAmount("10", "0" + i, "840", 100.0));
		}

		assertEquals(2, amounts.addOrReplaceAdditionalAmount(new AdditionalAmount("10", "03", "840", 500.0)));
		assertEquals(6, amounts.getNrAdditionalAmounts());
		assertEquals("000000000500", amounts.getAdditionalAmount(2).getAmount());
	}
}
