package belvidor.realtime.sdk.currency;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CurrencyCurrencyZeroRate;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 *
 * An exception to be thrown when a currency rate is zero.
 *
 */

public class XCurrencyZeroRate extends XBelvidor
{
    /**
     * Instantiate and initialize a XCurrencyZeroRate object.
     * @param currency_code The currency code with the rate of zero. 
     */
    public XCurrencyZeroRate(String currency_code)
    {
        // The detail array carries the zero-rate code into the event record.
        String[] detail = {currency_code};
        AEventRecord event = new CurrencyCurrencyZeroRate(detail);
        super.setEventRecord(event);
    }
}
