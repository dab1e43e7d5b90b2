package belvidor.realtime.sdk.activelink;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.env.customclasses.XCustomClassNotFound;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ActiveLinkContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkCouldNotStart;
import belvidor.realtime.sdk.eventrecorder.events.ActiveLinkIgnoredMessageHandlers;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.XEncryptionKeyError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Manages the active/active link configuration loaded from the database and the active links created from it.
 */
public class ActiveLinkConfigManager extends ConfigManager.AConfig {

  private ConfigData config_data = null;

  public static final String SAF_Q = "Store-and-Forward";

  public static final String STATE_Q = "State Update";

  /**
   * Custom class category used for configuring the Active/Active message handlers.
   */
  public static final String CUSTOM_CLASS_CATEGORY = "ACTIVE/ACTIVE HANDLER";

  /**
   * Custom class parameter name used for configuring an application name as used in the Active/Active links database
   * (assumed Aplication=Entity name)
   */
  public static final String CUSTOM_CLASS_PARAMETER_APP_NAME = "app_name";

  /**
   * Custom class parameter name used for configuring a message type.
   */
  public static final String CUSTOM_CLASS_PARAMETER_MSG_TYPE = "msg_type";

  /**
   * Value that can be specified in {@link #CUSTOM_CLASS_PARAMETER_APP_NAME} to indicate that the handler must handle
   * messages for all applications. SDK-wide message handlers are overridden by handlers specified for individual
   * application names.
   */
  public static final String CUSTOM_CLASS_ALL_APP_NAME_INDICATOR = "SDK";

  public ActiveLinkConfigManager() {
    super(ConfigData.class);
  }

  public static QueueConfiguration[] getAllQueueConfigurations() throws Exception {
    return ConfigData.getAllQueueConfigurations();
  }

  /**
   * Returns the active/active link configuration for the specified application.
   * 
   * @param application
   *          that the configuration must apply to.
   * @return the {@link belvidor.realtime.sdk.activelink.ActiveLinkConfigManager.ActiveLinkConfig} for the specified
   *         application, or null if there is none.
   */
  public ActiveLinkConfig getConfig(String application) {
    // Throws NullPointerException before activate has installed config data, or when application
    // is null.
    return config_data.get(application);
  }

  /**
   * Returns the link between the current application and the specified application, allowing access to the active/active
   * link methods specified in the {@link belvidor.realtime.sdk.activelink.ActiveLink} class.
   * 
   * @param application
   *          that the active/active link will be linked to.
   * @return the {@link belvidor.realtime.sdk.activelink.ActiveLink} class that manages the specified link.
   * @throws belvidor.realtime.sdk.activelink.XMissingActiveLinkConfiguration
   *           if there is no active/active link for the specified application.
   */
  public ActiveLink getActiveLink(String application) throws XBelvidor {
    return config_data.getActiveLink(application);
  }

  /**
   * Terminates the active/active link between the current application and the link application. All the
   * resources associated with the active/active link are freed. To restart the active/active link, it
   * will have to be reacquired via a call to {@link #getActiveLink(String)}.<BR>
   * <BR>
   * This call has no effect if the specified application has no active/active link.
   * 
   * @param application
   *          that the specified link will be for.
   * @return a <CODE>boolean</CODE> indicating whether an active/active link was found and removed.
   */
  public boolean removeActiveLink(String application) {
    // Unlike the other accessors, this one tolerates config data that has not been activated yet,
    // and then reports that nothing was removed.
    return ((config_data == null) ? false : config_data.removeActiveLink(application));
  }

  /**
   * Returns a list of all the applications that are acting as link partners in active/active links. <BR>
   * <BR>
   * NULL is returned if the current application does not participate in any active/active links.
   * 
   * @return String[] listing all the active/active link partner names.
   */
  public String[] getAllActiveLinkApplications() {
    return config_data.getAllApplications();
  }

  /**
   * Gets the configuration for the active/active link whose client side must be managed by the current application.
   * 
   * @param application
   *          name of the application at the other end of the active/active link.
   * @return the configuration for the active/active link mentioned above, or null if there is none.
   */
  public ClientConnectionConfiguration getClientConnectionConfiguration(String application) {
    ActiveLinkConfig config = config_data.get(application);

    if (config != null) {
      return config.getClientConnectionConfig();
    } else {
      return null;
    }
  }

  /**
   * Gets the configuration for the active/active link whose server side must be managed by the current application.
   * 
   * @param application
   *          name of the application at the other end of the active/active link.
   * @return the configuration for the active/active link mentioned above, or null if there is none.
   */
  public ServerConnectionConfiguration getServerConnectionConfiguration(String application) {
    ActiveLinkConfig config = config_data.get(application);

    if (config != null) {
      return config.getServerConnectionConfig();
    } else {
      return null;
    }
  }

  /**
   * Gets the network server associated with the active/active link.
   * 
   * @param application
   *          name of the application at the other end of the active/active link.
   * @return the name of the network server that is configured in the active/active database, or null if there is none.
   */
  public String getServerName(String application) {
    ActiveLinkConfig config = config_data.get(application);

    if (config != null) {
      return config.getServerName();
    } else {
      return null;
    }
  }

  /**
   * Gets the nr of the network server associated with the active/active link.
   * 
   * @param application
   *          name of the application at the other end of the active/active link.
   * @return the nr of the network server that is configured in the active/active database, or -1 if there is none.
   */
  public int getServerNr(String application) {
    ActiveLinkConfig config = config_data.get(application);

    if (config != null) {
      return config.getServerNr();
    } else {
      return -1;
    }
  }

