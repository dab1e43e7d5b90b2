package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.ipc.CertificateContainer;

/**
 * The contents of a hardware PKI key pair, that is a key pair held by (or encrypted under the
 * keys of) an HSM. See {@link APkiKeyPairContents} for more details.
 * <p>
 * The crypto values are the HSM specific representation of the key pair as a string.
 */
public class PkiHardwareKeyPairContents 
   extends APkiKeyPairContents {

   /**
    * Additional data of the key pair, such as the storage schemes of its keys; may be null.
    */
   private PkiHardwareKeyPairExtendedData extended_data;

   /**
    * The crypto values of the parent certificate in the chain that is trusted by the HSM, or null
    * if none was found.
    */
   private String trusted_parent_cert_crypto_values = null;

   /**
    * The index in the certificate chain of the parent certificate that is trusted by the HSM, or
    * -1 if none was found.
    */
   private int trusted_parent_cert_index = -1;

   /**
    * Public Constructor
    * 
    * @param  certificate_alias       The alias of the certificate.
    * @param  is_volatile             Whether the key pair is volatile
    * @param  algorithm               One of the ALGO_XXX constants.
    * @param  key_length              The key length in bits
    * @param  custom_algorithm_name   The name of a custom algorithm.
    * @param  hsm_type                The type of the HSM that holds the key pair.
    * @param  extended_data           Any additional data for this key pair or null.
    * @param  crypto_values           The HSM specific crypto values which specify the key pair.
    * @param  certificate_chain       The certificate chain. If the key is not associated                 
    *                                 with a certificate it should be null.
    * @param  is_local_key_pair       Whether this is a local key pair.
    */
   public PkiHardwareKeyPairContents (String certificate_alias, boolean is_volatile, int algorithm,
                                      int key_length, String custom_algorithm_name, HsmType hsm_type,
                                      PkiHardwareKeyPairExtendedData extended_data, String crypto_values, 
                                      CertificateContainer[] certificate_chain, boolean is_local_key_pair) {
      
      // The config is built here from the plain arguments, so callers cannot pass a config of
      // another type. The HSM type lives in that config rather than in this object.
      super (new PkiHardwareKeyPairConfig (certificate_alias, is_volatile, algorithm, key_length,
                                           custom_algorithm_name, hsm_type),
             crypto_values, certificate_chain, is_local_key_pair);
      // The object is stored as passed, so changes the caller later makes to it show here.
      this.extended_data = extended_data;
   }
   
   ////////////////////////////////////////
   // public methods 
   ////////////////////////////////////////
   
   @Override
   public PkiHardwareKeyPairConfig getConfig() {
      // The constructor only ever passes a hardware config to the super class.
      return (PkiHardwareKeyPairConfig) super.getConfig();
   }

   /**
    * Gets the type of the HSM that holds the key pair.
    */
   public HsmType getHsmType() {
      // The HSM type comes from the config made in the constructor, and no setter here replaces
      // it.
      return getConfig().getHsmType();
   }

   /**
    * Gets the HSM specific crypto values of the key pair, or null if it has none.
    */
   @Override
   public String getCryptoValues() {
      // The constructor passes a String, so the cast holds for that value; a non-String stored
      // through the super class would raise ClassCastException here.
      return (String) super.getCryptoValues();
   }

   /**
    * Gets the extended data of the key pair, or null if it has none.
    */
   public PkiHardwareKeyPairExtendedData getExtendedData() {
      return extended_data;
   }

   /**
    * Sets the extended data of the key pair.
    * 
    * @param extended_data The extended data, or null for none.
    */
   public void setExtendedData(PkiHardwareKeyPairExtendedData extended_data) {
      // This replaces the whole object, and a null clears it, so storage schemes recorded in the
      // old object are dropped.
      this.extended_data = extended_data;
   }

   /**
    * Gets the crypto values of the parent certificate that is trusted by the HSM.
    * 
    * @return the crypto values, or null if no trusted parent certificate was recorded.
    */
   public String getTrustedParentCertCryptoValues() {
      return trusted_parent_cert_crypto_values;
   }

   /**
    * Records the crypto values of the parent certificate that is trusted by the HSM.
    */
   public void setTrustedParentCertCryptoValues(String crypto_values) {
      // The crypto values and the index are set independently and nothing keeps them in step, so
      // callers set both.
      this.trusted_parent_cert_crypto_values = crypto_values;
   }

   /**
    * Gets the index in the certificate chain of the parent certificate that is trusted by the HSM.
    * 
    * @return the index, or -1 if no trusted parent certificate was recorded.
    */
   public int getTrustedParentCertIndex() {
      return trusted_parent_cert_index;
   }

   /**
    * Records the index in the certificate chain of the parent certificate that is trusted by the
    * HSM.
    */
   public void setTrustedParentCertIndex(int index) {
      // No range check: any int is kept, and -1 stays the only marker for "not recorded".
      this.trusted_parent_cert_index = index;
   }

   /**
    * Returns an <code>ICryptoConnection</code> instance that is to be used to communicate with the
    * HSM service.
    * 
    * @return An <code>ICryptoConnection</code> instance
    * @throws XCryptoCommsFailure Communication with the HSM service failed
    */
   public ICryptoConnection getConnectionToHsmService() throws XCryptoCommsFailure {
      // A connection is fetched on every call instead of being held by the contents, as for keys.
      return CryptoManager.getStaticConfiguration().getConnectionToHsmService();
   }
}
