/*
 * Declares an event record type in the Error, ConfigurationError and LegacyEventLogEvent
 * categories that lists CryptoKeyContext.class before its Integer sources. Seven convenience
 * constructors differ only in which arguments they pass on. All of them reach the three-argument
 * constructor and its single AEventRecord super call.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

public class CryptoParityError extends AEventRecord
{
    /**
     * The context class comes first, then 0 and 1; CryptoPinBlockFormatInvalid uses the same
     * layout and categories, so the two differ in configuration only by EVENT_ID.
     */
    private static final Object[] PARAM_SOURCES = {CryptoKeyContext.class, 0, 1};
    public static final int EVENT_ID = 0xC0000082;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoParityError() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    /**
     * Through the no-argument constructor, contexts, params and byteParams all arrive here as
     * null.
     */
    public CryptoParityError(AContext[] contexts, Object[] params, byte[] byteParams) {
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoParityError(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoParityError(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    /**
     * Params and raw bytes are both supplied, and only contexts defaults to null.
     */
    public CryptoParityError(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoParityError(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoParityError(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoParityError(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
