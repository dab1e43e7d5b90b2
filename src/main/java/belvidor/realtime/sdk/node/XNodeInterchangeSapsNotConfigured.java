/*
 * Exception for an interchange that has no SAPs configured; the interchange name travels as an
 * InterchangeContext supplied when the NodeNoSapsConfigured record is built, not as a detail
 * string.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoSapsConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when an interchange has no SAPs configured.
 */
class XNodeInterchangeSapsNotConfigured extends XBelvidor {
    public XNodeInterchangeSapsNotConfigured(String interchange_name) {
        super.setEventRecord(new NodeNoSapsConfigured(new AContext[] {
                new InterchangeContext(interchange_name)}));
    }
}
