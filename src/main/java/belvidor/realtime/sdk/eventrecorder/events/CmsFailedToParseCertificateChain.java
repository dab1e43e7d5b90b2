/*
 * Defines an event record type whose descriptors are constants passed to AEventRecord with each
 * new record: the id, a support id computed from it, the "Certificate Manager" label, three
 * categories and two parameter sources. The three-argument constructor holds the only super call.
 * The other seven constructors feed it, using null for each input they leave out.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsFailedToParseCertificateChain extends AEventRecord
{
  private static final Object[] PARAM_SOURCES = { 0 , 1 };

  /**
   * The top bit is set, so this is negative as an int, and getLowWord receives it in that form.
   */
  public static final int EVENT_ID = 0xc0000526;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  /**
   * The same label string for every instance of this type.
   */
  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsFailedToParseCertificateChain(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // In order: Error, SoftwareError, LegacyEventLogEvent.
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

  public CmsFailedToParseCertificateChain(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsFailedToParseCertificateChain(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsFailedToParseCertificateChain(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Parameters and binary data pass straight through, with null contexts.
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsFailedToParseCertificateChain(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsFailedToParseCertificateChain(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    // Parameters are null; contexts and binary data pass through unchanged.
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsFailedToParseCertificateChain(byte[] xiBinaryData)
  {
    this((AContext[]) null , xiBinaryData);
  }

  public CmsFailedToParseCertificateChain()
  {
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
