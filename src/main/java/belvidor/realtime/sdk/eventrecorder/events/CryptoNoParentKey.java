/*
 * Declares an event record type in the Error, ConfigurationError and LegacyEventLogEvent
 * categories whose only parameter source is CryptoKeyContext.class. Its eight constructors all end
 * in the three-argument one, which forwards the fixed identity data plus the caller's contexts,
 * params and byteParams to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

public class CryptoNoParentKey extends AEventRecord
{
    /**
     * Contains no Integer entries, unlike several other records, so the base class gets only the
     * context class as a source.
     */
    private static final Object[] PARAM_SOURCES = { CryptoKeyContext.class };
    public static final int EVENT_ID = 0xC0000087;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoNoParentKey() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoNoParentKey(AContext[] contexts, Object[] params, byte[] byteParams) {
    	// Error is written fully qualified because the simple name would otherwise resolve to
    	// java.lang.Error, which is always implicitly imported.
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoNoParentKey(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoNoParentKey(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoNoParentKey(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    /**
     * An AContext[] argument selects this overload rather than the Object[] one, since AContext[]
     * is the more specific array type.
     */
    public CryptoNoParentKey(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoNoParentKey(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoNoParentKey(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
