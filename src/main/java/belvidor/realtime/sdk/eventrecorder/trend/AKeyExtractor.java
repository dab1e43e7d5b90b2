package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Maps an event to the entity keys that trend monitors count against. Implementations may return
 * null when the event carries no usable key.
 */
abstract class AKeyExtractor
{
    /**
     * Return the keys, based on the linked context type and trend granularity,
     * used to identify the entities for which to monitor the event that was
     * passed-in.
     * 
     * @param event
     *            the event to examine
     * 
     * @return an enumeration of entities associated with this event with which
     *         trend monitoring should be associated.
     * 
     * @throws NullPointerException
     *             if <code>event</code> is null.
     */
    abstract Enumeration getKeys(AEventRecord event);


    /**
     * Getter method for trend monitoring granularity
     * 
     * @return the trend monitoring granularity
     */
    abstract int getMonitoringGranularity();
}
