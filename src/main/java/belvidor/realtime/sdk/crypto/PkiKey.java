package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.ipc.XCannotConnectToCMS;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Holds a PKI key pair's contents together with an implementation that performs its operations.
 * Both parts must agree on being hardware-based or software-based whenever both are set. Most
 * accessors require the contents to be set and throw XSoftwareFailure otherwise.
 */
public class PkiKey
{
    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    /**
    * Description of key type used in exception messages, e.g.
    * "symmetric key" or "PKI public or private key"
    */
    public static final String KEY_TYPE_DESC = "PKI public or private key";

    //--------------------------------------------------------------------------
    //  Member Variables
    //--------------------------------------------------------------------------

    /**
    * PKI key pair contents.
    */
    private APkiKeyPairContents key_pair_contents;

    /**
    * Implementation of PKI key functionality.
    */
    private IPkiKeyImpl key_impl;

    //--------------------------------------------------------------------------
    //  Constructor and Initialization Methods
    //--------------------------------------------------------------------------

    //
    // Constructor and initialization.
    //

    /**
    * Creates a key without key pair contents or key implementation. Both
    * remain null until set through one of the 'init' methods; until then
    * 'checkKeyPairContents' and 'checkKeyImpl' throw 'XSoftwareFailure'.
    */
    protected PkiKey()
    {
    }

    /**
    * This constructor calls 'init' method and sets 'key_pair_contents' to the
    * parameter and 'key_impl' to what is returned from 'getKeyImpl'.
    *
    * @param key_pair_contents Key pair contents.
    *
    * @throws XInvalidInput
    * If 'key_impl' is present and the key pair contents and key
    * implementation are not both either hardware-based or software-based.
    */
    protected PkiKey(APkiKeyPairContents key_pair_contents)
    {
        // Subclasses that override the three-argument init run it here, before their own field
        // initializers, so fields they set in init must not also have initializers or those
        // initializers will overwrite them.
        init(key_pair_contents);
    }

    /**
    * This constructor calls 'init' method and sets 'key_impl' to the parameter
    * and 'key_pair_contents' to what is returned from 'getKeyPairContents'.
    *
    * @param key_impl Key implementation.
    *
    * @throws XInvalidInput
    * If 'key_impl' is present and the key pair contents and key
    * implementation are not both either hardware-based or software-based.
    */
    protected PkiKey(IPkiKeyImpl key_impl)
    {
        init(key_impl);
    }

    /**
    * This constructor calls 'init' method and sets 'key_pair_contents' and
    * 'key_impl' to the parameters.
    *
    * @param key_pair_contents Key pair contents.
    *
    * @param key_impl Key implementation.
    *
    * @throws XInvalidInput
    * If 'key_impl' is present and the key pair contents and key implementation
    * are not both either hardware-based or software-based.
    */
    protected PkiKey(APkiKeyPairContents key_pair_contents, IPkiKeyImpl 
                     key_impl)
    {
        init(key_pair_contents, key_impl);
    }

    /**
    * This method calls the 'init(APkiKeyPairContents,IPkiKeyImpl)' init method
    * and sets the 'key_pair_contents' variable to 'key_pair_contents' and the
    * 'key_impl' variable to what is returned from 'getKeyImpl'.
    *
    * @param key_pair_contents Key pair contents.
    *
    * @throws XInvalidInput
    * If the key pair contents and key implementation are not both either
    * hardware-based or software-based.
    */
    protected final void init(APkiKeyPairContents key_pair_contents)
    {
        // getKeyImpl is overridable, so a subclass returns its own field here. During construction
        // that field has not been assigned yet, so the implementation passed on is null.
        init(key_pair_contents, getKeyImpl());
    }

    /** 
    * This method sets the 'key_impl' variable with the 'key_impl' parameter and
    * sets the 'key_pair_contents' variable with what is returned from
    * 'getKeyPairContents'.
    *
    * @param key_impl Key implementation.
    *
    * @throws XInvalidInput
    * If the key pair contents and key implementation are not both either
    * hardware-based or software-based.
    */
    protected final void init(IPkiKeyImpl key_impl)
    {
        // Keeps whatever contents are already set. During construction these are still null, so
        // only the implementation is set.
        init(getKeyPairContents(), key_impl);
    }

