/*
 * Defines a "Transaction Manager" event record tagged Error, ConfigurationError,
 * AlertUserOfDecline, Declined, SoftwareError, OperationalIssue and LegacyEventLogEvent. Its
 * parameter sources start with the source node context class, followed by entries that are either
 * null or the integer indices 0 to 4. Each overload forwards to the three-argument constructor,
 * the one place that calls AEventRecord, with null for omitted arguments.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.AlertUserOfDecline;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SoftwareError;
import belvidor.realtime.sdk.eventrecorder.contexts.SourceNodeContext;

public class TranmgrDeclineNoSuchLimit extends AEventRecord
{
  /**
   * The only context class in PARAM_SOURCES, placed first in the array.
   */
  private static final Object SOURCE_NODE = SourceNodeContext.class;

  private static final Object SOURCE_TRAN_NR = null;
  /**
   * Integer indices 0 to 4 appear in ascending order across PARAM_SOURCES.
   */
  private static final Object VALUE_0 = 0;

  private static final Object LIMIT = null;
  private static final Object VALUE_1 = 1;

  private static final Object VALUE_2 = 2;

  private static final Object VALUE_3 = 3;

  private static final Object VALUE_4 = 4;


  // Context classes and indices into the detail array that supply the event parameters
  private static final Object [] PARAM_SOURCES =
  {
    SOURCE_NODE,
    SOURCE_TRAN_NR,
    VALUE_0,
    LIMIT,
    VALUE_1,
    VALUE_2,
    VALUE_3,
    VALUE_4,
  };

  /**
   * Public id reused unchanged by every instance.
   */
  public static final int EVENT_ID = 0xc00013d8;

  /**
   * Computed from EVENT_ID at class initialisation, so it follows any edit to EVENT_ID.
   */
  public static final int SUPPORT_ID = AEventRecord.getLowWord (EVENT_ID);
  /**
   * Both closing arrays are null, so no closing ids reach the base class.
   */
  private static final int [] CLOSES = null;
  private static final int [] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE ="Transaction Manager";

  public
  TranmgrDeclineNoSuchLimit
  ()
  {
    // The casts fix each null to the parameter type of the three-argument constructor.
    this ((AContext[])null, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    AContext [] a_contexts,
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    // The Error category is written with its full package name; the category array is rebuilt on
    // every construction.
    super
    (
      EVENT_ID,
      SUPPORT_INTERFACE,
      SUPPORT_ID,
      new ACategory[]
      {
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance (),
        ConfigurationError.getInstance (),
        AlertUserOfDecline.getInstance (),
        Declined.getInstance (),
        SoftwareError.getInstance (),
        OperationalIssue.getInstance (),
        LegacyEventLogEvent.getInstance ()
      },
      a_contexts,
      a_params,
      PARAM_SOURCES,
      CLOSES,
      CLOSES_SUPPORT_IDS,
      a_assoc_data
    );
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    AContext [] a_contexts,
    Object [] a_params
  )
  {
    this (a_contexts, a_params, (byte[])null);
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    Object [] a_params
  )
  {
    // A caller's bare null must be cast, because three single-argument overloads accept null.
    this ((AContext[])null, a_params, (byte[])null);
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    Object [] a_params,
    byte [] a_assoc_data
  )
  {
    this ((AContext[])null, a_params, a_assoc_data);
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    AContext [] a_contexts
  )
  {
    this (a_contexts, (Object[])null, (byte[])null);
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    AContext [] a_contexts,
    byte [] a_assoc_data
  )
  {
    // Parameters are null here; contexts and associated data are forwarded.
    this (a_contexts, (Object[])null, a_assoc_data);
  }

  public
  TranmgrDeclineNoSuchLimit
  (
    byte [] a_assoc_data
  )
  {
    // Contexts and parameters go to the base class as null; only associated data is supplied.
    this ((AContext[])null, (Object[])null, a_assoc_data);
  }
}
