package belvidor.realtime.apps.certmgr.crypto;

import iaik.x509.X509Certificate;

import java.util.Hashtable;
import java.util.Iterator;

import belvidor.realtime.sdk.crypto.APkiKeyPairContents;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.IPkiPrivateKeyImpl;
import belvidor.realtime.sdk.crypto.IPkiPublicKeyImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XCryptoConfigError;
import belvidor.realtime.sdk.crypto.XCryptoImplError;
import belvidor.realtime.sdk.crypto.XKeyHsmTypeError;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This class defines the configuration available in the Certificate Manager.
 * 
 */
public class CryptoCfg extends ConfigManager.AConfigData {
	public static final String CMS_HSM_FACTORY_CLASS_CATEGORY = "CMS HSM FACTORY";

	/**
	 * Keyed by HsmType. It is filled only by loadConfiguration, so every lookup before that load
	 * throws a NullPointerException.
	 */
	private Hashtable<HsmType, ACryptoFactory> crypto_factories;

	/**
	 * Create an instance of an internal view of a configuration set. It is
	 * expected that the constructor will initialise the object and raise an
	 * exception if there is an immediate problem.
	 */
	CryptoCfg() { }

	/**
	 * Load and possibly modify the current configuration, prior to it being
	 * passed to {@link #activateConfiguration(ConfigSet, ConfigSet)}.
	 *
	 * @param current_config
	 *            null if the current configuration could not be loaded. If there
	 *            was an error while loading the current configuration, then the
	 *            exception responsible will be provided within the current
	 *            configuration implementation.
	 * @param new_config
	 *            The configuration information, from information retrieved from
	 *            the database. <code>new_config</code> is guaranteed to be
	 *            non-null.
	 * @throws Exception
	 *             If there was an error retrieving the new configuration.
	 */
	@Override
	public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
			throws Exception {
		// The factory map is rebuilt from scratch on every load. A failed load throws before the
		// field is replaced.
		crypto_factories = retrieveCryptoFactories();
	}

