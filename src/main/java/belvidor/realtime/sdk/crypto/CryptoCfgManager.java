/*
 * Holds the active CryptoCfg for the configuration framework and acts as a facade over it.
 * activate installs each new config and releases the previous one. createNewConfigData decides
 * whether a reload reuses a statically initialized config or builds a fresh CryptoCfg. Nearly
 * every public method forwards straight to the current cfg, so activate must have run before they
 * are called; getHsmContext is the only forwarder that checks cfg for null. Alongside the config,
 * three listener arrays, one per key family, are replaced copy-on-write under one mutex and read
 * by the package-private notify methods.
 */
package belvidor.realtime.sdk.crypto;

import iaik.x509.X509Certificate;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Trace;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Ties this manager to the ConfigManager framework through AConfig. The two protected overrides,
 * createNewConfigData and activate, are the hooks through which config data is supplied and
 * installed; callers reach keys, HSM settings and listener registration through the public
 * methods.
 */
public class CryptoCfgManager extends ConfigManager.AConfig
{
	/**
	 * The config currently in force. It is null until the first activate and is replaced wholesale
	 * by each later activate. The forwarders read it without synchronization and without a null
	 * check (except getHsmContext), so they throw NullPointerException if called before
	 * activation.
	 */
	private CryptoCfg cfg;

	//
	// listener mechanism
	//
	private IDesKeyOperationListener[] deskey_listeners = new IDesKeyOperationListener[0];

	/**
	 * PKI key listeners. Like the DES array above, this is never null, starts empty and is never
	 * changed in place: register and deregister build a new array and swap the field to it.
	 */
	private IPkiKeyOperationListener[] pkikey_listeners = new IPkiKeyOperationListener[0];

	/**
	 * Generic key listeners, kept under the same copy-on-write rules as the DES and PKI arrays.
	 */
	private IGenericKeyOperationListener[] generickey_listeners = new IGenericKeyOperationListener[0];

	/**
	 * The single lock for all three listener arrays. Registration, deregistration and every notify
	 * method synchronize on it, so a reader never sees one of the arrays halfway through a swap.
	 */
	private Object listener_mutex = new Object();

	/**
	 * Passes a finished DES key operation to every registered DES listener, in registration order,
	 * with elapsed_time unchanged. The three overloads choose their array by the static type of
	 * key, so a key typed as DesKey at the call site reaches only the DES listeners.
	 */
	void notifyOperationCompletedListeners(
		DesKey key, int elapsed_time)
	{
		// Callbacks run while listener_mutex is held, so a listener that blocks here delays
		// registration and notification on other threads. The loop rereads the field on each pass
		// and Java locks are reentrant, so a callback that registers or deregisters on the same
		// thread changes the array being walked.
		synchronized (listener_mutex)
		{
			for (int i = 0; i < deskey_listeners.length; i++)
			{
				// An exception thrown by one listener leaves the loop and propagates to the
				// caller, so the listeners after it are not told about this operation.
				deskey_listeners[i].notifyCompleted(
					key, elapsed_time);
			}
		}
	}

	/**
	 * The timeout counterpart for DES keys. No elapsed time is passed, only the key whose
	 * operation timed out; the same lock and ordering rules apply.
	 */
	void notifyOperationTimeoutListeners(
		DesKey key)
	{
		synchronized (listener_mutex)
		{
			for (int i = 0; i < deskey_listeners.length; i++)
			{
				deskey_listeners[i].notifyTimedOut(
					key);
			}
		}
	}

	/**
	 * The PKI key version of the completion fan-out. It walks pkikey_listeners under the shared
	 * mutex in registration order.
	 */
	void notifyOperationCompletedListeners(
		PkiKey key, int elapsed_time)
	{
		synchronized (listener_mutex)
		{
			for (int i = 0; i < pkikey_listeners.length; i++)
			{
				pkikey_listeners[i].notifyCompleted(
					key, elapsed_time);
			}
		}
	}

	/**
	 * Reports a timed-out PKI key operation to each PKI listener, holding the shared lock
	 * throughout.
	 */
	void notifyOperationTimeoutListeners(
		PkiKey key)
	{
		synchronized (listener_mutex)
		{
			for (int i = 0; i < pkikey_listeners.length; i++)
			{
				pkikey_listeners[i].notifyTimedOut(
					key);
			}
		}
	}

	/**
	 * The generic key version of the completion fan-out. It is selected when key's static type is
	 * GenericKey.
	 */
	void notifyOperationCompletedListeners(
		GenericKey key, int elapsed_time)
	{
		synchronized (listener_mutex)
		{
			for (int i = 0; i < generickey_listeners.length; i++)
			{
				generickey_listeners[i].notifyCompleted(
					key, elapsed_time);
			}
		}
	}

	/**
	 * Reports a timed-out generic key operation to every generic listener, in registration order,
	 * under listener_mutex.
	 */
	void notifyOperationTimeoutListeners(
		GenericKey key)
	{
		synchronized (listener_mutex)
		{
			for (int i = 0; i < generickey_listeners.length; i++)
			{
				generickey_listeners[i].notifyTimedOut(key);
			}
		}
	}

	//
	// constructor
	//