  public void activate(ConfigManager.AConfigData new_config_data) {
    // Install the new data before handing it to the static manager, so that lookups made through
    // this instance see the new configuration.
    config_data = (ConfigData) new_config_data;
    ActiveLinkManager.activateStaticConfiguration(this, new_config_data);
  }

  public ConfigManager.AConfigData createNewConfigData() throws Exception {
    return new ConfigData();
  }

  protected void registerDependencies(ConfigManager manager) {
    manager.register(new SSLCfgManager());
  }

  public static class ConfigData extends ConfigManager.AConfigData {
    private CaselessHashtable active_links = new CaselessHashtable();
    private CaselessHashtable link_configs = new CaselessHashtable();

    private AMessageEncryptor message_encryptor = null;

    public EventRecordBag activateConfiguration(ConfigManager.ConfigSet old_config, ConfigManager.ConfigSet new_config) {
      EventRecordBag er_bag = new EventRecordBag();

      CaselessHashtable old_active_links = null;
      CaselessHashtable old_active_link_configs = null;
      AMessageEncryptor old_message_encryptor = null;

      if (old_config != null) {
        // Looks up the previous ConfigData through the key registered by the static manager, so
        // the old links and encryptor can be reused or released.
        Object active_link_cfg_mgr_key = ActiveLinkManager.getStaticConfiguration().getKey();
        ConfigData old_active_link_cfg_mgr = (ConfigData) old_config.getConfig(active_link_cfg_mgr_key);
        old_active_links = old_active_link_cfg_mgr.active_links;
        old_active_link_configs = old_active_link_cfg_mgr.link_configs;
        old_message_encryptor = old_active_link_cfg_mgr.message_encryptor;
      }

      // register active links
      // remove disenfranchised
      // re-create active links affected by resync

      if (old_active_links != null) {
        // Each old link is kept, replaced or closed depending on whether its entity still has a
        // config in the new data. New entities are handled in the loop below.
        Enumeration old_links_enum = old_active_links.elements();
        while (old_links_enum.hasMoreElements()) {
          ActiveLink old_active_link = (ActiveLink) old_links_enum.nextElement();
          String entity_name = old_active_link.getEntityName();
          ActiveLinkConfig old_link_config = (ActiveLinkConfig) old_active_link_configs.get(entity_name);
          ActiveLinkConfig new_link_config = (ActiveLinkConfig) link_configs.get(entity_name);
          if (new_link_config == null) {
            // The active link is no longer valid. Close it.
            old_active_link.close();
            continue;
          }

          try {
            // A link whose thread has already started is resynced in place, so it is not torn
            // down. A link that was never started (getActiveLink starts it lazily) is closed and
            // rebuilt from the new config.
            if (old_active_link.getState() != Thread.State.NEW) {
              old_active_link.processResync(new_link_config);
              active_links.put(entity_name, old_active_link);
            } else {
              // Thread never started so it is ok to close it and create a new one.
              old_active_link.close();
              active_links.put(entity_name, new ActiveLink(new_link_config));
            }
          } catch (Exception e) {
            er_bag.addEventRecord(new ActiveLinkCouldNotStart(new AContext[] { new ActiveLinkContext(entity_name),
                new ApplicationContext(App.getName()), new ExceptionContext(e) }));
          }
        }
      }

      Enumeration new_link_config_enum = link_configs.keys();
      while (new_link_config_enum.hasMoreElements()) {
        String entity_name = (String) new_link_config_enum.nextElement();

        // Entities that still had an active link were handled in the loop above, either resynced,
        // rebuilt or reported. This skips them so a second ActiveLink is not created for them.
        if (old_config != null && old_active_links.get(entity_name) != null) {
          continue;
        }

        ActiveLinkConfig new_link_config = (ActiveLinkConfig) link_configs.get(entity_name);

        try {
          active_links.put(entity_name, new ActiveLink(new_link_config));
        } catch (Exception e) {
          er_bag.addEventRecord(new ActiveLinkCouldNotStart(new AContext[] { new ActiveLinkContext(entity_name),
              new ApplicationContext(App.getName()), new ExceptionContext(e) }));
        }
      }

      // The old encryptor is closed only after every link has been moved to the new configuration.
      if (old_message_encryptor != null) {
        old_message_encryptor.close();
      }

      return er_bag;
    }

    /**
     * Gets the entity names of the active links. Only the application name is used.
     * 
     * @return the entity names of the active links.
     */
    @SuppressWarnings("unchecked")
    public Collection<String> getActiveLinkNames() throws Exception {
      // We can only currently configure one entity name via the
      // application name
      ArrayList<String> active_link_names = new ArrayList();
      // Only one entity name can be configured, and it comes from the application name.
      active_link_names.add(App.getName());
      return active_link_names;
    }

