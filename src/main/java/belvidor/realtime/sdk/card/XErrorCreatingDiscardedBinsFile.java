/*
 * Exception raised when the discarded-BINs file cannot be created. It records the file path as the
 * event parameter and attaches the underlying exception as an ExceptionContext on the XBelvidor
 * event record.
 */
package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ErrorCreatingDiscardedBinsFile;
import belvidor.realtime.sdk.util.XBelvidor;

public class XErrorCreatingDiscardedBinsFile extends XBelvidor {

    XErrorCreatingDiscardedBinsFile(String filePathName, Exception e) {
        AContext context = new ExceptionContext(e);
        AEventRecord eventRecord = new ErrorCreatingDiscardedBinsFile(new AContext[] { context }, new String[] { filePathName });
        super.setEventRecord(eventRecord);
    }

}
