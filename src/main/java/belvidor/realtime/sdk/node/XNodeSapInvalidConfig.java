/*
 * Exception for an invalid SAP driver configuration: the field, the value and the expected format
 * become the record's details, and the SAP name, when given, becomes a context.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeSapInvalidConfig;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a sap drivers configuration is invalid.
 *
 */
class XNodeSapInvalidConfig extends XBelvidor {
    public XNodeSapInvalidConfig(String sap_name, String invalid_field, String invalid_value, String format) {
        AEventRecord event_record = new NodeSapInvalidConfig(new String[] {invalid_field, invalid_value, format});
        // A null sap_name skips the SapContext, so the record still carries its three details.
        if (sap_name != null)
        { event_record.addContext(new SapContext(sap_name)); }
        super.setEventRecord(event_record);
    }
}
