package belvidor.realtime.sdk.crypto;

import iaik.x509.X509Certificate;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Trace;

/**
 * @summary Manages keys
 */
public class CryptoManager extends Object {

	/**
	 * Category used to distinguish the custom HSM implementation factory class when specifying additional data for
	 * the custom instantiation of the HSM.
	 */
	public static final String CUSTOM_HSM_FACTORY_CLASS_CATEGORY = "HSM FACTORY";
	/**
	 * Category used to distinguish the custom IBM PIN scheme implementation factory class when specifying additional data for
	 * the custom instantiation of the IBM PIN scheme.
	 */
	public static final String CUSTOM_PIN_SCHEME_CLASS_CATEGORY = "IBM PIN SCHEME";
	/**
	 * Category used to distinguish the custom des key implementation factory class when specifying additional data for
	 * the custom instantiation of the des key.
	 */
	public static final String CUSTOM_DES_KEY_CLASS_CATEGORY = "CUSTOM DES KEY";

	/**
	 * Category used to distinguish the custom pki key implementation factory class when specifying additional data for
	 * the custom instantiation of the pki key.
	 */
	public static final String CUSTOM_PKI_KEY_CLASS_CATEGORY = "CUSTOM PKI KEY";

	/**
	 * Crypto sdk config
	 */
	private static ConfigManager config_mgr = null;
	private static ConfigManager.ConfigSet current_config = null;
	private static CryptoCfgManager crypto_cfg_mgr = null;

	/* static initialization */
	static {
		try {
			// The ConfigManager must exist before anything else, because both the CryptoCfgManager
			// lookup and resync() read from config_mgr.
			config_mgr = new ConfigManager();
			// Fetched once and kept for the life of the class, so every static method below works
			// on this same instance.
			crypto_cfg_mgr = (CryptoCfgManager) config_mgr.getConfig(new CryptoCfgManager());
			// Runs while current_config is still null, so the first call builds the initial config
			// set from nothing. It must come before the CryptoCfg lookup, which reads
			// current_config.
			resync();
			// If resync() left current_config null, this line throws, and the catch below swallows
			// it before the flag is set.
			CryptoCfg crypto_cfg = (CryptoCfg)current_config.getConfig(CryptoCfg.class);
			// Set only after every earlier step has succeeded. Code that reads this flag can
			// therefore tell whether the static setup completed.
			crypto_cfg.setStaticallyInitialized(true);
		} catch (Exception e) {
			// Exceptions are recorded and printed, not rethrown, so class loading still succeeds.
			// Any field not yet assigned stays null, and later calls that go through it throw
			// NullPointerException.
			EventRecorder.recordEvent(e);
			System.out.println("Error initializing Crypto:");
			e.printStackTrace();
		}
	}

	/**
	 * Constructors
	 */
	 public CryptoManager() {
	 	
	 } //Constructor
	  
	/**
	 * Get the static crypto configuration.
	 * </p>
	 * Any updates to the returned configuration will be reflected in the subsequently created resources (e.g. ACryptoFactory). 
	 * </p>
	 * In other words, existing resources are not affected by changes to the crypto configuration.
	 * 
	 * @return the static crypto configuration
	 */
	public static CryptoCfgManager getStaticConfiguration() {
		// Allow the client to get hold of the actual configuration (not a copy). 
		// This is intentional, as copies of ACryptoFactory type objects are not allowed, 
		// unless the client is a managed object itself, in which case copies by reference are allowed. 
		// Therefore, we can still control copies to ACryptoFactory itself while enabling the flexibility 
		// of the client being able to create multiple instances of ACryptoFactory object and cache them 
		// for performance improvements. 

		return crypto_cfg_mgr;
	}

	/* ***************** Trace Functions ****************** */

	/**
	 * Resync the cached config with the new config.
	 * 
	 * @throws Exception
	 *             if the config was unable to be read.
	 */
	public static void resync() throws Exception {
		// Builds the new set from the current one. On the very first call current_config is null.
		ConfigManager.ConfigSet new_config = config_mgr.getNewConfigSet(current_config);
		// The new set takes over from the old one before it becomes visible to other code.
		new_config.replace(current_config);
		// Assigned only after both steps above succeed. If either throws, current_config keeps its
		// previous value.
		current_config = new_config;
	}