	/**
	 * Make the new configuration active.
	 *
	 * @param old_config
	 *            The current configuration (which should still be active).
	 *            <code>old_config</code> may be null if the current
	 *            configuration could not be loaded. If there was an error while
	 *            loading the current configuration, then the exception
	 *            responsible will be provided.
	 * @param new_config
	 *            The new configuration. <code>new_config</code> is guaranteed
	 *            to be non-null.
	 * @return An optional collection of EventRecord objects, which may be
	 *         recorded after the new configuration is activated. A null return
	 *         value indicates that there weren't any events.
	 */
	@Override
	public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config) {
		// Nothing to switch over here. CryptoCfgManager.activate installs this object as the
		// active configuration.
		return null;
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
	 *             <li>There is an implementation available for the public key
	 *             type, but it cannot be provided for some reason. The exception
	 *             classes which may be thrown include: XCryptoConfigError,
	 *             XCryptoSDKImplError and XKeyTypeUnknown.
	 *             <li>If the public key represents a hardware-based key and the
	 *             implementation has not been configured by the manager of the
	 *             application that integrates the cryptographic interface
	 *             library. XKeyTypeUnknown is thrown.
	 *             <li>If the public key represents a software-based key and the
	 *             implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 *             </ul>
	 */
	public PkiPublicKey newPublicKey(String certificate_alias, X509Certificate certificate, boolean is_hardward_based)
			throws XCrypto {
		checkParamNotNull(certificate_alias, "certificate_alias");
		checkParamNotNull(certificate, "certificate");
		// A certificate without a public key is rejected up front, before any HSM factory lookup.
		if (certificate.getPublicKey() == null)
			throw new XInvalidInput("The 'certificate' parameter must contain a public key.");
		APkiKeyPairContents contents = null;
		if (is_hardward_based) {
			// The HSM type comes from the current default HSM. The certificate travels with the
			// contents, so the implementation can read the key from it.
			contents = new PkiHardwareKeyPairContents(certificate_alias, false, -1,
					belvidor.realtime.sdk.crypto.CryptoManager.getDefaultHsmType(), null, null,
					new CertificateContainer[] { new CertificateContainer(certificate, certificate_alias) }, false);
			IPkiPublicKeyImpl impl = getKeyImplFactory(contents).getIPkiPublicKeyImpl();
			// This guards against a factory that returns an implementation of the other kind. The
			// cast in getKeyImplFactory assumes the contents and implementation agree.
			if (contents.isHardwareBased() != impl.isHardwareBased()) {
				throw new XSoftwareFailure(
						"The key implementation class (" + impl.getClass().getName() + ") and key pair contents class ("
								+ contents.getClass().getName() + ") are not both either hardware-based or "
								+ "software-based.");
			}
			return new PkiPublicKey(contents, impl);
		} else {
			// TODO: Implement creation of new software-based public keys...
			throw new XSoftwareFailure("Creating a new software-based public key is not supported yet.");
		}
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
	 *             <li>There is an implementation available for the key pair
	 *             type, but it cannot be provided for some reason. The exception
	 *             classes which may be thrown include: XCryptoConfigError,
	 *             XCryptoSDKImplError and XKeyTypeUnknown.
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
	public PkiKeyPair newKeyPair(String certificate_alias, int key_length, boolean is_hardward_based) throws XCrypto {
		checkParamNotNull(certificate_alias, "certificate_alias");
		APkiKeyPairContents contents = null;
		if (is_hardward_based) {
			// Uses the default HSM type, like newPublicKey, and passes key_length through
			// unchecked. Rejecting unsupported lengths is left to the implementation.
			contents = new PkiHardwareKeyPairContents(certificate_alias, false, key_length,
					CryptoManager.getDefaultHsmType(), null, null, null, true);
			IPkiKeyPairImpl impl = getKeyPairImplFactory(contents).getIPkiKeyPairImpl();
			if (contents.isHardwareBased() != impl.isHardwareBased()) {
				throw new XSoftwareFailure("The key pair implementation class (" + impl.getClass().getName()
						+ ") and the key pair contents class (" + contents.getClass().getName() + ") are not both "
						+ "either hardware-based or software-based.");
			}
			return new PkiKeyPair(contents, impl);
		} else {
			// TODO: Implement creation of new software-based key pairs...
			throw new XSoftwareFailure("Creating a new software-based key pair is not supported yet.");
		}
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
	 *             application that integrates the cryptographic interface
	 *             library. XKeyTypeUnknown is thrown.
	 *             <li>If the public key represents a software-based key and the
	 *             implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 */
	public PkiPublicKey getPublicKey(String certificate_alias) throws XCrypto {
		checkParamNotNull(certificate_alias, "certificate_alias");
		// The stored key pair must belong to the current default HSM type, or XKeyHsmTypeError is
		// thrown.
		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias);
		IPkiPublicKeyImpl impl = getKeyImplFactory(contents).getIPkiPublicKeyImpl();
		if (contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure(
					"The key pair contents class (" + contents.getClass().getName() + ") and key implementation class ("
							+ impl.getClass().getName() + ") are not both either hardware-based or software-based.");
		}
		return new PkiPublicKey(contents, impl);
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
	 *             application that integrates the cryptographic interface
	 *             library. XKeyTypeUnknown is thrown.
	 *             <li>If the private key represents a software-based key and the
	 *             implementation has not been configured by the application
	 *             developer (who uses the cryptographic interface library).
	 *             XKeyTypeUnknown is thrown.
	 */
	public PkiPrivateKey getPrivateKey(String certificate_alias) throws XCrypto {
		checkParamNotNull(certificate_alias, "certificate_alias");
		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias);
		IPkiPrivateKeyImpl impl = getKeyImplFactory(contents).getIPkiPrivateKeyImpl();
		if (contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure(
					"The key pair contents class (" + contents.getClass().getName() + ") and key implementation class ("
							+ impl.getClass().getName() + ") are not both either hardware-based or software-based.");
		}
		return new PkiPrivateKey(contents, impl);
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
	 */
	public PkiKeyPair getKeyPair(String certificate_alias) throws XCrypto {
		checkParamNotNull(certificate_alias, "certificate_alias");
		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias);
		IPkiKeyPairImpl impl = getKeyPairImplFactory(contents).getIPkiKeyPairImpl();
		if (contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure(
					"The key pair contents class (" + contents.getClass().getName() + ") and key pair implementation "
							+ "class (" + impl.getClass().getName() + ") are not both either hardware-based or "
							+ "software-based.");
		}
		return new PkiKeyPair(contents, impl);
	}

	/**
	 * Get the cryptographic factory for the default HSM type.
	 * 
	 * @return The cryptographic factory for the default HSM model.
	 * @throws XCrypto
	 *             if there is a problem which prevents the cryptographic factory
	 *             from being retrieved. Reasons for this include:
	 *             <ul>
	 *             <li>The default HSM is not configured.
	 *             <li>No cryptographic factory is configured for the HSM
	 *             model contained in the default HSM configuration.
	 *             XCryptoConfigError is thrown.
	 *             </ul>
	 */
	public ACryptoFactory getCryptoFactory() throws XCrypto {
		// The default HSM type is read twice. A null default is reported as a configuration error,
		// not passed on to checkParamNotNull.
		if (CryptoManager.getDefaultHsmType() == null)
			throw new XCryptoConfigError("No default HSM configured.");
		return getCryptoFactory(CryptoManager.getDefaultHsmType());
	}

	/**
	 * Get the cryptographic factory with the specified HSM type.
	 * 
	 * @param hsm_type HSM type of the cryptographic factory to retrieve.
	 * @return The cryptographic factory with the specified HSM type.
	 * @throws XCrypto If the ACryptoFactory implementation for the
	 *             specified HSM type cannot be retrieved. Reasons for this
	 *             include: If no cryptographic factory implementation is
	 *             configured for the specified HSM type. XCryptoConfigError is
	 *             thrown.
	 */
	public ACryptoFactory getCryptoFactory(HsmType hsm_type) throws XCrypto {
		checkParamNotNull(hsm_type, "hsm_type");
		// Hashtable lookup. An HSM type with no registered custom class gives null, which becomes
		// XCryptoConfigError.
		ACryptoFactory factory = crypto_factories.get(hsm_type);
		if (factory == null) {
			throw new XCryptoConfigError("No cryptographic factory configured for HSM type '" + hsm_type + "'.");
		}
		return factory;
	}

	PkiPrivateKey newPrivateKey(APkiKeyPairContents contents) throws XCrypto {
		checkParamNotNull(contents, "contents");
		// The caller's contents are cloned, so later changes the caller makes do not reach the new
		// key.
		APkiKeyPairContents cloned_contents = (APkiKeyPairContents) contents.clone();
		IPkiPrivateKeyImpl impl = getKeyImplFactory(cloned_contents).getIPkiPrivateKeyImpl();
		if (cloned_contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure("The key implementation class (" + impl.getClass().getName()
					+ ") and the key pair contents " + "class (" + cloned_contents.getClass().getName()
					+ ") are not both either hardware-based or software-based.");
		}
		return new PkiPrivateKey(cloned_contents, impl);
	}

	PkiPublicKey newPublicKey(APkiKeyPairContents contents) throws XCrypto {
		checkParamNotNull(contents, "contents");
		// Cloned for the same reason as in newPrivateKey: the key owns its own copy of the
		// contents.
		APkiKeyPairContents cloned_contents = (APkiKeyPairContents) contents.clone();
		IPkiPublicKeyImpl impl = getKeyImplFactory(cloned_contents).getIPkiPublicKeyImpl();
		if (cloned_contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure("The key implementation class (" + impl.getClass().getName()
					+ ") and the key pair contents " + "class (" + cloned_contents.getClass().getName()
					+ ") are not both either hardware-based or software-based.");
		}
		return new PkiPublicKey(cloned_contents, impl);
	}

	private Hashtable<HsmType, ACryptoFactory> retrieveCryptoFactories() throws Exception {
		try {
			ACustomClassSource cust_class_src = CustomClassSourceFactory.getCustomClassSource(CMS_HSM_FACTORY_CLASS_CATEGORY);
			// One factory is instantiated for each custom class in the CMS HSM FACTORY category.
			// The key is the HsmType parsed from the class's associated name. When two classes map
			// to the same HSM type, the one iterated last replaces the other.
			Hashtable custom_classes = cust_class_src.getAllCustomClassesByUniqueName();
			Iterator cust_class_iter = custom_classes.values().iterator();
			Hashtable<HsmType, ACryptoFactory> crypto_factories = new Hashtable<HsmType, ACryptoFactory>();
			while (cust_class_iter.hasNext()) {
				CustomClass custom_class = (CustomClass) cust_class_iter.next();
				crypto_factories.put(HsmType.getFromValue(custom_class.getAssociatedName()),
						(ACryptoFactory) custom_class.getClassDefinition().newInstance());
			}

			return crypto_factories;
		} catch (Exception e) {
			// Any failure, including a bad HSM type name or a failed instantiation, fails the
			// whole load. No partial map is kept.
			XCryptoConfigError xe = new XCryptoConfigError(
					"The custom classes that implement the Certificate Manager-specific "
					+ "cryptographic factories could not be retrieved.");
			xe.initCause(e);
			throw xe;
		}
	}

	private APkiKeyImplFactory getKeyImplFactory(APkiKeyPairContents contents) throws XCrypto {
		if (contents.isHardwareBased()) {
			// This cast holds only for contents of this package's PkiHardwareKeyPairContents type.
			// Any other hardware-based contents class throws ClassCastException.
			PkiHardwareKeyPairContents hw_contents = (PkiHardwareKeyPairContents) contents;
			APkiKeyImplFactory factory = getCryptoFactory(hw_contents.getHsmType()).getPkiKeyImplFactory();
			// A registered crypto factory can still return no key implementation factory. That
			// case is reported against its HSM type.
			if (factory == null) {
				throw new XCryptoImplError(
						"No PKI key implementation factory is configured for " + "the HSM type: "
								+ hw_contents.getHsmType().toString() + ".",
						hw_contents.getHsmType());
			}
			return factory;
		} else {
			throw new XSoftwareFailure("Software-based PKI key implementation factories not supported yet.");
		}
	}

	private APkiKeyPairImplFactory getKeyPairImplFactory(APkiKeyPairContents contents) throws XCrypto {
		if (contents.isHardwareBased()) {
			// Same cast assumption as in getKeyImplFactory.
			PkiHardwareKeyPairContents hw_contents = (PkiHardwareKeyPairContents) contents;
			APkiKeyPairImplFactory factory = getCryptoFactory(hw_contents.getHsmType()).getPkiKeyPairImplFactory();
			if (factory == null) {
				throw new XCryptoImplError(
						"No PKI key pair implementation factory is configured " + "for the HSM type: "
								+ hw_contents.getHsmType().toString() + ".",
						hw_contents.getHsmType());
			}
			return factory;
		} else {
			throw new XSoftwareFailure("Software-based PKI key pair implementation factories not supported yet.");
		}
	}

	private APkiKeyPairContents getPkiKeyPairContents(String certificate_alias) throws XCrypto {
		APkiKeyPairContents contents = CmsPkiKeyPairContents.retrieve(certificate_alias);
		if (contents.isHardwareBased()) {
			PkiHardwareKeyPairContents hw_contents = (PkiHardwareKeyPairContents) contents;
			// Compared by reference, so this relies on HsmType.getFromValue returning a shared
			// instance for each type.
			if (hw_contents.getHsmType() != CryptoManager.getDefaultHsmType()) {
				throw new XKeyHsmTypeError("public/private key associated with certificate alias " + certificate_alias,
						hw_contents.getHsmType(), CryptoManager.getDefaultHsmType());
			}
			return contents;
		} else {
			throw new XSoftwareFailure("Retrieving software-based PKI key pair contents not supported yet.");
		}
	}

	/**
	 * Throws the unchecked XInvalidInput, so callers need not declare it.
	 */
	private static void checkParamNotNull(Object param, String param_name) {
		if (param == null)
			throw new XInvalidInput("Paramater '" + param_name + "' may not be null.");
	}
}
