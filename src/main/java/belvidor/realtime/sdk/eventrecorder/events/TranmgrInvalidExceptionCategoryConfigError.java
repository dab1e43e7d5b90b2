/*
 * Defines a Transaction Manager event record with a two-Integer parameter layout and no context
 * classes. Every constructor forwards to the three-argument form, with null filling any missing
 * argument. That form passes the constants and the Error and OperationalIssue categories to
 * AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

/**
 * This error is reported when the configuration of an exception category is invalid.
 *
 */
public class TranmgrInvalidExceptionCategoryConfigError extends AEventRecord
{
  /**
   * The layout holds only the autoboxed Integers 0 and 1. No context Class is listed, and no
   * context type is imported.
   */
  private final static Object[] PARAM_SOURCES = { 
                             0,
                             1};
  /**
   * This is a compile-time constant, so its value is copied into classes that read it.
   */
  public final static int EVENT_ID         = -1073736609;
  /**
   * This is not a constant expression. It is evaluated at class initialization by calling
   * getLowWord on EVENT_ID.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * This stays null, as does CLOSES_SUPPORT_IDS.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidExceptionCategoryConfigError()
  {
    // A bare null passed to a one-argument constructor does not compile, because the byte[] and
    // Object[] overloads are equally applicable.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidExceptionCategoryConfigError(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidExceptionCategoryConfigError(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidExceptionCategoryConfigError(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidExceptionCategoryConfigError(AContext[] contextV)
  {
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidExceptionCategoryConfigError(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidExceptionCategoryConfigError(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidExceptionCategoryConfigError(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // The full package name is needed because the simple name Error would otherwise mean
    // java.lang.Error. The categories are passed in the order Error, then OperationalIssue.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ 
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        OperationalIssue     .getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}