    @SuppressWarnings("unchecked")
    public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
        throws Exception {
      Connection cn = null;
      CallableStatement stmt = null;
      ResultSet rs = null;

      Collection<String> active_link_names = getActiveLinkNames();

      // Returning null here skips loading, and this manager then has no link configs.
      if (active_link_names == null) {
        return;
      }

      try {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareCall("{call aa_get_lnk_cfg(?)}");

        for (String active_link_name : active_link_names) {
          if (active_link_name == null) {
            continue;
          }
          stmt.setString(1, active_link_name);
          rs = stmt.executeQuery();

          if (rs.next()) {
            // The encryptor is created once per ConfigData and is shared by the SAF and State
            // queues of every link found. It is only created when at least one link row exists.
            if (message_encryptor == null) {
              try {
                message_encryptor = AMessageEncryptor.newMessageEncryptor();
              } catch (XEncryptionKeyError e) {
                // handle the exception and throw something more meaningfull.
                throw new XEncryptionKeyError("Error in communication with Certificate Manager.", e);
              }
            }

            String server_name = rs.getString(1);
            int server_nr = rs.getInt(2);
            String client_data = rs.getString(3);
            String server_data = rs.getString(4);
            // A value of 1 in column 5 enables leadership election. Any other value disables it.
            boolean leadership_election = (rs.getInt(5) == 1);
            int leadership_notification_freq = rs.getInt(6);
            int leadership_vote_timeout = rs.getInt(7);
            int leadership_vote_repeat_limit = rs.getInt(8);
            int lost_leadership_timeout = rs.getInt(9);
            int leadership_startup_delay = rs.getInt(10);
            long local_redirect_timeout = rs.getLong(11);

            QueueConfiguration client_saf_queue = getQueueConfiguration(active_link_name, SAF_Q);
            QueueConfiguration client_state_queue = getQueueConfiguration(active_link_name, STATE_Q);
            client_saf_queue.setMessageEncryptor(message_encryptor);
            client_state_queue.setMessageEncryptor(message_encryptor);

            Hashtable<String, String> params = getActiveActiveParameters(active_link_name);
            // Handlers are looked up by the current application's name, not by active_link_name.
            // At present these are the same, because getActiveLinkNames returns only
            // App.getName().
            Hashtable<String, AActiveActiveMsgHandler> handlers = getActiveActiveMessageHandlers(App.getName());
            LeadershipElectionConfiguration leadership_config = new LeadershipElectionConfiguration(
                leadership_election, leadership_notification_freq, leadership_vote_timeout,
                leadership_vote_repeat_limit, lost_leadership_timeout, leadership_startup_delay);

            // This relies on SSLCfgManager being registered as a dependency in
            // registerDependencies, so that its data is present in new_config.
            SSLCfgManager.ConfigData ssl_cfg_manager_data = (SSLCfgManager.ConfigData) new_config
                .getConfig(SSLCfgManager.ConfigData.class);
            ActiveLinkConfig link_config = new ActiveLinkConfig(active_link_name, server_name, server_nr, client_data,
                client_saf_queue, client_state_queue, local_redirect_timeout, server_data, leadership_config, params,
                handlers, ssl_cfg_manager_data.getLoadedConfig());

            link_configs.put(active_link_name, link_config);

          }
        }

        // commit receives only the last ResultSet. Earlier ones are replaced when the loop
        // reassigns rs.
        JdbcManager.commit(cn, stmt, rs);
      } catch (Exception e) {
        // On any failure the encryptor created by this load is closed before the exception
        // propagates. The field still holds the closed instance afterwards.
        if (message_encryptor != null) {
          message_encryptor.close();
        }

        throw e;
      } finally {
        JdbcManager.cleanup(cn, stmt, rs);
      }
    }

    public ActiveLinkConfig get(String application) {
      if (application == null)
        throw new NullPointerException();

      return (ActiveLinkConfig) link_configs.get(application);
    }

    public ActiveLink getActiveLink(String application) throws XBelvidor {
      if (application == null)
        throw new NullPointerException("Application name required.");

      ActiveLink active_link = (ActiveLink) active_links.get(application);
      if (active_link != null) {
        // The link thread is started lazily on first request. Later calls return the already
        // running link without restarting it.
        if (active_link.getState() == Thread.State.NEW) {
          active_link.start();
        }

        return active_link;
      }

      throw new XMissingActiveLinkConfiguration(new ActiveLinkContext(application), new ApplicationContext(App
          .getName()));
    }

    public boolean removeActiveLink(String application) {
      if (application == null)
        throw new NullPointerException();

      ActiveLink active_link = (ActiveLink) active_links.remove(application);

      if (active_link == null) {
        return false;
      }

      active_link.close();

      return true;
    }

    public String[] getAllApplications() {
      // When no links are configured this returns null, not an empty array. Callers must check for
      // null.
      if (link_configs.size() == 0) {
        return null;
      }

      Enumeration<String> keys = link_configs.keys();
      String app_names[] = new String[link_configs.size()];

      for (int i = 0 ; keys.hasMoreElements() ; i += 1) {
        app_names[i] = keys.nextElement();
      }

      return app_names;
    }

    public static QueueConfiguration[] getAllQueueConfigurations() throws Exception {
      Connection cn = null;
      CallableStatement stmt = null;
      ResultSet rs = null;

      try {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareCall("{call aa_get_all_msg_q_cfg}");
        rs = stmt.executeQuery();

        Vector<QueueConfiguration> v = new Vector<QueueConfiguration>();
        while (rs.next()) {
          // timeout period coded in seconds in the database
          v.addElement(new QueueConfiguration(rs.getInt(1), rs.getInt(2), rs.getInt(3) * 1000, rs.getInt(4), rs
              .getInt(5), rs.getInt(6), rs.getInt(7)));
        }

        JdbcManager.commit(cn, stmt, rs);

        QueueConfiguration[] array = new QueueConfiguration[v.size()];
        v.copyInto(array);
        return array;
      } finally {
        JdbcManager.cleanup(cn, stmt, rs);
      }
    }

