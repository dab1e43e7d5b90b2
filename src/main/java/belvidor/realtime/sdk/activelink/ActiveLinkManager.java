package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * The ActiveLinkManager class provides a static interface to ActiveLink
 * configurations.
 */
public class ActiveLinkManager
{
    // Package data:
    //-------------------------------------------------------------------

    /** Data common to all static methods */
    private static ConfigManager        config_mgr        = null;
    /**
     * This stays null if static initialization fails; the error is only logged, so later calls can
     * fail with a NullPointerException.
     */
    private static ActiveLinkConfigManager active_link_mgr = null;

    /** Initialize static data */
    static
    {
        try
        {
            config_mgr        = new ConfigManager();
            active_link_mgr = (ActiveLinkConfigManager)config_mgr.getConfig(new ActiveLinkConfigManager());
        }
        catch(Exception e)
        {
            EventRecorder.recordEvent(e);
            System.out.println("Error initializing ActiveLink Manager:");
            e.printStackTrace();
        }
    }

    // Static interface:
    //-------------------------------------------------------------------

    /** Sets the config manager used by this class. */
    public static void registerConfigurations(ConfigManager config_mgr)
    {
        // Only the field is replaced; active_link_mgr is not loaded again from the new manager.
        ActiveLinkManager.config_mgr = config_mgr;
    }

    /** Returns the <code>ActiveLinkConfigManager</code> being used by ActiveLink. */
    public static ActiveLinkConfigManager getStaticConfiguration()
    {
        return active_link_mgr;
    }

    /**
     * INTERNAL USE ONLY
     */
    static void activateStaticConfiguration(ActiveLinkConfigManager activated_configuration, ConfigManager.AConfigData new_config_data)
    {
        // When the configuration passed in is already the current one, it is not activated a
        // second time.
        if(activated_configuration == active_link_mgr)
            return;

        active_link_mgr.activate(new_config_data);
    }
}
