/*
 * Defines a fixed event record by passing constant identifiers, three categories and parameter
 * sources to the AEventRecord constructor. Every constructor forwards to the three-argument one,
 * and any context, detail or raw data the caller leaves out arrives there as null. The class adds
 * no instance fields, so each record's state is whatever the base class keeps.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;

public class ScopeError extends AEventRecord
{
    private static final Object[] PARAM_SOURCES = new Object[] { 0 };
    public static final int EVENT_ID = -1073735824;
    /**
     * Derived when the class loads from the same literal as EVENT_ID and the first argument to
     * super, so a change to one of the three literals must be made to all of them.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(-1073735824);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public ScopeError()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }

    public ScopeError(AContext[] context, Object[] detail, byte[] data)
    {
        // Error is fully qualified because, without an import, the simple name would resolve to
        // java.lang.Error. Both closing arrays passed here are null.
        super(-1073735824, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance(),
                SystemicAlert.getInstance()},
                context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public ScopeError(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }
    
    public ScopeError(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ScopeError(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    /**
     * An argument whose declared type is AContext[] selects this constructor over the Object[]
     * one, because AContext[] is the more specific parameter type.
     */
    public ScopeError(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }

    public ScopeError(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }
    
    public ScopeError(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
