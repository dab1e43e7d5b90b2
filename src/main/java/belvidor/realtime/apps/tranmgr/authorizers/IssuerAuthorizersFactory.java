package belvidor.realtime.apps.tranmgr.authorizers;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.apps.tranmgr.Config;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.env.customclasses.XNoAssociatedCustomClass;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.CmNoIssuersConfigured;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Issuer authorizers factory class.
 */
public class IssuerAuthorizersFactory extends ConfigManager.AConfig
{
  /**
   * Null until the config manager calls activate, so the lookups below fail with a null pointer if
   * used before the first activation.
   */
  private ConfigData config_data = null ;

  public IssuerAuthorizersFactory()
  {
    super( ConfigData.class ) ;
  }

  /**
   * Registration of configuration dependencies.
   * 
   * @param manager Configuration manager.
   */
  protected void registerDependencies( ConfigManager manager )
  {
    // Registers the crypto configuration as a dependency, so getCryptoCfg can find it in the
    // config set passed to the factories.
    manager.register( CryptoManager.getStaticConfiguration() ) ;
  }

  /**
   * Returns the issuer authorizer for the given issuer.
   * 
   * @param issuer_name Issuer name.
   * 
   * @return Issuer authorizer.
   * 
   * @throws Exception Retrieval of the issuer authorizer failed.
   */
  public AAuthorizerIssuer getAuthorizer( String issuer_name ) 
  throws Exception
  {
    return( config_data.getAuthorizer( issuer_name ) ) ;
  }
  
  /**
   * Returns the issuer authorizers for the given authorizer.
   *   
   * @param authorizer_unique_name Authorizer unique name.
   * 
   * @return Authorizer issuers
   */
  public Map<String, AAuthorizerIssuer> getAuthorizers( 
    String authorizer_unique_name )
  {
    return( config_data.getAuthorizers( authorizer_unique_name ) ) ;
  }

  /**
   * Activate the new configuration data.
   * 
   * @param new_config_data New configuration data that must be activated.
   */
  public void activate( ConfigManager.AConfigData new_config_data ) 
  {
    // Swaps in the whole new data set with a single reference assignment; lookups after this see
    // only the new authorizers.
    this.config_data = (ConfigData)new_config_data;
  }

  /**
   * Create and return a configuration data object.
   * 
   * @return Configuration data object.
   * 
   * @throws Exception Creation of configuration data failed.
   */
  public ConfigManager.AConfigData createNewConfigData() 
  throws Exception
  {
    return( new ConfigData() ) ;
  }

  public static class ConfigData extends ConfigManager.AConfigData
  {
    private static final String CUSTOM_CLASS_CATEGORY_ISSUER_AUTHORIZERS = 
      "ISSUER_AUTHORIZERS" ;
    private static final String CUSTOM_CLASS_CATEGORY_ISSUER_AUTHORIZER_FACTORY = 
      "ISSUER_AUTHORIZER_FACTORY" ;
    
    /**
     * Keyed by authorizer unique name; one factory per authorizer type, shared by all issuers of
     * that type.
     */
    private Map<String, AAuthorizerIssuerFactory> authorizer_factories = 
      Collections.synchronizedMap( new HashMap<String, AAuthorizerIssuerFactory>() ) ;
    /**
     * Authorizer unique name to issuer name to authorizer, which lets activation work per
     * authorizer type.
     */
    private Map<String, Map<String, AAuthorizerIssuer> > authorizers = 
      Collections.synchronizedMap( new HashMap<String, Map<String, AAuthorizerIssuer> >() ) ;
    /**
     * Issuer name to authorizer, flat over all types; a later row for the same issuer replaces the
     * earlier one here.
     */
    private Map<String, AAuthorizerIssuer> all_issuer_authorizers = 
      Collections.synchronizedMap( new HashMap<String, AAuthorizerIssuer>() ) ;
    
    private ACustomClassSource authorizer_factory_source = null ;
    private ACustomClassSource authorizer_source = null ;

    public void loadConfiguration( ConfigManager.ConfigSet current_config,
      ConfigManager.ConfigSet new_config ) throws Exception
    {
      // Both class sources must be set before loading, because loading the issuers uses them to
      // build factories and authorizers.
      authorizer_factory_source = 
        CustomClassSourceFactory.getCustomClassSource( 
          CUSTOM_CLASS_CATEGORY_ISSUER_AUTHORIZER_FACTORY ) ;
      authorizer_source = 
        CustomClassSourceFactory.getCustomClassSource( 
          CUSTOM_CLASS_CATEGORY_ISSUER_AUTHORIZERS ) ;
      loadIssuerAuthorizers( current_config, new_config ) ;
    }

