package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

/**
 * Event indicating a crypto key is empty.
 */
public class CryptoKeyEmpty extends AEventRecord {
    /**
     * A single entry, the CryptoKeyContext class, with no integer positions.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { CryptoKeyContext.class };
    
    /**
    * The event identifier of this event.
    */
    public static final int EVENT_ID = -1073741704; 
    
    /**
    * The support identifier of this event.
    */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Null: this event closes no other events.
     */
    private static final int[] CLOSES = null;

    /**
     * Null, passed together with CLOSES.
     */
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Create this event with the default information.
     */
    public CryptoKeyEmpty() {
        // The casts use the imported short type names but pass the same nulls as the other events.
        this ( ( AContext[] ) null , ( Object[] ) null , ( byte[] ) null );
    }
    
    /**
     * Create this event with the given contexts, details and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyEmpty(final AContext[] overriddenContexts, final Object[] details, final byte[] supplementals) {
        // All overloads funnel here. The three-category array is rebuilt on each construction, in
        // a fixed order.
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
    public CryptoKeyEmpty(final AContext[] overriddenContexts, final Object[] details) {
        // Supplementals default to null.
        this ( overriddenContexts, details, null );
    }

    /**
     * Create this event with the given details and supplementals.
     * @param details Details to add to the event.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyEmpty( final Object[] details, byte[] supplementals ) {
        // Null contexts keep the default contexts.
        this( ( AContext[] ) null , details, supplementals );
    }

    /**
     * Create this event with the given details.
     * @param details Details to add to the event.
     */
    public CryptoKeyEmpty( final Object[] details ) {
        this( ( AContext[] ) null , details, null );
    }

    /**
     * Create this event with the given overridden contexts and supplementals.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyEmpty(final AContext[] overriddenContexts, byte[] supplementals) {
        this( overriddenContexts, ( Object[] ) null, supplementals );
    }

    /**
     * Create this event with the given overridden contexts.
     * @param overriddenContexts Overridden contexts to use in this event instead of the default contexts.
     */
    public CryptoKeyEmpty(final AContext[] overriddenContexts) {
        this( overriddenContexts, ( Object[] ) null, null );
    }

    /**
     * Create this event with the given supplementals.
     * @param supplementals Supplementals to add to the event.
     */
    public CryptoKeyEmpty(byte[] supplementals) {
        this( ( AContext[] ) null , ( Object[] ) null, supplementals );
    }
}
