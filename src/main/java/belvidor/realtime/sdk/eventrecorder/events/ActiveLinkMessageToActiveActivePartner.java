package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessagePacked;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

//##############################################################################
/// <summary>
/// Domain:         Realtime Framework
/// Component:      Event Record
/// 
/// Description:
/// This event record is logged when a msg is forwarded to ActiveActive 
/// partner.
/// </summary>
//##############################################################################
public class ActiveLinkMessageToActiveActivePartner extends AEventRecord
{

    /**source Active Link name and application id */
    private static final Object[] PARAM_SOURCES = { ActiveLinkContext.class, ApplicationContext.class, 
            MessageContext.class, 0, 1 };
    
    /**event id*/
    public static final int EVENT_ID = 1073742274;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = null;
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkMessageToActiveActivePartner()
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
    public ActiveLinkMessageToActiveActivePartner(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // The sole base-class call. It is logged as Informational and MessagePacked and uses the
        // same five-entry PARAM_SOURCES layout as ActiveLinkMessageFromActiveActivePartner, with
        // detail indexes 0 and 1.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Informational.getInstance(), MessagePacked.getInstance() }, 
                contextParts, detailParts, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageToActiveActivePartner(AContext[] contextParts, byte[] data)
    {
        // Detail parts become null, so detail indexes 0 and 1 cannot be filled.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageToActiveActivePartner(Object [] detailParts, byte[] data)
    {
        this(null, detailParts, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and
     * <code>detailParts</code> arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkMessageToActiveActivePartner(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkMessageToActiveActivePartner(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkMessageToActiveActivePartner(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkMessageToActiveActivePartner(byte[] data)
    {
        this(null, null, data);
    }
}
