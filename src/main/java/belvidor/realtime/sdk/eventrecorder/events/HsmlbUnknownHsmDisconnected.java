package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.RemoteDisconnected;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event record.
 */
public class HsmlbUnknownHsmDisconnected
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    ExceptionContext.class
  };

  /** Event ID */
  public static final int EVENT_ID = 0xC00005E3;
  /**
   * Derived from EVENT_ID through getLowWord, so it follows any change to EVENT_ID and should not
   * be set separately.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  
  /** Closes meta-data */
  private static final int[] CLOSES = null;

  /** Closes support ID meta-data */
  private static final int[] CLOSES_SUPPORT_IDS = null;

  /** Support interface */
  private static final String SUPPORT_INTERFACE = "HSM Load Balancer";


  /**
   * Initializes a new instance
   */
  public HsmlbUnknownHsmDisconnected()
  {
    // With no arguments, context, detail and data all go to the base record as null. The
    // ExceptionContext source is then left empty.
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
  public HsmlbUnknownHsmDisconnected(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here, so the ID, the interface and the categories are the same for
    // all instances. The categories are Error, OperationalIssue, RemoteDisconnected and
    // LegacyEventLogEvent, in that order, in a new array per call. CLOSES and CLOSES_SUPPORT_IDS
    // are null, so this event closes nothing.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
        OperationalIssue.getInstance(), 
        RemoteDisconnected.getInstance(), 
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
  public HsmlbUnknownHsmDisconnected(AContext[] context, Object[] detail)
  {
    // Passes a null payload, matching the full constructor with data left out.
    this(context, detail, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param detail
   *          event detail parameters
   */
  public HsmlbUnknownHsmDisconnected(Object[] detail)
  {
    // Passes null context and data. PARAM_SOURCES lists only ExceptionContext, with no integer
    // entries for detail.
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
  public HsmlbUnknownHsmDisconnected(Object[] detail, byte[] data)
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
  public HsmlbUnknownHsmDisconnected(AContext[] context)
  {
    // Passes null detail and a null payload.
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
  public HsmlbUnknownHsmDisconnected(AContext[] context, byte[] data)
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
  public HsmlbUnknownHsmDisconnected(byte[] data)
  {
    // Passes null context and detail, so only the payload, possibly null, is supplied.
    this(null, null, data);
  }

}
