/*
 * Declares an event record type in the Error, ConfigurationError and LegacyEventLogEvent
 * categories whose parameter sources interleave Integer values with CryptoKeyContext.class.
 * Construction always ends in one super call. It supplies the fixed event ID, support interface,
 * support ID and categories, along with whatever contexts, params and byteParams the chosen
 * overload forwarded.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

public class CryptoOperationFailureConfig extends AEventRecord
{
    /**
     * The order is 0, then the context class, then 1; the base class receives the array exactly as
     * listed, and one array is shared by all instances.
     */
    private static final Object[] PARAM_SOURCES = {0, CryptoKeyContext.class, 1};
    public static final int EVENT_ID = 0xC000007F;
    /**
     * Computed once, at class initialization, from EVENT_ID through AEventRecord.getLowWord.
     */
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoOperationFailureConfig() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoOperationFailureConfig(AContext[] contexts, Object[] params, byte[] byteParams) {
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoOperationFailureConfig(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    /**
     * For callers with only parameter values; contexts and byteParams both reach the base class as
     * null.
     */
    public CryptoOperationFailureConfig(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoOperationFailureConfig(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoOperationFailureConfig(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoOperationFailureConfig(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoOperationFailureConfig(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
