package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Thrown when a modification to authorized amounts may have taken place and the result is indeterminable. This implies there may be a mismatch between the amounts held in the authorization system
 * and the amounts held in the switch.
 */
public class XTmAuthorizationImpactUnknown extends XBelvidor
{
   /**
    * Constructor.
    */
   public XTmAuthorizationImpactUnknown()
   {
      // Constructs without an event record; the subclasses attach one afterwards.
      super();
   }

   /**
    * @param event_record
    *           An event record for this exception.
    */
   public XTmAuthorizationImpactUnknown(AEventRecord event_record)
   {
      // Attaches the given event record that describes the unknown impact.
      super(event_record);
   }
}
