package belvidor.realtime.sdk.crypto;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * The currency-specific instance of the DesCakGroup class must be retrieved
 * using {@link CryptoCfg#create(DesKeyGroupName, String)} This class should
 * NOT be created using 'new'.
 * <P>
 * To assist in developing new features requiring new methods, this class
 * extends AKey. The AKey methods have therefore become available for this class
 * which would otherwise not be the case. The methods provided by AKey are
 * declared final to prevent them from accidentally being redeclared/overridden
 * in this class. They will therefore not be documented by this class.
 * 
 * @see CryptoCfg#create
 * @see CryptoCfg#getKeyGroupNames(DesKeyType)
 * @see CryptoCfg#getKeyGroupNames(DesKeyType, String)
 * @see CryptoCfg#getKeyGroupNames(DesKeyType, String, String)
 */

public class DesCakGroup extends ADesKeyGroup {
	////////////////////////////////////////////////////////////////////////
	// private members.
	////////////////////////////////////////////////////////////////////////
	/** keys are accessed by index */
	private Hashtable indexed_caks = new Hashtable();
	/** used if the DesCakGroup name is actually the name of a DesCak key */
	private DesCak single_cak = null;

	////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////
	/**
	 * Creates a new DesCakGroup object for the specified key group and
	 * currency and initializes itself.
	 * <P>
	 * Method is intended to be called only by class {@link CryptoCfg} after
	 * checking that the key group has been configured by a previous call to
	 * {@link CryptoCfg#createCfgFromSSD(String)} or
	 * {@link CryptoCfg#createCfgFromXml(String)}.
	 * <P>
	 * The method will automatically retrieve more information from the Crypto
	 * Service Provider when necessary
	 * 
	 * @param key_group_name
	 *            Name of key group whose members are to be instantiated
	 * @param crypto_cfg
	 *            CryptoCfg object for the specified currency. This object is
	 *            used in this method solely to fetch the required
	 *            DesCak member keys
	 * @throws XInvalidParameter
	 *             <BR>
	 *             if any of the parameters are invalid
	 * @throws XCspJNIMissing
	 *             <BR>
	 *             if ICSS JNI was not installed, or the SDKinit method was not
	 *             successfully executed previously, or if SDKsync method was
	 *             not called prior to this method being called
	 * @throws XNotInitialised
	 *             <BR>
	 *             if the method init has not been called with a valid Name
	 * @throws XUnknownCSP
	 *             <BR>
	 *             if the CSP associated with this key does not exist
	 * @throws XCspNotSupported
	 *             <BR>
	 *             if the CSP associated with this key is not supported by the
	 *             JNI layer or is not supported by this version of ICSS
	 */
	protected DesCakGroup(String key_group_name, CryptoCfg crypto_cfg)
			throws XCrypto {
		// If init rejects the name as an unknown group, the name is treated as a single CAK key
		// name and the group holds just that key. In that case indexed_caks stays empty, so every
		// index lookup falls back to single_cak.
		try {
			init(key_group_name);
		} catch (XKeyUnknown e) {
			// Any failure fetching the single key leaves the constructor by exception, so a group
			// object is never returned with both single_cak and indexed_caks empty.
			single_cak = crypto_cfg.getCak(
					key_group_name);
			return;
		}

		// now start initialising all member caks
		if (getType() != DesKeyType.CAK) {
			XKeyTypeError x = new XKeyTypeError(key_group_name,
					DesKeyType.CAK, getType());
			throw new XKeyGroupConfigError(key_group_name, x);
		}

		// single_cak is only ever assigned in the catch block above, which returns at once, so
		// this check cannot be true at this point.
		if (single_cak != null) {
			// the cak group name was actually just a cak name - nothing more to
			// do
			return;
		}

		// member cak names are irrelevant (we need to store them indexed by
		// name)
		Hashtable index_name_pairs = retrieveMemberKeyNames();
		// A group that resolves to no member keys is rejected here, so a constructed indexed group
		// always has at least one key to look up.
		if (index_name_pairs.size() == 0) {
			throw new XKeyEmpty(key_group_name);
		}

		// store keys indexed by cak name
		Enumeration indexes = index_name_pairs.keys();
		// Each member key is fetched by its configured name but stored under its index. Lookups
		// therefore use the index string, for example "1", never the key name. A failure fetching
		// any member aborts construction.
		while (indexes.hasMoreElements()) {
			Object index = indexes.nextElement();

			DesCak key = crypto_cfg.getCak(
					(String) index_name_pairs.get(index));
			indexed_caks.put(index, key);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a DesCak object by fetching it from the internal collection of
	 * available keys in this group. If the index was not found, the single
	 * key is returned if there is one, otherwise an exception is thrown.
	 * 
	 * @param key_index
	 *            The index representing the key to be retrieved. This is the
	 *            index of the masterkey in a Visa key group.
	 * @throws XInvalidData
	 *             <BR>
	 *             if the index was not found
	 * @return the DesCak object representing a specific master key in the group
	 * @throws XInvalidParameter
	 *             <BR>
	 *             if the key_index was null
	 */
	public DesCak getDesCakAtIndex(String key_index) throws XCrypto {
		// The null check comes before the table lookup because Hashtable.get throws
		// NullPointerException on a null key.
		if (key_index == null) {
			throw new XInvalidParameter("getDesCakAtIndex",
					"key_index", "null");
		}
		// An unknown index is not an error while a single key exists. A single-key group therefore
		// answers every index with the same key.
		DesCak cak = (DesCak) indexed_caks.get(key_index);
		if (cak != null) {
			return cak;
		}
		if (single_cak == null) {
			throw new XInvalidData(getName(), "CAK index", "key with index "
					+ key_index + " was not found", "find indexed CAK");
		} else {
			return single_cak;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public methods (OVERLOADED)
	////////////////////////////////////////////////////////////////////////
	/**
	 * This method is intended only for BIC Mastercard EMV transactions.
	 * 
	 * See {@link DesCak#validateCryptogram(String, byte[], String, byte[], byte[], byte[], byte[], byte[])}
	 */

	public byte[] validateCryptogram(String index, byte[] cryptogram,
			String emv_scheme_id, String pan, String seq_num, byte[] atc,
			byte[] un, byte[] tran_data, byte[] arc) throws XCrypto {
		// handleException is expected to rethrow. If it returns normally, the caller gets null
		// instead of an ARPC.
		byte[] arpc = null;
		try {
			// The index is checked here so that a null index is reported under this method's name,
			// not under getDesCakAtIndex.
			verifyParameterNotNull("validateCryptogram", "index", index);
			DesCak cak = getDesCakAtIndex(index);
			arpc = cak.validateCryptogram(cryptogram, emv_scheme_id, pan,
					seq_num, atc, un, tran_data, arc);
		} catch (Exception e) {
			handleException(e, "validate cryptogram");
		}
		return arpc;
	}

	/**
	 * See {@link DesCak#validateCryptogram(String, byte[], String, String, String, byte[], String,
	 *      byte[], byte[], byte[], byte[])}
	 */

	public byte[] validateCryptogram(String index, byte[] cryptogram,
			String arpc_generation_method, String master_key_derivation_method,
			String session_key_derivation_method, String pan, String seq_num,
			byte[] diversification_data, byte[] tran_data, byte[] arc_or_csu,
			byte[] auth_data) throws XCrypto {

		// Same pattern as the overload above: any exception from the lookup or the key call goes
		// through handleException, and null is returned only if that call does not throw.
		byte[] arpc = null;
		try {
			verifyParameterNotNull("validateCryptogram", "index", index);
			DesCak cak = getDesCakAtIndex(index);
			arpc = cak.validateCryptogram(cryptogram, arpc_generation_method,
					master_key_derivation_method,
					session_key_derivation_method, pan, seq_num,
					diversification_data, tran_data, arc_or_csu, auth_data);
		} catch (Exception e) {
			handleException(e, "validate cryptogram");
		}
		return arpc;
	}

	/**
	 * This method is intended only for BIC Mastercard EMV transactions.
	 * 
	 * See {@link DesCak#generateArpc(byte[], String, String, String, byte[], byte[], byte[])}
	 */

	public byte[] generateArpc(String index, byte[] cryptogram,
			String emv_scheme_id, String pan, String seq_num, byte[] atc,
			byte[] un, byte[] arc) throws XCrypto {
		byte[] arpc = null;
		try {
			verifyParameterNotNull("generateArpc", "index", index);
			// The generateArpc overloads resolve the key through getDesCak, while the validate
			// methods call getDesCakAtIndex directly. getDesCak only differs when indexed_caks is
			// null.
			DesCak cak = getDesCak(index);
			arpc = cak.generateArpc(cryptogram, emv_scheme_id, pan, seq_num,
					atc, un, arc);
		} catch (Exception e) {
			handleException(e, "generate ARPC EMV");
		}
		return arpc;
	}

	/**
	 * See {@link DesCak#generateArpc(byte[], String, String, String, String, String, byte[], byte[], byte[])}
	 */

	public byte[] generateArpc(String index, byte[] cryptogram,
			String arpc_generation_method, String master_key_derivation_method,
			String session_key_derivation_method, String pan, String seq_num,
			byte[] diversification_data, byte[] arc_or_csu, byte[] auth_data)
			throws XCrypto {

		byte[] arpc = null;
		try {
			verifyParameterNotNull("generateArpc", "index", index);
			// Same lookup rule as the other generateArpc overloads: the key comes from getDesCak.
			DesCak cak = getDesCak(index);
			arpc = cak.generateArpc(cryptogram, arpc_generation_method,
					master_key_derivation_method,
					session_key_derivation_method, pan, seq_num,
					diversification_data, arc_or_csu, auth_data);
		} catch (Exception e) {
			handleException(e, "generate ARPC EMV");
		}
		return arpc;
	}

	/**
	 * This method is intended only for Mastercard and Visa EMV transactions.
	 * 
	 * See {@link DesCak#generateArpc(byte[], String, String, String, byte[], byte[], byte[], byte[], byte[])}
	 */

	public byte[] generateArpc(String index, byte[] cryptogram,
			String emv_scheme_id, String pan, String seq_num, byte[] atc,
			byte[] un, byte[] tran_data, byte[] arc) throws XCrypto {
		byte[] arpc = null;
		try {
			verifyParameterNotNull("generateArpc", "index", index);
			// Same lookup rule as the other generateArpc overloads: the key comes from getDesCak.
			DesCak cak = getDesCak(index);
			arpc = cak.generateArpc(cryptogram, emv_scheme_id, pan, seq_num,
					atc, un, tran_data, arc);
		} catch (Exception e) {
			handleException(e, "generate ARPC EMV");
		}
		return arpc;
	}

	/**
	 * See {@link DesCak#generateArpc(byte[], String, String, String, String, String, byte[], byte[], byte[], byte[])}
	 */

	public byte[] generateArpc(String index, byte[] cryptogram,
			String arpc_generation_method, String master_key_derivation_method,
			String session_key_derivation_method, String pan, String seq_num,
			byte[] diversification_data, byte[] tran_data, byte[] arc_or_csu,
			byte[] auth_data) throws XCrypto {

		byte[] arpc = null;
		try {
			verifyParameterNotNull("generateArpc", "index", index);
			// Same lookup rule as the other generateArpc overloads: the key comes from getDesCak.
			DesCak cak = getDesCak(index);
			arpc = cak.generateArpc(cryptogram, arpc_generation_method,
					master_key_derivation_method,
					session_key_derivation_method, pan, seq_num,
					diversification_data, tran_data, arc_or_csu, auth_data);
		} catch (Exception e) {
			handleException(e, "generate ARPC EMV");
		}
		return arpc;
	}

	/**
	 * See {@link DesCak#validateVisaDynamicCvv(String, String, byte[], byte[], byte[])}
	 */
	public boolean validateVisaDynamicCvv(String index, String pan,
			String expiry_date, byte[] src, byte[] atc, byte[] dcvv)
			throws XCrypto {
		// The return inside try hands back the key's own result. false is returned only when
		// handleException returns without throwing.
		try {
			verifyParameterNotNull("validateVisaDynamicCvv", "index", index);
			DesCak cak = getDesCakAtIndex(index);
			return cak.validateVisaDynamicCvv(pan, expiry_date, src, atc, dcvv);
		} catch (Exception e) {
			// The return false after this call is what the method yields if handleException does
			// not throw.
			handleException(e, "validateVisaDynamicCvv");
			return false;
		}
	}

	/**
	 * See {@link DesCak#validatePayPassCvc3(byte[], String, byte[], byte[], byte[], byte[], byte[], String)}
	 */
	public boolean validatePayPassCvc3(String index, byte[] version,
			String pan, byte[] seq_nr, byte[] ivcvc3, byte[] track_data,
			byte[] un, byte[] atc, String cvc3) throws XCrypto {
		// As in validateVisaDynamicCvv, false is returned only if handleException returns without
		// throwing.
		try {
			verifyParameterNotNull("validatePayPassCvc3", "index", index);
			DesCak cak = getDesCakAtIndex(index);
			return cak.validatePayPassCvc3(version, pan, seq_nr, ivcvc3,
					track_data, un, atc, cvc3);
		} catch (Exception e) {
			handleException(e, "validatePayPassCvc3");
			return false;
		}
	}

	/**
	 * See {@link DesCak#validateExpressPayCryptogram(String, byte[], String, byte[])}
	 */
	public boolean validateExpressPayCryptogram(String index, String pan,
			byte[] cryptogram, String seq_nr, byte[] tran_data)
			throws XCrypto {
		// As in validateVisaDynamicCvv, false is returned only if handleException returns without
		// throwing.
		try {
			verifyParameterNotNull("validateExpressPayCryptogram", "index",
					index);
			DesCak cak = getDesCakAtIndex(index);
			return cak
					.validateExpressPayCryptogram(pan, cryptogram, seq_nr,
							tran_data);
		} catch (Exception e) {
			handleException(e, "validate ExpressPay cryptogram");
			return false;
		}
	}

	/**
	 * See {@link DesCak#validateUnionPayCryptogram(byte[], String, String, byte[], byte[], byte[], byte[])}
	 */
	public byte[] validateUnionPayCryptogram(String index, byte[] cryptogram,
			String pan, String seq_num, byte[] atc, byte[] un, byte[] tran_data,
			byte[] arc) throws XCrypto {
		// arpc stays null if the lookup or the validation fails and handleException does not
		// throw.
		byte[] arpc = null;
		try {
			verifyParameterNotNull("validateUnionPayCryptogram", "index", index);
			DesCak cak = getDesCakAtIndex(index);
			arpc = cak.validateUnionPayCryptogram(cryptogram, pan,
					seq_num, atc, un, tran_data, arc);
		} catch (Exception e) {
			handleException(e, "validate cryptogram");
		}
		return arpc;
	}
	/**
	 * See {@link DesCak#generateUnionPayARPC(byte[], String, String, byte[], byte[], byte[])}
	 */
	public byte[] generateUnionPayARPC(String index, byte[] cryptogram, String pan,
			String seq_num, byte[] atc, byte[] un, byte[] arc) throws XCrypto {
		// The key for this UnionPay ARPC generation is resolved through getDesCak, matching the
		// other generateArpc methods.
		byte[] arpc = null;
		try {
			verifyParameterNotNull("generateUnionPayARPC", "index", index);
			DesCak cak = getDesCak(index);
			arpc = cak.generateUnionPayARPC(cryptogram, pan,
					seq_num, atc, un, arc);
		} catch (Exception e) {
			handleException(e, "generate ARPC EMV");
		}
		return arpc;
	}

	////////////////////////////////////////////////////////////////////////
	// public methods (OVERRIDDEN)
	////////////////////////////////////////////////////////////////////////
	/**
	 * Destroys all keys in this group. Overrides
	 * {@link ADesKeyGroup#close()}.
	 * <P>
	 * When the JNI is unloaded all underlying key handles and connection
	 * handles will be lost meaning that the user will have to re-instantiate
	 * all the keys/connections he has previously used after re-initializing
	 * (loading) the JNI again.
	 */
	@Override
	public void close() {
		// Both branches run because either field may hold keys. A single-key group has an empty
		// indexed_caks, and an indexed group has a null single_cak.
		if (single_cak != null) {
			single_cak.close();
		}

		// Every member is closed in turn. An exception from one close stops the loop, so later
		// keys stay open.
		if (indexed_caks != null) {
			Enumeration enumeration = indexed_caks.elements();
			while (enumeration.hasMoreElements()) {
				((DesCak) enumeration.nextElement()).close();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the correct DesCak; depending on whether the key group is defined
	 * by index or as a singe key
	 * 
	 * @throws XInvalidParameter
	 *             <BR>
	 *             if index is invalid (overloaded method)
	 * @throws XCspJNIMissing
	 *             <BR>
	 *             if ICSS JNI was not installed (overloaded method)
	 * @throws XNotInitialised
	 *             <BR>
	 *             if init(Name) has not been called (overloaded method)
	 */
	private DesCak getDesCak(String index) throws XCrypto {
		// return the single key
		if (indexed_caks == null) {
			// indexed_caks is assigned at declaration and never reassigned, so this branch returns
			// single_cak only when the table is null.
			return single_cak;
		}
		// return indexed key
		else {
			return getDesCakAtIndex(index);
		}
	}

}
