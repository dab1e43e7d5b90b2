package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ClassPathFileResolutionFailed;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The event record names the current application as its context and the application whose path
 * could not be resolved as its detail.
 */
class XClassPathFileResolutionFailure extends XSoftwareFailure {

    /**
     * Instantiate an XClassPathFileResolutionFailure XSoftwareFailure
     * corresponding to this failure.
     */
    public XClassPathFileResolutionFailure(String app) {

        // create the corresponding event record
        AEventRecord event = new ClassPathFileResolutionFailed(new AContext[] { new ApplicationContext(App.getName()) }, new String[] { app });

        // remember that event record
        super.setEventRecord(event);
    }
}
