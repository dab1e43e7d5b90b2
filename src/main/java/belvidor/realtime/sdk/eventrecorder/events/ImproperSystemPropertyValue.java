package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/**
 * Event record.
 */
public class ImproperSystemPropertyValue
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    0, 
    1, 
    2
  };

  /** Event ID */
  public static final int EVENT_ID = 0x80001B63;
  /**
   * Derived from EVENT_ID through getLowWord, so changing EVENT_ID also changes this value.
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
  public ImproperSystemPropertyValue()
  {
    // With no arguments, all three parts reach the base record as null. None of the three detail
    // entries 0, 1 and 2 listed in PARAM_SOURCES is then filled.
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
  public ImproperSystemPropertyValue(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here, giving all instances the same ID, interface and categories. The
    // categories are Warning, ConfigurationError and LegacyEventLogEvent, in a new array per call.
    // Null CLOSES and CLOSES_SUPPORT_IDS mean this event closes no earlier event.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        Warning.getInstance(), 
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
  public ImproperSystemPropertyValue(AContext[] context, Object[] detail)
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
  public ImproperSystemPropertyValue(Object[] detail)
  {
    // Passes null context and data. PARAM_SOURCES names no context class, so detail alone carries
    // the parameters.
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
  public ImproperSystemPropertyValue(Object[] detail, byte[] data)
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
  public ImproperSystemPropertyValue(AContext[] context)
  {
    // Passes null detail, leaving detail entries 0 to 2 of PARAM_SOURCES without values.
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
  public ImproperSystemPropertyValue(AContext[] context, byte[] data)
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
  public ImproperSystemPropertyValue(byte[] data)
  {
    // Passes null context and detail, so only the payload is supplied.
    this(null, null, data);
  }

}