    private QueueConfiguration getQueueConfiguration(String application, String queue_name) throws SQLException,
        XBelvidor {
      Connection cn = null;
      CallableStatement stmt = null;
      ResultSet rs = null;

      try {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareCall("{call aa_get_msg_q_cfg(?,?)}");
        stmt.setString(1, application);
        stmt.setString(2, queue_name);
        rs = stmt.executeQuery();

        if (rs.next()) {
          // timeout period coded in seconds in the database

          QueueConfiguration config = new QueueConfiguration(rs.getInt(1), rs.getInt(2), rs.getInt(3) * 1000, rs
              .getInt(4), rs.getInt(5), rs.getInt(6), rs.getInt(7));

          JdbcManager.commit(cn, stmt, rs);

          return config;
        } else {
          // A missing queue row is fatal for the link. It propagates out of loadConfiguration, so
          // no link is configured.
          throw new XMissingActiveLinkQueueConfiguration(new ActiveLinkContext(application), new ApplicationContext(App
              .getName()), queue_name);
        }
      } finally {
        JdbcManager.cleanup(cn, stmt, rs);
      }
    }

    private Hashtable<String, String> getActiveActiveParameters(String application) throws SQLException {
      Connection cn = null;
      CallableStatement stmt = null;
      ResultSet rs = null;

      try {
        cn = JdbcManager.getDefaultConnection();
        stmt = cn.prepareCall("{call aa_entity_param_get(?)}");
        stmt.setString(1, application);
        rs = stmt.executeQuery();

        Hashtable<String, String> params = new Hashtable<String, String>();

        while (rs.next()) {
          // parm_name, parm_value
          String property = rs.getString(1);
          String value = rs.getString(2);
          params.put(property, value);
        }

        JdbcManager.commit(cn, stmt, rs);

        // An empty parameter set is returned as null, not as an empty table.
        if (params.size() > 0) {
          return params;
        } else {
          return null;
        }
      } finally {
        JdbcManager.cleanup(cn, stmt, rs);
      }
    }

    @SuppressWarnings("unchecked")
    Hashtable<String, AActiveActiveMsgHandler> getActiveActiveMessageHandlers(String application) throws Exception {

      ACustomClassSource cc = CustomClassSourceFactory.getCustomClassSource(CUSTOM_CLASS_CATEGORY);

      Hashtable custom_classes = cc.getAllCustomClassesByUniqueName();
      Enumeration names = custom_classes.keys();
      Hashtable<String, AActiveActiveMsgHandler> msg_handlers = new Hashtable<String, AActiveActiveMsgHandler>();

      Hashtable<String, String> app_msg_type_registry = new Hashtable<String, String>();
      Hashtable<String, List<String>> ignored_handlers = new Hashtable<String, List<String>>();

      while (names.hasMoreElements()) {
        Object name = names.nextElement();
        CustomClass custom_class = (CustomClass) custom_classes.get(name);

        CustomClassParameters ccp = new CustomClassParameters(custom_class.getParameters());

        String app_name = ccp.getParameterValue(CUSTOM_CLASS_PARAMETER_APP_NAME);
        String msg_type = ccp.getParameterValue(CUSTOM_CLASS_PARAMETER_MSG_TYPE);
        String class_name = custom_class.getClassName();

        String custom_class_desc = "'" + custom_class.getAssociatedName() + "' custom class in the '" + CUSTOM_CLASS_CATEGORY
            + "' category.";
        String error_desc = null;
        // A custom class that lacks app_name, msg_type or a class name fails the whole handler
        // load, even when it belongs to another application.
        if (app_name == null) {
          error_desc = "No application name was specified as a parameter for the " + custom_class_desc;
        } else if (msg_type == null) {
          error_desc = "No message type was specified as a parameter for the " + custom_class_desc;
        } else if (class_name == null || class_name.length() == 0) {
          error_desc = "No class name was specified for the " + custom_class_desc;
        }
        if (error_desc != null) {
          throw new XInvalidInput(error_desc);
        }

        // Only handlers for this application or for the "SDK" wildcard are considered. All others
        // are skipped before their class is loaded.
        if (!app_name.equals(CUSTOM_CLASS_ALL_APP_NAME_INDICATOR) && !app_name.equals(application)) {
          // If the parameter application name is not for this application, disregard it
          continue;
        }

        try {
          // A second handler for the same msg_type under the same app_name is ignored, and the
          // first one loaded wins. This also applies between two "SDK" handlers. The order follows
          // Hashtable enumeration, so which handler counts as first is not defined.
          if (app_name.equals(app_msg_type_registry.get(msg_type))) {
            // If msg handler was already found for this specific application and message type, this is illegal.
            addIgnoredHandler(ignored_handlers, msg_type, class_name);
            continue;
          } else if (app_name.equals(CUSTOM_CLASS_ALL_APP_NAME_INDICATOR)
              && app_msg_type_registry.containsKey(msg_type)
              && !CUSTOM_CLASS_ALL_APP_NAME_INDICATOR.equals(app_msg_type_registry.get(msg_type))) {
            // If msg handler was already found for this application and message type, then
            // specific mesage handlers have preference over all-applications message handlers.
            // The conflicting message handler is ignored.
            addIgnoredHandler(ignored_handlers, msg_type, class_name);
            continue;
          }

          Class c = Thread.currentThread().getContextClassLoader().loadClass(class_name);
          AActiveActiveMsgHandler new_handler = (AActiveActiveMsgHandler) c.newInstance();
          // Replacing the table entry here is legal only when the previous entry came from "SDK".
          // The checks above rule out every other case.
          AActiveActiveMsgHandler old_handler = msg_handlers.put(msg_type, new_handler);
          // An application-specific handler that arrives after an "SDK" handler displaces it, and
          // the "SDK" class is logged as ignored.
          if (old_handler != null && CUSTOM_CLASS_ALL_APP_NAME_INDICATOR.equals(app_msg_type_registry.get(msg_type))) {
            // If there was already a handler for a specific application for this message type,
            // then the less specific handler is the one that is ignored.
            addIgnoredHandler(ignored_handlers, msg_type, old_handler.getClass().getName());
          }

          // Records which app_name currently owns each msg_type, which the precedence checks above
          // depend on.
          app_msg_type_registry.put(msg_type, app_name);
        } catch (ClassNotFoundException e) {
          throw (XCustomClassNotFound) new XCustomClassNotFound(class_name).initCause(e);
        } catch (InstantiationException e) {
          throw (XInvalidInput) new XInvalidInput("Could not instantiate active/active message handler custom class '"
              + class_name + "'.").initCause(e);
        } catch (IllegalAccessException e) {
          throw (XInvalidInput) new XInvalidInput("Could not instantiate active/active message handler custom class '"
              + class_name + "'.").initCause(e);
        } catch (ClassCastException e) {
          throw (XInvalidInput) new XInvalidInput("Class '" + class_name + "' is not a subclass of "
              + AActiveActiveMsgHandler.class.getName() + ".").initCause(e);
        }
      }

      // Conflicts are reported as one event with one line per message type, in the form "type :
      // classA, classB".
      if (!ignored_handlers.isEmpty()) {
        StringBuilder event_desc = new StringBuilder();
        Enumeration<String> msg_types = ignored_handlers.keys();
        while (msg_types.hasMoreElements()) {
          String msg_type = msg_types.nextElement();
          event_desc.append(msg_type + " : ");
          List<String> handlers = ignored_handlers.get(msg_type);
          if (handlers != null) {
            String sep = "";
            for (String handler : handlers) {
              event_desc.append(sep + handler);
              sep = ", ";
            }
          }
          event_desc.append("\n");
        }
        EventRecorder.recordEvent(new ActiveLinkIgnoredMessageHandlers(new Object[] { event_desc.toString() }));
      }

      return msg_handlers;

    }

