package belvidor.realtime.sdk.crypto.impl.mcm;

import belvidor.realtime.sdk.crypto.ADesKeyImplFactory;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IDesBdkImpl;
import belvidor.realtime.sdk.crypto.IDesCakImpl;
import belvidor.realtime.sdk.crypto.IDesEmkImpl;
import belvidor.realtime.sdk.crypto.IDesIpekImpl;
import belvidor.realtime.sdk.crypto.IDesKekImpl;
import belvidor.realtime.sdk.crypto.IDesKvcImpl;
import belvidor.realtime.sdk.crypto.IDesKvpIbmImpl;
import belvidor.realtime.sdk.crypto.IDesKvpVisaImpl;
import belvidor.realtime.sdk.crypto.IDesKwaImpl;
import belvidor.realtime.sdk.crypto.IDesKwpImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoHsmFailure;

/**
 * Factory for the MCM platform: hands out one shared implementation object per key type, and
 * throws for key types the MCM does not support.
 */
public class McmDesKeyImplFactory extends ADesKeyImplFactory
{
   //========================================================================
   // STATIC VARIABLES
   //========================================================================
   private static IDesBdkImpl bdk;
   /**
    * The instances are static and shared by every factory and caller, so the implementation
    * classes must not hold per-call state.
    */
   private static IDesKekImpl kek;
   private static IDesKvcImpl kvc;
   private static IDesKwaImpl kwa;
   private static IDesKwpImpl kwp;
   private static IDesKvpIbmImpl kvp_ibm;
   private static IDesKvpVisaImpl kvp_visa;
   
   //========================================================================
   // CONSTRUCTORS
   //========================================================================
   /**
    * static initializer
    */
   static
   {
      // Built once when the class loads, so every getter below returns the same object each time
      // and never returns null.
      bdk = new McmDesBdkImpl();
      kek = new McmDesKekImpl();
      kvc = new McmDesKvcImpl();
      kwa = new McmDesKwaImpl();
      kwp = new McmDesKwpImpl();
      kvp_ibm = new McmDesKvpIbmImpl();
      kvp_visa = new McmDesKvpVisaImpl();
   }
   
   //========================================================================
   // METHODS
   //========================================================================
   /**
    * Get the implementation of a key encrypting key (KEK) for this platform.
    * 
    * @return the implementation of a KEK for this platform.
    */
   public IDesKekImpl getIDesKekImpl()
   {
      return kek;
   }
   
   /**
    * Get the implementation of a base derivation key (BDK) for this platform.
    * 
    * @return the implementation of a BDK for this platform.
    */
   public IDesBdkImpl getIDesBdkImpl()
   {
      return bdk;
   }

   /**
    * Get the implementation of a cryptogram authentication key (CAK) for this platform.
    * 
    * @return the implementation of a CAK for this platform.
    * 
    * @throws XCrypto
    *            if the key type is not supported on this platform.
    */
   public IDesCakImpl getIDesCakImpl() throws XCrypto
   {
      // CAK, EMK and IPEK getters always throw; callers must be ready for XCrypto rather than a
      // null result.
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM,
                                                       "instantiating Cryptogram Authentication Key");
   }
   
   /**
    * Get the implementation of an emv mac key (EMK) for this platform. 
    * 
    * @return the implementation of an EMK for this platform.
    * 
    * @throws XCrypto if the key type is not supported on this platform.
    */
   public IDesEmkImpl getIDesEmkImpl() throws XCrypto
   {
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM,
                                                       "instantiating Emv Macing Key");
   }

   /**
    * Get the implementation of a key verification code (KVC) for this platform.
    * 
    * @return the implementation of a KVC for this platform.
    */
   public IDesKvcImpl getIDesKvcImpl()
   {
      return kvc;
   }

   /**
    * Get the implementation of a IBM PIN verification key (KVP) for this platform.
    * 
    * @return the implementation of a KVP for this platform.
    */
   public IDesKvpIbmImpl getIDesKvpIbmImpl()
   {
      return kvp_ibm;
   }

   /**
    * Get the implementation of a VISA PIN verification key (KVP) for this platform.
    * 
    * @return the implementation of a KVP for this platform.
    */
   public IDesKvpVisaImpl getIDesKvpVisaImpl()
   {
      return kvp_visa;
   }

   /**
    * Get the implementation of a KWA for this platform.
    * 
    * @return the implementation of a KWA for this platform.
    */
   public IDesKwaImpl getIDesKwaImpl()
   {
      return kwa;
   }

   /**
    * Get the implementation of a KWP for this platform.
    * 
    * @return the implementation of a KWP for this platform.
    */
   public IDesKwpImpl getIDesKwpImpl()
   {
      return kwp;
   }
   
   /**
    * Get the implementation of a triple DES BDK for this platform; the same
    * implementation as the BDK is used.
    */
   public IDesBdkImpl getIDesBdkImplFor3Des()
   {
      // Triple DES BDK requests get the same object as the plain BDK, so that one implementation
      // has to handle both lengths.
      return bdk;
   }
   
   /**
    * Initial PIN encryption keys are not supported on this platform.
    */
   public IDesIpekImpl getIDesIpekImpl() throws XCrypto
   {
      throw XCryptoHsmFailure.getOperationNotSupported(HsmType.MCM, 
                                                       "instantiating Initial PIN Encryption Key");
   }

}
