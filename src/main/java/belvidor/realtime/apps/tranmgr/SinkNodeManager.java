package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import belvidor.realtime.apps.tranmgr.authorizers.IssuerAuthorizersFactory;
import belvidor.realtime.apps.tranmgr.card.DCCBinConfigurationManager;
import belvidor.realtime.apps.tranmgr.emv.EmvSchemeFactory;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.crypto.CryptoCfg;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrNoRouteToRteSinkNode;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.convert.Compare;

/**
 * Handles the configuration of sink nodes.
 */
class SinkNodeManager extends ConfigManager.AConfig 
{  
    private ConfigData config_data = null;
    
	// --------------------------------------------------------------------------
    // Constructors and initialization methods
    // --------------------------------------------------------------------------
    
    /**
     * Constructor for Tranmgr SinkNodeManager.
     */
    public SinkNodeManager() 
    {
        super(ConfigData.class);
    }

    // --------------------------------------------------------------------------
    // Public methods 
    // --------------------------------------------------------------------------

    /**
     * Returns the SinkNode object that introduces the specified sink node.
     * 
     * @param name
     */
    public SinkNode get(String name) 
    {
    	// Unlike the other accessors this one has no null check, so it fails if called before the
    	// first activation.
    	return config_data.get(name);
    }
    
    /**
     * Returns an enumeration of SinkNode objects.
     * 
     * @return an enumeration of SinkNode objects
     */
    public Enumeration getNodes() 
    {
        if (config_data == null)
        {
            return null;
        }
        return config_data.getNodes();
    }

    /**
     * Returns the nr of sink nodes.
     */
    public int getNrNodes() 
    {
        if (config_data == null)
        {
            // Before activation this reports zero nodes, unlike the group manager, which reports
            // -1.
            return 0;
        }
        
        return config_data.getNrNodes(); 
    }

    /**
     * Returns true if active active node configured else false.
     */
    public boolean hasActiveActiveNode() 
    {
        if (config_data == null)
        {
            return false;
        }
        
        return config_data.has_active_active_node; 
    }

    /**
     * Indicates whether the specified sink is an external processing node.
     * 
     * @param node_name
     * @return true if the sink is an external processing node
     */
    public boolean isExternalProcessingNode(String node_name) {
    	// Fails if called before the first activation, because config_data is still null.
    	return config_data.isExternalProcessingNode(node_name);
    } 
    
    /**
     * Indicates whether the specified sink node implements the specified external processing type.
     * 
     * @param node_name
     * @return true if the sink performs the specified external processing type
     */
    public boolean performsExternalProcessingType(String node_name, SinkNode.EExternalProcessingType external_processing_type) {
    	return config_data.performsExternalProcessingType(node_name, external_processing_type);
   
    }
    
    /**
     * Indicates whether data in the transaction requires PAN desensitization
     */
    public boolean shouldDesensitizeData() 
    {
    	return config_data.desensitize_data;
    }
    
    /**
     * Updates each sink node's signed-on status and
     * its store and forward queue size in the database.
     */
    public void updateStatus() {
    	config_data.updateStatus();
    }
    
    // --------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------
    
    @Override 
    public void activate(ConfigManager.AConfigData new_config_data) 
    { 
        config_data = (ConfigData) new_config_data;

        // The collection registered here is the new table; the previous registration under this
        // name is replaced on each activation.
        CollectionRegistry.getInstance().registerCollection("SinkNodeManager.sink_nodes", config_data.sink_nodes);        
    }

    @Override
    public ConfigManager.AConfigData createNewConfigData() throws Exception 
    { 
        return new ConfigData(); 
    } 

    /**
     * These configurations must load before this one because loadConfiguration reads them from the
     * new config set.
     */
    @Override
    protected void registerDependencies(ConfigManager manager) 
    {
        manager.register(new IssuerAuthorizersFactory());
        manager.register(new EmvSchemeFactory()); 
        manager.register(CryptoManager.getStaticConfiguration());
        manager.register(new NodeSapManager());
        manager.register(new ServerIDManager());
        manager.register(new DCCBinConfigurationManager());
        manager.register(new ParticipantCfgManager());
    }
    
    // --------------------------------------------------------------------------
    // Inner classes
    // --------------------------------------------------------------------------
    
    /**
     * Defines the configuration data for sink nodes. 
     */
    public static class ConfigData extends ConfigManager.AConfigData 
    {
    	private CaselessHashtable sink_nodes; // keyed on node name
        private boolean desensitize_data;
    	private boolean has_active_active_node;
    	private boolean has_rtesink_without_route; // if we have rtesink nodes without routes, we need to issue them an event.

        // --------------------------------------------------------------------------
        // Constructors and initialization methods
        // --------------------------------------------------------------------------