	/**
	 * Interpret a trace command received from a particular {@link IEndpoint}.
	 * 
	 * @param param
	 *            The command parameter
	 * @param ep
	 *            The IEndpoint that sent the command
	 *            
	 */
	public final static void processTraceCommand(String param, IEndpoint ep) {
		// Read once and used by the ON, OFF, CLEAR and ? branches. A null param throws
		// NullPointerException at the first comparison, and no reply is sent.
		Trace hsm_trace = getStaticConfiguration().getTrace();
		
		// Commands match case-insensitively, so "on", "On" and "ON" all behave the same.
		if (param.equalsIgnoreCase("ON")) {
			hsm_trace.start();
			// "OK" is sent only after the trace action returns. If the action throws, the endpoint
			// gets no reply.
			ep.send("OK");
			// internal client (toolkit) request to end the trace
		} else if (param.equalsIgnoreCase("OFF")) {
			hsm_trace.stop();
			ep.send("OK");
			// internal client (root message/endpoint) request to clear the
			// trace
		} else if (param.equalsIgnoreCase("CLEAR")) {
			hsm_trace.clear();
			ep.send("OK");
			// internal client (toolkit) request to create a new trace file
		} else if (param.equalsIgnoreCase("NEW")) {
			// This branch looks the trace up again through the configuration instead of using
			// hsm_trace.
			getStaticConfiguration().getTrace().startNew();
			ep.send("OK");
		} else if (param.equalsIgnoreCase("?")) {
			// A query only: it reports the current state and does not change it.
			ep.send((hsm_trace.isTracing() ? "ON" : "OFF"));
			// unknown instruction
		} else {
			// Any text not matched above, including an empty string, gets this reply and leaves
			// the trace unchanged.
			ep.send("UNKNOWN PARAMETER");
		}
	}

	/**
	 * Get the Belvidor HSM Trace.
	 * 
	 * @return The Trace
	 */
	public static Trace getTrace() {
		// Returns the same Trace that processTraceCommand controls, so starting or stopping it
		// there is visible here.
		return crypto_cfg_mgr.getTrace();
	}

	/* ***************** New Key Functions ****************** */

