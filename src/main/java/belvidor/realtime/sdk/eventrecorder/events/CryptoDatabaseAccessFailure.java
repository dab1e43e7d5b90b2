/*
 * Defines one fixed kind of event record. Every instance carries the same event ID, support ID,
 * support interface name and parameter-source list, and the categories Error, DatabaseError and
 * LegacyEventLogEvent. Instances differ only in the context, detail and data passed in. Each
 * shorter constructor fills the parts it lacks with null and delegates to the three-argument
 * constructor, which alone calls the AEventRecord constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * <b>Event: </b>A database error occurred. The stack trace may contain more information.
 * This is a wrapper for adding event ID and support ID to a message for backwards compatibility.
 * -1073741701 0xC000007B
 */
public class CryptoDatabaseAccessFailure extends belvidor.realtime.sdk.eventrecorder.AEventRecord
{    
    /**
     * The leading 0 is autoboxed to an Integer, so this array holds an Integer followed by a
     * Class. It is handed by reference to the base constructor, which decides how each entry is
     * read.
     */
    private static final Object[] PARAM_SOURCES = { 0, ExceptionContext.class };
    public static final int EVENT_ID   = -1073741701; // 0xC000007B
    /**
     * Repeats the literal instead of referring to EVENT_ID, so a change to one must be copied to
     * the other. Because the value comes from a method call, it is not a compile-time constant,
     * unlike EVENT_ID, which is copied into the classes that read it when they compile.
     */
    public static final int SUPPORT_ID = getLowWord(-1073741701); // lower 16 bits
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";
    
    public CryptoDatabaseAccessFailure()
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, (byte[])null );
    }

    public CryptoDatabaseAccessFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail, byte[] data )
    {
        super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, 
               new belvidor.realtime.sdk.eventrecorder.ACategory[] {
                                        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
                                        belvidor.realtime.sdk.eventrecorder.categories.DatabaseError.getInstance(), 
                                         belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance() }, 
               context, 
               detail, 
               PARAM_SOURCES, 
               CLOSES, 
               CLOSES_SUPPORT_IDS,
               data );
    }
    
    public CryptoDatabaseAccessFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context, Object[] detail )
    {
        this( context, detail, (byte[])null );
    }
    
    public CryptoDatabaseAccessFailure( Object[] detail )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, (byte[])null );
    }
    
    public CryptoDatabaseAccessFailure( Object[] detail, byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, detail, data );
    }
            
    public CryptoDatabaseAccessFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context )
    {
        this( context, (Object[])null, (byte[])null );
    }
    
    public CryptoDatabaseAccessFailure( belvidor.realtime.sdk.eventrecorder.AContext[] context, byte[] data )
    {
        this( context, (Object[])null, data );
    }
    
    public CryptoDatabaseAccessFailure( byte[] data )
    {
        this( (belvidor.realtime.sdk.eventrecorder.AContext[])null, (Object[])null, data );
    }   
}
