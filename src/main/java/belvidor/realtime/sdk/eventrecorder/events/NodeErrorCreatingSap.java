package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;

/**
 * Event record.
 */
public class NodeErrorCreatingSap extends AEventRecord
{
  /**
   * The only parameter comes from the SAP context, so detail values are not used as parameters.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      SapContext.class 
    };
  
  /**
   * Identifier of this event record; must stay unique among event records.
   */
  public static final int EVENT_ID = 0xC0000209;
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

  public NodeErrorCreatingSap()
  {
    this(null, null, null);
  }

  public NodeErrorCreatingSap(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Also tagged with the legacy event log category alongside error and operational issue.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        OperationalIssue.getInstance(),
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
  public NodeErrorCreatingSap(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeErrorCreatingSap(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeErrorCreatingSap(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeErrorCreatingSap(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeErrorCreatingSap(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeErrorCreatingSap(byte[] data)
  {
    this(null, null, data);
  }
}
