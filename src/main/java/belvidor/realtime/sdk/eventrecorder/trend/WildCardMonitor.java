/*
 * Tracks all entities a key extractor can identify, standing in for a named entity list when a
 * trend's entity row is the all-nodes marker; equality and hashing follow the extractor alone.
 */
package belvidor.realtime.sdk.eventrecorder.trend;

import java.util.Enumeration;
import java.util.Vector;

class WildCardMonitor extends AMonitor
{

	public WildCardMonitor(AKeyExtractor key_extractor)
	{
		super(key_extractor);
	}
	
	boolean shouldUseEvent(Object key)
	{				
		if (key != null) return true; else return false;
	}
	

	Enumeration getMonitoredEntities()
	{
		Vector result = new Vector();
		
		// Only granularity 1 adds an entry, with a null name meaning all nodes; any other value
		// gives an empty enumeration.
		switch (key_extractor.getMonitoringGranularity())
		{
		case 1:
			result.addElement(new EntityInfo(1, null));
			break;
		}
		
		return result.elements();
	}
	

	public String toString()
	{
		return "(" + key_extractor + ").*";
	}
	
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof WildCardMonitor)) return false;
		WildCardMonitor other = (WildCardMonitor) obj;
		if (key_extractor != null ? !key_extractor.equals(other.key_extractor) : other.key_extractor != null) return false;
		return true;
	}
	
	public int hashCode()
	{
		return (key_extractor != null) ? key_extractor.hashCode() : 0;
	}
}
