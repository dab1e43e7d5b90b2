package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

//##############################################################################
/// <summary>
/// Domain:         Realtime Framework
/// Component:      Event Record
/// 
/// Description:
///  This event record is logged when the logic in the ActiveActive
///  SubComponent decides this node is taking the role as the Leader
///  (as part of the leadership election).
/// </summary>
//##############################################################################
public class ActiveLinkLeadershipElectionLeader extends AEventRecord
{

    /**source Active Link name,  application id and local node alias*/
    private static final Object[] PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class, 0 };
    
    /**event id*/
    public static final int EVENT_ID = 1073742289;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = null;
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkLeadershipElectionLeader()
    {
        // Delegates with every part null. The record still carries its id, its categories and its
        // parameter-source layout.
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
    public ActiveLinkLeadershipElectionLeader(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // The only constructor that calls the base class. It uses the same categories and
        // PARAM_SOURCES layout as ActiveLinkLeadershipElectionFollower; only the id differs. It
        // closes no other events.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(),
                MessageProcessing.getInstance() }, contextParts, detailParts, PARAM_SOURCES, 
                CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkLeadershipElectionLeader(AContext[] contextParts, byte[] data)
    {
        // Detail parts become null, leaving index 0 of PARAM_SOURCES with no detail object.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkLeadershipElectionLeader(Object [] detailParts, byte[] data)
    {
        // Context parts become null, leaving the context classes in PARAM_SOURCES with no matching
        // entries.
        this(null, detailParts, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and
     * <code>detailParts</code> arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkLeadershipElectionLeader(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkLeadershipElectionLeader(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkLeadershipElectionLeader(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkLeadershipElectionLeader(byte[] data)
    {
        this(null, null, data);
    }
}
