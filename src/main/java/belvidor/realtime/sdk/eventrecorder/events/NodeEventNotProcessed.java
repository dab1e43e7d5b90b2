package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event record.
 */
public class NodeEventNotProcessed extends AEventRecord
{
  /**
   * Parameter sources in order: entity context, detail index 0, then exception context, so a
   * context and a detail value are interleaved.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      EntityContext.class, 
      0, 
      ExceptionContext.class 
    };
  
  /**
   * Identifier of this event record; must stay unique among event records.
   */
  public static final int EVENT_ID = 0xC00001F8;
  /**
   * Derived from the low word of EVENT_ID, so it follows changes to EVENT_ID.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Null because this event closes no earlier event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeEventNotProcessed()
  {
    this(null, null, null);
  }

  public NodeEventNotProcessed(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Categorised as an error and a software error.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        SoftwareError.getInstance()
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
  public NodeEventNotProcessed(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeEventNotProcessed(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeEventNotProcessed(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeEventNotProcessed(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeEventNotProcessed(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeEventNotProcessed(byte[] data)
  {
    this(null, null, data);
  }
}
