/*
 * Loads per-sink-node replacement values (acquiring institution id code, card acceptor id code,
 * terminal id and a map of sd tags) from database tables and answers lookups for them. ConfigData
 * is filled in one of two ways. loadConfiguration reads every row. loadParticipantConfiguration
 * reloads one participant and carries the rest over from the current ConfigData. Either way, PAN
 * entry mode groups are loaded before mapped fields, because a mapped-field row that names a group
 * is stored once per PAN entry mode of that group. activate installs the loaded ConfigData, and
 * the outer manager hands every lookup to it, which searches from the most specific key down to
 * wildcarded ones.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.ICollection;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Config entry whose lookups all go through the ConfigData installed by activate; before activate,
 * config_data is null and each public lookup throws NullPointerException.
 */
class SinkNodeFieldMapperManager extends ConfigManager.AConfig {
	// ---------------------------------------------------------------------------------
	// - Info
	// ---------------------------------------------------------------------------------
	/**
	 * The config data that is used by this mapper. This is assigned at
	 * activation.
	 */
	private ConfigData config_data = null;

	// ---------------------------------------------------------------------------------
	// - Constructor(s)
	// ---------------------------------------------------------------------------------
	public SinkNodeFieldMapperManager() {
		// Hands ConfigData.class to the base class; createNewConfigData builds the instances of
		// that type that activate later casts back.
		super(ConfigData.class);
	}

