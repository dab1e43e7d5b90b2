/*
 * Builds and activates an application's configuration from a registry of AConfig objects. Each
 * registered config is kept twice: by key in registered_configs and in registration order in
 * ordered_configs. getNewConfigSet walks that order, asking each config for a fresh AConfigData,
 * loading it (or reusing the current data when the config is excluded from the resync) and
 * collecting the results into a new ConfigSet. ConfigSet.replaceConfigSet walks the same order
 * again, activating each data object and then handing it to its config. A single static
 * DebugOutputFile, created by the first constructor call, is shared by every manager and given to
 * each registered config and each new data object.
 */
package belvidor.realtime.sdk.util;

import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecordBag;

/**
 * Each instance has its own registry, but the debug output file is static and shared by all
 * instances.
 */
public class ConfigManager
{
    //=====================================================================================================//
    // ABSTRACT OBJECTS
    //=====================================================================================================//
    public static abstract class AConfig
    {
        //=================================================================================================//
        // PRIVATE MEMBERS
        //=================================================================================================//
        private Object               config_key;
        /**
         * Stays null until the config is registered with a ConfigManager, which sets it to the
         * shared debug file.
         */
        private DebugOutputFile      debug_output_file;


        //=================================================================================================//
        // PUBLIC METHODS
        //=================================================================================================//
        public Object getKey()
        {
            return config_key;
        }


        //=================================================================================================//
        // ABSTRACT METHODS
        //=================================================================================================//
        protected abstract void activate(AConfigData new_config_data);

        /**
         * Called once per load for every config that is being reloaded; the returned object is
         * then filled by loadConfiguration or loadParticipantConfiguration and stored in the new
         * ConfigSet under this config's key.
         */
        protected abstract AConfigData createNewConfigData() throws Exception;


        //=================================================================================================//
        // CONSTRUCTORS
        //=================================================================================================//
        protected AConfig(Object config_key)
        {
            this.config_key = config_key;
            return;
        }


        //=================================================================================================//
        // PROTECTED METHODS
        //=================================================================================================//
        protected void registerDependencies(ConfigManager config_manager)
        {
            // Does nothing by default. Subclasses override it to register the configs they depend
            // on. Because register adds a config to the ordered list only after this returns,
            // those dependencies are loaded and activated before the dependent config.
            return;
        }


        protected DebugOutputFile getDebugOutputFile()
        {
            return debug_output_file;
        }


        /**
         * Private, but reachable from ConfigManager because AConfig is nested in it; register
         * calls it.
         */
        private void setDebugOutputFile(DebugOutputFile debug_output_file)
        {
            this.debug_output_file = debug_output_file;
            return;
        }
    }


    /**
     * Holds one config's loaded data for one ConfigSet; a new instance is created on every load
     * rather than updated in place.
     */
    public static abstract class AConfigData
    {
        //=================================================================================================//
        // PUBLIC METHODS
        //=================================================================================================//
        public abstract void loadConfiguration(ConfigSet current_config, ConfigSet new_config) throws Exception;


        //=================================================================================================//
        // PUBLIC METHODS
        //=================================================================================================//
        public void loadParticipantConfiguration(AConfigData current_config_data, ConfigSet new_config, ResyncType.ParticipantLoad participant_load)
        throws Exception
        {
            // Participant loads reach this only when a subclass does not override it, so
            // ParticipantLoad resyncs need an override in every data class that is reloaded.
            throw new XSoftwareFailure("Method not implemented");
        }

        @Deprecated
        public void copyStateInformationAndActivate(ConfigSet current_config, ConfigSet new_config)
        {
            return;
        }

        /**
         * The default delegates to the deprecated hook and returns no event records; subclasses
         * that report events override this instead.
         */
        public EventRecordBag activateConfiguration(ConfigSet current_config, ConfigSet new_config)
        {
            copyStateInformationAndActivate(current_config, new_config);
            return null;
        }


        protected DebugOutputFile getDebugOutputFile()
        {
            return this.debug_output_file;
        }


        //=================================================================================================//
        // PRIVATE MEMBERS
        //=================================================================================================//
        private DebugOutputFile debug_output_file;


        //=================================================================================================//
        // PRIVATE METHODS
        //=================================================================================================//
        private void setDebugOutputFile(DebugOutputFile debug_output_file)
        {
            this.debug_output_file = debug_output_file;
            return;
        }
    }


