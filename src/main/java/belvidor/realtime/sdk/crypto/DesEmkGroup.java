package belvidor.realtime.sdk.crypto;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * A group of DES EMK keys, indexed by key index. If no key group with the
 * given name exists, a single EMK of that name is used instead.
 */

public class DesEmkGroup extends ADesKeyGroup
{
	private Hashtable indexed_emks = new Hashtable();
	private DesEmk single_emk = null;
	
	protected DesEmkGroup
	(
		String	key_group_name,
		CryptoCfg	crypto_cfg
	) throws XCrypto
	{
		try
		{
			init(key_group_name);
		}
		catch(XKeyUnknown e)  // key not in key group so try single key
		{
			this.single_emk = crypto_cfg.getEmk(key_group_name);
			return;
		}

		// A group whose members are not EMKs is reported as a configuration error of the group,
		// wrapping the type mismatch.
		if (getType() != DesKeyType.EMK)
		{
			throw new XKeyGroupConfigError(key_group_name, new XKeyTypeError(key_group_name, DesKeyType.EMK, getType()));
		}
		
		if (this.single_emk != null)
			return;

		// A group with no members is rejected, so a constructed group always has at least one key
		// or a single EMK.
		Hashtable index_name_pairs = retrieveMemberKeyNames();
		if (index_name_pairs.size() == 0)
			throw new XKeyEmpty(key_group_name);
		Enumeration indexes = index_name_pairs.keys();
		while (indexes.hasMoreElements())
		{
			Object index = indexes.nextElement();
			// Each member name is resolved through the configuration; a failure here aborts
			// construction with the keys loaded so far left unclosed.
			DesEmk key = crypto_cfg.getEmk((String)index_name_pairs.get(index));
			this.indexed_emks.put(index, key);
		}
	}

	/**
	 * Gets an EMK at a particular index within the group. Falls back to the
	 * single EMK if no key exists at the index.
	 * @param key_index the index of the key
	 * @return the EMK at the index
	 * @throws XCrypto no key was found for the index
	 */
	public DesEmk getDesEmkAtIndex(String key_index) throws XCrypto
	{
		if (key_index == null)
			throw new XInvalidParameter("getDesEmkAtIndex", "key_index", "null");

		// Indexes are matched as exact strings, so "1" and "01" are different keys.
		DesEmk emk = (DesEmk)this.indexed_emks.get(key_index);

		if (emk != null)
			return emk;

		// The single EMK serves any index, which only happens when the group was built from a
		// single key name.
		if (this.single_emk == null)
		{
			throw new XInvalidData
			(
				getName(), 
				"EMK index", 
				"key with index " + key_index + " was not found", 
				"find indexed EMK"
			);
		}
		return this.single_emk;
	}
	
	/**
	 * Calculates a MAC over the given data using the EMK at the given index.
	 * <p>
	 * @param index - index of EMK key to be used to calculate the MAC.
	 * @param emv_scheme_id the EMV scheme identifier.
	 * @param pan the PAN
	 * @param seq_num the PAN sequence number
	 * @param atc_or_random8bytes the ATC or random 8 bytes
	 * @param plaintext_message_data the plain-text data to calculate the MAC on
	 * @return the MAC.
	 * @throws XCrypto the method was unable to calculate the MAC value.
	 */
	public byte[] calculateIntegrityValue
	(
		String  index,
		String  emv_scheme_id, 
		String  pan, 
		String  seq_num, 
		byte [] atc_or_random8bytes,
		byte [] plaintext_message_data
	) throws XCrypto	
	{
		// Stays null if handleException returns instead of throwing, so callers may receive null.
		byte [] mac = null;
		try
		{
			// The null check runs inside the try so its failure is also routed through
			// handleException.
			verifyParameterNotNull("calculateIntegrityValue", "index", index);
			DesEmk emk = getDesEmkAtIndex(index);
			mac = emk.calculateIntegrityValue(
				emv_scheme_id,
				pan, 
				seq_num, 
				atc_or_random8bytes,
				plaintext_message_data);
		}
		catch(Exception e)
		{
			handleException(e, "calculateIntegrityValue");
		}

		return mac;
	}
		
	/**
	 * Calculates a MAC over the given data using the EMK at the given index.
	 * <p>
	 * @param index of EMK to be used to calculate the MAC.
	 * @param master_key_derivation_method describes the way the session key is
	 *                                     derived from the master key.
	 * @param session_key_derivation_method describes the way the session key
	 *                                      is derived.
	 * @param pan the PAN
	 * @param seq_num the PAN sequence number
	 * @param diversification_data	the diversification data to be applied to the master key
	 *	before the session key is derived.
	 * @param plaintext_message_data the plain-text data to calculate the MAC on
	 * @return the MAC.
	 * @throws XCrypto the method was unable to calculate the MAC value.
	 */
	public byte[] calculateIntegrityValue
	(
		String  index,
		String  master_key_derivation_method,
		String  session_key_derivation_method,
		String  pan,
		String  seq_num,
		byte [] diversification_data,
		byte [] plaintext_message_data
	) throws XCrypto
	{
		byte[] mac = null;
		try
		{
			verifyParameterNotNull("calculateIntegrityValue", "index", index);
			DesEmk emk = getDesEmkAtIndex(index);
			mac = emk.calculateIntegrityValue(
				master_key_derivation_method,
				session_key_derivation_method,
				pan, 
				seq_num, 
				diversification_data,
				plaintext_message_data);
		}
		catch(Exception e)
		{
			handleException(e, "calculateIntegrityValue");
		}

		return mac;
	}

	/**
	 * Calculates the MAC using the algorithm specified by UnionPay.
	 * <p>
	 * @param index - index of EMK key to be used to calculate the MAC.
	 * @param pan account number to use as part of the MAC.
	 * @param seq_num sequence number of the PAN.
	 * @param atc application transaction counter of chip card.
	 * @param plaintext_message_data message content to protect with a MAC.
	 * @return the MAC.
	 * @throws XCrypto the method was unable to calculate the MAC value.
	 */
	public byte[] calculateUnionPayIntegrityValue
	(
		String  index,		
		String  pan, 
		String  seq_num, 
		byte [] atc,
		byte [] plaintext_message_data
	) throws XCrypto
	{
		byte [] mac = null;
		try
		{
			verifyParameterNotNull("calculateUnionPayIntegrityValue", "index", index);
			DesEmk emk = getDesEmkAtIndex(index);
			mac = emk.calculateUnionPayIntegrityValue(pan, seq_num, atc, plaintext_message_data);
		}
		catch(Exception e)
		{
			handleException(e, "calculateUnionPayIntegrityValue");
		}

		return mac;
	}
		
	@Override
	public void close()
	{
		// Only one of the two stores is filled by the constructor, but both are closed so either
		// path releases its keys.
		if (this.single_emk != null)
			this.single_emk.close();
		if (this.indexed_emks != null)
		{
			Enumeration enumeration = this.indexed_emks.elements();
			while (enumeration.hasMoreElements())
				((DesEmk)enumeration.nextElement()).close();
		}
	}
}
