package belvidor.realtime.apps.tranmgr.emv;

import java.sql.SQLException;

import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.crypto.DesCakGroup;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Creates EMV schemes from the configured custom classes.
 * 
 */
public class EmvSchemeFactory extends ConfigManager.AConfig
{
	/**
	 * The custom class category that EMV scheme classes are looked up under.
	 */
	private static final String        CUSTOM_CLASS_CATEGORY        = "EMV SCHEME";

	/**
	 * This stays null until activate supplies loaded configuration, and every getNewEmvScheme call
	 * goes through it.
	 */
	private ConfigData config_data            = null;

      public EmvSchemeFactory()
      {
            super(ConfigData.class);
      }

      public AEmvScheme getNewEmvScheme(String name, String cak, CryptoCfg crypto_config) throws XBelvidor, SQLException
      {
          return this.config_data.getNewEmvScheme(name, cak, crypto_config);
      }

      public AEmvScheme getNewEmvScheme(String name, String cak) throws XBelvidor, SQLException
      {
          // A null crypto configuration makes the scheme fetch its cak group from CryptoManager.
          return this.getNewEmvScheme(name, cak, null);
      }

      @Override
      public void activate(ConfigManager.AConfigData new_config_data)
      {
        // The loaded configuration replaces the old one as a whole, so later schemes are created
        // from the new class source.
        this.config_data = (ConfigData) new_config_data;     
      }

      /**
       * @see ConfigManager.AConfig#createNewConfigData()
       */
      @Override
      public ConfigManager.AConfigData createNewConfigData() throws Exception
      {
         return new ConfigData();
      }

	public static class ConfigData extends ConfigManager.AConfigData
	{

        private ACustomClassSource        class_source             = null;

            /**
             * {@inheritDoc}
             */
            @Override
            public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
                throws Exception
            {
                // The class source is fetched afresh on every configuration load. The current and
                // new sets are not consulted.
                this.class_source = CustomClassSourceFactory.getCustomClassSource(CUSTOM_CLASS_CATEGORY);
            }

            /**
             * Creates a new scheme by its unique custom class name.
             * 
             * @param name Not null. The unique name of the scheme.
             * @throws XInputParameterError if name is null.
             */
            public AEmvScheme getNewEmvScheme(String name, String cak) throws XBelvidor, SQLException
            {
                return this.getNewEmvScheme(name, cak, null);
            }
            
          /**
           * Creates a new scheme by its unique custom class name.
           * 
           * @param name Not null. The unique name of the scheme.
           * @throws XInputParameterError if name is null.
           */
          public AEmvScheme getNewEmvScheme(String name, String cak, CryptoCfg crypto_config) throws XBelvidor, SQLException
          {
              if (name == null)
              {
                  throw new XInputParameterError("getEmvSchemeByName", "name", name);
              }
    
              // The lookup is by unique name, while the scheme itself is initialized with the
              // associated display name.
              CustomClass cc = this.class_source.getCustomClassByUniqueName(name);

              Class scheme_class = cc.getClassDefinition();
              // Each scheme gets its own parameter wrapper, built from the custom class's
              // parameters.
              CustomClassParameters ccp = new CustomClassParameters(cc.getParameters());
              String display_name = cc.getAssociatedName();

              AEmvScheme scheme = null;
              try
              {
                  // Reflection requires the configured class to be a concrete AEmvScheme subclass
                  // with an accessible no-argument constructor. Otherwise the failure is wrapped
                  // below.
                  scheme = (AEmvScheme) scheme_class.newInstance();

                  // init looks up the cak group by name and applies the TVR mask parameter, so a
                  // bad mask length also fails creation here.
                  scheme.init(display_name, cak, ccp, crypto_config);
                  
                  return scheme;

              }
              catch (XBelvidor x)
              {
                  // No need to wrap.
                  throw x;
              }
              catch (Exception e)
              {
                  // Instantiation or initialization failed.
                  XSoftwareFailure x = new XSoftwareFailure("The class implementing the EMV scheme " + name + " could not be instantiated.");
                  // The underlying reflection or initialization error is kept as the cause.
                  x.initCause(e);
                  throw x;
              }
          }
          
          /**
           * Creates a new scheme by its unique custom class name, using an
           * existing cak group.
           * 
           * @param name Not null. The unique name of the scheme.
           * @throws XInputParameterError if name is null.
           */
          public AEmvScheme getNewEmvScheme(String name, DesCakGroup cak, CryptoCfg crypto_config) throws XBelvidor, SQLException
          {
              if (name == null)
              {
                  throw new XInputParameterError("getEmvSchemeByName", "name", name);
              }
    
              // This is the same as the name-based overload, except that an already retrieved cak
              // group is reused without looking it up again.
              CustomClass cc = this.class_source.getCustomClassByUniqueName(name);

              Class scheme_class = cc.getClassDefinition();
              CustomClassParameters ccp = new CustomClassParameters(cc.getParameters());
              String display_name = cc.getAssociatedName();

              AEmvScheme scheme = null;
              try
              {
                  scheme = (AEmvScheme) scheme_class.newInstance();

                  // This calls the DesCakGroup overload of init, so the cak group is never looked
                  // up here.
                  scheme.init(display_name, cak, ccp, crypto_config);
                  
                  return scheme;

              }
              catch (XBelvidor x)
              {
                  // No need to wrap.
                  throw x;
              }
              catch (Exception e)
              {
                  // Instantiation or initialization failed.
                  XSoftwareFailure x = new XSoftwareFailure("The class implementing the EMV scheme " + name + " could not be instantiated.");
                  x.initCause(e);
                  throw x;
              }
          }
	}
}