	/**
	 * Create a new KEK.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, typically an MFK. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.) DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// Like every delegating method in this class, this relies on the static initializer having
		// set crypto_cfg_mgr. If that failed, the call throws NullPointerException.
		return crypto_cfg_mgr.newKek(name, parent_name, length, parity, domain, is_volatile, variant_type);
	}

	/**
	 * Create a new KEK.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *             The name of the parent key, typically an MFK. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 * @throws XCrypto
	 */
	@Deprecated
	public static DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newKek(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new KEK.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, typically an MFK. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param storage_scheme
	 *            The key storage scheme. StorageScheme.STORAGE_NOT_APPLICABLE is not acceptable.
	 *            
	 * @return The newly created key object.
	 * 
	 * @throws XCrypto
	 *             if there was any error during the creation process.
	 */
	@Deprecated
	public static DesKek newKek(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme) throws XCrypto {
		// storage_scheme is a plain int and is passed through unchecked; checking its range is
		// left to the CryptoCfgManager.
		return crypto_cfg_mgr.newKek(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, storage_scheme);
	}

	/**
	 * Create a new KWP.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, typically an MFK. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param pin_block_format
	 *            The default pin block format (ISO0, etc.). PinBlockFormat.PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
	 *            acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// The PIN block format sets the key's default; PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
		// accepted.
		return crypto_cfg_mgr.newKwp(name, parent_name, length, parity, domain, pin_block_format, is_volatile, variant_type);
	}

	/**
	 * Create a new KWP.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, typically an MFK. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param pin_block_format
	 *            The default pin block format (ISO0, etc.). PinBlockFormat.PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
	 *            acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @return the newly created key object
	 * @throws XCrypto
	 */
	@Deprecated
	public static DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newKwp(name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new IBM PVV KVP.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// Here parent_name may be null, unlike for a KEK or KWP; the javadoc states when that is
		// allowed.
		return crypto_cfg_mgr.newKvpIbm(name, parent_name, length, parity, is_volatile, variant_type);
	}

	/**
	 * Create a new IBM PVV KVP
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 * @throws XCrypto
	 */
	@Deprecated
	public static DesKvpIbm newKvpIbm(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newKvpIbm(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new Visa PVV KVP.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// The declared return type is the general DesKey, not a Visa-specific type.
		return crypto_cfg_mgr.newKvpVisa(name, parent_name, length, parity, is_volatile, variant_type);
	}

	/**
	 * Create a new Visa PVV KVP.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKey newKvpVisa(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newKvpVisa(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new KVC. The key value defaults to all zeros.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KPEK. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// The parent named here is a KPEK, not a KM.
		return crypto_cfg_mgr.newKvc(name, parent_name, length, parity, is_volatile, variant_type);
	}

	/**
	 * Create a new KVC.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KPEK. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKvc newKvc(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newKvc(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new KWA.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.newKwa(name, parent_name, length, parity, domain, is_volatile, variant_type);
	}

	/**
	 * Create a new KWA.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newKwa(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new KWA.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param key_type_specific_info
	 *            The internal representation depending on the key type.
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */

	@Deprecated
	public static DesKwa newKwa(String name, String parent_name, DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, int key_type_specific_info) throws XCrypto {
		// The call passes the same arguments as the eight-parameter overload, plus
		// key_type_specific_info.
		return crypto_cfg_mgr.newKwa(name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type, key_type_specific_info);
	}
	
	/**
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param bdk_name
	 * 			  The name of the parent key, BDK.
	 * @param iksn
	 * 			  The initial key sequence number of the IPEK
	 * 
	 * @return the newly created key object
	 * 
	 * @throws XCrypto
	 *            if there was any error during the creation process
	 */

	@Deprecated
	public static DesIpek newIpek(String name, String bdk_name, String iksn) throws XCrypto {
		// The parent BDK is named here. The overload below takes the BDK object itself.
		return crypto_cfg_mgr.newIpek(name, bdk_name, iksn);
	}

	/**
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param bdk
	 * 			  The DesBdk object.
	 * @param iksn
	 * 			  The initial key sequence number of the IPEK
	 * 
	 * @return the newly created key object
	 * 
	 * @throws XCrypto
	 *            if there was any error during the creation process
	 */

	@Deprecated
	public static DesIpek newIpek(String name, DesBdk bdk, String iksn) throws XCrypto {
		// Takes an already retrieved DesBdk instead of looking it up by name.
		return crypto_cfg_mgr.newIpek(name, bdk, iksn);
	}

	/**
	 * Create a new IPEK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, BDK. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param storage_scheme
	 *            The type of storage scheme used to secure the key.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param extended_data
	 * 		  	  The IPEK extended data containing the key name and KSN.  
	 * 
	 * @return The newly created key object
	 * 
	 * @throws XCrypto
	 *             if an error occurs while creating the IPEK
	 */
	@Deprecated
	public static DesIpek newIpek(String name, String parent_name, DesKeyLength length, Parity parity, 
			HsmType hsm_type, DesKeyVariant variant_type,
			int storage_scheme, DesKeyExtendedData extended_data) throws XCrypto {
		// extended_data carries the IPEK's key name and KSN. Every argument is passed through as
		// given.
		return crypto_cfg_mgr.newIpek(name, parent_name, length, parity, hsm_type, variant_type, storage_scheme, extended_data);
	}
	
	/**
	 * Create a new BDK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.newBdk(name, parent_name, length, parity, is_volatile, variant_type);
	}

	/**
	 * Create a new BDK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new BDK. For use with the AMEX key management scheme only
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param ipek_length
	 *            The length of the derived IPEK (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type, DesKeyLength ipek_length) throws XCrypto {
		// ipek_length is the last argument here but comes after variant_type in the delegated
		// call. It sets the length of the IPEKs derived from this BDK.
		return crypto_cfg_mgr.newBdk(name, parent_name, length, parity, is_volatile, variant_type, ipek_length);
	}

	/**
	 * Create a new BDK. For use with the AMEX key management scheme only.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param ipek_length
	 *            The length of the derived IPEK (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesBdk newBdk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, DesKeyLength ipek_length) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newBdk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type, ipek_length);
	}

	/**
	 * Create a new CAK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.newCak(name, parent_name, length, parity, is_volatile, variant_type);
	}

	/**
	 * Create a new CAK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesCak newCak(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newCak(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new EMK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesEmk newEmk(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// EMK creation is only offered in this form, with the HSM type given explicitly.
		return crypto_cfg_mgr.newEmk(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new ECK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type) throws XCrypto {
		// For an ECK, parent_name must not be null; it may equal name.
		return crypto_cfg_mgr.newEck(name, parent_name, length, parity, is_volatile, variant_type);
	}

	/**
	 * Create a new ECK
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key. It can be the same as the name. null is not acceptable.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param is_volatile
	 *            Wether the key is volatile
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesEck newEck(String name, String parent_name, DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type) throws XCrypto {
		// Same as the overload above, except that the HSM type is given explicitly.
		return crypto_cfg_mgr.newEck(name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	/**
	 * Create a new View key of type VIEW_KEY_TYPE_CUSTOM.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param key_type
	 *            The key type of the new key.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param pin_block_format
	 *            The default pin block format (ISO0, etc.). PinBlockFormat.PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
	 *            acceptable.
	 * @param is_volatile
	 *            The key persistence (volatile or not).
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param key_class_name
	 *            The name of the custom key class against which the new key should be created. This name should
	 *            match one of those returned by getSupportedCustomKeyNames()
	 *            
	 * @return the newly created key object
	 *
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType key_type, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type, String key_class_name)
			throws XCrypto {
		// Passes null for custom_key_data, so the key class receives no additional
		// "category=info;" entries.
		return newCustomDesKey(name, parent_name, length, key_type, parity, domain, pin_block_format, is_volatile, variant_type, key_class_name, null);
	}

	/**
	 * Create a new View key of type VIEW_KEY_TYPE_CUSTOM.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param key_type
	 *            The key type of the new key.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param pin_block_format
	 *            The default pin block format (ISO0, etc.). PinBlockFormat.PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
	 *            acceptable.
	 * @param is_volatile
	 *            The key persistence (volatile or not).
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param key_class_name
	 *            The name of the custom key class against which the new key should be created. This name should
	 *            match one of those returned by getSupportedCustomKeyNames()
	 *            
	 * @return the newly created key object
	 *
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType key_type, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type, String key_class_name)
			throws XCrypto {
		// Same as above: null custom_key_data, with the HSM type given explicitly.
		return newCustomDesKey(name, parent_name, length, key_type, parity, domain, pin_block_format, is_volatile, hsm_type, variant_type, key_class_name, null);
	}

	/**
	 * Create a new View key of type VIEW_KEY_TYPE_CUSTOM.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param key_type
	 *            The key type of the new key.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param pin_block_format
	 *            The default pin block format (ISO0, etc.). PinBlockFormat.PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
	 *            acceptable.
	 * @param is_volatile
	 *            The key persistence (volatile or not).
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param key_class_name
	 *            The name of the custom key class against which the new key should be created. This name should
	 *            match one of those returned by getSupportedCustomKeyNames()
	 * @param custom_key_data
	 *            Any additional data required for the key creation in a specific key class. Specify them in the
	 *            format: <C>category=info;</C>
	 * @return the newly created key object
	 *
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType key_type, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type,
			String key_class_name, String custom_key_data) throws XCrypto {
		// key_class_name should be one of the names from getSupportedCustomKeyNames(); matching it
		// to a class is left to the CryptoCfgManager.
		return crypto_cfg_mgr.newCustomDesKey(name, parent_name, length, key_type, parity, domain, pin_block_format, is_volatile, variant_type, key_class_name, custom_key_data);
	}

	/**
	 * Create a new View key of type VIEW_KEY_TYPE_CUSTOM.
	 * 
	 * @param name
	 *            The key name. Limited to 64 characters.
	 * @param parent_name
	 *            The name of the parent key, KM. Can be null if hsm_type is not applicable or if parent key is
	 *            SOFTWARE.
	 * @param length
	 *            The length of the key value (one, double, etc.). DesKeyLength.LEN_NOT_APPLICABLE is not acceptable.
	 * @param key_type
	 *            The key type of the new key.
	 * @param parity
	 *            The odd/even parity. Parity.PARITY_NOT_APPLICABLE is not acceptable.
	 * @param domain
	 *            The domain for the key (encryption, pvv, etc.). DesKeyDomain.DOMAIN_NOT_APPLICABLE is not acceptable.
	 * @param pin_block_format
	 *            The default pin block format (ISO0, etc.). PinBlockFormat.PIN_BLOCK_FORMAT_NOT_APPLICABLE is not
	 *            acceptable.
	 * @param is_volatile
	 *            The key persistence (volatile or not).
	 * @param variant_type
	 *            The DES key component type (PRIVATE or PUBLIC)
	 * @param hsm_type
	 *            The type of HSM for which the key is to be created.
	 * @param key_class_name
	 *            The name of the custom key class against which the new key should be created. This name should
	 *            match one of those returned by getSupportedCustomKeyNames()
	 * @param custom_key_data
	 *            Any additional data required for the key creation in a specific key class. Specify them in the
	 *            format: <C>category=info;</C>
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length, DesKeyType key_type, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant_type,
			String key_class_name, String custom_key_data) throws XCrypto {
		// In this overload hsm_type comes before variant_type, the same order as the other
		// HSM-typed variants.
		return crypto_cfg_mgr.newCustomDesKey(name, parent_name, length, key_type, parity, domain, pin_block_format, is_volatile, hsm_type, variant_type, key_class_name, custom_key_data);
	}

	/**
	 * Create or update a public key certificate
	 * 
	 * @param certificate_alias
	 *            the certificate alias
	 * @param certificate_chain
	 *            the set of X509 certificates in the certificate chain of the PKI key. The first X509Certificate in the
	 *            array is for the key itself and subsequent X509Certificates make up the Certification Authority
	 *            hierarchy, each containing the public key for verifying the signing certificate. When generating a new
	 *            HSM key the <CODE>certificate_chain</CODE> parameter should be null or an array of length 0.
	 *            
	 * @return the newly created certificate object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	public static PkiPublicKey newPublicKey(String certificate_alias, X509Certificate[] certificate_chain) throws XCrypto {
		// A null or empty chain means a new HSM key. Otherwise element 0 is the key's own
		// certificate and later elements form the issuing chain.
		return crypto_cfg_mgr.newPublicKey(certificate_alias, certificate_chain);

	}

	/**
	 * Create a new public key of type PKI_KEY_CUSTOM.
	 * 
	 * @param certificate_alias
	 *            The certificate alias (object label)
	 * @param custom_algorithm_name
	 *            The name of the custom key class against which the new key should be created. This name should match one
	 *            of those returned by <CODE>getSupportedCustomKeyNames()</CODE>
	 * @param extended_data
	 *            The HSM dependent extra data required to generate the key. For example, in an IBM HSM we need to provide
	 *            this data to generate an IBM CLEAR pair.
	 *            </p>
	 *            <B>Note:</B> The extended data is provided as a list of "category=value;" entries where category
	 *            identifies the group the data belongs to (eg "IBM CLEAR") and the value is the data required for that
	 *            scheme (eg "K79=POS, KPE=POS, KEK=NONE").
	 *            </p>
	 *            <B>Note:</B> If no extended data is required this parameter can be empty.
	 * @param certificate_chain
	 *            the set of X509 certificates in the certificate chain of the PKI key. The first X509Certificate in the
	 *            array is for the key itself and subsequent X509Certificates make up the Certification Authority
	 *            hierarchy, each containing the public key for verifying the signing certificate. When generating
	 *            <u>port-based public keys</u> the certificate_chain parameter should be null or an array of length 0.
	 *            
	 * @return the newly created key object
	 *            
	 * @throws XCrypto
	 *             if there was any error during the creation process
	 */
	@Deprecated
	public static PkiPublicKey newCustomPublicKey(String certificate_alias, String custom_algorithm_name, PkiHardwareKeyPairExtendedData extended_data, X509Certificate[] certificate_chain) throws XCrypto {
		// extended_data carries the "category=value;" entries, for example "IBM CLEAR" with its
		// value.
		return crypto_cfg_mgr.newCustomPublicKey(certificate_alias, custom_algorithm_name, extended_data, certificate_chain);
	}

	/* ****************** Get Key Functions ************************************************* */

	/**
	 * Retrieve a KEK.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKek getKek(String name) throws XCrypto {
		// Returns null when no key with this name exists, instead of throwing.
		return crypto_cfg_mgr.getKek(name);
	}

	/**
	 * Retrieve a key file that was marked as volatile.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKek getVolatileKek(String name) throws XCrypto {
		// Looks up the volatile copy; a missing key again gives null.
		return crypto_cfg_mgr.getVolatileKek(name);
	}

	/**
	 * Retrieve a KWP.
	 * 
	 * @param name
	 *            the name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKwp getKwp(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getKwp(name);
	}

	/**
	 * Retrieve a volatile KWP.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKwp getVolatileKwp(String name) throws XCrypto {
		// Returns null when no volatile key with this name exists.
		return crypto_cfg_mgr.getVolatileKwp(name);
	}

	/**
	 * Retrieve any IBM PIN Scheme KVP
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKvpIbm getKvpIbm(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getKvpIbm(name);
	}

	/**
	 * Retrieve a key file that was marked as volatile.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKvpIbm getVolatileKvpIbm(String name) throws XCrypto {
		// Returns null when no volatile key with this name exists.
		return crypto_cfg_mgr.getVolatileKvpIbm(name);
	}

	/**
	 * Retrieve any Visa PIN scheme KVP
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	static DesKvpVisa getKvpVisa(String name) throws XCrypto {
		// Package-private, so it can be called only from this package.
		return crypto_cfg_mgr.getKvpVisa(name);
	}

	/**
	 * Retrieve a KVC.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKvc getKvc(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getKvc(name);
	}

	/**
	 * Retrieve a volatile KVC.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKvc getVolatileKvc(String name) throws XCrypto {
		// Returns null when no volatile key with this name exists.
		return crypto_cfg_mgr.getVolatileKvc(name);
	}

	/**
	 * Retrieve a KWA.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKwa getKwa(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getKwa(name);
	}

	/**
	 * Retrieve a volatile KWA.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKwa getVolatileKwa(String name) throws XCrypto {
		// Returns null when no volatile key with this name exists.
		return crypto_cfg_mgr.getVolatileKwa(name);
	}

	/**
	 * Retrieve a BDK.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesBdk getBdk(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getBdk(name);
	}

	/**
	 * Retrieve a volatile BDK.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesBdk getVolatileBdk(String name) throws XCrypto {
		// Returns null when no volatile key with this name exists.
		return crypto_cfg_mgr.getVolatileBdk(name);
	}

	/**
	 * Retrieve a CAK and its configured group id
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	static DesCak getCak(String name) throws XCrypto {
		// Package-private, like getKvpVisa.
		return crypto_cfg_mgr.getCak(name);
	}

	/**
	 * Retrieve a CAK group given the group id
	 * 
	 * @param name
	 *            group id
	 * @return key group
	 * @throws XCrypto
	 *             if unable to retrieve the key
	 */
	@Deprecated
	public static DesCakGroup getCakGroup(String name) throws XCrypto {
		// The argument is a group id, not a key name.
		return crypto_cfg_mgr.getCakGroup(name);
	}

	/**
	 * Retrieve a EMK and its configured group id
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesEmk getEmk(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getEmk(name);
	}

	/**
	 * Retrieve an EMK group given the group id
	 * 
	 * @param name
	 *            group id
	 * @return key group
	 * @throws XCrypto
	 *             if unable to retrieve the key
	 */
	@Deprecated
	public static DesEmkGroup getEmkGroup(String name) throws XCrypto {
		// The argument is a group id.
		return crypto_cfg_mgr.getEmkGroup(name);
	}

	/**
	 * Retrieve a ECK and its configured group id
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesEck getEck(String name) throws XCrypto {
		// Returns null when no key with this name exists.
		return crypto_cfg_mgr.getEck(name);
	}

	/**
	 * Retrieve an ECK group given the group id
	 * 
	 * @param name
	 *            group id
	 * @return key group
	 * @throws XCrypto
	 *             if unable to retrieve the key
	 */
	@Deprecated
	public static DesEckGroup getEckGroup(String name) throws XCrypto {
		// The argument is a group id.
		return crypto_cfg_mgr.getEckGroup(name);
	}

	/**
	 * Retrieve a Visa KVP and its configured group id
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKvpVisaGroup getKvpVisaGroup(String name) throws XCrypto {
		// Returns the group object, not a single key.
		return crypto_cfg_mgr.getKvpVisaGroup(name);
	}

	/**
	 * Retrieve a custom key.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @param class_name
	 *            The name of the custom key class. This name should match one of those returned by
	 *            getSupportedCustomKeyNames()
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKey getCustomDesKey(String name, String class_name) throws XCrypto {
		// class_name picks which configured custom key class interprets the stored key.
		return crypto_cfg_mgr.getCustomDesKey(name, class_name);
	}

	/**
	 * Retrieve a volatile custom key.
	 * 
	 * @param name
	 *            The name of the key to retrieve
	 * @param class_name
	 *            The name of the custom key class. This name should match one of those returned by
	 *            getSupportedCustomKeyNames()
	 *            
	 * @return the key representation of the retrieved key. Returns null if the key does not exists.
	 * 
	 * @throws XCrypto
	 *             if there was any error retrieving the key
	 */
	@Deprecated
	public static DesKey getVolatileCustomDesKey(String name, String class_name) throws XCrypto {
		// The volatile counterpart of getCustomDesKey.
		return crypto_cfg_mgr.getVolatileCustomDesKey(name, class_name);
	}

	/**
	 * Get the class names of configured custom keys
	 * 
	 * @return a list of strings containing the class name of the configured custom keys
	 */
	@Deprecated
	public static String[] getSupportedCustomKeyNames() {
		// These are the names that newCustomDesKey and getCustomDesKey accept as a class name.
		return crypto_cfg_mgr.getSupportedCustomKeyNames();
	}

	/**
	 * Get a PKI public key
	 * 
	 * @param certificate_alias
	 *            The certificate alias
	 * @param retrieve_cert_chain
	 *            Whether to get the full certificate chain along with the key
	 * @return the PKI public key
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static PkiPublicKey getPublicKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		// This variant is documented to throw when the key is absent. getPublicKeyIfExists returns
		// null instead.
		return crypto_cfg_mgr.getPublicKey(certificate_alias, retrieve_cert_chain);
	}

	/**
	 * Get a PKI public key if exists
	 * 
	 * @param certificate_alias
	 *            The certificate alias
	 * @param retrieve_cert_chain
	 *            Whether to get the full certificate chain along with the key
	 * @return the PKI public key. Returns null if the key does not exists
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static PkiPublicKey getPublicKeyIfExists(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		// Returns null for a missing alias rather than throwing.
		return crypto_cfg_mgr.getPublicKeyIfExists(certificate_alias, retrieve_cert_chain);
	}

	/**
	 * Get a PKI private key
	 * 
	 * @param certificate_alias
	 *            The certificate alias
	 * @param retrieve_cert_chain
	 *            Whether to get the full certificate chain along with the key
	 * @return the PKI private key
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static PkiPrivateKey getPrivateKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		// Setting retrieve_cert_chain to false fetches the key without its certificate chain.
		return crypto_cfg_mgr.getPrivateKey(certificate_alias, retrieve_cert_chain);
	}
	
	/**
	 * Get a custom PKI public key.
	 * 
	 * @param certificate_alias
	 *            The certificate alias
	 * @param retrieve_cert_chain
	 *            Whether to get the full certificate chain along with the key
	 * @return the PKI public key
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static PkiPublicKey getCustomPublicKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.getCustomPublicKey(certificate_alias, retrieve_cert_chain);
	}

	/**
	 * Get a custom PKI private key
	 * 
	 * @param certificate_alias
	 *            The certificate alias
	 * @param retrieve_cert_chain
	 *            Whether to get the full certificate chain along with the key
	 * @return the PKI private key
	 * @exception XCrypto
	 *                if there was any error retrieving the key
	 */
	@Deprecated
	public static PkiPrivateKey getCustomPrivateKey(String certificate_alias, boolean retrieve_cert_chain) throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.getCustomPrivateKey(certificate_alias, retrieve_cert_chain);
	}

	/* ****************** Other Functions ************************************************* */

	/**
	 * Get a connection to the HSM Service
	 *
	 * Obtain the comms connection to the hsm service for further external communication with it. Care should be taken
	 * so that the crypto factory does not also use the connection. The recommended usage of this connection, so that
	 * the crypto factory cannot use it, is to release it back to the crypto factory for management once its job has
	 * been done.
	 *
	 * <B>NOTE:</B> The hsm service will be started if not already running. Any code that connects must ensure it
	 * leaves the hsm service running for other connections and for the subsequent library switches.
	 *
	 * @return A live connection to the hsm service
	 *
	 * @see ICryptoConnection
	 * @see ACryptoFactory#releaseConnection(belvidor.realtime.sdk.crypto.ICryptoConnection)
	 *
	 * @throws XCryptoCommsFailure
	 *             if failed to connect and the hsm service doesn't respond
	 */
	@Deprecated
	public static ICryptoConnection getConnectionToHsmService() throws XCryptoCommsFailure {
		// The caller owns the returned connection until it hands it back through
		// ACryptoFactory.releaseConnection. It must not leave the HSM service stopped.
		return crypto_cfg_mgr.getConnectionToHsmService();
	}

	/**
	 * Get the address of the HSM service
	 * 
	 * @return the address of the HSM service
	 * 
	 * @exception XCrypto if there was any error getting the data
	 */
	@Deprecated
	public static String getHsmServiceAddress() throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.getHsmServiceAddress();
	}