    /**
     * Each factory is handed its own old and new authorizer maps as read-only views, so it can
     * compare them but not change the cached data.
     */
    public EventRecordBag activateConfiguration( ConfigManager.ConfigSet old_config,
      ConfigManager.ConfigSet new_config )
    {
      EventRecordBag er_bag = new EventRecordBag() ;
      ConfigData old_factory_cfg = null ;
      // Retrieve the old configuration.
      if( old_config != null )
      {
        // The old data is looked up by this class's own registered key, so it is the previous
        // ConfigData of the same kind.
        old_factory_cfg = (ConfigData)old_config.getConfig( 
          Config.issuer_authorizers_factory.getKey() ) ;
      }
      // Activate the new config and de-activate the old config.
      for( String authorizer_unique_name : authorizer_factories.keySet() )
      {
        AAuthorizerIssuerFactory new_factory = authorizer_factories.get( 
          authorizer_unique_name ) ;
        Map<String, AAuthorizerIssuer> new_authorizers = 
          authorizers.get( authorizer_unique_name ) ; 
        Map<String, AAuthorizerIssuer> old_authorizers = null ; 
        // Get old authorizers.
        if( old_factory_cfg != null )
        {
          old_authorizers = 
            old_factory_cfg.authorizers.get( authorizer_unique_name ) ;
        }        
        if( old_authorizers == null )
        {
          // Types new in this config have no old authorizers, so an empty map is passed in place
          // of null.
          old_authorizers = Collections.emptyMap() ;
        }        
        EventRecordBag er_bag_1 =
          new_factory.activateNewAndDeactivateOldAuthorizers( 
            Collections.unmodifiableMap( old_authorizers ), 
            Collections.unmodifiableMap( new_authorizers ),
            old_config, new_config ) ;
        // The default factory returns null here, so the event bag must accept a null bag for
        // default types.
        er_bag.addEventRecordBag( er_bag_1 ) ;
      }
      // Did the user remove an authorizer type?
      if( old_factory_cfg != null )
      {
        Map<String, AAuthorizerIssuerFactory> old_authorizer_factories = 
          old_factory_cfg.authorizer_factories ;
        for( String authorizer_unique_name : old_authorizer_factories.keySet() )
        {
          // Types found only in the old config are still handed to their old factory with an empty
          // new map, so their authorizers are deactivated and not simply dropped.
          if( !authorizer_factories.containsKey( authorizer_unique_name ) )
          {
            AAuthorizerIssuerFactory old_factory = old_authorizer_factories.get( 
              authorizer_unique_name ) ;
            Map<String, AAuthorizerIssuer> new_authorizers = 
              Collections.emptyMap() ; 
            Map<String, AAuthorizerIssuer> old_authorizers = 
              old_factory_cfg.authorizers.get( authorizer_unique_name ) ;
            EventRecordBag er_bag_2 =
              old_factory.activateNewAndDeactivateOldAuthorizers( 
                Collections.unmodifiableMap( old_authorizers ), 
                Collections.unmodifiableMap( new_authorizers ),
                old_config, new_config ) ;
            er_bag.addEventRecordBag( er_bag_2 ) ;
          }          
        }
      }
      return( er_bag ) ;
    }

    /**
     * Loads the issuers and their issuer authorizers.
     * 
     * @param current_config Current configuration data
     * @param new_config New configuration data
     *
     * @throws Exception Loading of issuer authorizers failed.
     */
    private void loadIssuerAuthorizers( ConfigManager.ConfigSet current_config, 
      ConfigManager.ConfigSet new_config ) throws Exception
    {
      Connection cn = null ;
      CallableStatement stmt = null ;
      ResultSet rs = null ;
      // Unused counter.
      int i = 1 ;
      try
      {
          cn = JdbcManager.getDefaultConnection() ;
          stmt =  cn.prepareCall( "{call tm_issuers_get}" ) ;
          // execute returns false when the procedure gives no result set; that case is reported as
          // having no issuers configured and is not an error.
          if( stmt.execute() )
          {
            rs = stmt.getResultSet();
            while( rs.next() )
            {
              String issuer_name = rs.getString( 1 ) ;
              String authorizer_unique_name = rs.getString( 2 ) ;
              // Each issuer row must name its authorizer type; the first row without one stops the
              // whole load.
              if( authorizer_unique_name == null )
              {
                throw new XSoftwareFailure(
                  "An issuer authorizer type has not been registered in " +
                  "tm_issuers for the specified issuer: " +
                  issuer_name ) ;
              }
              // Retrieve authorizer from configuration data and cache it.
              retrieveAndCacheAuthorizer( issuer_name, authorizer_unique_name,
                current_config, new_config ) ;
            }
          }
          else
          {
            EventRecorder.recordEvent( new CmNoIssuersConfigured() ) ;
          }
          // Commit happens only after every row loaded; an exception skips it, and cleanup still
          // releases connection, statement and result set.
          JdbcManager.commit( cn, stmt, rs ) ;
        }
      finally
      {
        JdbcManager.cleanup( cn, stmt, rs ) ;
      }
    }