    /**
     * Describes what a resync covers. Two values are equal only when they are of the same class
     * and have the same mode; ParticipantLoad also compares participant_id.
     */
    public static class ResyncType
    {
        public static class GlobalLoad extends ResyncType
        {
            public GlobalLoad()
            {
                super(EResyncType.Global);
            }
        }

        public static class FullLoad extends ResyncType
        {
            public FullLoad()
            {
                super(EResyncType.FullLoad);
            }
        }

        public EResyncType mode;

        public ResyncType(EResyncType mode)
        {
            this.mode = mode;
        }

        public static class ParticipantLoad extends ResyncType
        {
            public int participant_id;

            public ParticipantLoad(int participant_id)
            {
                super(EResyncType.ParticipantLoad);
                this.participant_id = participant_id;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (super.equals(obj))
                {
                    // The cast cannot fail, because super.equals already required obj to be of
                    // exactly this class.
                    return (this.participant_id == ((ParticipantLoad) obj).participant_id);
                }
                else
                {
                    return false;
                }
            }

            @Override
            public int hashCode()
            {
                // Adds the id to the mode hash, so equal ParticipantLoad values hash alike, as the
                // equals rule requires.
                return super.hashCode() + this.participant_id;
            }
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing classes, not just modes, means that a GlobalLoad never equals a plain
            // ResyncType built with EResyncType.Global.
            if (getClass() != obj.getClass())
                return false;
            ResyncType other = (ResyncType) obj;
            if (mode.equals(other.mode))
                return true;
            return false;
        }

        @Override
        public int hashCode()
        {
            return mode.hashCode();
        }

    }


    //=====================================================================================================//
    // STATIC MEMBERS
    //=====================================================================================================//
    private static Object           debug_file_mutex  = new Object();
    /**
     * Created once, under debug_file_mutex, by whichever constructor call runs first; later
     * managers reuse it.
     */
    private static DebugOutputFile  debug_output_file;


    //=====================================================================================================//
    // MEMBERS
    //=====================================================================================================//
    private Vector                  ordered_configs   = new Vector();
    /**
     * Keyed by AConfig.getKey(); used only to detect an already registered key, while
     * ordered_configs drives loading and activation.
     */
    private Hashtable               registered_configs= new Hashtable();


    public enum EResyncType
    {
        /**
         * Each constant carries the text form that getResyncMode matches.
         */
        Global("GLOBAL"), FullLoad("FULL"), ParticipantLoad("PART"), Unknown("");

        EResyncType(String mode)
        {
            this.mode = mode;
        }

        String mode;

        /**
         * The match ignores case, so "full" and "FULL" both give FullLoad; text that matches no
         * constant gives Unknown rather than null.
         */
        static public EResyncType getResyncMode(String param)
        {
            for (EResyncType value : EResyncType.values())
            {
                if (value.mode.equalsIgnoreCase(param))
                {
                    return value;
                }
            }
            return EResyncType.Unknown;
        }
    }


    //=====================================================================================================//
    // PUBLIC METHODS
    //=====================================================================================================//
    public ConfigManager()
    {
        // populate the debug file name
        synchronized (debug_file_mutex)
        {
            // If this is the first instance then create the debug output file
            if (debug_output_file == null)
            {
                // A null application name falls back to a fixed placeholder, so the file name can
                // always be built.
                String app_name_str = App.getName();
                if (app_name_str == null)
                {
                    app_name_str = "UNKNOWN_APP";
                }

                // replace spaces with underscores
                app_name_str = app_name_str.toLowerCase().replaceAll(" ", "_");

                // For example, an application named "Transaction Manager" gives
                // "debug_resync_transaction_manager.out".
                String debug_output_file_name = "debug_resync_" + app_name_str + ".out";

                // Whether anything is written to it depends on
                // SystemProperties.shouldDebugResyncs().
                debug_output_file = new DebugOutputFile(SystemProperties.shouldDebugResyncs(), true, debug_output_file_name);
            }
        }
        return;
    }


    //-----------------------------------------------------------------------------------------------------//
    public synchronized ConfigSet getNewConfigSet(ConfigSet current_config_set) throws Exception
    {
        // A full load of every registered config, with no resync filter.
        return getNewConfigSet(current_config_set, null, new ResyncType.FullLoad());
    }


