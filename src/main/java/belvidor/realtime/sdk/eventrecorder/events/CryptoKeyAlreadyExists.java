package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * Event indicating a crypto key already exists.
 */
public class CryptoKeyAlreadyExists extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    /**
     * Holds only the CryptoKeyContext class, with no integer entries, unlike most sibling events.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] { belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext.class };
    
    /**
    * The event identifier of this event.
    */
    public static final int EVENT_ID = -1073741707; 
    
    /**
    * The support identifier of this event.
    */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null: no events are closed by this one.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, paired with CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Create this event with the default information.
     */
    public CryptoKeyAlreadyExists() {
        // All three parts are null.
        this ( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , ( java.lang.Object[] ) null , ( byte[] ) null );
    }
    
    /**
     * Create this event with the given contexts, details and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyAlreadyExists(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, final java.lang.Object[] details, final byte[] supplementals) {
        // The single path to the superclass. A new category array is built on each construction.
        super ( 
            EVENT_ID , 
            SUPPORT_INTERFACE , 
            SUPPORT_ID , 
            new belvidor.realtime.sdk.eventrecorder.ACategory[] { 
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                ConfigurationError.getInstance(),
                belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent.getInstance()
            } ,  
            overriddenContexts,
            details,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            supplementals
        );
    }

    /**
     * Create this event with the given contexts and details.     
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param details Details to add to the event.
     */
    public CryptoKeyAlreadyExists(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, final java.lang.Object[] details) {
        // Supplementals default to null.
        this ( overriddenContexts, details, null );
    }

    /**
     * Create this event with the given details and supplementals.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyAlreadyExists( final java.lang.Object[] details, byte[] supplementals ) {
        // Null contexts keep the defaults.
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , details, supplementals );
    }

    /**
     * Create this event with the given details.
     * @param details Details to add to the event.
     */
    public CryptoKeyAlreadyExists( final java.lang.Object[] details ) {
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , details, null );
    }

    /**
     * Create this event with the given overridden contexts and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyAlreadyExists(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, byte[] supplementals) {
        this( overriddenContexts, ( java.lang.Object[] ) null, supplementals );
    }

    /**
     * Create this event with the given overridden contexts.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     */
    public CryptoKeyAlreadyExists(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts) {
        this( overriddenContexts, ( java.lang.Object[] ) null, null );
    }

    /**
     * Create this event with the given supplementals.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyAlreadyExists(byte[] supplementals) {
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , ( java.lang.Object[] ) null, supplementals );
    }
}
