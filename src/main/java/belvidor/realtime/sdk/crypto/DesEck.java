package belvidor.realtime.sdk.crypto;

/**
 * This class represents an ECK key used for EMV PIN change.
 * <P>
 * The currency-specific instance of the DesEck class must be retrieved using
 * {@link CryptoCfg#create(DesKeyName, String)}. This class should NOT be
 * created using 'new'.
 * <P>
 * To assist in developing new features requiring new methods, this class
 * extends AKey. The AKey methods have therefore become available for this class
 * which would otherwise not be the case. The methods provided by AKey are
 * declared final to prevent them from accidentally being redeclared/overridden
 * in this class. They will therefore not be documented by this class.
 * 
 * @see CryptoCfg#create
 * @see CryptoCfg#getKeyNames(DesKeyType)
 * @see CryptoCfg#getKeyNames(DesKeyType, String)
 * 
 */
public class DesEck extends DesKey {
	
	////////////////////////////////////////////////////////////////////////
	// private members
	////////////////////////////////////////////////////////////////////////
	/**
	 * actual implementation. The super class only holds the contents and
	 * details and does all the general (non-type-specific) processing
	 */
	private IDesEckImpl impl;

	//////////////////////////////////////////////////////////////////////
	// constructors
	//////////////////////////////////////////////////////////////////////
	/**
	 * default constructor.
	 */
	protected DesEck() {
	}

	/**
	 * special constructor for type specific logic
	 * @param impl
	 * @throws XCrypto
	 */
	protected DesEck(IDesEckImpl impl) throws XCrypto {
		// The impl is kept in this class as well as passed to super, because the type-specific
		// calls need the IDesEckImpl type, not the general one the super class holds.
		super(impl);
		this.impl = impl;
	}

	/**
	 * special constructor for type specific logic
	 * @param impl
	 * @throws XCrypto
	 */
	protected DesEck(IDesEckImpl impl, DesKeyContents key_contents)
			throws XCrypto {
		super(impl, key_contents);
		this.impl = impl;
	}

	//////////////////////////////////////////////////////////////////////
	// public methods
	//////////////////////////////////////////////////////////////////////
	/**
	 * Translates the PIN block for an EMV PIN change, using this key together
	 * with the specified KWP, EMK and CAK. All four keys must be non-empty.
	 * 
	 * @param emv_scheme_id
	 *            EMV scheme ID
	 * @param pan
	 *            Primary Account Number
	 * @param seq_num
	 *            card sequence number
	 * @param atc_or_random8bytes_for_integrity
	 *            ATC or 8 random bytes used for the integrity value
	 * @param atc_or_random8bytes_for_confidentiality
	 *            ATC or 8 random bytes used for confidentiality
	 * @param plaintext_message_data
	 *            plaintext message data
	 * @param old_encrypted_atm_pin_block
	 *            encrypted ATM PIN block with the old PIN
	 * @param new_encrypted_atm_pin_block
	 *            encrypted ATM PIN block with the new PIN
	 * @param destination_pin_block_format
	 *            format of the translated PIN block
	 * @param kwp
	 *            KWP key
	 * @param emk
	 *            EMK key
	 * @param cak
	 *            CAK key
	 * @return the EMV PIN change data
	 * @throws XCrypto
	 * @see belvidor.realtime.sdk.crypto.IDesEckImpl.EmvPinChangeData
	 */
	public IDesEckImpl.EmvPinChangeData translatePinblockForEmvPinChange(
			String emv_scheme_id, String pan, String seq_num,
			byte[] atc_or_random8bytes_for_integrity,
			byte[] atc_or_random8bytes_for_confidentiality,
			byte[] plaintext_message_data, String old_encrypted_atm_pin_block,
			String new_encrypted_atm_pin_block,
			PinBlockFormat destination_pin_block_format, DesKwp kwp, DesEmk emk,
			DesCak cak) throws XCrypto {
		IDesEckImpl.EmvPinChangeData result;
		// The keys are checked in a fixed order: this ECK, then the KWP, then the EMK, then the
		// CAK. The first empty key is the one named in the XKeyEmpty exception. A null key
		// argument fails with NullPointerException instead.
		if (isEmpty()) {
			throw new XKeyEmpty(getContents().getName());
		} else if (kwp.isEmpty()) {
			throw new XKeyEmpty(kwp.getContents().getName());
		} else if (emk.isEmpty()) {
			throw new XKeyEmpty(emk.getContents().getName());
		} else if (cak.isEmpty()) {
			throw new XKeyEmpty(cak.getContents().getName());
		}

		// This ECK is passed to the implementation alongside the other three keys, together with
		// this key's connection.
		result = impl.translatePinblockForEmvPinChange(emv_scheme_id, pan,
				seq_num, atc_or_random8bytes_for_integrity,
				atc_or_random8bytes_for_confidentiality,
				plaintext_message_data, old_encrypted_atm_pin_block,
				new_encrypted_atm_pin_block, destination_pin_block_format, kwp,
				emk, this, cak, getConnection());

		return result;
	}

