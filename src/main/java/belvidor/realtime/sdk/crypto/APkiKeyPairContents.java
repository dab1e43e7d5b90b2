package belvidor.realtime.sdk.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.ipc.CertificateContainer;
import belvidor.realtime.sdk.ipc.XCannotConnectToCMS;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.util.XIllegalState;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Archetype for classes that contain the cryptographic contents of a public
 * key key pair. Instances of this class are carriers of the contents of a
 * key pair, so they are compact and contain everything pertaining to a key pair.
 *
 */
public abstract class APkiKeyPairContents implements Cloneable
{

//Private - not intended to be overriden

	/** 
	 *  Contains the parameters that govern the way in which the cryptographic 
	 *  values of the key pair are stored. 
	 */
	private APkiKeyPairConfig config;


	/** The contents of the key pair. */
	private Object crypto_values;


	/** 
	 *  An array containing the certificate chain of a certificate containing the 
	 *  public key. The first element of the array is the one with the 
	 *  shortest chain, or put differently, the "deepest" chain. The call 
	 *  certificate_chain[certificate_chain.length - 1] will always retrieve the 
	 *  top or outer certificate, which directly corresponds with the certificate 
	 *  referred to by certificate_alias. 
	 */
	private CertificateContainer[] certificate_chain;


	/** Specifies whether the key pair was locally created or not. */
	private boolean is_local_key_pair;

//Protected - accessable to subclasses

	/**
	 * Initializes a new instance. Note that the expected data format of 
	 * 'crypto_values' is not checked.
	 * 
	 * @param config The configuration for the key pair. (Required)
	 * @param crypto_values This contains the actual byte values used to
	 *  create the keypair. This parameter may only be null if the key pair
	 *  is volatile. (Optional)
	 * @param certificate_chain An array containing the certificate chain of
	 *  a certificate containing the public key. The first element of the 
	 *  array is the one with the shortest chain, or put differently, the 
	 *  "deepest" chain. The call 
	 *  certificate_chain[certificate_chain.length - 1] should always retrieve 
	 *  the top or outer certificate, which directly corresponds with the 
	 *  certificate referred to by certificate_alias. (Optional)
	 * @param is_local_key_pair Specifies whether the key pair was locally 
	 *  created or not.
	 */
	protected APkiKeyPairContents(
		APkiKeyPairConfig config, 
		Object crypto_values, 
		CertificateContainer[] certificate_chain,
		boolean is_local_key_pair)
	{
		if (config == null)
			throw new XInvalidInput("The 'config' parameter may not be null.");

		// Only the hardware and software config types are accepted, so later code can rely on the
		// config being one of these two.
		if (!(config instanceof PkiHardwareKeyPairConfig) &&
			!(config instanceof PkiSoftwareKeyPairConfig))
		{
			throw new XInvalidInput("Parameter 'config' must be an " + 
				"instance of either PkiHardwareKeyPairConfig or " +
				"PkiSoftwareKeyPairConfig.");
		}		

		// The config is stored before validation so that the checks and any overriding
		// validateNewCryptoValues see a fully set config.
		this.config = config;

		// This runs before the values are stored, so a non-volatile key pair can never be built
		// with null crypto values.
		validateNewCryptoValues(
			crypto_values, 
			config);

		this.crypto_values = crypto_values;

		// An empty chain is stored as null, so callers only ever need to test for null, never for
		// a zero-length array.
		setCertificateChain(certificate_chain);

		this.is_local_key_pair = is_local_key_pair;
	}



	/**
	 * Gets the configuration of the key pair's metadata.
	 */
	public APkiKeyPairConfig getConfig()
	{
		return config;
	}


	/**
	 * The alias for the certificate that was loaded to register the key pair
	 * at the HSM.
	 */
	public String getCertificateAlias()
	{
		return getConfig().getCertificateAlias();
	}


	/**
	 * Gets the key length in bits.
	 */
	public int getKeyLength()
	{
		return getConfig().getKeyLength();
	}


