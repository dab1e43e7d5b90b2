package belvidor.realtime.sdk.currency;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CurrencyCurrencyCodeNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 *
 * An exception to be thrown when a currency is not found.
 *
 */

public class XCurrencyNotFound extends XBelvidor
{

    /**
     * Instantiate and initialize a XCurrencyNotFound object.
     * @param currency_code The currency code that was not found. 
     */
    public XCurrencyNotFound(String currency_code)
    {
        // The detail array carries the missing code into the event record.
        String[] detail = {currency_code};
        AEventRecord event = new CurrencyCurrencyCodeNotFound(detail);
        super.setEventRecord(event);
    }

}
