/*
 * Forwards Log4j log events to the event recorder. The Log4j framework calls append, the
 * subclass's getEventRecord converts the event, and only non-null records are passed to
 * EventRecorder. The error handler records just the first error it receives and ignores the rest.
 */
package belvidor.realtime.sdk.util;

import org.apache.logging.log4j.core.ErrorHandler;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;

//----------------------------------------------------------------------------------------------------
public abstract class ALog4jEventLogAppender extends AbstractAppender {

    private ErrorHandler error_handler = new Log4jEventLogErrorHandler();

    //------------------------------------------------------------------------------------------------
    protected ALog4jEventLogAppender(String name) {
        // Passes no filter and no layout to the base appender.
        super(name, null, null);
    }

    //------------------------------------------------------------------------------------------------
    public void append(LogEvent log_event) {
        AEventRecord event_record = getEventRecord(log_event);
        // A null record lets a subclass skip log events it does not want recorded.
        if (event_record!=null) {
            EventRecorder.recordEvent(event_record);
        }
    }

    //------------------------------------------------------------------------------------------------
    public ErrorHandler getHandler() {
        return error_handler;
    }

    //------------------------------------------------------------------------------------------------
    public abstract AEventRecord getEventRecord(LogEvent log_event);


    //------------------------------------------------------------------------------------------------
    public static class Log4jEventLogErrorHandler implements ErrorHandler  {
        /**
         * One flag serves all error overloads, so after the first error of any kind, later errors
         * on this handler are dropped.
         */
        protected boolean first_time=true;

        /**
         * Delegates with no log event attached, so this path is also governed by the first-time
         * flag.
         */
        public void error(String s, Throwable e) {error(s, null, e);}
        public void error(String message, LogEvent event, Throwable t) {
            if (first_time) {
                EventRecorder.recordEvent(t);
                first_time = false;
            }
        }

        public void error(String message) {
            if (first_time) {
                // No throwable is available here, so the message is wrapped in an XSoftwareFailure
                // to give the recorder something to record.
                EventRecorder.recordEvent(new XSoftwareFailure(message));
                first_time = false;
            }
        }
    }
}