    /**
    * This method checks whether the 'key_pair_contents' and 'key_impl' is 
    * hardware based or software based. If they are not the same XInvalidInput is
    * thrown otherwise the variable 'key_impl' is set with the 'key_impl'
    * parameter and 'key_pair_contents' is set with the 'key_pair_contents'
    * parameter.
    *
    * @param key_pair_contents Key pair contents.
    *
    * @param key_impl Key implementation.
    *
    * @throws XInvalidInput
    * If 'key_impl' is present and the key pair contents and key implementation
    * are not both either hardware-based or software-based.
    */
    protected void init(APkiKeyPairContents key_pair_contents, IPkiKeyImpl 
                        key_impl)
    {
        // The hardware/software match is only enforced when both parts are present. Either one may
        // be null, for example while a key is being built up through the single-argument init
        // methods.
        if (  key_pair_contents != null 
           && key_impl != null
           )
        {
            if (  key_pair_contents.isHardwareBased() 
               != key_impl.isHardwareBased()
               )
            {
                throw new XInvalidInput("The key pair contents and key "
                    + "implementation must both either be hardware-based or "
                    + "software-based.");
            }
        }

        // Both fields are assigned only after the check passes, so a mismatch leaves the key
        // unchanged rather than half-updated.
        this.key_pair_contents = key_pair_contents;
        this.key_impl = key_impl;
    }

    //--------------------------------------------------------------------------
    //  Public Methods
    //--------------------------------------------------------------------------

    //
    // Key pair contents.
    //

    /**
    * @return APkiKeyPairContents The key pair contents.
    */
    public APkiKeyPairContents getKeyPairContents()
    {
        return (key_pair_contents);
    }

    /**
    * This method calls the static 'checkKeyPairContents' method to check if the
    * key pair contents have been set. If the 'key_pair_contents' are
    * 'hardware based' they are returned, else XSoftwareFailure is thrown.
    * 
    * @return PkiHardwareKeyPairContents
    * 
    * @throws XSoftwareFailure
    * If the key pair contents has not been set or the method is to be called 
    * for a non-hardware-based key.
    */
    public PkiHardwareKeyPairContents getHardwareKeyPairContents()
    { 
        checkKeyPairContents(this);

        if (isHardwareBased())
        {
            // The cast relies on hardware-based contents always being PkiHardwareKeyPairContents.
            // Other contents types reporting hardware-based would fail here with a
            // ClassCastException.
            return ((PkiHardwareKeyPairContents) (getKeyPairContents()));
        }
        else
        {
            throw new XSoftwareFailure("This method may not be called for a "
                + "non-hardware-based key.");
        }
    }

    /**
    * This method calls the static 'checkKeyPairContents' method to check if the
    * key pair contents have been set. If the 'key_pair_contents' are
    * 'software based' they are returned, else XSoftwareFailure is thrown.
    * 
    * @return PkiSoftwareKeyPairContents
    * 
    * @throws XSoftwareFailure
    * If the key pair contents has not been set or the method is to be called 
    * for a non-software-based key.
    */
    public PkiSoftwareKeyPairContents getSoftwareKeyPairContents()
    { 
        checkKeyPairContents(this);

        if (!isHardwareBased())
        {
            // Likewise relies on software-based contents always being PkiSoftwareKeyPairContents.
            return ((PkiSoftwareKeyPairContents) (getKeyPairContents()));
        }
        else
        {
            throw new XSoftwareFailure("This method may not be called for a "
                                        + "non-software-based key.");
        }
    }

    /**
    * Returns the alias of the certificate for this key pair.  
    * 
    * @return String Alias of the certificate for this key pair.
    * 
    * @throws XSoftwareFailure
    * If the key pair contents have not been set (i.e. are null).
    */
    public String getCertificateAlias()
    {
        checkKeyPairContents(this);
        return (getKeyPairContents().getCertificateAlias());
    }

