/*
 * Defines one recordable SQL-failure event. Each of the eight constructors forwards to the
 * three-argument one and fills the arguments it omits with null. Only that constructor calls the
 * superclass. It passes the fixed event id, support id, interface name and the categories Error,
 * DatabaseError and LegacyEventLogEvent, along with the caller's context, detail and associated
 * data. All fields are static and final, so instances differ only in what callers pass in.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.DatabaseError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * SOFTWARE FAILURE - SQL ERROR (ERROR, DATABASE ERROR, LEGACY EVENT LOG EVENT)
 */
public class SoftwareFailureSqlException extends AEventRecord
{
	/**
	 * Holds one Class literal, ExceptionContext.class, which every construction hands to the
	 * superclass next to detail.
	 */
	private static final Object[] PARAM_SOURCES = new Object[] {
		ExceptionContext.class };
    
    /**
     * As a hex literal above 0x7fffffff this int is negative (-1073741821). It is a compile-time
     * constant, so other classes inline its value when they compile.
     */
    public static final int EVENT_ID = 0xc0000003;
    /**
     * Set by a method call during class initialisation, so unlike EVENT_ID it is not a
     * compile-time constant and cannot be used as a switch case label.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public SoftwareFailureSqlException()
    {
        this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public SoftwareFailureSqlException(AContext[] context, 
                                           Object[] detail, byte[] associatedData)
    {
        // Error is written with its full path because a bare Error would resolve to
        // java.lang.Error. A new category array is built on every construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
		new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), DatabaseError.getInstance(), 
			LegacyEventLogEvent.getInstance()}, 
			context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, 
            associatedData);
    }
    
    public SoftwareFailureSqlException(AContext[] context, Object[] detail)
    {
        this(context, detail, (byte[]) null);
    }
    
    public SoftwareFailureSqlException(Object[] detail)
    {
        this((AContext[]) null, detail, (byte[]) null);
    }
    
    public SoftwareFailureSqlException(Object[] detail, byte[] associatedData)
    {
        this((AContext[]) null, detail, associatedData);
    }
    
    public SoftwareFailureSqlException(AContext[] context)
    {
        this(context, (Object[]) null, (byte[]) null);
    }
    
    public SoftwareFailureSqlException(AContext[] context, byte[] associatedData)
    {
        this(context, (Object[]) null, associatedData);
    }
    
    /**
     * A bare null cannot be passed to a one-argument constructor without a cast, because the
     * byte[], AContext[] and Object[] overloads all accept it.
     */
    public SoftwareFailureSqlException(byte[] associatedData)
    {
        this((AContext[]) null, (Object[]) null, associatedData);
    }
	
}
