package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Config manager subclass for dealing with server IDs.
 */

class ServerIDManager 
   extends ConfigManager.AConfig
{
   /**
    * Stays null until activate is called, so getServerID throws NullPointerException if called
    * earlier.
    */
   private ConfigData configData = null;
   
   /**
    * Default constructor. 
    */
   public ServerIDManager() 
   { 
      super(ConfigData.class);
   }
   
   /**
    * Get the server ID contained by the active ConfigData object.
    */
   public String getServerID()
   {
      return configData.serverID;
   }
   
   /**
    * Activate a newly loaded copy of the ConfigData class.
    */
   protected void activate(ConfigManager.AConfigData newConfigData)
   {
      configData = (ConfigData) newConfigData;
   }
   
   /**
    * Create a new copy of the ConfigData class.
    */
   protected ConfigManager.AConfigData createNewConfigData()
   throws Exception
   {
      return new ConfigData();
   }
   
   /**
    * Register dependencies for this ConfigManager. 
    */
   protected void registerDependencies(ConfigManager manager) 
   { } // No dependencies

   /*
    * Class for loading configuration data.
    */
   public static class ConfigData extends ConfigManager.AConfigData
   {
      private String serverID = null;
      
      /**
       * For accessing the server ID contained by this ConfigData object.
       */
      public String getServerID()
      {
         return serverID;
      }
      
      /**
       * Loads Transaction Manager's server ID from the database. 
       */
      public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) 
      throws Exception
      {
         Connection cn = null;
         Statement  stmt   = null;
         ResultSet  rs     = null;
         
         try
         {
            cn = JdbcManager.getDefaultConnection();
            
            stmt = cn.createStatement();
            String query  = "SELECT value FROM tm_server_id" +
                              " WHERE name = 'belvidor.server_id'";
            rs = stmt.executeQuery(query);
            
            while (rs.next())
            {
               serverID = rs.getString(1);
            }
            JdbcManager.commit(cn, stmt, rs);
         }
         finally 
         { 
            JdbcManager.cleanup(cn, stmt, rs); 
         }
         
         // Validation runs after the connection is released, so an invalid ID is rejected before
         // activate can install this config.
         validateServerID();
      }
      
      /**
       * Activates the loaded server ID. 
       */
      public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, 
                                                  ConfigManager.ConfigSet new_config)
      {
         return null;
      }
      
      /**
       * Checks if loaded server ID is valid (exactly 4 characters, parsable as an integer).  
       */
      public void validateServerID()
            throws XTmInvalidServerIDConfig
      {
         if (serverID != null)
         {
            if (serverID.length() != 4)
            {
               throw new XTmInvalidServerIDConfig(serverID);
            }
            try
            {
               Integer.parseInt(serverID);
            }
            catch (NumberFormatException e)
            {
               throw new XTmInvalidServerIDConfig(serverID);
            }
         }
      }
   }
}
