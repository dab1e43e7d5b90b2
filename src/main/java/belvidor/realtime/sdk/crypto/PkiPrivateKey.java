package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.util.XInvalidInput;

// This class is used to obtain a private key that can be used to generate
// digital signatures.
//
public class PkiPrivateKey extends PkiKey
{
    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    /**
    * Description of key type used in exception messages, e.g.
    * "symmetric key" or "PKI public or private key"
    */
    public static final String KEY_TYPE_DESC = "PKI private key";

    //--------------------------------------------------------------------------
    //  Member Variables
    //--------------------------------------------------------------------------

    /** private PKI key implementation */
    private IPkiPrivateKeyImpl key_impl;

    //--------------------------------------------------------------------------
    //  Constructor and Initialization Methods
    //--------------------------------------------------------------------------

    //
    // Constructor and initialization.
    //

    /**
    * Creates a private key without key pair contents or key implementation by
    * calling the super constructor.
    */  
    protected PkiPrivateKey()
    {
        super();
    }

    /**
    * This constructor calls the super constructor and sets 'key_pair_contents'
    * to the parameter and 'key_impl' to what is returned from 'getKeyImpl'.
    * 
    * @param key_pair_contents APkiKeyPairContents
    * Key pair contents.
    * 
    * @throws XInvalidInput
    * If 'key_impl' is not an instance of IPkiPrivateKeyImpl or the key pair
    * contents and key implementation are not both either hardware-based or
    * software-based.
    */
    protected PkiPrivateKey(APkiKeyPairContents key_pair_contents)
    {
        super(key_pair_contents);
    }

    /**
    * This constructor calls the super constructor and sets 'key_pair_contents'
    * to what is returned from 'getKeyPairContents' and 'key_impl' to the 
    * parameter.
    * 
    * @param key_impl IPkiPrivateKeyImpl
    * PKI private key implementation.
    */
    protected PkiPrivateKey(IPkiPrivateKeyImpl key_impl)
    {
        super(key_impl);
    }

    /**
    * This constructor calls the super constructor and sets 'key_pair_contents'
    * and 'key_impl' to the parameters.
    * 
    * @param key_pair_contents APkiKeyPairContents
    * Key pair contents.
    * 
    * @param key_impl IPkiPrivateKeyImpl
    * PKI private key implementation.
    */
    protected PkiPrivateKey(APkiKeyPairContents key_pair_contents, 
                            IPkiPrivateKeyImpl key_impl)
    {
        super(key_pair_contents, key_impl);
    }


    /**
    * This method checks whether the parameter 'key_impl' is an instance of 
    * 'IPkiPrivateKeyImpl'. If it is not, XInvalidInput is thrown, otherwise
    * the super <code>init</code> ({@linkplain PkiKey#init(belvidor.realtime.sdk.crypto.APkiKeyPairContents , belvidor.realtime.sdk.crypto.IPkiKeyImpl) }) method 
    * is called with the parameters 'key_pair_contents' and 'key_impl'. The
    * variable 'key_impl' is set to 'super.getKeyImpl()'.
    *
    * @param key_pair_contents APkiKeyPairContents
    *
    * @param key_impl IPkiKeyImpl
    *
    * @throws XInvalidInput
    * If 'key_impl' is not an instance of IPkiPrivateKeyImpl, or the key pair
    * contents and key implementation are not both either hardware-based or
    * software-based.
    */
    protected void init(APkiKeyPairContents key_pair_contents, 
                        IPkiKeyImpl key_impl)
    {
        // A null implementation fails this check too. So, unlike PkiKey, this class cannot be
        // given contents without an implementation. The contents-only constructor always throws
        // here, because getKeyImpl is still null during construction.
        if (!(key_impl instanceof IPkiPrivateKeyImpl))
        {
            throw new XInvalidInput("Paramter 'key_impl' must be an instance of "
                + "IPkiPrivateKeyImpl.");
        }

        super.init(key_pair_contents, key_impl);

        // The narrowed copy is kept so that getKeyImpl can return the private-key type without a
        // cast at each call.
        this.key_impl = (IPkiPrivateKeyImpl) super.getKeyImpl();
    }

    //--------------------------------------------------------------------------
    //  Public Methods
    //--------------------------------------------------------------------------

    //
    // PKI operation functionality.
    //

    /**
    * Generates a digital signature for the specified data.
    *
    * @param      data 
    *          Data to sign.
    * @param      signature_algorithm 
    *          Signature algorithm.
    * @param      hash_algorithm 
    *          Signature hash algorithm.
    *
    * @return     byte[] 
    * Generated signature.
    *
    * @throws     XInvalidInput
    * If any parameter is null.
    * @throws     XCrypto
    * If the signature value could not be generated.
    */
    public byte[] generateSignature ( byte[] data
                                    , EPkiSignatureAlgo signature_algorithm
                                    , EPkiSignatureHashAlgo hash_algorithm
                                    )
        throws XCrypto
    {
        // Checks that the key pair contents and implementation are set.
        checkKey(this, true);

        checkParamNotNull(data, "data");
        checkParamNotNull(signature_algorithm, "signature_algorithm");
        checkParamNotNull(hash_algorithm, "hash_algorithm");

        try
        {
            return getKeyImpl().generateSignature(  data
                                                  , signature_algorithm
                                                  , hash_algorithm
                                                  , this
                                                  );

        } catch (Exception x)
        {
            // Any failure, including XInvalidInput from the implementation, comes out as XCrypto.
            // XInvalidInput from the null checks above is not wrapped, because it is thrown
            // outside the try.
            throw preProcessException(x, "generate signature");
        }
    }

    //
    // Private key implementation functionality.
    //

    /**
    * Returns a key type description.
    *
    * @return String Key type description.
    */
    public String getKeyTypeDescription()
    {
        return (KEY_TYPE_DESC);
    }


    //--------------------------------------------------------------------------
    //  Protected Methods
    //--------------------------------------------------------------------------

    /**
    * This method overrides the super 'getKeyImpl' method and returns the
    * private variable 'key_impl' which is the key implementation of this 
    * key. 
    *
    * @return IPkiPrivateKeyImpl
    */
    @Override
    protected IPkiPrivateKeyImpl getKeyImpl()
    {
        return (key_impl);
    }

    //--------------------------------------------------------------------------
    //  Static Methods
    //--------------------------------------------------------------------------

    /**
    * This method is used to check if 'param' is null and if so throws 
    * XInvalidInput.
    * 
    * @param param Parameter to be checked.
    * 
    * @param param_name The name of the parameter.
    * 
    * @throws XInvalidInput If parameter is null.
    */
    private static void checkParamNotNull(Object param, String param_name)
    {
        if (param == null)
        {
            throw new XInvalidInput("Parameter '" + param_name + "' may not "
                                    + "be null.");
        }
    }
}
