package belvidor.realtime.apps.tranmgr.tbp;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidTranCountError;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown to indicate that one of the TM tran count table rows has an invalid count.
 * 
 */
@SuppressWarnings("serial")
public class XTmInvalidTranCount extends XBelvidor {
    /**
     * Creates a new exception with the supplied details.
     * 
     * @param categoryDate the date of the count (in format yyyyMMdd)
     * @param category transaction count category
     * @param messageType ISO message type (e.g. 1200)
     * @param tranType ISO tran type
     */
    public XTmInvalidTranCount(String categoryDate, String category, int messageType, String tranType) {
        // Records the same event as the manager's invalid count check but gives no participant ID,
        // so the event has four values where the manager gives five.
        super(new TranmgrInvalidTranCountError(new AContext[] { 
                new ApplicationContext("Transaction Manager")}, 
                new Object[] { categoryDate, category, "" + messageType, tranType }));
    }
}
