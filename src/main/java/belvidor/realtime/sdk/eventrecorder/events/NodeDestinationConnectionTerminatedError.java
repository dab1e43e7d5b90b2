package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record.
 */
public class NodeDestinationConnectionTerminatedError extends AEventRecord
{
  /**
   * Parameter sources for this event, in order: class entries pull a value from the context of
   * that type, integer entries index into the detail array, so details 0 to 3 are expected.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      InterchangeContext.class, 
      EndpointContext.class, 
      SapContext.class, 
      0, 
      1,
      2,
      3 
    };
  
  /**
   * Identifier of this event record; other records list it in their CLOSES arrays to mark it
   * closed, so it must stay unique and unchanged.
   */
  public static final int EVENT_ID = 0xC0000250;
  /**
   * Derived from the low word of EVENT_ID rather than set by hand, so changing the identifier also
   * changes the support identifier.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Null because this event closes no earlier event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  /**
   * All constructors chain to the three-argument one, so context, detail and data default to null
   * when omitted.
   */
  public NodeDestinationConnectionTerminatedError()
  {
    this(null, null, null);
  }

  public NodeDestinationConnectionTerminatedError(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Categories are passed in this order: error first, then operational issue and remote
    // disconnection.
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
  public NodeDestinationConnectionTerminatedError(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeDestinationConnectionTerminatedError(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeDestinationConnectionTerminatedError(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeDestinationConnectionTerminatedError(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeDestinationConnectionTerminatedError(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeDestinationConnectionTerminatedError(byte[] data)
  {
    this(null, null, data);
  }
}
