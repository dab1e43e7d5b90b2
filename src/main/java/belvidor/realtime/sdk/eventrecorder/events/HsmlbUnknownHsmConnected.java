package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Connected;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;

/**
 * Event record.
 */
public class HsmlbUnknownHsmConnected
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    0, 
    EndpointContext.class
  };

  /** Event ID */
  public static final int EVENT_ID = 0x800005DE;
  /**
   * Derived from EVENT_ID through getLowWord, so any change to EVENT_ID also changes this support
   * ID.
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
  public HsmlbUnknownHsmConnected()
  {
    // With no arguments, everything reaches the base record as null. That leaves both the detail
    // entry 0 and the EndpointContext source of PARAM_SOURCES unfilled.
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
  public HsmlbUnknownHsmConnected(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here, so the identity and categories are the same for all instances.
    // The categories are Warning, OperationalIssue, Connected and LegacyEventLogEvent, in that
    // order, in a new array each call. Null CLOSES and CLOSES_SUPPORT_IDS mean this event closes
    // no earlier event.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        Warning.getInstance(), 
        OperationalIssue.getInstance(), 
        Connected.getInstance(), 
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
  public HsmlbUnknownHsmConnected(AContext[] context, Object[] detail)
  {
    // Passes a null payload, so the event carries no data bytes.
    this(context, detail, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param detail
   *          event detail parameters
   */
  public HsmlbUnknownHsmConnected(Object[] detail)
  {
    // Passes null context, so the EndpointContext source has nothing to draw from.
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
  public HsmlbUnknownHsmConnected(Object[] detail, byte[] data)
  {
    // Passes null context while keeping detail and payload.
    this(null, detail, data);
  }


  /**
   * Initializes a new instance
   * 
   * @param context
   *          event contexts
   */
  public HsmlbUnknownHsmConnected(AContext[] context)
  {
    // Passes null detail, leaving the integer entry 0 of PARAM_SOURCES without a value.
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
  public HsmlbUnknownHsmConnected(AContext[] context, byte[] data)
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
  public HsmlbUnknownHsmConnected(byte[] data)
  {
    // Passes null context and detail, so only the payload is supplied.
    this(null, null, data);
  }

}