	/**
	 This class should not be instantiated directly.

	 CryptoCfgManager objects manage access to {@link CryptoCfg} objects.
	 */
	@Deprecated
	public CryptoCfgManager()
	{
		// Hands the concrete config class to the AConfig base. No CryptoCfg instance exists yet,
		// so cfg stays null until activate installs one.
		super(CryptoCfg.class);
	}

	//
	// public methods
	//
	public CryptoCfg getCryptoCfg()
	{
		// Returns the live reference, not a copy. It is null before the first activate. A
		// reference kept across a later activate may point to an old config whose connection pool
		// activate has since closed.
		return cfg;
	}

	/**
	 * Deduplicates by identity (==): registering the same object twice is a no-op, while two
	 * distinct objects that are equal by equals() are both kept. Null is not rejected; it is
	 * appended like any listener, and a notify pass then throws NullPointerException when it
	 * reaches that entry.
	 */
	public void registerListener(
		IDesKeyOperationListener listener)
	{
		synchronized (listener_mutex)
		{
			// ===== Check if already registered
			for (int i = 0; i < deskey_listeners.length; i++)
			{
				if (deskey_listeners[i] == listener)
				{
					return;
				}
			}

			// ===== Create a new array and register the new listener
			IDesKeyOperationListener[] tmp =
				new IDesKeyOperationListener[deskey_listeners.length+1];
			// Copy-on-write: the old array object is left as it was and the field is pointed at
			// the new one. For example, with two listeners the new array has length 3, entries 0
			// and 1 are copied and the newcomer lands at index 2.
			System.arraycopy(
				deskey_listeners, 0, tmp, 0, deskey_listeners.length);
			tmp[deskey_listeners.length] = listener;
			deskey_listeners = tmp;
		}
	}

	/**
	 * Removes the first entry identical to listener and returns. Because registerListener rejects
	 * duplicates, at most one entry can match. A listener that was never registered leaves the
	 * array and its reference unchanged.
	 */
	public void deregisterListener(
		IDesKeyOperationListener listener)
	{
		synchronized (listener_mutex)
		{
			// ===== Search for listener
			for (int i = 0; i < deskey_listeners.length; i++)
			{
				if (deskey_listeners[i] == listener)
				{
					// ===== Construct new array without the listener
					IDesKeyOperationListener[] tmp =
						new IDesKeyOperationListener[deskey_listeners.length-1];
					// Splices out index i. For example, with length 4 and a match at i=1, the
					// first copy takes index 0 and the second copies 4-1-1=2 elements from index 2
					// to positions 1 and 2, giving length 3 with order kept.
					System.arraycopy(
						deskey_listeners, 0, tmp, 0, i);
					System.arraycopy(
						deskey_listeners, i+1, tmp, i, deskey_listeners.length-i-1);
					deskey_listeners = tmp;
					return;
				}
			}
		}
	}

	/**
	 * Same identity-deduplicated, copy-on-write append as the DES variant, applied to the PKI
	 * array.
	 */
	public void registerListener(
		IPkiKeyOperationListener listener)
	{
		synchronized (listener_mutex)
		{
			// ===== Check if already registered
			for (int i = 0; i < pkikey_listeners.length; i++)
			{
				if (pkikey_listeners[i] == listener)
				{
					return;
				}
			}

			// ===== Create a new array and register the new listener
			IPkiKeyOperationListener[] tmp =
				new IPkiKeyOperationListener[pkikey_listeners.length+1];
			System.arraycopy(
				pkikey_listeners, 0, tmp, 0, pkikey_listeners.length);
			// The newcomer takes the last slot, so PKI notifications keep registration order.
			tmp[pkikey_listeners.length] = listener;
			pkikey_listeners = tmp;
		}
	}

	/**
	 * Removes a PKI listener by identity using the same two-copy splice as the DES version; if
	 * nothing matches, nothing changes.
	 */
	public void deregisterListener(IPkiKeyOperationListener listener)
	{
		synchronized (listener_mutex)
		{
			// ===== Search for listener
			for (int i = 0; i < pkikey_listeners.length; i++)
			{
				if (pkikey_listeners[i] == listener)
				{
					// ===== Construct new array without the listener
					IPkiKeyOperationListener[] tmp =
						new IPkiKeyOperationListener[pkikey_listeners.length-1];
					System.arraycopy(
						pkikey_listeners, 0, tmp, 0, i);
					System.arraycopy(
						pkikey_listeners, i+1, tmp, i, pkikey_listeners.length-i-1);
					pkikey_listeners = tmp;
					return;
				}
			}
		}
	}

	/**
	 * Identity-deduplicated append for generic key listeners, guarded by the shared mutex.
	 */
	public void registerListener(
		IGenericKeyOperationListener listener)
	{
		synchronized (listener_mutex)
		{
			// ===== Check if already registered
			for (int i = 0; i < generickey_listeners.length; i++)
			{
				if (generickey_listeners[i] == listener)
				{
					return;
				}
			}

			// ===== Create a new array and register the new listener
			IGenericKeyOperationListener[] tmp =
				new IGenericKeyOperationListener[generickey_listeners.length+1];
			System.arraycopy(
				generickey_listeners, 0, tmp, 0, generickey_listeners.length);
			tmp[generickey_listeners.length] = listener;
			generickey_listeners = tmp;
		}
	}

