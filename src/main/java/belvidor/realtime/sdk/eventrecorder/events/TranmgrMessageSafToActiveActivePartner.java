/*
 * Creates an informational event record tagged MessagePacked rather than MessageUnpacked, under
 * "Transaction Manager". Its parameter sources are the MessageContext class and the integer 0, and
 * it has no closes lists. The convenience constructors pass null for what they omit and delegate
 * to the full one.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.MessagePacked;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class TranmgrMessageSafToActiveActivePartner extends AEventRecord
{
  private static final Object[] PARAM_SOURCES =
    {
      MessageContext.class, 
      0, 
    };
  /**
   * A public constant; SUPPORT_ID is computed from it once, when the class is initialised.
   */
  public static final int EVENT_ID = 0x40001432;
  public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);
  private static final int[] CLOSES = null;
  private static final int[] CLOSES_SUPPORT_IDS = null;
  private static final String SUPPORT_INTERFACE = "Transaction Manager";
  
  /**
   * The no-argument form: every variable piece is null, leaving only the fixed class metadata.
   */
  public TranmgrMessageSafToActiveActivePartner()
  {
    this(null,null,null);
  }
  public TranmgrMessageSafToActiveActivePartner(byte[] data)
  {
    this(null,null,data);
  }
  public TranmgrMessageSafToActiveActivePartner(Object[] detail)
  {
    this(detail,null);
  }
  /**
   * A null context here means the full constructor, and through it the base class, receives no
   * contexts.
   */
  public TranmgrMessageSafToActiveActivePartner(Object[] detail,byte[] data)
  {
    this(null,detail,data);
  }
  public TranmgrMessageSafToActiveActivePartner(AContext[] context)
  {
    this(context,null,null);
  }
  public TranmgrMessageSafToActiveActivePartner(AContext[] context,byte[] data)
  {
    this(context,null,data);
  }
  public TranmgrMessageSafToActiveActivePartner(AContext[] context,Object[] detail)
  {
    this(context,detail,null);
  }
  public TranmgrMessageSafToActiveActivePartner(AContext[] context,Object[] detail,byte[] data)
  {
    // A fresh two-element category array for each record, with Informational first.
    super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
      {
        Informational.getInstance(), 
        MessagePacked.getInstance(), 
      }, context, detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
  }
}
