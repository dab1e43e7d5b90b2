package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

//##############################################################################
/// <summary>
/// Domain:         Realtime Framework
/// Component:      Event Record
/// 
/// Description:
/// This event record is logged when an ActiveActive partner fails to
/// process a store and forward request.
/// </summary>
//##############################################################################
public class ActiveLinkInvalidStoreAndForwardRequest extends AEventRecord
{

    /**source Active Link name*/
    private static final Object[] PARAM_SOURCES = { 0 };
    
    /**event id*/
    public static final int EVENT_ID = -1073741355;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = null;
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkInvalidStoreAndForwardRequest()
    {
        // Delegates with every part null, so the record carries only its fixed id, the Error
        // category and the parameter sources; all other constructors funnel into the
        // three-argument one below in the same way.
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
    public ActiveLinkInvalidStoreAndForwardRequest(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // This is the only constructor that reaches the base class, so a change to the id,
        // category or parameter sources made here applies to every overload. A new category array
        // is built per record, while PARAM_SOURCES is a single static array shared by all
        // instances. CLOSES and CLOSES_SUPPORT_IDS are both null, so this record lists no other
        // events to close.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() }, 
                contextParts, detailParts, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkInvalidStoreAndForwardRequest(AContext[] contextParts, byte[] data)
    {
        // Detail parts are passed as null rather than an empty array; the base class receives
        // exactly that null.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkInvalidStoreAndForwardRequest(Object [] detailParts, byte[] data)
    {
        // Context parts are passed as null rather than an empty array.
        this(null, detailParts, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> and
     * <code>detailParts</code> arrays with the objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkInvalidStoreAndForwardRequest(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkInvalidStoreAndForwardRequest(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkInvalidStoreAndForwardRequest(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkInvalidStoreAndForwardRequest(byte[] data)
    {
        this(null, null, data);
    }
}
