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
public class NodeEntityElectedFollower extends AEventRecord
{
  /**
   * Parameter sources in order: application context, entity context, then detail index 0.
   */
  private static final Object[] PARAM_SOURCES = new Object[] 
    { 
      ApplicationContext.class, 
      EntityContext.class, 
      0 
    };
  
  /**
   * Identifier of this event record; it is adjacent to NodeEntityElectedLeader and must not equal
   * it.
   */
  public static final int EVENT_ID = 0x4000024B;
  /**
   * Derived from the low word of EVENT_ID, so it follows changes to EVENT_ID.
   */
  public static final int SUPPORT_ID = getLowWord(EVENT_ID);
  /**
   * Null, so a follower election does not close a prior leader election event.
   */
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "RealtimeSDK";

  public NodeEntityElectedFollower()
  {
    this(null, null, null);
  }

  public NodeEntityElectedFollower(final AContext[] context, final Object[] detail, final byte[] data)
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
  public NodeEntityElectedFollower(AContext[] context, Object[] detail)
  {
    this(context, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   */
  public NodeEntityElectedFollower(Object[] detail)
  {
    this(null, detail, null);
  }

  /**
   * Constructor.
   *
   * @param detail list of detail values for the event.
   * @param data   byte array of additional event data.
   */
  public NodeEntityElectedFollower(Object[] detail, byte[] data)
  {
    this(null, detail, data);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   */
  public NodeEntityElectedFollower(AContext[] context)
  {
    this(context, null, null);
  }

  /**
   * Constructor.
   *
   * @param context list of context classes.
   * @param data    byte array of additional event data.
   */
  public NodeEntityElectedFollower(AContext[] context, byte[] data)
  {
    this(context, null, data);
  }

  /**
   * Constructor.
   *
   * @param data byte array of additional event data.
   */
  public NodeEntityElectedFollower(byte[] data)
  {
    this(null, null, data);
  }
}
