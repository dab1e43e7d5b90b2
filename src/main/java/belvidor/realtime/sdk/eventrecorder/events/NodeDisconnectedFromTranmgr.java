package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record.
 */
public class NodeDisconnectedFromTranmgr extends AEventRecord
{
  /**
   * Parameter sources are only context classes, so no detail values are read into parameters.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      EntityContext.class, 
      EndpointContext.class, 
      SapContext.class 
    };
  
  /**
   * Identifier of this event record; must stay unique among event records.
   */
  public static final int EVENT_ID = 0xC000021F;
  /**
   * Fixed negative support identifier rather than one derived from EVENT_ID, so editing EVENT_ID
   * leaves it as is.
   */
  public static final int SUPPORT_ID = -2;
  /**
   * Null because this event closes no earlier event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeDisconnectedFromTranmgr()
  {
    this(null, null, null);
  }

  public NodeDisconnectedFromTranmgr(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Categorised as an error, an operational issue and a remote disconnection.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        OperationalIssue.getInstance(),
        RemoteDisconnected.getInstance()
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
  public NodeDisconnectedFromTranmgr(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeDisconnectedFromTranmgr(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeDisconnectedFromTranmgr(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeDisconnectedFromTranmgr(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeDisconnectedFromTranmgr(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeDisconnectedFromTranmgr(byte[] data)
  {
    this(null, null, data);
  }
}
