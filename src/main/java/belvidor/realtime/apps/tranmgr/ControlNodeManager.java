package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import belvidor.realtime.apps.tranmgr.authorizers.IssuerAuthorizersFactory;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidControlNodeSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * This config manager loads all control nodes from the tm_control_nodes
 * table and organizes them into lists based on the source and sink node
 * that a control node is subscribed to.
 *
 * The [ source_node : sink_node ] pair is used as the key. For example,
 * the row:
 *
 *	CONTROL_NODE	SOURCE_NODE	SINK_NODE
 *	CONTROL1		POS1		GIC1
 *
 * results in the entry [ POS1:GIC1 ] = [ CONTROL1 ].
 *
 */
class ControlNodeManager extends ConfigManager.AConfig
{
	/**
	 * Replaced as a whole on each activate(), so readers always see one complete configuration and
	 * never a half-loaded one.
	 */
	private ConfigData config_data = null;

	/**
	 * Constructor.
	 */
	public ControlNodeManager() {
		super(ConfigData.class);
	}

	/**
	 * Get the specified control node object from the current configuration.
	 * @param	String control_node - The name of the control node to retrieve.
	 * @return	ControlNode The control node configured for the specified name,
	 * otherwise null if not found.
	 */
	public ControlNode get(String control_node) {
		return config_data.get(control_node);
	}

	/**
	 * Returns the ControlNode configured as the default authorizing control
	 * node for the specified Tran.
	 * @param tran - The Tran to get the control node for.
	 * @return ControlNode - The default control node for the specified Tran.
	 */
	public ControlNode get(Tran tran) {
		return config_data.get(tran);
	}

	/**
	 * Returns a list of ControlNodes for the specified Tran.
	 * A list is used because multiple control nodes can be subscribed
	 * to the same [source_node:sink_node].
	 * @param tran The Tran to retrieve the list of control nodes for.
	 * @return List<ControlNode> - The list of control nodes that subscribed to the
	 * [source:sink] of the specified Tran.
	 */
	public List<ControlNode> getControlNodes(Tran tran) {
		return config_data.getControlNodes(tran);
	}

	/**
	 * Returns a list of ControlNodes that have subscribed to the
	 * specified source node and sink node.
	 * @param source_node - A SourceNode containing the source node name to use
	 * when querying for control nodes of the specified source node.
	 * The caller can pass null to this parameter if only the SinkNode
	 * is used for determining the control nodes.
	 * @param sink_node - A SinkNode containing the sink node name to use when
	 * querying for control nodes of the specified sink node.
	 * The caller can pass null to this parameter if only the SourceNode
	 * is used for determining the control nodes.
	 * @return List<ControlNode> - The list of control nodes that subscribed to the
	 * [source:sink] of the specified sink and source node names.
	 */
	public List<ControlNode> getControlNodes(SourceNode source_node, SinkNode sink_node) {
		List<ControlNode> control_nodes = new ArrayList<ControlNode>();

		if (source_node != null && sink_node != null) {
			String source_node_name = source_node.getNodeName();
			String sink_node_name = sink_node.getNodeName();

			// Exact [source:sink] lookup. Unlike the single-sided branches, this returns the
			// stored list itself, or null when no row matches, rather than a new empty list.
			return config_data.control_nodes.get(config_data.getKey(source_node_name, sink_node_name));
		}
		else if (source_node != null) {
			String source_node_name = source_node.getNodeName();

			// With only a source given, every key "SOURCE:*" is matched. For example, POS1:GIC1
			// and POS1:GIC2 both match source POS1.
			for (String key : config_data.control_nodes.keySet()) {
				if (key.startsWith(source_node_name + ":")) {
					List<ControlNode> source_control_nodes = config_data.control_nodes.get(key);

					for (ControlNode control_node : source_control_nodes) {
						// A control node subscribed to several sinks of one source appears only
						// once. ControlNode equality decides what counts as a duplicate.
						if (!control_nodes.contains(control_node)) {
							control_nodes.add(control_node);
						}
					}
				}
			}
		}
		else if (sink_node != null) {
			String sink_node_name = sink_node.getNodeName();

			for (String key : config_data.control_nodes.keySet()) {
				// The ":" prefix stops sink GIC1 from matching a key ending in "XGIC1".
				if (key.endsWith(":" + sink_node_name)) {
					List<ControlNode> sink_control_nodes = config_data.control_nodes.get(key);

					for (ControlNode control_node : sink_control_nodes) {
						if (!control_nodes.contains(control_node)) {
							control_nodes.add(control_node);
						}
					}
				}
			}
		}

		// When both arguments are null this is an empty list.
		return control_nodes;
	}

