package belvidor.realtime.sdk.env;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.events.ClassPathFileDoesNotExist;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The event record names the current application as its context and the missing file as its
 * detail.
 */
class XClassPathFileNotFound extends XSoftwareFailure {

    /**
     * Instantiate an XClassPathFileNotFound XSoftwareFailure
     * corresponding to this failure.
     */
    public XClassPathFileNotFound(String filename) {

        // create the corresponding event record
        AEventRecord event = new ClassPathFileDoesNotExist(new AContext[] { new ApplicationContext(App.getName()) }, new String[] { filename });

        // remember that event record
        super.setEventRecord(event);
    }
}
