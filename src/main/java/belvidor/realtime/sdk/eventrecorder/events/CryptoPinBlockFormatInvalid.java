/*
 * Declares an event record type in the Error, ConfigurationError and LegacyEventLogEvent
 * categories whose setup matches CryptoParityError's in every field except EVENT_ID. All
 * constructors converge on the three-argument form. That form forwards contexts, params and
 * byteParams, any of which may be null, together with this type's fixed configuration to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;

public class CryptoPinBlockFormatInvalid extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = {CryptoKeyContext.class, 0, 1};
    /**
     * This ID is the only configuration value that separates this type from the parity record, and
     * SUPPORT_ID is derived from it.
     */
    public static final int EVENT_ID = 0xC0000081;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoPinBlockFormatInvalid() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoPinBlockFormatInvalid(AContext[] contexts, Object[] params, byte[] byteParams) {
    	// Error is spelled out in full because the simple name would mean java.lang.Error.
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			ConfigurationError.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoPinBlockFormatInvalid(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoPinBlockFormatInvalid(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoPinBlockFormatInvalid(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoPinBlockFormatInvalid(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoPinBlockFormatInvalid(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    /**
     * A lone byte array goes here; a bare null passed to any one-argument constructor fails to
     * compile as ambiguous, so it must be cast.
     */
    public CryptoPinBlockFormatInvalid(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
