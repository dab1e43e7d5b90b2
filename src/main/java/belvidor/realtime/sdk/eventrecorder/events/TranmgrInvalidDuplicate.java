/*
 * Defines a Transaction Manager event record whose parameter layout is the longest shown: two
 * context classes, each followed by three Integer positions. The constructors chain to the
 * three-argument form, replacing omitted arguments with null. That form passes the Warning,
 * OperationalIssue and LegacyEventLogEvent categories along with the static constants and the
 * caller's arrays.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PanContext;

/**
 * This event is reported if the transaction manager receives an invalid duplicate request.
 *
 */
public class TranmgrInvalidDuplicate extends AEventRecord
{
  /**
   * The Integers keep counting across the PanContext entry rather than restarting. NodeContext is
   * followed by 0, 1 and 2, and PanContext is followed by 3, 4 and 5, giving eight entries in all.
   */
  private final static Object[] PARAM_SOURCES = { 
      NodeContext          .class, 
                             0,
                             1,
                             2, 
      PanContext           .class, 
                             3,
                             4,
                             5 };

  /**
   * This is a compile-time constant, so any change requires recompiling classes that read it.
   */
  public final static int EVENT_ID         = -2147478565;
  /**
   * This is derived from EVENT_ID via getLowWord when the class initializes.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * This stays null, like CLOSES_SUPPORT_IDS.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidDuplicate()
  {
    // Each shorter overload fills the arguments it lacks with null before reaching the
    // three-argument form.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidDuplicate(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidDuplicate(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidDuplicate(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidDuplicate(AContext[] contextV)
  {
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidDuplicate(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidDuplicate(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidDuplicate(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // A fresh three-category array is built on each construction, in the listed order.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ 
        Warning          .getInstance(),
        OperationalIssue     .getInstance(),
        LegacyEventLogEvent  .getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}
