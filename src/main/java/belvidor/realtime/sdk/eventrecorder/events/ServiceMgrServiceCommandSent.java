/*
 * Defines an informational event record whose support interface is "Service Manager" rather than
 * the "RealtimeSDK" used by the other records. Its categories are informational, command received
 * and operational issue, and its parameter sources are the integers 0 and 1. The shorter
 * constructors forward to the three-argument one with null for missing arguments, and that one
 * calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.CommandReceived;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ServiceMgrServiceCommandSent extends AEventRecord
{
    /**
     * The boxed integers 0 and 1 are passed unchanged to the base class, which resolves them.
     */
    private static final Object[] PARAM_SOURCES = new Object[] { 0, 1 };
    public static final int EVENT_ID = 1073751026;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(1073751026);
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;

    /**
     * This string is the second argument to super, so changing it changes the interface name every
     * record of this type reports to the base class.
     */
    private static final String SUPPORT_INTERFACE = "Service Manager";

    public ServiceMgrServiceCommandSent()
    {
    	this((AContext[]) null, (Object[]) null, (byte[]) null);
    }
    
    public ServiceMgrServiceCommandSent(AContext[] context, Object[] detail, byte[] data)
    {
        // Both closing arrays are null. The categories are built anew for each record and passed
        // in the order shown.
        super(1073751026, SUPPORT_INTERFACE, SUPPORT_ID,
                new ACategory[] { Informational.getInstance(), CommandReceived.getInstance(),
                OperationalIssue.getInstance() }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS,
                data);
    }

    public ServiceMgrServiceCommandSent(AContext[] context, Object[] detail)
    {
    	this(context, detail, (byte[]) null);
    }

    public ServiceMgrServiceCommandSent(Object[] detail)
    {
    	this((AContext[]) null, detail, (byte[]) null);
    }
    
    public ServiceMgrServiceCommandSent(Object[] detail, byte[] data)
    {
    	this((AContext[]) null, detail, data);
    }
    
    public ServiceMgrServiceCommandSent(AContext[] context)
    {
    	this(context, (Object[]) null, (byte[]) null);
    }
    
    /**
     * With null as the second argument, this overload and (AContext[], Object[]) both apply and
     * neither wins, so a cast to byte[] or Object[] is needed.
     */
    public ServiceMgrServiceCommandSent(AContext[] context, byte[] data)
    {
    	this(context, (Object[]) null, data);
    }

    public ServiceMgrServiceCommandSent(byte[] data)
    {
    	this((AContext[]) null, (Object[]) null, data);
    }
}