	/**
	 * Get the port of the HSM service
	 * 
	 * @return the port number of the HSM service
	 * @exception XCrypto if there was any error getting the data
	 */
	@Deprecated
	public static int getHsmServicePort() throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.getHsmServicePort();
	}
	
	/**
	 * Returns the short timeout value (up to the first prompt to insert cards in dual phase commands) based on the default hsm type.
	 * 
	 * @return short timeout value in milliseconds
	 * @throws XCrypto if short timeout is not defined in the crypto configuration
	 */
	private static int getHsmShortTimeoutValue()
    	throws XCrypto
	{		
		// Read from the settings for the default HSM type; throws XCrypto when the value is not
		// defined.
		return crypto_cfg_mgr.getHsmShortTimeoutValue();
	}
	
	/**
	 * Returns the long timeout value (specific dual phase commands that contact RDSs) based on the default hsm type.
	 * 
	 * @return long timeout value in milliseconds
	 * @throws XCrypto if long timeout is not defined in the crypto configuration
	 */
	private static int getHsmLongTimeoutValue()
		throws XCrypto
	{
		// Also tied to the default HSM type.
		return crypto_cfg_mgr.getHsmLongTimeoutValue();
	}
	
	/**
	 * Returns the manual timeout value in milliseconds based on the default hsm type.
	 * 
	 * @return manual timeout value in milliseconds
	 * @throws XCrypto if manual timeout is not defined in the crypto configuration
	 */
	private static int getHsmManualTimeoutValue()
    	throws XCrypto
	{		
		// Also tied to the default HSM type.
		return crypto_cfg_mgr.getHsmManualTimeoutValue();
	}
	
	/**
	 * Returns the default timeout value in milliseconds based on the default hsm type.
	 * The value is indicative of the maximum time for single stage/command responses.
	 * 
	 * @return the hsm timeout value in milliseconds
	 * @throws XCrypto if hsm timeout is not defined in the crypto configuration 
	 */
	private static int getHsmDefaultTimeoutValue()
		throws XCrypto
	{	
		// Used for every command category not handled by the switch below.
		return crypto_cfg_mgr.getHsmDefaultTimeoutValue();
	}
	
	/**
	 * Returns the timeout value in milliseconds based on the default hsm type for the supplied command category
	 * 
	 * @param command_category The category of the command (Short, Long, Manual)
	 * @return the hsm command timeout value in milliseconds for the supplied command category
	 * @throws XCrypto if the timeout for the passed category is not defined in the crypto configuration
     */
    public static int getHsmCommandTimeoutValue(int command_category) throws XCrypto {
    	// Categories are 0 for short, 1 for long and 2 for manual. Any other value, such as -1 or
    	// 3, falls through to the default timeout instead of failing.
    	switch (command_category) {
    	case 0:
			return getHsmShortTimeoutValue();
		case 1:
			return getHsmLongTimeoutValue();
		case 2:
			return getHsmManualTimeoutValue();
		default:
			return getHsmDefaultTimeoutValue();
    	}
    }

	/**
	 * Returns the default HSM type
	 * 
	 * @return type of HSM
	 * @exception XCrypto if there was any error retrieving the HSM type
	 */
	@Deprecated
	public static HsmType getDefaultHsmType() throws XCrypto {
		return crypto_cfg_mgr.getDefaultHsmType();
	}

	/**
	 * Get the current AContext for crypto commands
	 * 
	 * @return the current configured context 
	 */
	public static AContext getHsmContext() {
		return crypto_cfg_mgr.getHsmContext();
	}

	/**
	 * Get the RealtimeSecurityMgr
	 * 
	 * @return the RealtimeSecurityMgr
	 * @exception XCryptoCmsCommsFailure if there is an error retrieving the CMS parameters
	 */
	public static belvidor.realtime.sdk.ipc.SecurityManager getSecurityManager() throws XCryptoCmsCommsFailure {
		return crypto_cfg_mgr.getSecurityManager();
	}

	/**
	 * Get the default crypto factory
	 * 
	 * @return the crypto factory
	 * @throws XCrypto
	 *             if the defaults cannot be found in the configuration file
	 */
	@Deprecated
	public static ACryptoFactory getCryptoFactory() throws XCrypto {
		// A missing default HSM type becomes a configuration error here, instead of passing null
		// down to the factory lookup.
		if (getDefaultHsmType() == null) {
			throw new XCryptoConfigError("No default HSM defined");
		}
		// Looks up the default HSM type a second time and uses that value for the factory.
		return getCryptoFactory(getDefaultHsmType());
	}

	/**
	 * Get the specified crypto factory
	 * 
	 * @param hsm_type
	 *            The type or HSM to get
	 * @throws XCrypto
	 */
	@Deprecated
	public static ACryptoFactory getCryptoFactory(HsmType hsm_type) throws XCrypto {
		// Delegates unchanged to the shared configuration manager.
		return crypto_cfg_mgr.getCryptoFactory(hsm_type);
	}

	/**
	 * Get the custom key class that corresponds to the given name
	 * 
	 * @param name
	 *            The name of the custom key class to get
	 *            
	 * @return the custom key class
	 */
	@Deprecated
	public static Class getCustomDesKeyClass(String name) throws XCrypto{
		// The name should match one of the names from getSupportedCustomKeyNames().
		return crypto_cfg_mgr.getCustomDesKeyClass(name);
	}

	/**
	 * Get the custom public key class that corresponds to the given name.
	 * 
	 * @param hsm_type
	 *            The type of HSM to get the public key class from
	 * @param custom_algorithm_name
	 *            The name of the custom key algorithm
	 * @return the custom key class
	 */
	@Deprecated
	public static Class getCustomPublicKeyClass(HsmType hsm_type, String custom_algorithm_name) {
		// Declares no checked exception, unlike the DES key class lookup.
		return crypto_cfg_mgr.getCustomPublicKeyClass(hsm_type, custom_algorithm_name);
	}

	/**
	 * Get the custom private key class that corresponds to the given name.
	 * 
	 * @param hsm_type
	 *            The type of HSM to get the private key class from
	 * @param custom_algorithm_name
	 *            The name of the custom key algorithm
	 * @return the custom key class
	 */
	@Deprecated
	public static Class getCustomPrivateKeyClass(HsmType hsm_type, String custom_algorithm_name) {
		// The private-key counterpart of getCustomPublicKeyClass.
		return crypto_cfg_mgr.getCustomPrivateKeyClass(hsm_type, custom_algorithm_name);
	}

	/**
	 * Get the keyspace id in the HSM database property that corresponds to the given keyspace name
	 * 
	 * @param keyspace_name
	 *            The keyspace name
	 *            
	 * @return the id of the keyspace
	 */
	@Deprecated
	public static String getKeySpaceId(String keyspace_name){
		// Maps a keyspace name to the id held in the HSM database property.
		return crypto_cfg_mgr.getKeySpaceId(keyspace_name);
	}
	
	/**
	 * Remove a key
	 * 
	 * @param name
	 *            The name of the key to delete
	 *            
	 * @throws XCrypto if the key cannot be removed
	 */
	@Deprecated
	public static void deleteKey(String name) throws XCrypto {
		// create DesKeyContents object 
		DesKeyContents contents = new DesKeyContents(name);
		
		// delete the key 
		contents.delete();	
	}

}
