/*
 * Defines a single event type with fixed IDs, interface name, the Error, SoftwareError and
 * LegacyEventLogEvent categories, and a two-entry parameter-source list naming HsmContext.
 * Context, detail and data come from the caller. Any the chosen constructor omits are set to null
 * before the three-argument constructor passes all of them, with the fixed values, to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

/**
 * <b>Event: </b>Software error.
 * The message may contain useful information in understanding the problem.
 * This is a wrapper for adding event ID and support ID to a message for backwards compatibility.
 * -1073741684 0xC000008C
 */
public class CryptoImplementationError extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{    
    /**
     * A boxed Integer 0 followed by a Class, the same shape as the database-failure record's list
     * but with a different context class.
     */
    private static final Object[] PARAM_SOURCES = { 0, HsmContext.class };
    /**
     * Equal, as a signed 32-bit int, to 0xC000008C: 3221225612 unsigned minus 2^32 is -1073741684.
     */
    public static final int EVENT_ID   = -1073741684; // 0xC000008C
    public static final int SUPPORT_ID = getLowWord(-1073741684); // lower 16 bits
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public CryptoImplementationError()
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, (byte[])null );
    }

    public CryptoImplementationError( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail, byte[] data )
    {
        // Each construction builds a new three-element category array from the getInstance
        // singletons.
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
    
    public CryptoImplementationError( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
    {
        this( context, detail, (byte[])null );
    }
    
    public CryptoImplementationError( Object[] detail )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, (byte[])null );
    }
    
    public CryptoImplementationError( Object[] detail, byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, data );
    }
            
    public CryptoImplementationError( belvidor.realtime.sdk.eventrecorder.AContext[] context )
    {
        this( context, (Object[])null, (byte[])null );
    }
    
    public CryptoImplementationError( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
    {
        this( context, (Object[])null, data );
    }
    
    /**
     * Only the byte data is kept; context and detail are forwarded as null.
     */
    public CryptoImplementationError( byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, data );
    }   
}
