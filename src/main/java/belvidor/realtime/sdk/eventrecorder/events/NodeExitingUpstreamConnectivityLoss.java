package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

/**
 * Event record.
 */
public class NodeExitingUpstreamConnectivityLoss extends AEventRecord
{
  /**
   * Parameter sources are the entity and source node contexts, the same contexts the matching
   * enter event uses, without its detail value.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      EntityContext.class, 
      SourceNodeContext.class 
    };
  
  /**
   * Identifier of this event record; it follows the identifier of the matching enter event.
   */
  public static final int EVENT_ID = 0x40000246;
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Recording this event closes NodeEnteringUpstreamConnectivityLoss; the entry here must stay at
   * the same index as its support identifier below.
   */
  private static final int[] CLOSES = new int[] 
    { 
      NodeEnteringUpstreamConnectivityLoss.EVENT_ID 
    };
  /**
   * Must stay parallel to CLOSES: one support identifier per closed event id, in the same order.
   */
  private static final int[] CLOSES_SUPPORT_IDS = new int[] 
    { 
      NodeEnteringUpstreamConnectivityLoss.SUPPORT_ID 
    };
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeExitingUpstreamConnectivityLoss()
  {
    this(null, null, null);
  }

  public NodeExitingUpstreamConnectivityLoss(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Informational, as it marks recovery from the loss state the enter event reported as an
    // error.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        Informational.getInstance(),
        OperationalState.getInstance()
      },
      context,
      detail,
      PARAM_SOURCES,
      CLOSES,
      CLOSES_SUPPORT_IDS, 
      data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param detail list of detail values for the event.
   */
  public NodeExitingUpstreamConnectivityLoss(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeExitingUpstreamConnectivityLoss(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeExitingUpstreamConnectivityLoss(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeExitingUpstreamConnectivityLoss(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeExitingUpstreamConnectivityLoss(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeExitingUpstreamConnectivityLoss(byte[] data)
  {
    this(null, null, data);
  }
}