	/**
	 * Removes a generic listener by identity. The loop returns right after the swap, so the old
	 * array is not walked any further.
	 */
	public void deregisterListener(IGenericKeyOperationListener listener)
	{
		synchronized (listener_mutex)
		{
			// ===== Search for listener
			for (int i = 0; i < generickey_listeners.length; i++)
			{
				if (generickey_listeners[i] == listener)
				{
					// ===== Construct new array without the listener
					IGenericKeyOperationListener[] tmp =
						new IGenericKeyOperationListener[generickey_listeners.length-1];
					System.arraycopy(
						generickey_listeners, 0, tmp, 0, i);
					// The tail after index i shifts down by one. When the match is the last entry,
					// length-i-1 is 0 and the second copy moves nothing.
					System.arraycopy(
						generickey_listeners, i+1, tmp, i, generickey_listeners.length-i-1);
					generickey_listeners = tmp;
					return;
				}
			}
		}
	}

	/**
	 * Installs new_config_data as the current config, then releases the previous one. The order
	 * matters: cfg points at the replacement before the old instance's pool is closed, so
	 * forwarders switch over first.
	 */
	@Override
	protected void activate(ConfigManager.AConfigData new_config_data)
	{
		// A null argument is rejected with XInvalidParameter before cfg is touched, so the current
		// config stays in force.
		if (new_config_data == null)
		{
			throw new XInvalidParameter("activate", "new_config_data", "null");
		}

		CryptoCfg new_cfg = null;

		// ===== Cast to concrete subclass
		try
		{
			// The explicit cast is the only type check; the parameter type is the abstract
			// AConfigData.
			new_cfg = (CryptoCfg)new_config_data;
		}
		catch (ClassCastException e)
		{
			EventRecorder.recordEvent (e);

			String msg = "CryptoCfg.activate(AConfigData) was passed an "
				+ "parameter that wasn't an instance of CryptoCfg.ConfigData.";
			XSoftwareFailure x = new XSoftwareFailure (msg);
			// Chains the ClassCastException into the XSoftwareFailure, so the second recorded
			// event carries the original cast failure as its cause.
			x.initCause(e);
			EventRecorder.recordEvent (x);
		}

		// old_cfg is captured before the swap so it can still be released after cfg already refers
		// to the replacement.
		CryptoCfg old_cfg = cfg;
		cfg = new_cfg;

		// ===== Release the previous cfg now that the new one is in use
		if (old_cfg != null)
		{
			// A statically initialized old config is not closed; only its flag is cleared. If
			// createNewConfigData handed the current cfg back and that same object arrives here,
			// old_cfg and new_cfg are one instance, and closing its pool would close the pool now
			// in use. Once the flag is cleared, the next createNewConfigData builds a fresh
			// CryptoCfg.
			if (old_cfg.isStaticallyInitialized())
			{
				old_cfg.setStaticallyInitialized(false);
			}
			else
			{
				//Close the existing connection pool (for existing config data), if any
				old_cfg.closeConnectionPool();
			}
		}
	}

	/**
	 * Reuses the current cfg only while it is statically initialized. Otherwise a new CryptoCfg is
	 * built, and that includes the first call, when cfg is still null. The two-part condition
	 * keeps the flag check from dereferencing a null cfg.
	 */
	@Override
	protected ConfigManager.AConfigData createNewConfigData()
		throws Exception
	{
		if (cfg != null && cfg.isStaticallyInitialized())
		{
			return cfg;
		}
		else
		{
			return new CryptoCfg();
		}
	}
	
	/**
	 * Delegates to the active config, so the Trace returned belongs to whichever CryptoCfg
	 * activate installed last.
	 */
	public Trace getTrace()
	{
		return cfg.getTrace();
	}

	/**
	 * The newKek overloads form a ladder, each adding trailing parameters (hsm_type,
	 * storage_scheme, extended_data, transport_format) to the one before. None of them fills in
	 * values here; each passes its arguments to the CryptoCfg overload with the same shape.
	 */
	public DesKek newKek(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKek(
			name, parent_name, length, parity, domain, is_volatile, variant_type);
	}

	public DesKek newKek(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKek(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type);
	}

	public DesKek newKek(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme)
	throws XCrypto
	{
		return cfg.newKek(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
			storage_scheme);
	}

	public DesKek newKek(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
	                     DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newKek(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
			storage_scheme, extended_data);
	}

	/**
	 * The longest newKek form. It forwards transport_format together with everything the shorter
	 * overloads take.
	 */
	public DesKek newKek(String name, String parent_name,
                         DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
                         HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
                         DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format)
    throws XCrypto
    {
        return cfg.newKek(
            name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
            storage_scheme, extended_data, transport_format);
    }

	/**
	 * The newKwp ladder mirrors newKek, with pin_block_format placed between domain and
	 * is_volatile. Argument order is kept exactly when forwarding to cfg.
	 */
	public DesKwp newKwp(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain,
	                     PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKwp(
			name, parent_name, length, parity, domain, pin_block_format, is_volatile, variant_type);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity,
	                     DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKwp(
			name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type,
			variant_type);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity,
	                     DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme)
	throws XCrypto
	{
		return cfg.newKwp(
			name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type,
			variant_type, storage_scheme);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity,
	                     DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
	                     DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newKwp(
			name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type,
			variant_type, storage_scheme, extended_data);
	}

