/*
 * Declares an event record type in only the Error and ConfigurationError categories, without
 * LegacyEventLogEvent, whose sole parameter source is CryptoPkiKeyContext.class. Each convenience
 * constructor supplies null for what it omits and defers to the three-argument constructor, where
 * the single AEventRecord super call is made.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyContext;

public class CryptoPkiKeyInvalid extends AEventRecord
{
    /**
     * There are no Integer entries, so the base class receives only the context class as a source.
     */
    private static final Object[] PARAM_SOURCES = { CryptoPkiKeyContext.class };
    public static final int EVENT_ID = 0xC0000092;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoPkiKeyInvalid() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoPkiKeyInvalid(AContext[] contexts, Object[] params, byte[] byteParams) {
    	// Two categories instead of the three that most Error records here carry; Error is fully
    	// qualified to avoid java.lang.Error.
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			ConfigurationError.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoPkiKeyInvalid(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoPkiKeyInvalid(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoPkiKeyInvalid(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    /**
     * An AContext[] argument chooses this overload over the Object[] one because it is the more
     * specific array type.
     */
    public CryptoPkiKeyInvalid(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoPkiKeyInvalid(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoPkiKeyInvalid(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
