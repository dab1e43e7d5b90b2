/*
 * Defines a Transaction Manager event record that names no context class in its parameter layout,
 * only the Integers 0 and 1. Every constructor forwards to the three-argument form, and omitted
 * arguments become null. That form hands the superclass the constants, the Error and
 * ConfigurationError categories, and the caller's contexts, parameters and cookie.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.ConfigurationError;

/**
 * This error is reported when the control node sink type configuration of a node is invalid.
 *
 */
public class TranmgrInvalidControlNodeSinkTypeConfigError extends AEventRecord
{
  /**
   * This is the only layout so far with no context Class entries, which is why no context type is
   * imported. It holds just the two autoboxed Integers.
   */
  private final static Object[] PARAM_SOURCES = { 
                             0,
                             1};
  /**
   * This is a constant int, so it is inlined wherever it is read.
   */
  public final static int EVENT_ID         = -1073736612;
  /**
   * This is obtained from EVENT_ID at class initialization.
   */
  public final static int SUPPORT_ID       = AEventRecord.getLowWord(EVENT_ID);
  /**
   * Both CLOSES values are null and go to the superclass as null.
   */
  private final static int[] CLOSES        = null;
  private final static int[] CLOSES_SUPPORT_IDS = null;
  private final static String SUPPORT_INTERFACE = "Transaction Manager";


  ////////////////////////
  // constructor block. //
  ////////////////////////

  public TranmgrInvalidControlNodeSinkTypeConfigError()
  {
    // All the shorter constructors reach this three-argument form, with each missing argument
    // replaced by null.
    this( (AContext[]) null, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(byte[] cookie)
  {
    this( (AContext[]) null, (Object[]) null, cookie );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(Object[] paramV)
  {
    this( (AContext[]) null, paramV, (byte[]) null );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(Object[] paramV, byte[] cookie)
  {
    this( (AContext[]) null, paramV, cookie );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(AContext[] contextV)
  {
    // An AContext[] argument resolves here rather than to the Object[] overload, because Java
    // chooses the most specific applicable parameter type.
    this( contextV, (Object[]) null, (byte[]) null );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(AContext[] contextV, byte[] cookie)
  {
    this( contextV, (Object[]) null, cookie );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(AContext[] contextV, Object[] paramV)
  {
    this( contextV, paramV, (byte[]) null );
  }


  public TranmgrInvalidControlNodeSinkTypeConfigError(AContext[] contextV, Object[] paramV, byte[] cookie)
  {
    // The fully qualified name keeps this reference from resolving to java.lang.Error. The
    // categories are passed in the order Error, then ConfigurationError.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID,
        new ACategory[]{ 
        belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
        ConfigurationError.getInstance() },
        contextV, paramV, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, cookie );
  }
}
