package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoModuleFailure;
import belvidor.realtime.sdk.eventrecorder.events.HsmOperationNotAuthorized;
import belvidor.realtime.sdk.eventrecorder.events.HsmOperationNotSupported;
import belvidor.realtime.sdk.eventrecorder.events.HsmOperationNotSupportedByFirmware;
import belvidor.realtime.sdk.eventrecorder.events.HsmOperationNotSupported_2;

/**
 * Base class for HSM failure exceptions.
 * 
 */
public class XCryptoHsmFailure extends XCryptoOperationFailure {

   
   /**
    * Protected constructor. 
    * This constructor should only be used when there is an underlying cause for
    * the exception. In such cases the cause is responsible for creating an event
    * record and therefore all this class must do about constructing an event 
    * record is nothing!
    */
   protected XCryptoHsmFailure () {
   }

   /**
    * Constructs an instance of XCryptoHsmFailure with an internal HSM failure
    * information.
    * 
    * @param  operation      the operation that failed (for reporting)
    * @param  command_code   the code of the HSM command that failed
    * @param  error_code     the error code returned by the HSM
    * @param  description    the description of the failure
    * 
    * @return An instance of XCryptoHsmFailure
    */
   public static XCryptoHsmFailure getInternalHsmFailure (String operation, String command_code,
                                                          String error_code, String description) {      
      
      // Details are in the order operation, command code, error code, description.
      AEventRecord event_record = new CryptoModuleFailure (new String[] { operation, command_code,
                                                                          error_code, description });
      // The protected constructor leaves the default record from XCryptoOperationFailure in place;
      // the next line replaces it.
      XCryptoHsmFailure e = new XCryptoHsmFailure();
      e.setEventRecord (event_record);
      
      return e;
   }
   
   /**
    * Constructs an instance of XCryptoHsmFailure with details of an operation
    * which is not supported by the HSM.
    * 
    * @param  operation  the operation that failed (for reporting)
    * 
    * @return An instance of XCryptoHsmFailure
    */
   @Deprecated
   public static XCryptoHsmFailure getOperationNotSupported (String operation) {
      AEventRecord event_record = new HsmOperationNotSupported (new String[] { operation });
      XCryptoHsmFailure e = new XCryptoHsmFailure();
      e.setEventRecord (event_record);
      
      return e;
   }
   /**
    * Constructs an instance of XCryptoHsmFailure with details of an operation
    * which is not supported by an HSM of a particular type.
    * 
    * @param  hsm_type   the type of HSM
    * @param  operation  the operation that failed
    * 
    * @return An instance of XCryptoHsmFailure
    */
   @Deprecated
   public static XCryptoHsmFailure getOperationNotSupported (HsmType hsm_type, String operation) {
      // Throws NullPointerException if hsm_type is null, because toString() is called on it.
      AEventRecord event_record = new HsmOperationNotSupported_2 (new AContext[] { new HsmContext (hsm_type.toString()) },
                                                                  new String[] { operation });
      XCryptoHsmFailure e = new XCryptoHsmFailure();
      e.setEventRecord (event_record);
      return e;
   }
   
   /**
    * Constructs an instance of XCryptoHsmFailure with details of an operation
    * which is not authorized by an HSM.
    * 
    * @param  operation  the operation (for reporting) that was not authorized
    * 
    * @return an instance of XCryptoHsmFailure
    */
   @Deprecated
   public static XCryptoHsmFailure getOperationNotAuthorized (String operation) {
      AEventRecord event_record = new HsmOperationNotAuthorized (new String[] { operation });
      XCryptoHsmFailure e = new XCryptoHsmFailure();
      e.setEventRecord (event_record);
      return e;
   }
   
   /**
    * Constructs an instance of XCryptoHsmFailure with details of an operation
    * which is not supported by a particular firmware version.
    * 
    * @param  operation          the operation (for reporting) that was not supported
    * @param  firmware_version   the specific firmware version
    * 
    * @return an instance of XCryptoHsmFailure
    */
   @Deprecated
   public static XCryptoHsmFailure getNotSupportedByFirmware (String operation, String firmware_version) {      
      // A null firmware version is reported as "unknown".
      if (firmware_version == null) {
         firmware_version = "unknown";
      }
      AEventRecord event_record = new HsmOperationNotSupportedByFirmware (new String[] { operation, firmware_version });
      XCryptoHsmFailure e = new XCryptoHsmFailure();
      e.setEventRecord (event_record);
      return e;
   }
}
