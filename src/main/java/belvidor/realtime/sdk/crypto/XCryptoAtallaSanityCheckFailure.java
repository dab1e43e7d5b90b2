package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoAtallaSanityCheckFailure;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * 
 * A Belvidor RealtiME SDK exception which may be thrown when an Atalla native command 
 * fails.
 * 
 */
public class XCryptoAtallaSanityCheckFailure extends XBelvidor {

   /**
    * Constructor
    * 
    * @param  operation      The operation being performed
    * @param  command        The command that failed the sanity check
    * @param  sanity_value   The sanity value
    */
   public XCryptoAtallaSanityCheckFailure (String operation, String command, String sanity_value) {
      
      // Details are in the order operation, command, sanity value.
      String[] detail = new String[] { operation, command, sanity_value };
      // This class extends XBelvidor, not XCrypto, so the HSM context is added explicitly here
      // rather than through XCrypto.setEventRecord.
      AEventRecord event_record = new CryptoAtallaSanityCheckFailure (new AContext[] { CryptoManager.getStaticConfiguration().getHsmContext() }, 
                                                                      detail);
      super.setEventRecord (event_record);
   }
}
