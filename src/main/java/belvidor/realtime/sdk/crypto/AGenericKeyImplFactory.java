package belvidor.realtime.sdk.crypto;

//AGenericKeyImplFactory is the optional factory for IHmackImpl implementations of the cipher driver.
public class AGenericKeyImplFactory
{
   /**
    * Returns an IHmackImpl. This is an optional implementation for
    * implementers; by default the operation is not supported.
    */
   public IHmackImpl getIHmackImpl ()
      throws XCrypto
   {
      // The object built here is discarded and has no effect on the exception thrown below.
      new XCryptoHsmFailure();
      throw XCryptoHsmFailure.getOperationNotSupported("getIHmackImpl");
   }
   
}