	/**
	 * Specifies whether the key is hardware-based or not.
	 */
	public boolean isHardwareBased()
	{
		return getConfig().isHardwareBased();
	}


	/**
	 * Specifies whether the keypair is held in memory as opposed to in a HSM
	 * module, file, etc.
	 */
	public boolean isVolatile()
	{
		return getConfig().isVolatile();
	}


	/**
	 * Gets the contents of the keypair.
	 *
	 * @return The contents of the key pair, or null if it doesn't have any 
	 *  contents (only applicable to volatile key pairs)
	 */
	public Object getCryptoValues()
	{
		return crypto_values;
	}


	/**
	 * Sets the contents of the key pair. This may only be done on volatile 
	 * key pairs.
	 * <p>
	 * If the key length is not set here it will remain unchanged from what was 
	 * passed to this object's constructor. In order to store the actual key 
	 * length of the new crypto_values that were set, the key length can be 
	 * passed to this method.
	 * 
	 * @param crypto_values The contents of the key pair to set. The contents 
	 *  may be null. (Optional)
	 * @param key_length The actual length of the key value set to. 
	 *  (Required)
	 */
	public void setCryptoValues(
		Object crypto_values, 
		int key_length)
	{
		// This throws XIllegalState for non-volatile key pairs before anything is changed, so a
		// rejected call leaves both the values and the key length as they were.
		validateStateForCryptoValuesUpdate();
		this.crypto_values = crypto_values;
		// The key length lives in the shared config, so every holder of that config sees the new
		// length.
		this.getConfig().setKeyLength(key_length);
	}


	/**
	 * Clears the contents of the key pair, leaving it "empty".
	 * <p>
	 * The key length remains unchanged.
	 */
	public void clear()
	{
		// Passing the current key length back in keeps it unchanged; this still throws for
		// non-volatile key pairs.
		setCryptoValues(null, getConfig().getKeyLength());
	}


	/**
	 * Specifies whether the object contains any contents as specified by a 
	 * call to setCryptoValues(null). If the crypto_values is null then 
	 * the object is defined as being "empty".
	 * <p>
	 * Objects that are not volatile are always "not empty".
	 */
	public boolean isEmpty()
	{
		// Non-volatile key pairs are never empty because the constructor rejects null values for
		// them and setCryptoValues refuses to touch them.
		return getCryptoValues() == null;
	}


	/**
	 * Gets the certificate chain of the certificate containing the
	 * public key contained by this key pair.
	 * 
	 * @return An array containing the certificate chain of the certificate 
	 *  containing the public key contained by this key pair. The 
	 *  first element of the array is the one with the shortest chain, or put 
	 *  differently, the "deepest" chain. The call 
	 *  certificate_chain[certificate_chain.length - 1] will always retrieve the 
	 *  top or outer certificate, which directly corresponds with the certificate 
	 *  containing the public key. The array may also be null if the key pair 
	 *  was not created with a certficate chain.
	 */
	public CertificateContainer[] getCertificateChain()
	{
		return certificate_chain;
	}


	/**
	 * Sets the certificate chain of the certificate containing the public key 
	 * of the APkiKeyPairContents object.
	 * 
	 * @param certificate_chain An array containing the certificate chain of 
	 *  the certificate containing the public key. The first element of the 
	 *  array must be the one with the shortest chain, or put differently, the 
	 *  "deepest" chain. The call 
	 *  certificate_chain[certificate_chain.length - 1] should always retrieve 
	 *  the top or outer certificate, which directly corresponds with the 
	 *  certificate referred to by certificate_alias. The original array will 
	 *  not be copied and a reference to it will be used. If the certifictes in 
	 *  the chain do not contain a public key, an XInvalidInput exception 
	 *  will be thrown. (Optional) 
	 */
	public void setCertificateChain(CertificateContainer[] certificate_chain)
	{
		if (certificate_chain == null || certificate_chain.length == 0)
		{
			this.certificate_chain = null;
		}
		else
		{
			for (CertificateContainer certificate :  certificate_chain)
			{
				if (certificate == null)
				{
					throw new XInvalidInput("Parameter 'certificate_chain' may not " + 
						"contain any null array elements.");
				}

				// getCertificate() must not return null for any element, or this line throws
				// NullPointerException instead of XInvalidInput.
				if (certificate.getCertificate().getPublicKey() == null)
				{
					throw new XInvalidInput("All of the certifictes in parameter " + 
						"'certificate_chain' must contain a public key.");
				}	
			}	

			// The caller's array is kept by reference, so later changes to it by the caller show
			// through getCertificateChain().
			this.certificate_chain = certificate_chain;
		}	
	}


