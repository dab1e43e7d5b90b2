/*
 * Defines an event record type for invalid bin load data. Its fixed identity is an event id, a
 * support id derived from it with AEventRecord.getLowWord, and two categories: the package's Error
 * and ConfigurationError. Callers choose any mix of context, detail and embedded bytes. Shorter
 * constructors fill the rest with null and forward to the three-argument one, which makes the
 * single superclass call with null CLOSES arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

public class InvalidBinLoadData extends AEventRecord
{                                  

     // source indices 
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };

    // declare the event id ...
    public  static final int      EVENT_ID = -1073741018;

    // declare the support id ...
    public  static final int      SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    // declare aggregatedEventsIds array ...
    private static final int[]    CLOSES = null;

    // declare updatedEventSupportIds array ...
    private static final int[]    CLOSES_SUPPORT_IDS = null;

    // declare the support interface ...
    private static final String   SUPPORT_INTERFACE = "RealtimeSDK";

    // in-code constructors ...
    public InvalidBinLoadData()
    {
        // Builds a record that has only its fixed identity and categories.
        this(null, null, null);
    }
    
    /**
     * Every parameter type is an array, so an untyped null argument is ambiguous between overloads
     * of the same arity and must be cast.
     */
    public InvalidBinLoadData(final AContext[] context, final Object[] detail)
    {
        this(context, detail, null);
    }
    
    public InvalidBinLoadData(final Object[] detail)
    {
        this(null, detail, null);
    }
    
    public InvalidBinLoadData(final Object[] detail, final byte[] embeddedLob)
    {
        this(null, detail, embeddedLob);
    }
    
    public InvalidBinLoadData(final AContext[] context)
    {
        this(context, null, null);
    }
    
    public InvalidBinLoadData(final AContext[] context, final byte[] embeddedLob)
    {
        this(context, null, embeddedLob);
    }
    
    public InvalidBinLoadData(final byte[] embeddedLob)
    {
        this(null, null, embeddedLob);
    }
    
    public InvalidBinLoadData(final AContext[] context, final Object[] detail, final byte[] embeddedLob)
    {
        // Error is qualified with its package because the simple name would resolve to
        // java.lang.Error, imported implicitly everywhere.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
                new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), ConfigurationError.getInstance() }, 
                context, detail, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, 
                embeddedLob);
    }
}
