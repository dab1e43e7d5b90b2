package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event record.
 */
public class HsmlbSetupCmdFailure
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    ExceptionContext.class
  };

  /** Event ID */
  public static final int EVENT_ID = 0xC00005E1;
  /**
   * Derived from EVENT_ID through getLowWord, so changing EVENT_ID also changes this value. Keep
   * the two in step and do not hard-code it.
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
  public HsmlbSetupCmdFailure()
  {
    // With no arguments, context, detail and data all reach the base record as null. The event is
    // then recorded without an exception context or a payload.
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
  public HsmlbSetupCmdFailure(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here, so EVENT_ID, the interface name and the category list are the
    // same for every instance. A new category array is built on each call, in the order Error,
    // ConfigurationError, LegacyEventLogEvent. CLOSES and CLOSES_SUPPORT_IDS are null, so this
    // event closes no other event.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), 
        ConfigurationError.getInstance(), 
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
  public HsmlbSetupCmdFailure(AContext[] context, Object[] detail)
  {
    // Passes a null payload, matching the three-argument form with data omitted.
    this(context, detail, null);
  }


  /**
   * Initializes a new instance
   * 
   * @param detail
   *          event detail parameters
   */
  public HsmlbSetupCmdFailure(Object[] detail)
  {
    // Passes null for context and data, so the ExceptionContext source listed in PARAM_SOURCES
    // gets no context from here.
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
  public HsmlbSetupCmdFailure(Object[] detail, byte[] data)
  {
    // Passes null context, so only detail and data reach the base record.
    this(null, detail, data);
  }


  /**
   * Initializes a new instance
   * 
   * @param context
   *          event contexts
   */
  public HsmlbSetupCmdFailure(AContext[] context)
  {
    // Passes null detail and data.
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
  public HsmlbSetupCmdFailure(AContext[] context, byte[] data)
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
  public HsmlbSetupCmdFailure(byte[] data)
  {
    // Passes null context and detail, so only the payload, which may itself be null, is supplied.
    this(null, null, data);
  }

}
