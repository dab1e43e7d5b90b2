package belvidor.realtime.apps.tranmgr;

import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.TcpClientSapTranmgr;
import belvidor.realtime.sdk.ipc.XFailedToRegisterSap;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * NodeSapManager class to be used by Node class only.<br>
 * The NodeSapManager is resposible for the construction and disposal of the TcpClientSapTranmgr sap used by the
 * Node class. The NodeSapManager instance is managed by the ConfigManager and is activated when the configuration
 * changes.
 */
class NodeSapManager extends ConfigManager.AConfig
{
   /**
    * Null until the first activate; getSap dereferences it without a check, so it must not be
    * called before a configuration has been activated.
    */
   private ConfigData configData = null;

    // contructor
	public NodeSapManager()
	{
		super( NodeSapManager.ConfigData.class );
	}

    public TcpClientSapTranmgr getSap()
    {
        // Returns the sap of whichever ConfigData was last activated, so callers see a new sap
        // after an SSL change and the same instance when the SSL config is unchanged.
        return configData.getSap();
    }

	// <aconfig>
	protected void activate( ConfigManager.AConfigData newConfigData )
	{
		// Replaces the whole ConfigData in one assignment; the old instance's sap is disposed or
		// handed over inside activateConfiguration, not here.
		configData = (NodeSapManager.ConfigData) newConfigData;
	}
	
	protected ConfigManager.AConfigData createNewConfigData() throws Exception
	{
		return new NodeSapManager.ConfigData();
	}

	/**
	 * SSLCfgManager is registered as a dependency so its ConfigData can be looked up in the new
	 * ConfigSet during loadConfiguration.
	 */
	protected void registerDependencies( ConfigManager manager )
	{
		// -- ssl manager
		manager.register( new SSLCfgManager() );
	}
    // </aconfig>


	/**
	 * an inner class which contains the methods and fields to load, activate, and close a new configuration.
	 */
	public static class ConfigData extends ConfigManager.AConfigData
	{
        // Name of the SSL SAP configuration used for the node client sap
        private static final String SSL_SAP_CONFIG_NAME = "_TM_NODE_Transaction_Manager_CLIENT";
		private TcpClientSapTranmgr sap = null;
        private SSLManager.Config sslConfig = null;

		/**
		 * constructor
		 */
		public ConfigData()
		{
		}

		/**
		 * Loads the new configuration.
		 */
		public void loadConfiguration( ConfigManager.ConfigSet currentConfig, ConfigManager.ConfigSet newConfig ) throws Exception
		{
            // SSL Config
            SSLCfgManager.ConfigData newSSLCfgManagerData = (SSLCfgManager.ConfigData) newConfig.getConfig( Config.ssl_config_manager.getKey() );
            // Only the SSL settings are captured at load time; the sap itself is built later in
            // activateConfiguration.
            SSLManager.SSLConfig newSSLConfig = newSSLCfgManagerData.getLoadedConfig();
            // A null result means no SSL settings exist under this name, and the sap is then built
            // as a plain TCP client.
            sslConfig = newSSLConfig.getSapSSLConfig( SSL_SAP_CONFIG_NAME );
		}

		/**
		 * Activates the current configuration.
		 */
		public EventRecordBag activateConfiguration( ConfigManager.ConfigSet oldConfig, ConfigManager.ConfigSet newConfig )
		{
			// -- compaire the ssl sap config with the old sap config, only make changes if necessary
			if (oldConfig != null)
			{
				// The previous ConfigData owns the live sap; it is either disposed or its sap is
				// taken over, so exactly one ConfigData holds the sap afterwards.
				NodeSapManager.ConfigData oldNodeSapConfig = (NodeSapManager.ConfigData) oldConfig.getConfig( Config.node_sap_manager.getKey() );
				// Only a change in SSL settings causes the connection to be torn down and rebuilt;
				// an unchanged config keeps the existing sap and its connection.
				if (!isSapConfigEqual( oldNodeSapConfig ))
				{
					// -- detect change - dispose old sap
					oldNodeSapConfig.disposeSap();

					// construct sap
					sap = constructSap();
				}
				else
				{
					// -- copy the old data
					sap = oldNodeSapConfig.sap;
				}
			}
			else
			{
				// construct sap
				sap = constructSap();
			}

        	// Always returns null, so no events are reported for an activation.
        	return null;
		}

		/**
		 * TcpClientSapTranmgr getter
		 */
		TcpClientSapTranmgr getSap()
		{
			return sap;
		}

        /**
		 * SSL config getter
		 */
		SSLManager.Config getSapSSLConfig()
		{
			return sslConfig;
		}

		/**
		 * Constructs the appropriate Sap.
		 */
		private TcpClientSapTranmgr constructSap() throws XSoftwareFailure
		{
			// Node's queue must exist before the sap is built, because the sap delivers its events
			// to that queue.
			Queue nodeQueue = Node.getQueue();
			if (nodeQueue == null)
				throw new XSoftwareFailure( "The node processor Queue instance should not be null." );

			// -- construct the sap
			TcpClientSapTranmgr sap = new TcpClientSapTranmgr( "Node Client Sap", nodeQueue, null, null, 0, true );
            // The sap is created before SSL registration, so a registration failure leaves a
            // constructed sap that is not returned to the caller.
            try
            {
                // -- configure the sap for ssl if required
                if (sslConfig != null)
                    SSLManager.register( sap, sslConfig );

                return sap;
            }
            catch (XFailedToRegisterSap e)
            {
                // Error registering the SSL configuration
                this.sap = null;

                // Wrapped so the caller sees a software failure; on this path the ConfigData holds
                // no sap.
                throw new XSoftwareFailure( "Transaction Manager Node client SAP could not be registered for SSL", e );
            }
		}

		/**
		 * Closes the old sap to make way for the new one.
		 */
		private void disposeSap()
		{
			// Guards against disposing twice or disposing a ConfigData whose sap was never built.
			if (sap == null)
				return;

			// -- remove sap from the sslmanger
			SSLManager.removeSSLConfig( sap );
			// SSL state is removed from SSLManager before the sap is closed, so no SSL entry
			// remains keyed to a closed sap.
			SSLManager.removeSSLContextContainer( sap );

			// -- close the sap
			sap.close();
			// Cleared so that a second disposeSap call does nothing.
			sap = null;
		}

		/**
		 * compaires the sap configuration represented by this ConfigData instance with the sap configuration
		 * represented by the given paramater object
		 * @param	otherConfigData ConfigData instance to compair the sap configration with
		 * @return	true if ssl configs are equal, false if they are not.
		 */
		private boolean isSapConfigEqual( NodeSapManager.ConfigData otherConfigData )
		{
			// -- get ssl configs
			SSLManager.Config otherSapSSLConfig = otherConfigData.getSapSSLConfig();
			// Both null means neither side uses SSL, which counts as equal; exactly one null
			// counts as different.
			SSLManager.Config thisSapSSLConfig = getSapSSLConfig();

			// -- compaire
			if ((thisSapSSLConfig != null) && (otherSapSSLConfig == null))
				return false;
			if ((thisSapSSLConfig == null) && (otherSapSSLConfig != null))
				return false;
			if ((thisSapSSLConfig == null) && (otherSapSSLConfig == null))
				return true;

			// Both sides are non-null here, so equivalentTo is never called on a null value.
			return thisSapSSLConfig.equivalentTo( otherSapSSLConfig );
		}
	}
}
