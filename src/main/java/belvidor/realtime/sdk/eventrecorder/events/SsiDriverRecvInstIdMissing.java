/*
 * Defines a warning event under the categories Warning and LegacyEventLogEvent. It imports no
 * context class, because its parameter-source array contains only the value 0. All constructors
 * except the three-argument one forward to it with null for the missing arguments. That
 * constructor alone calls the superclass, with the static ids, the interface name and the caller's
 * values.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * SSI DRIVER RECV INST ID MISSING (WARNING, LEGACY EVENT LOG EVENT)
 */
public class SsiDriverRecvInstIdMissing extends AEventRecord
{
	/**
	 * The single 0 autoboxes to an Integer; no Class literal appears here, unlike the other
	 * SsiDriver events.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		0 };
    
    /**
     * The highest of the SsiDriver ids, 0x80001964 through 0x8000196a. As an int it is negative
     * (-2147477142).
     */
    public static final int EVENT_ID = 0x8000196a;
    /**
     * Computed when the class is initialised, not inlined, so it always reflects
     * AEventRecord.getLowWord at run time.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SsiDriverRecvInstIdMissing()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SsiDriverRecvInstIdMissing(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { Warning.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SsiDriverRecvInstIdMissing(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    /**
     * A variable of type AContext[] passed here would instead bind to the more specific AContext[]
     * constructor.
     */
    public SsiDriverRecvInstIdMissing(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SsiDriverRecvInstIdMissing(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SsiDriverRecvInstIdMissing(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SsiDriverRecvInstIdMissing(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    public SsiDriverRecvInstIdMissing(byte[] associatedData)
    {
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
