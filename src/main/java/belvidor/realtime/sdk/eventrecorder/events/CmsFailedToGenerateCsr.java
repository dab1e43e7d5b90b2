/*
 * Declares an event record type with three parameter sources and the Error, SoftwareError and
 * LegacyEventLogEvent categories under the "Certificate Manager" label. Each construction hands
 * these constants, together with the caller's contexts, parameters and binary data, to
 * AEventRecord. Shorter overloads substitute null for whatever they lack.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsFailedToGenerateCsr extends AEventRecord
{
  /**
   * Three entries, autoboxed to 0, 1 and 2, in that order.
   */
  private static final Object[] PARAM_SOURCES = { 0 , 1 , 2 };

  public static final int EVENT_ID = 0xc0000525;

  /**
   * Computed once from EVENT_ID when the class initialises.
   */
  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsFailedToGenerateCsr(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Constants come first, then caller inputs, then the null close lists and the binary data;
    // this argument order has to match AEventRecord's constructor.
    super(
        EVENT_ID ,
        SUPPORT_INTERFACE ,
        SUPPORT_ID ,
        new ACategory[]
        {
          belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() ,
          belvidor.realtime.sdk.eventrecorder.categories.SoftwareError
              .getInstance() ,
              belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent
                  .getInstance()
        } ,
        xiContexts ,
        xiParameters ,
        PARAM_SOURCES ,
        CLOSES ,
        CLOSES_SUPPORT_IDS ,
        xiBinaryData);
  }

  public CmsFailedToGenerateCsr(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsFailedToGenerateCsr(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsFailedToGenerateCsr(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsFailedToGenerateCsr(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsFailedToGenerateCsr(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsFailedToGenerateCsr(byte[] xiBinaryData)
  {
    // Binary data only, passed through the contexts-and-binary overload with null contexts.
    this((AContext[]) null , xiBinaryData);
  }

  public CmsFailedToGenerateCsr()
  {
    // No caller data at all.
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