	/**
	 * Specifies whether the key pair was locally created or not.
	 */
	public boolean isLocalKeyPair()
	{
		return is_local_key_pair;
	}


	/**
	 * Creates a clone of the object. The config and each certificate in the 
	 * certificate chain are cloned as well; the crypto values are shared 
	 * with the original.
	 */
	public Object clone()
	{
		APkiKeyPairContents clone = null;
		
		try
		{
			// super.clone() copies fields shallowly, so crypto_values is shared and only the
			// config and the certificates are replaced with copies below.
			clone = (APkiKeyPairContents) super.clone();

			if (config != null)
				clone.config = (APkiKeyPairConfig) config.clone();

			if (certificate_chain != null)
			{
				clone.certificate_chain = new CertificateContainer[certificate_chain.length];
				for (int i = 0; i < certificate_chain.length; i++)
				{
					// Every element is non-null here because setCertificateChain rejects null
					// elements.
					clone.certificate_chain[i] = (CertificateContainer) certificate_chain[i].clone();
				}
			}
		}
		catch (CloneNotSupportedException e)
		{
		}		

		return clone;
	}


//Protected - accessable to subclasses


	protected void validateNewCryptoValues(Object crypto_values, APkiKeyPairConfig config)
	{
		// The config argument is used rather than the field so that the check works against the
		// config being supplied.
		if (crypto_values == null && !config.isVolatile())
		{
			throw new XInvalidInput("The 'crypto_values' parameter may only be null if " + 
				"the key pair is volatile.");
		}
	}


	protected void validateStateForCryptoValuesUpdate()
	{
		if (!isVolatile())
		{
			throw new XIllegalState("Crypto values may only be set for volatile keys.");
		}		
	}



