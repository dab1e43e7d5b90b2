package belvidor.realtime.sdk.eventrecorder.scribes;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogMechanism;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyTrace;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.util.PortableEventLog;

/**
 * Event log scribe
 */
public class EventLogScribe extends AScribe {

    /**
     * Legacy event log categories are subscribed alongside Systemic.
     */
    private static final Class[] DEFAULT_CATEGORIES = new Class[] { Systemic.class, LegacyEventLogMechanism.class };

    /**
     * Event log the events are reported to.
     */
    private PortableEventLog log = null;

    /**
     * Parameterless constructor initialises event log using default source.
     */
    public EventLogScribe() {
        // The application name is used as the event log source.
        this(App.getName());
    }

    /**
     * Constructor loads the given data source.
     * 
     * @throws RuntimeException
     *             if the event log cannot be created for the given source.
     */
    public EventLogScribe(String source) {
        try {
            log = new PortableEventLog(source);
        } catch (Exception e) {
            // Wrapped unchecked because this constructor declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * @see belvidor.realtime.sdk.eventrecorder.AScribe#recordEvent(AEventRecord)
     */
    @Override
    public void recordEvent(AEventRecord event) {
        // LegacyTrace events are skipped unless they are also LegacyEventLogMechanism events.
        if (event.belongsTo(LegacyTrace.class) && !event.belongsTo(LegacyEventLogMechanism.class)) {
            return;
        }
        log.reportEvent(event, shouldDesensitizeEvents());
    }

    /**
     * @see belvidor.realtime.sdk.eventrecorder.AScribe#describe()
     */
    @Override
    public String describe() {
        return "LogScribe: " + this.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class[] getDefaultCategories() {
        return DEFAULT_CATEGORIES;
    }

    /**
     * This deprecated alias delegates, so overriding shouldDesensitizeEvents changes both methods.
     */
    @Deprecated
    protected boolean shouldSanitizeEvents() {
        return shouldDesensitizeEvents();
    }

    /**
     * Whether event messages are desensitized is taken from the system
     * properties.
     * <p/>
     * If there is a need for a more customizable desensitization a particular
     * Scribe can override this method.
     * 
     * @return a flag indicating whether or not event messages should be
     *         desensitized.
     */
    protected boolean shouldDesensitizeEvents() {
        return SystemProperties.shouldDesensitizeEventData();
    }
}
