package belvidor.realtime.sdk.eventrecorder.scribes;

import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLog;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;

/**
 * Event log scribe for legacy applications. Subscribes to standard system
 * categories + Legacy Event Log.
 */
public class LegacyEventLogScribe extends EventLogScribe {

    /**
     * Replaces the parent's LegacyEventLogMechanism with LegacyEventLog. The parent's filter still
     * drops LegacyTrace events not in LegacyEventLogMechanism.
     */
    private static final Class[] DEFAULT_CATEGORIES = new Class[] { Systemic.class, LegacyEventLog.class };

    /**
     * Default constructor.
     */
    public LegacyEventLogScribe() {
        super();
    }

    /**
     * Constructor that loads the given source.
     * 
     * @throws RuntimeException
     *             if the event log cannot be created for the given source.
     */
    public LegacyEventLogScribe(String source) {
        super(source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class[] getDefaultCategories() {
        // Overrides the parent's category set so only this class's defaults apply.
        return DEFAULT_CATEGORIES;
    }

}