    /**
    * This method checks if the key pair contents variable 
    * 'key_pair_contents' is not null then returns whether it is hardware-based.
    * If the variable is null, XSoftwareFailure is thrown.
    *
    * Indicates whether this key pair is hardware-based.
    * 
    * @return boolean true if this key pair is hardware-based, otherwise false
    *         (i.e. if it is software-based).
    * 
    * @throws XSoftwareFailure
    * If the key pair contents have not been set (i.e. are null).
    */
    public boolean isHardwareBased()
    {
        checkKeyPairContents(this);
        return (getKeyPairContents().isHardwareBased());    
    }

    /**
    * This method calls 'checkKeyPairContents' to check if the key pair contents
    * variable 'key_pair_contents' is not null then returns whether it is
    * volatile. If the variable is null, XSoftwareFailure is thrown.
    * 
    * Indicates whether this key pair is volatile (i.e. not persisted in the 
    * key store).
    * 
    * @return boolean  true if this key is volatile (not persisted in the key
    *         store), otherwise false if it is persisted in the key store.
    * 
    * @throws XSoftwareFailure
    * If the key pair contents have not been set (i.e. are null).
    */
    public boolean isVolatile()
    {
        checkKeyPairContents(this);
        return (getKeyPairContents().isVolatile());   

    }

    /**
    * Returns the PKI key pair crypto values.
    *
    * @return Object The key pair crypto values.
    * @throws XSoftwareFailure If the key pair contents have not been set.
    */
    public Object getKeyPairCryptoValues()
    {
        checkKeyPairContents(this);
        return (getKeyPairContents().getCryptoValues());
    }


    /**
    * Indicates whether the PKI key pair is empty, i.e. the crypto values have
    * not been set/loaded.
    *
    * @return boolean true if the key pair is empty, else false.
    * @throws XSoftwareFailure If the key pair contents have not been set.
    */
    public boolean isKeyPairEmpty()
    {
        checkKeyPairContents(this);
        return (getKeyPairContents().isEmpty());
    }      

    /**
    * Clears the crypto values of this key's key pair contents.
    *
    * @throws XSoftwareFailure If the key pair contents have not been set.
    */
    public void clear()
    {
        checkKeyPairContents(this);

        getKeyPairContents().clear();
    }

    /**
    * Returns the certificate chain for this key pair.
    *
    * <p>For a volatile key pair the certificate chain held in the key pair
    * contents is returned as is and may be <code>null</code>.
    *
    * <p>If this key pair is not a volatile key pair and no certificate chain
    * has been set yet, the chain is retrieved through the security manager and
    * then kept in the key pair contents for future access.
    *
    * @return CertificateContainer[] Certificate chain. 
    *
    * @throws XCryptoCmsCommsFailure
    * If the certificate chain could not be retrieved due to an 
    * inability to communicate with the CMS server.
    */
    public CertificateContainer[] getCertificateChain()
        throws XCryptoCmsCommsFailure
    {
        checkKeyPairContents(this);

        APkiKeyPairContents kp_contents = getKeyPairContents();

        // A volatile key pair is not retrieved from crypto storage, so its
        // certificate chain is returned as it is.
        if (isVolatile())
        {
            return (kp_contents.getCertificateChain());
        }

        // A chain that is already present is reused and never refreshed. Only a missing chain
        // triggers a call to the security manager, and after a successful lookup later calls
        // return the kept chain.
        if (kp_contents.getCertificateChain() == null)
        {
            belvidor.realtime.sdk.ipc.SecurityManager security_mgr;

            security_mgr
                = CryptoManager.getStaticConfiguration().getSecurityManager();

            // A local key pair takes its chain from the certificate-and-key entry for its alias.
            // Any other key pair has its chain built by the security manager from the alias.
            if (kp_contents.isLocalKeyPair())
            {
                try
                {
                    // Retrieve the certificate and key for the certificate
                    // alias and take its certificate chain.
                    CertificateContainer[] cert_chain 
                        = security_mgr.getCertificateAndKey
                                            (kp_contents.getCertificateAlias())
                              .getCertificateContainerChain();

                    // Keep the certificate chain in the key pair contents.
                    kp_contents.setCertificateChain(cert_chain);

                } catch (XCannotConnectToCMS e)
                {
                    // The CMS connection failure is wrapped so callers see a crypto exception
                    // type. Nothing is kept, so the next call will try again.
                    throw new XCryptoCmsCommsFailure(e);
                }
            }
            else
            {
                try
                {
                    CertificateContainer[] cert_chain 
                        = security_mgr.buildCertificateChain(
                                             kp_contents.getCertificateAlias())
                              .getCertificateChain();

                    // Keep the certificate chain in the key pair contents.
                    kp_contents.setCertificateChain(cert_chain);

                } catch (XCannotConnectToCMS e)
                {
                    throw new XCryptoCmsCommsFailure(e);
                }
            }
        }

        return (kp_contents.getCertificateChain());
    }

