package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.TimerExpired;

/**
 * Event record.
 */
public class NodeDriverTimerExpired extends AEventRecord
{
  /**
   * The only parameter is detail index 0, so one detail value is expected and no context is read.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      0 
    };
  
  /**
   * Identifier of this event record; its top bits differ from the error events in this package,
   * matching its informational category.
   */
  public static final int EVENT_ID = 0x40000216;
  /**
   * Derived from the low word of EVENT_ID, so it changes whenever EVENT_ID changes.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Null because this event closes no earlier event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeDriverTimerExpired()
  {
    this(null, null, null);
  }

  public NodeDriverTimerExpired(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Informational timer event, not an error.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        Informational.getInstance(),
        TimerExpired.getInstance()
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
  public NodeDriverTimerExpired(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeDriverTimerExpired(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeDriverTimerExpired(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeDriverTimerExpired(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeDriverTimerExpired(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeDriverTimerExpired(byte[] data)
  {
    this(null, null, data);
  }
}