	/**
	 * Semantically the same method as {@link DesEck#translatePinblockForEmvPinChange(
	 *     String, String, String, byte[], byte[], byte[], String, String, PinBlockFormat, DesKwp, DesEmk, DesCak)}
	 * but includes more generic parameters for master_key_derivation_method,
	 * session_key_derivation_method, padding_mode and diversification_data.
	 */
	public IDesEckImpl.EmvPinChangeData translatePinblockForEmvPinChange(
			String master_key_derivation_method,
			String session_key_derivation_method, String padding_mode,
			String pan, String seq_num, byte[] diversification_data,
			byte[] plaintext_message_data, String old_encrypted_atm_pin_block,
			String new_encrypted_atm_pin_block,
			PinBlockFormat destination_pin_block_format, DesKey kwp, DesKey emk,
			DesKey cak) throws XCrypto {
		IDesEckImpl.EmvPinChangeData result;
		// Unlike the first overload, the CAK may be empty here unless the destination format is
		// one of the two Visa formats.
		if (isEmpty()) {
			throw new XKeyEmpty(getContents().getName());
		} else if (kwp.isEmpty()) {
			throw new XKeyEmpty(kwp.getContents().getName());
		} else if (emk.isEmpty()) {
			throw new XKeyEmpty(emk.getContents().getName());
		} else if ((destination_pin_block_format
				.equals(PinBlockFormat.EMV_VISA_WITHCURRENTPIN) || destination_pin_block_format
				.equals(PinBlockFormat.EMV_VISA_WITHOUTCURRENTPIN))
				&& cak.isEmpty()) {
			// the CAK is only required for the Visa PIN block formats
			throw new XKeyEmpty(cak.getContents().getName());
		}

		// The null checks run only after the key checks, so an empty key is reported before a null
		// parameter. seq_num and old_encrypted_atm_pin_block are never null-checked here.
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"master_key_derivation_method", master_key_derivation_method);
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"session_key_derivation_method", session_key_derivation_method);
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"padding_mode", padding_mode);
		verifyParameterNotNull("translatePinblockForEmvPinChange", "pan", pan);
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"diversification_data", diversification_data);
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"plaintext_message_data", plaintext_message_data);
		// By this point destination_pin_block_format has already been dereferenced in the CAK
		// check above, so a null value throws NullPointerException before this check runs.
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"destination_pin_block_format", destination_pin_block_format);
		verifyParameterNotNull("translatePinblockForEmvPinChange",
				"new_encrypted_atm_pin_block", new_encrypted_atm_pin_block);

		result = impl.translatePinblockForEmvPinChange(master_key_derivation_method,
				session_key_derivation_method, padding_mode, pan,
				seq_num, diversification_data, plaintext_message_data,
				old_encrypted_atm_pin_block, new_encrypted_atm_pin_block,
				destination_pin_block_format, kwp, emk, this, cak,
				getConnection());

		return result;
	}

	/**
	 * Translates the PIN block for a UnionPay EMV PIN change, using this key
	 * together with the specified KWP, EMK and CAK. All four keys must be
	 * non-empty.
	 */
	public IDesEckImpl.EmvPinChangeData translatePinblockForUnionPayEmvPinChange(
			String pan, String seq_num, byte[] atc,
			byte[] plaintext_message_data, String old_encrypted_atm_pin_block,
			String new_encrypted_atm_pin_block,
			PinBlockFormat destination_pin_block_format, DesKwp kwp, DesEmk emk,
			DesCak cak) throws XCrypto {
		IDesEckImpl.EmvPinChangeData result;
		// As in the first overload, all four keys must be non-empty, and they are checked in the
		// same order.
		if (isEmpty()) {
			throw new XKeyEmpty(getContents().getName());
		} else if (kwp.isEmpty()) {
			throw new XKeyEmpty(kwp.getContents().getName());
		} else if (emk.isEmpty()) {
			throw new XKeyEmpty(emk.getContents().getName());
		} else if (cak.isEmpty()) {
			throw new XKeyEmpty(cak.getContents().getName());
		}

		result = impl.translatePinblockForUnionPayEmvPinChange(pan, seq_num,
				atc, plaintext_message_data, old_encrypted_atm_pin_block,
				new_encrypted_atm_pin_block, destination_pin_block_format, kwp,
				emk, this, cak, getConnection());

		return result;
	}

}
