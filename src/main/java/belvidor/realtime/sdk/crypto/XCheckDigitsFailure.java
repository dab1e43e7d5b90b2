package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoInvalidCheckDigits;

/**
 * 
 * A Belvidor RealtiME SDK Crypto exception which may be thrown when an operation which
 * requires a check digits value fails due to an invalid check digits value.
 * 
 */
public class XCheckDigitsFailure extends XCryptoOperationFailure {

   /**
    * Constructor
    * 
    * @param key_name                The name of the key
    * @param expected_check_digits   The expected check digits
    * @param found_check_digits      The check digits that were found
    */
   public XCheckDigitsFailure (String key_name, String expected_check_digits, String found_check_digits) {
      
      // The key name goes into the context. The details are in the fixed order expected, then
      // found.
      AEventRecord event_record = new CryptoInvalidCheckDigits (new AContext[] { new CryptoKeyContext (key_name) }, 
                                                                new String[] { expected_check_digits, found_check_digits });
      // XCrypto.setEventRecord adds the HSM context if the record has none.
      super.setEventRecord (event_record);
   }
}
