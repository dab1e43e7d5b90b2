package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;

/**
 * Event record.
 */
public class NodeEntityElectedLeader extends AEventRecord
{
  /**
   * Parameter sources in order: application context, entity context, then detail index 0, the same
   * layout as the follower event.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      ApplicationContext.class, 
      EntityContext.class, 
      0 
    };
  
  /**
   * Identifier of this event record; it is adjacent to NodeEntityElectedFollower and must not
   * equal it.
   */
  public static final int EVENT_ID = 0x4000024A;
  /**
   * Derived from the low word of EVENT_ID, so it follows changes to EVENT_ID.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Null, so a leader election does not close a prior follower election event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeEntityElectedLeader()
  {
    this(null, null, null);
  }

  public NodeEntityElectedLeader(final AContext[] context, final Object[] detail, final byte[] data)
  {
    // Informational, but also tagged as an operational issue.
    super(  
      EVENT_ID, 
      SUPPORT_INTERFACE, 
      SUPPORT_ID, 
      new ACategory[]
      {
        Informational.getInstance(),
        OperationalIssue.getInstance()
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
  public NodeEntityElectedLeader(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeEntityElectedLeader(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeEntityElectedLeader(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeEntityElectedLeader(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeEntityElectedLeader(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeEntityElectedLeader(byte[] data)
  {
    this(null, null, data);
  }
}
