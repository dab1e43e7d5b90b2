package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import belvidor.realtime.apps.tranmgr.tranprofile.TranProfileManager;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidExternalProcessingAssociatedSinkConfigError;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidExternalProcessingNodeTypeConfigError;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrInvalidExternalProcessingSinkTypeConfigError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Manages the external processing configuration.
 * 
 */
public class ExternalProcessingNodeManager extends ConfigManager.AConfig {

  /**
   * Configuration data for this environment.
   */
  private ConfigData configData = null;

  /**
   * Creates an instance of the manager.
   */
  public ExternalProcessingNodeManager() {
    super(ConfigData.class);
  }

  /**
   * Returns the external processing node for the given source node name, sink node name and processing type or
   * <code>null</code> if there isn't any.
   * 
   * @param sourceNodeName
   *          The source node name.
   * @param sinkNodeName
   *          The sink node name.
   * @param processingType
   *          The type of external processing.
   * 
   * @return The external processing node for the given source node name, sink node name and processing type or
   *         <code>null</code> if there isn't any.
   */
  public ExternalProcessingNode get(String sourceNodeName, String sinkNodeName, SinkNode.EExternalProcessingType processingType) {
    return configData.get(sourceNodeName, sinkNodeName, processingType);
  }

  /**
   * Activates the loaded configuration.
   * 
   * @param newConfigData
   *          The configuration data to activate.
   */
  @Override
  public void activate(ConfigManager.AConfigData newConfigData) {
    // The registered collection is swapped along with the config data, so it always shows the
    // active set.
    configData = (ConfigData) newConfigData;
    CollectionRegistry.getInstance().registerCollection("ExternalProcessingNodeManager.externalProcessingNodes", configData.externalProcessingNodes);
  }

  /**
   * Creates a new instance of a configuration data object to load a new set of data.
   * 
   * @return A new instance of a configuration data object.
   */
  @Override
  public ConfigManager.AConfigData createNewConfigData() {
    return new ConfigData();
  }

  @Override
  public void registerDependencies(ConfigManager manager) {
    // These managers load before this one; loadConfiguration reads the new sink, source and
    // participant configs.
    manager.register(new SourceNodeManager());
    manager.register(new SinkNodeManager());
    manager.register(new TranProfileManager());
    manager.register(new ParticipantCfgManager());
  }

  /**
   * Configuration for external processing.
   */
  public static class ConfigData extends ConfigManager.AConfigData {

    /**
     * Mapping of sourceNodeName:sinkNodeName:processingType -> ExternalProcessingNode.
     */
    private CaselessHashtable externalProcessingNodes = new CaselessHashtable();

    /**
     * Loads the external processing configuration from the DB. Each external processing node association is validated
     * against the new sink node configuration.
     * 
     * @param currentConfig
     *          The current configuration.
     * @param newConfig
     *          The new configuration.
     */
    @Override
    public void loadConfiguration(ConfigManager.ConfigSet currentConfig, ConfigManager.ConfigSet newConfig) throws Exception {
      Connection cn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      // The map is cleared so a reload holds only the rows of the current query.
      externalProcessingNodes.clear();

      SinkNodeManager.ConfigData newSinkNodeCfg = (SinkNodeManager.ConfigData) newConfig.getConfig(Config.sink_node_mgr.getKey());

      try {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareStatement("SELECT ext_proc_node, source_node, sink_node, processing_type, transaction_profile FROM tm_ext_proc_nodes");
        rs = stmt.executeQuery();

        while (rs.next()) {
          String externalProcNodeName = rs.getString(1);
          String sourceNodeName = rs.getString(2);
          String sinkNodeName = rs.getString(3);
          String processingType = rs.getString(4);
          String tranProfileName = rs.getString(5);

          // The processing type text in the table is mapped to its enum by its unique name.
          SinkNode.EExternalProcessingType configuredExternalProcType = SinkNode.EExternalProcessingType.getFromUniqueName(processingType);

          // The external processing node must be configured to perform the configured processing type
          if (!newSinkNodeCfg.isExternalProcessingNode(externalProcNodeName) ||
              !newSinkNodeCfg.performsExternalProcessingType(externalProcNodeName, configuredExternalProcType)) {
            // Any row that fails a check throws, so the whole new configuration is rejected rather
            // than loaded in part.
            throw new XTmExternalProcessingNodeConfigError(new TranmgrInvalidExternalProcessingNodeTypeConfigError(new String[] { sourceNodeName,
                sinkNodeName, processingType, externalProcNodeName }));
          } else if (newSinkNodeCfg.isExternalProcessingNode(sinkNodeName)) {
            // An associated sink may not be an external processing node itself.
            throw new XTmExternalProcessingNodeConfigError(new TranmgrInvalidExternalProcessingSinkTypeConfigError(new String[] { sourceNodeName,
                sinkNodeName, processingType, externalProcNodeName }));
          } else if (SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS.equals(configuredExternalProcType) &&
              !newSinkNodeCfg.get(sinkNodeName).isAcquirer()) {
            // Only an acquirer SinkNode may be associated with post-authorization risk analysis
            throw new XTmExternalProcessingNodeConfigError(new TranmgrInvalidExternalProcessingAssociatedSinkConfigError(new String[] { sourceNodeName,
                sinkNodeName, processingType, externalProcNodeName }));
          }

          // Key example: source "SRC1", sink "SNK1" and DCC give "SRC1:SNK1:" followed by the DCC
          // unique name; lookup ignores case.
          String key = createKey(sourceNodeName, sinkNodeName, configuredExternalProcType);
          ExternalProcessingNode externalProcessingNode = new ExternalProcessingNode(externalProcNodeName, sourceNodeName, sinkNodeName,
              configuredExternalProcType, tranProfileName);

          // A later row with the same key replaces the earlier one.
          externalProcessingNodes.put(key, externalProcessingNode);

          // In a multi-tenant environment the source, sink and external node must share one
          // participant, checked after the node is stored.
          if (SystemProperties.isMultiTenantEnvironment()) {
            validateParticipantNodeConfig(newConfig, externalProcessingNode);
          }
        }

        // Commit runs only after every row is validated; cleanup runs even when a check throws.
        JdbcManager.commit(cn, stmt, rs);
      } finally {
        JdbcManager.cleanup(cn, stmt, rs);
      }

    }

