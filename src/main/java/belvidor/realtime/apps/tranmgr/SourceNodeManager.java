/*
 * Keeps the table of source nodes read from tm_source_nodes and replaces it as a whole on each
 * configuration reload. loadConfiguration fills a fresh ConfigData, reading the crypto, cards and
 * properties configuration from the incoming config set. activateConfiguration reconciles that
 * data with the previous set's nodes, and activate makes it the data every accessor reads.
 * updateStatus sends node names, connection flags and store-and-forward queue sizes to a stored
 * procedure in batches. It then sets each node's signed-on flag from the procedure's reply.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import belvidor.realtime.sdk.card.CardsConfiguration;
import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.convert.Compare;

class SourceNodeManager extends ConfigManager.AConfig
{
    /**
     * Null until activate runs. In that state getNodes, getNrNodes and hasActiveActiveNode return
     * null, 0 and false, but get, updateStatus and getHotcardNotifiedSourceNodes dereference it
     * and throw NullPointerException.
     */
    private ConfigData config_data = null;
    
    public SourceNodeManager()
    {
        super(ConfigData.class);
    }
    
    ///////////////////////////////////////////////////////////////////////////

    public void updateStatus()
    {
        config_data.updateStatus();
    }

    public SourceNode get(String name)
    {
        // The nested get throws NullPointerException for a null name rather than returning null.
        return config_data.get(name);
    }

    public Enumeration getNodes()
    {
        if (config_data == null) return null;
        return config_data.getNodes();    
    }
    
    public int getNrNodes()
    {
        if (config_data == null) return 0;
        return config_data.getNrNodes();    
    }    

    public Enumeration getHotcardNotifiedSourceNodes()
    {
        return config_data.getHotcardNotifiedSourceNodes();
    }
    
    
    public boolean hasActiveActiveNode()
    {
        if (config_data == null) return false;
        return config_data.has_active_active_node;
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void activate(ConfigManager.AConfigData new_config_data)
    {
        // The node table is registered under the same fixed name on every activation, each time
        // with the table of the data just activated.
        this.config_data = (ConfigData)new_config_data;
        CollectionRegistry.getInstance().registerCollection(
            "SourceNodeManager.source_nodes", 
            this.config_data.source_nodes);
    }
    
    @Override
    public ConfigManager.AConfigData createNewConfigData() throws Exception
    {
        return new ConfigData();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // !!SECTION Override methods for initialising
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void registerDependencies(ConfigManager manager)
    {
        // The crypto and node SAP data registered here are the ones loadConfiguration and
        // activateConfiguration later fetch out of the config sets.
        manager.register(new SurchargeStateManager());
        manager.register(CryptoManager.getStaticConfiguration());
        manager.register(new NodeSapManager());
    }

    ///////////////////////////////////////////////////////////////////////////
    // !!SECTION Nested class that does the work
    ///////////////////////////////////////////////////////////////////////////
    
    public static class ConfigData extends ConfigManager.AConfigData
    {
        /**
         * Node name to SourceNode, filled only by loadConfiguration.
         */
        private CaselessHashtable source_nodes = new CaselessHashtable();
        /**
         * Both thresholds are parsed from properties in loadConfiguration and fall back to 100 and
         * 1000 when the property is not a valid integer.
         */
        private int low_queue_threshold;
        private int high_queue_threshold;
        private boolean discard_messages;
        /**
         * Holds the nodes whose receiveHotCardNotifications returned true while this data was
         * loaded.
         */
        private Vector hotcard_notified_sourcenodes = new Vector();
        /**
         * Becomes true when at least one loaded node reports isActiveActive.
         */
        private boolean has_active_active_node = false;

        public ConfigData()
        {
        }

        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config,
                ConfigManager.ConfigSet new_config) throws Exception
        {
            // Related configuration comes from new_config rather than the live managers, so the
            // nodes are built with the same generation of settings they will be activated with.
            Object 
                properties_mgr_key = PropertiesManager.getInstance().getKey();
            PropertiesManager.ConfigData 
                new_properties_mgr = (PropertiesManager.ConfigData)new_config
                    .getConfig(properties_mgr_key);

            Object crypto_cfg_mgr_key = Config.crypto_cfg_manager.getKey();
            CryptoCfg new_crypto_cfg = (CryptoCfg)
                new_config.getConfig(crypto_cfg_mgr_key);

            Object cards_cfg_mgr_key = Config.cards_config_mgr.getKey();
            CardsConfigurationManager.ConfigData cards_config_data =
                (CardsConfigurationManager.ConfigData)
                    new_config.getConfig(cards_cfg_mgr_key);
            CardsConfiguration cards_configuration = 
                cards_config_data.getCardsConfiguration();
            // All names are collected, and the JDBC resources released, before any SourceNode is
            // constructed.
            Vector node_list = new Vector();

            Connection cn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt =
                    cn.prepareStatement("SELECT node" + " FROM tm_source_nodes");
                rs = stmt.executeQuery();
                while (rs.next())
                {
                    String node_name = rs.getString(1);
                    node_list.addElement(node_name);
                }
                JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                // Runs whether or not the query or the commit throws, so the connection is
                // released even on a failed load.
                JdbcManager.cleanup(cn, stmt, rs);
            }
            
            this.has_active_active_node = false;
            
            Enumeration enumeration = node_list.elements();
            while (enumeration.hasMoreElements())
            {
                String node_name = (String)enumeration.nextElement();
                // Every node gets the application queue plus the new crypto and cards
                // configuration. If the constructor or validateConfiguration throws, the exception
                // leaves loadConfiguration before that node is stored.
                SourceNode node = new SourceNode(
                    node_name,
                    App.getQueue(),
                    new_crypto_cfg,
                    cards_configuration);
                    
                node.validateConfiguration();
                // A name returned twice replaces the earlier node in the table, although both
                // instances can still have been added to the hotcard list.
                this.source_nodes.put(node_name, node);
                
                if (node.receiveHotCardNotifications())
                {
                    this.hotcard_notified_sourcenodes.addElement(node);
                }

                if (node.isActiveActive())
                {
                    this.has_active_active_node = true;
                }
            }
            
            int low_q_threshold = 100;
            try
            {
                // A property value that Integer.parseInt rejects, such as "abc" or null, leaves
                // the default of 100. A value of "250" sets it to 250.
                low_q_threshold = Integer.parseInt(
                    new_properties_mgr
                        .getReqOrCurrResyncableProperty(
                            "belvidor.app.queue.low_threshold"));
            }
            catch (NumberFormatException nfe) {}
            this.low_queue_threshold = low_q_threshold;

            int high_q_threshold = 1000;
            try
            {
                high_q_threshold = Integer.parseInt(
                    new_properties_mgr
                        .getReqOrCurrResyncableProperty(
                            "belvidor.app.queue.high_threshold"));                
            }
            catch (NumberFormatException nfe) {}
            this.high_queue_threshold = high_q_threshold;
            
            this.discard_messages = false;   
        }
        
        /**
         * Nodes present only in the new set are started, and nodes in both sets take over the old
         * instance through hijack. Nodes present only in the old set are closed. The method
         * returns null.
         */
        @Override
        public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config,
                ConfigManager.ConfigSet new_config)
        {
            // Stays false on the first activation, when there is no old set to compare the SAP
            // against.
            boolean node_sap_changed = false;
            NodeSapManager.ConfigData old_node_sap_cfg = null;
            NodeSapManager.ConfigData
                new_node_sap_cfg = 
                    (NodeSapManager.ConfigData)new_config
                        .getConfig(Config.node_sap_manager.getKey());          
            
            CaselessHashtable old_source_nodes;
            if (old_config != null)
            {
                Object source_mgr_key = Config.source_node_mgr.getKey();
                ConfigData old_source_node_mgr = (ConfigData)old_config
                    .getConfig(source_mgr_key);
                // The old set's own ConfigData is fetched from old_config so that its node table
                // can be compared by name with this one.
                old_source_nodes = old_source_node_mgr.source_nodes;

                old_node_sap_cfg =
                    (NodeSapManager.ConfigData)old_config
                        .getConfig(Config.node_sap_manager.getKey());                        
                        
                        
                // A changed SAP forces every carried-over node to reset its connection, even when
                // its address is unchanged.
                node_sap_changed = 
                    (new_node_sap_cfg.getSap() != old_node_sap_cfg.getSap());
            }
            else
            {
                // With no old configuration the empty table makes every node count as new, so each
                // one is started and none is closed.
                old_source_nodes = new CaselessHashtable();
            }

            // Hijack previously started nodes and start brand new ones
            Enumeration new_nodes_enum = this.source_nodes.elements();
            while (new_nodes_enum.hasMoreElements())
            {
                SourceNode new_node = (SourceNode)new_nodes_enum.nextElement();
                String node_name = new_node.getNodeName();
                SourceNode old_node = (SourceNode)old_source_nodes.get(node_name);
                if (old_node == null)
                {
                    new_node.start();                    
                    continue;
                }
                
                // If the IP or port has changed, the connection has to be re-established
                boolean node_conn_changed = 
                    !Compare.areEqualObjects(
                        new_node.getIpAddress(), old_node.getIpAddress())
                    || !Compare
                        .areEqualObjects(new_node.getPortString(), old_node.getPortString());

                // For example, the same IP with the port going from "5000" to "5001" makes
                // node_conn_changed true, so hijack is told to reset. Unchanged IP, port and SAP
                // pass false.
                boolean reset_node_conn = node_conn_changed || node_sap_changed;
                
                new_node.hijack(old_node, reset_node_conn);            
            }
            
            // Close old nodes that no longer exist in the new configuration
            Enumeration old_nodes_enum = old_source_nodes.elements();
            while (old_nodes_enum.hasMoreElements())
            {
                SourceNode old_node = (SourceNode)old_nodes_enum.nextElement();
                String node_name = old_node.getNodeName();
                // Names still present were already handled by hijack in the loop above.
                SourceNode new_node = (SourceNode)this.source_nodes.get(node_name);
                if (new_node == null)
                {
                    old_node.close();
                }
            }
            
            return null;
        }
        
        public SourceNode get(String name)
        {
            if (name == null)
                throw new NullPointerException();

            return (SourceNode)this.source_nodes.get(name);
        }

        public Enumeration getNodes()
        {
            return this.source_nodes.elements();
        }

        public int getNrNodes()
        {
            return this.source_nodes.size();
        }
        
        public Enumeration getHotcardNotifiedSourceNodes()
        {
            return this.hotcard_notified_sourcenodes.elements();
        }

        /**
         * Encodes each node's name and its store-and-forward queue size as the digit count of the
         * length, then the length, then the value, and encodes connection state as one '0' or '1'
         * per node. For example, node "ATM1" with queue size 25 adds "14ATM1" to node_str, "1225"
         * to safq_size_str and "1" to connected_str if connected.
         */
        public void updateStatus()
        {
            StringBuilder node_str = new StringBuilder();
            StringBuilder connected_str = new StringBuilder();
            StringBuilder safq_size_str = new StringBuilder();
            
            ArrayList<Node> nodes_to_update = new ArrayList<Node>();
            int len_len = 0;
            int len = 0;
            int len_safq_size = 0;
            int len_len_safq_size = 0;

            String node_name = null;
            String safq_size = null;
            Enumeration e = this.source_nodes.elements();
            while (e.hasMoreElements())
            {
                Node node = (Node)e.nextElement();
                if (node != null)
                {
                    node_name = node.getNodeName();
                    len = node_name.length();
                    len_len = Integer.toString(len).length();
                    
                    safq_size = Integer.toString(node.getStoreAndForwardQueue().getCurrentSize());
                    len_safq_size = safq_size.length();
                    len_len_safq_size = Integer.toString(len_safq_size).length();
                    
                    // Cater for the size of the data in the varchar2
                    if (    node_str.length() + 1 + len_len + len > 8000 
                        ||  safq_size_str.length() + 1 + len_len_safq_size + len_safq_size > 8000)
                    {
                        // If appending this node would push node_str or safq_size_str past 8000
                        // characters, the batch so far is sent first, so this node starts the next
                        // batch.
                        this.updateNodeListStatus(
                            node_str.toString(), connected_str.toString(), 
                            safq_size_str.toString(), nodes_to_update);

                        node_str           = new StringBuilder();
                        connected_str      = new StringBuilder();
                        safq_size_str      = new StringBuilder();
                        // nodes_to_update must stay in the same order as the encoded strings,
                        // because the reply character at index i is applied to the node at index
                        // i.
                        nodes_to_update.clear();
                    }

                    node_str.append(len_len);
                    node_str.append(len);
                    node_str.append(node_name);
                    
                    safq_size_str.append(len_len_safq_size);
                    safq_size_str.append(len_safq_size);
                    safq_size_str.append(safq_size);
                                 
                    if (node.isConnected())
                        connected_str.append(1);
                    else
                        connected_str.append(0);
                    
                    nodes_to_update.add(node);
                }
            }
            
            // Sends the final partial batch. Nothing is sent when no node was added.
            if (nodes_to_update.size() > 0)
            {
                this.updateNodeListStatus(
                    node_str.toString(), 
                    connected_str.toString(), 
                    safq_size_str.toString(),
                    nodes_to_update);
            }
        }        
        
        /**
         * Calls tm_nodes_update_refresh_list for one batch and reads a VARCHAR reply with one
         * character per node, where '1' sets signed-on and any other character clears it. Any
         * exception is recorded instead of thrown, so updateStatus carries on with the next batch.
         */
        protected void updateNodeListStatus(
            String node_str, 
            String connected_str,
            String safq_size_str,
            List<Node> nodes_to_update)
        {
            String signed_on_str = null;
            Connection cn = null;
            CallableStatement stmt = null;
            ResultSet rs = null;
            try
            {
                cn = JdbcManager.getDefaultConnection();
                // The commit at the end will be ignored!
                cn.setAutoCommit(true);
                stmt =
                    cn
                        .prepareCall("{call tm_nodes_update_refresh_list(?,?,?,?)}");
                stmt.setString(1, node_str.toString());
                stmt.setString(2, connected_str.toString());
                stmt.setString(3, safq_size_str.toString());
                stmt.registerOutParameter(4, Types.VARCHAR);
                stmt.execute();
                signed_on_str = stmt.getString(4);
                JdbcManager.commit(cn, stmt, rs);
                
                // A null reply or one shorter than the batch throws here. Nodes before the failing
                // index keep their new flags and the rest keep their old ones.
                for (int i = 0; i < nodes_to_update.size(); i++)
                {
                    Node node = nodes_to_update.get(i);                    
                    node.setSignedOn((signed_on_str.charAt(i) == '1'));
                }                    
            }
            catch (Exception ex)
            {
                EventRecorder.recordEvent(ex);
            }
            finally
            {
                try
                {
                    // Cleanup failures are recorded as well, so nothing escapes to the caller.
                    JdbcManager.cleanup(cn, stmt, rs);
                }
                catch (Exception ex)
                {
                    EventRecorder.recordEvent(ex);
                }
            }
        }
    }
}
