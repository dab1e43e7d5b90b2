package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

//##############################################################################
/// <summary>
/// Domain:         Realtime Framework
/// Component:      Event Record
/// 
/// Description:
/// This event record is logged when a msg is received from ActiveActive partner.
/// </summary>
//##############################################################################
public class ActiveLinkMessageFromActiveActivePartner extends AEventRecord
{

    /**source Active Link name */
    private static final Object[] PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class,
        MessageContext.class, 0, 1 };
    
    /**event id*/
    public static final int EVENT_ID = 1073742275;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = null;
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkMessageFromActiveActivePartner()
    {
        // Delegates with every part null.
        this(null, null, null);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and <code>detailParts</code>
     * arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageFromActiveActivePartner(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // The only base-class call. It is logged as Informational and MessageUnpacked;
        // ActiveLinkMessageToActiveActivePartner mirrors it with MessagePacked. PARAM_SOURCES
        // names three context classes followed by detail indexes 0 and 1, so two detail parts are
        // expected for those sources to resolve.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), MessageUnpacked.getInstance() }, 
                contextParts, detailParts, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageFromActiveActivePartner(AContext[] contextParts, byte[] data)
    {
        // Detail parts become null, so detail indexes 0 and 1 have no objects to refer to.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageFromActiveActivePartner(Object [] detailParts, byte[] data)
    {
        // Context parts become null, so the three context classes in PARAM_SOURCES have no
        // matching entries.
        this(null, detailParts, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and <code>detailParts</code>
     * arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkMessageFromActiveActivePartner(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkMessageFromActiveActivePartner(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkMessageFromActiveActivePartner(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkMessageFromActiveActivePartner(byte[] data)
    {
        this(null, null, data);
    }
}
