package belvidor.realtime.sdk.crypto;

import iaik.pkcs.PKCS7CertList;
import iaik.pkcs.PKCSException;
import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.MediatingClassLoader;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.HsmContext;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.ipc.XCannotConnectToCMS;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Trace;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Class responsible for configuring the cryptographic APIs.
 * 
 */
public class CryptoCfg extends ConfigManager.AConfigData {
	/**
	 * This is static, so it applies to every CryptoCfg instance. It must be set before
	 * loadConfiguration to have any effect.
	 */
	private static boolean ignore_custom_class_load_failures = false;

	// constants
	public static final String CUSTOM_HSM_FACTORY_CLASS_CATEGORY = "HSM FACTORY";
	public static final String CUSTOM_PIN_SCHEME_CLASS_CATEGORY = "IBM PIN SCHEME";
	public static final String CUSTOM_DES_KEY_CLASS_CATEGORY = "CUSTOM DES KEY";
	public static final String CUSTOM_PKI_KEY_CLASS_CATEGORY = "CUSTOM PKI KEY";

	// member variables
	private boolean is_statically_initialized = false;

	private Hashtable crypto_factories;
	private HsmServiceConfig hsm_service_config;
	private HsmContext hsm_context;
	private ConnectionPool pool;
	private Hashtable pin_scheme_classes;
	private Hashtable custom_des_key_classes;
	private Hashtable<String, Class> custom_pki_key_classes;
	private Hashtable key_space_ids;
	private Hashtable<CustomPkiAlgorithmId, PkiAlgorithmClasses> custom_pki_algorithms;

	private belvidor.realtime.sdk.ipc.SecurityManager security_mgr;
	private static Trace trace;

	static {
		// The trace file sits under the trace directory, in a folder named after the application,
		// with a fixed name.
		String trace_name = Shell.joinPaths(SystemProperties.getTraceFileDirectory(), App.getName(),
				"Hardware Security Module");

		// The second argument is the inverse of the remote tracing setting.
		trace = new Trace(trace_name, !SystemProperties.shouldEnableRemoteTracing());

		// Setting this property on class load lets other code detect that the crypto configuration
		// class has been initialised.
		System.setProperty("belvidor.crypto.crypto_config_initialized", "true");
	}

	// constructors
	// package-level access
	CryptoCfg() {

	}

	/**
	 * Sets the flag indicating whether custom class load failures should be
	 * ignored during the configuration of the cryptography APIs. A warning is
	 * written as an event record.
	 * 
	 * @param ignore <code>true</code> if custom class load failures are to be
	 *               ignored.
	 */
	public static void setIgnoreCustomClassLoadFailures(boolean ignore) {
		// This only affects the custom DES and PKI key class tables. Failures loading HSM
		// factories and PIN schemes are never ignored.
		CryptoCfg.ignore_custom_class_load_failures = ignore;

	}

	/**
	 * Reads configuration only once. When is_statically_initialized is set, later config reloads
	 * leave the existing pool, factories and tables untouched.
	 */
	public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
			throws Exception {
		// dont do anything if the state has not changed - already initialized
		if (is_statically_initialized)
			return;

		// A null default HSM config is allowed. Then there is no pool, and every HSM-dependent
		// getter throws XCryptoConfigError instead.
		this.hsm_service_config = HsmServiceConfig.getDefaultHsmConfig();

		// connection pool init
		if (this.hsm_service_config != null) {
			this.pool = new ConnectionPool(this.hsm_service_config.getAddress(), this.hsm_service_config.getPort(),
					this.hsm_service_config.getSecurePort());
			// The pool thread is a daemon, so it does not keep the JVM alive on shutdown.
			pool.setDaemon(true);
		}

		// Initialise MediatingClassLoader before loading the class factories
		this.loadMediatingClassLoader();

		// retrieve all dynamically configurable items
		this.crypto_factories = retrieveCryptoFactories();
		// Each of these lookups throws on failure. A single failure aborts loadConfiguration,
		// leaving the later tables unassigned.
		this.pin_scheme_classes = retrieveIbmPinConfigClasses();
		this.custom_des_key_classes = retrieveCustomDesKeyClasses();
		this.custom_pki_key_classes = retrieveCustomPkiKeyClasses();
		this.key_space_ids = retrieveKeySpaceIds();
		this.custom_pki_algorithms = retrieveCustomPkiAlgorithms();

		// Reference the CryptoManager class so that it is loaded here.
		@SuppressWarnings("unused")
		Class cryptoManagerClass = CryptoManager.class;
	}

	/**
	 * Ensures the current thread's context loader is a MediatingClassLoader with a mediator. An
	 * existing one is reused, and only a missing mediator is filled in, so this is safe to call
	 * repeatedly.
	 */
	private void loadMediatingClassLoader() throws SQLException {
		Thread currentThread = Thread.currentThread();
		ClassLoader loader = currentThread.getContextClassLoader();
		MediatingClassLoader mediatingClassLoader;
		if (loader instanceof MediatingClassLoader) {
			mediatingClassLoader = (MediatingClassLoader) loader;
		} else {
			// The new loader wraps the previous context loader together with this class's own
			// loader, so classes visible through either stay reachable.
			mediatingClassLoader = new MediatingClassLoader(loader, this.getClass().getClassLoader());
			currentThread.setContextClassLoader(mediatingClassLoader);
		}
		if (mediatingClassLoader.getMediator() == null) {
			mediatingClassLoader.setClassMediator(MediatingClassLoader.createDefaultRealtimeMediator());
		}
	}