    /**
    * This method calls 'checkKeyPairContents' to check if the key pair contents
    * variable 'key_pair_contents' is not null then returns whether it is a
    * local key pair. If the variable is null, XSoftwareFailure is thrown.
    * 
    * @return boolean True if this key pair is a local key pair, otherwise false.
    * 
    * @throws XSoftwareFailure
    * If the key pair contents have not been set (i.e. are null).
    */
    public boolean isLocalKeyPair()
    {
        checkKeyPairContents(this);
        return (getKeyPairContents().isLocalKeyPair());    
    }   

    //
    // Persisting (storing and retrieving) keys.
    //

    /**
    * Sets this key to contain the key pair contents retrieved from crypto
    * storage for the certificate alias of this key. Volatile keys are not
    * reloaded.
    *
    * @throws XCrypto If the specified key cannot be reloaded.
    */
    public void reload()
        throws XCrypto
    {
        // check_crypto_value is false here on purpose. When it is true, checkKeyPairContents
        // itself calls reload, so passing true here could recurse.
        checkKeyPairContents(this, false);

        // Cannot reload a volatile key.
        if (!getKeyPairContents().isVolatile())
        {
            // A fresh load is requested with the chain included only when this key already had a
            // chain, so an existing chain is not dropped by the reload.
            APkiKeyPairContents kp_contents
                = APkiKeyPairContents.retrieve(
                        getKeyPairContents().getCertificateAlias(),
                        (getKeyPairContents().getCertificateChain() != null));

            // Replaces the contents but keeps the current implementation. The new contents must
            // therefore match it on hardware/software, or XInvalidInput is thrown.
            init(kp_contents);
        }
    }

    //
    // Closing and cleanup.
    //

    /**
    * Closes this key by invoking <code>close()</code> on the implementation
    * class, if one is set. A failure to close is recorded as an event.
    */
    public void close()
    {
        // A key without an implementation has nothing to close, so closing it does nothing.
        if (getKeyImpl() == null)
        {
            return;
        }

        try
        {
            getKeyImpl().close();

        } catch (XCrypto x)
        {
            // A close failure is recorded and not rethrown, so close never throws XCrypto to the
            // caller.
            EventRecorder.recordEvent(x);
        }

        return;
    }

    //
    // Operation functionality.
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

    /**
    * Notifies any listeners that the 'key' has completed a cryptographic
    * (e.g. signature) operation within 'elapsed_time' milliseconds.
    *
    * @param elapsed_time Elapsed time of the operation in milliseconds.
    */
    public void notifyOperationCompleted (int elapsed_time)
    {
        CryptoCfgManager crypto_cfg_manager
            = CryptoManager.getStaticConfiguration();

        crypto_cfg_manager.notifyOperationCompletedListeners(this, 
                                                              elapsed_time);
    }

    /**
    * Notifies any listeners that the 'key' has failed the
    * (e.g. signature) operation due to timeout. 
    */
    public void notifyOperationTimedOut() 
    {
        CryptoCfgManager crypto_cfg_manager
            = CryptoManager.getStaticConfiguration();

        crypto_cfg_manager.notifyOperationTimeoutListeners(this); 
    }
    //--------------------------------------------------------------------------
    //  Protected Methods
    //--------------------------------------------------------------------------

    /**
    * This method obtains and returns the key implementation of this key.
    * 
    * @return IPkiKeyImpl
    * The key implementation of this key.
    */
    protected IPkiKeyImpl getKeyImpl()
    {
        return (key_impl);
    }

