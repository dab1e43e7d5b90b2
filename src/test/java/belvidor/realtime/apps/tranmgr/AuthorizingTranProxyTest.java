package belvidor.realtime.apps.tranmgr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * What the proxy gives an authorizing application of the transaction it wraps.
 */
public class AuthorizingTranProxyTest
{
    @Test
    public void theLocalTransactionDateTimeIsTheTerminalsLocalDateAndTime() throws Exception
    {
        Tran tran = new Tran();
        // transmitted at 12:00 GMT (field 7), at 14:30 local time at the terminal (fields 12 and 13)
        tran.db.gmt_date_time = "0101120000";
        tran.db.time_local = "143000";
        tran.db.date_local = "0101";
        assertEquals("0101143000", new AuthorizingTranProxy(tran).getLocalTransactionDateTime().get("MMddHHmmss"));
    }
}