    /**
     * Validates that the external processing, sink and source are all owned by the same participant.
     * 
     * @param newConfig
     *          The new configuration to be activated.
     * @param extProcNode
     *          The external processing node that needs to be validated.
     * 
     * @throws XTmInvalidExtProcNodeParticipantConfigError
     *           When source, sink and associated external processing nodes are not owned by the same participant.
     */
    private void validateParticipantNodeConfig(ConfigManager.ConfigSet newConfig, ExternalProcessingNode extProcNode)
        throws XTmInvalidExtProcNodeParticipantConfigError {
      SinkNodeManager.ConfigData sinkNodeCfg = (SinkNodeManager.ConfigData) newConfig.getConfig(Config.sink_node_mgr.getKey());
      SourceNodeManager.ConfigData sourceNodeCfg = (SourceNodeManager.ConfigData) newConfig.getConfig(Config.source_node_mgr.getKey());
      ParticipantCfgManager.ConfigData participantCfg = (ParticipantCfgManager.ConfigData) newConfig.getConfig(Config.participant_config_manager.getKey());

      SinkNode extProcSinkNode = sinkNodeCfg.get(extProcNode.getExternalProcessingNodeName());
      SinkNode sinkNode = sinkNodeCfg.get(extProcNode.getSinkNodeName());
      SourceNode sourceNode = sourceNodeCfg.get(extProcNode.getSourceNodeName());

      // Participant IDs are compared with !=, so the check needs all three to hold the same value.
      if (sinkNode.getParticipantId() != sourceNode.getParticipantId() || sinkNode.getParticipantId() != extProcSinkNode.getParticipantId()) {
        throw new XTmInvalidExtProcNodeParticipantConfigError(sourceNode.getNodeName(), participantCfg.getParticipantName(sourceNode.getParticipantId()),
            sinkNode.getNodeName(), participantCfg.getParticipantName(sinkNode.getParticipantId()), extProcSinkNode.getNodeName(),
            participantCfg.getParticipantName(extProcSinkNode.getParticipantId()));
      }
    }

    /**
     * Creates a key from the given parameter.
     * 
     * @param sourceNode
     *          The source node.
     * @param sinkNode
     *          The sink node.
     * @param processingType
     *          The type of external processing.
     * 
     * @return A key for the given parameters.
     */
    private static String createKey(String sourceNode, String sinkNode, SinkNode.EExternalProcessingType processingType) {
      StringBuilder builder = new StringBuilder();

      builder.append(sourceNode);
      builder.append(':');
      builder.append(sinkNode);
      builder.append(':');
      builder.append(processingType.getUniqueName());

      return builder.toString();
    }

    /**
     * Returns the external processing node for the given source node name, sink node name and processing type or
     * <code>null</code> if there isn't any.
     * 
     * @param sourceNodeName
     *          The name of the source node.
     * @param sinkNodeName
     *          The name of the sink node.
     * @param processingType
     *          The type of external processing.
     * 
     * @return The external processing node or <code>null</code>.
     */
    public ExternalProcessingNode get(String sourceNodeName, String sinkNodeName, SinkNode.EExternalProcessingType processingType) {
      String key = createKey(sourceNodeName, sinkNodeName, processingType);
      // Returns null when no association exists for this source, sink and type.
      return (ExternalProcessingNode) externalProcessingNodes.get(key);
    }

  }

}
