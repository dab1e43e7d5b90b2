package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * Event indicating invalid config data has been received.
 */
public class CryptoInvalidConfigData_3 extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    /**
     * Same layout as CryptoInvalidCheckDigits: a CryptoKeyContext class, then 0 and 1. The
     * superclass receives the entries in this exact order, so editing them changes what is
     * recorded.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] { belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext.class , 0 , 1 };
    
    /**
    * The event identifier of this event.
    */
    public static final int EVENT_ID = -1073741692; 
    
    /**
    * The support identifier of this event.
    */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null: this event closes no other events.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, matching CLOSES; the two are passed to the superclass together.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Create this event with the default information.
     */
    public CryptoInvalidConfigData_3() {
        // All three parts are null, so the defaults come from the full constructor.
        this ( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , ( java.lang.Object[] ) null , ( byte[] ) null );
    }
    
    /**
     * Create this event with the given contexts, details and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidConfigData_3(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, final java.lang.Object[] details, final byte[] supplementals) {
        // Every overload funnels into this call. The category array is rebuilt on each
        // construction in the order Error, ConfigurationError, LegacyEventLogEvent.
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
    public CryptoInvalidConfigData_3(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, final java.lang.Object[] details) {
        // Supplementals default to null.
        this ( overriddenContexts, details, null );
    }

    /**
     * Create this event with the given details and supplementals.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidConfigData_3( final java.lang.Object[] details, byte[] supplementals ) {
        // Null contexts keep the default contexts.
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , details, supplementals );
    }

    /**
     * Create this event with the given details.
     * @param details Details to add to the event.
     */
    public CryptoInvalidConfigData_3( final java.lang.Object[] details ) {
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , details, null );
    }

    /**
     * Create this event with the given overridden contexts and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidConfigData_3(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, byte[] supplementals) {
        this( overriddenContexts, ( java.lang.Object[] ) null, supplementals );
    }

    /**
     * Create this event with the given overridden contexts.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     */
    public CryptoInvalidConfigData_3(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts) {
        this( overriddenContexts, ( java.lang.Object[] ) null, null );
    }

    /**
     * Create this event with the given supplementals.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidConfigData_3(byte[] supplementals) {
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , ( java.lang.Object[] ) null, supplementals );
    }
}
