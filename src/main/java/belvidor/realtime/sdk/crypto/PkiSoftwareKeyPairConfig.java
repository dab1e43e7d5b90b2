package belvidor.realtime.sdk.crypto;

/**
 * Configuration options which are specific to software key pairs. 
 */
public class PkiSoftwareKeyPairConfig 
   extends APkiKeyPairConfig {

   /**
    * Constructor.
    * 
    * @param  certificate_alias       The alias of the certificate if 'certificate_algorithm'
    *                                 is ALGO_USING_CERTIFICATE, else it should be null.
    * @param  is_volatile             Whether the certificate is volatile
    * @param  algorithm               One of the ALGO_XXX constants.
    * @param  key_length              The key length in bits
    * @param  custom_algorithm_name   The name of a custom algorithm.
    */
   protected PkiSoftwareKeyPairConfig (String certificate_alias, boolean is_volatile, int algorithm,
                                       int key_length, String custom_algorithm_name) {
      
      // The false argument marks the config as not hardware-based; this subclass never produces a
      // hardware configuration.
      super (certificate_alias, false, is_volatile, algorithm, key_length, custom_algorithm_name);
   }

}