    /**
    * This method processes exceptions thrown from key commands. If 
    * 'x' is an instance of XCrypto it is cast and returned, otherwise
    * 'XCryptoOperationFailure(x,key,op_name)' is returned.
    * @param x
    * The thrown exception.
    * 
    * @param op_name
    * The name of the operation being performed.
    * 
    * @return XCrypto
    * A translated XCrypto exception.
    */
    protected XCrypto preProcessException(Exception x, String op_name)
    {
        if (!(x instanceof XCrypto))
        {
            // Any non-crypto exception is wrapped with this key and the operation name, so callers
            // only ever see XCrypto.
            x = new XCryptoOperationFailure(x, this, op_name);
        }

        return ((XCrypto) x);
    }

    //--------------------------------------------------------------------------
    //  Static Methods
    //--------------------------------------------------------------------------

    /**
    * Checks that the key contents have been set for the specified key(i.e. that 
    * it is not null). If the key pair contents has not been set, i.e. if it is
    * null, then an <code>XSoftwareFailure</code> is thrown.
    * 
    * <p>Note: <code>key</code> (the <code>key</code> argument) should not be
    * null, it is the responsibility of the calling method to validate this.
    *
    * <p>This method does not check whether the crypto values are empty.
    *
    * @throws XSoftwareFailure If the key pair contents have not been set.
    */
    protected static void checkKeyPairContents(PkiKey pki_key)
    {
        try
        {
            // XCrypto can only come from the reload and empty check, which run only when
            // check_crypto_value is true. It is therefore ignored here, but XSoftwareFailure still
            // propagates.
            checkKeyPairContents(pki_key, false);

        } catch (XCrypto x)
        {
            // Cannot occur as 'check_crypto_value' is false.
        }
    }

    /**
    * Checks that the key pair contents have been set for the specified key (i.e
    * that it is not null). If the key pair contents has not been set, i.e. if
    * it is null, then an <code>XSoftwareFailure</code> is thrown.
    *
    * <p>If 'check_crypto_value' is set and the key pair is empty, the key is
    * reloaded; if it is still empty, <code>XKeyEmpty</code> is thrown.
    *
    * @param pki_key PKI key (may not be null).
    *
    * @throws XSoftwareFailure
    * If the key pair contents have not been set (i.e. are null).
    */
    protected static void checkKeyPairContents(PkiKey pki_key, 
                                               boolean check_crypto_value)
        throws XSoftwareFailure, XCrypto
    {
        if (pki_key.getKeyPairContents() == null)
        {
            throw new XSoftwareFailure("The specified key's key pair contents "
                + "has not been set.");
        }

        // Only perform the crypto values check if required and necessary.
        if (  check_crypto_value 
           && pki_key.isKeyPairEmpty()
           )
        {
            // An empty key pair gets one reload attempt before it is reported as empty. For a
            // volatile key the reload does nothing, so an empty volatile key always ends in
            // XKeyEmpty.
            pki_key.reload();

            // Throw a key empty exception (if applicable).
            if (pki_key.isKeyPairEmpty())
            {
                throw new XKeyEmpty(pki_key);
            }
        }
    }

    /**
    * Checks that the key implementation has been set for the specified key (i.e
    * that it is not null). If the key implementation has not been set, i.e. if
    * it is null, then an <code>XSoftwareFailure</code> is thrown.
    * 
    * @param pki_key PKI key (may not be null).
    * 
    * @throws XSoftwareFailure
    * If the key implementation has not been set (i.e. is null).
    */
    protected static void checkKeyImpl(PkiKey pki_key)
        throws XSoftwareFailure
    {
        if (pki_key.getKeyImpl() == null)
        {
            throw new XSoftwareFailure("The specified key's implementation has "
                                        + "not been set.");
        }
    }

    /**
    * Checks the key in the correct order, i.e. first key pair contents and then
    * key implementation.
    *
    * @param pki_key PKI key (may not be null).
    *
    * @throws XCrypto If the key value check failed.
    * @throws XSoftwareFailure If the key implementation has not been set (null).
    */
    protected static void checkKey(PkiKey pki_key, boolean check_crypto_value)
        throws XCrypto
    {
        // Contents are checked first because a missing implementation is only meaningful once the
        // contents exist.
        checkKeyPairContents(pki_key, check_crypto_value);

        checkKeyImpl(pki_key);
    }
}
