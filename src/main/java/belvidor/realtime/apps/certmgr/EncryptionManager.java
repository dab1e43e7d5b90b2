package belvidor.realtime.apps.certmgr;

import java.io.FileInputStream;
import java.security.Key;

import belvidor.realtime.sdk.ipc.CryptoAlgorithm;
import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.ipc.XCannotConnectToCMS;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.security.AuditKeyStore;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.KeyStoreUtils;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * 
 * Implements basic security services for CMS clients. The default
 * implementation fetches keys from the Belvidor keystore.
 *  
 */
public class EncryptionManager extends ConfigManager.AConfig
{
  // our default implementation uses a static key store, so we can store
  // the password here.
  private static char[] password; 

  private SecurityManager security_manager;
  private ConfigData config_data;
  
  /**
   * Creates the manager and reads the main keystore password
   */
  public EncryptionManager() throws Exception
  {
    super( ConfigData.class );
    security_manager = new CMSSecurityManager();
    // This is a static field that loadKeyStore and CMSSecurityManager.getKey both read, so every
    // instance shares it and the most recently constructed manager sets it.
    password = KeyStoreUtils.getMainKeystorePassWord();
  }
  
  protected void activate( ConfigManager.AConfigData new_config_data ) 
  {
    // Takes effect on the next key lookup; the inner security manager always reads the latest
    // config_data.
    this.config_data = ( ConfigData )new_config_data; 
  }

  protected ConfigManager.AConfigData createNewConfigData() throws Exception
  {
    return new ConfigData();
  }

  /**
   * Returns the current encryption key number
   * 
   * @return the current encryption key number
   */
  public int getCurrentKeyNumber()
  {
    return security_manager.getCurrentKeyNumber();
  }

  /**
   * Returns the encryption key that matches the specified number. 
   * 
   * @param key_nr the key number
   * @return the encryption key that matches the specified number
   * @throws XEncryptionKeyError
   */
  public Key getKey( int key_nr ) throws XEncryptionKeyError
  {
    return security_manager.getKey( key_nr );
  }

  /** 
   * Returns the encryption key that matches the specified alias.
   * 
   * @param alias the alias of the encryption key to return
   * @return the encryption key that matches the specified alias
   * @throws XCannotConnectToCMS
   */
  public Key getKey( String alias ) throws XCannotConnectToCMS
  {
    return security_manager.getKey( alias );
  }

  /**
   * Returns the encrypted value of a byte array.
   * 
   * @param bytes the byte array to encrypt
   * @return the encrypted value
   * @throws Exception
   */
  public String encrypt( byte[] bytes ) throws Exception
  {
    return security_manager.encrypt( bytes );
  }

  /**
   * Returns the clear value of a string.
   * @param s string The string containing the data to be decrypted.
   * @return the clear value
   * @throws Exception
   */
  public byte[] decrypt( String s ) throws Exception
  {
    return security_manager.decrypt( s );
  }

  /**
   * Returns the encryption value of a PAN.
   * 
   * @param clear_pan the PAN to encrypt
   * @return the encrypted PAN
   * @throws Exception
   */
  public String encryptPan( String clear_pan ) throws Exception
  {
    return security_manager.encryptPan( clear_pan );
  }

  /**
   * Returns the clear value of a PAN.
   * 
   * @param enc_pan The encrypted PAN
   * @return The PAN
   * @throws Exception
   */
  public String decryptPan( String enc_pan ) throws Exception
  {
    return security_manager.decryptPan( enc_pan );
  }

  /**
   * Returns a one way hash using SHA1 HMAC algorithm 
   * @param value The string to hash
   * @return The hash of the value as a string
   * @throws Exception
   */
  public String hashHMacSHA1( String value ) throws Exception
  {
    return security_manager.hashToString(
        value,
        SecurityManager.DigestAlgorithm.HMAC_SHA1,
        true
    ); 
  }

  /**
   * Returns a one way hash using SHA256 HMAC algorithm 
   * @param value The string to hash
   * @return The hash of the value as a string
   * @throws Exception
   */
  public String hashHMacSHA256( String value ) throws Exception
  {
    return security_manager.hashToString(
        value,
        SecurityManager.DigestAlgorithm.HMAC_SHA256,
        true
    ); 
  }

  /**
   * Returns the PAN reference -- A one way hash using SHA256 HMAC algorithm   
   * The reference uniquely identifies the PAN without storing the 
   * PAN as clear text.
   * 
   * @param pan The PAN to hash
   * @return A PAN reference as a string
   * @throws Exception
   */
  public String hashPan( String pan ) throws Exception
  {
    return security_manager.getPanReference(
        pan,
        SecurityManager.DigestAlgorithm.HMAC_SHA256,
        true
    );
  }

  private class CMSSecurityManager extends SecurityManager
  {
    public CMSSecurityManager() throws Exception
    {
    }

    public Key getKey( int key_nr )
    {
      // Key numbers map to aliases by concatenation, so key 3 is looked up as "BelvidorKey3".
      return getKey( "BelvidorKey" + key_nr );
    }

    public Key getKey( String alias )
    {
      try
      {
        // Key entries are read with the same password that opened the keystore.
        Key key = config_data.key_store.getKey( alias, password );
        // An alias with no key entry yields null, which is returned as is rather than raised.
        if ( key != null )
        {
          // The key is rebuilt from its encoded bytes through CryptoAlgorithm, not handed out as
          // the keystore's own object.
          key = CryptoAlgorithm.keyFromData( key.getEncoded() );
        }
        
        return key;
      }
      catch ( Exception x )
      {
        // Every exception, checked or unchecked (including a lookup made before any config is
        // activated), leaves as XSoftwareFailure.
        throw new XSoftwareFailure( x );
      }
    }
  }

  /**
   * Holds the keystore for one configuration; activate replaces the whole object, so a reload
   * never changes a keystore already in use.
   */
  private static class ConfigData extends ConfigManager.AConfigData
  {
    private AuditKeyStore key_store;
    
    /**
     * Loads the keystore
     */
    public void loadConfiguration( ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config ) throws Exception
    {
      // The keystore is reloaded on every configuration load, whatever changed between the current
      // and the new set.
      loadKeyStore();
    }

    private void loadKeyStore() throws Exception
    {
      key_store = KeyStoreManager.getDefaultKeyStore("belvidor.ks");
      String file = KeyStoreManager.getBelvidorKeyStorePathAndName();
      // The stream is closed even when load fails, and the exception then propagates so the
      // configuration is not loaded.
      try ( FileInputStream in = new FileInputStream(file) )
      {
        key_store.load(in, password);
      }
    }
  }
}
