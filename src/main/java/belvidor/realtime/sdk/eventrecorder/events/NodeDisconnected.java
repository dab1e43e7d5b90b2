package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record.
 */
public class NodeDisconnected extends AEventRecord
{
  /**
   * Parameter sources in order: three context classes, then detail indexes 0 to 2, so callers pass
   * three detail values.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      InterchangeContext.class, 
      EndpointContext.class, 
      SapContext.class, 
      0, 
      1,
      2 
    };
  
  /**
   * Identifier of this event record; must stay unique among event records.
   */
  public static final int EVENT_ID = 0xC00001F5;
  /**
   * Set to a fixed negative value instead of the low word of EVENT_ID as most other events use, so
   * it does not follow changes to EVENT_ID.
   */
  public static final int SUPPORT_ID = -4;
  /**
   * Null because this event closes no earlier event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeDisconnected()
  {
    this(null, null, null);
  }

  public NodeDisconnected(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Unlike the similar terminated event, this one is also tagged with the legacy event log
    // category.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        OperationalIssue.getInstance(),
        RemoteDisconnected.getInstance(),
        LegacyEventLogEvent.getInstance()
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
  public NodeDisconnected(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeDisconnected(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeDisconnected(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeDisconnected(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeDisconnected(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeDisconnected(byte[] data)
  {
    this(null, null, data);
  }
}
