package belvidor.realtime.apps.certmgr.crypto;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoPkiKeyPairContext;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * PkiKeyPair
 * <p>
 * A PKI public and private key pair, made up of its contents and an
 * implementation that operates upon these contents. A PkiKeyPair's
 * cryptographic values may be empty if the key pair has just been created and
 * has not been populated yet.
 */
public class PkiKeyPair
{
	// PRIVATE MEMBERS
	// ==============================================================================
	/** The 'contents' data associated with this 'key' object. */
	private APkiKeyPairContents contents = null;

	/**
	 * The 'contents' data associated with this 'key' object, as a reference of
	 * type IWritablePkiKeyPairContents.
	 */
	private IWritablePkiKeyPairContents writable_contents = null;

	/** The implementation operating upon this key pair's contents. */
	private IPkiKeyPairImpl impl = null;

	// PROTECTED CONSTRUCTOR
	// ==============================================================================
	protected PkiKeyPair()
	{
	}

	/**
	 * Calls the final init overload, so a subclass override cannot run before construction
	 * finishes.
	 */
	protected PkiKeyPair(APkiKeyPairContents contents)
	{
		// The implementation is still null here, so the hardware/software agreement check is
		// skipped.
		init(contents);
	}

	/**
	 * The contents are null here, so only the implementation is stored.
	 */
	protected PkiKeyPair(IPkiKeyPairImpl impl)
	{
		// The writable-contents check is skipped because the contents are null.
		init(impl);
	}

	/**
	 * Validates that the contents and implementation agree before either is stored.
	 */
	protected PkiKeyPair(APkiKeyPairContents contents, IPkiKeyPairImpl impl)
	{
		// Throws XInvalidInput if they disagree or if the contents are not writable.
		init(contents, impl);
	}

	// PROTECTED - initializers
	// ==============================================================================
	/**
	 * Essentially the same as calling <code>init(contents, impl)</code> with
	 * the current implementation.
	 * <p>
	 * Note that this method is declared 'final' so that it cannot be overridden
	 * and made to behave differently. This also allows for this method to be
	 * called in the class constructors.
	 * 
	 * @param contents The key pair contents. This may be null.
	 */
	protected final void init(APkiKeyPairContents contents)
	{
		// Keeps the existing implementation, so the new contents must match it on hardware versus
		// software.
		init(contents, impl);
	}

	/**
	 * Essentially the same as calling <code>init(contents, impl)</code> with
	 * the current contents.
	 * <p>
	 * Note that this method is declared 'final' so that it cannot be overridden
	 * and made to behave differently. This also allows for this method to be
	 * called in the class constructors.
	 * 
	 * @param impl The key pair implementation. This may be null.
	 */
	protected final void init(IPkiKeyPairImpl impl)
	{
		// Keeps the existing contents, so the new implementation is checked against them.
		init(contents, impl);
	}

	/**
	 * Initializes this key with the specified contents and implementation.
	 * 
	 * @param contents The key pair contents. This may be null.
	 * @param impl The key impl to use to operate upon this key pair contents.
	 *            This may be null.
	 */
	protected void init(APkiKeyPairContents contents, IPkiKeyPairImpl impl)
	{
		// Contents and implementation must agree on being hardware- or software-based
		if (contents != null && impl != null && contents.isHardwareBased() != impl.isHardwareBased())
			throw new XInvalidInput("The key pair contents and key pair implementation must both either " + "be hardware-based or software-based.");

		// writable_contents must be castable from contents; checking here keeps the cast below
		// from failing.
		if (contents != null && !(contents instanceof IWritablePkiKeyPairContents))
			throw new XInvalidInput("The key pair contents must implement IWritablePkiKeyPairContents.");

		// All three fields are assigned only after both checks pass, so a rejected call changes
		// nothing.
		this.contents = contents;
		// The two fields always refer to the same object, or both are null.
		this.writable_contents = (IWritablePkiKeyPairContents) contents;
		// Assigned last, once both checks have passed.
		this.impl = impl;
	}

	// PUBLIC METHODS
	// ==============================================================================
	public APkiKeyPairContents getContents()
	{
		// May be null before init; most getters below reject that state.
		return contents;
	}

	/**
	 * The same object as getContents(), seen through the writable interface.
	 */
	public IWritablePkiKeyPairContents getWritableContents()
	{
		// Null whenever the contents are null.
		return writable_contents;
	}

