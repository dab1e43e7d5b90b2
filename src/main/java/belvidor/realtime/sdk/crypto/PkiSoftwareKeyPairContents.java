package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.ipc.CertificateContainer;

/**
 * The contents of a software PKI key pair. See {@link APkiKeyPairContents} 
 * for more details.
 */
public class PkiSoftwareKeyPairContents 
   extends APkiKeyPairContents {
   
   /**
    * This field initializer runs after the super constructor returns, so it picks up the config
    * that was passed to super and keeps it typed as the software subclass.
    */
   private PkiSoftwareKeyPairConfig config = 
      (PkiSoftwareKeyPairConfig) super.getConfig();
   
   /**
    * Public Constructor
    * 
    * @param  certificate_alias       The alias of the certificate if 'certificate_algorithm'
    *                                 is ALGO_USING_CERTIFICATE, else it should be null.
    * @param  is_volatile             Whether the certificate is volatile
    * @param  algorithm               One of the ALGO_XXX constants.
    * @param  key_length              The key length in bits
    * @param  custom_algorithm_name   The name of a custom algorithm.
    * @param  crypto_values           The software specific crypto values which specify the key
    * @param  certificate_chain       The certificate chain. If the key is not associated                 
    *                                 with a certificate it should be null.
    * @param  is_local_key_pair       Whether this is a local key pair.
    */
   public PkiSoftwareKeyPairContents (String certificate_alias, boolean is_volatile, int algorithm,
                                      int key_length, String custom_algorithm_name, Object crypto_values, 
                                      CertificateContainer[] certificate_chain, boolean is_local_key_pair) {
      
      super (new PkiSoftwareKeyPairConfig (certificate_alias, is_volatile, algorithm, key_length,
                                           custom_algorithm_name),
             crypto_values, certificate_chain, is_local_key_pair);
   }
   
   ////////////////////////////////////////
   // public methods 
   ////////////////////////////////////////
   
   @Override
   public PkiSoftwareKeyPairConfig getConfig() {
      // Returns the narrowed copy rather than the superclass field. After clone() the two may
      // refer to different objects, and this one is the deep copy.
      return config;
   }
   
   // implementation from APkiKeyPairContents
   @Override
   public PkiSoftwareKeyPairContents clone () {

      // Deep-copies the config so the clone and the original do not share a mutable config object.
      PkiSoftwareKeyPairContents clone = null;
      clone = (PkiSoftwareKeyPairContents) super.clone();
      
      if (config != null) {
         clone.config = (PkiSoftwareKeyPairConfig) config.clone();
      }
      return clone;
   }
}
