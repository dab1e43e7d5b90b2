/*
 * Loads the acquirer configuration from the tm_acquirer table into a ConfigData map keyed by
 * acquirer id, then makes it current. createNewConfigData supplies the empty data,
 * loadConfiguration fills it, and activate swaps it in and registers its map under
 * "AcquirerManager.acquirers". get must not be called before the first activate, since config_data
 * starts null.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 *
 * Tranmgr Acquirer configuration.
 */
class AcquirerManager extends ConfigManager.AConfig
{
    /**
     * Replaced as a whole on each activate, so each lookup sees one complete load.
     */
    private
    ConfigData config_data = null;

    public
    AcquirerManager()
    {
        super(ConfigData.class);
    }

    public
    Acquirer get(final String acquiring_inst_id)
    {
        return config_data.get(acquiring_inst_id);
    }

    @Override
    public
    void activate(final ConfigManager.AConfigData new_config_data)
    {
        config_data = (ConfigData) new_config_data;
        
        CollectionRegistry.getInstance().registerDictionary("AcquirerManager.acquirers", config_data.acquirers);
    }

    @Override
    public
    ConfigManager.AConfigData createNewConfigData()
    throws
        Exception
    {
        return new ConfigData();
    }


    public static class ConfigData extends ConfigManager.AConfigData
    {
        private Hashtable<String, Acquirer> acquirers = new Hashtable<String, Acquirer>();

        @Override
        public
        void
        loadConfiguration(final ConfigManager.ConfigSet current_config,
                          final ConfigManager.ConfigSet new_config)
        throws
            Exception
        {
            final String sql = "select acquirer, currency_code" +
                               " from tm_acquirer";
            Connection cn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;

            // Reset to empty
            acquirers.clear();

            // Load from database
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareStatement(sql);
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    String id = rs.getString(1);
                    String currency_code = rs.getString(2);
                    Acquirer acquirer =
                        new Acquirer(id, currency_code);
                    // Rows with a repeated acquirer id overwrite earlier ones, so the last row
                    // read wins. A null id makes Hashtable.put throw NullPointerException.
                    acquirers.put(id, acquirer);
                }
                // Commit runs only after every row has been read.
                JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                // Releases the connection, statement and result set whether the query succeeds or
                // throws.
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }

        public
        Acquirer get(final String acquiring_inst_id)
        {
            // Hashtable.get throws on a null key, so a null id is reported as an unknown acquirer
            // instead.
            if (acquiring_inst_id == null)
                return null;
            return acquirers.get(acquiring_inst_id);
        }
    }
}
