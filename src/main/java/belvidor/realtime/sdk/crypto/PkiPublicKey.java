package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.util.XIllegalState;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A public key. See {@link PkiKey} for more details.
 * An object of this class represents a public key. The actual crypto values of the 
 * key, which are based on the underlying crypto implementation in use, are wrapped 
 * in an implementation object.
 */
public class PkiPublicKey
   extends PkiKey {

   /** {@value} */
   public static final String KEY_TYPE_DESC = "PKI public key";
   
   /**
    * Set only in init(), from the superclass's stored implementation, so it always matches what
    * getKeyImpl() of the superclass held at that point.
    */
   private IPkiPublicKeyImpl key_impl;
   
   protected PkiPublicKey() {
   }
   
   protected PkiPublicKey (APkiKeyPairContents key_pair_contents) {
      super (key_pair_contents);
   }
   
   /**
    * Creates a public key from the given implementation object.
    *  
    * @param key_impl Contains the cryptographic values
    */
   protected PkiPublicKey (IPkiPublicKeyImpl key_impl) {
      super (key_impl);
   }
   
   protected PkiPublicKey (APkiKeyPairContents key_pair_contents, IPkiPublicKeyImpl key_impl) {
      super (key_pair_contents, key_impl);
   }

   /* the implementation must be a public key implementation */
   @Override
   protected void init (APkiKeyPairContents key_pair_contents, IPkiKeyImpl key_impl) {

      // A null implementation passes this check, so a key can be built from contents alone and get
      // its values later.
      if ((key_impl != null) && (!(key_impl instanceof IPkiPublicKeyImpl))) {
         throw new XInvalidInput ("Parameter 'key_impl' must be an instance of IPkiPublicKeyImpl.");
      }
      // A hardware-based key pair needs the hardware interface, because isTrustedByHsm() casts to
      // it without a further check. This check also rejects a null implementation for hardware
      // contents.
      if ((key_pair_contents != null) && key_pair_contents.isHardwareBased() &&
          (!(key_impl instanceof IHardwareBasedPkiPublicKeyImpl))) {
         throw new XInvalidInput ("Parameter 'key_impl' must be an instance of IHardwareBasedPkiPublicKeyImpl since 'key_pair_content' is not null and hardware-based.");
      }
      // The superclass stores the values first; the narrowed field is then read back from it, so
      // both views refer to the same object.
      super.init (key_pair_contents, key_impl);
      // The cast cannot fail, because the checks above only let a null or IPkiPublicKeyImpl
      // instance through.
      this.key_impl = (IPkiPublicKeyImpl) super.getKeyImpl();
   }
   
   /**
    * Validates the signature of a piece of data.
    * 
    * @param  data                     The data that was signed
    * @param  signature                The signature of the data
    * @param  signature_algorithm      The signature algorithm that was used
    * @param  hash_algorithm           The hash algorithm that was used
    * 
    * @return  true if the signature is valid. false otherwise.
    */   
   public boolean validateSignature (byte[] data, byte[] signature, 
                                     EPkiSignatureAlgo signature_algorithm,
                                     EPkiSignatureHashAlgo hash_algorithm)
      throws XCrypto {

      // Checks the key before the arguments, so an unusable key is reported ahead of a null
      // argument.
      checkKey          (this, true);
      checkParamNotNull (data,                "data");
      checkParamNotNull (signature,           "signature");
      checkParamNotNull (signature_algorithm, "signature_algorithm");
      checkParamNotNull (hash_algorithm,      "hash_algorithm");
      
      try {
         // Any failure from the implementation, including runtime exceptions, is turned into an
         // XCrypto by preProcessException with the operation name.
         return getKeyImpl().validateSignature (data, signature, signature_algorithm, hash_algorithm, this);
         
      } catch (Exception e) {
         throw preProcessException (e, "validate signature");
      }
   }

   /**
    * Exports the public key value in clear, as provided by the underlying
    * key implementation.
    *  
    * @return The public key value in clear.
    */   
   public byte[] getValueInClear()
      throws XCrypto {
      
      // Requires a key that already has its values. loadFromCert(), by contrast, checks with false
      // because it is the method that fills them.
      checkKey (this, true);
      
      try {
         return getKeyImpl().exportInClear(this);
      } catch (Exception e) {
         throw preProcessException (e, "export public key");
      }
   }
   
   /**
    * Loads the crypto values of a volatile public key from the certificate 
    * that is associated with the public key.
    * <p>
    * The method may only be called subject to the following
    * conditions: The public key must be volatile, it must not be associated with a 
    * local key pair, and the associated certificate chain must not be null:
    * <ul>
    *   <li> A non-hw key: The certificate chain must contain at least one certificate 
    *      (the leaf certificate).  
    *   <li> A hw key: The certificate chain must contain a certificate that belongs to 
    *      a parent CA which the HSM trusts.
    * </ul>
    */  
   public void loadFromCert()
      throws XCrypto {

      // The check order sets which error a caller sees first: volatile, then not local, then a
      // non-null chain, then the hardware or software rule.
      checkKey (this, false);
      
      if (!getKeyPairContents().isVolatile()) {
         throw new XIllegalState ("Loading the public key of the leaf certificate is only allowed on a volatile PkiPublicKey " +
                                    "(see method isVolatile()).");
      }
      if (getKeyPairContents().isLocalKeyPair()) {
         throw new XIllegalState ("Loading the public key of the leaf certificate is only allowed on a " +
                                    "PkiPublicKey that is not associated with a local certificate " + 
                                    "(see method isLocalKeyPair()).");
      }
      CertificateContainer[] certficate_chain = getCertificateChain();
      if (certficate_chain == null) {
         throw new XIllegalState ("Loading the public key of the leaf certificate is only allowed on a " +
                                    "PkiPublicKey whose certificate chain is not null."); 
      }
      if (isHardwareBased()) {
         
         // For hardware keys the chain length is not tested; a trusted parent must have been found
         // instead, with an index other than -1.
         PkiHardwareKeyPairContents hw_contents = getHardwareKeyPairContents();
         if ((hw_contents.getTrustedParentCertCryptoValues() == null) || 
             (hw_contents.getTrustedParentCertIndex() == -1)) {
            throw new XIllegalState ("Loading the public key of the leaf certificate is only allowed on a hardware-based " + 
                                     "PkiPublicKey whose certificate chain contains a parent certificate trusted by the HSM.");
         }
      } else {
         // Software keys only need a leaf certificate, so an empty chain is rejected here and a
         // chain of length 1 is enough.
         if (certficate_chain.length < 1) {
            throw new XIllegalState ("Loading the public key of the leaf certificate is only allowed on a " + 
                                     "software-based PkiPublicKey whose certificate chain contains at least a leaf certficate.");
         }
      }
      try {
         // Existing values are cleared before loading. If loadFromCert then fails, the key is left
         // cleared rather than keeping its old values.
         clear();
         getKeyImpl().loadFromCert (this);
      } catch (Exception e) {
         throw preProcessException (e, "import public key from certificate");
      }
   }
   
   @Override
   public String getKeyTypeDescription() {
      return KEY_TYPE_DESC;
   }
   
   @Override
   protected IPkiPublicKeyImpl getKeyImpl() {
      return key_impl;
   }
   
   
   /**
    * Package-private. It may only be called on hardware-based keys; for other keys it throws
    * XSoftwareFailure rather than returning false.
    */
   boolean isTrustedByHsm() 
      throws XCrypto {
      
      checkKey (this, true);
      
      if (!(isHardwareBased())) {
         throw new XSoftwareFailure ("This method may not be called for a non-hardware-based key.");
      } 
      try {
         // The cast is safe for hardware-based keys because init() rejects any other
         // implementation type for hardware contents.
         return ((IHardwareBasedPkiPublicKeyImpl) getKeyImpl()).isTrustedByHsm (this);
      } catch (Exception e) {
         throw preProcessException (e, "is trusted by HSM");
      }
   }
   
   
   
   ////////////////////////////////////////
   // private methods 
   ////////////////////////////////////////
   
   private static void checkParamNotNull (Object param, String param_name) {
      if (param == null) {
         throw new XInvalidInput ("Paramater '" + param_name + "' may not be null.");
      }      
   }

}