    /**
     * Retrieve the issuer authorizer for the specified issuer from this 
     * configuration data.
     * 
     * @param issuer_name Issuer name.
     *
     * @return Issuer authorizer.
     *
     * @throws Exception Retrieval of the issuer authorizer failed.
     */
    public AAuthorizerIssuer getAuthorizer( String issuer_name ) throws Exception
    {
      // Every issuer is built at load time, so a miss here means the issuer was not in tm_issuers
      // when the config was loaded.
      AAuthorizerIssuer authorizer = all_issuer_authorizers.get( issuer_name ) ;
      // Double check.
      if( authorizer == null )
      {
        throw new XSoftwareFailure( "Authorizer for issuer " +
          issuer_name + " was not preloaded!" ) ;
      }
      return( authorizer ) ;
    }

    /**
     * Retrieve all the issuer authorizers for the specified authorizer from
     * this configuration data.
     * 
     * @param authorizer_unique_name Authorizer unique name.
     *
     * @return Issuer authorizers.
     */
    public Map<String, AAuthorizerIssuer> getAuthorizers( 
      String authorizer_unique_name )
    {
      Map<String, AAuthorizerIssuer> map = authorizers.get( 
        authorizer_unique_name ) ;
      // An unknown authorizer name gives an empty map, not null, and callers always get a
      // read-only view.
      if( map == null )
      {
        map = Collections.emptyMap() ;
      }
      return( Collections.unmodifiableMap( map ) ) ;
    }
    
    /**
     * Retrieve an issuer authorizer and store it in this configuration data.
     * 
     * @param issuer_name Issuer name.
     * @param authorizer_unique_name Authorizer name.
     * @param current_config current configuration.
     * @param new_config new configuration that must now be loaded.
     *
     * @throws Exception Storage of the issuer authorizer failed.
     */
    protected void retrieveAndCacheAuthorizer( String issuer_name, 
      String authorizer_unique_name, ConfigManager.ConfigSet current_config, 
      ConfigManager.ConfigSet new_config ) throws Exception
    {
      // The factory is created on first use of an authorizer name and reused for every later
      // issuer of that name.
      AAuthorizerIssuerFactory factory = retrieveAndCacheAuthorizerFactory( 
        authorizer_unique_name ) ;
      AAuthorizerIssuer authorizer = 
        factory.constructAndInitAuthorizer( issuer_name, current_config, 
          new_config ) ;
      cacheAuthorizer( issuer_name, authorizer, authorizer_unique_name ) ;
    }

    /**
     * Put an issuer authorizer in the cache.
     * 
     * @param issuer_name Issuer name.
     * @param authorizer Issuer authorizer.
     * @param authorizer_unique_name Authorizer name.     
     */
    protected void cacheAuthorizer( String issuer_name, 
      AAuthorizerIssuer authorizer, String authorizer_unique_name )
    {
      // Associate each issuer with an authorizer instance.
      Map<String, AAuthorizerIssuer> issuer_authorizers = 
        authorizers.get( authorizer_unique_name ) ; 
      // The inner map is created the first time an authorizer name is seen and is synchronized
      // like the outer maps.
      if( issuer_authorizers == null )
      {
        issuer_authorizers = 
          Collections.synchronizedMap( new HashMap<String, AAuthorizerIssuer>() ) ;
        authorizers.put( authorizer_unique_name, issuer_authorizers ) ;
      }        
      issuer_authorizers.put( issuer_name, authorizer ) ;
        
      all_issuer_authorizers.put( issuer_name, authorizer ) ;
    }