    private void addIgnoredHandler(Hashtable<String, List<String>> ignored_handlers, String msg_type, String class_name) {
      List<String> handler_list = ignored_handlers.get(msg_type);
      if (handler_list == null) {
        handler_list = new ArrayList<String>();
      }
      handler_list.add(class_name);
      // The list is put back every time, so a list created on first use is stored.
      ignored_handlers.put(msg_type, handler_list);
    }
  }

  public static class ActiveLinkConfig {
    private String application = null;
    private String server_name = null;
    private int server_nr = 0;

    private ClientConnectionConfiguration client_config = null;
    private ServerConnectionConfiguration server_config = null;
    private LeadershipElectionConfiguration leadership_config = null;

    private Hashtable<String, String> aa_properties = null;
    private Hashtable<String, AActiveActiveMsgHandler> aa_handlers = null;

    public ActiveLinkConfig(String application, String server_name, int server_nr, String client_connection_data,
        QueueConfiguration saf_queue_config, QueueConfiguration state_queue_config, long local_redirect_timeout,
        String server_connection_data, LeadershipElectionConfiguration leadership_config,
        Hashtable<String, String> aa_properties, Hashtable<String, AActiveActiveMsgHandler> aa_handlers,
        SSLManager.SSLConfig ssl_config) throws XActiveLinkTcpClientPortNrRequired, XActiveLinkTcpServerPortNrRequired {
      this.application = application;
      this.server_name = server_name;
      this.server_nr = server_nr;
      this.aa_properties = aa_properties;
      this.aa_handlers = aa_handlers;

      SSLManager.Config client_ssl_cfg = null;
      SSLManager.Config server_ssl_cfg = null;
      if (ssl_config != null) {
        // SSL configs are looked up by names derived from the partner application, for example
        // "_AA_LINK_X_CLIENT" for partner X.
        client_ssl_cfg = ssl_config.getSapSSLConfig("_AA_LINK_" + application + "_CLIENT");
        server_ssl_cfg = ssl_config.getSapSSLConfig("_AA_LINK_" + application + "_SERVER");
      }

      client_config = new TcpClientConnectionConfiguration(application, client_connection_data, saf_queue_config,
          state_queue_config, local_redirect_timeout, client_ssl_cfg);
      server_config = new TcpServerConnectionConfiguration(application, server_connection_data, server_ssl_cfg);

      this.leadership_config = leadership_config;
    }

    public ActiveLinkConfig(String application, String server_name, int server_nr, String client_connection_data,
        QueueConfiguration saf_queue_config, QueueConfiguration state_queue_config, long local_redirect_timeout,
        String server_connection_data, LeadershipElectionConfiguration leadership_config,
        Hashtable<String, String> aa_properties, Hashtable<String, AActiveActiveMsgHandler> aa_handlers)
        throws XActiveLinkTcpClientPortNrRequired, XActiveLinkTcpServerPortNrRequired {
      this(application, server_name, server_nr, client_connection_data, saf_queue_config, state_queue_config,
          local_redirect_timeout, server_connection_data, leadership_config, aa_properties, aa_handlers, null);
    }

    /**
     * Gets the application name.
     */
    public String getApplication() {
      return application;
    }

    /**
     * Gets the network server name.
     */
    public String getServerName() {
      return server_name;
    }

    /**
     * Gets the nr of the network server.
     */
    public int getServerNr() {
      return server_nr;
    }

    /**
     * Gets the client connection configuration.
     */
    public ClientConnectionConfiguration getClientConnectionConfig() {
      return client_config;
    }

    /**
     * Gets the Store-and-Forward (client) queue configuration.
     */
    public QueueConfiguration getSafQueueConfig() {
      return client_config.getSafQueueConfiguration();
    }

    /**
     * Gets the State Update (client) queue configuration.
     */
    public QueueConfiguration getStateQueueConfig() {
      return client_config.getStateQueueConfiguration();
    }

