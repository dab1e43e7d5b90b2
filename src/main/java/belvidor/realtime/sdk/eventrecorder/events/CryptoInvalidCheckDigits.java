package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * Event indicating data has an invalid check digits.
 */
public class CryptoInvalidCheckDigits extends belvidor.realtime.sdk.eventrecorder.AEventRecord {
    /**
     * The order of these entries is passed unchanged to the superclass: a CryptoKeyContext class
     * first, then the integers 0 and 1. Reordering, adding or dropping an entry changes what the
     * recorder receives for this event.
     */
    private static final java.lang.Object[] PARAM_SOURCES = new java.lang.Object[] { belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext.class , 0 , 1 };
    
    /**
    * The event identifier of this event.
    */
    public static final int EVENT_ID = -1073741690; 
    
    /**
    * The support identifier of this event.
    */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Null means this event names no other events as closed by it.
     */
    private static final int[] CLOSES = null;

    /**
     * Kept null to match CLOSES; both are passed side by side to the superclass.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final java.lang.String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Create this event with the default information.
     */
    public CryptoInvalidCheckDigits() {
        // Every omitted part is passed as null, so the defaults are decided by the three-argument
        // constructor and its superclass.
        this ( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , ( java.lang.Object[] ) null , ( byte[] ) null );
    }
    
    /**
     * Create this event with the given contexts, details and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidCheckDigits(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, final java.lang.Object[] details, final byte[] supplementals) {
        // Every other constructor ends here. A fresh three-entry category array of Error,
        // ConfigurationError and LegacyEventLogEvent is built on each construction, in that fixed
        // order.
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
    public CryptoInvalidCheckDigits(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, final java.lang.Object[] details) {
        // The missing supplementals are passed on as null.
        this ( overriddenContexts, details, null );
    }

    /**
     * Create this event with the given details and supplementals.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidCheckDigits( final java.lang.Object[] details, byte[] supplementals ) {
        // Null contexts leave the default contexts in force.
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , details, supplementals );
    }

    /**
     * Create this event with the given details.
     * @param details Details to add to the event.
     */
    public CryptoInvalidCheckDigits( final java.lang.Object[] details ) {
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , details, null );
    }

    /**
     * Create this event with the given overridden contexts and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidCheckDigits(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts, byte[] supplementals) {
        this( overriddenContexts, ( java.lang.Object[] ) null, supplementals );
    }

    /**
     * Create this event with the given overridden contexts.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     */
    public CryptoInvalidCheckDigits(final belvidor.realtime.sdk.eventrecorder.AContext[] overriddenContexts) {
        this( overriddenContexts, ( java.lang.Object[] ) null, null );
    }

    /**
     * Create this event with the given supplementals.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoInvalidCheckDigits(byte[] supplementals) {
        this( ( belvidor.realtime.sdk.eventrecorder.AContext[] ) null , ( java.lang.Object[] ) null, supplementals );
    }
}
