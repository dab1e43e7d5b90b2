package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * This is the top-level class for Crypto exceptions. 
 */
public abstract class XCrypto 
   extends XBelvidor {

   /** {@value} */
   public static final String UNKNOWN = "<unknown>";

   /**
    * Every XCrypto subclass that sets its record through here ends up with an HSM context. The
    * default comes from the static crypto configuration when the caller did not supply one.
    */
   @Override
   protected void setEventRecord (AEventRecord event_record) {
      
      // if there is no HSM context then add one
      if (event_record.getContext (HsmContext.class) == null) {
         event_record.addContext (CryptoManager.getStaticConfiguration().getHsmContext());
      }
      super.setEventRecord (event_record);
   }
}
