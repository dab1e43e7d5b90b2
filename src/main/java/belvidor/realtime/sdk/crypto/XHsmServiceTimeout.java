package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoServiceTimeout;

/**
 * 
 * A Belvidor RealtiME SDK exception which may be thrown when an HSM service call 
 * times out.
 * 
 */
public class XHsmServiceTimeout 
   extends XCryptoCommsFailure {

   /**
    * @param address the HSM address
    */
   public XHsmServiceTimeout (String address) {
      
      // the port is reported as unknown
      AEventRecord event_record = new CryptoServiceTimeout (new String[] { address, "<unknown>" });
      // The port detail is filled with "<unknown>" so both constructors give two details.
      super.setEventRecord (event_record);
   }

   /**
    * @param address the HSM address
    * @param port the HSM port
    */
   public XHsmServiceTimeout (String address, int port) {

      // Details are in the order address, then port as decimal text.
      AEventRecord event_record = new CryptoServiceTimeout (new String[] { address, Integer.toString (port) });
      super.setEventRecord (event_record);
   }
}
