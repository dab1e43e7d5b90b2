/*
 * Describes one event record type to AEventRecord through constants: the id, the support id
 * derived from it, the "Certificate Manager" label, the Error and OperationalState categories, and
 * a parameter source that is a Class object rather than a number. Callers vary only contexts,
 * parameters and binary data. Every shorter constructor forwards null for whatever it omits.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class CmsFailedToCleanupKeyStoreOperation extends AEventRecord
{
  /**
   * Holds ExceptionContext.class itself, so the superclass gets a type here rather than an
   * autoboxed Integer; the ExceptionContext import is used only by this line.
   */
  private static final Object[] PARAM_SOURCES = { ExceptionContext.class };

  public static final int EVENT_ID = 0xc000053c;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsFailedToCleanupKeyStoreOperation(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Error then OperationalState, in a new array for each record.
    super(
        EVENT_ID ,
        SUPPORT_INTERFACE ,
        SUPPORT_ID ,
        new ACategory[]
        {
          belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() ,
          belvidor.realtime.sdk.eventrecorder.categories.OperationalState
              .getInstance()
        } ,
        xiContexts ,
        xiParameters ,
        PARAM_SOURCES ,
        CLOSES ,
        CLOSES_SUPPORT_IDS ,
        xiBinaryData);
  }

  public CmsFailedToCleanupKeyStoreOperation(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsFailedToCleanupKeyStoreOperation(Object[] xiParameters)
  {
    // Null contexts, after which the two-argument overload adds null binary data.
    this((AContext[]) null , xiParameters);
  }

  public CmsFailedToCleanupKeyStoreOperation(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsFailedToCleanupKeyStoreOperation(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsFailedToCleanupKeyStoreOperation(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsFailedToCleanupKeyStoreOperation(byte[] xiBinaryData)
  {
    // Ends with null contexts and null parameters, reached in two hops.
    this((AContext[]) null , xiBinaryData);
  }

  public CmsFailedToCleanupKeyStoreOperation()
  {
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
