/*
 * Declares an event record type tagged Warning, OperationalIssue and LegacyEventLogEvent.
 * Construction works as in the other record types: each overload supplies null for what it omits
 * and delegates to the three-argument constructor. That constructor passes everything to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class CryptoModuleFailure extends AEventRecord
{
    /**
     * Four Integer entries, one more than the informational records use, all reaching the base
     * class together with the caller's params.
     */
    private static final Object[] PARAM_SOURCES = {0, 1, 2, 3};
    public static final int EVENT_ID = 0x80000072;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    /**
     * Both closing lists are null, so this record hands no closing IDs or closing support IDs to
     * the base class.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoModuleFailure() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoModuleFailure(AContext[] contexts, Object[] params, byte[] byteParams) {
    	// A new category array is built on each construction from the getInstance results, in the
    	// order Warning, OperationalIssue, LegacyEventLogEvent, which is the order the base class
    	// receives.
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), 
    			OperationalIssue.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoModuleFailure(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoModuleFailure(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoModuleFailure(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoModuleFailure(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    public CryptoModuleFailure(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoModuleFailure(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
