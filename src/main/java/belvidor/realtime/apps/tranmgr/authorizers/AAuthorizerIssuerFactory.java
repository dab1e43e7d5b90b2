package belvidor.realtime.apps.tranmgr.authorizers;

import java.util.Map;

import belvidor.realtime.apps.tranmgr.Config;
import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.util.ConfigManager;

// Parent factory class for all issuer authorizers 
public abstract class AAuthorizerIssuerFactory
{
  /**
   * Initialise the authorizer factory.
   * 
   * @param parameters Parameters for this factory.
   * 
   * @throws Exception Initialisation failed
   */
  public void init( String parameters ) throws Exception
  {
  }

  /**
   * Create and initialise this authorizer to pick up any changes in the
   * current state of the Transaction Manager.
   * 
   * @param issuer_name Issuer name
   * @param current_config Current configuration (set of config objects)
   * @param new_config New updated configuration (config objects to load)
   * 
   * @return Issuer authorizer
   * 
   * @throws Exception Authorizer initialisation failed
   */
  public abstract AAuthorizerIssuer constructAndInitAuthorizer( 
    String issuer_name, ConfigManager.ConfigSet current_config,
    ConfigManager.ConfigSet new_config ) throws Exception ;

  /**
   * Activate new issuer authorizers and de-activate old.
   * 
   * @param old_authorizers Old issuer authorizers
   * @param new_authorizers New issuer authorizers
   * @param old_config Old configuration (current)
   * @param new_config New configuration (to load)
   * 
   * @return List of event records and their associated event objects.
   */
  public abstract EventRecordBag activateNewAndDeactivateOldAuthorizers( 
    Map<String, AAuthorizerIssuer> old_authorizers,
    Map<String, AAuthorizerIssuer> new_authorizers,
    ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config ) ;

  /**
   * Get the crypto configuration object from a list of configuration objects. 
   * 
   * @param config List of configuration objects
   * 
   * @return Crypto configuration object. Null if cannot be found.
   */
  protected CryptoCfg getCryptoCfg( ConfigManager.ConfigSet config )
  {
    // Without a crypto config manager there is no key to look the crypto config up by, so null is
    // returned instead of failing.
    if( Config.crypto_cfg_manager == null ) 
    {
      return null ;
    }
    // The crypto config is found in the given set by the manager's key; if the set holds no entry
    // for that key the result is null, and a non-crypto entry under that key would fail the cast.
    Object cryptoConfigKey = Config.crypto_cfg_manager.getKey() ;
    CryptoCfg cryptoConfig = 
      (CryptoCfg)config.getConfig( cryptoConfigKey ) ;
    return( cryptoConfig ) ;
  }
}
