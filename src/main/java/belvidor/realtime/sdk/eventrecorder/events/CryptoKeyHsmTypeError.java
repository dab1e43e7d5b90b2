package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;

/**
 * Event indicating an invalid hsm type.
 */
public class CryptoKeyHsmTypeError extends AEventRecord {
    /**
     * The integer 0 sits between the CryptoKeyContext and HsmContext classes. The superclass
     * receives the entries in this exact order.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeyContext.class , 0 , HsmContext.class };
    
    /**
    * The event identifier of this event.
    */
    public static final int EVENT_ID = -1073741685; 
    
    /**
    * The support identifier of this event.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null: no events are closed by this one.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, paired with CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Create this event with the default information.
     */
    public CryptoKeyHsmTypeError() {
        // All three optional parts are passed as null.
        this ( ( AContext[] ) null , ( Object[] ) null , ( byte[] ) null );
    }
    
    /**
     * Create this event with the given contexts, details and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyHsmTypeError(final AContext[] overriddenContexts, final Object[] details, final byte[] supplementals) {
        // The shared path to the superclass. The category array is rebuilt on each construction,
        // in the order Error, ConfigurationError, LegacyEventLogEvent.
        super ( 
            EVENT_ID , 
            SUPPORT_INTERFACE , 
            SUPPORT_ID , 
            new ACategory[] { 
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
    public CryptoKeyHsmTypeError(final AContext[] overriddenContexts, final Object[] details) {
        // Supplementals default to null.
        this ( overriddenContexts, details, null );
    }

    /**
     * Create this event with the given details and supplementals.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyHsmTypeError( final Object[] details, byte[] supplementals ) {
        // Null contexts keep the default contexts.
        this( ( AContext[] ) null , details, supplementals );
    }

    /**
     * Create this event with the given details.
     * @param details Details to add to the event.
     */
    public CryptoKeyHsmTypeError( final Object[] details ) {
        this( ( AContext[] ) null , details, null );
    }

    /**
     * Create this event with the given overridden contexts and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyHsmTypeError(final AContext[] overriddenContexts, byte[] supplementals) {
        this( overriddenContexts, ( Object[] ) null, supplementals );
    }

    /**
     * Create this event with the given overridden contexts.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     */
    public CryptoKeyHsmTypeError(final AContext[] overriddenContexts) {
        this( overriddenContexts, ( Object[] ) null, null );
    }

    /**
     * Create this event with the given supplementals.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyHsmTypeError(byte[] supplementals) {
        this( ( AContext[] ) null , ( Object[] ) null, supplementals );
    }
}
