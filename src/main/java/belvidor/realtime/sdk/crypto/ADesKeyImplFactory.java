package belvidor.realtime.sdk.crypto;

/**
 * Instances of this class act as factories for those classes that 
 * take advantage of the DES crypto mechanisms exposed by this package.
 * <br><br>
 */
public abstract class ADesKeyImplFactory
{

   /**
    * Returns a IDesKekImpl object for whatever symmetric security system
    * is in use.
    * @return A IDesKekImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesKekImpl getIDesKekImpl()
      throws XCrypto;


  /**
    * Returns a IDesKwpImpl object for whatever symmetric security system
    * is in use.
    * 
    * @return A IDesKwpImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesKwpImpl getIDesKwpImpl()
      throws XCrypto;


   /**
    * Returns a IDesKvpIbmImpl object for whatever asymmetric security system
    * is in use.
    * 
    * @return A IDesKvpIbmImpl object for whatever asymmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesKvpIbmImpl getIDesKvpIbmImpl()
      throws XCrypto;


   /**
    * Returns a IDesKvpVisaImpl object for whatever asymmetric security system
    * is in use.
    * 
    * @return A IDesKvpVisaImpl object for whatever asymmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesKvpVisaImpl getIDesKvpVisaImpl()
      throws XCrypto;


   /**
    * Returns a IDesKvcImpl object for whatever symmetric security system
    * is in use.
    * 
    * @return A IDesKvcImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesKvcImpl getIDesKvcImpl()
      throws XCrypto;


   /**
    * Returns a IDesKwaImpl object for whatever symmetric security system
    * is in use.
    * 
    * @return A IDesKwaImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesKwaImpl getIDesKwaImpl()
      throws XCrypto;


   /**
    * Returns a IDesBdkImpl object for whatever symmetric security system
    * is in use.
    * 
    * @return A IDesBdkImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesBdkImpl getIDesBdkImpl()
      throws XCrypto;


   /**
    * Returns a IDesCakImpl object for whatever symmetric security system
    * is in use.
    * 
    * @return A IDesCakImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public abstract IDesCakImpl getIDesCakImpl()
      throws XCrypto;


   /**
    * Returns a IDesEmkImpl object for whatever symmetric security system
    * is in use.  This implementation is optional for implementers.
    * 
    * @return A IDesEmkImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public IDesEmkImpl getIDesEmkImpl()
      throws XCrypto
   {
      // This optional factory method throws unless it is overridden, and so do the ones below.
      throw XCryptoHsmFailure.getOperationNotSupported ("instantiating EMV MAC Key");
   }

   
   /**
    * Returns a IDesEckImpl object for whatever symmetric security system
    * is in use.  This implementation is optional for implementers.
    * @return A IDesEckImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public IDesEckImpl getIDesEckImpl()
      throws XCrypto
   {
      throw XCryptoHsmFailure.getOperationNotSupported ("instantiating EMV Confidentiality Key");
   }

   
   /**
    * Returns a IDesIpekImpl object for whatever symmetric security system
    * is in use.  This implementation is optional for implementers.
    * 
    * @return A IDesIpekImpl object for whatever symmetric security system
    *  is in use.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public IDesIpekImpl getIDesIpekImpl()
      throws XCrypto
   {
      throw XCryptoHsmFailure.getOperationNotSupported ("instantiating IPEK Key");
   }


   /**
    * Returns a IDesBdkImpl for use with TDEA DUKPT.  This implementation
    * is optional for implementers. For implementations that don't load 
    * other keys, this may simply return getIDesBdkImpl().
    * @return A IDesBdkImpl implementation for use with TDEA DUKPT.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public IDesBdkImpl getIDesBdkImplFor3Des()
      throws XCrypto
   {
      // Implementations without separate 3DES loading may override this to return
      // getIDesBdkImpl().
      throw XCryptoHsmFailure.getOperationNotSupported ("instantiating BDK for use with 3DES DUKPT");
   }


   /**
    * The default implementation searches configuration for the name of 
    * a class extending DesKey and instantiates an instance of this class.
    * 
    * @return A customer-implemented DES key.
    * @exception  XCrypto accompanied by additional platform 
    * specific exception.
    */
   public DesKey getCustomKey (DesKeyContents contents, String unique_name)
         throws XCrypto
   {
      // The class is looked up per unique_name, so each custom key name can map to a different
      // class.
      Class cdkc = CryptoManager.getStaticConfiguration().getCustomDesKeyClass(unique_name);

      if (cdkc == null)
      {
         String msg = "The class that implements the custom DES key is " +
            "not configured under " + unique_name + ".";
         throw new XCryptoConfigError(msg);
      }

      try
      {
         // newInstance needs a public no-argument constructor.
         DesKey key = (DesKey)cdkc.newInstance();
         key.setContents(contents);
         return key;
      }
      catch (Exception e)
      {         
         // This wrapper message blames a missing DesKey extension. A failing constructor or a
         // failing setContents gives the same message, so check the cause.
         String msg = "The class " + cdkc.getName() +
            " that implements the custom DES key does not extend DesKey.";
         XCryptoConfigError x = new XCryptoConfigError(msg);
         x.initCause(e);
         throw x;
      }
   }
}
