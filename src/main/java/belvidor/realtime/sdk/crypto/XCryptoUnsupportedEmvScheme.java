package belvidor.realtime.sdk.crypto;

/** 
 * This is a sub-class of XInvalidData. An instance of this class is thrown when an application
 * specifies an unsupported EMV scheme.
 */
public class XCryptoUnsupportedEmvScheme 
   extends XInvalidData {
   
   /**
    * Creates an exception instance with the specified details.
    * 
    * @param  key_name     The key name
    * @param  field_name   The name of the field 
    * @param  reason       The reason that an operation failed
    * @param  operation    The operation being performed at the time of failure.
    */
   public XCryptoUnsupportedEmvScheme (String key_name, String field_name,
                                       String reason, String operation) {
      super (key_name, field_name, reason, operation);
   }
}