	/**
	 * Same as calling {@link #getContents()} and then casting it to type
	 * {@link PkiHardwareKeyPairContents}.
	 * 
	 * @throws XSoftwareFailure if the key pair has not been initialized yet or
	 *             is not hardware-based.
	 * @see #init(APkiKeyPairContents)
	 */
	public PkiHardwareKeyPairContents getHardwareKeyPairContents()
	{
		// Throws XSoftwareFailure before the cast when the contents are unset.
		checkKeyPairContents(this);

		// The cast below relies on the hardware flag of the contents.
		if (isHardwareBased())
			return (PkiHardwareKeyPairContents) getContents();

		// Reached only for software-based contents.
		throw new XSoftwareFailure("This method may not be called for a non-hardware-based key pair.");
	}

	/**
	 * Same as calling {@link #getContents()} and then casting it to type
	 * {@link PkiSoftwareKeyPairContents}.
	 * 
	 * @throws XSoftwareFailure if the key pair has not been initialized yet or
	 *             is not software-based.
	 * @see #init(APkiKeyPairContents)
	 */
	public PkiSoftwareKeyPairContents getSoftwareKeyPairContents()
	{
		// Throws XSoftwareFailure before the cast when the contents are unset.
		checkKeyPairContents(this);

		// The cast below relies on the contents not being hardware-based.
		if (!isHardwareBased())
			return (PkiSoftwareKeyPairContents) getContents();

		// Reached only for hardware-based contents.
		throw new XSoftwareFailure("This method may not be called for a non-software-based key pair.");
	}

	/** See {@link APkiKeyPairContents#getCertificateAlias()}. */
	public String getCertificateAlias()
	{
		// Guards the delegation below against unset contents.
		checkKeyPairContents(this);

		// Delegates to the contents.
		return getContents().getCertificateAlias();
	}

	/** See {@link APkiKeyPairContents#isHardwareBased()}. */
	public boolean isHardwareBased()
	{
		// Throws if the contents are unset.
		checkKeyPairContents(this);

		// Delegates to the contents.
		return getContents().isHardwareBased();
	}

	/** See {@link APkiKeyPairContents#isVolatile()}. */
	public boolean isVolatile()
	{
		// Throws if the contents are unset.
		checkKeyPairContents(this);

		// Delegates to the contents.
		return getContents().isVolatile();
	}

	/**
	 * See {@link APkiKeyPairContents#getCryptoValues()}.
	 * <p>
	 * <b>Warning:</b> It is the responsibility of the caller to check that the
	 * cryptographic values object being returned is not null.
	 * 
	 * @return The cryptographic values object or null if no crypto_values data
	 *         is associated with this key.
	 */
	public Object getCryptoValues()
	{
		// Checks that contents exist but not that they hold crypto values, so the result may be
		// null.
		checkKeyPairContents(this);

		// May return null for an empty key pair.
		return getContents().getCryptoValues();
	}

	/**
	 * Returns the private key associated with this PKI key pair. See
	 * {@link PkiPrivateKey} for more details.
	 * 
	 * @throws XCrypto if for some reason an error occurs when creating the
	 *             Private Key.
	 */
	public PkiPrivateKey getPrivateKey()
			throws XCrypto
	{
		// The private key is built from the same contents object held by this key pair.
		checkKeyPairContents(this);

		// Built through the CryptoCfgManager singleton.
		return CryptoCfgManager.getInstance().newPrivateKey(getContents());
	}

	/**
	 * Returns the public key associated with this PKI key pair. See
	 * {@link PkiPublicKey} for more details.
	 * 
	 * @throws XCrypto if for some reason an error occurs when creating the
	 *             Public Key.
	 */
	public PkiPublicKey getPublicKey()
			throws XCrypto
	{
		// The public key is built from the same contents object held by this key pair.
		checkKeyPairContents(this);

		// Built through the CryptoCfgManager singleton.
		return CryptoCfgManager.getInstance().newPublicKey(getContents());

	}

	/** See {@link APkiKeyPairContents#isEmpty()}. */
	public boolean isEmpty()
	{
		// Called from checkKeyPairContents while the contents are known to be set, so this nested
		// check cannot fail there.
		checkKeyPairContents(this);

		// Delegates to the contents.
		return getContents().isEmpty();
	}

