/*
 * Builds a fixed type of event record that is tagged Error, SoftwareError and LegacyEventLogEvent
 * and has a one-entry parameter-source list naming ExceptionContext. The three-argument
 * constructor is the one path to AEventRecord. The other constructors only choose which of
 * context, detail and data to forward and pass null for the rest.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * <b>Event: </b>Software error.
 * The message may contain useful information in understanding the problem. 
 * This is a wrapper for adding event ID and support ID to a message for backwards compatibility.
 * -1073741687 0xC0000089
 */
public class CryptoErrorRspFailure extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{    
    /**
     * A single Class entry. It is the same array for every instance and is passed by reference to
     * the base class.
     */
    private static final Object[] PARAM_SOURCES = { ExceptionContext.class };
    /**
     * Matches the hex in the comment: 0xC0000089 is 3221225609 unsigned, less 2^32 gives
     * -1073741687.
     */
    public static final int EVENT_ID   = -1073741687; // 0xC0000089
    public static final int SUPPORT_ID = getLowWord(-1073741687); // lower 16 bits
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public CryptoErrorRspFailure()
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, (byte[])null );
    }

    public CryptoErrorRspFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail, byte[] data )
    {
        // The second category is SoftwareError here, where the key-related records pass
        // ConfigurationError.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
               new belvidor.realtime.sdk.eventrecorder.ACategory[] {
                                        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                                        belvidor.realtime.sdk.eventrecorder.categories.SoftwareError.getInstance(), 
                                         belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS,
               data );
    }
    
    public CryptoErrorRspFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
    {
        this( context, detail, (byte[])null );
    }
    
    public CryptoErrorRspFailure( Object[] detail )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, (byte[])null );
    }
    
    public CryptoErrorRspFailure( Object[] detail, byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, data );
    }
            
    public CryptoErrorRspFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context )
    {
        this( context, (Object[])null, (byte[])null );
    }
    
    public CryptoErrorRspFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
    {
        this( context, (Object[])null, data );
    }
    
    /**
     * A bare null argument cannot reach this overload because the one-argument constructors taking
     * Object[] and AContext[] are equally applicable; the caller must cast the null.
     */
    public CryptoErrorRspFailure( byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, data );
    }   
}
