package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.events.CryptoConfigError;

/**
 * XCryptoConfigError is thrown when a configuration data error occurs when
 * creating or loading any kind of key.
 * <p>
 * This is a top-level exception class and all other configuration data errors
 * should extend this class.
 * 
 */
public class XCryptoConfigError 
   extends XCrypto {

   /**
    * Protected constructor.
    * Creates an event record with an "Unknown" configuration error.
    */
   protected XCryptoConfigError() {
      // Delegates so that a record is always set, with "Unknown" as the detail.
      this ("Unknown");
   }
   
   /**
    * Public Constructor.
    *  
    * @param  config_error_message    The configuration error 
    */
   public XCryptoConfigError (String config_error_message) {

      // The message becomes the only detail of the configuration-error record.
      AEventRecord event_record = new CryptoConfigError (new String[] { config_error_message });
      super.setEventRecord (event_record);
   }
}
