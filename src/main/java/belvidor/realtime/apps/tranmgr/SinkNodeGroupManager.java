package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidSinkNodeGroupSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Parameters;

/**
 * Handles the configuration of sink node groups.
 */
@SuppressWarnings({"rawtypes","unchecked"})  
class SinkNodeGroupManager extends ConfigManager.AConfig {
    
    private ConfigData config_data; 

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Standard Constructor for SinkNodeGroupManager.
     */
    public SinkNodeGroupManager() {
        super(ConfigData.class); 
    }
    
    /**
     * Returns the information for the specified group. A null reference is returned if a group
     * with the specified name cannot be found.
     * 
     * @param group_name The group that is searched for.
     * @return information for the specified group
     */
    public SinkNodeGroup getGroup(String group_name) { 
        // Before the first activation there is no configuration, so callers get null rather than
        // an exception.
        if (config_data == null) { 
            return null; 
        } 
        return config_data.getGroup(group_name);
    } 
    
    /**
     * Returns an iteration of SinkNodeGroup objects.
     * 
     * @return an iteration of SinkNodeGroup objects
     */
    public Enumeration getGroups() {
        // Returns null, not an empty enumeration, before the first activation.
        if (config_data == null) {
            return null;
        }
        return config_data.getGroups();
    } 
    
    /**
     * Returns the number of groups that are configured.
     * 
     * @return the number of configured groups
     */
    public int getNrGroups() {
        // -1 tells "not yet configured" apart from a configuration that has zero groups.
        if (config_data == null) {
            return -1;
        }
        return config_data.getNrGroups();
    }

    @Override
    public void activate(ConfigManager.AConfigData new_config_data) { 
        // Swaps in the whole new configuration in one assignment, so readers see either the old
        // set or the new set.
        config_data = (ConfigData) new_config_data; 

        CollectionRegistry.getInstance().registerCollection("SinkNodeGroupManager.sink_nodes", config_data.sink_node_groups);
    } 

    @Override
    public ConfigManager.AConfigData createNewConfigData() throws Exception {
        return new ConfigData(); 
    } 

    @Override
    protected void registerDependencies(ConfigManager manager) { 
        // Group loading reads the new sink node configuration, so the sink node manager is
        // registered as a dependency.
        manager.register(new SinkNodeManager()); 
    } 

    // ------------------------------------------------------------------------
    // Nested classes
    // ------------------------------------------------------------------------

    /**
     * The configuration data for sink node groups.
     */
    public static class ConfigData extends ConfigManager.AConfigData { 
        /** map of group names to sink node groups */
        private CaselessHashtable sink_node_groups; 

        // --------------------------------------------------------------------
        // Constructors
        // --------------------------------------------------------------------

        public ConfigData() {
        	sink_node_groups = new CaselessHashtable(); 
        }

        // --------------------------------------------------------------------
        // Public methods 
        // --------------------------------------------------------------------

        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception {   
            Map<String,ArrayList<String>> sink_node_groups_map = new HashMap<String, ArrayList<String>>();
            
            Connection cn = null; 
            Statement stmt = null; 
            ResultSet rs = null; 
            Object sink_mgr_key = Config.sink_node_mgr.getKey(); 
            // The new sink node set is used, not the active one, so groups are checked against the
            // nodes being loaded together with them.
            SinkNodeManager.ConfigData new_sink_node_cfg = (SinkNodeManager.ConfigData)new_config.getConfig(sink_mgr_key); 

            try { 
                cn = JdbcManager.getDefaultConnection(); 
                stmt = cn.createStatement(); 
                // The left outer join still returns a group that has no members, with a null sink
                // node; ordering by group, then node, keeps member lists in a stable order.
                rs = stmt.executeQuery(
                    "SELECT a.sink_node_group, b.sink_node " +
                    "FROM tm_sink_node_groups a " + 
                    "LEFT OUTER JOIN tm_sink_node_groups_map b " + 
                    "ON a.sink_node_group=b.sink_node_group " + 
                    "ORDER BY a.sink_node_group, b.sink_node"); 
                
                while (rs.next()) { 
                	String sink_node_group = rs.getString(1);
                	String sink_node = rs.getString(2); 
                	
                	// if a sink node is configured for the group, it must not be an external processing node.
                	if (sink_node != null && new_sink_node_cfg.isExternalProcessingNode(sink_node)) {
                		throw new XTmSinkNodeGroupConfigError(new TranmgrInvalidSinkNodeGroupSinkTypeConfigError (new String[]{sink_node_group, sink_node}));
                	}
                	
                	// A group with no members still gets an entry holding a single null name, and
                	// the loop below turns that into an error.
                	if (!sink_node_groups_map.containsKey(sink_node_group)) {
                		sink_node_groups_map.put(sink_node_group, new ArrayList<String>());
                	} 
                	sink_node_groups_map.get(sink_node_group).add(sink_node); 
                } 
                JdbcManager.commit(cn, stmt, rs);
            } 
            finally {
                JdbcManager.cleanup(cn, stmt, rs);
            }       

            // Groups are built only after the result set is closed, so a failure here leaves no
            // database resources open.
            for (Map.Entry<String,ArrayList<String>> entry : sink_node_groups_map.entrySet()) { 
            	String group_name = entry.getKey();
            	ArrayList<String> sink_node_names = entry.getValue();  
            	
            	ArrayList<SinkNode> sink_nodes = new ArrayList<SinkNode>(); 
            	SinkNode sink_node = null; 
            	
            	for (String sink_node_name : sink_node_names) {
            		if (sink_node_name != null) {
            			// A name missing from the new sink node set gives a null entry; the group
            			// keeps it as it is.
            			sink_node = new_sink_node_cfg.get(sink_node_name); 
            			sink_nodes.add(sink_node);    
            		}
            		else {
                		// Only a group row with no map rows produces a null name, so this rejects
                		// groups with no sink nodes.
                		throw new XTmEmptySinkNodeGroup(group_name);                		            			
            		} 
            	} 

            	// The constructor also rejects groups whose members have different authorizer
            	// types, so the whole configuration load fails.
            	SinkNodeGroup sink_node_group = new SinkNodeGroup(group_name, sink_nodes);
            	sink_node_groups.put(group_name, sink_node_group);
            } 
        } 
        
        /**
         * Returns the information for the specified group. A null reference is returned if a group
         * with the specified name cannot be found.
         * 
         * @param group_name The group that is searched for.
         * @return information for the specified group
         */
        public SinkNodeGroup getGroup(String group_name) { 
        	// A null name fails at once instead of being passed to the case-insensitive lookup.
        	Parameters.requireNonNull(group_name, "group_name"); 
            return (SinkNodeGroup)sink_node_groups.get(group_name);
        }

        /**
         * Returns an iteration of SinkNodeGroup objects.
         * 
         * @return an iteration of SinkNodeGroup objects
         */
        public Enumeration getGroups() {
            return sink_node_groups.elements();
        }

        /**
         * Returns the number of groups that are configured.
         * @return the number of configured groups
         */
        public int getNrGroups() {
            return sink_node_groups.size();
        }
    } 
    
}
