package belvidor.realtime.apps.remotemonitor;

import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.events.RemoteMonitorConfigurationError;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;

/**
 * The <i>RemoteMonitorManager</i> manages the {@link ConfigData} object.
 *
 * <p>
 * The host and port are read from the <i>PropertiesManager</i> in the <i>loadConfiguration</i>
 * method of the embedded <i>ConfigData</i> class.
 * <p>
 * The <i>activateConfiguration</i> method closes the server SAP when the host or port changed
 * and starts a new one when none is running.
 */
public class RemoteMonitorManager extends ConfigManager.AConfig {
    /** The app queue. */
    private Queue app_event_q = null;
    
    /** The Sap. */
    private TcpServerSap sap = null;

    /** The SAP name. */
    private static final String SAP_NAME = "Remote Monitor Server Sap";

    /** The maximum connections to the sockets. */
    private static final int MAX_CONNECTIONS = 200;
    
    /**
     * Constructor.
     *
     * @param event_q the app event queue
     */
    public RemoteMonitorManager(Queue event_q) {
        super(ConfigData.class);
        this.app_event_q = event_q;
    }

    /**
     * Retrieve SAP.
     * @return SAP (may be
     *         <b>null</b> if no connections were configured).
     */
    public TcpServerSap getSap() {
        return this.sap;
    }

    /**
     * Activate the configuration in the {@link ConfigData} instance.
     * @param new_config_data the new configuration data instance.
     */
    @Override
    protected void activate(ConfigManager.AConfigData new_config_data) {
        // do nothing
    }

    /**
     * Create a new {@link ConfigData} instance.
     * @return new <i>ConfigData</i> instance
     * @throws Exception if an exception occurred when executing the
     *             method.
     */
    @Override
    protected ConfigManager.AConfigData createNewConfigData() throws Exception {
        // Create a new configuration data instance
        return this.new ConfigData();
    }

    /**
     * The <i>ConfigData</i> instance.
     */
    private class ConfigData extends ConfigManager.AConfigData {
        /** The IP address. */
        private String ip_address;
        /** The socket port number. */
        private String port;

        /**
         * @see belvidor.realtime.sdk.util.ConfigManager.AConfigData#activateConfiguration(belvidor.realtime.sdk.util.ConfigManager.ConfigSet, belvidor.realtime.sdk.util.ConfigManager.ConfigSet)
         */
        @Override
        public EventRecordBag activateConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) {
            EventRecordBag er_bag = null;
            String current_ip_address = null;
            String current_port = null;

            if (current_config != null) {
                ConfigData current_config_data = (ConfigData)current_config.getConfig(ConfigData.class);
                current_ip_address = current_config_data.ip_address;
                current_port = current_config_data.port;
            }

            // When the host or port is missing, a configuration error is returned and the running
            // server is left as it is.
            if (this.ip_address == null || this.port == null) {
                er_bag = new EventRecordBag();
                er_bag.addEventRecord(new RemoteMonitorConfigurationError(new String[] {this.ip_address, this.port}));
                return er_bag;
            }
            
            // A changed host or port, or the first load when there is no current configuration,
            // closes the running server so a new one is bound below.
            if (!this.ip_address.equals(current_ip_address) || !this.port.equals(current_port)) {
                if (RemoteMonitorManager.this.sap != null) {
                    RemoteMonitorManager.this.sap.close();
                    RemoteMonitorManager.this.sap = null;
                }
            }
            
            // When the address is unchanged and a server is running, it is reused; a new one
            // starts only when none is open.
            if (RemoteMonitorManager.this.sap == null) {
                // A port that is not a whole number makes parseInt throw here, after any earlier
                // server has been closed.
                RemoteMonitorManager.this.sap = new TcpServerSap(SAP_NAME, RemoteMonitorManager.this.app_event_q, null, false, MAX_CONNECTIONS, this.ip_address, Integer.parseInt(this.port));
                RemoteMonitorManager.this.sap.start();
            }
            return er_bag;
        }

        /**
         * @see belvidor.realtime.sdk.util.ConfigManager.AConfigData#loadConfiguration(belvidor.realtime.sdk.util.ConfigManager.ConfigSet, belvidor.realtime.sdk.util.ConfigManager.ConfigSet)
         */
        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception {
            Object properties_mgr_key = PropertiesManager.getInstance().getKey();
            PropertiesManager.ConfigData new_properties_mgr = (PropertiesManager.ConfigData)new_config.getConfig(properties_mgr_key);
         
            // Both values are read on every load and checked only when the configuration is
            // activated.
            this.ip_address = new_properties_mgr.getReqOrCurrResyncableProperty("belvidor.env.remote_tracing.host");
            this.port = new_properties_mgr.getReqOrCurrResyncableProperty("belvidor.env.remote_tracing.port");
        }
        
        
    }
}