	/**
	 * Starts the new pool, then closes the pool of the configuration being replaced. The old pool
	 * is closed only after the new one starts without an exception.
	 */
	public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config,
			ConfigManager.ConfigSet new_config) {
		EventRecordBag er_bag = new EventRecordBag();

		// dont do anything if the state has not changed - already initialized
		if (is_statically_initialized)
			return er_bag;

		// Starts as true so that any exception, including one from closing the old pool, causes
		// the finally block to close the new pool as well.
		boolean exception_thrown = true;
		try {
			if (this.pool != null)
				this.pool.start();

			if (old_config != null) {
				// Assumes the old config set always holds a CryptoCfg. The cast and dereference
				// fail otherwise, and that failure is recorded through the catch below.
				CryptoCfg old_crypto_cfg = (CryptoCfg) old_config.getConfig(CryptoCfg.class);
				if (old_crypto_cfg.pool != null)
					old_crypto_cfg.pool.close();
			}

			exception_thrown = false;
		} catch (Exception e) {
			// Failures are returned as event records instead of being thrown, so the caller
			// decides how to report them.
			er_bag.addEventRecord(EventRecorder.constructEventRecord(e));
		} finally {
			// On failure the new pool is closed, while the old one may already be closed too. A
			// failed activation can therefore leave no open pool.
			if (exception_thrown && this.pool != null) {
				this.pool.close();
			}
		}

		return er_bag;
	}

	/**
	 * Get a reference to the trace file used by the SDK.
	 * 
	 * @return a reference to this trace object.
	 */
	public Trace getTrace() {
		return CryptoCfg.trace;
	}

	// methods
	public HmacKey newHmacKey(String name, String parent_name, boolean is_volatile) throws XCrypto {

		return newHmacKey(name, parent_name, is_volatile, getDefaultHsmType(), null);
	}

	public HmacKey newHmacKey(String name, String parent_name, boolean is_volatile, HsmType hsm_type) throws XCrypto {

		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		return newHmacKey(name, parent_name, is_volatile, hsm_type, null);
	}

	public HmacKey newHmacKey(String name, String parent_name, boolean is_volatile, HsmType hsm_type,
			HashtableMessage config_extended_data) throws XCrypto {
		// HMAC keys are checked for a null name here. The DES creators pass name straight into
		// DesKeyContents.
		verifyParameterNotNull("newHmack", "name", name);

		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		GenericKeyContents contents = new GenericKeyContents(name, parent_name, GenericKeyType.HMACK, null, null,
				hsm_type, is_volatile, config_extended_data);
		// Volatile HMAC keys are never stored. In contrast, every DES creator below inserts its
		// contents whatever the volatile flag is.
		if (!is_volatile)
			contents.insert();
		AGenericKeyImplFactory impl_factory = getGenericKeyImplFactory(contents);
		return new HmacKey(impl_factory.getIHmackImpl(), contents);
	}

	public DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		return newKek(name, parent_name, length, parity, domain, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		return newKek(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newKek(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, storage_scheme,
				null);
	}

	public DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
			DesKeyExtendedData extended_data) throws XCrypto {
		return newKek(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
			DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents kek_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.KEK, parity, domain, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null,
				0, extended_data, transport_format);
		// The implementation is resolved before the insert. A missing factory for the HSM type
		// therefore fails without writing anything.
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesKekImpl kek_impl = key_factory.getIDesKekImpl();
		DesKek kek = new DesKek(kek_impl, kek_contents);

		// The row is written only after the key object is built, so a failure while building
		// leaves nothing stored.
		kek_contents.insert();

		return kek;
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {

		return newKwp(name, parent_name, length, parity, domain, pin_block_format, is_volatile, getDefaultHsmType(),
				variant_type);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type)
			throws XCrypto {

		return newKwp(name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type,
				variant_type, getDefaultStorageScheme(length, null));
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type,
			int storage_scheme) throws XCrypto {
		return newKwp(name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type, variant_type,
				storage_scheme, null);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type,
			int storage_scheme, DesKeyExtendedData extended_data) throws XCrypto {
		return newKwp(name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type, variant_type,
				storage_scheme, extended_data, null);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type,
			int storage_scheme, DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format)
			throws XCrypto {

		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents kwp_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.KWP, parity, domain, pin_block_format, is_volatile, hsm_type, variant_type, storage_scheme,
				null, null, 0, extended_data, transport_format);
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesKwpImpl kwp_impl = key_factory.getIDesKwpImpl();
		DesKwp kwp = new DesKwp(kwp_impl, kwp_contents);

		kwp_contents.insert();

		return kwp;
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type) throws XCrypto {

		return newKvpIbm(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {

		return newKvpIbm(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newKvpIbm(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, null);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
			throws XCrypto {
		return newKvpIbm(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
			DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		// key type specific info 1 marks an IBM KVP
		DesKeyContents kvp_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.KVP, parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null,
				1, extended_data, transport_format);
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesKvpIbmImpl kvp_impl = key_factory.getIDesKvpIbmImpl();
		// The IBM KVP keeps a reference to this configuration, unlike the other key types.
		DesKvpIbm kvp = new DesKvpIbm(kvp_impl, kvp_contents, this);

		kvp_contents.insert();

		return kvp;
	}

	public DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type) throws XCrypto {
		return newKvpVisa(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {

		return newKvpVisa(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newKvpVisa(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, null);
	}

	public DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
			throws XCrypto {
		return newKvpVisa(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
			DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		// key type specific info 2 marks a Visa KVP
		DesKeyContents kvp_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.KVP, parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null,
				2, extended_data, transport_format);
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesKvpVisaImpl kvp_impl = key_factory.getIDesKvpVisaImpl();
		DesKvpVisa kvp = new DesKvpVisa(kvp_impl, kvp_contents);

		kvp_contents.insert();

		return kvp;
	}

	public DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type) throws XCrypto {

		return newKvc(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {

		return newKvc(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newKvc(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, null);
	}

	public DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
			throws XCrypto {
		return newKvc(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
			DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents kvc_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.KVC, parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null,
				0, extended_data, transport_format);
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesKvcImpl kvc_impl = key_factory.getIDesKvcImpl();
		DesKvc kvc = new DesKvc(kvc_impl, kvc_contents);

		kvc_contents.insert();

		return kvc;
	}

	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// These overloads default key type specific info to 0.
		return newKwa(name, parent_name, length, parity, domain, is_volatile, getDefaultHsmType(), variant_type, 0);
	}

	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		return newKwa(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, 0);
	}

	/**
	 * Constructs a new DES key of type {@link DesKeyType#KWA KWA}.
	 * <p>
	 * 
	 * @param name                The alias/name of this symmetric key.
	 * @param parent_name         The alias/name of the parent of this symmetric
	 *                            key or <code>null</code>
	 * @param length              an enum of class {@link DesKeyLength} indicating
	 *                            the key length.
	 * @param parity              an enum of class {@link Parity} indicating the
	 *                            key parity attribute.
	 * @param domain              an enum of class {@link DesKeyDomain} indicating
	 *                            the key domain.
	 * @param is_volatile         <code>true</code> if this is a volatile key.
	 * @param variant_type        an enum of class {@link DesKeyVariant} indicating
	 *                            the key variant type.
	 * @param key_type_specific_info the key type specific info of this key.
	 * 
	 * @return a new DES key of type {@link DesKeyType#KWA KWA}.
	 * 
	 * @throws XCryptoConfigError if no crypto factory is configured for the
	 *                            default HSM type.
	 */
	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, DesKeyVariant variant_type, int key_type_specific_info) throws XCrypto {
		return newKwa(name, parent_name, length, parity, domain, is_volatile, getDefaultHsmType(), variant_type,
				key_type_specific_info);
	}

	/**
	 * Constructs a new DES key of type {@link DesKeyType#KWA KWA}.
	 * <p>
	 * 
	 * @param name                The alias/name of this symmetric key.
	 * @param parent_name         The alias/name of the parent of this symmetric
	 *                            key or <code>null</code>
	 * @param length              an enum of class {@link DesKeyLength} indicating
	 *                            the key length.
	 * @param parity              an enum of class {@link Parity} indicating the
	 *                            key parity attribute.
	 * @param domain              an enum of class {@link DesKeyDomain} indicating
	 *                            the key domain.
	 * @param is_volatile         <code>true</code> if this is a volatile key.
	 * @param hsm_type            an enum of class {@link HsmType} indicating the
	 *                            type of the HSM that will be associated with this
	 *                            DES key.
	 * @param variant_type        an enum of class {@link DesKeyVariant} indicating
	 *                            the key variant type.
	 * @param key_type_specific_info the key type specific info of this key.
	 * @return a new DES key of type {@link DesKeyType#KWA KWA}.
	 * @throws XCryptoConfigError if no crypto factory is configured for the HSM
	 *                        type used.
	 */
	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int key_type_specific_info)
			throws XCrypto {

		return newKwa(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null), key_type_specific_info);
	}

	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
			int key_type_specific_info) throws XCrypto {
		return newKwa(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, storage_scheme,
				key_type_specific_info, null);
	}

	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
			int key_type_specific_info, DesKeyExtendedData extended_data) throws XCrypto {
		return newKwa(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, storage_scheme,
				key_type_specific_info, extended_data, null);
	}

	public DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain,
			boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
			int key_type_specific_info, DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format)
			throws XCrypto {

		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents kwa_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.KWA, parity, domain, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null,
				key_type_specific_info, extended_data, transport_format);
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesKwaImpl kwa_impl = key_factory.getIDesKwaImpl();
		DesKwa kwa = new DesKwa(kwa_impl, kwa_contents);

		kwa_contents.insert();

		return kwa;
	}

	/**
	 * Constructs a new IPEK key, which is derived from a BDK key whose name is
	 * specified.
	 * 
	 * @param name     The alias/name of this symmetric key.
	 * @param bdk_name Identifies the BDK from which this IPEK is derived.
	 * @param iksn     The IKSN that identifies this IPEK.
	 * 
	 * @return a new IPEK.
	 * 
	 * @throws XKeyTypeError     if <code>bdk_name</code> identifies a key that is
	 *                           not a BDK.
	 * @throws XCryptoConfigError if no crypto factory is configured for the
	 *                           default HSM type.
	 */
	public DesIpek newIpek(String name, String bdk_name, String iksn) throws XCrypto {

		return newIpek(name, getBdk(bdk_name), iksn);
	}

	/**
	 * Constructs a new IPEK key, which is derived from the BDK key specified.
	 * 
	 * @param name The alias/name of this symmetric key.
	 * @param bdk  The BDK from which this IPEK is derived.
	 * @param iksn The IKSN that identifies this IPEK.
	 * 
	 * @return the newly-constructed IPEK.
	 * 
	 * @throws XInvalidParameter if either <code>bdk</code> or <code>iksn</code>
	 *                           is <code>null</code>.
	 */
	public DesIpek newIpek(String name, DesBdk bdk, String iksn) throws XCrypto {
		verifyParameterNotNull("newIpek", "bdk", bdk);
		verifyParameterNotNull("newIpek", "iksn", iksn);

		DesKeyExtendedData extended_data = new DesKeyExtendedData();
		extended_data.putBdkName(bdk.getName());
		extended_data.putIKSN(iksn);

		// The IPEK inherits the BDK's IPEK length, parity, variant and storage scheme, but it
		// always uses the default HSM type, not the BDK's.
		return newIpek(name, null, bdk.getIpekLength(), bdk.getParity(), getDefaultHsmType(), bdk.getVariantType(),
				bdk.getContents().getStorageScheme(), extended_data);
	}

	/**
	 * Constructs a new volatile IPEK key.
	 * 
	 * @param name                The alias/name of this symmetric key.
	 * @param parent_name        The unique name of the parent of the specified IPEK.
	 * @param length              an enum of class {@link DesKeyLength} indicating
	 *                            the key length.
	 * @param parity              an enum of class {@link Parity} indicating the
	 *                            key parity attribute.
	 * @param hsm_type            an enum of class {@link HsmType} indicating the
	 *                            type of the HSM that will be associated with this
	 *                            DES key.
	 * @param variant_type        an enum of class {@link DesKeyVariant} indicating
	 *                            the key variant type.
	 * @param storage_scheme      an Integer indicating how the key should be
	 *                            stored.
	 * @param extended_data       the IPEK's extended data.
	 * 
	 * @return a newly constructed IPEK.
	 * 
	 * @throws XCryptoConfigError if no crypto factory is configured for the HSM
	 *                           type used.
	 */
	public DesIpek newIpek(String name, String parent_name, DesKeyLength length, Parity parity, HsmType hsm_type,
			DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data) throws XCrypto {

		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		// IPEKs are always created volatile, whatever the caller wants. The volatile flag is
		// hard-coded to true.
		DesKeyContents ipek_contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.IPEK, parity, null, null, true, hsm_type, variant_type, storage_scheme, null, null, 0,
				extended_data);

		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesIpekImpl ipek_impl = key_factory.getIDesIpekImpl();
		DesIpek ipek = new DesIpek(ipek_impl, ipek_contents);

		ipek_contents.insert();

		return ipek;
	}

	/**
	 * Constructs a new BDK key that derives single-length IPEKs.
	 * 
	 * @param name         The alias/name of this symmetric key.
	 * @param parent_name  The alias/name of the parent of this symmetric key or
	 *                     <code>null</code>
	 * @param length       an enum of class {@link DesKeyLength} indicating the key
	 *                     length.
	 * @param parity       an enum of class {@link Parity} indicating the key parity
	 *                     attribute.
	 * @param is_volatile  <code>true</code> if this is a volatile key.
	 * @param variant_type an enum of class {@link DesKeyVariant} indicating the key
	 *                     variant type.
	 * 
	 * @return a newly constructed BDK.
	 * 
	 * @throws XCryptoConfigError if no crypto factory is configured for the
	 *                         default HSM type.
	 */
	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type) throws XCrypto {
		return newBdk(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Defaulting to a SINGLE IPEK length gives key type specific info 1.
		return newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, DesKeyLength.SINGLE);
	}

	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type, DesKeyLength ipek_length) throws XCrypto {
		return newBdk(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type, ipek_length);
	}

	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, DesKeyLength ipek_length) throws XCrypto {

		// key type specific info: 1 for single-length IPEKs, 2 for double-length
		int key_type_specific_info;
		// Only single and double IPEK lengths are accepted. They map to info 1 and 2, e.g. DOUBLE
		// gives 2. Triple or null lengths throw a key length error before anything is stored.
		if ((ipek_length == DesKeyLength.SINGLE) || (ipek_length == DesKeyLength.DOUBLE)) {
			if (ipek_length == DesKeyLength.SINGLE) {
				key_type_specific_info = 1;
			} else {
				key_type_specific_info = 2;
			}
		} else {
			throw new XKeyLengthError(name, ipek_length, DesKeyLengthSet.SINGLE_OR_DOUBLE, "newBdk");
		}

		return newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				key_type_specific_info);
	}

	/**
	 * Constructs a new BDK key.
	 * 
	 * @param name                The alias/name of this symmetric key.
	 * @param parent_name         The alias/name of the parent of this symmetric
	 *                            key or <code>null</code>
	 * @param length              an enum of class {@link DesKeyLength} indicating
	 *                            the key length.
	 * @param parity              an enum of class {@link Parity} indicating the
	 *                            key parity attribute.
	 * @param is_volatile         <code>true</code> if this is a volatile key.
	 * @param hsm_type            an enum of class {@link HsmType} indicating the
	 *                            type of the HSM that will be associated with this
	 *                            DES key.
	 * @param variant_type        an enum of class {@link DesKeyVariant} indicating
	 *                            the key variant type.
	 * @param key_type_specific_info the key type specific info of this key: it
	 *                            identifies the key derivation type, 1 for
	 *                            single-length IPEKs and 2 for double-length
	 *                            IPEKs.
	 * @return a newly constructed BDK.
	 * @throws XCryptoConfigError if no crypto factory is configured for the HSM
	 *                         type used.
	 */
	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int key_type_specific_info) throws XCrypto {
		return newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null), key_type_specific_info);
	}

	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, int key_type_specific_info)
			throws XCrypto {
		return newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				key_type_specific_info, null);

	}

	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, int key_type_specific_info,
			DesKeyExtendedData extended_data) throws XCrypto {
		return newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				key_type_specific_info, extended_data, null);

	}

	public DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, int key_type_specific_info,
			DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		// construct the BDK contents

		DesKeyType type = DesKeyType.BDK;

		DesKeyContents bdk_contents = new DesKeyContents(name, parent_name, null, null, null, null, length, type,
				parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null,
				key_type_specific_info, extended_data, transport_format);

		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();

		IDesBdkImpl bdk_impl;
		// Key type specific info 1 selects the single DES BDK implementation. Any other value, not
		// only 2, selects the triple DES implementation. getBdk follows the same rule.
		if (bdk_contents.getKeyTypeSpecificInfo() == 1) {
			bdk_impl = key_factory.getIDesBdkImpl();
		} else {
			bdk_impl = key_factory.getIDesBdkImplFor3Des();
		}

		DesBdk bdk = new DesBdk(bdk_impl, bdk_contents);

		bdk_contents.insert();

		return bdk;
	}

	public DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type) throws XCrypto {
		return newCak(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {

		return newCak(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newCak(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, null);
	}

	public DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
			throws XCrypto {
		return newCak(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
			DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.CAK, parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null, 0,
				extended_data, transport_format);

		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesCakImpl impl = key_factory.getIDesCakImpl();

		DesCak cak = new DesCak(impl, contents);

		contents.insert();

		return cak;
	}

	public DesEmk newEmk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		return newEmk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesEmk newEmk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newEmk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, null);
	}

	public DesEmk newEmk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
			throws XCrypto {
		return newEmk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesEmk newEmk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
			DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.EMK, parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null, 0,
				extended_data, transport_format);

		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesEmkImpl impl = key_factory.getIDesEmkImpl();

		DesEmk emk = new DesEmk(impl, contents);

		contents.insert();

		return emk;
	}

	public DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			DesKeyVariant variant_type) throws XCrypto {
		return newEck(name, parent_name, length, parity, is_volatile, getDefaultHsmType(), variant_type);
	}

	public DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		return newEck(name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
				getDefaultStorageScheme(length, null));
	}

	public DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		return newEck(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, null);
	}

	public DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
			throws XCrypto {
		return newEck(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
				extended_data, null);
	}

	public DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile,
			HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
			DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents contents = new DesKeyContents(name, parent_name, null, null, null, null, length,
				DesKeyType.ECK, parity, null, null, is_volatile, hsm_type, variant_type, storage_scheme, null, null, 0,
				extended_data, transport_format);

		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();
		IDesEckImpl impl = key_factory.getIDesEckImpl();

		DesEck eck = new DesEck(impl, contents);

		contents.insert();

		return eck;
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type,
			String unique_name) throws XCrypto {
		return newCustomDesKey(name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
				getDefaultHsmType(), variant_type, unique_name, null);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
			DesKeyVariant variant_type, String unique_name) throws XCrypto {
		return newCustomDesKey(name, parent_name, length, type, parity, domain, pin_block_format, is_volatile, hsm_type,
				variant_type, unique_name, null);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type,
			String unique_name, String additional_data) throws XCrypto {

		return newCustomDesKey(name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
				getDefaultHsmType(), variant_type, unique_name, additional_data);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
			DesKeyVariant variant_type, String unique_name, String additional_data) throws XCrypto {

		// The custom class name is passed on so the default storage scheme can ask the custom
		// class about key block support.
		return newCustomDesKey(name, parent_name, length, type, parity, domain, pin_block_format, is_volatile, hsm_type,
				variant_type, getDefaultStorageScheme(length, unique_name), unique_name, additional_data, null);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
			DesKeyVariant variant_type, int storage_scheme, String unique_name, String additional_data,
			DesKeyExtendedData extended_data) throws XCrypto {
		return newCustomDesKey(name, parent_name, length, type, parity, domain, pin_block_format, is_volatile, hsm_type,
				variant_type, storage_scheme, unique_name, additional_data, extended_data, null);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
			DesKeyVariant variant_type, int storage_scheme, String unique_name, String additional_data,
			DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format) throws XCrypto {
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		DesKeyContents key_contents = new DesKeyContents(name, parent_name, null, null, null, null, length, type,
				parity, domain, pin_block_format, is_volatile, hsm_type, variant_type, storage_scheme, unique_name,
				additional_data, 0, extended_data, transport_format);
		ADesKeyImplFactory key_factory = getCryptoFactory(hsm_type).getDesKeyImplFactory();

		// The custom factory builds the key before it is stored. An unknown unique name fails
		// here, before the insert.
		DesKey key = key_factory.getCustomKey(key_contents, unique_name);

		key_contents.insert();

		return key;
	}

	// public methods

	/**
	 * Constructs a new hardware-based public key, configured using the default
	 * HSM configuration, identified by the certificate alias name specified and
	 * using the certificate chain specified.
	 * <p>
	 *
	 * @param certificate_alias  identifies the public key that will be associated
	 *                           with the certificate chain specified.
	 * @param certificate_chain  the certificate chain, comprising at least two
	 *                           certificates.
	 * @return a newly constructed public key that is associated with the
	 *         certificate chain whose alias is specified.
	 * @throws XInvalidInput     if the certificate chain is not valid input.
	 * @throws XSoftwareFailure  if the public key would be software-based.
	 */
	public PkiPublicKey newPublicKey(String certificate_alias, X509Certificate[] certificate_chain) throws XCrypto {

		APkiKeyPairContents contents = constructNewPublicKeyContents(certificate_alias, 0, null, null,
				certificate_chain);

		IPkiPublicKeyImpl impl = getImplFactory(contents).getIPkiPublicKeyImpl();

		// The contents and the implementation must agree on being hardware-based. A mismatch is a
		// software failure, not bad input.
		if (contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure("The key implementation class (" + impl.getClass().getName()
					+ ") and key pair contents class " + "(" + contents.getClass().getName()
					+ ") must both either be hardware-based or software-based.");
		}

		return new PkiPublicKey(contents, impl);
	}

	/**
	 * Gets the HMAC key with the specified name.
	 * 
	 * @param name the key name.
	 * @return the HMAC key with the specified name.
	 * @throws XKeyTypeError    if the specified name is found to identify a key of
	 *                          the wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                          the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                          the HSM type of the key.
	 */
	public HmacKey getHmacKey(String name) throws XCrypto {
		verifyParameterNotNull("getHmack", "name", name);

		GenericKeyContents contents = getGenericKeyContents(name, GenericKeyType.HMACK);
		AGenericKeyImplFactory key_factory = getGenericKeyImplFactory(contents);

		return new HmacKey(key_factory.getIHmackImpl(), contents);
	}

	/**
	 * Gets the DES KEK with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the DES KEK with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKek getKek(String name) throws XCrypto {
		verifyParameterNotNull("getKek", "name", name);

		DesKeyContents contents = getDesKeyContents(name, DesKeyType.KEK);
		ADesKeyImplFactory key_factory = getDesImplFactory(contents);

		return new DesKek(key_factory.getIDesKekImpl(), contents);
	}

	/**
	 * Gets the volatile DES KEK with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the volatile DES KEK with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKek getVolatileKek(String name) throws XCrypto {
		DesKek kek = getKek(name);
		// The stored key is reloaded and then marked volatile only in this in-memory copy.
		kek.getContents().setVolatile();
		return kek;
	}

	/**
	 * Gets the DES KWP with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the DES KWP with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKwp getKwp(String name) throws XCrypto {
		verifyParameterNotNull("getKwp", "name", name);

		DesKeyContents contents = getDesKeyContents(name, DesKeyType.KWP);
		ADesKeyImplFactory key_factory = getDesImplFactory(contents);

		return new DesKwp(key_factory.getIDesKwpImpl(), contents);
	}

	/**
	 * Gets the volatile DES KWP with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the volatile DES KWP with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKwp getVolatileKwp(String name) throws XCrypto {
		DesKwp kwp = getKwp(name);
		kwp.getContents().setVolatile();
		return kwp;
	}

	/**
	 * Gets the DES KVP IBM with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the DES KVP IBM with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKvpIbm getKvpIbm(String name) throws XCrypto {
		verifyParameterNotNull("getKvpIbm", "name", name);

		DesKeyContents contents = getDesKeyContents(name, DesKeyType.KVP);
		ADesKeyImplFactory key_factory = getDesImplFactory(contents);

		return new DesKvpIbm(key_factory.getIDesKvpIbmImpl(), contents, this);
	}

	/**
	 * Gets the volatile DES KVP IBM with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the volatile DES KVP IBM with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKvpIbm getVolatileKvpIbm(String name) throws XCrypto {
		DesKvpIbm kvp = getKvpIbm(name);
		kvp.getContents().setVolatile();
		return kvp;
	}

	/**
	 * Gets the DES KVC with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the DES KVC with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKvc getKvc(String name) throws XCrypto {
		verifyParameterNotNull("getKvc", "name", name);

		DesKeyContents contents = getDesKeyContents(name, DesKeyType.KVC);
		ADesKeyImplFactory key_factory = getDesImplFactory(contents);

		return new DesKvc(key_factory.getIDesKvcImpl(), contents);

	}

	/**
	 * Gets the volatile DES KVC with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the volatile DES KVC with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKvc getVolatileKvc(String name) throws XCrypto {
		DesKvc kvc = getKvc(name);
		kvc.getContents().setVolatile();
		return kvc;
	}

	/**
	 * Gets the DES KWA with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the DES KWA with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKwa getKwa(String name) throws XCrypto {
		verifyParameterNotNull("getKwa", "name", name);

		DesKeyContents contents = getDesKeyContents(name, DesKeyType.KWA);
		ADesKeyImplFactory key_factory = getDesImplFactory(contents);

		return new DesKwa(key_factory.getIDesKwaImpl(), contents);
	}

	/**
	 * Gets the volatile DES KWA with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the volatile DES KWA with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKwa getVolatileKwa(String name) throws XCrypto {
		DesKwa kwa = getKwa(name);
		kwa.getContents().setVolatile();
		return kwa;
	}

	/**
	 * Gets the DES BDK with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the DES BDK with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 * 
	 */
	public DesBdk getBdk(String name) throws XCrypto {
		verifyParameterNotNull("getBdk", "name", name);

		// This uses the untyped lookup and then checks the type itself, because the BDK
		// implementation choice also needs the contents.
		DesKeyContents contents = getDesKeyContents(name);

		if (contents.getType() != DesKeyType.BDK) {
			throw new XKeyTypeError(name, DesKeyType.BDK, contents.getType());
		}

		ADesKeyImplFactory key_factory = getDesImplFactory(contents);

		// Same rule as in newBdk: only info 1 selects the single DES implementation, and
		// everything else gets the triple DES one.
		if (contents.getKeyTypeSpecificInfo() == 1)
			return new DesBdk(key_factory.getIDesBdkImpl(), contents);
		else
			return new DesBdk(key_factory.getIDesBdkImplFor3Des(), contents);
	}

	/**
	 * Gets the volatile DES BDK with the specified name.
	 * 
	 * @param name the key name.
	 * 
	 * @return the volatile DES BDK with the specified name.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of the
	 *                       wrong type.
	 * @throws XKeyHsmTypeError if the HSM type for the specified key does not match
	 *                       the HSM type of the default HSM that is configured.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 * 
	 */
	public DesBdk getVolatileBdk(String name) throws XCrypto {
		DesBdk bdk = getBdk(name);
		bdk.getContents().setVolatile();
		return bdk;
	}

	public DesCakGroup getCakGroup(String name) throws XCrypto {
		verifyParameterNotNull("getCakGroup", "name", name);

		return new DesCakGroup(name, this);
	}

	public DesKvpVisaGroup getKvpVisaGroup(String name) throws XCrypto {
		verifyParameterNotNull("getKvpVisaGroup", "name", name);

		return new DesKvpVisaGroup(name, this);
	}

	/**
	 * Retrieves a handle to a custom symmetric key from persistent storage.
	 * 
	 * @param name                     the name of the key.
	 * @param custom_class_unique_name the unique name of the custom key class.
	 * 
	 * @return a reference to the specified symmetric key.
	 * 
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 */
	public DesKey getCustomDesKey(String name, String custom_class_unique_name) throws XCrypto {
		verifyParameterNotNull("getCustomKey", "name", name);

		// Custom keys skip the type and default HSM checks that the typed getters apply.
		DesKeyContents contents = new DesKeyContents(name);

		ADesKeyImplFactory key_factory = getDesImplFactory(contents);
		return key_factory.getCustomKey(contents, custom_class_unique_name);
	}

	/**
	 * Retrieves a handle to a custom public key from persistent storage.
	 * <p>
	 * 
	 * @param certificate_alias         the name of the key pair.
	 * @param retrieve_cert_chain      indicates whether or not the associated
	 *                                 certificate chain should be retrieved.
	 * 
	 * @return the specified public key.
	 * 
	 * @throws XKeyPairUnknown if no public/private key pair exists associated with
	 *                     the certificate alias specified.
	 * @throws XCryptoConfigError if no custom algorithm is configured for the key.
	 * @throws XCryptoImplError if no PKI key implementation factory is configured
	 *                     for the HSM type of the key.
	 */
	public PkiPublicKey getCustomPublicKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		verifyParameterNotNull("getPublickey", "certificate_alias", certificate_alias);

		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias, retrieve_cert_chain);
		if (contents == null) {
			throw new XKeyPairUnknown(certificate_alias);
		}

		APkiKeyImplFactory key_factory = getImplFactory(contents);

		// algorithm 100 denotes a custom algorithm
		String custom_algorithm_name = null;
		// Algorithm 100 marks a custom algorithm. Any other algorithm leaves the name null, and
		// the call fails below.
		if (contents.getConfig().getAlgorithm() == 100) {
			custom_algorithm_name = contents.getConfig().getCustomAlgorithmName();

		}

		if (custom_algorithm_name == null) {
			throw new XCryptoConfigError("No custom algorithm configured for the public key associated with certificate alias '"
					+ certificate_alias + "'.");
		}

		return key_factory.getCustomPublicKey(contents, custom_algorithm_name);
	}

	/**
	 * Retrieves a handle to a custom private key from persistent storage.
	 * 
	 * @param certificate_alias         the name of the public/private key pair.
	 * @param retrieve_cert_chain      indicates whether or not the associated
	 *                                 certificate chain should be retrieved.
	 * 
	 * @return a reference to the specified private key.
	 * 
	 * @throws XKeyPairUnknown if no public/private key pair exists associated with
	 *                     the certificate alias specified.
	 * @throws XCryptoConfigError if no custom algorithm is configured for the key.
	 * @throws XCryptoImplError if no PKI key implementation factory is configured
	 *                     for the HSM type of the key.
	 */
	public PkiPrivateKey getCustomPrivateKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		verifyParameterNotNull("getPublickey", "certificate_alias", certificate_alias);

		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias, retrieve_cert_chain);
		if (contents == null) {
			throw new XKeyPairUnknown(certificate_alias);
		}

		APkiKeyImplFactory key_factory = getImplFactory(contents);

		// algorithm 100 denotes a custom algorithm
		String custom_algorithm_name = null;
		if (contents.getConfig().getAlgorithm() == 100) {
			custom_algorithm_name = contents.getConfig().getCustomAlgorithmName();

		}

		if (custom_algorithm_name == null) {
			throw new XCryptoConfigError("No custom algorithm configured for the private key associated with certificate alias '"
					+ certificate_alias + "'.");
		}

		return key_factory.getCustomPrivateKey(contents, custom_algorithm_name);
	}

	/**
	 * Constructs a new public key with a custom algorithm and using the certificate
	 * chain specified.
	 * <p>
	 *
	 * @param certificate_alias  identifies the public key that will be associated
	 *                           with the certificate chain specified.
	 * @param custom_algorithm_name   a <code>String</code> that uniquely identifies the
	 *                           custom algorithm.
	 * @param extended_data       extended key-specific data. This parameter may be
	 *                           <code>null</code>.
	 * @param certificate_chain  the certificate chain, comprising at least two
	 *                           certificates.
	 * @return a newly constructed public key that is associated with the
	 *         certificate chain whose alias is specified.
	 * @throws XInvalidInput     if the certificate chain is not valid input.
	 * @throws XCryptoImplError  if no PKI key implementation factory is configured
	 *                           for the HSM type of the key.
	 */
	public PkiPublicKey newCustomPublicKey(String certificate_alias, String custom_algorithm_name,
			PkiHardwareKeyPairExtendedData extended_data, X509Certificate[] certificate_chain) throws XCrypto {

		// 100 marks the new key as using a custom algorithm, which is the same marker the custom
		// getters check.
		APkiKeyPairContents contents = constructNewPublicKeyContents(certificate_alias, 100, custom_algorithm_name,
				extended_data, certificate_chain);

		APkiKeyImplFactory key_factory = getImplFactory(contents);

		return key_factory.getCustomPublicKey(contents, custom_algorithm_name);
	}

	/**
	 * Retrieves a handle to a DES key of any supported type from persistent
	 * storage.
	 * 
	 * @param name the name of the key.
	 * 
	 * @return a reference to the specified symmetric key.
	 * 
	 * @throws XKeyTypeError if the specified name is found to identify a key of an
	 *                       unsupported type.
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 */
	public DesKey getDesKey(String name) throws XCrypto {
		verifyParameterNotNull("getDesKey", "name", name);

		// The type is read here without the default HSM check. The typed getter called below then
		// applies it, except for custom, EMK and ECK keys.
		DesKeyContents contents = new DesKeyContents(name);
		DesKeyType type = contents.getType();

		if (type == DesKeyType.KEK) {
			return getKek(name);
		}

		if (type == DesKeyType.KWP) {
			return getKwp(name);
		}

		if (type == DesKeyType.KWA) {
			return getKwa(name);
		}

		if (type == DesKeyType.KVP) {
			// key type specific info: 1 for IBM, 2 for Visa
			switch (contents.getKeyTypeSpecificInfo()) {
			// KVP keys are routed by specific info: 2 for Visa, 1 for IBM. Any other value is
			// rejected.
			case 2:
				return getKvpVisa(name);
			case 1:
				return getKvpIbm(name);
			default:
				throw new XKeyTypeError(name, type, contents.getType());
			}
		}

		if (type == DesKeyType.KVC) {
			return getKvc(name);
		}

		if (type == DesKeyType.BDK) {
			return getBdk(name);
		}

		if (type == DesKeyType.CAK) {
			return getCak(name);
		}

		if (type == DesKeyType.CUSTOM) {

			String custom_class_unique_name = contents.getCustomClassUniqueName();
			return getCustomDesKey(name, custom_class_unique_name);
		}

		if (type == DesKeyType.EMK) {
			return getEmk(name);
		}

		if (type == DesKeyType.ECK) {
			return getEck(name);
		}

		throw new XKeyTypeError(name, type, contents.getType());
	}

	/**
	 * Retrieves a handle to a custom symmetric key from persistent storage and
	 * switches it to be volatile.
	 * 
	 * @param name       the alias/name of this symmetric key.
	 * @param class_name the unique name of the custom key class.
	 * 
	 * @return a reference to the specified symmetric key.
	 * 
	 * @throws XInvalidParameter if <code>name</code> is <code>null</code>.
	 * @throws XCryptoImplError if no key implementation factory is configured for
	 *                       the HSM type of the key.
	 */
	public DesKey getVolatileCustomDesKey(String name, String class_name) throws XCrypto {
		DesKey key = getCustomDesKey(name, class_name);
		key.getContents().setVolatile();
		return key;
	}

	/**
	 * Gets the unique names of any supported custom key types. Not supported:
	 * always returns <code>null</code>.
	 * 
	 * @return <code>null</code>.
	 */
	public String[] getSupportedCustomKeyNames() {
		// This always returns null, never an empty array, so callers must check for null.
		return null;
	}

	/**
	 * Retrieves a handle to a public key from persistent storage. If no key is
	 * associated with the specified <code>certificate_alias</code>, an exception is
	 * thrown.
	 * 
	 * @param certificate_alias         identifies the public/private key pair that
	 *                                 will be retrieved.
	 * @param retrieve_cert_chain      indicates whether or not the associated
	 *                                 certificate chain should be retrieved.
	 * 
	 * @throws XKeyPairUnknown if no public/private key pair exists associated with
	 *                     the certificate alias specified.
	 * @return a reference to the specified public key.
	 */
	public PkiPublicKey getPublicKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {

		// This differs from getPublicKeyIfExists only by throwing when no key pair is found.
		PkiPublicKey public_key = getPublicKeyIfExists(certificate_alias, retrieve_cert_chain);
		if (public_key == null) {
			throw new XKeyPairUnknown(certificate_alias);
		}

		return public_key;
	}

	/**
	 * Retrieves a handle to a public key from persistent storage. If no key is
	 * associated with the specified <code>certificate_alias</code>,
	 * <code>null</code> is returned.
	 * 
	 * @param certificate_alias         identifies the public/private key pair that
	 *                                 will be retrieved.
	 * @param retrieve_cert_chain      indicates whether or not the associated
	 *                                 certificate chain should be retrieved.
	 * @return a reference to the specified public key or <code>null</code> if no
	 *         such key exists.
	 */
	public PkiPublicKey getPublicKeyIfExists(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {

		verifyParameterNotNull("getPublickey", "certificate_alias", certificate_alias);

		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias, retrieve_cert_chain);
		if (contents == null) {
			return null;
		}

		IPkiPublicKeyImpl impl = getImplFactory(contents).getIPkiPublicKeyImpl();

		if (contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure("The key pair contents class (" + contents.getClass().getName() + ") and key"
					+ " implementation class (" + impl.getClass().getName() + ") are not both either"
					+ " be hardware-based or software-based.");
		}

		return new PkiPublicKey(contents, impl);
	}

	/**
	 * Retrieves a handle to the specified private key from persistent storage.
	 * 
	 * @param certificate_alias         identifies the public/private key pair to be
	 *                                 retrieved.
	 * @param retrieve_cert_chain      indicates whether or not the associated
	 *                                 certificate chain should be retrieved.
	 * 
	 * @throws XKeyPairUnknown if no public/private key pair exists associated with
	 *                     the certificate alias specified.
	 * @return a reference to the specified private key.
	 */
	public PkiPrivateKey getPrivateKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		verifyParameterNotNull("getPrivateKey", "certificate_alias", certificate_alias);

		APkiKeyPairContents contents = getPkiKeyPairContents(certificate_alias, retrieve_cert_chain);
		if (contents == null) {
			throw new XKeyPairUnknown(certificate_alias);
		}

		IPkiPrivateKeyImpl impl = getImplFactory(contents).getIPkiPrivateKeyImpl();

		if (contents.isHardwareBased() != impl.isHardwareBased()) {
			throw new XSoftwareFailure("The key pair contents class (" + contents.getClass().getName() + ") and key"
					+ " implementation class (" + impl.getClass().getName() + ") are not both either"
					+ " be hardware-based or software-based.");
		}

		return new PkiPrivateKey(contents, impl);
	}

	/**
	 * Gets the <code>ConnectionPool</code> to the HSM service.
	 * 
	 * @return the connection pool.
	 * @throws XCryptoCommsFailure if the connection pool has not been initialized
	 *                             or is closed.
	 */
	public ICryptoConnection getConnectionToHsmService() throws XCryptoCommsFailure {

		// The pool is missing when no HSM service was configured at load time, and closed after
		// deactivation or a failed activation.
		if (this.pool == null) {
			throw new XCryptoCommsFailure("The connection pool has not been initialized.");
		} else if (this.pool.isClosed()) {
			throw new XCryptoCommsFailure("The connection pool is closed.");
		}

		return this.pool;
	}

	// package-level access
	int getDefaultStorageScheme() throws XCrypto {
		return getDefaultStorageScheme(null, null);
	}

	/**
	 * Chooses the storage scheme for a new DES key from the default HSM's properties. The result
	 * is 0 whenever no rule applies, including when no HSM service is configured.
	 */
	int getDefaultStorageScheme(DesKeyLength key_length, String custom_class_unique_name) throws XCrypto {
		// Without an HSM configuration this returns 0 instead of throwing. The public key creators
		// then fail later, in getDefaultHsmType.
		if (this.hsm_service_config == null)
			return 0;

		Map<String, String> hsm_properties = this.hsm_service_config.getHsmProperties();
		HsmType hsm_type = getDefaultHsmType();

		if (hsm_type.equals(HsmType.ATALLA)) {
			// On Atalla, scheme 1 is used only when the supports_akb property is exactly "true" in
			// any letter case. A missing property falls through to 0.
			if ("true".equalsIgnoreCase(hsm_properties.get("supports_akb")))
				return 1;
		} else if (hsm_type.equals(HsmType.RACAL)) {
			String lmk_id_str = hsm_properties.get("thales_keyblock_lmk_id");
			// A Thales key block LMK id is configured when the parsed id is not -1, and 0 counts
			// as a valid id. Key blocks take precedence over the double/triple key scheme below.
			if (getThalesKeyBlockLmkId(lmk_id_str) != -1) {
				if (custom_class_unique_name == null)
					return RG7000DesKeyImpl.USE_TKB_FORMAT;
				else {
					// Check if the custom implementation supports Thales key
					// blocks.
					ADesKeyImplFactory key_factory = this.getCryptoFactory(hsm_type).getDesKeyImplFactory();
					// This creates a throwaway custom key with null contents purely to ask whether
					// its class supports Thales key blocks. The custom key class must therefore
					// tolerate null contents for this call.
					DesKey key = key_factory.getCustomKey(null, custom_class_unique_name);
					if (key.supportsThalesKeyBlocks())
						return RG7000DesKeyImpl.USE_TKB_FORMAT;
				}
			}

			// If key blocks do not apply, only double or triple length keys get the key scheme.
			// Single length keys, and a null length, give 0.
			if ((key_length == DesKeyLength.DOUBLE) || (key_length == DesKeyLength.TRIPLE))
				return RG7000DesKeyImpl.USE_KEY_SCHEME;
		}
		return 0;
	}

	// package-level access
	int getHsmShortTimeoutValue() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");
		return this.hsm_service_config.getShortTimeout();
	}

	// package-level access
	int getHsmLongTimeoutValue() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");
		return this.hsm_service_config.getLongTimeout();
	}

	// package-level access
	int getHsmManualTimeoutValue() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");
		return this.hsm_service_config.getManualTimeout();
	}

	int getHsmDefaultTimeoutValue() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");
		return this.hsm_service_config.getDefaultTimeout();
	}

	public String getHsmServiceAddress() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");
		return this.hsm_service_config.getAddress();
	}

	public int getHsmServicePort() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");
		return this.hsm_service_config.getPort();
	}

	// public methods
	/**
	 * Gets the {@link HsmType HSM type} used by the default HSM configured.
	 * 
	 * @throws XCryptoConfigError if no HSM has been configured.
	 * @return an enum of class {@link HsmType} indicating the type of HSM
	 *         configured, if any.
	 */
	public HsmType getDefaultHsmType() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");

		return this.hsm_service_config.getType();
	}

	/**
	 * Gets the description for the default HSM service configured.
	 * 
	 * @throws XCryptoConfigError if no HSM has been configured.
	 * @return a <code>String</code> indicating the description of the HSM service
	 *         configured, if any.
	 */
	public String getDefaultHsmDescription() throws XCrypto {
		if (this.hsm_service_config == null)
			throw new XCryptoConfigError("No default HSM service is configured.");

		return this.hsm_service_config.getDescription();
	}

	/**
	 * Returns the HSM context to be used by the EventRecorder.
	 * 
	 * @return the HSMContext, or <code>null</code> if no HSM service is
	 *         configured.
	 */
	public AContext getHsmContext() {
		// The HSM context is created lazily; there is none if no HSM service
		// is configured.

		if (this.hsm_service_config == null)
			return null;

		// The context is built once, from the HSM type, and then reused.
		if (this.hsm_context == null)
			this.hsm_context = new HsmContext(this.hsm_service_config.getType().toString());

		return this.hsm_context;
	}

	/**
	 * Gets the security manager instance configured for the SDK.
	 * 
	 * @return the security manager.
	 * @throws XCryptoCmsCommsFailure if the security manager could not be
	 *                                constructed.
	 */
	public synchronized belvidor.realtime.sdk.ipc.SecurityManager getSecurityManager()
			throws XCryptoCmsCommsFailure {
		// Synchronized so that concurrent first calls create only one security manager. A failed
		// construction leaves the field null, so the next call tries again.
		if (this.security_mgr == null)
			try {
				this.security_mgr = new belvidor.realtime.sdk.ipc.SecurityManager();
			} catch (Exception e) {
				throw new XCryptoCmsCommsFailure(e);
			}

		return this.security_mgr;
	}

	/**
	 * Gets the cryptographic factory for the default HSM configured.
	 * 
	 * @return the cryptographic factory for the default HSM type.
	 * 
	 * @throws XCryptoConfigError if no crypto factory is configured for the HSM
	 *                            type specified as the default: {@link
	 *                            #getDefaultHsmType()}.
	 * 
	 * @throws XCryptoConfigError if no HSM types are configured.
	 */
	public ACryptoFactory getCryptoFactory() throws XCrypto {
		// This check never triggers for a missing config, because getDefaultHsmType already throws
		// in that case. It only triggers if the config reports a null type.
		if (getDefaultHsmType() == null)
			throw new XCryptoConfigError("No default HSM defined");
		return getCryptoFactory(getDefaultHsmType());
	}

	/**
	 * Gets the cryptographic factory for the HSM type specified.
	 * 
	 * @param hsm_type indicates the type of HSM to retrieve the factory for.
	 * 
	 * @return the cryptographic factory for the HSM type specified.
	 * 
	 * @throws XCryptoConfigError if no crypto factory is configured for the HSM
	 *                            type specified.
	 * @throws XInvalidParameter if the specified HSM type is <code>null</code>.
	 */
	public ACryptoFactory getCryptoFactory(HsmType hsm_type) throws XCrypto {
		verifyParameterNotNull("getCryptoFactory", "hsm_type", hsm_type);

		// crypto_factories must already be loaded. Calling this before loadConfiguration
		// dereferences a null table.
		ACryptoFactory factory = (ACryptoFactory) this.crypto_factories.get(hsm_type);
		if (factory == null)
			throw new XCryptoConfigError("No cryptographic factory configured" + " for HSM type "
					+ hsm_type.toString());

		return factory;
	}

	public Class getCustomDesKeyClass(String name) throws XCrypto {
		// Returns null for an unknown name or for an entry skipped under
		// ignore_custom_class_load_failures.
		return (Class) this.custom_des_key_classes.get(name);
	}

	/**
	 * Returns null if the algorithm is not registered for this HSM type, if it has no public key
	 * class name, or if that name failed to load.
	 */
	public Class getCustomPublicKeyClass(HsmType hsm_type, String custom_algorithm_name) {
		CustomPkiAlgorithmId key = new CustomPkiAlgorithmId(hsm_type, custom_algorithm_name);
		PkiAlgorithmClasses custom_classes = this.custom_pki_algorithms.get(key);
		if (custom_classes != null && custom_classes.getPublicKeyCustomClassName() != null) {
			return this.custom_pki_key_classes.get(custom_classes.getPublicKeyCustomClassName());
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as for public keys, but using the private key class name.
	 */
	public Class getCustomPrivateKeyClass(HsmType hsm_type, String custom_algorithm_name) {
		CustomPkiAlgorithmId key = new CustomPkiAlgorithmId(hsm_type, custom_algorithm_name);
		PkiAlgorithmClasses custom_classes = this.custom_pki_algorithms.get(key);
		if (custom_classes != null && custom_classes.getPrivateKeyCustomClassName() != null) {
			return this.custom_pki_key_classes.get(custom_classes.getPrivateKeyCustomClassName());
		} else {
			return null;
		}
	}

	/**
	 * Parses the LMK id, with -1 meaning "not configured". For example, "3" gives 3, "0" gives 0,
	 * "-5" gives -1, "abc" gives -1, and null gives -1.
	 */
	private int getThalesKeyBlockLmkId(String lmk_id_str) {
		if (lmk_id_str != null) {
			try {
				int lmk_id = Integer.parseInt(lmk_id_str);
				// Negative ids are folded into the -1 sentinel, so a negative value configured by
				// mistake behaves the same as having none.
				if (lmk_id < 0)
					return -1;
				else
					return lmk_id;
			} catch (NumberFormatException e) {
				return -1;
			}
		} else
			return -1;
	}

	public String getKeySpaceId(String keyspace_name) {
		return (String) key_space_ids.get(keyspace_name);
	}

	/**
	 * Deletion goes through DES key contents whatever the type is, and nothing checks the key type
	 * first.
	 */
	public void deleteKey(String name) throws XCrypto {
		DesKeyContents contents = new DesKeyContents(name);
		contents.delete();
	}

	// package-level access
	void closeConnectionPool() {
		if (this.pool != null)
			pool.close();
	}

	synchronized void disposeSecurityManager() {
		// The reference is kept after dispose, so getSecurityManager will hand back the disposed
		// instance.
		if (this.security_mgr != null)
			this.security_mgr.dispose();
	}

	// package-level access
	DesKvpVisa getKvpVisa(String name) throws XCrypto {
		// This getter does not check the default HSM type. It uses the stored key's own HSM type
		// to find the factory.
		DesKeyContents kvp_contents = new DesKeyContents(name);
		if (kvp_contents.getType() != DesKeyType.KVP) {
			throw new XKeyTypeError(name, DesKeyType.KVP, kvp_contents.getType());
		}

		// get the key implementation factory
		ADesKeyImplFactory key_factory = getCryptoFactory(kvp_contents.getHsmType()).getDesKeyImplFactory();

		IDesKvpVisaImpl kvp_impl = key_factory.getIDesKvpVisaImpl();
		return new DesKvpVisa(kvp_impl, kvp_contents);
	}

	public DesEmk getEmk(String name) throws XCrypto {
		// Like getCak and getKvpVisa, this checks the key type but not the default HSM type.
		DesKeyContents contents = new DesKeyContents(name);

		if (contents.getType() != DesKeyType.EMK) {
			throw new XKeyTypeError(name, DesKeyType.EMK, contents.getType());
		}

		ADesKeyImplFactory impl_factory = getCryptoFactory(contents.getHsmType()).getDesKeyImplFactory();
		IDesEmkImpl impl = impl_factory.getIDesEmkImpl();

		return new DesEmk(impl, contents);
	}

	public DesEmkGroup getEmkGroup(String name) throws XCrypto {
		verifyParameterNotNull("getEmkGroup", "name", name);

		return new DesEmkGroup(name, this);
	}

	public DesEck getEck(String name) throws XCrypto {
		DesKeyContents contents = new DesKeyContents(name);

		if (contents.getType() != DesKeyType.ECK) {
			throw new XKeyTypeError(name, DesKeyType.ECK, contents.getType());
		}

		ADesKeyImplFactory impl_factory = getCryptoFactory(contents.getHsmType()).getDesKeyImplFactory();
		IDesEckImpl impl = impl_factory.getIDesEckImpl();

		return new DesEck(impl, contents);
	}

	public DesEckGroup getEckGroup(String name) throws XCrypto {
		verifyParameterNotNull("getEckGroup", "name", name);

		return new DesEckGroup(name, this);
	}

	// package-level access
	DesCak getCak(String name) throws XCrypto {
		DesKeyContents contents = new DesKeyContents(name);
		if (contents.getType() != DesKeyType.CAK) {
			throw new XKeyTypeError(name, DesKeyType.CAK, contents.getType());
		}

		ADesKeyImplFactory impl_factory = getCryptoFactory(contents.getHsmType()).getDesKeyImplFactory();
		IDesCakImpl impl = impl_factory.getIDesCakImpl();

		return new DesCak(impl, contents);
	}

	IbmPinScheme getCustomIbmPinScheme(String name) throws XCryptoConfigError {
		try {
			// A missing name makes cc null. The resulting exception is caught and reported as a
			// configuration error naming the scheme.
			CustomClass cc = (CustomClass) pin_scheme_classes.get(name);
			Class c = cc.getClassDefinition();
			// A new scheme instance is created on every call, so the class needs an accessible
			// no-argument constructor.
			return (IbmPinScheme) c.newInstance();
		} catch (Exception e) {
			XCryptoConfigError x = new XCryptoConfigError("Could not retrieve custom IBM PIN scheme: " + name);
			x.initCause(e);
			throw x;
		}
	}

	public HsmFunctions getHsmFunctions() throws XCrypto {
		return getHsmFunctions(null);
	}

	public HsmFunctions getHsmFunctions(HsmType hsm_type) throws XCrypto {
		// get the default HSM type if one is not provided
		if (hsm_type == null) {
			hsm_type = getDefaultHsmType();
		}

		AHsmFunctionsImpl impl = this.getCryptoFactory(hsm_type).getHsmFunctionsImpl();
		return new HsmFunctions(impl);
	}

	/**
	 * Once set to true, this makes loadConfiguration and activateConfiguration return without
	 * doing anything.
	 */
	void setStaticallyInitialized(boolean is_statically_initialized) {
		this.is_statically_initialized = is_statically_initialized;
	}

	boolean isStaticallyInitialized() {
		return is_statically_initialized;
	}

	// private methods
	private Hashtable retrieveCryptoFactories() throws Exception {
		try {
			ACustomClassSource src = CustomClassSourceFactory
					.getCustomClassSource(CryptoCfg.CUSTOM_HSM_FACTORY_CLASS_CATEGORY);
			Hashtable custom_classes = src.getAllCustomClassesByUniqueName();

			// instantiate each factory class, keyed by its associated HSM type
			Enumeration names = custom_classes.keys();
			Hashtable cf = new Hashtable();

			while (names.hasMoreElements()) {
				Object name = names.nextElement();
				CustomClass custom_class = (CustomClass) custom_classes.get(name);
				// Factories are keyed by the HSM type named in the custom class's associated name.
				// When two classes name the same type, the one enumerated last replaces the other,
				// and enumeration order is not defined by Hashtable.
				cf.put(HsmType.getFromValue(custom_class.getAssociatedName()), custom_class.getClassDefinition()
						.newInstance());
			}

			return cf;

		} // try: custom classes retrieved
		catch (Exception e) {
			// Any failure, including instantiating one factory, fails the whole table. No partial
			// set of factories is returned.
			XCryptoConfigError x = new XCryptoConfigError("The custom classes that implement cryptographic factories"
					+ " could not be retrieved.");
			// initCause returns the same error, so the thrown exception carries the original
			// failure as its cause.
			throw (Exception) x.initCause(e);
		}
	}

	private Hashtable retrieveCustomDesKeyClasses() throws Exception {
		try {
			ACustomClassSource src = CustomClassSourceFactory
					.getCustomClassSource(CryptoCfg.CUSTOM_DES_KEY_CLASS_CATEGORY);
			Hashtable custom_classes = src.getAllCustomClassesByUniqueName();

			// map each unique name to its class definition
			Enumeration names = custom_classes.keys();

			Hashtable cdkc = new Hashtable();

			while (names.hasMoreElements()) {
				try {
					// nextElement sits inside the try, so an entry that fails is skipped while the
					// loop goes on with the next name.
					Object name = names.nextElement();
					CustomClass custom_class = (CustomClass) custom_classes.get(name);

					cdkc.put(name, custom_class.getClassDefinition());

				} catch (Exception e) {
					// When failures are ignored, the entry is left out of the table and a warning
					// is recorded. Later lookups of that name then return null.
					if (ignore_custom_class_load_failures) {
						XCryptoConfigError x = new XCryptoConfigError("The custom classes that implement custom DES keys could not"
								+ " be retrieved. The application has been configured" + " to ignore this error.");
						EventRecorder.recordEvent((XCryptoConfigError) x.initCause(e));
					} else {
						// A rethrow here reaches the outer catch and is wrapped as a configuration
						// error, so one bad class fails the whole table.
						throw e;
					}
				}
			}

			return cdkc;

		} // try: custom classes retrieved
		catch (Exception e) {
			XCryptoConfigError x = new XCryptoConfigError("The custom classes that implement custom DES keys"
					+ " could not be retrieved.");
			throw (Exception) x.initCause(e);
		}

	}

	private Hashtable<String, Class> retrieveCustomPkiKeyClasses() throws Exception {
		try {
			ACustomClassSource src = CustomClassSourceFactory
					.getCustomClassSource(CryptoCfg.CUSTOM_PKI_KEY_CLASS_CATEGORY);
			Hashtable custom_classes = src.getAllCustomClassesByUniqueName();

			// map each unique name to its class definition
			Enumeration names = custom_classes.keys();

			Hashtable<String, Class> cpkc = new Hashtable<String, Class>();

			while (names.hasMoreElements()) {
				try {
					// Names in this category are assumed to be Strings. The typed table would
					// reject anything else at this cast.
					String name = (String) names.nextElement();
					CustomClass custom_class = (CustomClass) custom_classes.get(name);

					cpkc.put(name, custom_class.getClassDefinition());

				} catch (Exception e) {
					if (ignore_custom_class_load_failures) {
						XCryptoConfigError x = new XCryptoConfigError("The custom classes that implement custom PKI keys could not"
								+ " be retrieved. The application has been configured to" + " ignore this error.");
						EventRecorder.recordEvent((XCryptoConfigError) x.initCause(e));
					} else {
						throw e;
					}
				}
			}

			return cpkc;

		} // try: custom classes retrieved
		catch (Exception e) {
			XCryptoConfigError x = new XCryptoConfigError("The custom classes that implement custom PKI keys could not"
					+ " be retrieved.");
			throw (Exception) x.initCause(e);
		}

	}

	private Hashtable retrieveIbmPinConfigClasses() throws Exception {
		try {
			ACustomClassSource src = CustomClassSourceFactory
					.getCustomClassSource(CryptoCfg.CUSTOM_PIN_SCHEME_CLASS_CATEGORY);

			// The returned table holds CustomClass entries rather than classes.
			// getCustomIbmPinScheme resolves and instantiates them on each call.
			return src.getAllCustomClassesByUniqueName();

		} // try: custom classes retrieved
		catch (Exception e) {
			XCryptoConfigError x = new XCryptoConfigError("The custom classes that implement the "
					+ "IBM PIN schemes could not" + " be retrieved.");
			throw (Exception) x.initCause(e);
		}
	}

	/**
	 * Retrieves the IDs of any key spaces defined in the MCM.
	 * 
	 * @return Hashtable the MCM key space IDs, keyed by key space name, with the
	 *         key space ID as a <code>String</code> value.
	 */
	private Hashtable retrieveKeySpaceIds() throws XCrypto {
		// The retry manager bounds attempts by the OLTP query retry count, and handleException
		// decides whether an SQL error allows another attempt.
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		Hashtable key_space_ids = new Hashtable();

		try {
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			// Rows from a failed attempt stay in key_space_ids. A retry overwrites the same names,
			// so a partial earlier attempt leaves no stale duplicates for names that come back.
			while (r_mgr.shouldAttemptProcessing()) {
				try {
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call crypto_keyspace_scan}");

					// query the database
					if (!stmt.execute())
						throw new XCryptoConfigError("Keyspace retrieval through stored proc"
								+ " crypto_keyspace_scan failed");
					rs = stmt.getResultSet();

					// construct containers from result set returned
					while (rs.next()) {
						String keyspace_name = rs.getString(1);
						int keyspace_id = rs.getInt(2);

						// Ids are stored as decimal text, e.g. id 7 is stored as "7", which is the
						// form getKeySpaceId returns.
						key_space_ids.put(keyspace_name, String.valueOf(keyspace_id));
					}
					JdbcManager.commit(cn, stmt, rs);
				} // try: select successful
				catch (SQLException sql) {
					r_mgr.handleException(sql);
				} finally {
					// Cleanup runs after every attempt, so each retry opens a fresh connection.
					JdbcManager.cleanup(cn, stmt, rs);
				}
			} // while: attempting

			return key_space_ids;
		} catch (SQLException e) {
			throw new XCryptoDatabaseFailure(e, "Retrieving MCM key space definitions");
		}
	}

	/**
	 * Loads the custom PKI algorithm table in a single attempt with no retries. Any SQL error
	 * becomes a database failure.
	 */
	private Hashtable<CustomPkiAlgorithmId, PkiAlgorithmClasses> retrieveCustomPkiAlgorithms() throws XCrypto {
		Hashtable<CustomPkiAlgorithmId, PkiAlgorithmClasses> custom_pki_algos = new Hashtable<CustomPkiAlgorithmId, PkiAlgorithmClasses>();
		try {
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareCall("{call crypto_pki_cust_algos_get_all}");

				// query the database
				if (!stmt.execute())
					throw new XCryptoConfigError("Custom class retrieval for custom PKI algorithms through"
							+ " stored procedure crypto_pki_custom_algos_get_all failed.");
				rs = stmt.getResultSet();

				// construct containers from result set returned
				while (rs.next()) {
					String hsm_type = rs.getString(1);
					String custom_algo_name = rs.getString(2);
					String custom_public_key_class = rs.getString(3);
					String custom_private_key_class = rs.getString(4);

					// The HSM type text from the database is converted with getFromValue. A row
					// naming the same type and algorithm as an earlier row replaces it.
					CustomPkiAlgorithmId custom_pki_algo_id = new CustomPkiAlgorithmId(HsmType.getFromValue(hsm_type),
							custom_algo_name);
					PkiAlgorithmClasses pki_algo_classes = new PkiAlgorithmClasses(custom_private_key_class,
							custom_public_key_class);

					custom_pki_algos.put(custom_pki_algo_id, pki_algo_classes);
				}
				JdbcManager.commit(cn, stmt, rs);
			} // try: select successful
			finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}

			return custom_pki_algos;
		} // try: retrieve custom PKI algos
		catch (SQLException e) {
			throw new XCryptoDatabaseFailure(e, "Retrieving custom classes for custom PKI algorithms");
		}
	}

	private ADesKeyImplFactory getDesImplFactory(DesKeyContents contents) throws XCrypto {
		// This throws a configuration error if there is no crypto factory for the type, and an
		// implementation error if the factory has no DES key factory.
		ADesKeyImplFactory factory = getCryptoFactory(contents.getHsmType()).getDesKeyImplFactory();
		if (factory == null) {
			String msg = "No DES key implementation factory is configured for the HSM type: "
					+ contents.getHsmType().toString();
			throw new XCryptoImplError(msg, contents.getHsmType());
		}

		return factory;
	}

	private DesKeyContents getDesKeyContents(String name, DesKeyType type) throws XCrypto {
		DesKeyContents contents = getDesKeyContents(name);
		if (contents.getType() != type) {
			throw new XKeyTypeError(name, type, contents.getType());
		}
		return contents;
	}

	private DesKeyContents getDesKeyContents(String name) throws XCrypto {
		if (name == null)
			throw new XInvalidParameter("getDesKeyContents", "name", "null");

		DesKeyContents contents = new DesKeyContents(name);
		// The stored key must belong to the default HSM type. Keys of another type are rejected
		// even if a factory exists for their type.
		if (contents.getHsmType() != getDefaultHsmType()) {
			throw new XKeyHsmTypeError(contents.getName(), contents.getHsmType(), getDefaultHsmType());
		}

		return contents;
	}

	private AGenericKeyImplFactory getGenericKeyImplFactory(AKeyContents contents) throws XCrypto {
		AGenericKeyImplFactory factory = getCryptoFactory(contents.getHsmType()).getGenericKeyImplFactory();
		if (factory == null) {
			String msg = "No Generic key implementation factory is configured for the HSM type: "
					+ contents.getHsmType().toString();
			throw new XCryptoImplError(msg, contents.getHsmType());
		}

		return factory;
	}

	private GenericKeyContents getGenericKeyContents(String name, GenericKeyType type) throws XCrypto {
		GenericKeyContents contents = getGenericKeyContents(name);
		if (contents.getType() != type) {
			throw new XKeyTypeError(name, type, contents.getType());
		}
		return contents;
	}

	private GenericKeyContents getGenericKeyContents(String name) throws XCrypto {
		if (name == null)
			throw new XInvalidParameter("getGenericKeyContents", "name", "null");

		GenericKeyContents contents = new GenericKeyContents(name);
		// Same default HSM type restriction as for DES key contents.
		if (contents.getHsmType() != getDefaultHsmType()) {
			throw new XKeyHsmTypeError(contents.getName(), contents.getHsmType(), getDefaultHsmType());
		}

		return contents;
	}

	private APkiKeyImplFactory getImplFactory(APkiKeyPairContents contents) throws XCrypto {

		// Only hardware-based contents are supported. Software contents always end in
		// XSoftwareFailure.
		if (contents.isHardwareBased()) {
			PkiHardwareKeyPairContents hw_contents = (PkiHardwareKeyPairContents) contents;
			APkiKeyImplFactory factory = getCryptoFactory(hw_contents.getHsmType()).getPkiKeyImplFactory();
			if (factory == null) {
				throw new XCryptoImplError(
						"No PKI key implementation factory is configured for the HSM type: "
								+ hw_contents.getHsmType().toString() + ".", hw_contents.getHsmType());
			}

			return factory;
		}

		throw new XSoftwareFailure("Software-based PKI key implementation factories not supported yet.");
	}

	private APkiKeyPairContents getPkiKeyPairContents(String certificate_alias, boolean retrieve_cert_chain)
			throws XCrypto {
		// A null result means no key pair is stored under the alias. It is passed back to the
		// caller unchanged.
		APkiKeyPairContents contents = APkiKeyPairContents.retrieve(certificate_alias, retrieve_cert_chain);

		if (contents != null) {
			if (!contents.isHardwareBased())
				throw new XSoftwareFailure("Retrieving software-based PKI key pair contents not supported yet.");

			PkiHardwareKeyPairContents hw_contents = (PkiHardwareKeyPairContents) contents;
			// A stored hardware key pair for a different HSM type than the default is rejected.
			if (hw_contents.getHsmType() != getDefaultHsmType())
				throw new XKeyHsmTypeError("public/private key associated with certificate alias " + certificate_alias,
						hw_contents.getHsmType(), getDefaultHsmType());
		}

		return contents;
	}

	/**
	 * Builds the contents for a new public key. It validates the chain locally, then with the
	 * security manager, then classifies the key as hardware-based by looking for a trusted parent.
	 * Only hardware-based contents can be returned; every other path throws.
	 */
	private APkiKeyPairContents constructNewPublicKeyContents(String certificate_alias, int algorithm,
			String custom_algorithm_name, PkiHardwareKeyPairExtendedData extended_data,
			X509Certificate[] certificate_chain) throws XCrypto {
		verifyParameterNotNull("newPublicKey", "certificate_alias", certificate_alias);
		verifyParameterNotNull("newPublicKey", "certificate_chain", certificate_chain);

		// Every element is checked before the length check. A one-element chain holding null is
		// therefore reported as a null element, not as a chain that is too short.
		for (X509Certificate cert : certificate_chain) {
			if (cert == null) {
				throw new XInvalidInput("Parameter 'certificate_chain' may not contain any null elements.");
			}
			if (cert.getPublicKey() == null) {
				throw new XInvalidInput("All the certificates in parameter 'certificate_chain' must contain a public key.");
			}
		}

		// At least a leaf and one parent are required, because the hardware/software decision
		// below looks only at parents (index 1 and up).
		if (certificate_chain.length < 2) {
			throw new XInvalidInput("Parameter 'certificate_chain' must contain " + "at least two certificates.");
		}

		String pkcs7_cert_chain = null;
		try {
			// The chain is converted to PKCS#7 text because that is the form the security manager
			// validates. A conversion failure is reported as invalid input, with the stack trace
			// in the message.
			pkcs7_cert_chain = constructPKCS7ChainRepresentation(certificate_chain);
		} catch (PKCSException e) {
			throw new XInvalidInput("Parameter 'certificate_chain' could not be converted to a PKCS#7 certificate chain string" + ":"
					+ System.getProperty("line.separator") + Format.toStackBackTrace(e));
		}

		// This goes through the static configuration rather than this.getSecurityManager(), so the
		// security manager used may belong to a different CryptoCfg instance than this one.
		belvidor.realtime.sdk.ipc.SecurityManager security_mgr = CryptoManager.getStaticConfiguration()
				.getSecurityManager();

		belvidor.realtime.sdk.ipc.SecurityManager.CertChainValidationResult validation_result = null;
		try {
			validation_result = security_mgr.validateCertificate(pkcs7_cert_chain);
		} catch (XCannotConnectToCMS e) {
			throw new XCryptoCmsCommsFailure(e);
		}

		// A rejected chain is also surfaced as a communications failure. The full PKCS#7 text goes
		// into the message, and the details are left to the event log.
		if (!validation_result.isSuccessful()) {
			throw new XCryptoCmsCommsFailure(new CertificateException("Invalid certificate chain: " + pkcs7_cert_chain + "."
					+ "  Please see event log for more details."));
		}

		// The chain returned by validation is used from here on, not the caller's array. Parent
		// aliases are read from it, and it is what gets stored in the contents.
		CertificateContainer[] validated_chain = validation_result.getCertificateChain();

		// The public key is hardware-based if a certificate further up the
		// certificate chain has a public key that is trusted by the HSM. The
		// first such certificate, starting from the immediate parent, is used.

		int trusted_hw_parent_cert_index = -1;
		String trusted_hw_parent_cert_crypto_values = null;
		// The loop starts at index 1 because index 0 is the certificate being registered. Only its
		// ancestors can supply a trusted hardware parent, and the nearest qualifying ancestor wins
		// because of the break.
		for (int i = 1; i < validated_chain.length; i++) {
			CertificateContainer container = validated_chain[i];

			// no point constructing a PKI key if the parent certificate does
			// not have an alias
			if (container.getAlias() != null) {
				PkiPublicKey public_key = null;
				try {
					// Passing false skips fetching the parent's own chain. Only its hardware flag,
					// trust flag and crypto values are needed here.
					public_key = getPublicKeyIfExists(container.getAlias(), false);
				} catch (APkiKeyPairContents.XSoftwareBasedKeyPairsUnsupported e) {
					// software-based key pairs are skipped
					continue;
				}

				// All three conditions must hold. A stored hardware key that the HSM does not
				// trust cannot anchor the new key, so the search moves on to the next ancestor.
				if (public_key != null && public_key.isHardwareBased() && public_key.isTrustedByHsm()) {
					trusted_hw_parent_cert_crypto_values = public_key.getHardwareKeyPairContents().getCryptoValues();
					trusted_hw_parent_cert_index = i;
					break;
				}
			}
		}

		// Hardware-based is decided only by finding a trusted parent. If no ancestor qualifies,
		// the method always ends in the software branch below and throws.
		boolean hardware_based = (trusted_hw_parent_cert_crypto_values != null);

		// construct a key pair contents of the appropriate type
		APkiKeyPairContents contents = null;
		if (hardware_based) {
			// The new contents get the default HSM type rather than the parent's HSM type. The -1
			// and the trailing null and false are passed as shown and are not derived here.
			PkiHardwareKeyPairContents hw_contents = new PkiHardwareKeyPairContents(certificate_alias, true, algorithm,
					-1, custom_algorithm_name, getDefaultHsmType(), extended_data, null, validated_chain, false);

			// record the crypto values and index of the trusted parent
			// certificate
			hw_contents.setTrustedParentCertCryptoValues(trusted_hw_parent_cert_crypto_values);
			hw_contents.setTrustedParentCertIndex(trusted_hw_parent_cert_index);
			contents = hw_contents;
		}
		// software-based contents
		else {
			throw new XSoftwareFailure("Software-based public keys are not supported yet.");
		}

		return contents;

	}

	private String constructPKCS7ChainRepresentation(java.security.cert.X509Certificate[] x509_cert_chain)
			throws PKCSException {

		// The cast relies on every element actually being the iaik X509Certificate subtype. The
		// public callers only pass iaik arrays.
		PKCS7CertList pkcs7cl = new PKCS7CertList();
		pkcs7cl.setCertificateList((X509Certificate[]) x509_cert_chain);
		// The Base64 body is wrapped in PKCS #7 armour lines, each ending in a newline, to give
		// the text form sent to the security manager.
		String pkcs7_cert_chain = "-----BEGIN PKCS #7 SIGNED DATA-----\n"
				+ Base64.byteArrayToBase64(pkcs7cl.toByteArray(), true) + "-----END PKCS #7 SIGNED DATA-----\n";
		return pkcs7_cert_chain;
	}

	// private methods
	// only null is checked here, not whether the object is empty
	private void verifyParameterNotNull(String method_name, String parameter_name, Object parameter) {
		// XInvalidParameter is thrown without being declared, so it escapes every public method as
		// an unchecked failure. The method name in it is qualified with this class name.
		if (parameter == null) {
			String class_name = CryptoCfg.class.getName();
			method_name = class_name + "." + method_name;
			throw new XInvalidParameter(method_name, parameter_name, "null");
		}
	}

	/**
	 * Holds the unique names of the custom classes that implement one custom PKI algorithm. The
	 * names are resolved to classes through custom_pki_key_classes at lookup time. Either name may
	 * be null when the database row leaves that side unset.
	 */
	private static class PkiAlgorithmClasses {
		private String private_key_custom_class;
		private String public_key_custom_class;

		/**
		 * The parameter order is private, then public. The caller reads the database columns in
		 * the opposite order (3 is public, 4 is private), so keep the two in step when changing
		 * either.
		 */
		public PkiAlgorithmClasses(String private_key_custom_class, String public_key_custom_class) {
			this.private_key_custom_class = private_key_custom_class;
			this.public_key_custom_class = public_key_custom_class;
		}

		public String getPrivateKeyCustomClassName() {
			return this.private_key_custom_class;
		}

		public String getPublicKeyCustomClassName() {
			return this.public_key_custom_class;
		}
	}

	/**
	 * Key for the custom PKI algorithm table. A custom algorithm name is only unique within one
	 * HSM type, so the HSM type is part of the identity.
	 */
	private static class CustomPkiAlgorithmId {
		private HsmType hsm_type;
		private String custom_algorithm_name;

		public CustomPkiAlgorithmId(HsmType hsm_type, String custom_algorithm_name) {
			this.hsm_type = hsm_type;
			this.custom_algorithm_name = custom_algorithm_name;
		}

		@Override
		public int hashCode() {
			// The hash mixes the algorithm name with the HSM type's ordinal, e.g. a name hashing
			// to 1000 on an HSM type with ordinal 2 gives 31 * 1000 + 2 = 31002. Both fields must
			// be non-null, because both hashCode and equals dereference them.
			return 31 * custom_algorithm_name.hashCode() + hsm_type.ordinal;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;

			if (obj instanceof CustomPkiAlgorithmId) {
				CustomPkiAlgorithmId other = (CustomPkiAlgorithmId) obj;

				// This must stay consistent with hashCode: two ids are equal only when both the
				// HSM type and the algorithm name match. Lookups in custom_pki_algorithms rely on
				// that, since callers build a fresh id for each query.
				return this.hsm_type.equals(other.hsm_type) && this.custom_algorithm_name.equals(other.custom_algorithm_name);
			}

			return false;
		}
	}

}
