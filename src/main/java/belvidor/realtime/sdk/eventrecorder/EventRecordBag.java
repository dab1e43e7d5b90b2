package belvidor.realtime.sdk.eventrecorder;

/**
 * A bag of belvidor.realtime.sdk.eventrecorder.AEventRecord -es.
 */
public class EventRecordBag {
    // >---------------------------------- constructors ---------------------------------< \\

    public EventRecordBag() {}

    // >------------------------------- implementation methods ------------------------------< \\

    /**
     * Add a belvidor.realtime.sdk.eventrecorder.AEventRecord to this bag.
     *
     * @param event
     */
    public void addEventRecord(AEventRecord event) {
	// Vector is synchronized, so single additions from several threads are not lost.
	records.addElement(event);
    }

    /**
     * Brings the contents of event_record_bag to this bag.
     *
     * @param event_record_bag
     */
    public void addEventRecordBag(EventRecordBag event_record_bag) {
	if (event_record_bag == null)
	    return;

	// Copies the other bag's records; the other bag is left unchanged.
	records.addAll(event_record_bag.records);
    }

    /**
     * Returns an enumeration of all records currently in this bag.
     *
     * @return A java.util.Enumeration.
     */
    public java.util.Enumeration<AEventRecord> enumerateEventRecords() {
	// The enumeration is taken from the live Vector, so records added while it is being read can
	// show up in it.
	return records.elements();
    }
    
    public boolean isEmpty()
    {
	return records.isEmpty();
    }

    // >------------------------------------ overrides -----------------------------------< \\

    @Override
    public String toString() {
	return records.toString();
    }

    // >-------------------------------- instance variables ------------------------------< \\

    private java.util.Vector<AEventRecord> records = new java.util.Vector<AEventRecord>();
}
