/*
 * Holds the transaction manager's configuration managers and caches as static fields that other
 * classes reach directly, such as the transaction cache used to create and update transactions.
 * Every field stays null until registerConfigurations assigns it, so the lookups here assume
 * registration has already run. registerConfigurations fills the managers in a fixed sequence
 * because some depend on others being loaded first. refresh replaces only the transaction cache
 * and the pin manager, leaving the registered managers in place.
 */
package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.apps.tranmgr.authorizers.IssuerAuthorizersFactory;
import belvidor.realtime.apps.tranmgr.card.DCCBinConfigurationManager;
import belvidor.realtime.apps.tranmgr.emv.EmvSchemeFactory;
import belvidor.realtime.apps.tranmgr.tbp.TransactionCountManager;
import belvidor.realtime.apps.tranmgr.tranprofile.TranProfileManager;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Contains the TranMgr's configuration caches.
 */
public class Config {

    /** The Acquirer manager. */
    public static AcquirerManager acquirer_mgr = null;
    /** The Card Acceptor manager */
    public static CardAcceptorManager card_acceptor_mgr = null;
    /**
     * Like most managers below, this is assigned only in registerConfigurations and reads as null
     * before that call.
     */
    public static CardsConfigurationManager cards_config_mgr = null;

    public static CurrencyConfigManager currency_config_mgr = null;
    /** The DCC Bin Config manager */ 
    public static DCCBinConfigurationManager dcc_bin_config_mgr = null;
    public static DCCConfigManager dcc_config_mgr = null;
    /**
     * Reversal handling calls setSurcharges on this manager while it initializes the sink node
     * details of a new transaction.
     */
    public static SurchargeStateManager surcharge_state_mgr = null;
    public static SinkNodeFieldMapperManager sink_node_field_mapper_mgr = null;
    public static RouteManager route_mgr = null;
    public static SourceNodeManager source_node_mgr = null;
    public static SinkNodeManager sink_node_mgr = null;
    public static SinkNodeGroupManager sink_node_grp_mgr = null;
    public static ReconEntityManager recon_entity_mgr = null;
    public static ControlNodeManager control_node_mgr = null;
    public static ExternalProcessingNodeManager external_proc_node_mgr = null;
        
    public static TranProfileManager tran_profile_mgr = null;
    public static TransactionCountManager tran_count_mgr = null;
    
    /** Handles transaction caching. */
    public static TranCache tran_cache = null;
    /** Caches pin blocks on behalf of a bank. */
    public static CryptoPinManager crypto_pin_mgr = null;
    
    /**
     * Filled from a ConfigManager lookup, like the other factories and managers in this group.
     */
    public static EmvSchemeFactory emv_scheme_factory = null;
    public static IssuerAuthorizersFactory issuer_authorizers_factory = null;
    public static CryptoCfgManager crypto_cfg_manager = null;
    public static CutoverManager cutover_manager = null;
    public static EncryptionManager encryption_manager = null;
    
    public static ActiveLinkConfigManager active_link_config_manager = null;
    public static SSLCfgManager ssl_config_manager = null;
    public static ParticipantCfgManager participant_config_manager = null;

    
    public static NodeSapManager node_sap_manager = null;
    /**
     * Supplies the server ID that is written on a transaction when its sink node is set to send
     * the server ID in the switch key.
     */
    public static ServerIDManager server_id_manager = null;

    /*********************************** SINK NODE ******************************/
    


    /**
     * Gets a node by its name (could be a sink or source node).
     * @return
     *            the node or, if the specified node is not found, null.
     */
    public static Node getNodeByName(String name) {
        
        // Sink nodes are searched first, so a sink node wins over a source node with the same
        // name.
        Node node = sink_node_mgr.get(name);
        if (node == null) {        
            // Reached only on a sink miss; if the source manager also has no match, the method
            // returns null.
            node = source_node_mgr.get(name);
        }
        return node;
    }
    
    
    
    /*********************************** CONFIGURING *****************************************/
    

    public static void prefetch() throws Exception {
    }
    
    
    
