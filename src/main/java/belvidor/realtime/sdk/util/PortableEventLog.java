package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.win32.EventLog;

/**
 * "Portable" event log abstraction that chooses the correct event logging functionality at runtime
 * based on the underlying operating system.
 * <p>
 */
public class PortableEventLog extends AEventLog {
    /**
     * The log strategy.
     */
    private AEventLog log_strategy;
    
    /**
     * Instantiates a new PortableEventLog instance. When instantiated, this object will prepare to 
     * receive events for the active application.
     * <p>
     * @exception Exception an exception occurred attempting to initialise the underlying implementation
     */
    public PortableEventLog() throws Exception {
        this(App.getName());
    } 
    
    /**
     * Instantiates a new PortableEventLog instance with the specified source. When instantiated, this object will prepare to 
     * receive events for the application specified by the source name.
     * <p>
     * @param source the source (application) name
     * @exception Exception an exception occurred attempting to initialise the underlying implementation
     */
    public PortableEventLog(String source) throws Exception {
        // The base class receives the same source name as the chosen strategy.
        super(source);
        // The Windows event log is used only on Windows NT platforms. Every other OS logs through
        // Log4j.
        if (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT) {
            log_strategy = new EventLog(source);
        }
        else {
            log_strategy = new Log4jEventLog(source);
        }
    } 
    
    /**
     * Record a system event to the underlying operating system's event log.
     * <p>
     * @param event the event to write into the log
     * @param sanitized the sanitization flag passed on to the underlying log
     */
    public void reportEvent(AEventRecord event, boolean sanitized) {
        log_strategy.reportEvent(event, sanitized);
    }
}
