package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.IPkiKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoCmsCommsFailure;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.util.XIllegalState;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * PkiPublicKey holds the implementation of a PKI public key.
 */
public class PkiPublicKey extends belvidor.realtime.sdk.crypto.PkiPublicKey
{
	/** The 'contents' data associated with this 'key' object, as a
            reference of type IWritablePkiKeyPairContents. */
	private IWritablePkiKeyPairContents writable_contents;
	
	/**
         * The specialized IPkiPublicKeyImpl implementation associated with this
         * PkiPublicKey.
         */
        private IPkiPublicKeyImpl                      key_impl;

        /** @hide */
        /** Creates a new PkiPublicKey with no cryptographic values. */
        protected PkiPublicKey()
        {
        }

        /**
         * Creates a new PkiPublicKey with the specified contents.
         * 
         * @param key_pair_contents The key contents that will be used by this
         *            public key.
         * @hide
         */
        protected PkiPublicKey(APkiKeyPairContents key_pair_contents)
        {
                // The base constructor may call the overridden init, so writable_contents and
                // key_impl are set there, not here.
                super(key_pair_contents);
        }

        /**
         * Creates a new PkiPublicKey with the specified key implementation.
         * 
         * @param key_impl The public key implementation that will be used by this
         *            public key object.
         * @hide
         */
        protected PkiPublicKey(IPkiPublicKeyImpl key_impl)
        {
                // Any init call runs the override, which caches the implementation from the base
                // class.
                super(key_impl);
        }

        /**
         * Creates a new PkiPublicKey with the specified contents and the
         * specified key impl
         * 
         * @param key_pair_contents The key contents that will be used by this
         *            public key.
         * @param key_impl The public key implementation that will be used by this
         *            public key object.
         * @hide
         */
        protected PkiPublicKey(APkiKeyPairContents key_pair_contents, IPkiPublicKeyImpl key_impl)
        {
                // Routes the contents and implementation to the base class.
                super(key_pair_contents, key_impl);
        }
        
	/**
	 * Initializes this public key with the specified contents and implementation.
	 * 
	 * @param key_pair_contents The key pair contents. This may be null.
	 * @param key_impl The key pair implementation to use to operate upon this
	 *            key pair contents.
	 * @hide
	 */
	@Override
	protected void init(APkiKeyPairContents key_pair_contents, IPkiKeyImpl key_impl)
	{
		// The contents must be writable so that they can be persisted and deleted
		if (key_pair_contents != null && !(key_pair_contents instanceof IWritablePkiKeyPairContents))
			throw new XInvalidInput("The key pair contents must implement IWritablePkiKeyPairContents.");

		// The base class stores the pair first; the cached fields are then taken from it.
		super.init(key_pair_contents, key_impl);

		// Null when the contents are null; the cast is safe because of the check above.
		this.writable_contents = (IWritablePkiKeyPairContents) key_pair_contents;
		// Cached from the base class so getKeyImpl() returns the IPkiPublicKeyImpl type.
		this.key_impl = super.getKeyImpl();
	}

	/**
	 * @return The {@link APkiKeyPairContents} associated with this public
	 *         key cast to a {@link IWritablePkiKeyPairContents} so that
	 *         it may be persisted.
	 * @hide
	 */
	public IWritablePkiKeyPairContents getWritableKeyPairContents()
	{
		// Null until init has been given contents.
		return writable_contents;
	}

	/**
	 * @hide
	 */
	@Override
	public CertificateContainer[] getCertificateChain()	throws XCryptoCmsCommsFailure
	{
		// Throws if the contents are unset.
		checkKeyPairContents(this);

		// May return null when the pair has no associated certificate.
		return getKeyPairContents().getCertificateChain();
	}
	
	/**
	    * This method grabs this Key from the database, unless it is volatile.
	    * <p>
	    * All changes to this Key object made by the caller will be lost.
	    * 
	    * @throws XCrypto
	    *                if for some reason an error occurs reloading this Key.
	    * @hide
	    */
	   @Override
	   public void reload()
		      throws XCrypto
	   {
		      // False prevents the reload recursion that a true flag would trigger.
		      checkKeyPairContents(this, false);

		      // Get the key's contents from the database and set this key to contain
		      // these values
		      if (!getKeyPairContents().isVolatile()) init(CmsPkiKeyPairContents.retrieve(getKeyPairContents().getCertificateAlias()));
	   }
	   
	   /**
	    * Loads this public key from the leaf certificate of the certificate chain
	    * in the public key pair contents, using the key implementation.
	    * <p>
	    * This method persists this key pair's contents to the database, if
	    * necessary.
	    * 
	    * @throws XIllegalState if the underlying key pair contents are related to
	    *       a local certificate, or the certificate chain is null or empty.
	    * @throws XCrypto if for some reason an error occurs loading this public
	    *       key.
	    * @hide
	    */
	@Override
	public void loadFromCert() throws XCrypto
	{
		// The implementation must be set; crypto values are not required because they are cleared
		// below.
		checkKey(this, false);

		// Local key pairs carry their own keys, so loading from a certificate is refused.
		if (getKeyPairContents().isLocalKeyPair()) throw new XIllegalState(
		      "Loading the public key of the leaf certificate is only allowed on a PkiPublicKey that is not associated with a local certificate (see method isLocalKeyPair()).");

		// Throws if the contents are unset.
		CertificateContainer[] certficate_chain = getCertificateChain();

		// A null chain is rejected before indexing the leaf.
		if (certficate_chain == null) throw new XIllegalState(
		      "Loading the public key of the leaf certificate is only allowed on a PkiPublicKey whose certificate chain is not null.");
		// An empty array is also rejected; the leaf is at least element 0.
		if (certficate_chain.length < 1) throw new XIllegalState(
		      "Loading the public key of the leaf certificate is only allowed on a PkiPublicKey whose certificate chain contains at least a leaf certficate.");

		// Any exception is passed through preProcessException before being rethrown.
		try
		{
			// Clear, load and then persist the public key.
			clear();
			// Fills the cleared contents from the leaf certificate.
			getKeyImpl().loadFromCert(this);
			// persist() reloads and throws XKeyEmpty if nothing was loaded.
			persist();
		}
		catch (Exception e)
		{
			// Wraps the failure with a description of the operation.
			throw preProcessException(e, "import public key from certificate");
		}
	}
	
	/**
    	 * This method first attempts to delete the contents associated with this
    	 * public key from the CMS database. Afterwards, it closes this class's
    	 * underlying key implementation.
    	 * 
    	 * @throws XCrypto if an error occurs accessing the CMS database.
    	 * @see IWritablePkiKeyPairContents#delete()
    	 * @hide
    	 */
        public void delete() throws XCrypto
        {
                // Requires both the contents and the implementation to be set.
                checkKey(this, false);

                /* Delete the contents (if possible) and close this class's underlying implementation */
                getWritableKeyPairContents().delete();
                // Not reached if the database delete throws.
                getKeyImpl().close();
        }
	
	// OVERLOADS AND HIDES
	// ===================================================================
	@Override
	protected IPkiPublicKeyImpl getKeyImpl()
	{
		// The cached subtype of the base implementation, null until init.
		return key_impl;
	}

	/**
	 * Persists this public key's contents, reloading them first if they are
	 * empty.
	 * 
	 * @exception XCrypto if some processing fails.
	 * @hide
	 */
	protected void persist()
			throws XCrypto
	{
		// An empty key is reloaded once and rejected with XKeyEmpty if still empty.
		checkKeyPairContents(this, true);
	
		// Persist this key
		getWritableKeyPairContents().persist();
	}
}
