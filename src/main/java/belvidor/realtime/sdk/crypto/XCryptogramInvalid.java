package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptogramInvalid;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * XCryptogramInvalid is thrown when an EMV cryptogram received for a request 
 * failed authentication.
 * 
 */
public class XCryptogramInvalid extends XCrypto {
   
   /**
    * Creates an exception instance describing an invalid cryptogram.
    * @param  cryptogram   the invalid cryptogram
    */
   public XCryptogramInvalid (byte[] cryptogram) {

      // Hex text keeps the binary cryptogram readable in the event record.
      AEventRecord event_record = new CryptogramInvalid (new String[] {
            
            // the cryptogram value is reported in hex
            Transform.getString (Transform.fromBinDataToHexData (cryptogram)) });
      
      super.setEventRecord (event_record);
   }
}