	/**
	 * Sets the control node for a Tran.
	 * The control node is determined by the source node and sink node
	 * being extracted directly from the specified tran. The first control
	 * node configured for that [source:sink] is used to populate the
	 * control node name and control node sink node reference in the Tran.
	 * @param tran - The Tran to set the control node for.
	 */
	public void setControlNode(Tran tran) {
		config_data.setControlNode(tran);
	}

	/**
	 * Returns true if the event for the control node missing warning
	 * was already logged.
	 * @param control_node_name - The control node name to check.
	 * @return boolean - Returns true if the event for the control node missing warning
	 * was already logged, otherwise false for the specified control node name.
	 */
	public boolean isMissingControlNodeEventLogged(String control_node_name) {
		return config_data.isMissingControlNodeEventLogged(control_node_name);
	}

	/**
	 * Makes a note for the specified control node name that its
	 * missing event has been logged.
	 * @param control_node_name - The control node name to make a
	 * note for.
	 */
	public void missingControlNodeEventLogged(String control_node_name) {
		config_data.missingControlNodeEventLogged(control_node_name);
	}

	/**
	 * Activate the new configuration.
	 * @param	AConfigData new_config_data The new configuration data. The current
	 * configuration may still be active when this method is called.
	 */
	public void activate(ConfigManager.AConfigData new_config_data) {
		/*
		 * We are passed the new configuration data.
		 * The old config data is still active at this stage.
		 */
		config_data = (ConfigData)new_config_data;
		// Registered only after the field is swapped, so the registry shows the same table that
		// lookups use.
		CollectionRegistry.getInstance().registerDictionary("ControlNodeManager.control_nodes", config_data.control_nodes);

		return;
	}

	/**
	 * @return	AConfigData The new config object. It will be passed back to
	 * activate(). */
	public ConfigManager.AConfigData createNewConfigData() throws Exception {
		return new ConfigData();
	}
	
	/**
	 * These managers are registered so that sink node configuration is there when
	 * loadConfiguration() reads it from new_config.
	 */
	public void registerDependencies(ConfigManager config_manager) {
		config_manager.register(new SourceNodeManager());
		config_manager.register(new SinkNodeManager());
		config_manager.register(new IssuerAuthorizersFactory());
	}

	public static class ConfigData extends ConfigManager.AConfigData
	{
		/**
		 * The key is "source:sink" and values keep row order. The first entry is the default
		 * authorizer used by get(Tran).
		 */
		private Hashtable<String, List<ControlNode>> control_nodes = new Hashtable<String, List<ControlNode>>();
		/**
		 * Kept per config instance, so the set of logged warnings starts empty again after each
		 * reload.
		 */
		private ArrayList<String> control_nodes_missing_warning_logged = new ArrayList<>();

		/**
		 * Load the new configuration ready for activatation.
		 * @param	ConfigSet current_config All the current ConfigManager configuration.
		 * The current transaction manager configuration is still active at this stage.
		 *  Use this parameter when you need to refer to the current gateway configuration.
		 * @param	ConfigSet new_config All the new ConfigManager configuration
		 * which the new transaction manager configuration will be activated.
		 *  Use this parameter when you need to refer to the new gateway configuration.
		 */
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception {
			Connection cn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;

			/* First clean up existing objects */
			this.control_nodes.clear();

			/* Load the sink node configuration */
			SinkNodeManager.ConfigData new_sink_node_cfg = (SinkNodeManager.ConfigData)new_config.getConfig(Config.sink_node_mgr.getKey());

			try {
				cn= JdbcManager.getDefaultConnection();

				stmt = cn.prepareStatement("SELECT control_node, source_node, sink_node FROM tm_control_nodes");

				rs = stmt.executeQuery();

				while (rs.next()) {
					String name = rs.getString(1);
					String source = rs.getString(2);
					String sink = rs.getString(3);
					List<ControlNode> control_node_list = null;

					/*
					 * See if this control node name is actually configured as a sink node,
					 * making sure that it has the correct configuration.
					 */
					 SinkNode control_sink_node = new_sink_node_cfg.get(name);
					 // Every control node name must also be a configured sink node. Any failing
					 // check throws, which aborts the whole load.
					 if (control_sink_node.getAuthCapability() == 2) {
						 throw new XTmInvalidControlNodeConfiguration(
								 name,
								 "Authorization Service",
								 "Full Authorization",
								 "Full Authorization sink nodes cannot be control nodes.");
					 }

					 /*
					  * Make sure the control node is not configured for ExternalProcessingNodeApp classes.
					  */
					 if (new_sink_node_cfg.isExternalProcessingNode(name)) {
						 throw new XTmControlNodeConfigError(
								 new TranmgrInvalidControlNodeSinkTypeConfigError(
										 new String[] {name, name}));
					 }

					 /*
					  * The sink node can not be an ExternalProcessingNodeApp class.
					  */
					 if (new_sink_node_cfg.isExternalProcessingNode(sink)) {
						 throw new XTmControlNodeConfigError(
								 new TranmgrInvalidControlNodeSinkTypeConfigError(
										 new String[] {name, sink}));
					 }

					 // A null source or sink column becomes the text "null" in the key.
					 String key = getKey(source, sink);
					 control_node_list = control_nodes.get(key);

					 if (control_node_list == null) {
						 control_node_list = new ArrayList<ControlNode>();
						 control_node_list.add(new ControlNode(name));

						 this.control_nodes.put(key, control_node_list);
					 }
					 else {
						 // Duplicate rows are not merged, so the same control node can appear
						 // twice under one key.
						 control_node_list.add(new ControlNode(name));
					 }
				}

				// Commit only after every row has passed validation. cleanup in finally releases
				// the connection even when a check throws.
				JdbcManager.commit(cn, stmt, rs);
			}
			finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}

