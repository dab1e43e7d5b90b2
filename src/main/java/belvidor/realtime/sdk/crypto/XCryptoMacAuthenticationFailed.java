package belvidor.realtime.sdk.crypto;

/**
 * XCryptoMacAuthenticationFailed is thrown when a MAC authentication
 * fails during a crypto operation.
 *
 */
public class XCryptoMacAuthenticationFailed 
   extends XCryptoOperationFailure {

   /**
    * @param macEx the underlying cause
    * @param key the key used in the operation
    * @param operation the operation which failed
    */
   public XCryptoMacAuthenticationFailed (Exception macEx, 
                                          DesKey key, 
                                          String operation) {
      // Uses the Exception and DesKey constructor, so a null key is reported as "<unknown>".
      super (macEx, key, operation);
   }
}
