package belvidor.realtime.apps.certmgr.crypto;

import iaik.x509.X509Certificate;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class provides access to the currently active configuration, dictated by
 * <code>CryptoCfg</code>.
 *
 */

public class CryptoCfgManager extends ConfigManager.AConfig {
	/**
	 * Created lazily in getInstance, and only under its lock.
	 */
	private static CryptoCfgManager instance = null;

	/**
	 * Stays null until the ConfigManager base calls activate. Until then every key operation fails
	 * in getCryptoCfg.
	 */
	private CryptoCfg crypto_cfg;

	/**
	 * Constructor. Only {@link #getInstance()} should create an instance of
	 * this class.
	 */
	private CryptoCfgManager() {
		// Tells the ConfigManager base which AConfigData class this manager loads and activates.
		super(CryptoCfg.class);
	}

	/**
	 * Create a new PKI public key.
	 * 
	 * @param certificate_alias
	 *            Certificate alias to assign to the public key.
	 * @param certificate
	 *            Certificate from which to get the public key.
	 * @param is_hardward_based
	 *            Whether to create a hardware-based PKI public key.
	 * @return The new PKI public key.
	 * @throws XInvalidInput
	 *             If a parameter was not specified correctly. The exception
	 *             will also indicate which parameter was not correct.
	 * @throws XKeyImplCreate
	 *             If an implementation of the public key cannot be created.
	 * @throws XCryptoImplError
	 *             If the implementation of the public key cannot be created
	 *             because there was an error declared by the implementation
	 *             itself (for example, the HSM used to create the new public key
	 *             does not contain enough physical memory to retain the new
	 *             public key).
	 * @throws XCrypto
	 *             If there is a problem which prevents the PKI public key from
	 *             being created. Reasons for this include:
	 *             <ul>
	 *             <li>If the default HSM is not configured.
	 *             <li>There is an implementation available for the public key type,
	 *             but it cannot be provided for some reason. The exception classes
	 *             which may be thrown include: XCryptoConfigError, XCryptoSDKImplError
	 *             and XKeyTypeUnknown.
	 *             <li>If the public key represents a hardware-based key and the
	 *             implementation has not been configured by the manager of the
	 *             application that integrates the cryptographic interface library.
	 *             XKeyTypeUnknown is thrown.
	 *             <li>If the public key represents a software-based key and the
	 *             implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 *             </ul>
	 */

	public PkiPublicKey newPublicKey(String certificate_alias, X509Certificate certificate, boolean is_hardward_based)
			throws XCrypto {
		// Every public operation goes through getCryptoCfg, so each call uses whichever
		// configuration is active at that moment.
		return getCryptoCfg().newPublicKey(certificate_alias, certificate, is_hardward_based);
	}

	/**
	 * Create a new PKI key pair.
	 * 
	 * @param certificate_alias
	 *            Certificate alias to assign to the key pair.
	 * @param key_length
	 *            Length (in bits) of the key pair to create.
	 * @param is_hardward_based
	 *            Whether to create a hardware-based key pair.
	 * @return The new PKI key pair.
	 * @throws XInvalidInput
	 *             If a parameter was not specified correctly. The exception
	 *             will also indicate which parameter was not correct.
	 * @throws XKeyImplCreate
	 *             If an implementation of the key pair cannot be created.
	 * @throws XKeyPairLength
	 *             If the specified key length cannot be supported.
	 * @throws XKeyPairAlgorithm
	 *             If the specified key pair algorithm cannot be supported.
	 * @throws XCryptoImplError
	 *             If the implementation of the key pair cannot be created
	 *             because there was an error declared by the implementation
	 *             itself (for example, the HSM used to create the new key pair
	 *             does not contain enough physical memory to retain the new key
	 *             pair).
	 * @throws XCrypto
	 *             If there is a problem which prevents the PKI key pair from
	 *             being created. Reasons for this include:
	 *             <ul>
	 *             <li>If the default HSM is not configured.
	 *             <li>There is an implementation available for the key pair type,
	 *             but it cannot be provided for some reason. The exception classes
	 *             which may be thrown include: XCryptoConfigError, XCryptoSDKImplError
	 *             and XKeyTypeUnknown.
	 *             <li>If the key pair represents a hardware-based key pair and the
	 *             implementation has not been configured by the manager of the
	 *             application that integrates the cryptographic interface library.
	 *             XKeyTypeUnknown is thrown.
	 *             <li>If the key pair represents a software-based key pair and
	 *             the implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 *             </ul>
	 */
	public PkiKeyPair newKeyPair(String certificate_alias, int key_length, boolean is_hardward_based) throws XCrypto {
		return getCryptoCfg().newKeyPair(certificate_alias, key_length, is_hardward_based);
	}

