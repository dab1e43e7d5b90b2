/*
 * Sets up one event record type for AEventRecord from constants: its id and the support id derived
 * from it, the "Certificate Manager" label, the categories Error, SoftwareError and
 * LegacyEventLogEvent, and two parameter sources. Whatever a caller omits among contexts,
 * parameters and binary data becomes null on the way to the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsFailedToParseCertificate extends AEventRecord
{
  /**
   * Two boxed Integer entries, 0 and 1; because the array is static, every instance shares it.
   */
  private static final Object[] PARAM_SOURCES = { 0 , 1 };

  public static final int EVENT_ID = 0xc0000527;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  /**
   * Null, so no close list is passed to the superclass.
   */
  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsFailedToParseCertificate(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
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

  public CmsFailedToParseCertificate(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsFailedToParseCertificate(Object[] xiParameters)
  {
    // Null contexts first, then the two-argument overload adds null binary data.
    this((AContext[]) null , xiParameters);
  }

  public CmsFailedToParseCertificate(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsFailedToParseCertificate(AContext[] xiContexts)
  {
    // Only contexts are supplied; parameters and binary data go in as null.
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsFailedToParseCertificate(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsFailedToParseCertificate(byte[] xiBinaryData)
  {
    this((AContext[]) null , xiBinaryData);
  }

  public CmsFailedToParseCertificate()
  {
    // Constants only, with all three caller inputs null.
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
