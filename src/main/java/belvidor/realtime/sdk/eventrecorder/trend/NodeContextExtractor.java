package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AggregateContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SinkNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

/**
 * <code>NodeContextExtractor</code> extracts keys from events based on the source 
 * and sink node context that exists in the event.
 */		
class NodeContextExtractor extends AKeyExtractor
{	
    //============================================================================
    // AKeyExtractor Overrides.     
    //============================================================================
	/**
     * @see belvidor.realtime.sdk.eventrecorder.trend.AKeyExtractor#getKeys(AEventRecord)
	 */
	Enumeration getKeys(AEventRecord event)
	{
		// An event holds at most one source and one sink, so the capacity is 2; the two names may
		// be the same node.
		Vector result = new Vector(2);
		String source;
		String sink;
		
		source = getContextName(event, SourceNodeContext.class);
		
		if (source != null)
		{
		    result.addElement(source);
		}
		
	    sink = getContextName(event, SinkNodeContext.class);
		
		if (sink != null)
		{
		    result.addElement(sink);
		}
				
		return (result.elements());
	}
	
	
	/**
     * @see belvidor.realtime.sdk.eventrecorder.trend.AKeyExtractor#getMonitoringGranularity()
	 */
	int getMonitoringGranularity()
	{
		// Matches the node case in the trend's decorate switch.
		return (1); // node
	}
    
	
	/**
	 * Retrieves the name of the context of the type specified, if it exists. If 
	 * the context does not exist, or if its an aggregate context <code>null</code> 
	 * is returned.
	 */
    private String getContextName(AEventRecord event, Class context_class)
    {
        AContext context = event.getContext(context_class);

        if (context != null)
        {
            if (!(context instanceof AggregateContext))
            {
				// Aggregate contexts name no single node, so they yield no key.
				return (context.getName());
            }
        }
        
        return (null);
    }
	
	        
	//============================================================================
	// Methods Overridden from Object. 
	//============================================================================
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
	    return ("NodeContext Extractor");
	}
	
	
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
	    if (this == obj)
	    {
	        return (true);
	    }
	    
	    // The class has no state, so all instances are equal; hashCode stays consistent with this
	    // by using the class.
	    if (!(obj instanceof NodeContextExtractor))
	    {
	        return (false);
	    }
	    
	    return (true);
	}
	
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
	    return (getClass().hashCode());
	}
}
