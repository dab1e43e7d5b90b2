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
/// This event record is logged when a message encryptor cannot be found.
/// </summary>
//##############################################################################
public class ActiveLinkMessageEncryptorNotFound extends AEventRecord
{

    /**source Active Link name*/
    private static final Object[] PARAM_SOURCES = { 0 };
    
    /**event id*/
    public static final int EVENT_ID = -1073741360;
    /**support id*/
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
    /**events to close*/
    private static final int[] CLOSES = null;
    /**support ids to close*/
    private static final int[] CLOSES_SUPPORT_IDS = null;
    /**support interface*/
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    /** Default constructor */
    public ActiveLinkMessageEncryptorNotFound()
    {
        // Delegates with every part null; only the fixed id, the Error category and the sources
        // travel to the base class.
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
    public ActiveLinkMessageEncryptorNotFound(AContext[] contextParts, Object [] detailParts, byte[] data)
    {
        // The single call into the base class, with only the Error category. PARAM_SOURCES holds
        // just detail index 0, so callers that want it filled must supply at least one detail
        // part. It closes no other events.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() }, 
                contextParts, detailParts, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Constructor for populating the <code>contextParts</code> array with the objects.
     * 
     * @param contextParts context objects.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageEncryptorNotFound(AContext[] contextParts, byte[] data)
    {
        // Detail parts become null, so index 0 of PARAM_SOURCES has nothing to draw from.
        this(contextParts, null, data);
    }

    /**
     * Constructor for populating the <code>detailParts</code> array with the objects.
     * 
     * @param detailParts  detail objects.
     * @param data         additional data to add.
     */
    public ActiveLinkMessageEncryptorNotFound(Object [] detailParts, byte[] data)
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
    public ActiveLinkMessageEncryptorNotFound(AContext[] contextParts, Object [] detailParts)
    {
        this(contextParts, detailParts, null);
    }

    /**
     * Constructor for populating the <code>context</code> array with objects.
     * 
     * @param contextParts array of objects to populate context of SysMsg with.
     */
    public ActiveLinkMessageEncryptorNotFound(AContext[] contextParts)
    {
        this(contextParts, null, null);
    }

    /**
     * Constructor for populating the <code>detail</code> array with objects.
     * 
     * @param detailParts  array of objects to populate detail of SysMsg with.
     */
    public ActiveLinkMessageEncryptorNotFound(Object [] detailParts)
    {
        this(null, detailParts, null);
    }

    /**
     * Constructor for populating the <code>data</code> array.
     * 
     * @param data array of bytes to write to data field.
     */
    public ActiveLinkMessageEncryptorNotFound(byte[] data)
    {
        this(null, null, data);
    }
}