	/**
	 * Get a PKI public key object for the specified certificate alias. The
	 * public key is retrieved from the local database.
	 * 
	 * @param certificate_alias
	 *            Certificate alias that specifies which public key to get.
	 *            <code>certificate_alias</code> must be specified for all key
	 *            objects that are to be persisted. (See <i>Object
	 *            Persistence</i>.)
	 * @return The public key object.
	 * @throws XKeyPairUnknown
	 *             If there is no public key with the specified certificate
	 *             alias.
	 * @throws XKeyImplCreate
	 *             If there is a problem which prevents the implementation of
	 *             PkiPublicKey representing the public key identified by the
	 *             specified certificate alias from being created.
	 * @throws XKeyHsmTypeError
	 *             If the public key cannot be provided because its corresponding
	 *             key pair is associated with an HSM model that is different
	 *             from the HSM model contained in the default HSM configuration.
	 * @throws XCryptoImplError
	 *             If the public key identified by the specified certificate
	 *             alias cannot be retrieved due to an error declared by the
	 *             implementation.
	 * @throws XCrypto
	 *             If there is a problem which prevents the PKI public key from
	 *             being retrieved. Reasons for this include:
	 *             <ul>
	 *             <li>The public key could not be retrieved from the local
	 *             database for some reason.
	 *             <li>The public key cannot be provided for some reason. The
	 *             exception classes which may be thrown include: XCryptoConfigError,
	 *             XCryptoSDKImplError, XCryptoDatabaseFailure and XKeyTypeUnknown.
	 *             <li>If the public key represents a hardware-based key and the
	 *             implementation has not been configured by the manager of the
	 *             application that integrates the cryptographic interface library.
	 *             XKeyTypeUnknown is thrown.
	 *             <li>If the public key represents a software-based key and the
	 *             implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 *             </ul>
	 */
	public PkiPublicKey getPublicKey(String certificate_alias) throws XCrypto {
		return getCryptoCfg().getPublicKey(certificate_alias);
	}

	/**
	 * Get a PKI private key object for the specified certificate alias. The
	 * private key is retrieved from the local database.
	 * 
	 * @param certificate_alias
	 *            Certificate alias that specifies which private key to get.
	 *            <code>certificate_alias</code> must be specified for all key
	 *            objects that are to be persisted. (See <i>Object
	 *            Persistence</i>.)
	 * @return The private key object.
	 * @throws XKeyPairUnknown
	 *             If there is no private key with the specified certificate
	 *             alias.
	 * @throws XKeyImplCreate
	 *             If there is a problem which prevents the implementation of
	 *             PkiPrivateKey representing the private key identified by the
	 *             specified certificate alias from being created.
	 * @throws XKeyHsmTypeError
	 *             If the private key cannot be provided because its corresponding
	 *             key pair is associated with an HSM model that is different
	 *             from the HSM model contained in the default HSM configuration.
	 * @throws XCryptoImplError
	 *             If the private key identified by the specified certificate
	 *             alias cannot be retrieved due to an error declared by the
	 *             implementation.
	 * @throws XCrypto
	 *             If there is a problem which prevents the PKI private key from
	 *             being retrieved. Reasons for this include:
	 *             <ul>
	 *             <li>The private key could not be retrieved from the local
	 *             database for some reason.
	 *             <li>The private key cannot be provided for some reason. The
	 *             exception classes which may be thrown include: XCryptoConfigError,
	 *             XCryptoSDKImplError, XCryptoDatabaseFailure and XKeyTypeUnknown.
	 *             <li>If the private key represents a hardware-based key and the
	 *             implementation has not been configured by the manager of the
	 *             application that integrates the cryptographic interface library.
	 *             XKeyTypeUnknown is thrown.
	 *             <li>If the private key represents a software-based key and the
	 *             implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 *             </ul>
	 */
	public PkiPrivateKey getPrivateKey(String certificate_alias) throws XCrypto {
		return getCryptoCfg().getPrivateKey(certificate_alias);
	}

