package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

abstract class AMonitor
{   
    /**
     * Set once in the constructor and never null after it returns.
     */
    protected AKeyExtractor   key_extractor; 
    
    /**
     * Fails fast on a null extractor so that shouldUseEvent never has to handle a missing one.
     */
    public AMonitor(AKeyExtractor key_extractor)
    {
        if (key_extractor == null)
        {
            throw new NullPointerException(
                    "Associated key_extractor should not be null.");
        }
        this.key_extractor = key_extractor;
    }
    
    /**
     * Adapter method.
     */
    boolean shouldUseEvent(AEventRecord event)
    {
        // sanity
        if (key_extractor == null)
        {
            throw new NullPointerException(
                    "Associated key_extractor should not be null.");
        }
        
        if (event == null)
        {
            return false;
        }
        
        // The extractor may return null, for example when the event has no matching context, so
        // the null check below is required.
        Enumeration keys = key_extractor.getKeys(event);
        if (keys == null)
        {
            return false;
        }
        
        while (keys.hasMoreElements())
        {
            // Stops at the first key that passes. Later keys in the enumeration are not consulted.
            if (shouldUseEvent(keys.nextElement()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Based on the linked context type and trend granularity, use the key to
     * identify the entity that the passed-in event is trying to change and
     * return <code>true</code> if it should be monitored and <code>false</code>
     * if it should be ignored.
     * 
     * @param key
     *            the entity provided by the linked context type
     * 
     * @return <code>true</code> if the event passed-in is worth keeping and
     *         "false" otherwise.
     * 
     * @throws NullPointerException
     *             if <code>key</code> is null.
     */
    abstract boolean shouldUseEvent(Object key);
    
    
    /**
     * Getter method
     * 
     * @return Enumeration of String objects
     */
    abstract Enumeration getMonitoredEntities();
    
    
    /**
     * Container
     */
    static class EntityInfo
    {
        int    type;
        String name;
        
        EntityInfo(int type, String name)
        {
            this.type = type;
            this.name = name;
        }
    }
}
