/*
 * Exception for a PoS entity that has no SAPs configured; the application name is attached as an
 * ApplicationContext on a NodeNoPosEntitySapsConfigured record, not as a detail string.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeNoPosEntitySapsConfigured;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception used when a pos entity has no SAPs configured.
 *
 */
class XNodePosEntitySapsNotConfigured extends XBelvidor {
    public XNodePosEntitySapsNotConfigured(String app_name) {
        super.setEventRecord(new NodeNoPosEntitySapsConfigured(new AContext[] {
                new ApplicationContext(app_name)}));
    }
}
