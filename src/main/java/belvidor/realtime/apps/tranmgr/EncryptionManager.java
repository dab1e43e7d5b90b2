/*
 * Wraps a SecurityManager that the ConfigManager loads, using it to encrypt and decrypt data and
 * PANs and to build PAN reference strings from SHA or HMAC digests. The ConfigManager builds a
 * ConfigData through createNewConfigData and loads it, which creates the SecurityManager and
 * probes the current key and the hash salt. It then passes the ConfigData to activate, and the
 * methods here read that shared config_data field on each call. Encryption-side calls throw
 * XSoftwareFailure when no security manager is set, while decryption-side calls create one on
 * demand. A PAN reference is a two-digit algorithm indicator followed by the hex digest of the
 * PAN's decimal value re-encoded as bytes.
 */
package belvidor.realtime.apps.tranmgr;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Mac;

import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.ipc.XCannotConnectToCMS;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.message.bitmap.SecurityManagerEncryptionProvider;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class EncryptionManager extends ConfigManager.AConfig
{
	// ======================================================================
	// Data
	
	private ConfigData config_data;

	
	// ======================================================================
	// Constructor
	
	public EncryptionManager()
	{
		// config_data stays null until activate is called, so activate must run before any other
		// method here.
		super(ConfigData.class);
	}

	
	// ======================================================================
	// Constructor
	
	// Creates the manager around the given security manager without going
	// through the ConfigManager.
	EncryptionManager(SecurityManager security_manager)
	{
		super(ConfigData.class);
		
		// loadConfiguration is never run for this ConfigData, so no key probing happens and no
		// message data provider exists; the storage getter throws until the retrieval getter has
		// created one.
		config_data = new ConfigData();
		config_data.security_manager = security_manager;
	}
	
	
	// ======================================================================
	// Methods
	
	public String encrypt(String data) throws Exception
	{
		if (config_data.security_manager == null)
		{
			// Unlike decrypt, encryption never creates a manager on demand.
			throw new XSoftwareFailure("Security Manager not configured");
		}
		
		return config_data.security_manager.encrypt(data);
	}

	public String decrypt(String data) throws Exception
	{
		if (config_data.security_manager == null)
		{
			// The lazily created manager is stored in the shared ConfigData, so a later encrypt
			// call on the same ConfigData no longer throws.
			config_data.security_manager = new SecurityManager();
		}
			
		return config_data.security_manager.decryptToString(data);
	}
	
	public String encryptPan(String clear_pan) throws Exception
	{
		if (config_data.security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager not configured");
		}
		
		return config_data.security_manager.encryptPan(clear_pan);
	}

	public String decryptPan(String encrypted_pan) throws Exception
	{
		if (config_data.security_manager == null)
		{
			config_data.security_manager = new SecurityManager();
		}
			
		return config_data.security_manager.decryptPan(encrypted_pan);
	}
	
	public int getCurrentKeyNumber()
	{
		if (config_data.security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager not configured");
		}

		return config_data.security_manager.getCurrentKeyNumber();
	}
	
	public SecurityManagerEncryptionProvider 
					getExtendedHashtableEncryptionProviderForStorage()
	{
		if (config_data.message_data_encryption_provider == null)
		{
			// The provider only comes from loadConfiguration or from an earlier call to the
			// retrieval getter.
			throw new XSoftwareFailure(
					"Message Data Encryption Provider not configured");
		}
		
		return config_data.message_data_encryption_provider;
	}

	public SecurityManagerEncryptionProvider 
					getExtendedHashtableEncryptionProviderForRetrieval() 
																throws Exception
	{
		if (config_data.message_data_encryption_provider == null)
		{
			//
			// Create the SecurityManagerEncryptionProvider on demand if the
			// configuration has not provided one.
			//
			if (config_data.security_manager == null)
			{
				config_data.security_manager = new SecurityManager();
			}
			
			// Cached in config_data, so later storage and retrieval calls return this same
			// instance.
			config_data.message_data_encryption_provider = 
					new SecurityManagerEncryptionProvider(
															config_data.security_manager);
		}
		
		return config_data.message_data_encryption_provider;
	}
	
	byte[] toHex(String decimal) 
	{
		// The PAN is parsed as a decimal number and rendered in base 16, e.g. "255" gives "ff". A
		// null PAN throws NullPointerException, and an empty or non-numeric PAN throws
		// NumberFormatException.
		BigInteger bi = new BigInteger( decimal );
		String hex = bi.toString( 0x10 );
		
		// Resizes the hex text to 16 characters using '0' as the fill, so short PANs yield a
		// fixed-width value before byte conversion.
		hex = Convert.resize(hex, 16, '0', false);

		return Convert.fromHexStringToHexData(hex);
	}
	
	public String getPanReference(String pan, DigestAlgorithm algorithm) 
																throws Exception
	{
		// A null algorithm matches neither branch and ends in the unsupported-algorithm failure.
		if (algorithm == DigestAlgorithm.SHA_1
				|| algorithm == DigestAlgorithm.SHA_256) 
		{
			return getPanReferencePlain(pan, algorithm);
		}
		else if (algorithm == DigestAlgorithm.HMAC_SHA1
				|| algorithm == DigestAlgorithm.HMAC_SHA256) 
		{
			return getPanReferenceHmac(pan, algorithm);
		}
		else
		{
			throw new XSoftwareFailure("Unsupported PAN reference algorithm");
		}
	}
	
	@SuppressWarnings("deprecation")
	private String getPanReferencePlain(String pan, 
							EncryptionManager.DigestAlgorithm algorithm) 
																throws Exception
	{
		// A null PAN returns a fixed zero string without computing a digest, so no provider or
		// security manager is needed.
		if (pan == null)	// null pan not encrypted, so hash to zeros
		{
			if (algorithm == DigestAlgorithm.SHA_1)
			{
				// zeros in place of indicator (00) + sha1 digest
				return "000000000000000000000000000000000000000000";
			}
			else
			{
				// zeros in place of indicator (01) + sha256 digest
				return "000000000000000000000000000000000000000000000000000000000000000";
			}
		}
		
		String algorithm_indicator = null;
		
		MessageDigest message_digest = null;
		
		if (algorithm == DigestAlgorithm.SHA_1)
		{
			// Requesting the "IAIK" provider by name makes getInstance throw
			// NoSuchProviderException if that provider is not registered.
			message_digest = MessageDigest.getInstance("SHA-1", "IAIK");
			algorithm_indicator = "00";
		}
		else
		{
			message_digest = MessageDigest.getInstance("SHA-256", "IAIK");
			algorithm_indicator = "01";
		}
		
		byte[] bytes = toHex(pan);
		
		// The result is the indicator followed by the hex digest, e.g. SHA_256 gives "01" followed
		// by the SHA-256 digest in hex.
		return algorithm_indicator 
				+ Convert.toStringHex(message_digest.digest(bytes));
	}

	private String getPanReferenceHmac(String pan, 
							EncryptionManager.DigestAlgorithm algorithm) 
																throws Exception
	{
		if (pan == null)	// null pan not encrypted, so hash to zeros
		{
			if (algorithm == DigestAlgorithm.HMAC_SHA1)
			{
				// zeros in place of indicator (02) + hmac-sha1 digest
				return "000000000000000000000000000000000000000000";
			}
			else
			{
				// zeros in place of indicator (03) + hmac-sha256 digest
				return "000000000000000000000000000000000000000000000000000000000000000";
			}
		}
		
		// This check comes after the null-PAN branch, so a null PAN still returns zeros when no
		// manager is configured.
		if (config_data.security_manager == null)
		{
			throw new XSoftwareFailure("Security Manager not configured");
		}
		
		String algorithm_indicator = null;
		
		byte[] hash_data = null;
		
		Key salt = null;
		Mac hmac = null;
		
		if (algorithm == DigestAlgorithm.HMAC_SHA1)
		{
			hmac = Mac.getInstance("HMAC/SHA", "IAIK");
			algorithm_indicator = "02";
		}
		else
		{
			hmac = Mac.getInstance("HMAC/SHA256", "IAIK");
			algorithm_indicator = "03";
		}

		byte[] bytes = toHex(pan);

		// The HMAC key is the salt that the security manager returns under the name
		// "BelvidorHashSalt".
		salt = getSalt();
        // The salt is fetched from the security manager on every call, not cached.
        if (salt == null)
        {
            throw new XSoftwareFailure("Could not retrieve the salt " +
                                              "for an HMAC hashing operation");
        }
        
        // A Mac must be initialised with a key before doFinal, or it throws IllegalStateException.
        hmac.init(salt);

        hash_data = hmac.doFinal(bytes);

        return algorithm_indicator + Convert.toStringHex(hash_data);
	}
	
    public byte[] getKeyedHash(Key key, byte[] value) throws Exception
    {
    	// The ConfigData helper always hashes with HMAC-SHA256, whatever the key.
    	return config_data.getKeyedHash(key, value);
    }

	public Key getSalt() 
			throws XCannotConnectToCMS
	{
		return config_data.getSalt();
	}
	
	
	// ======================================================================
	// Methods
	
	public SecurityManager getSecurityManager()
	{
		return config_data.getSecurityManager();
	}


	// ======================================================================
	// Methods Implementing ConfigManager.AConfig
	
	@Override
    protected void activate(ConfigManager.AConfigData new_config_data) 
    {
        // Only swaps the reference; the previous ConfigData's security manager is disposed in
        // activateConfiguration.
        this.config_data = (ConfigData) new_config_data;
    }

	@Override
    protected ConfigManager.AConfigData createNewConfigData() throws Exception 
    {
        return new ConfigData();
    }

	@Override
	protected void registerDependencies(ConfigManager parent)
	{
		// Registers a SinkNodeManager with the parent ConfigManager.
		parent.register(new SinkNodeManager());
	}
	
	
	// ======================================================================
	// Nested Types

	public static enum DigestAlgorithm
	{
		/**
		 * These constants map to the reference prefixes "00", "01", "02" and "03" respectively.
		 */
		SHA_1,
		SHA_256,
		HMAC_SHA1,
		HMAC_SHA256
	}
	
	
	// ======================================================================
	// Nested Types

	public static class ConfigData extends ConfigManager.AConfigData
	{
		// ----------------------------------------------------------------------
		// Data

		private SecurityManager security_manager;
		private SecurityManagerEncryptionProvider message_data_encryption_provider;
		
		
		// ----------------------------------------------------------------------
		// Methods Implementing ConfigManager.AConfigData
		
		@Override
		public void loadConfiguration(
							ConfigManager.ConfigSet current_config, 
							ConfigManager.ConfigSet new_config) 
											throws Exception
		{
            try
			{
				// Each load builds its own manager, and the previous one stays in use until
				// activation disposes it.
				security_manager = new SecurityManager();
				
				// Throws XEncryptionKeyError if cannot connect to CMS.
				security_manager.getCurrentKey();
				// Throws XEncryptionKeyError if cannot obtain hash salt.
				security_manager.getKey("BelvidorHashSalt");
				// Created only after both probes succeed, so a loaded configuration always carries
				// a provider.
				message_data_encryption_provider = new 
						SecurityManagerEncryptionProvider(security_manager);
			}
			catch (XEncryptionKeyError e)
			{
				// Only XEncryptionKeyError is wrapped; other exceptions from the probes propagate
				// unchanged.
				throw new XTmEncryptionKeyError("Unable to connect to "
                                                  + "Certificate Manager.", e);
			}
		}
		
		@Override
		public EventRecordBag activateConfiguration(
							ConfigManager.ConfigSet old_config, 
							ConfigManager.ConfigSet new_config)
		{
			//
			// Disposes the security manager of the previous configuration.
			//
			
			if (old_config == null)
			{
				// On first activation there is no previous configuration, so there is nothing to
				// dispose.
				return null;
			}
			
			ConfigData config = (ConfigData) old_config.getConfig(ConfigData.class);
			
			if (config != null && config.security_manager != null)
			{
				// The new configuration has already been loaded with its own manager, so the old
				// one can be released here.
				config.security_manager.dispose();
			}
			
			return null;
		}
		
		public SecurityManager getSecurityManager()
		{
			return security_manager;
		}
		
		public Key getSalt()
                throws XCannotConnectToCMS
		{
			// This is the same key name that loadConfiguration probes, so a loaded configuration
			// has already shown that it can obtain this key.
			return security_manager.getKey("BelvidorHashSalt");
		}
		
		public byte[] getKeyedHash(Key key, byte[] value) throws Exception
		{
	        return security_manager.hash(key, value,
	        		SecurityManager.DigestAlgorithm.HMAC_SHA256);
		}
	}
}
