/*
 * Defines an event record type filed under Warning, OperationalIssue and LegacyEventLogEvent, with
 * its id, derived support id, label and two parameter sources held as constants. Shorter
 * constructors fill omitted contexts, parameters or binary data with null and chain to the
 * three-argument one, the only constructor that calls AEventRecord.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsEntryNotFound extends AEventRecord
{
  /**
   * Two autoboxed Integer entries, 0 and 1, shared by all instances.
   */
  private static final Object[] PARAM_SOURCES = { 0 , 1 };

  /**
   * 0x8000051e exceeds Integer.MAX_VALUE, so this int is negative; reading it as a long with &
   * 0xFFFFFFFFL gives the unsigned value.
   */
  public static final int EVENT_ID = 0x8000051e;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsEntryNotFound(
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
          belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance() ,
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

  public CmsEntryNotFound(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsEntryNotFound(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsEntryNotFound(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsEntryNotFound(AContext[] xiContexts)
  {
    // Contexts only; parameters and binary data both become null.
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsEntryNotFound(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsEntryNotFound(byte[] xiBinaryData)
  {
    this((AContext[]) null , xiBinaryData);
  }

  public CmsEntryNotFound()
  {
    // No inputs at all, so every caller-supplied value reaches the superclass as null.
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
