/*
 * Holds one DES key's encrypted values and check data next to a DesKeyConfiguration that carries
 * its attributes, and stores both through the crypto_dea1_keys get, insert, update and delete
 * stored procedures. The constructors either load a stored key by name through retrieve, or build
 * a new key from given values after checking, for non-volatile keys, that no stored key already
 * has that name. Each database call runs in a loop driven by a JdbcQueryRetryManager, and all four
 * database methods return at once for volatile keys. Static helpers turn enums and strings into
 * the integer codes and column text the procedures use, and back again.
 */
package belvidor.realtime.sdk.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

public class DesKeyContents extends AKeyContents
{

	/**
	 * Check value, value under parent and short check digits live in this object, not in the
	 * configuration, so copy and the database methods pass them on explicitly.
	 */
	private String check_value;
	private String value_under_parent;
	private String check_digits;
	/**
	 * When false, update clears the partner-update entry in the extended data before writing;
	 * setPersistKeyContentsLastUpdatedFromAAPartner(true) keeps that entry for the next update.
	 */
	private boolean persist_key_contents_last_updated_from_aa_partner;
	private DesKeyContents()
	{
		// Throwing here means no instance can be made without a name, even through reflection.
		throw new XSoftwareFailure("Constructor DesKeyContents(void) should not be called.");
	}

	/**
	 * Loads a stored key: the configuration starts with only the name, and retrieve then fills in
	 * every attribute and value from the database row.
	 */
	public DesKeyContents(String name) throws XCrypto
	{
		// Null is rejected before the configuration is built, so no lookup is attempted.
		if (name == null)
			throw new XInvalidParameter("DesKeyContents", "name", "null");
		this.config = new DesKeyConfiguration(name);
		retrieve(name);
	}

