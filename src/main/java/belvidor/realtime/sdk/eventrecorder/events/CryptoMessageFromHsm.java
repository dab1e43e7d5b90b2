/*
 * Defines an event record type in the Informational category that holds no state of its own and
 * passes its fixed ID, support interface, category and parameter-source data to AEventRecord.
 * Every constructor funnels into the three-argument one. That single super call is where each
 * instance gets its configuration, with whichever of contexts, params and byteParams the caller
 * gave.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;

public class CryptoMessageFromHsm extends AEventRecord
{
    /**
     * The same array object is handed to the base class on every construction, so changing its
     * contents would change every record of this type.
     */
    private static final Object[] PARAM_SOURCES = {0, 1, 2};
    public static final int EVENT_ID = 0x40000095;
    /**
     * Derived from EVENT_ID through AEventRecord.getLowWord, so it follows any change to EVENT_ID.
     */
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoMessageFromHsm() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoMessageFromHsm(AContext[] contexts, Object[] params, byte[] byteParams) {
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoMessageFromHsm(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoMessageFromHsm(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoMessageFromHsm(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoMessageFromHsm(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoMessageFromHsm(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoMessageFromHsm(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
