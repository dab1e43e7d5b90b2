/*
 * Declares an event record type in the Error, OperationalIssue and LegacyEventLogEvent categories
 * that draws on two key context classes, CryptoKeyContext and SecondaryCryptoKeyContext, ahead of
 * two Integer sources. Its constructors narrow down to one, which hands the fixed configuration
 * and the caller's inputs to AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SecondaryCryptoKeyContext;

public class CryptoPinTranslationFailure extends AEventRecord
{
    /**
     * The two context classes come first, primary then secondary, followed by 0 and 1; the base
     * class receives the array in exactly this order.
     */
    private static final Object[] PARAM_SOURCES = {CryptoKeyContext.class, SecondaryCryptoKeyContext.class, 0, 1};
    public static final int EVENT_ID = 0xC000008A;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoPinTranslationFailure() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoPinTranslationFailure(AContext[] contexts, Object[] params, byte[] byteParams) {
    	// Uses OperationalIssue where most Error records here use ConfigurationError; a fresh
    	// category array is created for each instance.
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    /**
     * A contexts and params pair goes straight through, with byteParams left null.
     */
    public CryptoPinTranslationFailure(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoPinTranslationFailure(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoPinTranslationFailure(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoPinTranslationFailure(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoPinTranslationFailure(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoPinTranslationFailure(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