    /**
     * Retrieve an issuer authorizer factory for the specified authorizer. 
     *  
     * @param authorizer_unique_name Issuer authorizer custom class unique 
     *   name.
     *
     * @return Issuer authorizer factory.
     *
     * @throws Exception Retrieval of the issuer authorizer factory failed.   
     */
    protected AAuthorizerIssuerFactory retrieveAndCacheAuthorizerFactory( 
      String authorizer_unique_name ) throws Exception
    {
      AAuthorizerIssuerFactory factory = authorizer_factories.get( 
        authorizer_unique_name ) ;
      if( factory == null )
      {
        // Try and retrieve custom class configuration.
        try
        {
          // The factory's unique name is the authorizer's unique name with its first category word
          // swapped, e.g. "ISSUER_AUTHORIZERS_X" becomes "ISSUER_AUTHORIZER_FACTORY_X"; a name
          // without that word stays unchanged.
          String factory_unique_name = authorizer_unique_name.replaceFirst( 
            CUSTOM_CLASS_CATEGORY_ISSUER_AUTHORIZERS, 
            CUSTOM_CLASS_CATEGORY_ISSUER_AUTHORIZER_FACTORY ) ;
          CustomClass factory_class_defn = 
            authorizer_factory_source.getCustomClassByUniqueName( 
              factory_unique_name ) ;
          Class factory_class = factory_class_defn.getClassDefinition() ;
          factory = 
            (AAuthorizerIssuerFactory)factory_class.newInstance() ;
          // Initialise the factory.
          factory.init( factory_class_defn.getParameters() ) ;
        }
        catch( XNoAssociatedCustomClass e )
        {
          // Use the default factory if none is specified
          factory = null ;
        }
        // A type with no associated factory class falls back to the default factory, which builds
        // authorizers straight from the authorizer class source.
        if( factory == null )
        {
          // Create a default authorizer factory.
          factory = new DefaultIssuerAuthorizerFactory( 
            authorizer_source, authorizer_unique_name ) ; 
        }
        // Cache the new authorizer factory.
        cacheAuthorizerFactory( authorizer_unique_name, factory ) ;
      }
      return( factory ) ;
    }

    protected void cacheAuthorizerFactory( 
      String authorizer_unique_name, AAuthorizerIssuerFactory factory  )
    {
      authorizer_factories.put( authorizer_unique_name, factory ) ;
    }
  }

  /**
   * Default/generic authorizer factory object for creation and activation
   * of a new authorizer type.
   */
  static class DefaultIssuerAuthorizerFactory extends AAuthorizerIssuerFactory
  {
    private ACustomClassSource authorizer_source = null ;
    private String authorizer_custom_class_unique_name = null ; 
    
    /**
     * Constructor for the default authorizer factory.
     * 
     * @param authorizer_source Authorizer custom class source object.
     * @param authorizer_custom_class_unique_name Authorizer custom class
     *   unique name.
     */
    public DefaultIssuerAuthorizerFactory( ACustomClassSource authorizer_source, 
      String authorizer_custom_class_unique_name )
    {
      this.authorizer_source = authorizer_source ;
      this.authorizer_custom_class_unique_name =  
        authorizer_custom_class_unique_name ;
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
    public AAuthorizerIssuer constructAndInitAuthorizer( String issuer_name, 
      ConfigManager.ConfigSet current_config, 
      ConfigManager.ConfigSet new_config ) throws Exception
    {
      // A new authorizer instance is made for every issuer, each from the same class definition
      // and the same parameters.
      CustomClass class_defn = 
        authorizer_source.getCustomClassByUniqueName( 
          authorizer_custom_class_unique_name ) ;
      Class authorizer_class = class_defn.getClassDefinition() ;
      AAuthorizerIssuer authorizer = 
        (AAuthorizerIssuer)authorizer_class.newInstance() ;
      String params = class_defn.getParameters() ;
      // Initialise the new authorizer with the new crypto configuration.
      authorizer.init( issuer_name, params, getCryptoCfg( new_config ) ) ;
      return( authorizer ) ;
    }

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
    public EventRecordBag activateNewAndDeactivateOldAuthorizers( 
      Map<String, AAuthorizerIssuer> old_authorizers, 
      Map<String, AAuthorizerIssuer> new_authorizers, 
      ConfigManager.ConfigSet old_config,
      ConfigManager.ConfigSet new_config )
    {
      // The default factory does nothing on activation and returns no events.
      return( ( EventRecordBag )null ) ;
    }

  }
  

}
