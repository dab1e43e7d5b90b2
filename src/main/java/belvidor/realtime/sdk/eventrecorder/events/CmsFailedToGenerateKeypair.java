/*
 * Carries the constant identity of one event record type (id, derived support id, label, three
 * categories and two parameter sources) into AEventRecord's constructor. The public constructors
 * differ only in which of contexts, parameters and binary data they accept. Each missing input is
 * replaced by null before the three-argument constructor runs.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsFailedToGenerateKeypair extends AEventRecord
{
  /**
   * Autoboxed Integers 0 and 1; the array is static, so every instance shares it.
   */
  private static final Object[] PARAM_SOURCES = { 0 , 1 };

  /**
   * As an int literal above Integer.MAX_VALUE, this value is negative.
   */
  public static final int EVENT_ID = 0xc0000524;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsFailedToGenerateKeypair(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Error, SoftwareError, LegacyEventLogEvent, built as a fresh array on each call.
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

  public CmsFailedToGenerateKeypair(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsFailedToGenerateKeypair(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsFailedToGenerateKeypair(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsFailedToGenerateKeypair(AContext[] xiContexts)
  {
    // The explicit casts on the nulls make the three-argument target plain to read.
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsFailedToGenerateKeypair(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsFailedToGenerateKeypair(byte[] xiBinaryData)
  {
    // Routes through the contexts-and-binary overload, which adds null contexts here and null
    // parameters there.
    this((AContext[]) null , xiBinaryData);
  }

  public CmsFailedToGenerateKeypair()
  {
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
