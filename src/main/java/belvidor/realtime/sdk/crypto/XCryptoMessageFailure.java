package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.events.CryptoErrorRspFailure;
import belvidor.realtime.sdk.eventrecorder.events.CryptoMessageFailureConstruct;
import belvidor.realtime.sdk.eventrecorder.events.CryptoMessageFailureExtract;
import belvidor.realtime.sdk.message.stream.XStreamBase;

/**
 * XCryptoMessageFailure is thrown when cryptographic stream message activity fails.
 * 
 */
public class XCryptoMessageFailure
   extends XCryptoCommsFailure {

   /**
    * Constructor with a stream exception and a flag which tells whether the
    * failure occurred while constructing a request stream message or while
    * extracting a response stream message.
    * 
    * @param  e              the exception that caused the failure
    * @param  constructing   indicates whether the failure occurred during the
    *                        construction of the message (true) or the
    *                        extraction of the message (false)
    */
   public XCryptoMessageFailure (XStreamBase e, boolean constructing) {
      
      // The cause is set before the record, and the flag chooses between the construct and extract
      // event.
      initCause (e);
      
      if (constructing) {
         super.setEventRecord (new CryptoMessageFailureConstruct());
      } else {
         super.setEventRecord (new CryptoMessageFailureExtract());
      }
   }
   
   /**
    * Invalid error message received.
    * 
    * @param  e   the exception that explains the error
    */
   public XCryptoMessageFailure (Throwable e) {

      initCause (e);
      // Any Throwable is accepted here, not only stream exceptions, and it is reported as an
      // error-response failure.
      super.setEventRecord (new CryptoErrorRspFailure());
   }
}
