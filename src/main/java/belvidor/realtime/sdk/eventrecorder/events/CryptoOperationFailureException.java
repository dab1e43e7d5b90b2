/*
 * Declares an event record type in the Error, SoftwareError and LegacyEventLogEvent categories
 * with the longest parameter-source list of these records, mixing two Integer values with the
 * CryptoKeyContext and ExceptionContext classes. Each overload fills omitted arguments with null
 * and delegates to the three-argument constructor, the only one that calls AEventRecord's
 * constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class CryptoOperationFailureException extends AEventRecord
{
    /**
     * Entries alternate between Integer and context Class, ending in ExceptionContext.class, and
     * one array object is shared by every instance.
     */
    private static final Object[] PARAM_SOURCES = {0, CryptoKeyContext.class, 1, ExceptionContext.class};
    public static final int EVENT_ID = 0xC0000080;
    public static final int SUPPORT_ID = (AEventRecord.getLowWord(EVENT_ID));
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CryptoOperationFailureException() {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    public CryptoOperationFailureException(AContext[] contexts, Object[] params, byte[] byteParams) {
    	// SoftwareError is the only category that sets this record apart from the
    	// ConfigurationError records with the same layout; the array is rebuilt on each call.
    	super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
    			SoftwareError.getInstance(), LegacyEventLogEvent.getInstance() }, 
    			contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, byteParams);
    }
    public CryptoOperationFailureException(AContext[] contexts, Object[] params) {
    	this(contexts, params, (byte[]) null);
    }
    public CryptoOperationFailureException(Object[] params) {
    	this((AContext[]) null, params, (byte[]) null);
    }
    public CryptoOperationFailureException(Object[] params, byte[] byteParams) {
    	this((AContext[]) null, params, byteParams);
    }
    public CryptoOperationFailureException(AContext[] contexts) {
    	this(contexts, (Object[]) null, (byte[]) null);
    }
    /**
     * A bare null first argument given with a byte array lands here, not in the params overload,
     * because AContext[] is the more specific type.
     */
    public CryptoOperationFailureException(AContext[] contexts, byte[] byteParams) {
    	this(contexts, (Object[]) null, byteParams);
    }
    public CryptoOperationFailureException(byte[] byteParams) {
    	this((AContext[]) null, (Object[]) null, byteParams);
    }
}
