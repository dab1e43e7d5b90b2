package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 *
 *
 * Configuration manager that loads and activates the SSL configuration.
 *
 */
public class SSLCfgManager extends ConfigManager.AConfig
{
    /*
     * Instance variables
     */
    private ConfigData config_data = null;

    /*
     * Public constructor
     */
    public SSLCfgManager()
    {
        // initialize ConfigManager with ConfigData class
        super(ConfigData.class);
    }

    /**
     * Activate()
     */
    @Override
    protected void activate(ConfigManager.AConfigData new_config_data)
    {
        // The cast is safe because createNewConfigData only produces ConfigData instances.
        this.config_data = (ConfigData)new_config_data;
    }


    /**
     * createNewConfigData
     * @return New ConfigData
     * @throws Exception
     */
    @Override
    protected ConfigManager.AConfigData createNewConfigData() throws Exception
    {
        return new ConfigData();
    }


    /*
     * ConfigData class containing the config details and doing the specialised loading/activation of
     * configuration
     */
    public final static class ConfigData extends ConfigManager.AConfigData
    {
        private SSLManager.SSLConfig current_ssl_config;

        @Override
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config) throws Exception
        {
            // The SSL configuration is loaded from SSLManager; both ConfigSet arguments are
            // ignored.
            current_ssl_config = SSLManager.loadSSLConfiguration();
        }

        @Override
        public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config)
        {
            EventRecordBag er = new EventRecordBag();
            // Activation always returns an empty bag, so it never reports events of its own; any
            // failure would surface only as an exception.
            SSLManager.activateSSLConfiguration(current_ssl_config);
            return er;
        }

        public SSLManager.SSLConfig getLoadedConfig()
        {
            return current_ssl_config;
        }
    }
}
