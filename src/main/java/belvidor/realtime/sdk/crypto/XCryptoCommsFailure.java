package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoCommsFailure;

/**
 * A Belvidor RealtiME SDK Crypto exception which may be thrown when there is
 * a communications error between an application and the ISO module, Key
 * Manager or HSM.
 * <p>
 * This exception is mainly meant to serve as a base exception for other crypto
 * comm failures.
 * 
 */
public class XCryptoCommsFailure
   extends XCryptoOperationFailure {

   /**
    * Protected constructor. 
    * This constructor should only be used when there is an underlying cause for
    * the exception. In such cases the cause is responsible for creating an event
    * record and therefore all this class must do about constructing an event 
    * record is nothing!
    */
   protected XCryptoCommsFailure() {
   }
   
   /**
    * Public Constructor.
    * 
    * @param  exception_message   The exception message 
    */
   public XCryptoCommsFailure (String exception_message) {

      // This replaces the default record from the superclass constructor. The message becomes the
      // only detail.
      AEventRecord event_record = new CryptoCommsFailure (new String[] { exception_message });
      super.setEventRecord (event_record);
   }
}