	// ---------------------------------------------------------------------------------
	// - Public Methods
	// ---------------------------------------------------------------------------------
	public String getAcquiringInstitutionIdCode(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
		// Delegates to the active ConfigData, which returns null when no key matches or when
		// sink_node or card_acceptor_id_code is null.
		return config_data.getAcquiringInstitutionIdCode(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
	}

	public String getMappedCardAcceptorIdCode(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
		return config_data.getMappedCardAcceptorIdCode(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
	}

	public String getMappedTerminalId(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
		return config_data.getMappedTerminalId(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
	}

	public Map<String, String> getMappedSdTags(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type,
			String pan_entry_mode) {
		return config_data.getMappedSdTags(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
	}

	public ConfigData.MappedFields getMappedFields(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type,
			String pan_entry_mode) {
		// One search yields all four mapped values, whereas each single-value getter runs the full
		// fallback search on its own.
		return config_data.getMappedFields(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
	}

	public void activate(ConfigManager.AConfigData new_config_data) {
		// The cast succeeds for objects made by createNewConfigData, which returns ConfigData; any
		// other AConfigData subtype would throw ClassCastException here.
		this.config_data = (ConfigData) new_config_data;

		// Each activation passes the newly active store under the same fixed name; the store's
		// ICollection size() reports its total leaf entry count.
		CollectionRegistry.getInstance().registerCollection("SinkNodeFieldMapperManager.mapped_fields", this.config_data.mapped_fields);
	}

	public ConfigManager.AConfigData createNewConfigData() throws Exception {
		return new ConfigData();
	}

	protected void registerDependencies(ConfigManager manager) {
		// SinkNodeManager's ConfigData is read from the new ConfigSet by loadSinkNodeMappedFields
		// and hijackExistingMappedFields to check sink nodes and find their participant.
		manager.register(new SinkNodeManager());
	}

	// ---------------------------------------------------------------------------------
	// - Structs
	// ---------------------------------------------------------------------------------
	public static class ConfigData extends ConfigManager.AConfigData {
		// ---------------------------------------------------------------------------------
		// - Info
		// ---------------------------------------------------------------------------------

		SinkNodeMappedFieldsConfig mapped_fields = new SinkNodeMappedFieldsConfig();
		/**
		 * Groups keyed by name plus participant; as a TreeMap it orders and matches keys by
		 * PEMGroupMappingKey.compareTo, that is by the string form group:participant.
		 */
		Map<PEMGroupMappingKey, PanEntryModeGroup> pem_group_to_mapping = new TreeMap<SinkNodeFieldMapperManager.ConfigData.PEMGroupMappingKey, PanEntryModeGroup>();

		/**
		 * Fills this new ConfigData for a reload of one participant, reading the old entries from
		 * current_config_data and the sink node config from new_config.
		 */
		public void loadParticipantConfiguration(ConfigManager.AConfigData current_config_data, ConfigManager.ConfigSet new_config, ConfigManager.ResyncType.ParticipantLoad participant_load_type) throws Exception {

			ConfigData cur_config_data = ((ConfigData) current_config_data);

			// - For a load of a single participant, first carry over the
			// existing PAN Entry Mode groups and mapped fields of the other
			// participants, then load those of the given participant
			hijackExistingPanEntryModeGroups(cur_config_data, participant_load_type.participant_id);
			// Sinks absent from the new SinkNodeManager config are not carried over, so their
			// mapped fields vanish from the new config.
			hijackExistingMappedFields(cur_config_data, new_config, participant_load_type.participant_id);

			// Groups must be complete before loadSinkNodeMappedFields runs, because each
			// mapped-field row naming a group resolves it from pem_group_to_mapping and fails the
			// load if it is absent.
			this.loadPanEntryModeGroups(participant_load_type.participant_id);
			this.loadSinkNodeMappedFields(new_config, participant_load_type.participant_id);
		}

		/**
		 * Reads one row per (group, participant, PAN entry mode) and appends the mode to that
		 * group's PanEntryModeGroup; a null id reads every participant, otherwise only the given
		 * participant's groups.
		 */
		public void loadPanEntryModeGroups(Integer load_participant_id) throws SQLException, XTmSinkMappedFieldsConfigError {
			Connection cn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;

			// The RIGHT OUTER JOIN keeps groups that have no rows in the map table, returning them
			// with a null pan_entry_mode so the check below can reject them.
			String query = "SELECT " + "	tm_pan_entry_mode_grps.group_name, tm_pan_entry_mode_grps.participant_id, tm_pan_entry_mode_grps_map.pan_entry_mode "
					+ "FROM " + "	tm_pan_entry_mode_grps_map RIGHT OUTER JOIN 	tm_pan_entry_mode_grps " + "ON "
					+ "	tm_pan_entry_mode_grps.group_name = tm_pan_entry_mode_grps_map.group_name AND " + "	tm_pan_entry_mode_grps.participant_id = tm_pan_entry_mode_grps_map.participant_id";

			if (load_participant_id != null) {
				query = "SELECT " + "	tm_pan_entry_mode_grps.group_name, tm_pan_entry_mode_grps.participant_id, tm_pan_entry_mode_grps_map.pan_entry_mode " + "FROM "
						+ "	tm_pan_entry_mode_grps_map RIGHT OUTER JOIN 	tm_pan_entry_mode_grps " + "ON "
						+ "	tm_pan_entry_mode_grps.group_name = tm_pan_entry_mode_grps_map.group_name AND " + "	tm_pan_entry_mode_grps.participant_id = tm_pan_entry_mode_grps_map.participant_id "
						+ "WHERE tm_pan_entry_mode_grps.participant_id = ?";
			}
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(query);
				if (load_participant_id != null) {
					stmt.setInt(1, load_participant_id);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					int column_index = 1;
					String group_name = rs.getString(column_index++);
					// Per JDBC, getInt returns 0 for a SQL NULL participant_id, so such a group is
					// keyed under participant 0, not under -1.
					int participant_id = rs.getInt(column_index++);
					String pan_entry_mode = rs.getString(column_index++);

					// Any group with no configured modes aborts the whole load with
					// XTmSinkMappedFieldsConfigError.
					if (pan_entry_mode == null) {
						String error = String.format("The PAN Entry Mode Group '%s' does not have any configured PAN Entry Modes.", group_name);
						throw new XTmSinkMappedFieldsConfigError(error);
					}

					PEMGroupMappingKey pem_group_key = new PEMGroupMappingKey(group_name, participant_id);
					PanEntryModeGroup pan_entry_modes = this.pem_group_to_mapping.get(pem_group_key);
					// The first row for a key creates the group and later rows for the same group
					// and participant append to it; a mode listed twice in the map table appears
					// twice in the list.
					if (pan_entry_modes == null) {
						pan_entry_modes = new PanEntryModeGroup(participant_id);
					}
					pan_entry_modes.addPanEntryMode(pan_entry_mode);
					this.pem_group_to_mapping.put(pem_group_key, pan_entry_modes);
				}
				// Commit comes before cleanup; the finally block passes connection, statement and
				// result set to JdbcManager.cleanup on every exit, including the throws above.
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}

		/**
		 * Reads each mapped-field row, checks its sink node exists in the new SinkNodeManager
		 * config and stores its values by sink node, PAN entry mode and key; with a participant
		 * id, only rows for sinks linked to that participant in participants_sink_nodes are read.
		 */
		public void loadSinkNodeMappedFields(ConfigManager.ConfigSet new_config, Integer participant_id) throws XTmSinkMappedFieldsConfigError, SQLException {
			Object sink_node_manager_key = Config.sink_node_mgr.getKey();
			SinkNodeManager.ConfigData sink_node_config = (SinkNodeManager.ConfigData) new_config.getConfig(sink_node_manager_key);

			Connection cn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;

			String query = "SELECT " + "sink_node, card_acceptor_id, network_id, terminal_id, merchant_type, pan_entry_mode_grp, "
					+ "mapped_acquiring_inst, mapped_card_acceptor_id, mapped_terminal_id, mapped_sd_tags " + "FROM " + "tm_sink_node_mapped_fields";

			if (participant_id != null) {
				query = "SELECT " + "tm_sink_node_mapped_fields.sink_node, card_acceptor_id, network_id, terminal_id, merchant_type, pan_entry_mode_grp, "
						+ "mapped_acquiring_inst, mapped_card_acceptor_id, mapped_terminal_id, mapped_sd_tags " + "FROM " + "tm_sink_node_mapped_fields INNER JOIN participants_sink_nodes "
						+ "ON " + "participants_sink_nodes.sink_node = tm_sink_node_mapped_fields.sink_node " + "WHERE "
						+ "participants_sink_nodes.participant_id = ?";
			}
			try {
				cn = JdbcManager.getDefaultConnection();
				stmt = cn.prepareStatement(query);
				if (participant_id != null) {
					stmt.setInt(1, participant_id);
				}
				rs = stmt.executeQuery();
				while (rs.next()) {
					int column_index = 1;
					String sink_node = rs.getString(column_index++);
					String caid = rs.getString(column_index++);
					String network_id = rs.getString(column_index++);
					String terminal_id = rs.getString(column_index++);
					String merchant_type = rs.getString(column_index++);
					// Null network, terminal or merchant columns become empty key parts, the same
					// parts a lookup builds when it wildcards those criteria, so a null column
					// stores a wildcard entry.
					MappedFieldMappingKey mapping_key = new MappedFieldMappingKey(sink_node, caid, network_id, terminal_id, merchant_type);

					String pan_entry_mode_group = rs.getString(column_index++);
					String mapped_aiid = rs.getString(column_index++);
					String mapped_caid = rs.getString(column_index++);
					String mapped_terminal_id = rs.getString(column_index++);
					String mapped_sd_tags = rs.getString(column_index++);
					// A null mapped_sd_tags column stays null rather than an empty map, so
					// getMappedSdTags can return null even for a matched mapping.
					Map<String, String> parsed_sd_tags = parseMappedSdTags(mapped_sd_tags);

					// One MappedFields instance is shared by every PAN entry mode the row expands
					// to.
					MappedFields mapped_field = new MappedFields(mapped_aiid, mapped_caid, mapped_terminal_id, parsed_sd_tags);

					SinkNode sink = sink_node_config.get(sink_node);
					if (sink == null) {
						String error = String.format("A sink node mapped field value exists for sink node '%s', however this sink node does not exist.", sink_node);
						throw new XTmSinkMappedFieldsConfigError(error);
					}

					// A row without a group is stored once in the NO_PAN_ENTRY_MODE bucket, which
					// lookups fall back to whatever mode they ask for.
					if (pan_entry_mode_group == null) {
						this.mapped_fields.addMappedField(sink_node, null, mapping_key, mapped_field);
					} else {
						// The group is found with the sink's participant, not a column of the row;
						// a sink with no participant becomes -1 in PEMGroupMappingKey and matches
						// only groups keyed under -1.
						PEMGroupMappingKey key = new PEMGroupMappingKey(pan_entry_mode_group, sink.participant_id);
						PanEntryModeGroup pem_group = this.pem_group_to_mapping.get(key);
						if (pem_group == null) {
							String error = String
									.format(
											"The PAN Entry Mode group (group = '%s', participant = '%s') could not be found for the"
													+ " sink node mapped field value '%s'. Either the participant associated with the PAN Entry Mode group does not match"
													+ " the participant associated with the sink node (sink node = '%s', participant = '%s'), or the PAN Entry Mode group does not exist.",
											pan_entry_mode_group, (sink.participant_id == null ? "no configured participant" : sink.participant_id), mapping_key, sink_node,
											(sink.participant_id == null ? "no configured participant" : sink.participant_id));
							throw new XTmSinkMappedFieldsConfigError(error);
						}
						// Example: a group holding modes 05 and 07 yields two entries with the
						// same key and MappedFields, one under 05 and one under 07; a later row
						// with the same key and mode replaces the earlier one.
						for (String pem : pem_group.getPanEntryModes()) {
							this.mapped_fields.addMappedField(sink_node, pem, mapping_key, mapped_field);
						}
					}
				}
				JdbcManager.commit(cn, stmt, rs);
			} finally {
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}

		/**
		 * Loads the PAN Entry Mode groups and sink node mapped fields from the
		 * database.
		 * 
		 * @param current_config
		 *            The config set that is currently used.
		 * @param new_config
		 *            The config set that is currently being activated.
		 * @throws Exception
		 *             If any errors occur.
		 */
		public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception {
			// Groups load before mapped fields, which resolve group names against them; null
			// participant ids mean no row filter.
			this.loadPanEntryModeGroups(null);
			this.loadSinkNodeMappedFields(new_config, null);
		}

		/**
		 * Parses the stored string with HashtableMessage.fromMsgString and copies each type name
		 * with its value into a new HashMap; null input gives null, not an empty map.
		 */
		public Map<String, String> parseMappedSdTags(String mapped_sd_tags) {
			if (mapped_sd_tags == null) {
				return null;
			}
			HashtableMessage htm = new HashtableMessage();
			htm.fromMsgString(mapped_sd_tags);

			Enumeration<String> e = htm.getTypeNames();
			Map<String, String> parsed_values = new HashMap<String, String>(htm.size());

			while (e.hasMoreElements()) {
				String key = e.nextElement();
				parsed_values.put(key, htm.get(key));
			}
			return parsed_values;
		}

		/**
		 * Single-field getters share getMapping's fallback search and return null both when
		 * nothing matches and when the matched row holds null for that field.
		 */
		public String getAcquiringInstitutionIdCode(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
			MappedFields mapping = this.getMapping(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
			if (mapping == null) {
				return null;
			}
			return mapping.getAcquiringInstitutionIdCode();
		}

		public String getMappedCardAcceptorIdCode(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type,
				String pan_entry_mode) {
			MappedFields mapping = this.getMapping(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
			if (mapping == null) {
				return null;
			}
			return mapping.getMappedCardAcceptorIdCode();
		}

		public String getMappedTerminalId(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
			MappedFields mapping = this.getMapping(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
			if (mapping == null) {
				return null;
			}
			return mapping.getMappedTerminalId();
		}

		/**
		 * Composite key of sink node, card acceptor id, network id, terminal id and merchant type,
		 * built like MappedFieldMappingKey; equals checks the exact class, so a MappingKey never
		 * equals a MappedFieldMappingKey.
		 */
		public static class MappingKey implements Comparable<MappingKey> {
			private String sink_node = null;
			private String card_acceptor_id = null;
			private String network_id = null;
			private String terminal_id = null;
			private String merchant_type = null;

			public MappingKey(String sink_node_name, String card_acceptor_id, String network_id, String terminal_id, String merchant_type) {
				// Null network, terminal and merchant become empty strings so a wildcarded part
				// still yields a key; sink node and card acceptor id get no default.
				if (network_id == null) {
					network_id = "";
				}
				if (terminal_id == null) {
					terminal_id = "";
				}
				if (merchant_type == null) {
					merchant_type = "";
				}

				// Each part goes through Pack.resize with widths 12, 15, 4, 8 and 4 and a space
				// fill, so parts built from database values and from lookup arguments are
				// normalised alike before comparison.
				this.sink_node = Pack.resize(sink_node_name, 12, ' ', true);
				this.card_acceptor_id = Pack.resize(card_acceptor_id, 15, ' ', true);
				this.network_id = Pack.resize(network_id, 4, ' ', true);
				this.terminal_id = Pack.resize(terminal_id, 8, ' ', true);
				this.merchant_type = Pack.resize(merchant_type, 4, ' ', true);
			}

			public String getSinkNode() {
				return this.sink_node;
			}

			public String getCardAcceptorId() {
				return this.card_acceptor_id;
			}

			public String getNetworkId() {
				return this.network_id;
			}

			public String getTerminalId() {
				return this.terminal_id;
			}

			public String getMerchantType() {
				return this.merchant_type;
			}

			public boolean equals(Object obj) {
				if (obj == null) {
					return false;
				}
				if (obj.getClass() != this.getClass())
					return false;
				MappingKey other_obj = (MappingKey) obj;

				// Equality, hashing and ordering all use toString, so two keys match exactly when
				// their normalised parts joined with ':' are equal.
				return this.toString().equals(other_obj.toString());
			}

			public int hashCode() {
				return this.toString().hashCode();
			}

			public int compareTo(MappingKey obj) {
				return this.toString().compareTo(obj.toString());
			}

			public String toString() {
				String mapping_key = getSinkNode() + ":" + getCardAcceptorId() + ":" + getNetworkId() + ":" + getTerminalId() + ":" + getMerchantType();
				return mapping_key;
			}
		}

		public Map<String, String> getMappedSdTags(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type,
				String pan_entry_mode) {
			MappedFields mapping = this.getMapping(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
			if (mapping == null) {
				return null;
			}
			return mapping.getMappedSdTags();
		}

		public MappedFields getMappedFields(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
			MappedFields mapping = this.getMapping(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
			// Null when no key at any fallback step, with or without the network id, matches.
			return mapping;
		}

		// - For a load of a single participant, the mapped fields of the sink
		// nodes of the other participants are taken over from the old config
		// into the new config.
		private void hijackExistingMappedFields(ConfigData cur_config_data, ConfigManager.ConfigSet new_config, int participant_id) {
			// Walks the sinks of the current store and looks each up in the new SinkNodeManager
			// config.
			Object sink_node_manager_key = Config.sink_node_mgr.getKey();
			SinkNodeManager.ConfigData sink_node_config = (SinkNodeManager.ConfigData) new_config.getConfig(sink_node_manager_key);

			for (String sink_node_name : cur_config_data.mapped_fields.getSinkNodes()) {
				SinkNode sink_node = sink_node_config.get(sink_node_name);
				if (sink_node != null) {
					// Sinks with no participant or another participant keep their whole per-mode
					// map, and the same map object is put here, so old and new ConfigData share
					// it; the reloaded participant's sinks are reread by loadSinkNodeMappedFields.
					if (sink_node.participant_id == null || sink_node.participant_id != participant_id) {
						this.mapped_fields.setMappedFieldsForSinkNode(sink_node_name, cur_config_data.mapped_fields.sink_node_to_mapped_fields.get(sink_node_name));
					}
				}
			}
		}

		/**
		 * Copies every group whose participant is not the one being reloaded, including those
		 * keyed -1 for no participant, sharing the same PanEntryModeGroup objects; the reloaded
		 * participant's groups come fresh from loadPanEntryModeGroups.
		 */
		private void hijackExistingPanEntryModeGroups(ConfigData cur_config_data, int participant_id) {
			for (PEMGroupMappingKey key : cur_config_data.pem_group_to_mapping.keySet()) {
				if (key.participant_id == -1 || !(key.participant_id == participant_id)) {
					this.pem_group_to_mapping.put(key, cur_config_data.pem_group_to_mapping.get(key));
				}
			}
		}

		/**
		 * Rejects a null sink or card acceptor id and an empty store with null, then searches with
		 * the given network id and, if nothing matches, once more with the network wildcarded;
		 * with both passes, up to sixteen map reads are made.
		 */
		private MappedFields getMapping(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
			if (sink_node == null || card_acceptor_id_code == null || this.mapped_fields.sink_node_to_mapped_fields.isEmpty()) {
				return null;
			}

			MappedFields mapping = this.mapped_fields.getMappedFieldForSink(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type, pan_entry_mode);
			// Skipped when network_id is already null, since the first search already used the
			// wildcard network key.
			if (mapping == null && network_id != null) {
				// - Try with wildcard network on the off chance that it's
				// defined
				mapping = this.mapped_fields.getMappedFieldForSink(sink_node, card_acceptor_id_code, null, terminal_id, merchant_type, pan_entry_mode);
			}
			return mapping;
		}

		/**
		 * Three-level store: sink node name, then PAN entry mode or the NO_PAN_ENTRY_MODE bucket,
		 * then MappedFieldMappingKey. Every level is a TreeMap, so sink nodes and modes iterate in
		 * string order.
		 */
		public static class SinkNodeMappedFieldsConfig implements ICollection {
			// - Keys are: Sink Node -> Pan Entry Mode (or NO_PAN_ENTRY_MODE)
			// -> MappingKey
			private Map<String, Map<String, Map<MappedFieldMappingKey, MappedFields>>> sink_node_to_mapped_fields = new TreeMap<String, Map<String, Map<MappedFieldMappingKey, MappedFields>>>();
			/**
			 * Bucket name for rows without a PAN entry mode group;
			 * getPrioritizedMappingBasedOnPanEntryMode falls back to it for every mode.
			 */
			private final String NO_PAN_ENTRY_MODE = "NO_PAN_ENTRY_MODE";

			public SinkNodeMappedFieldsConfig() {
			}

			/**
			 * Counts leaf entries, so a row expanded over a group of three modes counts three
			 * times while a row without a group counts once.
			 */
			public int size() {
				int count = 0;
				for (Map<String, Map<MappedFieldMappingKey, MappedFields>> pem_to_mapped_fields : this.sink_node_to_mapped_fields.values()) {
					for (Map<MappedFieldMappingKey, MappedFields> mappings : pem_to_mapped_fields.values()) {
						count += mappings.size();
					}
				}
				return count;
			}

			/**
			 * Creates missing inner maps on demand; a repeated key under the same sink and mode
			 * replaces the earlier MappedFields, and the re-puts of inner maps only change
			 * anything when those maps were just created.
			 */
			public void addMappedField(String sink_node, String pan_entry_mode, MappedFieldMappingKey key, MappedFields mapped_field) {
				Map<String, Map<MappedFieldMappingKey, MappedFields>> pem_mapping_for_sink_node = this.sink_node_to_mapped_fields.get(sink_node);
				if (pem_mapping_for_sink_node == null) {
					pem_mapping_for_sink_node = new TreeMap<String, Map<MappedFieldMappingKey, MappedFields>>();
				}
				if (pan_entry_mode == null) {
					pan_entry_mode = NO_PAN_ENTRY_MODE;
				}

				Map<MappedFieldMappingKey, MappedFields> mapped_field_for_pem = pem_mapping_for_sink_node.get(pan_entry_mode);
				if (mapped_field_for_pem == null) {
					mapped_field_for_pem = new TreeMap<SinkNodeFieldMapperManager.ConfigData.MappedFieldMappingKey, SinkNodeFieldMapperManager.ConfigData.MappedFields>();
				}
				mapped_field_for_pem.put(key, mapped_field);
				pem_mapping_for_sink_node.put(pan_entry_mode, mapped_field_for_pem);
				this.sink_node_to_mapped_fields.put(sink_node, pem_mapping_for_sink_node);
			}

			/**
			 * Replaces the whole per-mode map for the sink with the given object, without copying
			 * it.
			 */
			public void setMappedFieldsForSinkNode(String sink_node, Map<String, Map<MappedFieldMappingKey, MappedFields>> mapped_fields_for_sink) {
				this.sink_node_to_mapped_fields.put(sink_node, mapped_fields_for_sink);
			}

			/**
			 * Tries four keys from most to least specific: full key, merchant type wildcarded,
			 * terminal wildcarded, both wildcarded. Each key is tried under the given mode and
			 * then under NO_PAN_ENTRY_MODE, so a more specific mode-less entry beats a less
			 * specific mode entry. Example: for terminal T1, merchant 5411 and mode 05, an entry
			 * for T1 with any merchant is found at the second step, before an entry for any
			 * terminal with merchant 5411.
			 */
			public MappedFields getMappedFieldForSink(String sink_node, String card_acceptor_id_code, String network_id, String terminal_id, String merchant_type, String pan_entry_mode) {
				Map<String, Map<MappedFieldMappingKey, MappedFields>> pems_to_mapped_fields = this.sink_node_to_mapped_fields.get(sink_node);
				if (pems_to_mapped_fields == null || pems_to_mapped_fields.isEmpty())
					return null;

				MappedFieldMappingKey mapping_key = new MappedFieldMappingKey(sink_node, card_acceptor_id_code, network_id, terminal_id, merchant_type);
				MappedFields mapping = this.getPrioritizedMappingBasedOnPanEntryMode(pems_to_mapped_fields, mapping_key, pan_entry_mode);

				if (mapping == null) {
					mapping_key = new MappedFieldMappingKey(sink_node, card_acceptor_id_code, network_id, terminal_id, null);
					mapping = this.getPrioritizedMappingBasedOnPanEntryMode(pems_to_mapped_fields, mapping_key, pan_entry_mode);
				}

				if (mapping == null) {
					mapping_key = new MappedFieldMappingKey(sink_node, card_acceptor_id_code, network_id, null, merchant_type);
					mapping = this.getPrioritizedMappingBasedOnPanEntryMode(pems_to_mapped_fields, mapping_key, pan_entry_mode);
				}

				if (mapping == null) {
					mapping_key = new MappedFieldMappingKey(sink_node, card_acceptor_id_code, network_id, null, null);
					mapping = this.getPrioritizedMappingBasedOnPanEntryMode(pems_to_mapped_fields, mapping_key, pan_entry_mode);
				}
				return mapping;
			}

			/**
			 * Mode-specific bucket first, then the NO_PAN_ENTRY_MODE bucket; with a null
			 * pan_entry_mode only the latter is searched.
			 */
			private MappedFields getPrioritizedMappingBasedOnPanEntryMode(Map<String, Map<MappedFieldMappingKey, MappedFields>> pems_to_mapped_fields, MappedFieldMappingKey mapping_key,
					String pan_entry_mode) {
				MappedFields mapping = null;
				Map<MappedFieldMappingKey, MappedFields> pem_to_mapped_fields = null;
				if (pan_entry_mode != null) {
					pem_to_mapped_fields = pems_to_mapped_fields.get(pan_entry_mode);
					if (pem_to_mapped_fields != null) {
						mapping = pem_to_mapped_fields.get(mapping_key);
					}
				}
				if (mapping == null) {
					pem_to_mapped_fields = pems_to_mapped_fields.get(NO_PAN_ENTRY_MODE);
					if (pem_to_mapped_fields != null) {
						mapping = pem_to_mapped_fields.get(mapping_key);
					}
				}
				return mapping;
			}

			/**
			 * Returns the TreeMap's live key view in name order; hijackExistingMappedFields
			 * iterates it over the current config's store.
			 */
			public Set<String> getSinkNodes() {
				return this.sink_node_to_mapped_fields.keySet();
			}
		}

		/**
		 * PAN entry modes read for one group and participant, in row order and including any
		 * duplicates from the map table.
		 */
		public static class PanEntryModeGroup {

			private int participant_id;
			private List<String> pan_entry_modes = new ArrayList<String>();

			public PanEntryModeGroup(int participant_id) {
				this.participant_id = participant_id;
			}

			public void addPanEntryMode(String pan_entry_mode) {
				this.pan_entry_modes.add(pan_entry_mode);
			}

			/**
			 * Returns the internal list itself; loadSinkNodeMappedFields iterates it to store a
			 * row under every mode of the group.
			 */
			public List<String> getPanEntryModes() {
				return this.pan_entry_modes;
			}

		}

		/**
		 * Holder of one row's four mapped values with no setters; any value is null when its
		 * column was null.
		 */
		public static class MappedFields {
			private String mapped_acquiring_inst_id_code = null;
			private String mapped_card_acceptor_id_code = null;
			private String mapped_terminal_id = null;
			private Map<String, String> mapped_sd_tags = null;

			public MappedFields(String mapped_acquiring_inst_id_code, String mapped_card_acceptor_id_code, String mapped_terminal_id, Map<String, String> mapped_sd_tags) {
				this.mapped_acquiring_inst_id_code = mapped_acquiring_inst_id_code;
				this.mapped_card_acceptor_id_code = mapped_card_acceptor_id_code;
				this.mapped_terminal_id = mapped_terminal_id;
				this.mapped_sd_tags = mapped_sd_tags;
			}

			public String getAcquiringInstitutionIdCode() {
				return this.mapped_acquiring_inst_id_code;
			}

			public String getMappedCardAcceptorIdCode() {
				return this.mapped_card_acceptor_id_code;
			}

			public String getMappedTerminalId() {
				return this.mapped_terminal_id;
			}

			public Map<String, String> getMappedSdTags() {
				return this.mapped_sd_tags;
			}
		}

		/**
		 * Group name plus participant id; a null participant is stored as -1 and printed as
		 * NO_PARTICIPANT_ID, and equality, hashing and ordering use that string, e.g. group G1
		 * with participant 7 gives G1:7.
		 */
		public static class PEMGroupMappingKey implements Comparable<PEMGroupMappingKey> {
			private String group_name;
			private int participant_id;

			public PEMGroupMappingKey(String group_name, Integer participant_id) {
				this.group_name = group_name;
				if (participant_id == null) {
					this.participant_id = -1;
				} else {
					this.participant_id = participant_id;
				}
			}

			public String toString() {
				return group_name + ":" + (participant_id == -1 ? "NO_PARTICIPANT_ID" : participant_id);
			}

			/**
			 * String comparison, so participant 10 orders before participant 9 under the same
			 * group name; this only affects TreeMap order, not which keys match.
			 */
			public int compareTo(PEMGroupMappingKey other) {
				return this.toString().compareTo(other.toString());
			}

			public boolean equals(Object other) {
				if (other == null)
					return false;
				if (other.getClass() != this.getClass())
					return false;

				return this.toString().equals(other.toString());
			}

			public int hashCode() {
				return this.toString().hashCode();
			}
		}

		/**
		 * Key of the store's innermost map; a lookup key built from request values equals a stored
		 * key built from database columns when every part normalises to the same text.
		 */
		public static class MappedFieldMappingKey implements Comparable<MappedFieldMappingKey> {
			private String sink_node = null;
			private String card_acceptor_id = null;
			private String network_id = null;
			private String terminal_id = null;
			private String merchant_type = null;

			public MappedFieldMappingKey(String sink_node_name, String card_acceptor_id, String network_id, String terminal_id, String merchant_type) {
				// Null is how wildcards are expressed here: lookups pass null for a dropped
				// criterion, and rows with null columns are stored with the same empty part.
				if (network_id == null) {
					network_id = "";
				}
				if (terminal_id == null) {
					terminal_id = "";
				}
				if (merchant_type == null) {
					merchant_type = "";
				}

				// Sink node and card acceptor id are resized without a null default; lookups reach
				// here only after getMapping has rejected null for both.
				this.sink_node = Pack.resize(sink_node_name, 12, ' ', true);
				this.card_acceptor_id = Pack.resize(card_acceptor_id, 15, ' ', true);
				this.network_id = Pack.resize(network_id, 4, ' ', true);
				this.terminal_id = Pack.resize(terminal_id, 8, ' ', true);
				this.merchant_type = Pack.resize(merchant_type, 4, ' ', true);
			}

			public String getSinkNode() {
				return this.sink_node;
			}

			public String getCardAcceptorId() {
				return this.card_acceptor_id;
			}

			public String getNetworkId() {
				return this.network_id;
			}

			public String getTerminalId() {
				return this.terminal_id;
			}

			public String getMerchantType() {
				return this.merchant_type;
			}

			public boolean equals(Object obj) {
				if (obj == null) {
					return false;
				}
				if (obj.getClass() != this.getClass())
					return false;
				MappedFieldMappingKey other_obj = (MappedFieldMappingKey) obj;

				return this.toString().equals(other_obj.toString());
			}

			public int hashCode() {
				return this.toString().hashCode();
			}

			public int compareTo(MappedFieldMappingKey obj) {
				return this.toString().compareTo(obj.toString());
			}

			/**
			 * The joined string is the key's identity for equals, hashCode and compareTo; a
			 * wildcarded part contributes Pack.resize of an empty string.
			 */
			public String toString() {
				String mapping_key = getSinkNode() + ":" + getCardAcceptorId() + ":" + getNetworkId() + ":" + getTerminalId() + ":" + getMerchantType();
				return mapping_key;
			}
		}
	}
}
