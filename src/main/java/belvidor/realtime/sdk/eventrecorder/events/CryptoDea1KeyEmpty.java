/*
 * Builds records for one event type with constant identifiers, the Error, ConfigurationError and
 * LegacyEventLogEvent categories, and a one-entry parameter-source list. Every constructor funnels
 * into the three-argument form, substituting null for any of context, detail or data it does not
 * take. That form passes the fixed values and the caller's values to AEventRecord together.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * <b>Event: </b>This is a wrapper for adding event ID and support ID to a message for backwards compatibility.
 * -1073741719 0xC0000069
 */
public class CryptoDea1KeyEmpty extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{    
    /**
     * Holds a single Class object. The base constructor receives this same array for every
     * instance of the class.
     */
    private static final Object[] PARAM_SOURCES = { CryptoKeyContext.class };
    public static final int EVENT_ID   = -1073741719; // 0xC0000069
    public static final int SUPPORT_ID = getLowWord(-1073741719); // lower 16 bits
    /**
     * Left null, as is CLOSES_SUPPORT_IDS, so the base constructor receives null for both rather
     * than empty arrays.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public CryptoDea1KeyEmpty()
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, (byte[])null );
    }

    public CryptoDea1KeyEmpty( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail, byte[] data )
    {
        // Three category singletons are fetched through getInstance and placed in a new array on
        // each construction. Error comes first, then ConfigurationError, then LegacyEventLogEvent.
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
               new belvidor.realtime.sdk.eventrecorder.ACategory[] {
                                        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                                        belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError.getInstance(), 
                                         belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS,
               data );
    }
    
    public CryptoDea1KeyEmpty( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
    {
        this( context, detail, (byte[])null );
    }
    
    public CryptoDea1KeyEmpty( Object[] detail )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, (byte[])null );
    }
    
    public CryptoDea1KeyEmpty( Object[] detail, byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, data );
    }
            
    public CryptoDea1KeyEmpty( belvidor.realtime.sdk.eventrecorder.AContext[] context )
    {
        this( context, (Object[])null, (byte[])null );
    }
    
    public CryptoDea1KeyEmpty( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
    {
        this( context, (Object[])null, data );
    }
    
    public CryptoDea1KeyEmpty( byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, data );
    }   
}
