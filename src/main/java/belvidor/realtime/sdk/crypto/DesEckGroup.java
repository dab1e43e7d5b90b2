package belvidor.realtime.sdk.crypto;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * The currency-specific instance of the DesEckGroup class must be retrieved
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

public class DesEckGroup extends ADesKeyGroup {
	////////////////////////////////////////////////////////////////////////
	// private members.
	////////////////////////////////////////////////////////////////////////
	/** keys are accessed by index */
	private Hashtable indexed_ecks = new Hashtable();
	/** used if the DesEckGroup name is actually the name of a DesEck key */
	private DesEck single_eck = null;

	////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////
	/**
	 * Creates a new DesEckGroup object for the specified key group and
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
	 *            DesEck member keys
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
	protected DesEckGroup(String key_group_name, CryptoCfg crypto_cfg)
			throws XCrypto {
		// An unknown group name is treated as the name of a single ECK key. indexed_ecks then
		// stays empty, and every index lookup returns single_eck.
		try {
			init(key_group_name);
		} catch (XKeyUnknown e) {
			single_eck = crypto_cfg.getEck(
					key_group_name);
			return;
		}

		// now start initialising all member ecks
		if (getType() != DesKeyType.ECK) {
			XKeyTypeError x = new XKeyTypeError(key_group_name,
					DesKeyType.ECK, getType());
			throw new XKeyGroupConfigError(key_group_name, x);
		}

		// single_eck is only ever set in the catch block above, which returns at once, so this
		// check is never true here.
		if (single_eck != null) {
			// the eck group name was actually just an eck name - nothing more to do
			return;
		}

		// member eck names are irrelevant (we need to store them indexed by
		// name)
		Hashtable index_name_pairs = retrieveMemberKeyNames();
		// An indexed group with no members is rejected, so a constructed indexed group always
		// holds at least one ECK.
		if (index_name_pairs.size() == 0) {
			throw new XKeyEmpty(key_group_name);
		}

		// store eck indexed by eck name
		Enumeration indexes = index_name_pairs.keys();
		// Keys are stored under their index, not their name. A failure fetching any member aborts
		// construction of the whole group.
		while (indexes.hasMoreElements()) {
			Object index = indexes.nextElement();

			DesEck key = crypto_cfg.getEck((String) index_name_pairs
					.get(index));
			indexed_ecks.put(index, key);
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a DesEck object by fetching it from the internal collection of
	 * available keys in this group. If the index was not found, the single
	 * key is returned if there is one, otherwise an exception is thrown.
	 * 
	 * @param key_index
	 *            The index representing the eck to be retrieved. This is the
	 *            index of the masterkey in a Visa key group.
	 * @throws XInvalidData
	 *             <BR>
	 *             if the index was not found
	 * @return the DesEck object representing a specific master key in the group
	 * @throws XInvalidParameter
	 *             <BR>
	 *             if the key_index was null
	 */
	public DesEck getDesEckAtIndex(String key_index) throws XCrypto {
		// Hashtable.get throws NullPointerException on a null key, so a null index is rejected
		// first with a clearer error.
		if (key_index == null) {
			throw new XInvalidParameter("getDesEckAtIndex",
					"key_index", "null");
		}
		// An index that is not found falls back to single_eck when there is one, so a single-key
		// group answers every index.
		DesEck eck = (DesEck) indexed_ecks.get(key_index);
		if (eck != null) {
			return eck;
		}
		if (single_eck == null) {
			throw new XInvalidData(getName(), "ECK index", "key with index "
					+ key_index + " was not found", "find indexed ECK");
		} else {
			return single_eck;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public methods (OVERLOADED)
	////////////////////////////////////////////////////////////////////////	
	/**
	 * See
	 * {@link DesEck#translatePinblockForEmvPinChange(String, String, String, byte[], byte[], byte[], String, String, PinBlockFormat, DesKwp, DesEmk, DesCak)}
	 * 
	 * @see DesEck#translatePinblockForEmvPinChange
	 */
	public IDesEckImpl.EmvPinChangeData translatePinblockForEmvPinChange(
			String index, String emv_scheme_id, String pan, String seq_num,
			byte[] atc_or_random8bytes_for_integrity,
			byte[] atc_or_random8bytes_for_confidentiality,
			byte[] plaintext_message_data, String old_encrypted_atm_pin_block,
			String new_encrypted_atm_pin_block,
			PinBlockFormat destination_pin_block_format, DesKwp kwp, DesEmk emk,
			DesCak cak)
			throws XCrypto {
		// result stays null if the lookup or the translation fails and handleException returns
		// without throwing.
		IDesEckImpl.EmvPinChangeData result = null;
		try {
			verifyParameterNotNull("translatePinblockForEmvPinChange", "index",
					index);
			DesEck eck = getDesEckAtIndex(index);
			result = eck.translatePinblockForEmvPinChange(emv_scheme_id, pan,
					seq_num, atc_or_random8bytes_for_integrity,
					atc_or_random8bytes_for_confidentiality,
					plaintext_message_data, old_encrypted_atm_pin_block,
					new_encrypted_atm_pin_block,
					destination_pin_block_format, kwp, emk, cak);
		} catch (Exception e) {
			handleException(e, "translatePinblockForEmvPinChange");
		}
		return result;
	}
	
	/**
	 * See {@link DesEck#translatePinblockForEmvPinChange(String, String, String, String, String, byte[], byte[], String,
	 *  String, PinBlockFormat, DesKey, DesKey, DesKey)}
	 * 
	 * @see DesEck#translatePinblockForEmvPinChange
	 */
	public IDesEckImpl.EmvPinChangeData translatePinblockForEmvPinChange(
			String index, String master_key_derivation_method,
			String session_key_derivation_method, String padding_mode,
			String pan, String seq_num, byte[] diversification_data,
			byte[] plaintext_message_data, String old_encrypted_atm_pin_block,
			String new_encrypted_atm_pin_block,
			PinBlockFormat destination_pin_block_format, DesKey kwp, DesKey emk,
			DesKey cak) throws XCrypto {
		// Same pattern as the overload above: null is returned only if handleException returns
		// without throwing.
		IDesEckImpl.EmvPinChangeData result = null;
		try {
			verifyParameterNotNull("translatePinblockForEmvPinChange", "index",
					index);
			// Every ECK group method resolves the key with getDesEckAtIndex. This class has no
			// getDesCak-style fallback.
			DesEck eck_from_group = getDesEckAtIndex(index);
			result = eck_from_group.translatePinblockForEmvPinChange(master_key_derivation_method,
					session_key_derivation_method, padding_mode, pan,
					seq_num, diversification_data, plaintext_message_data,
					old_encrypted_atm_pin_block, new_encrypted_atm_pin_block,
					destination_pin_block_format, kwp, emk, cak);
		} catch (Exception e) {
			handleException(e, "translatePinblockForEmvPinChange");
		}
		return result;
	}

	/**
	 * See
	 * {@link DesEck#translatePinblockForUnionPayEmvPinChange(String, String, byte[], byte[], String, String, PinBlockFormat, DesKwp, DesEmk, DesCak)}
	 * 
	 * @see DesEck#translatePinblockForUnionPayEmvPinChange
	 */	
	public IDesEckImpl.EmvPinChangeData translatePinblockForUnionPayEmvPinChange(
			String index, String pan, String seq_num, byte[] atc,
			byte[] plaintext_message_data, String old_encrypted_atm_pin_block,
			String new_encrypted_atm_pin_block,
			PinBlockFormat destination_pin_block_format, DesKwp kwp, DesEmk emk,
			DesCak cak) throws XCrypto {
		// As in the other overloads, the index is verified here so the error names this method.
		IDesEckImpl.EmvPinChangeData result = null;
		try {
			verifyParameterNotNull(
					"translatePinblockForUnionPayEmvPinChange", "index", index);
			DesEck eck = getDesEckAtIndex(index);
			result = eck.translatePinblockForUnionPayEmvPinChange(pan, seq_num,
					atc, plaintext_message_data, old_encrypted_atm_pin_block,
					new_encrypted_atm_pin_block,
					destination_pin_block_format, kwp, emk, cak);
		} catch (Exception e) {
			handleException(e, "translatePinblockForUnionPayEmvPinChange");
		}
		return result;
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
		// Both the single key and the indexed table are closed, since either may hold keys.
		if (single_eck != null) {
			single_eck.close();
		}

		// Every member is closed in turn. An exception from one close stops the loop, so later
		// keys stay open.
		if (indexed_ecks != null) {
			Enumeration enumeration = indexed_ecks.elements();
			while (enumeration.hasMoreElements()) {
				((DesEck) enumeration.nextElement()).close();
			}
		}
	}

}
