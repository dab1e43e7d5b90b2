/*
 * Builds an informational, MessageUnpacked event record under the "RealtimeSDK" interface. Its
 * parameter sources name three context classes, MessageContext, NodeContext and EndpointContext,
 * before one integer. The constructors differ only in which of context, detail and data they take,
 * with the rest defaulting to null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessageUnpacked;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;

public class TranmgrMessageFromNode extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      MessageContext.class, 
      NodeContext.class, 
      EndpointContext.class, 
      0, 
    };
  public static final int EVENT_ID = 0x400013FD;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";
  
  public TranmgrMessageFromNode()
  {
    this(null,null,null);
  }
  public TranmgrMessageFromNode(byte[] data)
  {
    this(null,null,data);
  }
  public TranmgrMessageFromNode(Object[] detail)
  {
    this(detail,null);
  }
  /**
   * Takes detail and raw data but no context; the detail array travels as the middle argument of
   * the full constructor.
   */
  public TranmgrMessageFromNode(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrMessageFromNode(AContext[] context)
  {
    this(context,null,null);
  }
  /**
   * Context and raw bytes, with detail left null.
   */
  public TranmgrMessageFromNode(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrMessageFromNode(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  /**
   * EVENT_ID and SUPPORT_ID are fixed for the class, so every instance of this record shares them,
   * while context, detail and data vary with each call.
   */
  public TranmgrMessageFromNode(AContext[] context,Object[] detail,byte[] data)
  {
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Informational.getInstance(), 
        MessageUnpacked.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
