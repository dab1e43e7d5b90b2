package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.events.PosEntityEmulatorInterchangeRequiresClientConnection;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * thrown when trying to use a pos entity emulator on an interchange
 * that is not configured to use a client connection type.
 */
public class XPosEntityEmulatorInterchangeRequiresClientConnection extends XBelvidor {
    public XPosEntityEmulatorInterchangeRequiresClientConnection(String interchange_name, String application_name) {
        // Both contexts are always added, interchange first and application second, so the event
        // names the pair that conflicts.
        super.setEventRecord(new PosEntityEmulatorInterchangeRequiresClientConnection(new AContext[] {
                new InterchangeContext(interchange_name),
                new ApplicationContext(application_name)}));
    }
}
