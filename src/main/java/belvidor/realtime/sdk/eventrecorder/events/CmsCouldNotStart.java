/*
 * Fixes every descriptor of one event record type and leaves callers only contexts, parameters and
 * binary data to supply. The seven shorter constructors chain, directly or through another
 * overload, into the three-argument one and pass null for each input they omit. That makes the
 * super call the one place where the fixed values and the caller's values meet.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsCouldNotStart extends AEventRecord
{
  private static final Object[] PARAM_SOURCES = { 0 };

  /**
   * The literal has its top bit set, so Java stores it as a negative int; widening it to long
   * sign-extends it instead of giving the unsigned value.
   */
  public static final int EVENT_ID = 0xc0000515;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsCouldNotStart(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // A fresh category array is built on each construction, in this order: Error, SoftwareError,
    // OperationalIssue, LegacyEventLogEvent.
    super(
        EVENT_ID ,
        SUPPORT_INTERFACE ,
        SUPPORT_ID ,
        new ACategory[]
        {
          belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() ,
          belvidor.realtime.sdk.eventrecorder.categories.SoftwareError
              .getInstance() ,
              belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue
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

  public CmsCouldNotStart(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsCouldNotStart(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsCouldNotStart(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsCouldNotStart(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsCouldNotStart(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsCouldNotStart(byte[] xiBinaryData)
  {
    this((AContext[]) null , xiBinaryData);
  }

  public CmsCouldNotStart()
  {
    // All three inputs are null, so the record holds only the fixed values above.
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