        public ConfigData()
        {
            super();
            sink_nodes = new CaselessHashtable();
            has_rtesink_without_route = false;
            desensitize_data = false;
            has_active_active_node = false;
        }

        // --------------------------------------------------------------------------
        // Public methods
        // --------------------------------------------------------------------------
        
        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception 
        {
            // get the components we need
        	Object emv_scheme_key = Config.emv_scheme_factory.getKey();
            Object issuer_authorizers_factory_key = Config.issuer_authorizers_factory.getKey();
            Object crypto_config_key = Config.crypto_cfg_manager.getKey(); 
            Object server_id_key = Config.server_id_manager.getKey();
            Object dcc_bin_config_key = Config.dcc_bin_config_mgr.getKey();
            Object participant_config_key = Config.participant_config_manager.getKey();

            EmvSchemeFactory.ConfigData new_emv_scheme_factory =(EmvSchemeFactory.ConfigData)new_config.getConfig(emv_scheme_key);
            IssuerAuthorizersFactory.ConfigData new_issuer_authorizers_factory =(IssuerAuthorizersFactory.ConfigData)new_config.getConfig(issuer_authorizers_factory_key);
            CryptoCfg new_crypto_config = (CryptoCfg)new_config.getConfig(crypto_config_key);
            ServerIDManager.ConfigData server_id_config = (ServerIDManager.ConfigData)new_config.getConfig(server_id_key);
            DCCBinConfigurationManager.ConfigData dcc_bin_config = (DCCBinConfigurationManager.ConfigData)new_config.getConfig(dcc_bin_config_key);
            ParticipantCfgManager.ConfigData participant_cfg = (ParticipantCfgManager.ConfigData)new_config.getConfig(participant_config_key);
            
            // grab sink nodes from database 
            Vector nodes_list = new Vector();
            Connection cn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.createStatement();
                String query = "SELECT node FROM tm_sink_nodes";
                rs = stmt.executeQuery(query);
                while (rs.next()) {
                    String node_name = rs.getString(1);
                    nodes_list.addElement(node_name);
                }
                JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
            	JdbcManager.cleanup(cn, stmt, rs);
            }
            
            // Reset before the loop, so the flag reflects only the nodes in this load.
            has_active_active_node = false;
            // now configure sink nodes
            for (Enumeration enumeration = nodes_list.elements(); enumeration.hasMoreElements(); )
            {
                String node_name = (String)enumeration.nextElement();                
                
                SinkNode node = new SinkNode(node_name, App.getQueue(), new_emv_scheme_factory, new_issuer_authorizers_factory, new_crypto_config);
                // Each node is validated as it is built; the first invalid node aborts the whole
                // load, before any node is stored.
                node.validateConfiguration();
                validateServerIDConfig(server_id_config.getServerID(), node);
                
                if (node.getExternalProcessingType() == SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION && 
                		node.getDCCBinListGroup() != null) {
                	
                	Integer group_participant_id = dcc_bin_config.getParticipantIdForBinListGroup(node.getDCCBinListGroup());
                	
                	// Need to make sure that DCC Bin List Group and the Node have the same participant ids
                    if (group_participant_id != node.getParticipantId()) {
                		throw new XTmSinkNodeDCCBinListGroupConfigError(node.getNodeName(), participant_cfg.getParticipantName(node.getParticipantId()),
                				participant_cfg.getParticipantName(group_participant_id));
                	}
                }
                
                sink_nodes.put(node_name, node);
                
                // Data desensitization is turned on for the whole set as soon as any one node
                // needs it.
                if (node.shouldDesensitizeData()) {
                	desensitize_data = true;
                }
                
                if (node.isActiveActive()) {
                	has_active_active_node = true;
                }
            }

            has_rtesink_without_route = false;
            
            // check for existence of RteSinkNode routes
            if (sink_nodes.containsKey("RteSinkNode")) {
            	PreparedStatement stmt2 = null;

            	try {
            		cn = JdbcManager.getDefaultConnection();
            		stmt2 = cn.prepareStatement("SELECT node FROM tm_routes_by_inst WHERE node=?");
            		stmt2.setString(1, "RteSinkNode");
            		rs = stmt2.executeQuery();
            		// Any matching row counts as a route; the flag is set only when there are
            		// none.
            		if (!rs.next()) {
            			has_rtesink_without_route = true;
            		}

            		JdbcManager.commit(cn, stmt2, rs);
            	} finally {
            		JdbcManager.cleanup(cn, stmt2, rs);
            	}
			}
        }