    //-----------------------------------------------------------------------------------------------------//
    public synchronized ConfigSet getNewConfigSet(ConfigSet current_config_set, TreeSet<String> config_managers_to_resync, ResyncType load_type)
    throws Exception
    {
        debug_output_file.writeHeader("Start Application Configuration Load");
        // A null load type is treated as a global load, which uses loadConfiguration for every
        // config just as FullLoad does.
        if (load_type == null)
        {
            load_type = new ResyncType.GlobalLoad();
            debug_output_file.writeHeader(1, "Global Configuration Load");
        }
        else
        {
            switch (load_type.mode)
            {
                case Global:
                    break;
                case FullLoad:
                    debug_output_file.writeHeader(1, "Selective Configuration Load for all participants");
                    break;
                case ParticipantLoad:
                    debug_output_file.writeHeader(1, "Selective Configuration Load for Participant with ID: "
                                                  + ((ResyncType.ParticipantLoad) load_type).participant_id);
                    break;
            }
        }
        debug_output_file.writeLine();

        ConfigSet       config_set    = new ConfigSet();
        AConfig         config;
        AConfigData     config_data,
                        current_config_data;

        int             length        = ordered_configs.size();

        // Goes through the configs in registration order, so dependencies registered through
        // registerDependencies are already in config_set when their dependents load.
        for (int i = 0 ; i < length ; i++)
        {
            config = (AConfig)ordered_configs.elementAt(i);
            current_config_data = null;

            if (current_config_set != null)
            {
                // ConfigSet.getConfig throws when the key is absent, so when a current set is
                // passed it must hold data for every config registered so far.
                current_config_data = current_config_set.getConfig(config.getKey());
            }

            // A null or empty filter reloads everything. Otherwise keys are compared through
            // toString(). For example, with configs A and B and the filter {"A"}, A is reloaded
            // and B keeps its current data.
            if (config_managers_to_resync != null && !config_managers_to_resync.isEmpty()
            &&  !config_managers_to_resync.contains(config.getKey().toString()))
            {
                debug_output_file.writeHeader(1, "Using Existing Sub-Configuration: " + config.getClass().getName());

                // With no current set there is nothing to reuse, so an excluded config is left out
                // of the new set, and a later getConfig for its key on that set throws.
                if (current_config_data != null)
                {
                    config_set.addConfig(config.getKey(), current_config_data);
                }
            }
            else
            {
                debug_output_file.writeHeader(1, "Load Sub-Configuration: " + config.getClass().getName());

                config_data = config.createNewConfigData();
                // Must be set before loading so the data object can write its own debug output
                // during loadConfiguration.
                config_data.setDebugOutputFile(debug_output_file);

                debug_output_file.writeLine(1, "New " + config_data.getClass().getName() + " config data instance created.");

                // populate new data instance from database
                switch (load_type.mode)
                {
                    case FullLoad:
                    case Global:
                        // Receives the partly built new set, so a config can read data that
                        // earlier configs in the order have already loaded.
                        config_data.loadConfiguration(current_config_set, config_set);
                        break;
                    case ParticipantLoad:
                        // A participant load gets only this config's current data; it is null when
                        // no current set was passed.
                        config_data.loadParticipantConfiguration(current_config_data, config_set, (ResyncType.ParticipantLoad) load_type);
                        break;
                }

                debug_output_file.writeLine(1, "Config data instance populated from database.");

                // add sub-configuration to application configuration
                config_set.addConfig(config.getKey(), config_data);

                debug_output_file.writeLine(1, "Config data instance added to application configuration.");
                debug_output_file.writeLine();
            }
        }

        debug_output_file.writeHeader("Completed Application Configuration Load");
        debug_output_file.writeLine();

        return config_set;
    }


    //-----------------------------------------------------------------------------------------------------//
    public synchronized AConfig getConfig(AConfig config)
    {
        // If a config with the same key is already registered, the argument is not stored and the
        // earlier instance is returned, so callers should keep the returned object.
        register(config);
        return (AConfig)registered_configs.get(config.getKey());
    }


    //-----------------------------------------------------------------------------------------------------//
    public synchronized void register(AConfig config)
    {
        Object  candidate;

        candidate = registered_configs.get(config.getKey());
        // A duplicate key is ignored, so the first instance registered under a key is the one that
        // stays.
        if (candidate != null)
        {
            return;
        }

        // The key is recorded before registerDependencies runs, so a dependency that registers
        // this config again returns early here instead of recursing.
        registered_configs.put(config.getKey(), config);
        config.registerDependencies(this);

        // Appended only after its dependencies have registered themselves, which puts them earlier
        // in the load and activation order.
        ordered_configs.addElement(config);
        config.setDebugOutputFile(debug_output_file);
        return;
    }