	/**
	 * Deletes the cryptographic values of the object implementing this Key. See
	 * {@link APkiKeyPairContents#clear()}.
	 */
	public void clear()
	{
		// There is no contents check here, so unset contents raise a NullPointerException;
		// software contents throw XSoftwareFailure.
		getContents().clear();
	}

	/**
	 * This method grabs this Key from the database, unless it is volatile.
	 * <p>
	 * All changes to this Key object made by the caller will be lost.
	 * 
	 * @throws XCrypto if for some reason an error occurs reloading this Key.
	 */
	public void reload()
			throws XCrypto
	{
		// Passes false to avoid recursion, since checkKeyPairContents(…, true) itself calls
		// reload().
		checkKeyPairContents(this, false);

		// Get the key's contents from the database and set this key to contain
		// these values
		if (!getContents().isVolatile())
			init(CmsPkiKeyPairContents.retrieve(getContents().getCertificateAlias()));
	}

	/**
	 * This method clears this Key, generates new cryptographic values for it
	 * through its implementation and persists it.
	 * <p>
	 * If this method is called, it is not necessary to call the persist()
	 * method.
	 * 
	 * @throws XCrypto if for some reason an error occurs generating this Key.
	 */
	public void generate()
			throws XCrypto
	{
		// Does not require crypto values because they are cleared and regenerated; the
		// implementation must be set.
		checkKeyPair(this, false);

		// Any failure, including a runtime one, becomes an XCrypto through handleException.
		try
		{
			// Clear, generate and persist the key.
			clear();
			// The implementation fills in the cleared contents; persist() then fails with
			// XKeyEmpty if they are still empty after a reload.
			getImpl().generate(this);
			// Persisting follows generation, so callers need not call persist().
			persist();
		}
		catch (Exception e)
		{
			// Always throws, so a failure never returns normally.
			handleException(e, "generate");
		}
	}

	/**
	 * This method first attempts to delete the corresponding contents for this
	 * key pair from the CMS database.
	 * <p>
	 * Afterwards, it closes this class's underlying key implementation.
	 * 
	 * @throws XCrypto if an error occurs deleting the contents or closing the
	 *             implementation.
	 */
	public void delete()
			throws XCrypto
	{
		// Both the contents and the implementation must be set before anything is removed.
		checkKeyPair(this, false);

		// Delete the contents (if possible) and close this class's underlying
		// implementation
		getWritableContents().delete();
		// Skipped if delete() above throws, so the implementation stays open on a database
		// failure.
		getImpl().close();
	}

	/**
	 * Closes this key pair's underlying implementation, if any. Any failure is
	 * recorded as an event.
	 */
	public void close()
	{
		// Unlike delete(), close never throws; XCrypto failures are only recorded as events.
		try
		{
			// Nothing to close if the implementation is null.
			if (getImpl() == null)
				return;

			// Closes the implementation.
			getImpl().close();
		}
		catch (XCrypto x)
		{
			// Records the failure as an event instead of throwing.
			EventRecorder.recordEvent(x);
		}
	}

	/**
	 * A fixed text, used as the key description in XCryptoOperationFailure.
	 */
	public String getKeyPairDescription()
	{
		// Returns the fixed description.
		return "PKI public and private key pair";
	}

	// PROTECTED METHODS
	// ==============================================================================
	/**
	 * Gets this key's implementation.
	 * 
	 * @return The key implementation or null if not initialized.
	 */
	protected IPkiKeyPairImpl getImpl()
	{
		// May be null; checkKeyPairImpl guards callers that need it.
		return impl;
	}

	/**
	 * Persists this Key to the source from which it was loaded. If this Key is
	 * empty it is reloaded first.
	 * 
	 * @throws XKeyEmpty if this Key is still empty after reloading.
	 * @throws XCrypto if for some reason an error occurs persisting this Key.
	 */
	protected void persist()
			throws XCrypto
	{
		// Reloads empty contents first and throws XKeyEmpty if they are still empty.
		checkKeyPairContents(this, true);

		// Persist this key
		getWritableContents().persist();
	}