        @Override
        public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config) 
        { 
            boolean node_sap_changed = false;
            NodeSapManager.ConfigData old_node_sap_cfg = null;
            NodeSapManager.ConfigData new_node_sap_cfg =(NodeSapManager.ConfigData)new_config.getConfig(Config.node_sap_manager.getKey());
            CaselessHashtable old_sink_nodes;
            if (old_config != null)
            {
                Object sink_mgr_key = Config.sink_node_mgr.getKey();
                ConfigData old_sink_node_cfg = (ConfigData)old_config.getConfig(sink_mgr_key);
                old_sink_nodes = old_sink_node_cfg.sink_nodes;
                old_node_sap_cfg =(NodeSapManager.ConfigData)old_config.getConfig(Config.node_sap_manager.getKey());
                // The SAPs are compared by reference, so a new SAP object counts as a change even
                // if it holds the same value.
                node_sap_changed = new_node_sap_cfg.getSap() != old_node_sap_cfg.getSap();
            }
            else
            {
                // On the first activation every node counts as new and is started.
                old_sink_nodes = new CaselessHashtable();
            }

            // hijack outgoing connections where appropriate
            for (Enumeration new_nodes_enum = sink_nodes.elements(); new_nodes_enum.hasMoreElements(); )
            {
                SinkNode new_node = (SinkNode)new_nodes_enum.nextElement();
                String node_name = new_node.getNodeName();
                SinkNode old_node = (SinkNode)old_sink_nodes.get(node_name);
                // A node that did not exist before is started; one that did exist takes over the
                // old node's state through hijack.
                if (old_node == null)
                {
                    new_node.start();
                }
                else
                {
                    // The connection is reset when the IP address or port changes, or when the SAP
                    // changes for all nodes.
                    boolean node_conn_changed = 
                        !Compare.areEqualObjects(new_node.getIpAddress(), old_node.getIpAddress()) ||
                        !Compare.areEqualObjects(new_node.getPortString(), old_node.getPortString());
                    
                    boolean reset_node_conn = node_conn_changed || node_sap_changed;
                    new_node.hijack(old_node, reset_node_conn); 
                }
            }
                        
            // close obsolete nodes
            for (Enumeration old_nodes_enum = old_sink_nodes.elements(); old_nodes_enum.hasMoreElements(); )
            {
                SinkNode old_node = (SinkNode)old_nodes_enum.nextElement();
                String node_name = old_node.getNodeName();

                SinkNode new_node = (SinkNode)sink_nodes.get(node_name);

                if (new_node == null)
                {
                    old_node.close();
                }
            }

            // check for a missing RteSinkNode route
            if (has_rtesink_without_route) {
            	// raise an event to notify the user that there are no tm_routes_by_inst entries for RteSinkNode
            	EventRecorder.recordEvent(new TranmgrNoRouteToRteSinkNode());
            }
            
            // Returns no event bag; the missing-route warning is recorded directly instead.
            return null;
        } 

        /**
         * Returns the SinkNode object that introduces the specified sink node.
         * 
         * @param name
         */
        public SinkNode get(String name) 
        {
        	if (name == null) {
        		throw new NullPointerException();
        	}
            return (SinkNode)sink_nodes.get(name);
        }
        
        /**
         * Returns an enumeration of SinkNode objects.
         * 
         * @return an enumeration of SinkNode objects
         */
        public Enumeration getNodes() 
        {
            return sink_nodes.elements();
        } 

        /**
         * Returns the nr of sink nodes.
         */
        public int getNrNodes() 
        {
            return sink_nodes.size();
        }

        /**
         * Updates each sink node's signed-on status and
         * its store and forward queue size in the database.
         */
        public void updateStatus() {
        	StringBuilder node_str = new StringBuilder();
        	StringBuilder connected_str = new StringBuilder();
        	StringBuilder safq_size_str = new StringBuilder();
        	ArrayList<Node> nodes_to_update = new ArrayList<Node>();
        	// Each entry is written as the length of its length, then the length, then the text;
        	// for example "Sink1" becomes "15Sink1", and a queue size of 120 becomes "13120".
        	int len_len = 0;
        	int len = 0;
        	int len_safq_size = 0;
        	int len_len_safq_size = 0;
        	String node_name = null;
        	String safq_size = null;
        	
    		Enumeration e = sink_nodes.elements();
    		
        	// Register each sink node in the database.
        	// Do this in batches to ensure that each String parameter
        	// that we send to the stored procedure is no more than 8000 characters.
    		while (e.hasMoreElements()) {
	        	Node node = (Node)e.nextElement();
	        	if (node != null) {
	        		node_name = node.getNodeName();
	        		len = node_name.length();
	        		len_len = Integer.toString(len).length();
	        		safq_size = Integer.toString(node.getStoreAndForwardQueue().getCurrentSize());
	        		len_safq_size = safq_size.length();
	        		len_len_safq_size = Integer.toString(len_safq_size).length();
	  			  
		  			// Adds 1 to the entry size and compares against 8000, so the batch is flushed
		  			// before the string would pass 8000 characters. The flag string has one
		  			// character per node, so it is never the limit.
		  			if ((node_str.length() + 1 + len_len + len) > 8000 ||
		  					(safq_size_str.length() + 1 + len_len_safq_size + len_safq_size) > 8000) {
		  				// Flushes the current batch before adding this node, so the node starts
		  				// the next batch.
		  				updateNodeListStatus(node_str.toString(), connected_str.toString(), safq_size_str.toString(), nodes_to_update);
		  				node_str = new StringBuilder();
		  				connected_str = new StringBuilder();
		  				safq_size_str = new StringBuilder();
		  				nodes_to_update.clear();
		  			} 
		
		  			node_str.append(len_len);
		  			node_str.append(len);
		  			node_str.append(node_name);
		  			
		  			safq_size_str.append(len_len_safq_size);
		  			safq_size_str.append(len_safq_size);
		  			safq_size_str.append(safq_size);
		  			
					// One character per node, in the same order as nodes_to_update, so position i
					// in the result lines up with node i.
					if (node.isConnected()) {
			  			connected_str.append(1);
					} else {
			  			connected_str.append(0);
					}
					
					nodes_to_update.add(node);
	        	}
	        }
        	
    		// Update the last batch of nodes.
    		if (nodes_to_update.size() > 0) {
    			updateNodeListStatus(node_str.toString(), connected_str.toString(), safq_size_str.toString(), nodes_to_update);
    		}
        }
        
        /**
         * Register node names and their connections in the
         * database, as well as their store and forward 
         * queue sizes.
         * 
         * @param node_str
         * @param connected_str
         * @param safq_size_str
         * @param nodes_to_update
         */
        protected void updateNodeListStatus(String node_str, String connected_str, String safq_size_str, List<Node> nodes_to_update) {
			String signed_on_str = null;
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			
			try {
				cn = JdbcManager.getDefaultConnection();
				// Auto-commit is on so the procedure's updates are saved as it runs.
				cn.setAutoCommit(true);
				stmt = cn.prepareCall("{call tm_nodes_update_refresh_list(?,?,?,?)}");
				stmt.setString(1, node_str);
				stmt.setString(2, connected_str);
				stmt.setString(3, safq_size_str);
				stmt.registerOutParameter(4, Types.VARCHAR);
				stmt.execute();
				
				// grab the output parameter from the stored procedure and 
				// use it to update the node signed-on status.
				signed_on_str = stmt.getString(4);
				
				JdbcManager.commit(cn, stmt, rs);
								
				// Reads the output string by position: character i is '1' when node i is signed
				// on. A shorter string throws an exception, which is recorded, and the remaining
				// nodes are not updated.
				for (int i=0; i < nodes_to_update.size(); i++) {
					Node node = nodes_to_update.get(i);
					node.setSignedOn(signed_on_str.charAt(i) == '1' ? true : false);
				}
			} catch (Exception ex) {
				EventRecorder.recordEvent(ex);
			} finally {
				try {
					JdbcManager.cleanup(cn, stmt, rs);
				} catch (Exception ex) {
					EventRecorder.recordEvent(ex);
				}
			}
        }
        
        /**
    	 * Indicates whether the specified sink node is an external processing node.
    	 * 
    	 * @param node_name
    	 * @return true if the sink is an external processing node
    	 */
        public boolean isExternalProcessingNode(String node_name) {
        	// A node that is not configured counts as not external, so it is not rejected by the
        	// group check.
        	SinkNode node = get(node_name);
        	if (node != null) {
        		return node.getType() == SinkNode.ESinkNodeType.EXTERNAL_PROCESSING;
        	}
        	return false;
        }
        
        /**
    	 * Indicates whether the specified sink node implements the specified external processing type.
    	 * 
    	 * @param node_name
    	 * @return true if the sink performs the specified external processing type
    	 */
        public boolean performsExternalProcessingType(String node_name, SinkNode.EExternalProcessingType external_processing_type) {
        	SinkNode node = get(node_name);
        	if (node != null) {
        		return node.getExternalProcessingType() == external_processing_type;
        	}
        	
        	return false;
        }
        
        /**
         * Validate the server ID config for the given sink node if necessary
         * 
         * @param server_id
         * @param node
         * @throws XTranmgrInvalidSinkNodeSwitchKeyConfigError
         */
        public void validateServerIDConfig(String server_id, SinkNode node)
		        throws XTranmgrInvalidSinkNodeSwitchKeyConfigError {
			// Only nodes that send the server ID in the switch key need a server ID to be
			// configured.
			if (node.shouldSendServerIDInSwitchKey()) {
				if (server_id == null) {
					throw new XTranmgrInvalidSinkNodeSwitchKeyConfigError(node.getNodeName());
				}
			}
		}
    }
}
