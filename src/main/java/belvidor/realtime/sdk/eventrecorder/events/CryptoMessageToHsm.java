/*
 * Declares an event record type in the Informational category whose constructors differ only in
 * which of contexts, params and byteParams they receive; the rest are passed as null. Every path
 * reaches one super call, which supplies this type's fixed ID, support interface, categories and
 * parameter sources.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;

public class CryptoMessageToHsm extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = {0, 1, 2};
    /**
     * SUPPORT_ID below is computed from this value when the class initializes, so the two stay
     * consistent.
     */
    public static final int EVENT_ID = 0x40000094;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoMessageToHsm() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoMessageToHsm(AContext[] contexts, Object[] params, byte[] byteParams) {
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoMessageToHsm(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoMessageToHsm(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoMessageToHsm(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoMessageToHsm(AContext[] contexts) {
    	// A literal null passed here does not compile without a cast, because the AContext[],
    	// Object[] and byte[] one-argument overloads would all match it.
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoMessageToHsm(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoMessageToHsm(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
