/*
 * Loads the set of surcharge state codes from tm_surcharge_states and uses it to zero a
 * transaction's fee fields. loadConfiguration fills a fresh ConfigData, activate makes it current
 * and registers its table with CollectionRegistry, and setSurcharges delegates to the current
 * data. Fees are zeroed only for foreign cards that carry a PAN or track 2, from source nodes that
 * clear surcharges, where the POS state code is present and absent from the table.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;

class SurchargeStateManager extends ConfigManager.AConfig
{
    private ConfigData
        config_data = null;
    
    public SurchargeStateManager()
    {
        super(ConfigData.class);
    }
    
    public void setSurcharges(Tran tran) throws Exception
    {
        // config_data is null until activate runs, so calling this earlier throws
        // NullPointerException.
        this.config_data.setSurcharges(tran);
    }
    
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void activate(ConfigManager.AConfigData new_config_data)
    {
        this.config_data = (ConfigData)new_config_data;
        CollectionRegistry.getInstance().registerDictionary(
            "SurchargeStateManager.surcharge_states",
            this.config_data.surcharge_states);
    }
    
    @Override
    public ConfigManager.AConfigData createNewConfigData() throws Exception
    {
        return new ConfigData();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // !!SECTION Helper class
    ///////////////////////////////////////////////////////////////////////////

    public static class ConfigData extends ConfigManager.AConfigData
    {
        private Hashtable
            surcharge_states = new Hashtable();
        
        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config,
                ConfigManager.ConfigSet new_config) throws Exception
        {
            Connection cn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            this.surcharge_states.clear();
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareStatement("SELECT state_code FROM tm_surcharge_states");
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    String state_code = rs.getString(1);
                    SurchargeState surcharge_state = new SurchargeState(state_code);
                    // A repeated state code keeps the last row. A null state_code makes
                    // Hashtable.put throw, which aborts the load after cleanup.
                    this.surcharge_states.put(state_code, surcharge_state);
                }
                JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                JdbcManager.cleanup(cn, stmt, rs);
            }
        }
        
        /**
         * Each check that fails returns early and leaves the transaction's fees untouched. The
         * fees are zeroed only when every check passes.
         */
        public void setSurcharges(Tran tran) throws Exception
        {
            // Source node must clear surcharge
            if (tran.mem.source_node.shouldClearSurcharge()== false)
                return;

            // Card data must be present
            if (tran.db.pan == null && tran.db.track2 == null) 
                return;

            // Foreign card?
            if (tran.mem.acq_card.isForeign() == false)
                return;

            // PosGeoData record present?
            if (tran.db.pos_geographic_data == null)
                return;

            // Resolve the state code and make sure it is present
            String state = tran.mem.pos_geographic_data.getStateCode();
            // Returning here keeps a null from reaching Hashtable.containsKey, which throws on a
            // null key.
            if (state == null)
                return;
                
            // Is this state code one of the configured surcharge states?
            boolean is_surcharge_state = this.surcharge_states.containsKey(state);
            
            // Otherwise the surcharges are zeroed out
            if (is_surcharge_state)
                return;

            // Reached only for states not in the table. For example, with only "CA" configured, a
            // qualifying card at a "CA" POS keeps its fees, while one at an "NV" POS has all six
            // fee fields set to 0.0.
            tran.db.fee_tran_original = 0.0;
            tran.db.fee_tran_net = 0.0;
            tran.db.source_node_fee_original = 0.0;
            tran.db.source_node_fee_net = 0.0;
            tran.db.sink_node_fee_original = 0.0;
            tran.db.sink_node_fee_net = 0.0;
        }
    }
    
}