    /**
     * Gets the server connection configuration.
     */
    public ServerConnectionConfiguration getServerConnectionConfig() {
      return server_config;
    }

    /**
     * Gets the leadership election configuration.
     */
    public LeadershipElectionConfiguration getLeadershipElectionConfig() {
      return leadership_config;
    }

    /**
     * Gets the A/A properties belonging to the entity.
     */
    public Hashtable<String, String> getProperties() {
      return aa_properties;
    }

    /**
     * Gets the active/active handlers.
     */
    public Hashtable<String, AActiveActiveMsgHandler> getActiveActiveHandlers() {
      return aa_handlers;
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (!(other instanceof ActiveLinkConfig)) {
        return false;
      }

      ActiveLinkConfig other_con = (ActiveLinkConfig) other;

      return (application.equals(other_con.application) && client_config.equals(other_con.client_config)
          && server_config.equals(other_con.server_config) && server_name.equals(other_con.server_name)
          && server_nr == other_con.server_nr && aa_properties != null
          && aa_properties.equals(other_con.aa_properties) && leadership_config.equals(other_con.leadership_config));
    }

    public int hashCode() {
      int hash = 1;

      // Each step is reduced modulo Integer.MAX_VALUE in long arithmetic, which keeps the hash
      // within int range. A negative component can still make the result negative.
      hash = (int) ((hash * 31L + application.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + client_config.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + server_config.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + server_name.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + server_nr) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + leadership_config.hashCode()) % Integer.MAX_VALUE);