    /**
     * Updates the Tran Manager's configuration caches.
     * @throws Exception if an error occurs refreshing the cache.
     */
    public static void refresh() throws Exception {

        // Re-creates the transaction caches
        TranCache old_tran_cache = tran_cache;
        // The new cache is activated with the old one before it is published; on the first refresh
        // the old cache is null.
        TranCache new_tran_cache = new TranCache();
        new_tran_cache.activate(old_tran_cache);
        // The field is switched to the new cache before the old one is cleared, so readers of
        // tran_cache are never handed a cleared cache.
        tran_cache = new_tran_cache;
        if (old_tran_cache != null) {
            // Runs only after a previous cache existed; the first refresh skips the clear.
            old_tran_cache.clear();
        }

        // A fresh pin manager replaces the old one, dropping any pin blocks it had cached.
        crypto_pin_mgr = new CryptoPinManager();
    }
    
    
	/*
     * @param config_manager - manager to register the configs with
     */
    static void registerConfigurations(ConfigManager config_manager) {
    
        /*
         * some may have dependencies and they need to be loaded in the correct order
         */
        ssl_config_manager = (SSLCfgManager) config_manager.getConfig(new SSLCfgManager());
        // Each manager is passed to getConfig as a new instance, and the returned object, cast to
        // the manager type, is what gets stored.
        acquirer_mgr = (AcquirerManager) config_manager.getConfig(new AcquirerManager());
        // The route manager instance comes from RouteManagerFactory rather than a direct
        // constructor call.
        route_mgr = (RouteManager) config_manager.getConfig(RouteManagerFactory.getRouteManagerInstance());
        control_node_mgr = (ControlNodeManager) config_manager.getConfig(new ControlNodeManager());
        external_proc_node_mgr = (ExternalProcessingNodeManager) config_manager.getConfig(new ExternalProcessingNodeManager());
        cutover_manager = (CutoverManager) config_manager.getConfig(new CutoverManager());
        encryption_manager = (EncryptionManager) config_manager.getConfig(new EncryptionManager());
        active_link_config_manager = (ActiveLinkConfigManager) config_manager.getConfig(new ActiveLinkConfigManager());
        tran_count_mgr = (TransactionCountManager) config_manager.getConfig(new TransactionCountManager());
        dcc_bin_config_mgr = (DCCBinConfigurationManager) config_manager.getConfig(new DCCBinConfigurationManager());
        dcc_config_mgr = (DCCConfigManager) config_manager.getConfig(new DCCConfigManager());
        currency_config_mgr = (CurrencyConfigManager) config_manager.getConfig(new CurrencyConfigManager()); 
        node_sap_manager = (NodeSapManager) config_manager.getConfig(new NodeSapManager());
        server_id_manager = (ServerIDManager) config_manager.getConfig(new ServerIDManager());
        cards_config_mgr = (CardsConfigurationManager) config_manager.getConfig(new CardsConfigurationManager()); 
        card_acceptor_mgr  = (CardAcceptorManager) config_manager.getConfig(new CardAcceptorManager());
        surcharge_state_mgr  = (SurchargeStateManager) config_manager.getConfig(new SurchargeStateManager());
        sink_node_field_mapper_mgr = (SinkNodeFieldMapperManager) config_manager.getConfig(new SinkNodeFieldMapperManager());
        emv_scheme_factory = (EmvSchemeFactory) config_manager.getConfig(new EmvSchemeFactory());
        issuer_authorizers_factory = (IssuerAuthorizersFactory) config_manager.getConfig(new IssuerAuthorizersFactory());
        source_node_mgr = (SourceNodeManager) config_manager.getConfig(new SourceNodeManager());
        // Registered after the source node manager; getNodeByName needs both managers set before
        // it can be used.
        sink_node_mgr = (SinkNodeManager) config_manager.getConfig(new SinkNodeManager());
        sink_node_grp_mgr = (SinkNodeGroupManager) config_manager.getConfig(new SinkNodeGroupManager());        
        // The recon entity manager is the last one registered ahead of the crypto configuration.
        recon_entity_mgr = (ReconEntityManager) config_manager.getConfig(new ReconEntityManager());        
        
        // Crypto is registered after SourceNodeManager and SinkNodeManager
        crypto_cfg_manager = (CryptoCfgManager) config_manager.getConfig(CryptoManager.getStaticConfiguration());

        // Configured after registering the crypto configuration
        tran_profile_mgr = (TranProfileManager) config_manager.getConfig(new TranProfileManager());

        // The participant configuration is registered last, after the transaction profile manager.
        participant_config_manager = (ParticipantCfgManager) config_manager.getConfig(new ParticipantCfgManager());
    }

}
