package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityInvalidConfig;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * The exception thrown if the config for a pos entity is invalid.
 */
class XNodePosEntityInvalidConfig extends XBelvidor {

    /**
     * thrown when an invalid pos entity config is encountered.
     */
    public XNodePosEntityInvalidConfig(ApplicationContext appContext,
                                       String reason) {
        // The application context identifies the pos entity, and the reason text is the only
        // detail.
        AEventRecord eventRecord = new NodePosEntityInvalidConfig(
            new AContext[] { appContext }, new String[] { reason });
        super.setEventRecord(eventRecord);
    }
}
