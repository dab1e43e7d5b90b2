/*
 * Exception for a SAP that is not configured; the SAP name is always wrapped in a SapContext
 * passed to the NodeSapNotConfigured record at construction.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeSapNotConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a SAP is not configured.
 *
 */
class XNodeSapNotConfigured extends XBelvidor {
    public XNodeSapNotConfigured(String sap_name) {
        AEventRecord event_record = new NodeSapNotConfigured(new AContext[] { new SapContext(sap_name)});
        super.setEventRecord(event_record);
    }
}