			return;
		}

		// Builds the [source:sink] lookup key.
		private String getKey(String source_node_name, String sink_node_name) {
			return source_node_name + ":" + sink_node_name;
		}

		/**
		 * Returns the specified ControlNode object
		 * @param control_name - The name of the control node to retrieve.
		 * @return ControlNode - The ControlNode object that exists with
		 * the specified name.
		 */
		public ControlNode get(String control_name) {
			// Linear scan across all keys. The first match wins, even if the name is subscribed
			// under several keys.
			for (List<ControlNode> control_node_list : this.control_nodes.values()) {
				for (ControlNode control_node : control_node_list) {
					if (control_name.equals(control_node.getName())) {
						return control_node;
					}
				}
			}

			return null;
		}

		/**
		 * Returns the configured authorizing control node for the specified Tran.
		 * @param tran - The Tran that to find the configured authorizing
		 * control node for.
		 * @return ControlNode - The control node configured for the
		 * specified Tran.
		 */
		public ControlNode get(Tran tran) {
			List<ControlNode> tran_control_nodes = this.control_nodes.get(this.getKey(tran.db.source_node, tran.db.sink_node));

			if (tran_control_nodes != null) {
				// The first configured control node is the authorizer. Lists are never empty,
				// because each one is created with one entry.
				return tran_control_nodes.get(0);
			}

			return null;
		}

		/**
		 * Convenience method that loads all the configured control nodes
		 * associated to the specified Tran.
		 * @param tran - The Tran that to find the configured authorizing
		 * control node for.
		 * @return List<ControlNode> - The list of control nodes configured for the
		 * specified Tran.
		 */
		public List<ControlNode> getControlNodes(Tran tran) {
			// Returns null, not an empty list, when nothing is subscribed to this [source:sink].
			return this.control_nodes.get(this.getKey(tran.db.source_node, tran.db.sink_node));
		}

		/**
		 * Sets the control node for the specified Tran.
		 * This method will automatically retrieve the authorizing
		 * control node for the specified tran.
		 * @param tran - The Tran object to set the control node for.
		 */
		public void setControlNode(Tran tran) {
			ControlNode control_node = this.get(tran);

			if (control_node == null) {
				// Both fields are cleared so that a control node from earlier processing of this
				// Tran does not stay.
				tran.db.control_node = null;
				tran.mem.control_node = null;
			}
			else {
				tran.db.control_node = control_node.getName();
				// The sink node reference is looked up through the active Config manager, not this
				// ConfigData.
				tran.mem.control_node = Config.sink_node_mgr.get(tran.db.control_node);
			}
		}

		/**
		 * Returns true if the event for the control node missing warning
		 * was already logged.
		 * @param control_node_name - The control node name to check.
		 * @return boolean - Returns true if the event for the control node missing warning
		 * was already logged, otherwise false for the specified control node name.
		 */
		public synchronized boolean isMissingControlNodeEventLogged(String control_node_name) {
			return this.control_nodes_missing_warning_logged.contains(control_node_name);
		}

		/**
		 * Makes a note for the specified control node name that its
		 * missing event has been logged.
		 * @param control_node_name - The control node name to make a
		 * note for.
		 */
		public synchronized void missingControlNodeEventLogged(String control_node_name) {
			// The check and the add run under the same lock, so a name is recorded only once.
			if (!this.control_nodes_missing_warning_logged.contains(control_node_name)) {
				this.control_nodes_missing_warning_logged.add(control_node_name);
			}
		}
	}
}
