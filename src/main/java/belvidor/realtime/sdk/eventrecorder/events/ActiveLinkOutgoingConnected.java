package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

//##############################################################################
/// <summary>
/// Domain:         Realtime Framework
/// Component:      Event Record
/// 
/// Description:
/// This  event  record is logged when an Active Link connects to the
/// socket layer after failing to connect.
/// </summary>
//##############################################################################
public class ActiveLinkOutgoingConnected extends AEventRecord
{

    /**source Active Link name and application id*/
    private static final Object[] PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class };
    
    /**event id*/
    public static final int EVENT_ID = 1073742280;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = { -1073741367,  
        -1073741366};
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = { ActiveLinkOutgoingDisconnectedComms.SUPPORT_ID,
        ActiveLinkOutgoingDisconnectedStartup.SUPPORT_ID};
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkOutgoingConnected()
    {
        // Delegates with every part null. Even a bare instance still carries the CLOSES lists,
        // which are fixed per class.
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
    public ActiveLinkOutgoingConnected(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // The only base-class call, with three categories: Informational, OperationalIssue and
        // Connected. Unlike the other records here, it passes non-null CLOSES and
        // CLOSES_SUPPORT_IDS: two event ids, and the support ids of
        // ActiveLinkOutgoingDisconnectedComms and ActiveLinkOutgoingDisconnectedStartup. The two
        // lists are kept the same length and in the same order.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), 
                OperationalIssue.getInstance(), Connected.getInstance() }, 
                contextParts, detailParts, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkOutgoingConnected(AContext[] contextParts, byte[] data)
    {
        // Detail parts become null; PARAM_SOURCES uses only context classes, so the context array
        // alone covers its sources.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkOutgoingConnected(Object [] detailParts, byte[] data)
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
    public ActiveLinkOutgoingConnected(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkOutgoingConnected(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkOutgoingConnected(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkOutgoingConnected(byte[] data)
    {
        this(null, null, data);
    }
}