	/**
	 * Gets an instance of APkiKeyPairContents containing the data pertaining 
	 * to a key pair identified by certificate_alias in the database. 
	 * <p>
	 * Stored proc crypto_pki_key_pairs_get must return a result set containing 
	 * one row.
	 * 
	 * @param certificate_alias Specifies the certificate with which the key 
	 *  pair was saved using PkiKeyPairMgr to obtain the key pair for. 
	 *  (Required)
	 * @param retrieve_cert_chain Specifies whether the certificate chain of 
	 *  the certificate should be retrieved. This is an expensive call, as it 
	 *  requires at least one invocation of the SecurityManager. (Optional)
	 * @return The retrieved public key key pair, or null if the certificate 
	 *  referred to by certificate_alias could not be found.
	 */
	public static APkiKeyPairContents retrieve(
		String certificate_alias, 
		boolean retrieve_cert_chain) throws XCrypto
	{
		// The alias is both the stored-procedure key and the alias passed to the hardware key
		// pair, so it must be present.
		if (certificate_alias == null)
			throw new XInvalidInput("Parameter 'certificate_alias' may not be null.");
	
		//Create a retry manager to handle connection loss and deadlocks and 
		//retry the operation up to N times:
		JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager(SystemProperties.getOLTPQueryRetryCount());

		Connection cn = null;
		CallableStatement c_stmt = null;
		ResultSet rs = null;
		
		boolean is_hardware_based = false;

		//The intermediate fields to read from the DB:
		int db_cert_type = -1;
		String db_key_pair = null;
		int db_algorithm = 0;
		int db_key_length = -1;
		String db_extended_data = null;
		String db_hsm_type = null;
		String db_custom_algo_name = null;
		

		// Each pass opens a fresh connection; a successful pass is expected to end the loop
		// through the retry manager, and the early return below skips it.
		while (r_mgr.shouldAttemptProcessing())
		{
			try
			{
				try
				{
					cn = JdbcManager.getDefaultConnection();

					c_stmt = cn.prepareCall("{call crypto_pki_key_pairs_get(?)}");
					c_stmt.setString(1, certificate_alias);

					rs = c_stmt.executeQuery();

					if (rs.next())
					{
						// Column 1 is a status: -1 means the alias is unknown, 1 means
						// hardware-based, and any other value means software-based.
						int return_value = rs.getInt(1);
						if (return_value == -1)
						{
							// Returning inside the try still runs the finally, so the connection,
							// statement and result set are released.
							return null;
						}

						is_hardware_based = return_value == 1;

						if (is_hardware_based)
						{
							db_cert_type = rs.getInt(2);
							db_algorithm = rs.getInt(3);
							// Column 4 is read as bytes and turned into a String before it is
							// passed to the hardware contents.
							db_key_pair = Transform.getString(rs.getBytes(4));
							db_key_length = rs.getInt(5);
							db_custom_algo_name = rs.getString(6);
							db_extended_data = rs.getString(7);
							db_hsm_type = rs.getString(8);
						}						
					}
					else
					{
						// An empty result set counts as a failure of the procedure, not as an
						// unknown alias; that case is signalled by -1 instead.
						throw new XSoftwareFailure("The result set returned by stored proc" + 
							"crypto_pki_key_pairs_get must contain one row.");
					}					

					JdbcManager.commit(cn, c_stmt, rs);
				}
				finally
				{
					JdbcManager.cleanup(cn, c_stmt, rs);
				}
			}
			catch (SQLException e)
			{
				try
				{
					// The retry manager either allows another attempt or rethrows, and a rethrow
					// ends retrying with XCryptoDatabaseFailure.
					r_mgr.handleException(e);
				}
				catch (SQLException e2)
				{
					throw new XCryptoDatabaseFailure(
						e2, "Retrieve local certificate '" + certificate_alias + "'");
				}
			}
		}	

		// The fields filled in during the last successful pass decide the type here, so
		// software-based rows reach the exception below.
		if (is_hardware_based)
		{
			CertificateContainer[] cert_chain = null;
			if (retrieve_cert_chain)
			{
				belvidor.realtime.sdk.ipc.SecurityManager security_mgr = 
					CryptoManager.getStaticConfiguration().getSecurityManager();
				try
				{
					// The chain is fetched through the security manager only on request, because
					// it is an extra remote call.
					cert_chain = security_mgr.buildCertificateChain(certificate_alias).getCertificateChain();
				}
				catch (XCannotConnectToCMS e)
				{
					throw new XCryptoCmsCommsFailure(e);
				}
			}

			PkiHardwareKeyPairExtendedData extended_data = null;
			if (db_extended_data != null)
			{
				extended_data = new PkiHardwareKeyPairExtendedData();
				extended_data.fromMsgString(db_extended_data);
			}

			// A cert type of 0 marks a locally created key pair; the -1 default never matches.
			boolean is_local_key_pair = (db_cert_type == 0);

			APkiKeyPairContents key_pair_contents = new PkiHardwareKeyPairContents(certificate_alias,
																				   false,
																				   db_algorithm,
																				   db_key_length,
																				   db_custom_algo_name,
																				   HsmType.getFromValue(db_hsm_type),
																				   extended_data, 
																				   db_key_pair,
																				   cert_chain,
																				   is_local_key_pair);
			return key_pair_contents;
		}
		else
		{
			throw new XSoftwareBasedKeyPairsUnsupported();
		}
	}


//Public - exceptions used in the API


	public static class XSoftwareBasedKeyPairsUnsupported extends XSoftwareFailure
	{
		public XSoftwareBasedKeyPairsUnsupported()
		{
			super("Software-based key pairs not supported yet.");
		}		
	}
}