	/**
	 * Handles an exception caught during processing of this object and wraps it
	 * in a XCryptoOperationFailure if it is not an XCrypto. Otherwise it casts
	 * the exception to an XCrypto and rethrows it.
	 * 
	 * @param exception The exception caught during processing of this key.
	 * @param operation A short textual description of the operation being
	 *            performed when the exception was raised.
	 * @throws XCrypto This is the primary purpose for calling this method.
	 */
	protected void handleException(Exception exception, String operation)
			throws XCrypto
	{
		// A non-XCrypto exception is wrapped with this key pair's alias and description; an
		// XCrypto is rethrown unchanged.
		if (!(exception instanceof XCrypto))
			throw new XCryptoOperationFailure(exception, this, operation);
		else
			throw (XCrypto) exception;
	}

	// STATIC METHODS
	// ==============================================================================
	/**
	 * Checks that the specified key pair's contents (but not the crypto values)
	 * have been set.
	 * 
	 * @param key_pair The key pair to check.
	 * @throws XSoftwareFailure if the contents of the specified key pair are
	 *             null.
	 */
	protected static void checkKeyPairContents(PkiKeyPair key_pair)
	{
		// With check_crypto_values false the XCrypto path is never taken, so only XSoftwareFailure
		// can escape.
		try
		{
			// Reload never happens on this path.
			checkKeyPairContents(key_pair, false);
		}
		catch (XCrypto crypto)
		{
			// We should never get here
		}
	}

	/**
	 * Checks that the specified key_pair's contents have been set.
	 * <p>
	 * If <code>check_crypto_values</code> is true and the key pair is empty
	 * (i.e. without cryptographic values), the key pair is reloaded and checked
	 * again.
	 * 
	 * @param key_pair The key pair to check.
	 * @param check_crypto_values True if a check for empty of cryptographic
	 *            values is to be made, false otherwise.
	 * @throws XSoftwareFailure if the contents of the specified key pair are
	 *             null.
	 * @throws XKeyEmpty if a check for crypto values emptiness is to be made and
	 *             the key pair is still empty after reloading.
	 */
	protected static void checkKeyPairContents(PkiKeyPair key_pair, boolean check_crypto_values)
			throws XSoftwareFailure,
			XCrypto
	{
		// Checked first, so isEmpty() and reload() below always see contents.
		if (key_pair.getContents() == null)
			throw new XSoftwareFailure("The specified key pair's contents has not been set.");

		// Empty contents are given one reload from the database before XKeyEmpty is thrown.
		if (check_crypto_values && key_pair.isEmpty())
		{
			// Replaces the contents with the stored copy unless they are volatile.
			key_pair.reload();

			// A volatile pair is not reloaded, so it fails here if it is still empty.
			if (key_pair.isEmpty())
				throw new XKeyEmpty(new CryptoPkiKeyPairContext(key_pair).getName());
		}
	}

	/**
	 * Checks that the specified key pair's implementation has been initialized
	 * in preparation for the key pair object to be manipulated.
	 * 
	 * @param key_pair The key pair to check.
	 * @throws XSoftwareFailure if the key pair's implementation has not been
	 *             initialized.
	 */
	protected static void checkKeyPairImpl(PkiKeyPair key_pair)
			throws XSoftwareFailure
	{
		// Only the implementation is checked, not the contents.
		if (key_pair.getImpl() == null)
			throw new XSoftwareFailure("The specified key pair's implementation has not been set.");
	}

	/**
	 * Checks that the specified key pair is ready to be used. Specifically (a)
	 * its contents are checked (see
	 * {@link PkiKeyPair#checkKeyPairContents(PkiKeyPair, boolean)} for
	 * details) and (b) that its implementation has been set.
	 * 
	 * @param key_pair The key pair to check.
	 * @param check_crypto_value True if a check for empty of cryptographic
	 *            values is to be made, false otherwise.
	 * @throws XKeyEmpty if a check for crypto values emptiness is to be made and
	 *             the key pair is still empty after reloading.
	 * @throws XSoftwareFailure if the key pair's contents or implementation
	 *             have not been set.
	 */
	protected static void checkKeyPair(PkiKeyPair key_pair, boolean check_crypto_value)
			throws XCrypto
	{
		// Validate the key's contents and its implementation
		checkKeyPairContents(key_pair, check_crypto_value);
		// Runs after the contents check, so an XKeyEmpty or contents failure is reported before a
		// missing implementation.
		checkKeyPairImpl(key_pair);
	}
}
