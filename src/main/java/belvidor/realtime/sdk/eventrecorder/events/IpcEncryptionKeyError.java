/*
 * Defines an error-level event record whose categories are Error, SystemicAlert and
 * OperationalIssue, and forwards fixed identity constants plus per-call context, detail and data
 * to AEventRecord. The overloads differ only in which of those three arrays the caller supplies.
 * Each omitted array is passed on as null through the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class IpcEncryptionKeyError extends AEventRecord {

    /**
     * Mixes an integer with the ExceptionContext class token. The base class receives the entries
     * in this exact order, so reordering them changes what it gets.
     */
    private static final Object[] PARAM_SOURCES = { 0, ExceptionContext.class };
    public static final int EVENT_ID = -1073741404;
    /**
     * Derived from EVENT_ID at class load by the base helper rather than written as a literal, so
     * the two always stay in step.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /**
     * Produces a record with null context, detail and data. Only the static identity and
     * categories are set.
     */
    public IpcEncryptionKeyError() {
        this(null, null, null);
    }
    
    public IpcEncryptionKeyError(final AContext[] context, final Object[] detail, final byte[] data) {
        // Error is fully qualified because the unqualified name would resolve to java.lang.Error,
        // which is not this package's category.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), SystemicAlert.getInstance(),
                OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public IpcEncryptionKeyError(final AContext[] context, final Object[] detail) {
        this(context, detail, null);
    }
    
    public IpcEncryptionKeyError(final Object[] detail) {
        this(null, detail, null);
    }
    
    public IpcEncryptionKeyError(final Object[] detail, final byte[] data) {
        this(null, detail, data);
    }
    
    public IpcEncryptionKeyError(final AContext[] context) {
        this(context, null, null);
    }
    
    /**
     * Detail is null here, so the integer entry in PARAM_SOURCES has no detail array to go with it
     * unless the base class handles null.
     */
    public IpcEncryptionKeyError(final AContext[] context, final byte[] data) {
        this(context, null, data);
    }
    
    public IpcEncryptionKeyError(final byte[] data) {
        this(null, null, data);
    }

}
