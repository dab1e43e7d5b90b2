package belvidor.realtime.apps.tranmgr.authorizers;

import belvidor.realtime.apps.tranmgr.AAuthorizer;
import belvidor.realtime.sdk.crypto.CryptoCfg;

// Parent class for all issuer authorizers 
public abstract class AAuthorizerIssuer extends AAuthorizer
{
  // Issuer name
  protected String issuer_name = null ;

  /**
   * Initialise the authorizer.
   * 
   * @param issuer_name Issuer name
   * @param parameters Parameters for this authorizer
   * @param crypto_config crypto config
   * 
   * @throws Exception Initialisation failed
   */
  public void init( String issuer_name, String parameters, 
    CryptoCfg crypto_config ) 
  throws Exception
  {
    // The issuer name is stored before the parent init runs, so it is already set if that init or
    // anything it calls reads it; the crypto config argument is not used here.
    this.issuer_name = issuer_name ;
    super.init( parameters ) ;
  }

}
