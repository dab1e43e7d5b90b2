package belvidor.realtime.sdk.crypto;

/**
 * Configuration options which are specific to hardware key pairs. 
 */
public class PkiHardwareKeyPairConfig 
   extends APkiKeyPairConfig {

   /**
    * The type of the HSM that holds the key pair.
    */
   private HsmType hsm_type;

   /**
    * Constructor.
    * 
    * @param  certificate_alias       The alias of the certificate.
    * @param  is_volatile             Whether the key pair is volatile
    * @param  algorithm               One of the ALGO_XXX constants.
    * @param  key_length              The key length in bits
    * @param  custom_algorithm_name   The name of a custom algorithm.
    * @param  hsm_type                The type of the HSM that holds the key pair.
    */
   protected PkiHardwareKeyPairConfig (String certificate_alias, boolean is_volatile, int algorithm,
                                       int key_length, String custom_algorithm_name, HsmType hsm_type) {
      
      // The true argument marks the config as hardware-based.
      super (certificate_alias, true, is_volatile, algorithm, key_length, custom_algorithm_name);
      // There is no null check, so a null hsm_type is stored and getHsmType returns it as is.
      this.hsm_type = hsm_type;
   }

   /**
    * Gets the type of the HSM that holds the key pair.
    */
   public HsmType getHsmType () {
      return hsm_type;
   }
}
