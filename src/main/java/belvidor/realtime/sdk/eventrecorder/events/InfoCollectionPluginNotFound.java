package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

/**
 * Event record.
 */
public class InfoCollectionPluginNotFound
  extends AEventRecord
{
  /** Parameter meta-data */
  private static final Object[] PARAM_SOURCES = {
    0, 
    ExceptionContext.class
  };

  /** Event ID */
  public static final int EVENT_ID = 0x800020D5;
  /**
   * Derived from EVENT_ID through getLowWord, so it follows any change to EVENT_ID and should not
   * be set apart from it.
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
  public InfoCollectionPluginNotFound()
  {
    // With no arguments, all parts reach the base record as null. Detail entry 0 and the
    // ExceptionContext source are then empty.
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
  public InfoCollectionPluginNotFound(AContext[] context, Object[] detail, byte[] data)
  {
    // Every constructor ends here. The categories are Warning and OperationalIssue, with no
    // LegacyEventLogEvent, in a new array per call. CLOSES and CLOSES_SUPPORT_IDS are null, so
    // this event closes nothing.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
        Warning.getInstance(), 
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
  public InfoCollectionPluginNotFound(AContext[] context, Object[] detail)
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
  public InfoCollectionPluginNotFound(Object[] detail)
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
  public InfoCollectionPluginNotFound(Object[] detail, byte[] data)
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
  public InfoCollectionPluginNotFound(AContext[] context)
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
  public InfoCollectionPluginNotFound(AContext[] context, byte[] data)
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
  public InfoCollectionPluginNotFound(byte[] data)
  {
    // Passes null context and detail, so only the payload is supplied.
    this(null, null, data);
  }

}