    //-----------------------------------------------------------------------------------------------------//
    public static void refreshDebugOutputFile()
    {
        // Needs at least one ConfigManager to have been constructed, because the constructor
        // creates the shared file.
        debug_output_file.refreshFile();
    }


    //-----------------------------------------------------------------------------------------------------//
    public static Throwable checkDebugOutputFileError(){
        return debug_output_file.checkError();
    }


    //=====================================================================================================//
    // LOCAL OBJECTS
    //=====================================================================================================//
    public class ConfigSet
    {
        //=================================================================================================//
        // PRIVATE MEMBERS
        //=================================================================================================//
        private Hashtable config_data_instances = new Hashtable();


        //=================================================================================================//
        // PUBLIC METHODS
        //=================================================================================================//
        public AConfigData getConfig(Object config_key)
        {
            Object config_data;

            config_data = config_data_instances.get(config_key);
            // A missing key always means an error here, never a null result.
            if (config_data == null)
            {
                throw new XSoftwareFailure("[" + config_key + "] has not been registered.");
            }
            return (AConfigData)config_data;
        }


        //-------------------------------------------------------------------------------------------------//
        @Deprecated
        public void replace(ConfigSet new_config_set)
        {
            replaceConfigSet(new_config_set);
        }

        public EventRecordBag replaceConfigSet(ConfigSet new_config_set)
        {
            return replaceConfigSet(new_config_set, null);
        }

        /**
         * A null filter activates every config. A non-null filter activates only those whose key
         * text it contains, so an empty filter activates none, unlike the load step, where an
         * empty filter reloads everything.
         */
        public EventRecordBag replaceConfigSet(ConfigSet new_config_set, TreeSet<String> config_managers_to_resync)
        {
            AConfig         config;
            AConfigData     config_data;
            EventRecordBag  event_record_bags = new EventRecordBag(), event_record_bag;
            int             length            = ordered_configs.size();
            ConfigManager   config_mgr;
            DebugOutputFile debug_output_file;

            config_mgr  = ConfigManager.this;
            // Uses the static shared file; the local name hides the outer field only within this
            // method.
            debug_output_file = ConfigManager.debug_output_file;

            debug_output_file.writeHeader("Start Application Configuration Activation");
            debug_output_file.writeLine();

            for (int i = 0 ; i < length ; i++)
            {
                config      = (AConfig)config_mgr.ordered_configs.elementAt(i);
                
                if (config_managers_to_resync == null || config_managers_to_resync.contains(config.getKey().toString()))
                {
                    // Data is taken from this set, so the receiver is the set being activated and
                    // the argument is passed to activateConfiguration as its current_config
                    // parameter.
                    config_data = (AConfigData)config_data_instances.get(config.getKey());
    
                    debug_output_file.writeHeader(1, "Activate Sub-Configuration: " + config.getClass().getName());

                    // The data is activated first and only then given to its config, so by the
                    // time activate runs it already holds any state that activateConfiguration
                    // copied over.
                    event_record_bag = config_data.activateConfiguration(new_config_set, this);
                    event_record_bags.addEventRecordBag(event_record_bag);

                    debug_output_file.writeLine(1, config_data.getClass().getName() + " config data instance activated.");

                    // activate sub-configuration
                    config.activate(config_data);

                    debug_output_file.writeLine(1, "Sub-configuration activated.");
                    debug_output_file.writeLine();
                }
            }

            debug_output_file.writeHeader("Completed Application Configuration Activation");
            debug_output_file.writeLine();

            // The event records from every activated config, combined into one bag.
            return event_record_bags;
        }


        //=================================================================================================//
        // PRIVATE METHODS
        //=================================================================================================//
        private ConfigSet()
        {
        }


        //-------------------------------------------------------------------------------------------------//
        private void addConfig(Object config_key, AConfigData config_data)
        {
            // A set holds at most one data object per key; adding a second one throws instead of
            // silently replacing the first. Since the constructor is private, only ConfigManager
            // builds and fills sets.
            Object prev_data = config_data_instances.put(config_key, config_data);

            if (prev_data != null)
            {
                throw new XSoftwareFailure("Trying to set [" + config_key + "] configuration twice");
            }
            return;
        }
    }

}
