package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoCmsCommsFailure;

/**
 * 
 * A Belvidor RealtiME SDK Crypto exception which may be thrown when there is 
 * a communications error between an application and the CMS Manager
 * 
 */
public class XCryptoCmsCommsFailure extends XCryptoOperationFailure {

   /**
    * 
    * Constructor.
    * 
    * @param  causal_exception   The causal exception, if any.
    * 
    */
   public XCryptoCmsCommsFailure (Throwable causal_exception) {
      // This replaces the default record set by the no-argument XCryptoOperationFailure
      // constructor. The cause is recorded as a context but is not set through initCause.
      super.setEventRecord (new CryptoCmsCommsFailure (new AContext[] { new ExceptionContext (causal_exception) }));
   }
}
