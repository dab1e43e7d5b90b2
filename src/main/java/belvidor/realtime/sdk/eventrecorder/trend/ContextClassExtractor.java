/*
 * Turns an event into monitoring keys by looking up one configured context class on it and
 * yielding that context's name as the only key. Events without that context, or where it is an
 * AggregateContext, produce null instead of an enumeration. The same class decides the reported
 * granularity, and equality and hashing depend on it alone.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AggregateContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

class ContextClassExtractor extends AKeyExtractor
{
    private Class context_class;
    

    /**
     * Default constructor.
     * 
     * @param context_class
     *            the context class used to retrieve keys of associated entities
     * 
     * @throws NullPointerException
     *             if <code>context_class</code> is null.
     */
    ContextClassExtractor(Class context_class)
    {
        if (context_class == null)
        {
            throw new NullPointerException(
                    "Cannot assign a null context class.");
        }

        this.context_class = context_class;
    }

    
    /**
     * {@inheritDoc}
     */
    Enumeration getKeys(AEventRecord event)
    {
        // A null event throws NullPointerException here, because getContext is called on it
        // directly.
        AContext context = event.getContext(context_class);
        
        if (context == null) 
        { 
            return null; 
        }
        
        // Aggregate contexts give no key, so an event carrying one is treated like an event
        // without the context.
        if (context instanceof AggregateContext)
        {
            return null;
        }
        
        Vector result = new Vector(1);
        result.addElement(context.getName());
        
        return result.elements();
    }


    /**
     * {@inheritDoc}
     */
    int getMonitoringGranularity()
    {
        // Only NodeContext maps to a granularity; any other class yields -1, which
        // TrendGranularity.getString rejects.
        if (context_class.equals(NodeContext.class))
        {
            return ATrend.TrendGranularity.NODE;
        }
        
        return -1;
    }
    
    
    public String toString()
    {
        // Class.toString gives "class a.b.NodeContext", so cutting after the last dot leaves
        // "NodeContext".
        String s = context_class.toString();
        s = s.substring(s.lastIndexOf('.') + 1);
        return s;
    }
    
    
    /**
     * Test for equality.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof ContextClassExtractor))
        {
            return false;
        }
        
        ContextClassExtractor other = (ContextClassExtractor)obj;
        
        if (!context_class.equals(other.context_class))
        {
            return false;
        }
        return true;
    }
    

    /**
     * Create a hashcode
     */
    public int hashCode()
    {
        return context_class.hashCode();
    }
}
