package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

//##############################################################################
/// <summary>
/// Domain:         Realtime Framework
/// Component:      Event Record
/// 
/// Description:
/// This event record is logged when an Outgoing Active Link recovers from a
/// lost connection.
/// </summary>
//##############################################################################
public class ActiveLinkOutgoingConnectionRecovery extends AEventRecord
{

    /**source Active Link name and application id*/
    private static final Object[] PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class, 0 };
    
    /**event id*/
    public static final int EVENT_ID = -2147483176;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = null;
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkOutgoingConnectionRecovery()
    {
        // Delegates with every part null.
        this(null, null, null);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and
     * <code>detailParts</code> arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     * @param data         additional data to add.
     */
    public ActiveLinkOutgoingConnectionRecovery(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // The only base-class call. It is logged as Warning and OperationalIssue, and closes no
        // other events. PARAM_SOURCES names two context classes and detail index 0.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(),
                OperationalIssue.getInstance() }, contextParts, detailParts, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkOutgoingConnectionRecovery(AContext[] contextParts, byte[] data)
    {
        // Detail parts become null, so detail index 0 has nothing to draw from.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkOutgoingConnectionRecovery(Object [] detailParts, byte[] data)
    {
        // Context parts become null, so neither context class in PARAM_SOURCES has a matching
        // entry.
        this(null, detailParts, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and
     * <code>detailParts</code> arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkOutgoingConnectionRecovery(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkOutgoingConnectionRecovery(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkOutgoingConnectionRecovery(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkOutgoingConnectionRecovery(byte[] data)
    {
        this(null, null, data);
    }
}
