package belvidor.realtime.apps.systeminfo.infocollection.items;

import belvidor.realtime.sdk.util.win32.EventLog;

/**
 * This represents one entry in a Windows Event Log.
 */
public class EventLogEntry extends Property
{
    /**
     * The event log record that this represents.
     */
    private EventLog.EventRecord event_record;

    /**
     * Create this event log entry.
     * </p>
     * @param   event_record The event log entry that this represents.
     */
    public EventLogEntry(EventLog.EventRecord event_record)
    {
        // The record number serves as the unique name and the event description as the value.
        super(event_record.getRecordNumberString(), event_record.getEventDescription());
        // The record is kept so callers can reach fields beyond the number and description copied
        // into name and value.
        this.event_record = event_record;
    }
    
    /**
     * Returns the event log entry that this represents.
     * </p>
     * @return the event log entry that this represents.
     */
    public EventLog.EventRecord getEventRecord()
    {
        return event_record;
    }
   
}
