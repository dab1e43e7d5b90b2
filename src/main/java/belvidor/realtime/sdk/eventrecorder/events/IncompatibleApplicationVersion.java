package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;

/**
 * Event record.
 */
public class IncompatibleApplicationVersion
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    ApplicationContext.class, 
    0, 
    1
  };

  /** Event ID */
  public static final int EVENT_ID = 0xC0000009;
  /**
   * Derived from EVENT_ID through getLowWord, so it must not be edited apart from EVENT_ID.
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
  public IncompatibleApplicationVersion()
  {
    // With no arguments, everything reaches the base record as null. Both the ApplicationContext
    // source and detail entries 0 and 1 are left unfilled.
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
  public IncompatibleApplicationVersion(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here, so all instances share the ID, the interface and the categories
    // Error, ConfigurationError and LegacyEventLogEvent. The category array is built anew on each
    // call. CLOSES and CLOSES_SUPPORT_IDS are null, so this event closes nothing.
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
  public IncompatibleApplicationVersion(AContext[] context, Object[] detail)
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
  public IncompatibleApplicationVersion(Object[] detail)
  {
    // Passes null context, so the ApplicationContext source listed first in PARAM_SOURCES gets
    // nothing from here.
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
  public IncompatibleApplicationVersion(Object[] detail, byte[] data)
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
  public IncompatibleApplicationVersion(AContext[] context)
  {
    // Passes null detail, leaving detail entries 0 and 1 without values.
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
  public IncompatibleApplicationVersion(AContext[] context, byte[] data)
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
  public IncompatibleApplicationVersion(byte[] data)
  {
    // Passes null context and detail, so only the payload is supplied.
    this(null, null, data);
  }

}
