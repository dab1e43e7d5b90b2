/*
 * Handles online authorizations, which never need a source or sink completion, so
 * processBeforeResponding goes straight to reversal, advice, notifications or final state. The
 * original data elements it builds always name message type 256.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;

/**
 * Online authorization event handler.
 */
class EventHandlerOnlineAuth extends EventHandlerOnline
{
    protected boolean isSourceNodeCompletionRequired(Tran t) 
    {
        return false;
    }
    
    protected boolean isSinkNodeCompletionRequired(Tran t) 
    {
        return false;
    }

    protected void setSinkNodeOriginalDataElements(Tran t) throws XFieldUnableToConstruct
    {
        OriginalDataElements data = new OriginalDataElements(
            256,
            t.db.sink_node_req_sys_trace,
            t.db.gmt_date_time,
            t.db.sink_node_acquiring_inst,
            t.db.sink_node_forwarding_inst);
        t.db.sink_node_original_data = data.toString();
    }
}
