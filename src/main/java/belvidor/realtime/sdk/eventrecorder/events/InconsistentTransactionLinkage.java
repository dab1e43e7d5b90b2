package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Event record.
 */
public class InconsistentTransactionLinkage
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    0, 
    1
  };

  /** Event ID */
  public static final int EVENT_ID = 0x80000012;
  /**
   * Derived from EVENT_ID through getLowWord, so it follows any change to EVENT_ID.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  
  /** Closes meta-data */
  private static final int[] CLOSES = null;

  /** Closes support ID meta-data */
  private static final int[] CLOSES_SUPPORT_IDS = null;

  /** Support interface */
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";


  /**
   * Initializes a new instance
   */
  public InconsistentTransactionLinkage()
  {
    // With no arguments, context, detail and data all reach the base record as null. Detail
    // entries 0 and 1 of PARAM_SOURCES are then unfilled.
    this(null, null, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param context
   *          event contexts
   * @param detail
   *          event detail parameters
   * @param data
   *          data payload content. May be <code>null</code>
   */
  public InconsistentTransactionLinkage(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here, so all instances share the ID, the interface and the categories
    // Warning, OperationalIssue and LegacyEventLogEvent, in that order. A new array is built per
    // call. Null CLOSES and CLOSES_SUPPORT_IDS mean this event closes no earlier event.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        Warning.getInstance(), 
        OperationalIssue.getInstance(), 
        LegacyEventLogEvent.getInstance()
    }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }


  /**
   * Initializes a new instance
   * 
   * @param context
   *          event contexts
   * @param detail
   *          event detail parameters
   */
  public InconsistentTransactionLinkage(AContext[] context, Object[] detail)
  {
    // Passes a null payload, with context and detail kept.
    this(context, detail, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param detail
   *          event detail parameters
   */
  public InconsistentTransactionLinkage(Object[] detail)
  {
    // Passes null context and data. PARAM_SOURCES lists no context class, so detail carries every
    // parameter.
    this(null, detail, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param detail
   *          event detail parameters
   * @param data
   *          data payload content. May be <code>null</code>
   */
  public InconsistentTransactionLinkage(Object[] detail, byte[] data)
  {
    // Passes null context, keeping detail and payload.
    this(null, detail, data);
  }


  /**
   * Initializes a new instance
   * 
   * @param context
   *          event contexts
   */
  public InconsistentTransactionLinkage(AContext[] context)
  {
    // Passes null detail, leaving both listed detail entries without values.
    this(context, null, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param context
   *          event contexts
   * @param data
   *          data payload content. May be <code>null</code>
   */
  public InconsistentTransactionLinkage(AContext[] context, byte[] data)
  {
    // Passes null detail, so only context and payload are supplied.
    this(context, null, data);
  }
  
  
  /**
   * Initializes a new instance
   * 
   * @param data
   *          data payload content. May be <code>null</code>
   */
  public InconsistentTransactionLinkage(byte[] data)
  {
    // Passes null context and detail, so only the payload is supplied.
    this(null, null, data);
  }

}
