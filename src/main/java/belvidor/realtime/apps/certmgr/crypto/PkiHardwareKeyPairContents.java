package belvidor.realtime.apps.certmgr.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.APkiKeyPairConfig;
import belvidor.realtime.sdk.crypto.HsmType;
import belvidor.realtime.sdk.crypto.PkiHardwareKeyPairExtendedData;
import belvidor.realtime.sdk.crypto.XCryptoDatabaseFailure;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.message.bitmap.XHashtableMessageDataInconsistent;
import belvidor.realtime.sdk.util.XIllegalState;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Class PkiHardwareKeyPairContents holds the contents of a PKI hardware
 * public/private key pair and can delete it from or persist it to the
 * database. A key pair may be empty, meaning that it has no crypto values.
 */
public class PkiHardwareKeyPairContents
		extends belvidor.realtime.sdk.crypto.PkiHardwareKeyPairContents
		implements IWritablePkiKeyPairContents
{
	// PUBLIC CONSTRUCTORS
	// ==========================================================================
	/**
	 * Creates a new PkiHardwareKeyPairContents object with algorithm 0 and no
	 * custom algorithm name.
	 * 
	 * @param certificate_alias The certificate alias of the corresponding key
	 *            pair.
	 * @param is_volatile Whether the key pair exists in memory only, in which
	 *            case it is never deleted from or persisted to the database.
	 * @param key_length The defined key length for this key.
	 * @param hsm_type The HSM type of this key pair.
	 * @param extended_data Any additional data for this key pair or null.
	 * @param crypto_values The crypto values representing the key pair.
	 * @param certificate_chain The ordered array of certificates for the public
	 *            key, or null if there is no associated certificate.
	 * @param is_local_key_pair Whether this key pair is associated with a local
	 *            certificate.
	 */
	public PkiHardwareKeyPairContents(String certificate_alias,
			boolean is_volatile, int key_length, HsmType hsm_type,
			PkiHardwareKeyPairExtendedData extended_data,
			String crypto_values, CertificateContainer[] certificate_chain,
			boolean is_local_key_pair)
	{
		// Fixes the algorithm at 0 and passes no custom algorithm name; every other argument is
		// forwarded unchanged to the full constructor.
		this(certificate_alias, is_volatile, 0, key_length, null,
				hsm_type, extended_data, crypto_values, certificate_chain,
				is_local_key_pair);
	}

	/**
	 * Creates a new PkiHardwareKeyPairContents object.
	 * 
	 * @param certificate_alias The certificate alias of the corresponding key
	 *            pair.
	 * @param is_volatile Whether the key pair exists in memory only, in which
	 *            case it is never deleted from or persisted to the database.
	 * @param algorithm The algorithm of this key pair.
	 * @param key_length The defined key length for this key.
	 * @param custom_algorithm_name The name of the custom algorithm, or null.
	 * @param hsm_type The HSM type of this key pair.
	 * @param extended_data Any additional data for this key pair or null.
	 * @param crypto_values The crypto values representing the key pair.
	 * @param certificate_chain The ordered array of certificates for the public
	 *            key, or null if there is no associated certificate.
	 * @param is_local_key_pair Whether this key pair is associated with a local
	 *            certificate.
	 */
	public PkiHardwareKeyPairContents(String certificate_alias,
			boolean is_volatile, int algorithm, int key_length,
			String custom_algorithm_name, HsmType hsm_type,
			PkiHardwareKeyPairExtendedData extended_data,
			String crypto_values, CertificateContainer[] certificate_chain,
			boolean is_local_key_pair)
	{
		// All state lives in the base class; this subclass adds only database delete and persist.
		super(certificate_alias, is_volatile, algorithm, key_length,
				custom_algorithm_name, hsm_type, extended_data, crypto_values,
				certificate_chain, is_local_key_pair);
	}

	// IWritablePkiKeyPairContents OVERRIDES - PKI HARDWARE KEY PAIR METHODS
	// ========
	/**
	 * Delete the specified hardware key pair from the database. An exception is
	 * thrown if the processing fails. If the key pair is found to be volatile,
	 * the method returns after clearing the crypto values.
	 * 
	 * @throws XCryptoDatabaseFailure if some processing fails.
	 * @see isVolatile()
	 * @see persist()
	 */
	@Override
	public void delete()
			throws XCryptoDatabaseFailure
	{
		// Always clear crypto values (even if we are volatile)
		clear();

		// And return if we are volatile
		if (isVolatile())
			return;

		// Declarations
		Connection cn = null;
		// Both handles start as null so the finally block can clean up even when getting the
		// connection or preparing the call throws.
		CallableStatement stmt = null;
		// The retry manager bounds how many times the delete is attempted, using the OLTP query
		// retry count.
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());

		// Execute SQL statement
		while (r_mgr.shouldAttemptProcessing())
		{
			// The outer try catches an SQLException from any step, including cleanup; the inner
			// try/finally releases the connection and statement on every attempt.
			try
			{
				try
				{
					cn = JdbcManager.getDefaultConnection();
					// Deletes by certificate alias only, so the alias must already match the
					// stored row.
					stmt = cn.prepareCall("{call crypto_pki_key_pairs_delete(?)}");
					stmt.setString(1, getCertificateAlias());
					stmt.execute();
					// The commit runs inside the retried block, so a failed commit is retried
					// together with the delete.
					JdbcManager.commit(cn, stmt);
				}
				finally
				{
					// Runs after every attempt, successful or not, so a retry never reuses the
					// previous connection or statement.
					JdbcManager.cleanup(cn, stmt);
				}
			}
			catch (SQLException e)
			{
				try
				{
					// The retry manager either absorbs the error, letting the loop try again, or
					// rethrows it once retrying must stop.
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					// Wraps the original exception e, not e2, so the first database error is kept
					// as the cause.
					throw new XCryptoDatabaseFailure(e, "Delete PKI Public/Private key pair associated with certificate alias " + getCertificateAlias());
				}
			}
		}
	}

	/**
	 * Inserts or updates this hardware key pair into the database and commits.
	 * An exception is thrown if the processing fails. If the key pair is found
	 * to be volatile, the method immediately returns, without actually doing
	 * anything.
	 * 
	 * @throws XCryptoDatabaseFailure if some processing fails.
	 * @throws XIllegalState if this is an 'empty' key pair (i.e. a contents
	 *             without cryptographic values).
	 * @see isVolatile()
	 * @see delete()
	 * @see APkiKeyPairContents.isEmpty()
	 */
	@Override
	public void persist()
			throws XCryptoDatabaseFailure
	{
		// Return if we are volatile
		if (isVolatile())
			return;

		// Disallow persisting an empty key pair contents
		if (isEmpty())
			throw new XIllegalState("An empty key pair contents (i.e. without cryptographic values) may not be persisted to the database.");

		// Declarations
		Connection cn = null;
		// Null until assigned, so cleanup also covers a failure before the statement exists.
		CallableStatement stmt = null;
		// Each call gets its own retry budget from the OLTP query retry count.
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());

		// Execute SQL statement
		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				try
				{
					// A running parameter index; the setter calls below must keep the same order
					// as the seven placeholders of crypto_pki_key_pairs_persist.
					int i = 1;
					cn = JdbcManager.getDefaultConnection();
					// A single stored procedure both inserts and updates, keyed by certificate
					// alias.
					stmt = cn.prepareCall("{call crypto_pki_key_pairs_persist(?,?,?,?,?,?,?)}");
					stmt.setString(i++, getCertificateAlias());
					stmt.setInt(i++, getConfig().getAlgorithm());
					// The crypto values string is converted to bytes by Transform.getData before
					// being bound.
					stmt.setBytes(i++, Transform.getData(getCryptoValues()));
					stmt.setInt(i++, getKeyLength());
					stmt.setString(i++, getConfig().getCustomAlgorithmName());
					// Null is stored when the extended data is null or empty.
					stmt.setString(i++, mapExtendedDataToDb(getExtendedData()));
					// The HSM type is stored as its string value.
					stmt.setString(i++, getHsmType().getValue());
					stmt.execute();
					// Commit and cleanup mirror delete(), so a failed commit is retried with the
					// whole call.
					JdbcManager.commit(cn, stmt);
				}
				finally
				{
					// Always releases this attempt's connection and statement before the loop
					// tries again.
					JdbcManager.cleanup(cn, stmt);
				}
			}
			catch (SQLException e)
			{
				try
				{
					// Lets the retry manager decide whether to retry; if it rethrows, the loop
					// ends with an XCryptoDatabaseFailure.
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					// The original SQLException e is kept as the cause of the wrapper.
					throw new XCryptoDatabaseFailure(e, "Update Pki public/private key pair associated with certificate alias " + getCertificateAlias());
				}
			}
		}
	}

	// OVERRIDES
	// ==========================================================================
	@Override
	protected void validateStateForCryptoValuesUpdate()
	{
		/* Nothing to validate */
	}

	/**
	 * Any new crypto values are accepted without validation.
	 */
	@Override
	protected void validateNewCryptoValues(Object crypto_values, APkiKeyPairConfig config)
	{
		/* Nothing to validate */
	}

	// MAPPINGS
	// ==========================================================================
	/**
	 * Maps an extended_data string (as it is stored in the database) into a
	 * PkiHardwareKeyPairExtendedData. The method will throw an
	 * XInvalidParameter if the string is malformed.
	 * 
	 * @param extended_data This is a delimited string of key-value pairs.
	 * @return If not null, the extended_data string is mapped into a new
	 *         PkiHardwareKeyPairExtendedData object. If extended_data is null,
	 *         a new empty PkiHardwareKeyPairExtendedData is returned.
	 * @throws XInvalidParameter if the extended_data string is malformed.
	 */
	static PkiHardwareKeyPairExtendedData mapExtendedDataFromDb(String extended_data)
	{
		// A null value from the database gives an empty object rather than null, so callers need
		// no null check.
		if (extended_data == null)
			return new PkiHardwareKeyPairExtendedData();
		else
		{
			// A fresh object is filled from the delimited string.
			PkiHardwareKeyPairExtendedData pki_hardware_key_pair_extended_data = new PkiHardwareKeyPairExtendedData();

			// A malformed string is reported as XInvalidParameter carrying the raw value.
			try
			{
				// Parses the delimited key-value string into this object.
				pki_hardware_key_pair_extended_data.fromMsgString(extended_data);
				return pki_hardware_key_pair_extended_data;
			}
			catch (XHashtableMessageDataInconsistent e)
			{
				// The original parse exception is not chained; only the input string is reported.
				throw new XInvalidParameter("mapExtendedDataFromDb", "extended_data", extended_data);
			}
		}
	}

	/**
	 * Maps a PkiHardwareKeyPairExtendedData (as it is needed to be stored in the
	 * database) into a delimited string. The method will throw an
	 * XInvalidParameter if the PkiHardwareKeyPairExtendedData is not well
	 * formed.
	 * 
	 * @param pki_hardware_key_pair_extended_data This is an instance of
	 *            PkiHardwareKeyPairExtendedData holding the extended data.
	 * @return If not null or empty, the pki_hardware_key_pair_extended_data is
	 *         mapped into a delimited string. Otherwise null is returned.
	 * @throws XInvalidParameter if the pki_hardware_key_pair_extended_data is
	 *             not well formed.
	 */
	static String mapExtendedDataToDb(PkiHardwareKeyPairExtendedData pki_hardware_key_pair_extended_data)
	{

		// Map extended data into a string, if it is not null or empty.
		if (pki_hardware_key_pair_extended_data == null || pki_hardware_key_pair_extended_data.isEmpty())
			return null;
		// Reached only with non-empty data, so null and empty both map to a database null.
		try
		{
			// Produces the delimited form that mapExtendedDataFromDb reads back.
			return pki_hardware_key_pair_extended_data.toMsgString();
		}
		catch (XSoftwareFailure e)
		{
			// A placeholder goes into the message instead of the data itself.
			throw new XInvalidParameter("mapExtendedDataToDb", "extended_data", "<malformed extended data>");
		}
	}
}