	/**
	 * Creates an empty key with only its shape and HSM type. It passes nulls for all values and
	 * the parent, variant NONE, storage scheme 0 and no extended data to the full constructor, so
	 * the same duplicate-name check applies.
	 */
	public DesKeyContents(String name, DesKeyLength length, DesKeyType type, Parity parity, HsmType hsm_type) throws XKeyAlreadyExists
				{
			this(name, null, null, null, null, null, length, type, parity, null, null, false, hsm_type, DesKeyVariant.NONE, 0, null, null, 0, null);
				}

	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant) throws XKeyAlreadyExists
			{
		this(name, parent_name, value_under_ksk, value_under_parent, check_digits, check_value, length, type, parity, domain, pin_block_format, is_volatile, hsm_type, variant, 0, null, null, 0, null);
	}

	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant, int storage_scheme, int key_type_specific_info) throws XKeyAlreadyExists
			{
		this(name, parent_name, value_under_ksk, value_under_parent, check_digits, check_value, length, type, parity, domain, pin_block_format, is_volatile, hsm_type, variant, storage_scheme, null, null, key_type_specific_info, null);
			}

	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant, int storage_scheme) throws XKeyAlreadyExists
			{
		this(name, parent_name, value_under_ksk, value_under_parent, check_digits, check_value, length, type, parity, domain, pin_block_format, is_volatile, hsm_type, variant, storage_scheme, null, null, 0, null);
			}

	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant, int storage_scheme, String custom_class_unique_name, String additional_data) throws XKeyAlreadyExists
			{
		this(name, parent_name, value_under_ksk, value_under_parent, check_digits, check_value, length, type, parity, domain, pin_block_format, is_volatile, hsm_type, variant, storage_scheme, custom_class_unique_name, additional_data, 0, null);
			}

	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant, int storage_scheme, String custom_class_unique_name, String additional_data,
			int key_type_specific_info) throws XKeyAlreadyExists
			{
		this(name, parent_name, value_under_ksk, value_under_parent, check_digits, check_value, length, type, parity, domain, pin_block_format, is_volatile, hsm_type, variant, storage_scheme, custom_class_unique_name, additional_data, key_type_specific_info, null);
			}

	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant, int storage_scheme, String custom_class_unique_name, String additional_data,
			int key_type_specific_info, DesKeyExtendedData extended_data) throws XKeyAlreadyExists
			{
		this(name, parent_name, value_under_ksk, value_under_parent, check_digits, check_value, length, type, parity, domain, pin_block_format, is_volatile, hsm_type, variant, storage_scheme, custom_class_unique_name, additional_data, key_type_specific_info, extended_data, null);
			}

	/**
	 * The constructor that the other value-taking constructors end in. It builds the configuration
	 * first, because retrieve and the value setters read isVolatile and the HSM type from it.
	 */
	public DesKeyContents(String name, String parent_name, String value_under_ksk, String value_under_parent, String check_digits, String check_value, DesKeyLength length, DesKeyType type, Parity parity,
			DesKeyDomain domain, PinBlockFormat pin_block_format, boolean is_volatile, HsmType hsm_type, DesKeyVariant variant, int storage_scheme, String custom_class_unique_name, String additional_data,
			int key_type_specific_info, DesKeyExtendedData extended_data, DesKeyTransportFormat transport_format) throws XKeyAlreadyExists
			{
		if (name == null)
			throw new XInvalidParameter("DesKeyContents", "name", "null");

		this.config = new DesKeyConfiguration(name, parent_name, length, type, domain, parity, pin_block_format, variant, hsm_type, null, is_volatile, storage_scheme, custom_class_unique_name, additional_data, key_type_specific_info, extended_data, transport_format);

		// For a stored key, a successful retrieve means the name is already taken, so
		// XKeyAlreadyExists is thrown right after it. Any other XCrypto from the lookup is
		// swallowed, and construction goes on with the given values.
		if (!is_volatile)
		{
			try
			{
				retrieve(name);
				throw new XKeyAlreadyExists(name);
			}
			catch (XCrypto e)
			{
				if (e instanceof XKeyAlreadyExists)
					throw (XKeyAlreadyExists) e;
			}
		}

		// The given values are set after the lookup. A retrieve that found a row has already
		// thrown, so these values are never overwritten by database contents.
		setValueUnderKsk(value_under_ksk);
		setValueUnderParent(value_under_parent);
		setCheckDigits(check_digits);
		setCheckValue(check_value);
	}

	/**
	 * Returns the value field of the configured DesKeyType.
	 */
	@Override
	public String getTypeDescription()
	{
		return getType().value;
	}

	/**
	 * Overrides the generic hook so that only DesKeyExtendedData is accepted. Any other
	 * HashtableMessage, including null, fails the instanceof test and throws XInvalidParameter.
	 */
	@Override
	public void setExtendedData(HashtableMessage extended_data)
	{
		if (extended_data instanceof DesKeyExtendedData)
			setExtendedData((DesKeyExtendedData) extended_data);
		else
			throw new XInvalidParameter("setExtendedData", "extended_data", "Not an instance of DesKeyExtendedData");
	}

	public DesKeyLength getLength()
	{
		return getConfig().getLength();
	}

	/**
	 * Returns null when there is no extended data, rather than creating any. setFullCheckDigits
	 * stores the value this method reads.
	 */
	public String getFullCheckDigits()
	{
		DesKeyExtendedData extended_data = getConfig().getExtendedData();
		if (extended_data == null)
			return null;
		return extended_data.getFullCheckDigits();
	}

	public DesKeyType getType()
	{
		return getConfig().getType();
	}

	@Override
	protected DesKeyConfiguration getConfig()
	{
		return (DesKeyConfiguration) config;
	}

	public DesKeyDomain getDomain()
	{
		return getConfig().getDomain();
	}

	public Parity getParity()
	{
		return getConfig().getParity();
	}

	public PinBlockFormat getPinBlockFormat()
	{
		return getConfig().getPinBlockFormat();
	}

	public DesKeyVariant getVariantType()
	{
		return getConfig().getVariant();
	}

	public String getIbmPinSchemeName()
	{
		return getConfig().getIbmPinSchemeName();
	}

	@Override
	public boolean isVolatile()
	{
		return getConfig().isVolatile();
	}

	public int getStorageScheme()
	{
		return getConfig().getStorageScheme();
	}

	public String getCustomClassUniqueName()
	{
		return getConfig().getCustomClassUniqueName();
	}

	public String getAdditionalData()
	{
		return getConfig().getAdditionalData();
	}

	public int getKeyTypeSpecificInfo()
	{
		return getConfig().getKeyTypeSpecificInfo();
	}

	@Override
	public DesKeyExtendedData getExtendedData()
	{
		return getConfig().getExtendedData();
	}

	@Override
	public String getValueUnderParent()
	{
		return value_under_parent;
	}

	public String getCheckDigits()
	{
		return check_digits;
	}

	public String getCheckValue()
	{
		return check_value;
	}

	/**
	 * Emptiness depends only on the value under KSK. Insert and update write it as an is-empty
	 * flag of 1 or 0, and retrieve calls clear when that flag was non-zero.
	 */
	@Override
	public boolean isEmpty()
	{
		return getValueUnderKsk() == null;
	}

	public DesKeyTransportFormat getTransportFormat()
	{
		return getConfig().getTransportFormat();
	}

	/**
	 * True only when the HSM type is one of the two types tested and DesKeyTransportFormat.isTR31
	 * accepts the transport format. Update uses this to decide whether a keyblock key keeps its
	 * value under parent.
	 */
	public boolean shouldExportAndImportKeysUsingKeyblocks()
	{
		if ((getHsmType() == HsmType.RACAL || getHsmType() == HsmType.ATALLA) && DesKeyTransportFormat.isTR31(getTransportFormat()))
		{
			return true;
		}
		return false;
	}

	@Override
	public void setParentName(String parent_name)
	{
		config.setParentName(parent_name);
	}

	public void setKeyType(DesKeyType type)
	{
		getConfig().setType(type);
	}

	public void setKeyLength(DesKeyLength length)
	{
		getConfig().setKeyLength(length);
	}

	public void setKeyTypeSpecificInfo(int key_type_specific_info)
	{
		getConfig().setKeyTypeSpecificInfo(key_type_specific_info);
	}

	public void setParity(Parity parity)
	{
		getConfig().setParity(parity);
	}

	public void setDomain(DesKeyDomain domain)
	{
		getConfig().setDomain(domain);
	}

	public void setPinBlockFormat(PinBlockFormat pin_block_format)
	{
		getConfig().setPinBlockFormat(pin_block_format);
	}

	@Override
	public void setHsmType(HsmType hsm_type)
	{
		this.config.setHsmType(hsm_type);
	}

	/**
	 * Null is turned into NONE because insert and update call getVariantType().getValue() and need
	 * a non-null variant.
	 */
	public void setVariantType(DesKeyVariant variant)
	{
		if (variant == null)
		{
			variant = DesKeyVariant.NONE;
		}
		getConfig().setVariant(variant);
	}

	public void setIbmPinSchemeName(String ibm_pin_scheme_name)
	{
		getConfig().setIbmPinSchemeName(ibm_pin_scheme_name);
	}

	@Override
	public void setVolatile()
	{
		this.config.setVolatile();
	}

	public void setStorageScheme(int storage_scheme)
	{
		getConfig().setStorageScheme(storage_scheme);
	}

	public void setCustomClassUniqueName(String custom_class_unique_name)
	{
		getConfig().setCustomClassUniqueName(custom_class_unique_name);
	}

	public void setAdditionalData(String additional_data)
	{
		getConfig().setAdditionalData(additional_data);
	}

	public void setExtendedData(DesKeyExtendedData extended_data)
	{
		this.config.setExtendedData(extended_data);
	}

	public void setTransportFormat(DesKeyTransportFormat transport_format)
	{
		getConfig().setTransportFormat(transport_format);
	}

	@Override
	public void setValueUnderParent(String value_under_parent)
	{
		this.value_under_parent = value_under_parent;
	}

	/**
	 * The value goes through setCheckDigits, so the short field may be cut to six characters,
	 * while the extended data keeps the full string. A null with no extended data returns without
	 * creating any, so clear does not add an empty extended data object.
	 */
	public void setFullCheckDigits(String check_digits)
	{
		setCheckDigits(check_digits);
		if (this.config.getExtendedData() == null)
		{
			if (check_digits == null)
				return;
			this.config.setExtendedData(new DesKeyExtendedData());
		}
		getConfig().getExtendedData().putFullCheckDigits(check_digits);
	}

	/**
	 * Decides the length by cases. Null or at most six characters is kept as is, and nine or
	 * thirteen characters are kept whole. Any other longer value is cut to its first six, so a
	 * sixteen-character string keeps only characters 0 to 5.
	 */
	public void setCheckDigits(String check_digits)
	{
		if (check_digits != null && check_digits.length() > 6)
		{
			if (check_digits.length() != 13 && check_digits.length() != 9)
				this.check_digits = check_digits.substring(0, 6);
			else
				this.check_digits = check_digits;
		}
		else
			this.check_digits = check_digits;
	}

	public void setCheckValue(String check_value)
	{
		this.check_value = check_value;
	}

	public void setPersistKeyContentsLastUpdatedFromAAPartner(boolean val)
	{
		persist_key_contents_last_updated_from_aa_partner = val;
	}

	public boolean getPersistKeyContentsLastUpdatedFromAAPartner()
	{
		return persist_key_contents_last_updated_from_aa_partner;
	}

	/**
	 * The same HSM-type and storage-scheme test that mapKeyFromDb applies to raw database values.
	 * Both must change together, or retrieve would cut keys that update treats as keyblocks.
	 */
	public boolean usesKeyBlocks()
	{
		if ((getHsmType() == HsmType.ATALLA && getStorageScheme() == 1) ||
			getHsmType() == HsmType.RACAL && getStorageScheme() == RG7000DesKeyImpl.USE_TKB_FORMAT)
		{
			return true;
		}
		return false;
	}

	/**
	 * The no-argument form allows an empty parent by passing true. The cast holds because
	 * createParentContents always builds a DesKeyContents.
	 */
	@Override
	public DesKeyContents getParentKeyContents() throws XCrypto
	{
		return (DesKeyContents) super.getParentKeyContents(true);
	}

	@Override
	public DesKeyContents getParentKeyContents(boolean empty_parent_allowed) throws XCrypto
	{
		return (DesKeyContents) super.getParentKeyContents(empty_parent_allowed);
	}

	/**
	 * Called by the base class to load the parent by name. It uses the loading constructor, so a
	 * parent missing from the database fails there.
	 */
	@Override
	protected AKeyContents createParentContents(String keyName) throws XCrypto
	{
		return new DesKeyContents(keyName);
	}

	/**
	 * Extended data is copied by writing it to a message string and parsing that into a new
	 * object, so the copy never shares the original's table. The copy goes through the full
	 * constructor, so for a non-volatile key an existing name throws XKeyAlreadyExists.
	 */
	@Override
	public DesKeyContents copy(String name) throws XCrypto
	{
		DesKeyExtendedData extended_data = getExtendedData();
		DesKeyExtendedData copy_extended_data = null;
		if (extended_data != null)
		{
			copy_extended_data = new DesKeyExtendedData();
			copy_extended_data.fromMsgString(extended_data.toMsgString());
		}
		return new DesKeyContents(name, getParentName(), getValueUnderKsk(), value_under_parent, check_digits, check_value, getLength(), getType(), getParity(), getDomain(), getPinBlockFormat(), isVolatile(),
				getHsmType(), getVariantType(), getStorageScheme(), getCustomClassUniqueName(), getAdditionalData(), getKeyTypeSpecificInfo(), copy_extended_data, getTransportFormat());
	}

	/**
	 * setFullCheckDigits(null) clears both the short check digits and, if extended data exists,
	 * the full check digits stored in it.
	 */
	@Override
	protected void clear()
	{
		setValueUnderKsk(null);
		setValueUnderParent(null);
		setFullCheckDigits(null);
		setCheckValue(null);
	}

	@Override
	protected void delete() throws XCryptoDatabaseFailure
	{
		// The in-memory value is cleared before the volatile test, so volatile keys are emptied
		// too, even though nothing is deleted from the database.
		setValueUnderKsk(null);

		if (isVolatile())
			return;
		Connection cn = null;
		CallableStatement stmt = null;

		// The retry count comes from SystemProperties each call. The body runs again while the
		// manager allows, and each attempt opens and cleans up its own connection.
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				try
				{
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call crypto_dea1_keys_delete(?)}");
					stmt.setString(1, getName());

					stmt.execute();
					JdbcManager.commit(cn, stmt);
				}
				finally
				{
					// Cleanup runs after each attempt, whether it succeeded or threw, so a retry
					// never reuses a connection or statement.
					JdbcManager.cleanup(cn, stmt);
				}
			}
			catch (SQLException e)
			{
				// The SQLException goes to the retry manager. If the manager throws again instead
				// of allowing another attempt, the original exception is wrapped as
				// XCryptoDatabaseFailure with the key name.
				try
				{
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					throw new XCryptoDatabaseFailure(e, "Delete key " + getName());
				}
			}
		}
	}

	@Override
	protected void retrieve(String name) throws XCrypto
	{
		if (isVolatile())
			return;
		// Declared outside the retry loop, so the empty flag from the last read row is still
		// available after the loop for the clear step.
		int db_is_empty = 0;

		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				try
				{
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call crypto_dea1_keys_get(?)}");
					stmt.setString(1, name);

					// A procedure call that returns an update count instead of a result set is
					// treated as a software failure, not as an unknown key.
					if (!stmt.execute())
						throw new XSoftwareFailure("No result set to returned.");

					rs = stmt.getResultSet();
					if (!rs.next())
						throw new XKeyUnknown(name, "DES");
					try
					{
						// Columns are read by position, so this sequence must match the column
						// order of crypto_dea1_keys_get exactly. Two columns are read and
						// discarded, the first and the fifteenth.
						int i = 1;
						rs.getString(i++); // removing dependency on key name in
											// the database

						String db_parent_name = rs.getString(i++);
						int db_key_type = rs.getInt(i++);
						int db_parity = rs.getInt(i++);
						String db_check_value = rs.getString(i++);
						int db_key_length = rs.getInt(i++);
						db_is_empty = rs.getInt(i++);
						int db_pin_block_format = rs.getInt(i++);
						String db_value_under_ksk = rs.getString(i++);
						String db_value_under_parent = rs.getString(i++);
						String db_check_digits = rs.getString(i++);
						String db_key_space = rs.getString(i++);
						rs.getInt(i++);
						int db_key_subtype = rs.getInt(i++);
						String db_variant_type = rs.getString(i++);
						String db_hsm_type = rs.getString(i++);
						String db_ibm_pin_scheme = rs.getString(i++);
						int db_storage_scheme = rs.getInt(i++);
						String db_unique_name = rs.getString(i++);
						String db_additional_data = rs.getString(i++);
						int db_key_type_specific_info = rs.getInt(i++);
						// A SQL NULL in this integer column would read as 0 anyway; the wasNull
						// check makes that default explicit.
						if (rs.wasNull())
							db_key_type_specific_info = 0;
						String extended_data = rs.getString(i++);
						String db_transport_format = rs.getString(i++);

						setParentName(db_parent_name);
						setKeyType(mapTypeFromDb(db_key_type));
						setKeyLength(mapLengthFromDb(db_key_length));
						setParity(mapParityFromDb(db_parity));
						// HSM type and length are set before the key values because mapKeyFromDb
						// takes getHsmType() and getLength() to decide whether and how far to cut
						// each stored key.
						setHsmType(HsmType.getFromValue(db_hsm_type));
						setValueUnderKsk(mapKeyFromDb(db_value_under_ksk, db_is_empty, db_storage_scheme, getHsmType(), getLength()));
						setValueUnderParent(mapKeyFromDb(db_value_under_parent, db_is_empty, db_storage_scheme, getHsmType(), getLength()));
						setCheckDigits(mapCheckDigitsFromDb(db_check_digits));
						setCheckValue(mapCheckValueFromDb(db_check_value));
						setPinBlockFormat(mapPinBlockFormatFromDb(db_pin_block_format));
						setDomain(mapDomainFromDb(db_key_subtype, db_key_type));
						setIbmPinSchemeName(db_ibm_pin_scheme);
						setStorageScheme(db_storage_scheme);
						setCustomClassUniqueName(db_unique_name);
						setAdditionalData(db_additional_data);
						setKeyTypeSpecificInfo(db_key_type_specific_info);
						setExtendedData(mapExtendedDataFromDb(extended_data));
						// A non-null transport format is set and the variant column is then
						// ignored, so the variant stays whatever the configuration already held.
						// Only when there is no transport format is the variant set, with a null
						// column giving NONE.
						if (db_transport_format != null)
							setTransportFormat(DesKeyTransportFormat.getFromValue(db_transport_format));
						else if (db_variant_type == null)
							setVariantType(DesKeyVariant.NONE);
						else
							setVariantType(DesKeyVariant.getFromValue(db_variant_type));

						// workaround for the loading of the key from MCM since the key space column is being used
						// to store the key variant
						if (getHsmType() == HsmType.MCM)
						{
							// Here the key space column is read as the variant, and overrides the
							// variant set above. An unrecognised value is not rejected: a new
							// DesKeyVariant is built from the raw text.
							DesKeyVariant variant = DesKeyVariant.getFromValue(db_key_space);
							if (variant == DesKeyVariant.INVALID)
								variant = new DesKeyVariant(db_key_space);
							setVariantType(variant);
						}

					}
					catch (XInvalidParameter e)
					{
						// if the data in the database is wrong, report it as invalid config data
						throw new XInvalidConfigData(getName(), null, null);
					}
					// Commit is inside the inner try, so a SQLException from it also goes to the
					// retry handling.
					JdbcManager.commit(cn, stmt, rs);
				}
				finally
				{
					JdbcManager.cleanup(cn, stmt, rs);
				}
			}
			catch (SQLException e)
			{
				try
				{
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					throw new XCryptoDatabaseFailure(e, "Retrieve key " + getName());
				}
			}
		}
		// A row flagged as empty still gives all its attributes, but clear then drops the values
		// and check data. mapKeyFromDb has already returned null for both key values in that case.
		if (db_is_empty != 0)
		{
			clear();
		}
	}

	/**
	 * Binds 21 parameters by position, in the order crypto_dea1_keys_insert expects. The variant
	 * value is bound twice, in the twelfth and fourteenth positions, matching the key space and
	 * variant columns that retrieve reads.
	 */
	@Override
	protected void insert() throws XCryptoDatabaseFailure
	{
		if (isVolatile())
			return;
		Connection cn = null;
		CallableStatement stmt = null;

		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				try
				{
					int i = 1;
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call crypto_dea1_keys_insert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
					stmt.setString(i++, getName());
					stmt.setString(i++, getParentName());
					stmt.setInt(i++, mapTypeToDb(getType()));
					stmt.setInt(i++, mapParityToDb(getParity()));
					stmt.setString(i++, mapCheckValueToDb(check_value));
					stmt.setInt(i++, mapLengthToDb(getLength()));
					// Stores 1 when there is no value under KSK, so retrieve clears such a key
					// again on load.
					stmt.setInt(i++, isEmpty() ? 1 : 0);
					stmt.setInt(i++, mapPinBlockFormatToDb(getPinBlockFormat()));
					stmt.setString(i++, mapKeyToDb(getValueUnderKsk()));
					stmt.setString(i++, mapKeyToDb(value_under_parent));
					stmt.setString(i++, mapCheckDigitsToDb(check_digits));
					stmt.setString(i++, getVariantType().getValue());
					stmt.setInt(i++, mapDomainToDb(getDomain()));
					stmt.setString(i++, getVariantType().getValue());
					stmt.setString(i++, getHsmType().getValue());
					stmt.setInt(i++, getStorageScheme());
					stmt.setString(i++, getCustomClassUniqueName());
					stmt.setString(i++, getAdditionalData());
					stmt.setInt(i++, getKeyTypeSpecificInfo());
					stmt.setString(i++, mapExtendedDataToDb(getExtendedData()));
					stmt.setString(i++, getTransportFormat() == null ? null : getTransportFormat().getValue());

					stmt.execute();
					JdbcManager.commit(cn, stmt);
				}
				finally
				{
					JdbcManager.cleanup(cn, stmt);
				}
			}
			catch (SQLException e)
			{
				try
				{
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					throw new XCryptoDatabaseFailure(e, "Insert key " + getName());
				}
			}
		}
	}

	/**
	 * The migrate flag is written into the extended data on each update, so the stored row records
	 * whether this update was a migration.
	 */
	@Override
	protected void update(boolean migrate) throws XCryptoDatabaseFailure
	{
		if (isVolatile())
			return;
		Connection cn = null;
		CallableStatement stmt = null;
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());
		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				try
				{
					// Extended data is created if missing so the partner-entry and migrate values
					// always have a place. Because of this, the extended data column is written
					// non-null whenever those entries make it non-empty.
					if (getExtendedData() == null)
						setExtendedData(new DesKeyExtendedData());
					if (!persist_key_contents_last_updated_from_aa_partner)
						getExtendedData().putKeyContentsLastUpdatedFromAAPartner(null);
					getExtendedData().putMigrate(migrate);

					String mapped_value_under_parent;
					// A key stored as a keyblock keeps its value under parent only when it is also
					// exchanged through keyblocks. Otherwise the column is written from a null
					// value, whatever this object holds.
					if (usesKeyBlocks() && !shouldExportAndImportKeysUsingKeyblocks())
					{
						mapped_value_under_parent = null;
					}
					else
					{
						mapped_value_under_parent = value_under_parent;
					}

					int i = 1;
					cn = JdbcManager.getDefaultConnection();
					stmt = cn.prepareCall("{call crypto_dea1_keys_update(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
					stmt.setString(i++, getName());
					stmt.setString(i++, getParentName());
					stmt.setInt(i++, mapTypeToDb(getType()));
					stmt.setInt(i++, mapParityToDb(getParity()));
					stmt.setString(i++, mapCheckValueToDb(check_value));
					stmt.setInt(i++, mapLengthToDb(getLength()));
					stmt.setInt(i++, isEmpty() ? 1 : 0);
					stmt.setInt(i++, mapPinBlockFormatToDb(getPinBlockFormat()));
					stmt.setString(i++, mapKeyToDb(getValueUnderKsk()));
					stmt.setString(i++, mapKeyToDb(mapped_value_under_parent));
					stmt.setString(i++, mapCheckDigitsToDb(check_digits));
					stmt.setString(i++, getVariantType().getValue());
					stmt.setInt(i++, mapDomainToDb(getDomain()));
					stmt.setString(i++, getVariantType().getValue());
					stmt.setString(i++, getHsmType().getValue());
					stmt.setInt(i++, getStorageScheme());
					stmt.setString(i++, getCustomClassUniqueName());
					stmt.setString(i++, getAdditionalData());
					stmt.setInt(i++, getKeyTypeSpecificInfo());
					stmt.setString(i++, mapExtendedDataToDb(getExtendedData()));
					stmt.setString(i++, getTransportFormat() == null ? null : getTransportFormat().getValue());
					stmt.execute();

					JdbcManager.commit(cn, stmt);
				}
				finally
				{
					JdbcManager.cleanup(cn, stmt);
				}
			}
			catch (SQLException e)
			{
				try
				{
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					throw new XCryptoDatabaseFailure(e, "Update key " + getName());
				}
			}
		}
	}

	/**
	 * Plain update is a non-migrating update.
	 */
	@Override
	protected void update() throws XCryptoDatabaseFailure
	{
		update(false);
	}

	/**
	 * Key types 0 to 2 map sub-type 1 to TERMINAL and every other sub-type to ZONE. Type 100 maps
	 * sub-type 1 to TERMINAL and 0 to ZONE. Every other combination gives NONE, for example type
	 * 100 with sub-type 2, or type 6 with any sub-type.
	 */
	static DesKeyDomain mapDomainFromDb(int sub_type, int key_type)
	{
		switch (key_type)
		{
		case 0:
		case 1:
		case 2:
			if (sub_type == 1)
				return DesKeyDomain.TERMINAL;

			// any sub-type other than terminal is interpreted as
			// indicating the zone domain
			return DesKeyDomain.ZONE;

		case 100:
			if (sub_type == 1)
				return DesKeyDomain.TERMINAL;

			if (sub_type == 0)
				return DesKeyDomain.ZONE;
		}
		return DesKeyDomain.NONE;
	}

	/**
	 * NONE and null both store as 0, the same as ZONE. A NONE domain on a key of type 0 to 2 or
	 * 100 therefore reads back as ZONE.
	 */
	static int mapDomainToDb(DesKeyDomain domain)
	{
		if (domain == DesKeyDomain.ZONE)
		{
			return 0;
		}
		if (domain == DesKeyDomain.TERMINAL)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * The codes are not in size order: 0 is DOUBLE, 1 is SINGLE and 2 is TRIPLE. Any other code
	 * throws XInvalidParameter, which retrieve reports as XInvalidConfigData.
	 */
	static DesKeyLength mapLengthFromDb(int length) throws XCrypto
	{
		switch (length)
		{
		case 0:
			return DesKeyLength.DOUBLE;
		case 1:
			return DesKeyLength.SINGLE;
		case 2:
			return DesKeyLength.TRIPLE;
		default:
			throw new XInvalidParameter("mapLengthFromDb", "length", Integer.toString(length));
		}
	}

	static int mapLengthToDb(DesKeyLength length)
	{
		if (length == DesKeyLength.SINGLE)
			return 1;
		if (length == DesKeyLength.DOUBLE)
			return 0;
		if (length == DesKeyLength.TRIPLE)
			return 2;
		throw new XInvalidParameter("mapLengthNewToOld", "length", length.toString());
	}

	/**
	 * Code 4 has no case, so like any unlisted code it throws XInvalidParameter. mapTypeToDb never
	 * produces 4.
	 */
	public static DesKeyType mapTypeFromDb(int type) throws XCrypto
	{
		switch (type)
		{
		case 0:
			return DesKeyType.KEK;
		case 1:
			return DesKeyType.KWA;
		case 2:
			return DesKeyType.KWP;
		case 3:
			return DesKeyType.KVP;
		case 5:
			return DesKeyType.KVC;
		case 6:
			return DesKeyType.BDK;
		case 7:
			return DesKeyType.CAK;
		case 8:
			return DesKeyType.EMK;
		case 9:
			return DesKeyType.ECK;
		case 10:
			return DesKeyType.IPEK;
		case 100:
			return DesKeyType.CUSTOM;
		default:
			throw new XInvalidParameter("mapTypeFromDb", "type", Integer.toString(type));
		}
	}

	/**
	 * The inverse of mapTypeFromDb. A type with no listed code throws, so adding a DesKeyType
	 * means adding it to both methods.
	 */
	static int mapTypeToDb(DesKeyType type)
	{
		if (type == DesKeyType.KEK)
			return 0;
		if (type == DesKeyType.KWP)
			return 2;
		if (type == DesKeyType.KWA)
			return 1;
		if (type == DesKeyType.KVP)
			return 3;
		if (type == DesKeyType.KVC)
			return 5;
		if (type == DesKeyType.BDK)
			return 6;
		if (type == DesKeyType.CAK)
			return 7;
		if (type == DesKeyType.CUSTOM)
			return 100;
		if (type == DesKeyType.EMK)
			return 8;
		if (type == DesKeyType.ECK)
			return 9;
		if (type == DesKeyType.IPEK)
			return 10;

		throw new XInvalidParameter("mapTypeToDb", "type", type.toString());
	}

	/**
	 * Codes 0 to 13 map in order to the formats listed, with 0 meaning NONE. Anything outside that
	 * range throws.
	 */
	static PinBlockFormat mapPinBlockFormatFromDb(int pin_block_format) throws XCrypto
	{
		switch (pin_block_format)
		{
		case 0:
			return PinBlockFormat.NONE;
		case 1:
			return PinBlockFormat.ANSI_X98;
		case 2:
			return PinBlockFormat.ISO_1;
		case 3:
			return PinBlockFormat.VISA_2;
		case 4:
			return PinBlockFormat.VISA_3;
		case 5:
			return PinBlockFormat.VISA_4;
		case 6:
			return PinBlockFormat.IBM_4704;
		case 7:
			return PinBlockFormat.IBM_3621;
		case 8:
			return PinBlockFormat.OEM_1;
		case 9:
			return PinBlockFormat.ECI_2;
		case 10:
			return PinBlockFormat.ECI_3;
		case 11:
			return PinBlockFormat.DOCUTEL_1;
		case 12:
			return PinBlockFormat.DOCUTEL_3;
		case 13:
			return PinBlockFormat.AS2805_3_FORMAT_8;
		default:
			throw new XInvalidParameter("mapPinBlockFormatFromDb", "pin_block_format", Integer.toString(pin_block_format));
		}
	}

	/**
	 * Null is stored as 0, the same as NONE, so a null format reads back as NONE.
	 */
	static int mapPinBlockFormatToDb(PinBlockFormat pin_block_format)
	{
		if (pin_block_format == null || pin_block_format == PinBlockFormat.NONE)
			return 0;
		if (pin_block_format == PinBlockFormat.ANSI_X98)
			return 1;
		if (pin_block_format == PinBlockFormat.ISO_1)
			return 2;
		if (pin_block_format == PinBlockFormat.VISA_2)
			return 3;
		if (pin_block_format == PinBlockFormat.VISA_3)
			return 4;
		if (pin_block_format == PinBlockFormat.VISA_4)
			return 5;
		if (pin_block_format == PinBlockFormat.IBM_4704)
			return 6;
		if (pin_block_format == PinBlockFormat.IBM_3621)
			return 7;
		if (pin_block_format == PinBlockFormat.OEM_1)
			return 8;
		if (pin_block_format == PinBlockFormat.ECI_2)
			return 9;
		if (pin_block_format == PinBlockFormat.ECI_3)
			return 10;
		if (pin_block_format == PinBlockFormat.DOCUTEL_1)
			return 11;
		if (pin_block_format == PinBlockFormat.DOCUTEL_3)
			return 12;
		if (pin_block_format == PinBlockFormat.AS2805_3_FORMAT_8)
			return 13;
		throw new XInvalidParameter("mapPinBlockFormatToDb", "pin_block_format", pin_block_format.toString());
	}

	static String mapCheckValueFromDb(String db_check_value)
	{
		return isNullField(db_check_value) ? null : db_check_value;
	}

	/**
	 * Null is written as an empty string. On read, any value that isNullField treats as null
	 * becomes null again.
	 */
	static String mapCheckValueToDb(String check_value)
	{
		return check_value == null ? "" : check_value;
	}

	/**
	 * Keys outside the keyblock case are cut to their key length with Pack.resize: a SINGLE key
	 * longer than 16 characters goes to 16 and a DOUBLE key longer than 32 goes to 32. TRIPLE and
	 * keyblock keys are never cut. The result is null when the row is flagged empty or the value
	 * counts as a null field.
	 */
	static String mapKeyFromDb(String db_key, int db_is_empty, int db_storage_scheme, HsmType hsm_type, DesKeyLength length)
	{
		if (!((hsm_type == HsmType.ATALLA && db_storage_scheme == 1) || (hsm_type == HsmType.RACAL && db_storage_scheme == RG7000DesKeyImpl.USE_TKB_FORMAT)))
		{
			// keys not stored as keyblocks are cut down to the length
			// of the key
			if (length == DesKeyLength.SINGLE && db_key.length() > 16)
			{
				db_key = Pack.resize(db_key, 16, '0', true);
			}
			else
				if (length == DesKeyLength.DOUBLE && db_key.length() > 32)
				{
					db_key = Pack.resize(db_key, 32, '0', true);
				}
		}

		return db_is_empty == 0 && !isNullField(db_key) ? db_key : null;
	}

	static String mapCheckDigitsFromDb(String db_check_digits)
	{
		return isNullField(db_check_digits) ? null : db_check_digits;
	}

	static String mapCheckDigitsToDb(String check_digits)
	{
		// Null is written as a single space, unlike the check value, which becomes an empty
		// string.
		return check_digits == null ? " " : check_digits;
	}

	/**
	 * Codes 0, 1 and 2 map to ODD, EVEN and NONE. Any other code throws.
	 */
	static Parity mapParityFromDb(int parity) throws XCrypto
	{
		switch (parity)
		{
		case 0:
			return Parity.ODD;
		case 1:
			return Parity.EVEN;
		case 2:
			return Parity.NONE;
		default:
			throw new XInvalidParameter("mapParityFromDb", "parity", Integer.toString(parity));
		}
	}

	static int mapParityToDb(Parity parity)
	{
		if (parity == Parity.NONE)
			return 2;
		if (parity == Parity.ODD)
			return 0;
		if (parity == Parity.EVEN)
			return 1;
		throw new XInvalidParameter("mapParityToDb", "parity", parity.toString());
	}

	/**
	 * Never returns null: a null column gives an empty DesKeyExtendedData. Text that fails to
	 * parse is reported as XInvalidParameter, which retrieve turns into XInvalidConfigData.
	 */
	static DesKeyExtendedData mapExtendedDataFromDb(String extended_data)
	{
		if (extended_data == null)
			return new DesKeyExtendedData();
		DesKeyExtendedData des_key_extended_data = new DesKeyExtendedData();
		try
		{
			des_key_extended_data.fromMsgString(extended_data);
		}
		catch (XHashtableMessageDataInconsistent e)
		{
			throw new XInvalidParameter("mapExtendedDataFromDb", "extended_data", extended_data);
		}
		return des_key_extended_data;
	}

	/**
	 * Null and empty extended data both store as null. mapExtendedDataFromDb turns that back into
	 * an empty object, so the two round-trip to the same state.
	 */
	static String mapExtendedDataToDb(DesKeyExtendedData des_key_extended_data)
	{
		if (des_key_extended_data == null || des_key_extended_data.isEmpty())
			return null;
		try
		{
			return des_key_extended_data.toMsgString();
		}
		catch (XSoftwareFailure e)
		{
			throw new XInvalidParameter("mapExtendedDataToDb", "extended_data", "<malformed extended data>");
		}
	}

}
