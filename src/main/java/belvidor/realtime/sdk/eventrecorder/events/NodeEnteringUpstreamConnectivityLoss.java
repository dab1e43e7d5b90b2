package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalState;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

/**
 * Event record.
 */
public class NodeEnteringUpstreamConnectivityLoss extends AEventRecord
{
  /**
   * Parameter sources in order: entity context, source node context, then detail index 0.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      EntityContext.class, 
      SourceNodeContext.class, 
      0 
    };
  
  /**
   * NodeExitingUpstreamConnectivityLoss lists this identifier in its CLOSES array, so changing it
   * breaks that pairing.
   */
  public static final int EVENT_ID = 0xC0000245;
  /**
   * NodeExitingUpstreamConnectivityLoss lists this support identifier in CLOSES_SUPPORT_IDS, so it
   * must stay derived the same way.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Null because entering the loss state closes nothing; the matching exit event closes this one.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeEnteringUpstreamConnectivityLoss()
  {
    this(null, null, null);
  }

  public NodeEnteringUpstreamConnectivityLoss(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Categorised as an error and an operational state change.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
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
  public NodeEnteringUpstreamConnectivityLoss(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeEnteringUpstreamConnectivityLoss(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeEnteringUpstreamConnectivityLoss(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeEnteringUpstreamConnectivityLoss(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeEnteringUpstreamConnectivityLoss(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeEnteringUpstreamConnectivityLoss(byte[] data)
  {
    this(null, null, data);
  }
}