	/**
	 * Get a PKI key pair object for the specified certificate alias. The key
	 * pair is retrieved from the local database.
	 * 
	 * @param certificate_alias
	 *            Certificate alias that specifies which key pair to get.
	 *            <code>certificate_alias</code> must be specified for all key
	 *            objects that are to be persisted. (See <i>Object
	 *            Persistence</i>.)
	 * @return The key pair object.
	 * @throws XKeyPairUnknown
	 *             If there is no key pair with the specified certificate alias.
	 * @throws XKeyImplCreate
	 *             If an implementation of the key pair data identified by the
	 *             specified certificate alias cannot be created.
	 * @throws XKeyHsmTypeError
	 *             If the key pair cannot be provided because the HSM model
	 *             associated with the key pair is different from the HSM model
	 *             contained in the default HSM configuration.
	 * @throws XCryptoImplError
	 *             If the key pair identified by the specified certificate alias
	 *             cannot be retrieved due to an error declared by the
	 *             implementation.
	 * @throws XCrypto
	 *             If there is a problem which prevents the PKI key pair from
	 *             being retrieved. Reasons for this include:
	 *             <ul>
	 *             <li>The key pair could not be retrieved from the local
	 *             database for some reason.
	 *             <li>The key pair cannot be provided for some reason. The
	 *             exception classes which may be thrown include: XCryptoConfigError,
	 *             XCryptoSDKImplError, XCryptoDatabaseFailure and XKeyTypeUnknown.
	 *             <li>If the key pair represents a hardware-based key pair and
	 *             the implementation has not been configured by the manager of
	 *             the application that integrates the cryptographic interface
	 *             library. XKeyTypeUnknown is thrown.
	 *             <li>If the key pair represents a software-based key pair and
	 *             the implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 *             </ul>
	 */
	public PkiKeyPair getKeyPair(String certificate_alias) throws XCrypto {
		return getCryptoCfg().getKeyPair(certificate_alias);
	}

	/**
	 * Make the new configuration protected by this manager active, and perform
	 * any other necessary actions to make a configuration current.
	 *
	 * @param new_config_data
	 *            Instance of the implementation of {@link AConfigData}.
	 */
	@Override
	protected void activate(ConfigManager.AConfigData new_config_data) {
		// A single field assignment swaps in the new configuration. A caller that already holds
		// the old CryptoCfg finishes its work with that one.
		crypto_cfg = (CryptoCfg) new_config_data;
	}

	/**
	 * Create the implementation of {@link AConfigData} that will represent the
	 * managed configuration. The instance should be created without actually
	 * loading the configuration. At this point, we aren't interested in putting
	 * the new configuration into effect. This method enables this management
	 * class to determine whether a new configuration has been loaded.
	 *
	 * @return Instance of the implementation of {@link AConfigData}.
	 */
	@Override
	protected ConfigManager.AConfigData createNewConfigData() throws Exception {
		// Only constructs the object. Factories are loaded later, in CryptoCfg.loadConfiguration.
		return new CryptoCfg();
	}

	protected CryptoCfg getCryptoCfg() {
		// This fails fast, as an unchecked XSoftwareFailure, when the manager is used before the
		// first configuration has been activated.
		if (crypto_cfg == null)
			throw new XSoftwareFailure(
					"The CryptoCfgManager instance may not be used before the initial "
				  + "configuration set has not been made active via a call to method "
				  + "activate(AConfigData).");
		return crypto_cfg;
	}

	/**
	 * Package-private entry point for building a key from existing contents. The contents are
	 * cloned in CryptoCfg.
	 */
	PkiPrivateKey newPrivateKey(APkiKeyPairContents contents) throws XCrypto {
		return getCryptoCfg().newPrivateKey(contents);
	}

	PkiPublicKey newPublicKey(APkiKeyPairContents contents) throws XCrypto {
		return getCryptoCfg().newPublicKey(contents);
	}

	/**
	 * This is a singleton class and this class is responsible for returning the
	 * single instance.
	 * 
	 * @return CryptoCfgManager.
	 */
	public static synchronized CryptoCfgManager getInstance() {
		if (instance == null) {
			instance = new CryptoCfgManager();
		}
		return instance;
	}
}
