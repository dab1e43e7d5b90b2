/*
 * Declares an event record type whose id, "Certificate Manager" label, three categories and two
 * parameter sources are constants, passed unchanged to AEventRecord on each construction. Only
 * contexts, parameters and binary data vary. Any overload that lacks one of them forwards null for
 * it, ending in the three-argument constructor.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsEntryInconsistencyEncounteredInDb extends AEventRecord
{
  /**
   * Two entries, autoboxed to the Integers 0 and 1; the array is static and shared by every
   * instance, so a write into it would reach every later record.
   */
  private static final Object[] PARAM_SOURCES = { 0 , 1 };

  public static final int EVENT_ID = 0xc0000539;

  /**
   * Derived from EVENT_ID through getLowWord when the class initialises, so changing EVENT_ID
   * changes this too.
   */
  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsEntryInconsistencyEncounteredInDb(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Categories go in as Error, DatabaseError, OperationalState, in a new array each time.
    super(
        EVENT_ID ,
        SUPPORT_INTERFACE ,
        SUPPORT_ID ,
        new ACategory[]
        {
          belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance() ,
          belvidor.realtime.sdk.eventrecorder.categories.DatabaseError
              .getInstance() ,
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

  public CmsEntryInconsistencyEncounteredInDb(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsEntryInconsistencyEncounteredInDb(Object[] xiParameters)
  {
    // Chains through the two-argument overload, which supplies the null binary data, so each of
    // the two hops adds one null.
    this((AContext[]) null , xiParameters);
  }

  public CmsEntryInconsistencyEncounteredInDb(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsEntryInconsistencyEncounteredInDb(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsEntryInconsistencyEncounteredInDb(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsEntryInconsistencyEncounteredInDb(byte[] xiBinaryData)
  {
    this((AContext[]) null , xiBinaryData);
  }

  public CmsEntryInconsistencyEncounteredInDb()
  {
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
