package belvidor.realtime.sdk.crypto;

/**
 * XCryptoInvalidEncryptedDataBlock is thrown when the data block in an encrypted 
 * token is invalid.
 * 
 */
public class XCryptoInvalidEncryptedDataBlock extends XInvalidData {
   
   /**
    * Creates an exception instance with the specified cause. The cause can be
    * accessed via the getCause() method.
    * 
    * @param  cause        The underlying cause.
    * @param  key_name     The key name.
    * @param  field_name   The name of the field 
    * @param  reason       The reason that an operation failed
    * @param  operation    The operation being performed at the time of failure
    */
   public XCryptoInvalidEncryptedDataBlock (Exception cause, String key_name, String field_name, 
                                         String reason, String operation) {
      // The cause is set after the superclass constructor has built its record.
      super (key_name, field_name, reason, operation);
      initCause (cause);
   }
}