	public DesKwp newKwp(String name, String parent_name, DesKeyLength length, Parity parity,
	                     DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
	                     DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format)
	throws XCrypto
	{
		return cfg.newKwp(
			name, parent_name, length, parity, domain, pin_block_format, is_volatile, hsm_type,
			variant_type, storage_scheme, extended_data, transport_format);
	}

	/**
	 * The newKvpIbm overloads take no domain. Like the other ladders, each adds trailing
	 * parameters up to transport_format and forwards unchanged to cfg.
	 */
	public DesKvpIbm newKvpIbm(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKvpIbm(name, parent_name, length, parity, is_volatile, variant_type);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                           DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKvpIbm(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                           DesKeyVariant variant_type, int storage_scheme)
	throws XCrypto
	{
		return cfg.newKvpIbm(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                           DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newKvpIbm(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
			storage_scheme, extended_data);
	}

	public DesKvpIbm newKvpIbm(String name, String parent_name,
                               DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
                               DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
                               DesKeyTransportFormat transport_format)
	throws XCrypto
	{
	    return cfg.newKvpIbm(
	            name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
	            storage_scheme, extended_data, transport_format);
	}

	/**
	 * The newKvpVisa overloads return DesKey rather than a more specific type, and the matching
	 * getKvpVisa lookup below is package-private. Public callers reach these keys through the
	 * DesKey interface or getKvpVisaGroup.
	 */
	public DesKey newKvpVisa(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKvpVisa(name, parent_name, length, parity, is_volatile, variant_type);
	}

	public DesKey newKvpVisa(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                           DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKvpVisa(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	public DesKey newKvpVisa(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                           DesKeyVariant variant_type, int storage_scheme)
	throws XCrypto
	{
		return cfg.newKvpVisa(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme);
	}

	public DesKey newKvpVisa(String name, String parent_name,
	                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                           DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newKvpVisa(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
			storage_scheme, extended_data);
	}

	public DesKey newKvpVisa(String name, String parent_name,
                               DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
                               DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
                               DesKeyTransportFormat transport_format)
    throws XCrypto
    {
        return cfg.newKvpVisa(
            name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
            storage_scheme, extended_data, transport_format);
    }


	/**
	 * The newKvc ladder has the same parameter shape as newKvpIbm and returns DesKvc. Each
	 * overload is a direct pass-through to the active config.
	 */
	public DesKvc newKvc(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKvc(name, parent_name, length, parity, is_volatile, variant_type);
	}

	public DesKvc newKvc(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKvc(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	public DesKvc newKvc(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type, int storage_scheme)
	throws XCrypto
	{
		return cfg.newKvc(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme);
	}

	public DesKvc newKvc(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newKvc(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
			storage_scheme, extended_data);
	}

	public DesKvc newKvc(String name, String parent_name,
                         DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
                         DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
                         DesKeyTransportFormat transport_format)
    throws XCrypto
    {
        return cfg.newKvc(
            name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
            storage_scheme, extended_data, transport_format);
    }


	/**
	 * The newKwa ladder includes overloads with key_type_specific_info. Overload resolution
	 * separates the int form from the HsmType form by parameter type, so passing null for hsm_type
	 * can make the call ambiguous.
	 */
	public DesKwa newKwa(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKwa(
			name, parent_name, length, parity, domain, is_volatile, variant_type);
	}

	public DesKwa newKwa(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     DesKeyVariant variant_type, int key_type_specific_info)
	throws XCrypto
	{
		return cfg.newKwa(
			name, parent_name, length, parity, domain, is_volatile, variant_type,
			key_type_specific_info);
	}

	public DesKwa newKwa(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newKwa(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type);
	}

	public DesKwa newKwa(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int key_type_specific_info)
	throws XCrypto
	{
		return cfg.newKwa(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
			key_type_specific_info);
	}

	/**
	 * storage_scheme and key_type_specific_info are both int and sit side by side, so swapping
	 * them still compiles; the order here must match the CryptoCfg overload.
	 */
	public DesKwa newKwa(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
	                     int key_type_specific_info)
	throws XCrypto
	{
		return cfg.newKwa(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
			storage_scheme, key_type_specific_info);
	}

	public DesKwa newKwa(String name, String parent_name,
	                     DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
	                     HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
	                     int key_type_specific_info, DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newKwa(
			name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
			storage_scheme, key_type_specific_info, extended_data);
	}

	public DesKwa newKwa(String name, String parent_name,
                         DesKeyLength length, Parity parity, DesKeyDomain domain, boolean is_volatile,
                         HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme,
                         int key_type_specific_info, DesKeyExtendedData extended_data,
                         DesKeyTransportFormat transport_format)
    throws XCrypto
    {
        return cfg.newKwa(
            name, parent_name, length, parity, domain, is_volatile, hsm_type, variant_type,
            storage_scheme, key_type_specific_info, extended_data, transport_format);
    }

	/**
	 * Three ways to create an IPEK: from the BDK's name, from a DesBdk already in hand, or from
	 * explicit key parameters. The first two forward iksn as given, without checking it here.
	 */
	public DesIpek newIpek(String name, String bdk_name, String iksn)
	throws XCrypto
	{
		return cfg.newIpek(name, bdk_name, iksn);
	}

	public DesIpek newIpek(String name, DesBdk bdk, String iksn)
	throws XCrypto
	{
		return cfg.newIpek(name, bdk, iksn);
	}

    /**
     * The parameter-based newIpek has no is_volatile or domain argument, unlike most of the other
     * creators.
     */
    public DesIpek newIpek(String name, String parent_name,
                           DesKeyLength length, Parity parity, HsmType hsm_type,
                           DesKeyVariant variant_type, int storage_scheme,
                           DesKeyExtendedData extended_data)
    throws XCrypto
    {
        return cfg.newIpek(
            name, parent_name, length, parity, hsm_type, variant_type, storage_scheme,
            extended_data);
    }

	/**
	 * The newBdk family can also take an ipek_length (DesKeyLength) after variant_type, or an int
	 * key_type_specific_info. Overloads with the same count are told apart by the type of that
	 * last parameter.
	 */
	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newBdk(name, parent_name, length, parity, is_volatile, variant_type);
	}

	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type)
	throws XCrypto
	{
		return cfg.newBdk(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
	}

	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type,
	                     DesKeyLength ipek_length)
	throws XCrypto
	{
		return cfg.newBdk(name, parent_name, length, parity, is_volatile, variant_type, ipek_length);
	}

	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type, DesKeyLength ipek_length)
	throws XCrypto
	{
		return cfg.newBdk(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type, ipek_length);
	}

	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type, int key_type_specific_info)
	throws XCrypto
	{
		return cfg.newBdk(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type,
			key_type_specific_info);
	}

	/**
	 * As with newKwa, the two adjacent int parameters here are storage_scheme then
	 * key_type_specific_info, and the compiler cannot catch a swap.
	 */
	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type, int storage_scheme,
	                     int key_type_specific_info)
	throws XCrypto
	{
		return cfg.newBdk(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
			key_type_specific_info);
	}

	public DesBdk newBdk(String name, String parent_name,
	                     DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
	                     DesKeyVariant variant_type, int storage_scheme, int key_type_specific_info,
	                     DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newBdk(
			name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
			key_type_specific_info, extended_data);
	}

	public DesBdk newBdk(String name, String parent_name,
                         DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
                         DesKeyVariant variant_type, int storage_scheme, int key_type_specific_info,
                         DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format)
    throws XCrypto
    {
        return cfg.newBdk(
            name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme,
            key_type_specific_info, extended_data, transport_format);
    }


      /**
       * The newCak overloads follow the same ladder as newKvc and forward to cfg unchanged. The
       * resulting keys are read back through getCakGroup, or through the package-private getCak.
       */
      public DesCak newCak(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type)
      throws XCrypto
      {
          return cfg.newCak(name, parent_name, length, parity, is_volatile, variant_type);
      }

      public DesCak newCak(String name, String parent_name,
                  DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type,
                  DesKeyVariant variant_type)
      throws XCrypto
      {
          return cfg.newCak(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
      }

      public DesCak newCak(String name, String parent_name,
                              DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                              DesKeyVariant variant_type, int storage_scheme)
      throws XCrypto
      {
          return cfg.newCak(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme);
      }

      public DesCak newCak(String name, String parent_name,
                              DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                              DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
      throws XCrypto
      {
          return cfg.newCak(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, 
                  extended_data);
      }

      public DesCak newCak(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                           DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
                           DesKeyTransportFormat transport_format)
      throws XCrypto
      {
          return cfg.newCak(
                  name, parent_name, length, parity, is_volatile, hsm_type, 
                  variant_type, storage_scheme, extended_data, transport_format);
      }

      /**
       * Every newEmk overload requires hsm_type; unlike the other families, there is no shorter
       * form without it.
       */
      public DesEmk newEmk(String name, String parent_name,
                  DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                  DesKeyVariant variant_type)
      throws XCrypto
      {
          return cfg.newEmk(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
      }

      public DesEmk newEmk(String name, String parent_name,
                  DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                  DesKeyVariant variant_type, int storage_scheme)
      throws XCrypto
      {
          return cfg.newEmk(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme);
      }

      public DesEmk newEmk(String name, String parent_name,
                  DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                  DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
      throws XCrypto
      {
          return cfg.newEmk(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, 
                  extended_data);
      }

      public DesEmk newEmk(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                           DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
                           DesKeyTransportFormat transport_format)
      throws XCrypto
      {
          return cfg.newEmk(
                  name, parent_name, length, parity, is_volatile, 
                  hsm_type, variant_type, storage_scheme, extended_data, transport_format);
      }
      
      /**
       * The newEck ladder has the same parameters as newCak, and its keys are looked up through
       * getEck or getEckGroup.
       */
      public DesEck newEck(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, DesKeyVariant variant_type)
      throws XCrypto
      {
          return cfg.newEck(name, parent_name, length, parity, is_volatile, variant_type);
      }

      public DesEck newEck(String name, String parent_name,
                  DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                  DesKeyVariant variant_type)
      throws XCrypto
      {
          return cfg.newEck(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type);
      }

      public DesEck newEck(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                           DesKeyVariant variant_type, int storage_scheme)
      throws XCrypto
      {
          return cfg.newEck(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme);
      }

      public DesEck newEck(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                           DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data)
      throws XCrypto
      {
          return cfg.newEck(
                  name, parent_name, length, parity, is_volatile, hsm_type, variant_type, storage_scheme, 
                  extended_data);
      }

      public DesEck newEck(String name, String parent_name,
                           DesKeyLength length, Parity parity, boolean is_volatile, HsmType hsm_type, 
                           DesKeyVariant variant_type, int storage_scheme, DesKeyExtendedData extended_data,
                           DesKeyTransportFormat transport_format)
      throws XCrypto
      {
          return cfg.newEck(
                  name, parent_name, length, parity, is_volatile, 
                  hsm_type, variant_type, storage_scheme, extended_data, transport_format);
      }
      

	/**
	 * The shortest custom DES key creator. It does not call cfg itself but goes through the
	 * sibling overload that takes additional_data.
	 */
	public DesKey newCustomDesKey(String name, String parent_name,
	                              DesKeyLength length, DesKeyType type, Parity parity, DesKeyDomain domain,
	                              PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type,
	                              String unique_name)
	throws XCrypto
	{
		// Supplies null for additional_data and routes through the 11-argument overload, which
		// then forwards to cfg.
		return newCustomDesKey(
			name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
			variant_type, unique_name, null);
	}

	public DesKey newCustomDesKey(String name, String parent_name,
	                              DesKeyLength length, DesKeyType type, Parity parity, DesKeyDomain domain,
	                              PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
	                              DesKeyVariant variant_type, String unique_name)
	throws XCrypto
	{
		// Same null defaulting for additional_data, routed through the overload that also carries
		// hsm_type.
		return newCustomDesKey(
			name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
			hsm_type, variant_type, unique_name, null);
	}

	public DesKey newCustomDesKey(String name, String parent_name,
	                              DesKeyLength length, DesKeyType type, Parity parity, DesKeyDomain domain,
	                              PinBlockFormat pin_block_format, boolean is_volatile, DesKeyVariant variant_type,
	                              String unique_name, String additional_data)
	throws XCrypto
	{
		return cfg.newCustomDesKey(
			name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
			variant_type, unique_name, additional_data);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length,
	                              DesKeyType type, Parity parity, DesKeyDomain domain,
	                              PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
	                              DesKeyVariant variant_type, String unique_name,
	                              String additional_data)
	throws XCrypto
	{
		return cfg.newCustomDesKey(
			name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
			hsm_type, variant_type, unique_name, additional_data);
	}

	/**
	 * Adds storage_scheme and extended_data. Note that storage_scheme comes before unique_name
	 * here, unlike the int placement in the newKwa ladder.
	 */
	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length,
	                              DesKeyType type, Parity parity, DesKeyDomain domain,
	                              PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type,
	                              DesKeyVariant variant_type, int storage_scheme, String unique_name,
	                              String additional_data, DesKeyExtendedData extended_data)
	throws XCrypto
	{
		return cfg.newCustomDesKey(
			name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
			hsm_type, variant_type, storage_scheme, unique_name, additional_data, extended_data);
	}

	public DesKey newCustomDesKey(String name, String parent_name, DesKeyLength length,
                                  DesKeyType type, Parity parity, DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, 
                                  HsmType hsm_type, DesKeyVariant variant_type, int storage_scheme, String unique_name, String additional_data,       
                                  DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format)
    throws XCrypto
    {
        return cfg.newCustomDesKey(
            name, parent_name, length, type, parity, domain, pin_block_format, is_volatile,
            hsm_type, variant_type, storage_scheme, unique_name, additional_data, extended_data, transport_format);
    }

	/**
	 * Builds a public key object from an alias and a certificate chain of IAIK X509Certificate
	 * objects, both passed to cfg as given.
	 */
	public PkiPublicKey newPublicKey(String certificate_alias,
	                                 X509Certificate[] certificate_chain)
	throws XCrypto
	{
		return cfg.newPublicKey(certificate_alias, certificate_chain);
	}

	public HmacKey newHmacKey(String name, String parent_name, boolean is_volatile)
	throws XCrypto
	{
		return cfg.newHmacKey(name, parent_name, is_volatile);
	}

	/**
	 * The lookup methods that follow each forward a name to the matching CryptoCfg getter. The DES
	 * Volatile variants are separate CryptoCfg lookups, not a flag applied here.
	 */
	public HmacKey getHmacKey(String name)
	throws XCrypto
	{
		return cfg.getHmacKey(name);
	}

	public DesKek getKek(String name)
	throws XCrypto
	{
		return cfg.getKek(name);
	}

	public DesKek getVolatileKek(String name)
	throws XCrypto
	{
		return cfg.getVolatileKek(name);
	}

	public DesKwp getKwp(String name)
	throws XCrypto
	{
		return cfg.getKwp(name);
	}

	public DesKwp getVolatileKwp(String name)
	throws XCrypto
	{
		return cfg.getVolatileKwp(name);
	}

	public DesKvpIbm getKvpIbm(String name)
	throws XCrypto
	{
		return cfg.getKvpIbm(name);
	}

	public DesKvpIbm getVolatileKvpIbm(String name)
	throws XCrypto
	{
		return cfg.getVolatileKvpIbm(name);
	}

	public DesKvc getKvc(String name)
	throws XCrypto
	{
		return cfg.getKvc(name);
	}

	public DesKvc getVolatileKvc(String name)
	throws XCrypto
	{
		return cfg.getVolatileKvc(name);
	}

	public DesKwa getKwa(String name)
	throws XCrypto
	{
		return cfg.getKwa(name);
	}

	public DesKwa getVolatileKwa(String name)
	throws XCrypto
	{
		return cfg.getVolatileKwa(name);
	}

	public DesBdk getBdk(String name)
	throws XCrypto
	{
		return cfg.getBdk(name);
	}

	public DesBdk getVolatileBdk(String name)
	throws XCrypto
	{
		return cfg.getVolatileBdk(name);
	}


	/**
	 * The group getters return key groups by name. For Cak and KvpVisa keys, these groups are the
	 * public lookup route, since the single-key getters for them are package-private.
	 */
	public DesCakGroup getCakGroup(String name)
	throws XCrypto
	{
		return cfg.getCakGroup(name);
	}

    public DesEmk  getEmk (String name)
    throws XCrypto
    {
        return cfg.getEmk(name);
    }
    
    public DesEmkGroup getEmkGroup(String name)
    throws XCrypto
    {
        return cfg.getEmkGroup(name);
    }

      public DesEck  getEck (String name)
      throws XCrypto
      {
          return cfg.getEck(name);
      }
      
      public DesEckGroup getEckGroup(String name)
      throws XCrypto
      {
          return cfg.getEckGroup(name);
      }


	public DesKvpVisaGroup getKvpVisaGroup(String name)
	throws XCrypto
	{
		return cfg.getKvpVisaGroup(name);
	}

	/**
	 * custom_class_unique_name picks which custom key class the stored key is read as; the pairing
	 * is resolved in cfg.
	 */
	public DesKey getCustomDesKey(String name, String custom_class_unique_name)
	throws XCrypto
	{
		return cfg.getCustomDesKey(name, custom_class_unique_name);
	}

	public PkiPublicKey getCustomPublicKey(String certificate_alias,
	                                       boolean retrieve_cert_chain)
	throws XCrypto
	{
		return cfg.getCustomPublicKey(certificate_alias, retrieve_cert_chain);
	}

	public PkiPrivateKey getCustomPrivateKey(String certificate_alias,
	                                         boolean retrieve_cert_chain)
	throws XCrypto
	{
		return cfg.getCustomPrivateKey(certificate_alias, retrieve_cert_chain);
	}

	public PkiPublicKey newCustomPublicKey(String certificate_alias, String custom_algorithm_name,
	                                       PkiHardwareKeyPairExtendedData extended_data, X509Certificate[] certificate_chain)
	throws XCrypto
	{
		return cfg.newCustomPublicKey(certificate_alias, custom_algorithm_name,
		                              extended_data, certificate_chain);
	}

	/**
	 * A lookup typed only as DesKey, for callers that do not know which concrete DES key type a
	 * name holds.
	 */
	public DesKey getDesKey(String name)
	throws XCrypto
	{
		return cfg.getDesKey(name);
	}

	public DesKey getVolatileCustomDesKey(String name, String class_name)
	throws XCrypto
	{
		return cfg.getVolatileCustomDesKey(name, class_name);
	}

	/**
	 * Lists the custom key names known to the active config; it changes only when activate
	 * installs a different cfg.
	 */
	public String[] getSupportedCustomKeyNames()
	{
		return cfg.getSupportedCustomKeyNames();
	}

	public PkiPublicKey getPublicKey(String certificate_alias,
	                                 boolean retrieve_cert_chain)
	throws XCrypto
	{
		return cfg.getPublicKey(certificate_alias, retrieve_cert_chain);
	}

	/**
	 * Unlike the DES volatile getters, this fetches through the ordinary getPublicKey and then
	 * calls setVolatile on the key pair's config before returning. The key is marked volatile on
	 * the object handed back, not through a separate lookup.
	 */
	public PkiPublicKey getVolatilePublicKey(String certificate_alias,
	                                         boolean retrieve_cert_chain)
	throws XCrypto
	{
		PkiPublicKey public_key = cfg.getPublicKey(certificate_alias, retrieve_cert_chain);
		//Make volatile
		public_key.getKeyPairContents().getConfig().setVolatile();
		return public_key;
	}

	/**
	 * The if-exists lookup is delegated as is; what it returns for a missing alias is decided by
	 * cfg.
	 */
	public PkiPublicKey getPublicKeyIfExists(String certificate_alias,
                                                 boolean retrieve_cert_chain)
	throws XCrypto
    {
        return cfg.getPublicKeyIfExists(certificate_alias, retrieve_cert_chain);
    }
	
	public PkiPrivateKey getPrivateKey(String certificate_alias,
	                                   boolean retrieve_cert_chain)
	throws XCrypto
	{
		return cfg.getPrivateKey(certificate_alias, retrieve_cert_chain);
	}

	/**
	 * Mirrors getVolatilePublicKey for private keys: an ordinary getPrivateKey followed by
	 * setVolatile on the returned key pair config.
	 */
	public PkiPrivateKey getVolatilePrivateKey(String certificate_alias,
	                                           boolean retrieve_cert_chain)
	throws XCrypto
	{
		PkiPrivateKey private_key = cfg.getPrivateKey(certificate_alias, retrieve_cert_chain);
		//Make volatile
		private_key.getKeyPairContents().getConfig().setVolatile();
		return private_key;
	}

	/**
	 * Returns the active config's connection. A connection obtained before a reactivation belongs
	 * to the old config, whose pool activate may close.
	 */
	public ICryptoConnection getConnectionToHsmService()
		throws XCryptoCommsFailure
	{
		return cfg.getConnectionToHsmService();
	}

	public String getHsmServiceAddress()
	throws XCrypto
	{
		return cfg.getHsmServiceAddress();
	}

	public int getHsmServicePort()
	throws XCrypto
	{
		return cfg.getHsmServicePort();
	}

    public HsmType getDefaultHsmType()
    throws XCrypto
    {
        return cfg.getDefaultHsmType();
    }

    public String getDefaultHsmDescription()
    throws XCrypto
    {
        return cfg.getDefaultHsmDescription();
    }

    /**
     * The only forwarder that tolerates an unactivated manager: it returns null while cfg is null
     * instead of throwing.
     */
    public AContext getHsmContext()
    {
        if(cfg != null){
            return cfg.getHsmContext();
}
        else {
            return null;
        }

    }

	/**
	 * Package-private timeout getters. Each call reads the value from the current cfg, so a
	 * reactivation changes the value returned to later callers.
	 */
	int getHsmShortTimeoutValue()
	throws XCrypto
	{
		return cfg.getHsmShortTimeoutValue();
	}

	int getHsmLongTimeoutValue()
	throws XCrypto
	{
		return cfg.getHsmLongTimeoutValue();
	}

	int getHsmManualTimeoutValue()
	throws XCrypto
	{
		return cfg.getHsmManualTimeoutValue();
	}

	int getHsmDefaultTimeoutValue()
	throws XCrypto
	{
		return cfg.getHsmDefaultTimeoutValue();
	}
	
	/**
	 * The return type is fully qualified because java.lang.SecurityManager is implicitly in scope,
	 * and the simple name would resolve to it.
	 */
	public belvidor.realtime.sdk.ipc.SecurityManager getSecurityManager()
		throws XCryptoCmsCommsFailure
	{
		return cfg.getSecurityManager();
	}

	/**
	 * Resolves the default HSM type before asking cfg for a factory. A missing default raises
	 * XCryptoConfigError rather than passing null on; getDefaultHsmType is called twice, once for
	 * the check and once for the call.
	 */
	public ACryptoFactory getCryptoFactory()
	throws XCrypto
	{
		if (getDefaultHsmType() == null)
		{
			throw new XCryptoConfigError("No default HSM defined");
		}
		// Goes through the public overload, so the default path and the explicit HsmType path
		// share one delegation to cfg.
		return getCryptoFactory(getDefaultHsmType());
	}

	/**
	 Use to obtain a {@link ACryptoFactory} implementation for the specified
	 HSM type.

	 @param	hsm_type the type of HSM.
	 */
	public ACryptoFactory getCryptoFactory(HsmType hsm_type)
		throws XCrypto
		{
			return cfg.getCryptoFactory( hsm_type);
		}

	/**
	 * Raw Class return types; the class is looked up by name in the active config.
	 */
	public Class getCustomDesKeyClass(String name)
	throws XCrypto
	{
		return cfg.getCustomDesKeyClass(name);
	}

	/**
	 * The custom PKI class is keyed by both HSM type and algorithm name, so the same algorithm
	 * name can map to different classes per HSM type.
	 */
	public Class getCustomPublicKeyClass(HsmType hsm_type, String custom_algorithm_name)
	{
		return cfg.getCustomPublicKeyClass(hsm_type, custom_algorithm_name);
	}

	public Class getCustomPrivateKeyClass(HsmType hsm_type, String custom_algorithm_name)
	{
		return cfg.getCustomPrivateKeyClass(hsm_type, custom_algorithm_name);
	}

	public String getKeySpaceId(String keyspace_name)
	{
		return cfg.getKeySpaceId(keyspace_name);
	}

	/**
	 * Does not consult cfg: it builds DesKeyContents from the name alone and deletes through it.
	 * No listener is notified on this path.
	 */
	public void deleteKey(String name)
	throws XCrypto
	{
		DesKeyContents contents = new DesKeyContents(name);
		contents.delete();
	}

	/**
	 * Package-private single-key lookup for KvpVisa keys; the public route is getKvpVisaGroup.
	 */
	DesKvpVisa getKvpVisa(String name)
	throws XCrypto
	{
		return cfg.getKvpVisa(name);
	}

	/**
	 * Package-private single-key lookup for Cak keys, matching the getCakGroup route that is
	 * public.
	 */
	DesCak getCak(String name)
	throws XCrypto
	{
		return cfg.getCak(name);
	}

    /**
     Use to get the functions supported by the HSM type set as default.

     @return a {@link belvidor.realtime.sdk.crypto.HsmFunctions} object containing the information about the HSM functions.
     @exception XCrypto HSM functions could not be obtained.
     */
    public HsmFunctions getHsmFunctions()
    throws XCrypto
    {
        // Passes null for hsm_type to the same CryptoCfg call the overload below uses.
        return cfg.getHsmFunctions(null);
    }

    /**
     Use to get the functions supported by the specified HSM type.

     @param hsm_type the type of HSM is to be queried for functions. If this is null, functions for 
     the default hsm type is returned.
     @return a {@link belvidor.realtime.sdk.crypto.HsmFunctions} object containing the information about the HSM functions.
     @exception XCrypto HSM functions could not be obtained.
     */
    public HsmFunctions getHsmFunctions(HsmType hsm_type)
    throws XCrypto
    {
        // Forwards hsm_type unchanged, including null.
        return cfg.getHsmFunctions(hsm_type);
    }

}
