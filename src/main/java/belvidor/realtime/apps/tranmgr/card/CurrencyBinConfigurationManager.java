/*
 * Finds the currency for a card number by looking up the most specific configured BIN range. A
 * ConfigData loads every row returned by the tm_chb_bins_get procedure into a fresh
 * CurrencyBinTree, and activate then makes that ConfigData the one that lookups read. getBin and
 * getBinCurrency go through whichever ConfigData was last passed to activate. A new load builds a
 * separate tree, so the previous snapshot stays in use until the reference is replaced.
 */
package belvidor.realtime.apps.tranmgr.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.card.XBinIncorrectlyFormatted;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.WorkloadGovernor;

public class CurrencyBinConfigurationManager
     extends    ConfigManager.AConfig
{
     private ConfigData configData         = null;

     //-------------------------------------
     //  constructors                        
     //-------------------------------------
     public CurrencyBinConfigurationManager()
     {
          super (ConfigData.class);
     }

     //Overridden abstract super class
     public void activate (ConfigManager.AConfigData new_config_data)
     {          
          // The whole snapshot is swapped with a single reference assignment; the cast relies on
          // being given the object made by createNewConfigData.
          configData = (ConfigData)new_config_data;
     }

     // Overridden abstract super class
     public ConfigManager.AConfigData createNewConfigData() throws Exception
     {
          return new ConfigData();
     }

     //------------------------------
     //  methods                               
     //------------------------------
     public CurrencyBin getBin (String pan)
     {
          // configData is null until activate has run, so a call before that throws
          // NullPointerException.
          return this.configData.getBin(pan);
     }

     public String getBinCurrency (String pan)
     {
         // Null means no prefix of the PAN has a candidate with a matching or zero PAN length, and
         // that null is passed on instead of a currency.
         CurrencyBin binCandidate = this.getBin(pan);
         if (binCandidate != null)
         {
              return binCandidate.getCurrencyCode();
         }
         else
         {
              return null;
         }          
     }

     //---------------------------------------
     //
     // inner class
     //
     //---------------------------------------
     public static class ConfigData
          extends    ConfigManager.AConfigData
     {
          private CurrencyBinTree currencyBinTree;

          // Overridden abstract super class
          public void loadConfiguration (ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
          {
               // Both config sets are ignored, because the tree depends only on the database.
               loadBinTree ();
          }

          public void loadBinTree () throws SQLException, XBinIncorrectlyFormatted 
          {
               Connection cn        = null;
               CallableStatement stmt      = null;
               ResultSet rs          = null;
               // The tree is created before the query, so if the procedure yields no result set
               // this ConfigData still holds an empty tree and lookups return null.
               this.currencyBinTree = new CurrencyBinTree ();
               CurrencyBin candidate = null;
               try
               {
                    cn = JdbcManager.getRealtimeConnection ();
                    stmt = cn.prepareCall ("{call tm_chb_bins_get}");
                    // execute returns false when the first result is not a result set; the early
                    // return still runs the finally block.
                    if (!stmt.execute()) { return; } // nothing to do!
                    // else: parse the table containing bin info
                    rs = stmt.getResultSet();

                    // throttle the loading ourselves when governed loading is enabled
                    boolean governed_bintree_loading = SystemProperties.getAsBoolean("belvidor.tranmgr.governed_bintree_loading", true);
                    WorkloadGovernor governor = null;
                    // Governed loading is on when the property is absent; timeCheck after each row
                    // lets the governor pace the load using the background throttle, the
                    // application queue and the low-queue threshold.
                    if (governed_bintree_loading) { governor = new WorkloadGovernor (SystemProperties.getAppBackgrProcessingThrottle(), App.getQueue(), SystemProperties.getAppLowQueueThreshold()); }

                    String bin = null;
                    int    pan_length = 0;
                    String currency = null;
                    String context  = null;
                    while (rs.next())
                    {
                         // Columns are read by position: BIN, PAN length, currency, context. A SQL
                         // NULL PAN length reads as 0, which the nodes treat as matching any
                         // length.
                         bin        = rs.getString(1);
                         pan_length = rs.getInt(2);
                         currency   = rs.getString(3);
                         context    = rs.getString(4);
                         
                         // If the constructor throws XBinIncorrectlyFormatted, the whole load
                         // ends; the finally block still releases the connection, statement and
                         // result set.
                         candidate = new CurrencyBin (bin, pan_length, currency, context);
                         currencyBinTree.insert(candidate);
                         if (governed_bintree_loading) { governor.timeCheck(); }
                    }

                    JdbcManager.commit (cn, stmt, rs);
               }
               finally
               {
                    // Runs on normal completion, on the early return and on any exception.
                    JdbcManager.cleanup (cn, stmt, rs);
               }
          }
          // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
          public CurrencyBin getBin (String pan)
          {
               // The tree walks the PAN digit by digit from the root.
               return currencyBinTree.getBinMatch (pan);
          }
     }
}
