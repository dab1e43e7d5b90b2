package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event record.
 */
public class InfoCollectionInitFailed
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    0, 
    ExceptionContext.class
  };

  /** Event ID */
  public static final int EVENT_ID = 0xC00020D2;
  /**
   * Derived from EVENT_ID through getLowWord, so it must change together with EVENT_ID.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  
  /** Closes meta-data */
  private static final int[] CLOSES = null;

  /** Closes support ID meta-data */
  private static final int[] CLOSES_SUPPORT_IDS = null;

  /** Support interface */
  private static final String SUPPORT_INTERFACE = "SystemInfo";


  /**
   * Initializes a new instance
   */
  public InfoCollectionInitFailed()
  {
    // With no arguments, everything reaches the base record as null. Detail entry 0 and the
    // ExceptionContext source are both left unfilled.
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
  public InfoCollectionInitFailed(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here. The categories are Error and OperationalIssue only, with no
    // LegacyEventLogEvent, in a new array per call. Null CLOSES and CLOSES_SUPPORT_IDS mean this
    // event closes no earlier event.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
        OperationalIssue.getInstance()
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
  public InfoCollectionInitFailed(AContext[] context, Object[] detail)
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
  public InfoCollectionInitFailed(Object[] detail)
  {
    // Passes null context, so the ExceptionContext source stays empty.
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
  public InfoCollectionInitFailed(Object[] detail, byte[] data)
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
  public InfoCollectionInitFailed(AContext[] context)
  {
    // Passes null detail, leaving detail entry 0 without a value.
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
  public InfoCollectionInitFailed(AContext[] context, byte[] data)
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
  public InfoCollectionInitFailed(byte[] data)
  {
    // Passes null context and detail, so only the payload is supplied.
    this(null, null, data);
  }

}
