/*
 * Fixes the descriptors of an event record type with one parameter source and the categories
 * Error, SoftwareError and LegacyEventLogEvent, all under the "Certificate Manager" label. The
 * three-argument constructor is the only one that calls AEventRecord. The others reach it by
 * chaining and pass null for each input they omit.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsFailedToConstructOrderedCertificateChain extends AEventRecord
{
  /**
   * A single entry, the autoboxed Integer 0.
   */
  private static final Object[] PARAM_SOURCES = { 0 };

  /**
   * The top bit is set, so this int is negative; comparing EVENT_ID values as ints avoids
   * sign-extension surprises.
   */
  public static final int EVENT_ID = 0xc000052b;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  /**
   * CLOSES and CLOSES_SUPPORT_IDS are both null and are passed that way in the super call.
   */
  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsFailedToConstructOrderedCertificateChain(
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

  public CmsFailedToConstructOrderedCertificateChain(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    // Fills in null for the binary data; the three-argument constructor is the only candidate for
    // this call.
    this(xiContexts , xiParameters , null);
  }

  public CmsFailedToConstructOrderedCertificateChain(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsFailedToConstructOrderedCertificateChain(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsFailedToConstructOrderedCertificateChain(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsFailedToConstructOrderedCertificateChain(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsFailedToConstructOrderedCertificateChain(byte[] xiBinaryData)
  {
    this((AContext[]) null , xiBinaryData);
  }

  public CmsFailedToConstructOrderedCertificateChain()
  {
    // All three arguments are null, each cast so it matches its declared parameter type.
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
