package belvidor.realtime.apps.tranmgr.authorizers;

/**
 * Authorizer configuration
 */
public class AuthorizerConfiguration
{
  /**
   * Plain value holder: every field is set once in the constructor and only read after, and
   * nothing is checked, so null names and any int codes pass straight through.
   */
  private String sink_node_name ;
  private int auth_capability ;
  private int authorizer_type ;
  private String issuer_name ;
  private int pin_processing ;
  private int pin_verify_method ;
  private String pin_key_name ;
  private int card_processing ;
  
  /**
   * Constructor
   * 
   * @param authorizer_type Type of authorizer
   * @param auth_capability Authorizer capability
   * @param sink_node_name Sink node to use
   * @param issuer_name Optional issuer name. Required by issuer authorizers. 
   * @param card_processing Card processing method
   * @param pin_processing PIN processing supported by this authorizer
   * @param pin_verify_method Method (algorithm) of PIN verification supported.
   * @param pin_key_name PIN key name.
   */
  public AuthorizerConfiguration( 
    int         authorizer_type, 
    int         auth_capability,
    String      sink_node_name, 
    String      issuer_name,
    int         card_processing, 
    int         pin_processing, 
    int         pin_verify_method,
    String      pin_key_name 
  )
  {
    this.auth_capability = auth_capability ;
    this.authorizer_type = authorizer_type ;
    this.card_processing = card_processing ;
    this.issuer_name = issuer_name ;
    this.pin_processing = pin_processing ;
    this.pin_verify_method = pin_verify_method ;
    this.sink_node_name = sink_node_name ;
    this.pin_key_name = pin_key_name ;
  }

  /**
   * Authorizer capability
   * @return int authorizer capability 
   */
  public int getAuthCapability()
  {
    return( auth_capability ) ;
  }

  /**
   * Authorizer type
   * @return int authorizer type 
   */
  public int getAuthorizerType()
  {
    return( authorizer_type ) ;
  }

  /**
   * Card processing capability supported by this authorizer.
   *                  
   * @return int Card processing capability supported by this authorizer.
   */
  public int getCardProcessing()
  {
    return( card_processing ) ;
  }

  /**
   * Issuer name.
   * @return String Issuer name.
   */
  public String getIssuerName()
  {
    return( issuer_name ) ;
  }

  /**
   * PIN processing supported by this authorizer.
   * 
   * @return int PIN processing supported by this authorizer.
   */
  public int getPinProcessing()
  {
    return( pin_processing ) ;
  }

  /**
   * The PIN-verification algorithm that this authorizer supports.
   *                  
   * @return int The PIN-verification algorithm that this authorizer supports
   */
  public int getPinVerifyMethod()
  {
    return( pin_verify_method ) ;
  }
  
  /**
   * The name of the sink node to which messages authorized must be sent.
   *    
   * @return String The name of the sink node to which messages authorized 
   * must be sent.
   */
  public String getSinkNodeName()
  {
    return( sink_node_name ) ;
  }

  /**
   * Pin key name.
   *
   * @return PIN key name
   */
  public String getPinKeyName()
  {
    return( pin_key_name ) ;
  }

}
