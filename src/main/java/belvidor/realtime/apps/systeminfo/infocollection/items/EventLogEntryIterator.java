package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.sdk.util.win32.EventLog;

public class EventLogEntryIterator extends AInfoItemIterator
{
    /**
     * This is the name of the iterator info item type, for use as the name of the info item sent to the server.
     */
    public final static String INFO_ITEM_NAME = "EventLogEntryIterator";
    
    /**
     * The target server for the events.
     */
    private String server;
    
    /**
     * The type of event log.
     */
    private EventLog.EEventLogType event_log_type;
    
    /**
     * The iterator object for the event log.
     */
    private EventLog.EventLogIterator event_log_iter=null;
    
    /**
     * Create this.
     */
    public EventLogEntryIterator(String server, EventLog.EEventLogType event_log_type)
    {
        super(INFO_ITEM_NAME, EventLogEntry.class);
        this.server=server;
        this.event_log_type=event_log_type;
        // The underlying log iterator is opened at construction, so each instance holds it until
        // finalize or reset.
        initialize();
    }

    /**
     * Indicates whether there are more items associated with this object (that is, they can be
     * retrieved by calls to {@link #getNextInfoItem()}).
     * <p>
     * @return true if there are more items associated with this object, and false otherwise. 
     */
    public boolean hasNext()
    {
        // Delegates directly; initialize has always run in the constructor, so event_log_iter is
        // non-null here.
        return event_log_iter.hasNext();
    }

    /**
     * This simply retrieves the next event log entry..
     * <p>
     * @return The next event log entry.
     */
    protected EventLogEntry getNextInfoItem()
    {
        EventLog.EventRecord event_record=event_log_iter.next();
        return new EventLogEntry(event_record);
    }

    /**
     * Clean up.
     */
    protected void finalize()
    {
        event_log_iter.close();
    }

    /**
     * Initializes the iterator.
     */
    private void initialize()
    {
        // The boolean passed here is fixed, so every instance opens the log the same way.
        event_log_iter = EventLog.iterator(server, event_log_type, false);
    }


    /**
     * Resets this iterator back to the beginning - i.e. the next info item retrieved will be the first.
     */
    public void reset()
    {
        // Closes the current log iterator before opening a new one, so a reset does not leave two
        // open.
        finalize();
        initialize();
    }
}
