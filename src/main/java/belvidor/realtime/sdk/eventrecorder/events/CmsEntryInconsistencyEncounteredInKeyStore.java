/*
 * Supplies the fixed identity of one event record type to AEventRecord: its id, a support id taken
 * from it, the "Certificate Manager" label, two categories, two parameter sources and no close
 * lists. Each public constructor ends at the three-argument one, where any input the caller left
 * out arrives as null.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;

public class CmsEntryInconsistencyEncounteredInKeyStore extends AEventRecord
{
  private static final Object[] PARAM_SOURCES = { 0 , 1 };

  public static final int EVENT_ID = 0xc000053a;

  public static final int SUPPORT_ID = belvidor.realtime.sdk.eventrecorder
      .AEventRecord.getLowWord(EVENT_ID);

  /**
   * Both close arrays stay null and reach the superclass as null.
   */
  private static final int[] CLOSES = null;

  private static final int[] CLOSES_SUPPORT_IDS = null;

  private static final String SUPPORT_INTERFACE = "Certificate Manager";

  public CmsEntryInconsistencyEncounteredInKeyStore(
      AContext[] xiContexts ,
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Only two categories, Error then OperationalState, rebuilt as a new array on each
    // construction.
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

  public CmsEntryInconsistencyEncounteredInKeyStore(
      AContext[] xiContexts ,
      Object[] xiParameters)
  {
    this(xiContexts , xiParameters , null);
  }

  public CmsEntryInconsistencyEncounteredInKeyStore(Object[] xiParameters)
  {
    this((AContext[]) null , xiParameters);
  }

  public CmsEntryInconsistencyEncounteredInKeyStore(
      Object[] xiParameters ,
      byte[] xiBinaryData)
  {
    // Parameters and binary data pass through; the cast keeps the contexts argument typed for the
    // three-argument constructor.
    this((AContext[]) null , xiParameters , xiBinaryData);
  }

  public CmsEntryInconsistencyEncounteredInKeyStore(AContext[] xiContexts)
  {
    this(xiContexts , (Object[]) null , (byte[]) null);
  }

  public CmsEntryInconsistencyEncounteredInKeyStore(
      AContext[] xiContexts ,
      byte[] xiBinaryData)
  {
    this(xiContexts , (Object[]) null , xiBinaryData);
  }

  public CmsEntryInconsistencyEncounteredInKeyStore(byte[] xiBinaryData)
  {
    // Null contexts plus binary data go through the contexts-and-binary overload, which sets the
    // parameters to null.
    this((AContext[]) null , xiBinaryData);
  }

  public CmsEntryInconsistencyEncounteredInKeyStore()
  {
    this((AContext[]) null , (Object[]) null , (byte[]) null);
  }

}