      return hash;
    }

  }

  /**
   * Encapsulates the comma-separated communication parameters of an active/active link connection. Empty parameters
   * are stored as null.
   */
  public static abstract class AConnectionConfiguration {
    private String app_name;
    private final String[] comms_parameters;

    AConnectionConfiguration(String application, String comms_parameters_str) {
      app_name = application;

      // Tokenizes with delimiters returned, so the loop can tell an empty field from a present
      // one. Example: "host,,5" yields {"host", null, "5"}, and ",x" yields {null, "x"}. A
      // trailing comma adds no element, so "a," yields {"a"}.
      StringTokenizer tokens = new StringTokenizer(comms_parameters_str, ",", true);
      Vector<String> params = new Vector<String>();

      for (String last_token = null ; tokens.hasMoreTokens() ;) {
        String token = tokens.nextToken();

        if (",".equals(token)) {
          // A comma adds a null only when no value came before it, either at the start or directly
          // after another comma. A comma that follows a value just closes that value, which was
          // already added.
          if (last_token == null || ",".equals(last_token)) {
            params.addElement(null);
          }
        } else {
          // Blank fields are trimmed and stored as null, so "a, ,b" gives {"a", null, "b"} and
          // callers fall back to their default for index 1.
          token = token.trim();
          if (token.length() == 0) {
            token = null;
          }

          params.addElement(token);
        }

        // The trimmed value is kept, with an empty string for a blank field. A blank field followed by a comma
        // therefore counts as a value, and the comma after it adds no second null.
        last_token = (token == null) ? "" : token;
      }

      comms_parameters = new String[params.size()];
      params.copyInto(comms_parameters);
    }

    /**
     * Gets the name of the application acting as A/A partner to the current application.
     */
    public String getApplicationName() {
      return app_name;
    }

    public String getCommsParameterAsString(int index, String default_value) {
      // Out-of-range and empty indexes both give the default, so a short parameter list never
      // raises ArrayIndexOutOfBounds.
      if (index < comms_parameters.length && comms_parameters[index] != null) {
        return comms_parameters[index];
      } else {
        return default_value;
      }
    }

    public int getCommsParameterAsInt(int index, int default_value) {
      if (index < comms_parameters.length && comms_parameters[index] != null) {
        // A present but non-numeric value throws NumberFormatException instead of returning the
        // default. The TCP constructors catch this and treat it as a missing port.
        return (Integer.parseInt(comms_parameters[index]));
      } else {
        return default_value;
      }
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (!(other instanceof AConnectionConfiguration)) {
        return false;
      }

      AConnectionConfiguration other_con = (AConnectionConfiguration) other;

      if (other_con.comms_parameters.length != comms_parameters.length) {
        return false;
      }

      for (int i = 0 ; i < comms_parameters.length ; i += 1) {
        if (comms_parameters[i] == null) {
          if (other_con.comms_parameters[i] != null) {
            return false;
          }
        } else {
          if (!comms_parameters[i].equals(other_con.comms_parameters[i])) {
            return false;
          }
        }
      }

      return true;
    }

    public int hashCode() {
      int hash = 1;

      for (int i = 0 ; i < comms_parameters.length ; i += 1) {
        hash = hash * 31 + ((comms_parameters[i] == null) ? 0 : comms_parameters[i].hashCode());
      }

      return hash;
    }
  }

  /**
   * Encapsulates configuration information about the client side of an active/active link connection.
   */
  public static class ClientConnectionConfiguration extends AConnectionConfiguration {
    private final QueueConfiguration saf_queue_config;
    private final QueueConfiguration state_queue_config;
    private boolean always_local_redirect = false;
    private long local_redirect_timeout;

    ClientConnectionConfiguration(String application, String comms_parameters, QueueConfiguration saf_queue_config,
        QueueConfiguration state_queue_config, long local_redirect_timeout) {
      super(application, comms_parameters);
      this.saf_queue_config = saf_queue_config;
      this.state_queue_config = state_queue_config;
      // A timeout of 0 means always redirect locally.
      always_local_redirect = (local_redirect_timeout == 0L);
      this.local_redirect_timeout = local_redirect_timeout;
    }

    /**
     * Gets the store-and-forward queue configuration for the client connection.
     */
    public QueueConfiguration getSafQueueConfiguration() {
      return saf_queue_config;
    }

    /**
     * Gets the state-update queue configuration for the client connection.
     */
    public QueueConfiguration getStateQueueConfiguration() {
      return state_queue_config;
    }

    /**
     * Indicates whether messages must always be redirected locally (local redirect timeout of 0).
     */
    public boolean isAlwaysLocalRedirect() {
      return always_local_redirect;
    }

    /**
     * Gets the local redirect timeout.
     */
    public long getLocalRedirectTimeout() {
      return local_redirect_timeout;
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (!(other instanceof ClientConnectionConfiguration)) {
        return false;
      }

      ClientConnectionConfiguration other_con = (ClientConnectionConfiguration) other;

      // super.equals compares only the comms parameters. The application name is not part of
      // equality.
      return (super.equals(other) && saf_queue_config.equals(other_con.saf_queue_config)
          && state_queue_config.equals(other_con.state_queue_config) && local_redirect_timeout == other_con.local_redirect_timeout);
    }

    public int hashCode() {
      int hash = 1;

      hash = (int) ((hash * 31L + super.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + saf_queue_config.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + state_queue_config.hashCode()) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + local_redirect_timeout) % Integer.MAX_VALUE);

      return hash;
    }
  }

  /**
   * Encapsulates configuration information about the client side of a TCP active/active link connection. The port
   * number is the second comms parameter.
   */
  public static class TcpClientConnectionConfiguration extends ClientConnectionConfiguration {
    private SSLManager.Config ssl_cfg;

    TcpClientConnectionConfiguration(String application, String comms_parameters, QueueConfiguration saf_queue_config,
        QueueConfiguration state_queue_config, long local_redirect_timeout, SSLManager.Config ssl_cfg)
        throws XActiveLinkTcpClientPortNrRequired {
      super(application, comms_parameters, saf_queue_config, state_queue_config, local_redirect_timeout);

      int port = -1;
      try {
        port = getCommsParameterAsInt(1, -1);
      } catch (NumberFormatException e) {
        port = -1;
      }
      // The port is the second comms parameter, so in "host,1500" it is 1500. A missing, empty,
      // non-numeric, zero or negative port rejects the configuration.
      if (port <= 0) {
        throw new XActiveLinkTcpClientPortNrRequired(new ActiveLinkContext(getApplicationName()), new ApplicationContext(
            App.getName()));
      }

      this.ssl_cfg = ssl_cfg;
    }

    public SSLManager.Config getSapSSLConfig() {
      return ssl_cfg;
    }

    public boolean equals(Object other) {
      if (!super.equals(other)) {
        return false;
      }

      if (!(other instanceof TcpClientConnectionConfiguration)) {
        return false;
      }

      TcpClientConnectionConfiguration new_config = (TcpClientConnectionConfiguration) other;

      // The SSL configs must both be null or both be non-null. When both are present they are
      // compared with equivalentTo, not equals.
      if (this.ssl_cfg == null && new_config.getSapSSLConfig() != null) {
        return false;
      }

      if (this.ssl_cfg != null && new_config.getSapSSLConfig() == null) {
        return false;
      }

      if (this.ssl_cfg == null && new_config.getSapSSLConfig() == null) {
        return true;
      }

      return ssl_cfg.equivalentTo(new_config.getSapSSLConfig());
    }
  }

  /**
   * Encapsulates configuration information about the server side of an active/active link connection.
   */
  public static class ServerConnectionConfiguration extends AConnectionConfiguration {
    ServerConnectionConfiguration(String application, String comms_parameters) {
      super(application, comms_parameters);
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (!(other instanceof ServerConnectionConfiguration)) {
        return false;
      }

      return super.equals(other);
    }

    public int hashCode() {
      int hash = 1;

      hash = (int) ((hash * 31L + super.hashCode()) % Integer.MAX_VALUE);

      return hash;
    }
  }

  /**
   * Encapsulates configuration information about the server side of a TCP active/active link connection. The port
   * number is the second comms parameter.
   */
  public static class TcpServerConnectionConfiguration extends ServerConnectionConfiguration {
    private SSLManager.Config ssl_cfg;

    TcpServerConnectionConfiguration(String application, String comms_parameters, SSLManager.Config ssl_cfg)
        throws XActiveLinkTcpServerPortNrRequired {
      super(application, comms_parameters);

      int port = -1;
      try {
        port = getCommsParameterAsInt(1, -1);
      } catch (NumberFormatException e) {
        port = -1;
      }
      if (port <= 0) {
        throw new XActiveLinkTcpServerPortNrRequired(new ActiveLinkContext(getApplicationName()),
            new ApplicationContext(App.getName()));
      }

      this.ssl_cfg = ssl_cfg;
    }

    public SSLManager.Config getSapSSLConfig() {
      return ssl_cfg;
    }

    public boolean equals(Object other) {
      if (!super.equals(other)) {
        return false;
      }

      if (!(other instanceof TcpServerConnectionConfiguration)) {
        return false;
      }

      TcpServerConnectionConfiguration new_config = (TcpServerConnectionConfiguration) other;

      if (this.ssl_cfg == null && new_config.getSapSSLConfig() != null) {
        return false;
      }

      if (this.ssl_cfg != null && new_config.getSapSSLConfig() == null) {
        return false;
      }

      if (this.ssl_cfg == null && new_config.getSapSSLConfig() == null) {
        return true;
      }

      return ssl_cfg.equivalentTo(new_config.getSapSSLConfig());
    }
  }

  /**
   * Encapsulates configuration information about a queue used for sending messages over an active/active link.
   */
  public static class QueueConfiguration {
    private final int queue_id;
    private final int max_in_flight;
    private final int timeout_period;
    private final int transmission_limit;
    private final int completed_msg_retention_period;
    private final int aborted_msg_retention_period;
    private final int undelivered_msg_drop_dead_age;
    private AMessageEncryptor message_encryptor;

    QueueConfiguration(int queue_id, int max_in_flight, int timeout_period, int transmission_limit,
        int completed_msg_retention_period, int aborted_msg_retention_period, int undelivered_msg_drop_dead_age) {
      this(queue_id, max_in_flight, timeout_period, transmission_limit, completed_msg_retention_period,
          aborted_msg_retention_period, undelivered_msg_drop_dead_age, null);
    }

    QueueConfiguration(int queue_id, int max_in_flight, int timeout_period, int transmission_limit,
        int completed_msg_retention_period, int aborted_msg_retention_period, int undelivered_msg_drop_dead_age,
        AMessageEncryptor message_encryptor) {
      this.queue_id = queue_id;
      this.max_in_flight = max_in_flight;
      this.timeout_period = timeout_period;
      this.transmission_limit = transmission_limit;
      this.completed_msg_retention_period = completed_msg_retention_period;
      this.aborted_msg_retention_period = aborted_msg_retention_period;
      this.undelivered_msg_drop_dead_age = undelivered_msg_drop_dead_age;
      this.message_encryptor = message_encryptor;
    }

    public int getQueueId() {
      return queue_id;
    }

    public int getMaxInFlight() {
      return max_in_flight;
    }

    public AMessageEncryptor getMessageEncryptor() {
      return message_encryptor;
    }

    public int getTimeoutPeriod() {
      return timeout_period;
    }

    public int getTransmissionLimit() {
      return transmission_limit;
    }

    public int getCompletedMessageRetentionPeriod() {
      return completed_msg_retention_period;
    }

    public int getAbortedMessageRetentionPeriod() {
      return aborted_msg_retention_period;
    }

    public int getUndeliveredMessageDropDeadAge() {
      return undelivered_msg_drop_dead_age;
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (!(other instanceof QueueConfiguration)) {
        return false;
      }

      QueueConfiguration other_queue = (QueueConfiguration) other;

      // The message encryptor is not part of equality, so queues that differ only in encryptor
      // compare equal.
      return (other_queue.queue_id == queue_id && other_queue.max_in_flight == max_in_flight
          && other_queue.timeout_period == timeout_period && other_queue.transmission_limit == transmission_limit
          && other_queue.completed_msg_retention_period == completed_msg_retention_period
          && other_queue.aborted_msg_retention_period == aborted_msg_retention_period && other_queue.undelivered_msg_drop_dead_age == undelivered_msg_drop_dead_age);
    }

    public int hashCode() {
      int hash = 1;

      hash = (int) ((hash * 31L + queue_id) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + max_in_flight) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + timeout_period) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + transmission_limit) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + completed_msg_retention_period) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + aborted_msg_retention_period) % Integer.MAX_VALUE);
      hash = (int) ((hash * 31L + undelivered_msg_drop_dead_age) % Integer.MAX_VALUE);

      return hash;
    }

    protected void setMessageEncryptor(AMessageEncryptor message_encryptor) {
      this.message_encryptor = message_encryptor;
    }
  }

  /**
   * Encapsulates configuration information about the leadership election between the local A/A application
   * and the remote application.
   */
  public static class LeadershipElectionConfiguration {
    private boolean leadership_election = false;
    private int leadership_notification_freq = 0;
    private int leadership_vote_timeout = 0;
    private int leadership_vote_repeat_limit = 0;
    private int lost_leadership_timeout = 0;
    private int leadership_startup_delay = 0;

    LeadershipElectionConfiguration(boolean leadership_election, int leadership_notification_freq,
        int leadership_vote_timeout, int leadership_vote_repeat_limit, int lost_leadership_timeout,
        int leadership_startup_delay) {
      this.leadership_election = leadership_election;
      this.leadership_notification_freq = leadership_notification_freq;
      this.leadership_vote_timeout = leadership_vote_timeout;
      this.leadership_vote_repeat_limit = leadership_vote_repeat_limit;
      this.lost_leadership_timeout = lost_leadership_timeout;
      this.leadership_startup_delay = leadership_startup_delay;
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (!(other instanceof LeadershipElectionConfiguration)) {
        return false;
      }

      LeadershipElectionConfiguration other_config = (LeadershipElectionConfiguration) other;

      // Only the election flag is compared. Changes to the timing values do not make the configs
      // unequal.
      return (other_config.leadership_election == leadership_election);
    }

    public int hashCode() {
      int hash = 1;

      // The hash uses only the flag, so it stays consistent with equals.
      hash = (int) ((hash * 31L + (leadership_election ? 0 : 1)) % Integer.MAX_VALUE);

      return hash;
    }

    public boolean isLeadershipElectionEnabled() {
      return leadership_election;
    }

    public int getLeadershipNotificationFreq() {
      return leadership_notification_freq;
    }

    public int getLeadershipVoteTimeout() {
      return leadership_vote_timeout;
    }

    public int getLeadershipVoteRepeatLimit() {
      return leadership_vote_repeat_limit;
    }

    public int getLostLeadershipTimeout() {
      return lost_leadership_timeout;
    }

    public int getLeadershipStartupDelay() {
      return leadership_startup_delay;
    }
  }

}
