package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoImplementationError;

/**
 * XCryptoImplError is an internal failure that should never occur and would 
 * signify an internal implementation error.
 * 
 */
public class XCryptoImplError extends XCrypto {
   
   /**
    * XCryptoImplError constructor.
    * 
    * @param  description   the description
    * @param  hsm_type      the HSM type
    */
   public XCryptoImplError (String description, HsmType hsm_type) {
      // The hsm_type argument is not used here; the HSM context always comes from the static
      // configuration.
      AEventRecord event_record = new CryptoImplementationError (new AContext[] { CryptoManager.getStaticConfiguration().getHsmContext() }, 
                                        new String[] { description });
      super.setEventRecord(event_record);
   }

}
