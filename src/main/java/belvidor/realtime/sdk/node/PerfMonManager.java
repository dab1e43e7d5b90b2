/*
 * Maintains the node's performance-monitor instances for one of two node types, interchange or
 * terminal driver. On its first call, initialize loads that node type's counter definitions and
 * looks up the parent PerfObjects. It then creates a total instance for each PerfObject and,
 * unless dummy instances are in use, attaches the reporter thread, queue listener, crypto listener
 * and the JDBC and ActiveLink hooks. The register methods create named child instances from those
 * static parents and totals, so initialize must run before them. Every instance lives in the
 * shared instances table, keyed by runtime class and name, and a new registration closes and
 * replaces any instance with the same key. enterMethod and exitMethod time calls per thread, and
 * close shuts down and empties the table.
 */
package belvidor.realtime.sdk.node;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.IActiveLinkPerfMonInstance;
import belvidor.realtime.sdk.activelink.IActiveLinkPerfMonManager;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyType;
import belvidor.realtime.sdk.crypto.GenericKey;
import belvidor.realtime.sdk.crypto.GenericKeyType;
import belvidor.realtime.sdk.crypto.IDesKeyOperationListener;
import belvidor.realtime.sdk.crypto.IGenericKeyOperationListener;
import belvidor.realtime.sdk.crypto.IPkiKeyOperationListener;
import belvidor.realtime.sdk.crypto.PkiKey;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.ServiceManager;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.jdbc.DataSourceContainer;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.node.perfmon.APerfDefnsLoader;
import belvidor.realtime.sdk.node.perfmon.InterchangePerfDefns;
import belvidor.realtime.sdk.node.perfmon.PosEntityProcessorPerfDefns;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.IQueueListener;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * Manages strucuture-specific PerfMon instance creation/destruction.
 * The interface for this class as such:
 * <ul>
 * <li>Contract objects to allow this package to register classes for
 * instrumentation.</li>
 * <li>Synchronized initialize() method.</li>
 * <li>Synchronized close() method</li>
 * <li>Typed register&lt;structure&gt; methods to allow users to
 * register a structure. Callers can also manage cleanup of these instances.
 * </ul>
 */
class PerfMonManager {
    /**
     * The parent PerfObjects for each class of objects represented in this
     * package.
     */
    private static PerfObject posentityprocessor_perf_object;

    /**
     * Assigned only when the node type is INTERCHANGE, so it stays null on a terminal driver;
     * posentityprocessor_perf_object is the terminal-driver counterpart.
     */
    private static PerfObject interchanges_perf_object;

    /**
     * Assigned for either node type, from that node's own crypto definitions; it is the parent of
     * every PerfMonKeyTypeInstance that registerKeyType creates.
     */
    private static PerfObject key_types_perf_object;

    /**
     * Parent object for the per-method profiler instances created by registerMethod, which
     * enterMethod and exitMethod call on the fly.
     */
    private static PerfObject profiler_perf_object;

    /**
     * Parent object for the single diagnostic total; no named diagnostic children are registered
     * here.
     */
    private static PerfObject diag_perf_object;

    /**
     * Parent object for the per-datasource instances created through the JDBC hook installed
     * during initialization.
     */
    private static PerfObject jdbc_perf_object;

    /**
     * Parent object for the instances created by registerCollection and by updateCollectionSize
     * when a name is first seen.
     */
    private static PerfObject collection_perf_object;

    /**
     * Parent object for the per-entity instances created through the ActiveLink hook.
     */
    private static PerfObject active_link_perf_object;

    /**
     * The "_Total" instance for each PerfObject.
     */
    private static PerfMonPosEntityProcessorInstance posentityprocessor_total_instance;

    /**
     * Passed as the total to every instance made by registerInterchange, and null on a terminal
     * driver.
     */
    private static PerfMonInterchangeInstance interchanges_total_instance;

    /**
     * Passed as the total to every key type instance, including those that
     * CryptoKeyOperationListener creates for its preregistered key types.
     */
    private static PerfMonKeyTypeInstance key_types_total_instance;

    /**
     * Passed as the total to every per-method profiler instance.
     */
    private static PerfMonProfilerInstance profiler_total_instance;

    /**
     * Read by Reporter, NodeQueueListener, SupportFrameworkScribeListener and the three diagnostic
     * helper methods; it is null until initializeTotalInstances assigns it.
     */
    private static PerfMonDiagInstance diag_total_instance;

    /**
     * Declared as the base type but holds the node-specific JDBC subclass created in
     * initializeTotalInstances.
     */
    private static PerfMonJdbcInstance jdbc_total_instance;

    /**
     * Passed as the total to every collection instance, including the three fixed terminal-driver
     * collections.
     */
    private static PerfMonCollectionInstance collection_total_instance;

    /**
     * Holds the node-specific ActiveLink subclass and is passed as the total to each per-entity
     * ActiveLink instance.
     */
    private static PerfMonActiveLinkInstance active_link_total_instance;

    /**
     * A collection of all registered instances, keyed by the instance class
     * name and the instance name, so that instances of different types may
     * share the same name.
     */
    private static Hashtable<String, PerfMonInstance> instances;
    static {
        // Entries are written only by putInstance and removed by closeExistingInstance and close,
        // with keys of the form canonical class name, a colon, then the name.
        instances = new Hashtable<String, PerfMonInstance>();
    }

    /** flag signifying inability to initialize properly */
    private static boolean init_error;

    /**
     * True after a failed initialization or when the testing property is set; in either case
     * initializeTotalInstances skips the reporter thread, the listeners, the registry entries and
     * the JDBC and ActiveLink hooks.
     */
    static boolean useDummyInstances() {
        return init_error
                || belvidor.realtime.sdk.env.SystemProperties.isTestingPropertySet(belvidor.realtime.sdk.env.SystemProperties.ETestingPropertyValue.USE_DUMMY_PERFMON_INSTANCES);
    }

    /** True if the class could not initialize successfully */
    static boolean initError() {
        // Set by either try block in initializeTotalInstances, so it reports a failure in loading
        // the definitions as well as a failure in creating the totals.
        return init_error;
    }

    /**
     * flag indicating whether initialization for 'non-user-registered' stuff is
     * complete
     */
    private static boolean internal_init_done;

    static {
        // Guards initializeTotalInstances so that it runs once per class load; the flag stays set
        // even if that run failed, so a failure is not retried.
        internal_init_done = false;
    }

    /**
     * A type-safe enumeration with a private constructor, so INTERCHANGE and TERMINAL_DRIVER are
     * the only values and the code compares them with ==.
     */
    static class NodeType {
        private NodeType() {
        }

        /** Interchange. */
        public static final NodeType INTERCHANGE = new NodeType();

        /** Terminal Driver. */
        public static final NodeType TERMINAL_DRIVER = new NodeType();
    }

    /**
     * Set as the first step of initializeTotalInstances, before anything can fail, so it keeps its
     * value even when initialization fails.
     */
    private static NodeType node_type_private;

    static NodeType getNodeType() {
        return node_type_private;
    }

    /**
     * Hashtable of method enter times, keyed by thread. Each value maps a
     * method name passed to <code>enterMethod</code> to the time that the
     * thread entered it.
     */
    private static Hashtable thread_enter_times = new Hashtable();

    /**
     * Initializes the node-specific total instances on the first call, then
     * initializes the counter values of all registered instances.
     */
    static synchronized void initialize(NodeType node_type, String driver_class_name) {
        // The flag is set before the work runs, so a second call, or a call after a failure, skips
        // straight to re-initializing the counters.
        if (internal_init_done == false) {
            internal_init_done = true;
            initializeTotalInstances(node_type, driver_class_name);
        }
        // Runs on every call, and resets the counter values of every instance currently in the
        // table, including the totals that were just created.
        Enumeration e = instances.elements();
        while (e.hasMoreElements()) {
            PerfMonInstance instance = (PerfMonInstance) e.nextElement();
            instance.initializeCounterValues();
        }
        // Notified on every call to initialize, not only on the first one.
        PerfMapManager.initCompleted();
        // Each call re-registers these three fixed collections, and registerCollection closes and
        // replaces any earlier instances with the same names.
        if (node_type_private == NodeType.TERMINAL_DRIVER) {
            registerCollection("PosEntityProcessor.associated_pos_entities");
            registerCollection("PosEntityProcessor.prev_associated_pos_entities");
            registerCollection("PosEntityProcessor.EntityConnectionStack.endpoints");
        } else if (node_type_private == NodeType.INTERCHANGE) {
        }
    }

    /**
     * Synchronized structure-registration methods. Note that these methods
     * register the arguments. Cleanup must be managed by the caller to this
     * interface.
     */
    public static synchronized PerfMonCollectionInstance registerCollection(String collection_name) {
        // The total name is reserved for the instance created during initialization, so a child
        // with that name would be confused with it.
        if (collection_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerCollection() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        } else {
            // Closes any instance already registered under this class and name before the new one
            // is stored, so the new one always replaces it.
            closeExistingInstance(PerfMonCollectionInstance.class, collection_name);
            // Links the child to collection_total_instance, which stays null if initialize has not
            // run yet.
            PerfMonCollectionInstance coll_instance = new PerfMonCollectionInstance(collection_perf_object,
                    collection_total_instance, collection_name);
            // Stored under the runtime class, so the PerfMonCollectionInstance lookup in
            // updateCollectionSize finds it.
            putInstance(collection_name, coll_instance);
            return coll_instance;
        }
    }

    /**
     * update the given collection with the given size. If there is no
     * Collection by this name then it is registered automatically.
     * 
     * @param collection_name
     *            The collection name.
     * @param size
     *            The current size of the collection.
     */
    public static void updateCollectionSize(String collection_name, int size) {
        // Not synchronized itself; the lookup reads the Hashtable, and only the fallback
        // registration takes the class lock.
        PerfMonCollectionInstance perf = getInstance(collection_name,
                PerfMonCollectionInstance.class);
        if (perf == null) {
            perf = registerCollection(collection_name);
        }
        // Forwards the caller's size to the instance whether it was found or just registered.
        perf.updateCollectionSize(size);
    }

    // private methods ----------------------------------------------------------------------------
    /**
     * Initialize the class. The perf definitions for the node type are
     * registered, the PerfObjects are looked up, and the "_Total" instances
     * for each PerfObject are instanced.
     * 
     * @param driver_class_name
     *            the fully qualified class name of the driver.
     */
    private static void initializeTotalInstances(NodeType nt, String driver_class_name) {
        // The first stage resolves the definitions and perf objects. A failure here sets
        // init_error, but the second try block still runs with whichever objects were found.
        try {
            // Assigned first so that later registrations, such as registerKeyType and
            // registerMethod, see the node type even if a later step throws.
            node_type_private = nt;

            // register the manifests
            if (nt == NodeType.INTERCHANGE) {
                // The definitions are registered before PerfMapManager.initialize and the
                // getObject lookups below, which read them.
                APerfDefnsLoader interchange_perf_defns = new InterchangePerfDefnsLoader(driver_class_name);
                interchange_perf_defns.register();
            } else if (nt == NodeType.TERMINAL_DRIVER) {
                APerfDefnsLoader posentityprocessor_perf_defns = new PosEntityProcessorPerfDefnsLoader(
                        driver_class_name);
                posentityprocessor_perf_defns.register();
            }

            if (nt == NodeType.INTERCHANGE) {
                // Called in both branches, after this node's definitions are registered and before
                // its objects are looked up.
                PerfMapManager.initialize();

                interchanges_perf_object = InterchangePerfDefns
                        .getObject(InterchangePerfDefns.INTERCHANGE_INTERCHANGES);
                diag_perf_object = InterchangePerfDefns.getObject(InterchangePerfDefns.INTERCHANGE_INTERNAL);
                key_types_perf_object = InterchangePerfDefns.getObject(InterchangePerfDefns.INTERCHANGE_CRYPTO);
                profiler_perf_object = InterchangePerfDefns.getObject(InterchangePerfDefns.INTERCHANGE_PROFILER);
                jdbc_perf_object = InterchangePerfDefns.getObject(InterchangePerfDefns.INTERCHANGE_JDBC);
                collection_perf_object = InterchangePerfDefns.getObject(InterchangePerfDefns.INTERCHANGE_COLLECTIONS);
                active_link_perf_object = InterchangePerfDefns.getObject(InterchangePerfDefns.INTERCHANGE_ACTIVE_LINK);
            } else if (nt == NodeType.TERMINAL_DRIVER) {
                PerfMapManager.initialize();

                posentityprocessor_perf_object = PosEntityProcessorPerfDefns
                        .getObject(PosEntityProcessorPerfDefns.TERMDRIVER_TERMDRIVER);
                diag_perf_object = PosEntityProcessorPerfDefns
                        .getObject(PosEntityProcessorPerfDefns.TERMDRIVER_INTERNAL);
                key_types_perf_object = PosEntityProcessorPerfDefns
                        .getObject(PosEntityProcessorPerfDefns.TERMDRIVER_CRYPTO);
                profiler_perf_object = PosEntityProcessorPerfDefns
                        .getObject(PosEntityProcessorPerfDefns.TERMDRIVER_PROFILER);
                jdbc_perf_object = PosEntityProcessorPerfDefns.getObject(PosEntityProcessorPerfDefns.TERMDRIVER_JDBC);
                collection_perf_object = PosEntityProcessorPerfDefns
                        .getObject(PosEntityProcessorPerfDefns.TERMDRIVER_COLLECTIONS);
                active_link_perf_object = PosEntityProcessorPerfDefns
                        .getObject(PosEntityProcessorPerfDefns.TERMDRIVER_ACTIVE_LINK);
            }

            // Clears any earlier failure flag, but only once every lookup in this stage has
            // completed.
            init_error = false;
        } catch (Throwable e) {
            // mark the error flag to prevent use
            init_error = true;
            // The throwable goes to the event recorder instead of the caller, so initialize always
            // returns normally.
            belvidor.realtime.sdk.eventrecorder.EventRecorder.recordEvent(e);
        }

        // instance the _Total instances for each of the objects.
        try {
            // Each total is stored under a descriptive label followed by the total name, so none
            // of these keys uses the bare reserved name that the register methods reject.
            if (nt == NodeType.INTERCHANGE) {
                interchanges_total_instance = new PerfMonInterchangeInstance(interchanges_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Interchanges " + PerfInstance.getTotalInstanceName(), interchanges_total_instance);

                // The diagnostic total takes only the object and no name; its class depends on the
                // node type, so its table key differs between the two branches.
                diag_total_instance = new PerfMonInterchangeDiagInstance(diag_perf_object);
                putInstance("Diagnostic " + PerfInstance.getTotalInstanceName(), diag_total_instance);

                // The node type is passed to the key type total, and the same node type is later
                // given to every registered key type child.
                key_types_total_instance = new PerfMonKeyTypeInstance(key_types_perf_object,
                        PerfInstance.getTotalInstanceName(), nt);
                putInstance("Interchanges Crypto " + PerfInstance.getTotalInstanceName(), key_types_total_instance);

                profiler_total_instance = new PerfMonProfilerInstance(profiler_perf_object,
                        PerfInstance.getTotalInstanceName(), nt);
                putInstance("Interchanges Profiler " + PerfInstance.getTotalInstanceName(), profiler_total_instance);

                // The interchange JDBC subclass is used here, and
                // registerInterchangeDataSourceContainer keys its children by that same subclass.
                jdbc_total_instance = new PerfMonInterchangeJdbcInstance(jdbc_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Interchanges Database " + PerfInstance.getTotalInstanceName(), jdbc_total_instance);

                collection_total_instance = new PerfMonCollectionInstance(collection_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Collection " + PerfInstance.getTotalInstanceName(), collection_total_instance);

                // The ActiveLink subclass matches the one that registerInterchangeActiveLinkEntity
                // uses for its children.
                active_link_total_instance = new PerfMonInterchangeActiveLinkInstance(active_link_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Active/active " + PerfInstance.getTotalInstanceName(), active_link_total_instance);
            } else if (nt == NodeType.TERMINAL_DRIVER) {
                // Uses posentityprocessor_perf_object, which only the terminal-driver branch of
                // the first stage assigns.
                posentityprocessor_total_instance = new PerfMonPosEntityProcessorInstance(
                        posentityprocessor_perf_object, PerfInstance.getTotalInstanceName());
                putInstance("Terminal Driver " + PerfInstance.getTotalInstanceName(), posentityprocessor_total_instance);

                diag_total_instance = new PerfMonPosEntityProcessorDiagInstance(diag_perf_object);
                putInstance("Diagnostic " + PerfInstance.getTotalInstanceName(), diag_total_instance);

                key_types_total_instance = new PerfMonKeyTypeInstance(key_types_perf_object,
                        PerfInstance.getTotalInstanceName(), nt);
                putInstance("Terminal Driver Crypto " + PerfInstance.getTotalInstanceName(), key_types_total_instance);

                profiler_total_instance = new PerfMonProfilerInstance(profiler_perf_object,
                        PerfInstance.getTotalInstanceName(), nt);
                putInstance("Terminal Driver Profiler " + PerfInstance.getTotalInstanceName(), profiler_total_instance);

                jdbc_total_instance = new PerfMonPosEntityProcessorJdbcInstance(jdbc_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Terminal Driver Database " + PerfInstance.getTotalInstanceName(), jdbc_total_instance);

                collection_total_instance = new PerfMonCollectionInstance(collection_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Collection " + PerfInstance.getTotalInstanceName(), collection_total_instance);

                active_link_total_instance = new PerfMonPosEntityProcessorActiveLinkInstance(active_link_perf_object,
                        PerfInstance.getTotalInstanceName());
                putInstance("Active/active " + PerfInstance.getTotalInstanceName(), active_link_total_instance);
            }

            // In dummy mode the totals exist, but no reporter thread, listener or SDK hook is
            // installed, so no counters are fed from outside this class.
            if (useDummyInstances() == false) {
                // if the class initialized without errors, create a reporter thread
                // which will watch app events etc, report on them and log them to
                // perfmon.
                new Reporter(diag_total_instance).start();
                // Every dequeue on the application queue updates the diagnostic total through
                // NodeQueueListener.
                App.getQueue().registerListener(new NodeQueueListener(diag_total_instance));

                // add a crypto key operation listener
                CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();
                CryptoKeyOperationListener crypto_key_operation_listener = new CryptoKeyOperationListener();
                // The one listener object is registered three times; the casts pick the
                // registerListener overload for each key family it implements.
                crypto_cfg_manager.registerListener((IDesKeyOperationListener) crypto_key_operation_listener);
                crypto_cfg_manager.registerListener((IPkiKeyOperationListener) crypto_key_operation_listener);
                crypto_cfg_manager.registerListener((IGenericKeyOperationListener) crypto_key_operation_listener);

                // Exposes the instance table and the per-thread enter times through the collection
                // registry under fixed names.
                CollectionRegistry.getInstance().registerDictionary("PerfMonManager.instances", instances);
                CollectionRegistry.getInstance().registerDictionary("PerfMonManager.thread_enter_times",
                        thread_enter_times);

                // hook-up the abstract API into the SDK JDBC implementation.
                if (nt == NodeType.INTERCHANGE) {
                    // From here on, the SDK JDBC layer registers datasources through the
                    // node-specific manager, which ends in registerInterchangeDataSourceContainer
                    // or registerPosEntityProcessorDataSourceContainer.
                    JdbcManager.setJdbcPerfMonManager(new JdbcInterchangePerfMonManager());
                } else if (nt == NodeType.TERMINAL_DRIVER) {
                    JdbcManager.setJdbcPerfMonManager(new JdbcPosEntityProcessorPerfMonManager());
                }

                // hook into the SDK active/active implementation
                if (nt == NodeType.INTERCHANGE) {
                    // The ActiveLink layer likewise registers entities through the node-specific
                    // manager, which ends in the matching register method for ActiveLink entities.
                    ActiveLink.setActiveLinkPerfMonManager(new ActiveLinkInterchangePerfMonManager());
                } else if (nt == NodeType.TERMINAL_DRIVER) {
                    ActiveLink.setActiveLinkPerfMonManager(new ActiveLinkPosEntityProcessorPerfMonManager());
                }
            }

            // setup the shutdown thread
            ServiceManager.registerForCleanup(new Thread("Node PerfMonManager Cleanup") {
                // Calls close during service cleanup. It is registered in dummy mode too, but not
                // when an earlier statement in this try block throws.
                public void run() {
                    close();
                }
            });
        } catch (Throwable e) {
            // trap any exception and mark the class as unable to initialize
            init_error = true;
            // Any failure while creating the totals or hooking up listeners marks the class as
            // unable to initialize, and useDummyInstances then returns true.
            belvidor.realtime.sdk.eventrecorder.EventRecorder.recordEvent(e);
        }
    }

    /**
     * Registers nothing new and returns the shared total instance, or null before initialization
     * or on an interchange node.
     */
    static synchronized PerfMonPosEntityProcessorInstance registerTerminalDriver() {
        return posentityprocessor_total_instance;
    }

    /**
     * Follows the same pattern as registerCollection: reject the reserved name, close any existing
     * instance, then create and store a child linked to the terminal-driver total.
     */
    static synchronized PerfMonPosEntityProcessorInstance registerTerminalDriver(String name) {
        if (name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerTerminalDriver() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        } else {
            closeExistingInstance(PerfMonPosEntityProcessorInstance.class, name);
            PerfMonPosEntityProcessorInstance instance = new PerfMonPosEntityProcessorInstance(
                    posentityprocessor_perf_object, posentityprocessor_total_instance, name);
            putInstance(name, instance);
            return instance;
        }
    }

    /**
     * Only closes and removes the named instance; rejecting the total name means the
     * terminal-driver total can never be closed this way.
     */
    static synchronized void closeTerminalDriverInstance(String name) {
        if (name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerTerminalDriver() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        } else {
            // delete the instance from this launcher
            closeExistingInstance(PerfMonPosEntityProcessorInstance.class, name);
        }
    }

    /**
     * Creates an interchange child under interchanges_perf_object and its total, replacing any
     * earlier instance with the same name.
     */
    static synchronized PerfMonInterchangeInstance registerInterchange(String name) {
        if (name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerInterchange() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        } else {
            closeExistingInstance(PerfMonInterchangeInstance.class, name);
            PerfMonInterchangeInstance instance = new PerfMonInterchangeInstance(interchanges_perf_object,
                    interchanges_total_instance, name);
            putInstance(name, instance);
            return instance;
        }
    }

    /**
     * The node type recorded during initialization is passed to every key type child.
     */
    static synchronized PerfMonKeyTypeInstance registerKeyType(String key_type_description) {
        if (key_type_description.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerKeyType() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        } else {
            closeExistingInstance(PerfMonKeyTypeInstance.class, key_type_description);
            PerfMonKeyTypeInstance instance = new PerfMonKeyTypeInstance(key_types_perf_object,
                    key_types_total_instance, key_type_description, node_type_private);
            putInstance(key_type_description, instance);
            return instance;
        }
    }

    /**
     * Profiler children are keyed by the method name exactly as passed to enterMethod and
     * exitMethod.
     */
    static synchronized PerfMonProfilerInstance registerMethod(String method_name) {
        if (method_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerMethod() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        } else {
            closeExistingInstance(PerfMonProfilerInstance.class, method_name);
            PerfMonProfilerInstance prof_instance = new PerfMonProfilerInstance(profiler_perf_object,
                    profiler_total_instance, method_name, node_type_private);
            putInstance(method_name, prof_instance);
            return prof_instance;
        }
    }

    // ================================================================================================
    //
    // Package-private profiling and instance lookup APIs.
    //
    // ================================================================================================

    static void enterMethod(String method_name) {
        // if there is no registered method with the name method_name, then
        // register one on the fly.
        PerfMonProfilerInstance perf = getInstance(method_name,
                PerfMonProfilerInstance.class);
        // The lookup runs without the class lock, and only an unknown method name takes the lock
        // to register itself.
        if (perf == null) {
            perf = registerMethod(method_name);
        }

        // get the current thread, and it's enter times.
        Thread cur_thread = Thread.currentThread();
        // Each thread has its own map from method name to entry time, so timings from different
        // threads never mix.
        Hashtable enter_times = (Hashtable) thread_enter_times.get(cur_thread);
        // Threads that have ended are removed from the outer table only when a thread enters a
        // profiled method for the first time.
        if (enter_times == null) {
            // if there are no enter_times yet, then create them for this
            // thread, dropping those of threads that have ended.
            thread_enter_times.keySet().removeIf(t -> !((Thread) t).isAlive());
            enter_times = new Hashtable();
            thread_enter_times.put(cur_thread, enter_times);
        }

        // now add/update the current enter_time for this method
        Long now = new Long(System.currentTimeMillis());
        // Later entries of the same method name in the same thread overwrite this time, so each
        // exit measures from the most recent entry.
        enter_times.put(method_name, now);

        // log the enter...
        perf.incrementActiveCalls();
    }

    /**
     * @param name
     *            The instance name to be retrieved.
     * @param clazz
     *            A class instance of class type &lt;T&gt;.
     * @return PerfMonInstance associated with &lt;name&gt; or null if it was
     *         not in the instances map.
     */
    @SuppressWarnings("unchecked")
    static <T extends PerfMonInstance> T getInstance(String name, Class<T> clazz) {
        // Lookup keys are the canonical class name, a colon, then the instance name, for example
        // "belvidor.realtime.sdk.node.PerfMonProfilerInstance:doWork". The class passed here must
        // be the exact runtime class used when the instance was stored. A superclass gives a
        // different key and returns null.
        return (T) instances.get(clazz.getCanonicalName() + ":" + name);
    }

    /**
     * The key uses the instance's runtime class, so a lookup through getInstance must pass that
     * exact class; a superclass misses.
     */
    static void putInstance(String name, PerfMonInstance instance) {
        instances.put(instance.getClass().getCanonicalName() + ":" + name, instance);
    }

    /**
     * Takes the timestamp first, so the time spent on lookups and on any registration on the fly
     * is not counted in the duration.
     */
    static void exitMethod(String method_name) {
        // look up this method_name and get it's entry time
        Long now = new Long(System.currentTimeMillis());
        Thread cur_thread = Thread.currentThread();
        Hashtable enter_times = (Hashtable) thread_enter_times.get(cur_thread);
        // A thread that never called enterMethod has no map, so the exit is ignored and the
        // counters stay as they are.
        if (enter_times == null) {
            // it must have registered this method name while the thread was
            // already in the method. Ignore this one.
            return;
        }
        // The entry time is read but not removed, so it stays in the map until the next
        // enterMethod overwrites it.
        Long enter_time = (Long) enter_times.get(method_name);
        if (enter_time == null) {
            // it must have registered this method name while the thread was
            // already in the method. Ignore this one.
            return;
        }

        // get the perfmoninstance for method name.
        PerfMonProfilerInstance perf = getInstance(method_name,
                PerfMonProfilerInstance.class);
        // Registering here replaces nothing that exists, because getInstance has just returned
        // null for this key.
        if (perf == null) {
            // register this method on the fly.
            perf = registerMethod(method_name);
        }

        // update the counter values
        perf.incrementCallCount();
        // The duration is the difference in milliseconds, narrowed to int; for example, entry at
        // 1000 and exit at 1250 record 250.
        perf.updateAverageCallDuration((int) (now.longValue() - enter_time.longValue()));

        // update the active calls guage
        perf.decrementActiveCalls();
    }

    /**
     * Called through ActiveLinkInterchangePerfMonManager. Unlike the other register methods it is
     * not synchronized, and only closeExistingInstance holds the class lock.
     */
    static PerfMonActiveLinkInstance registerInterchangeActiveLinkEntity(String entity_name) {
        if (entity_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerCollection() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        }

        // Closes using the concrete interchange subclass, which is the runtime class that
        // putInstance uses below, so the key matches.
        closeExistingInstance(PerfMonInterchangeActiveLinkInstance.class, entity_name);
        PerfMonActiveLinkInstance active_link_instance = new PerfMonInterchangeActiveLinkInstance(
                active_link_perf_object, active_link_total_instance, entity_name);
        putInstance(entity_name, active_link_instance);
        return active_link_instance;
    }

    /**
     * The terminal-driver counterpart of the method above, reached through
     * ActiveLinkPosEntityProcessorPerfMonManager.
     */
    static PerfMonActiveLinkInstance registerPosEntityProcessorActiveLinkEntity(String entity_name) {
        if (entity_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure("registerCollection() called with '"
                    + PerfInstance.getTotalInstanceName() + "'");
        }

        // Uses the terminal-driver subclass so that its keys match those stored by putInstance for
        // this node type.
        closeExistingInstance(PerfMonPosEntityProcessorActiveLinkInstance.class, entity_name);
        PerfMonActiveLinkInstance active_link_instance = new PerfMonPosEntityProcessorActiveLinkInstance(
                active_link_perf_object, active_link_total_instance, entity_name);
        putInstance(entity_name, active_link_instance);
        return active_link_instance;
    }

    /**
     * Register an IJdbcPerfMonInstance instance for this datasource container.
     * 
     * @param datasource_container
     *            The datasource container we want to register.
     * @return the IJdbcPerfMonInstance instance.
     */
    static IJdbcPerfMonInstance registerInterchangeDataSourceContainer(DataSourceContainer datasource_container) {
        // The instance is named after the container's datasource name, so two containers with the
        // same datasource name replace each other.
        String datasource_name = datasource_container.getDataSourceName();
        if (datasource_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure(
                    "registerDataSourceContainer() called with \"" + PerfInstance.getTotalInstanceName() + "\"");
        } else {
            // Uses the concrete interchange JDBC class, which is the runtime class that
            // putInstance uses, so an earlier instance for this datasource is found and closed.
            closeExistingInstance(PerfMonInterchangeJdbcInstance.class, datasource_name);
            PerfMonJdbcInstance instance = new PerfMonInterchangeJdbcInstance(jdbc_perf_object, jdbc_total_instance,
                    datasource_name);
            putInstance(datasource_name, instance);
            return instance;
        }
    }

    /**
     * Register an IJdbcPerfMonInstance instance for this datasource container.
     * 
     * @param datasource_container
     *            The datasource container we want to register.
     * @return the IJdbcPerfMonInstance instance.
     */
    static IJdbcPerfMonInstance registerPosEntityProcessorDataSourceContainer(DataSourceContainer datasource_container) {
        // The terminal-driver version of registerInterchangeDataSourceContainer, reached through
        // JdbcPosEntityProcessorPerfMonManager.
        String datasource_name = datasource_container.getDataSourceName();
        if (datasource_name.equals(PerfInstance.getTotalInstanceName())) {
            throw new belvidor.realtime.sdk.util.XSoftwareFailure(
                    "registerDataSourceContainer() called with \"" + PerfInstance.getTotalInstanceName() + "\"");
        } else {
            // Closes the existing entry under the terminal-driver JDBC class, the key that this
            // method's putInstance uses.
            closeExistingInstance(PerfMonPosEntityProcessorJdbcInstance.class, datasource_name);
            PerfMonJdbcInstance instance = new PerfMonPosEntityProcessorJdbcInstance(jdbc_perf_object,
                    jdbc_total_instance, datasource_name);
            putInstance(datasource_name, instance);
            return instance;
        }
    }

    /** synchronized method to close all instances */
    static synchronized void close() {
        // cycle through and close all the registered perfmon instances
        Enumeration e = instances.elements();
        // Closes the totals along with the named children, because both live in the same table.
        while (e.hasMoreElements()) {
            PerfMonInstance instance = (PerfMonInstance) e.nextElement();
            instance.close();
        }
        // After clearing, lookups return null, so enterMethod and updateCollectionSize would
        // register new instances on demand.
        instances.clear();
    }

    // ----------------------------------------------------------------------------

    static void setProcessorThreadCount(int count) {
        // Requires a completed initialize, since diag_total_instance is null before then; the same
        // holds for the two helpers below.
        diag_total_instance.updateProcessorThreadCount(count);
    }

    /**
     * Forwards the elapsed value unchanged to the diagnostic total.
     */
    static void updateAverageEventProcessingTime(int elapsed) {
        diag_total_instance.updateAverageEventProcessingTime(elapsed);
    }

    /**
     * Takes the same path as SupportFrameworkScribeListener, but without its null check.
     */
    static void updateSupportEventsLogged(int duration) {
        diag_total_instance.updateSupportEventsLogged(duration);
    }

    // ================================================================================================
    //
    // non-abstract implementation methods...
    //
    // ================================================================================================

    private static synchronized void closeExistingInstance(@SuppressWarnings("rawtypes") Class<? extends PerfMonInstance> clazz,
            String name) {
        // Removing a key that is not present returns null, so closing an unknown name does
        // nothing.
        PerfMonInstance instance = instances.remove(clazz.getCanonicalName() + ":" + name);
        if (instance != null) {
            instance.close();
        }
    }

    // ================================================================================================
    //
    // Class implementation of IQueueListener to log event enqueued time...
    //
    // ================================================================================================
    private static class NodeQueueListener implements IQueueListener {
        /**
         * The same diagnostic total that Reporter updates, handed over at construction.
         */
        PerfMonDiagInstance diag;

        public NodeQueueListener(PerfMonDiagInstance diag) {
            this.diag = diag;
        }

        /**
         * Enqueues are not counted; only dequeues update a counter.
         */
        public void eventEnqueued(belvidor.realtime.sdk.util.Queue queue, Object event) {
        }

        public void eventDequeued(belvidor.realtime.sdk.util.Queue queue, Object event, long enqueued_time) {
            // Passes the queue's enqueued_time value, narrowed to int, into the diagnostic
            // average.
            diag.updateAverageEventEnqueuedTime((int) enqueued_time);
        }
    }

    // ================================================================================================
    //
    // Class implementation of IKeyOperationListener...
    //
    // ================================================================================================

    static class CryptoKeyOperationListener
            implements IDesKeyOperationListener, IPkiKeyOperationListener, IGenericKeyOperationListener {
        /**
         * A local cache from key type description to instance, so each notification avoids a
         * lookup in the shared instances table.
         */
        private Hashtable key_type_instances = new Hashtable();

        private PerfMonKeyTypeInstance getInstance(DesKeyType type) {
            return getInstance(type.toString());
        }

        private PerfMonKeyTypeInstance getInstance(GenericKeyType type) {
            return getInstance(type.toString());
        }

        /**
         * Holding the map's lock makes check-then-register atomic per listener, so each
         * description is registered once and later calls reuse that instance.
         */
        private PerfMonKeyTypeInstance getInstance(String key_type_description) {
            synchronized (key_type_instances) {
                // A description that is not in the cache, such as a new PKI description, is
                // registered on its first use.
                PerfMonKeyTypeInstance instance = (PerfMonKeyTypeInstance) key_type_instances.get(key_type_description);
                if (instance == null) {
                    instance = registerKeyType(key_type_description);
                    key_type_instances.put(key_type_description, instance);
                }
                return instance;
            }
        }

        /**
         * Preregisters 14 key types, 11 DES types, HMACK and two PKI descriptions, so they are
         * created before any key operation is reported.
         */
        public CryptoKeyOperationListener() {
            CollectionRegistry.getInstance().registerDictionary("CryptoKeyOperationListener.key_type_instances",
                    key_type_instances);
            // DES and generic types are keyed by their toString value, which must match the
            // description that the notify methods produce.
            getInstance(DesKeyType.BDK);
            getInstance(DesKeyType.CAK);
            getInstance(DesKeyType.CUSTOM);
            getInstance(DesKeyType.ECK);
            getInstance(DesKeyType.EMK);
            getInstance(DesKeyType.KEK);
            getInstance(DesKeyType.KST);
            getInstance(DesKeyType.KVC);
            getInstance(DesKeyType.KVP);
            getInstance(DesKeyType.KWA);
            getInstance(DesKeyType.KWP);
            getInstance(GenericKeyType.HMACK);
            getInstance("PKI private key");
            getInstance("PKI public key");
        }

        /**
         * A completed operation bumps the rate counter and adds elapsed_time to the average
         * response time for the key's type.
         */
        public void notifyCompleted(DesKey key, int elapsed_time) {
            PerfMonKeyTypeInstance instance = getInstance(key.getType());
            instance.updateOperationsPerSecond();
            instance.updateAverageResponseTime(elapsed_time);
        }

        /**
         * A timeout updates only the timeout rate, and leaves the response time unchanged.
         */
        public void notifyTimedOut(DesKey key) {
            PerfMonKeyTypeInstance instance = getInstance(key.getType());
            instance.updateTimeoutsPerSecond();
        }

        /**
         * PKI keys are looked up by their description string, so only the two preregistered
         * descriptions hit instances created up front.
         */
        public void notifyCompleted(PkiKey key, int elapsed_time) {
            PerfMonKeyTypeInstance instance = getInstance(key.getKeyTypeDescription());
            instance.updateOperationsPerSecond();
            instance.updateAverageResponseTime(elapsed_time);
        }

        /**
         * Uses the same description lookup as the PKI completion method above.
         */
        public void notifyTimedOut(PkiKey key) {
            PerfMonKeyTypeInstance instance = getInstance(key.getKeyTypeDescription());
            instance.updateTimeoutsPerSecond();
        }

        public void notifyCompleted(GenericKey key, int elapsed) {
            // A generic key's type comes from its contents, then goes through the GenericKeyType
            // lookup.
            PerfMonKeyTypeInstance instance = getInstance(key.getContents().getType());
            instance.updateOperationsPerSecond();
            instance.updateAverageResponseTime(elapsed);
        }

        public void notifyTimedOut(GenericKey key) {
            // Applies the same contents-type lookup as the generic completion method, and updates
            // only the timeout rate.
            PerfMonKeyTypeInstance instance = getInstance(key.getContents().getType());
            instance.updateTimeoutsPerSecond();
        }

    }

    // ================================================================================================
    //
    // Class implementation of the "Reporter" thread that periodically updates
    // the diagnostic counters...
    //
    // ================================================================================================
    private static class Reporter extends Thread {
        /**
         * The diagnostic total that each loop pass updates.
         */
        PerfMonDiagInstance diag;

        public Reporter(PerfMonDiagInstance diag) {
            super("PerfMonManager.Reporter");
            // A daemon thread, so the endless loop does not keep the JVM running at shutdown.
            super.setDaemon(true);
            this.diag = diag;
        }

        /**
         * Reads the application queue once, then reuses that reference on every pass.
         */
        public void run() {
            // get the application's queue reference and periodically update the diag perf object with the queue
            // length and blocked thread counts.
            Queue app_q = App.getQueue();
            // Runs until the JVM exits. Each pass samples the queue length, the blocked threads
            // and heap statistics, updates the collection sizes, then sleeps 900 ms; any
            // throwable, including an interruption, is recorded and the loop continues.
            while (true) {
                try {
                    // update the counters
                    diag.updateProcessingQueueLength(app_q.size());
                    diag.updateProcessorsBlocked(app_q.countBlockedThreads());
                    diag.updateHeapStats();
                    // Refreshes the sizes of every tracked collection once per pass, from this one
                    // thread.
                    PerfMonCollectionInstance.updateCollectionSizes();

                    // sleep for 0.9 of a second and then do it all again...
                    Thread.sleep(900);
                } catch (Throwable e) {
                    // record the exception and carry on
                    belvidor.realtime.sdk.eventrecorder.EventRecorder.recordEvent(e);
                }
            }
        }
    }

    // ================================================================================================
    //
    // Class to handle the ActiveLink API counters...
    //
    // ================================================================================================
    private static class ActiveLinkInterchangePerfMonManager implements IActiveLinkPerfMonManager {
        /**
         * Installed through ActiveLink.setActiveLinkPerfMonManager only on interchange nodes that
         * are not in dummy mode.
         */
        public ActiveLinkInterchangePerfMonManager() {
        }

        /**
         * Each owner registration creates a fresh interchange ActiveLink instance, replacing any
         * earlier one with the same name.
         */
        public IActiveLinkPerfMonInstance registerActiveLinkOwner(String entity_name) {
            return registerInterchangeActiveLinkEntity(entity_name);
        }
    }

    /**
     * The terminal-driver counterpart, installed only on terminal-driver nodes that are not in
     * dummy mode.
     */
    private static class ActiveLinkPosEntityProcessorPerfMonManager implements IActiveLinkPerfMonManager {
        public ActiveLinkPosEntityProcessorPerfMonManager() {
        }

        /**
         * Delegates to registerPosEntityProcessorActiveLinkEntity, which replaces any earlier
         * instance with the same name.
         */
        public IActiveLinkPerfMonInstance registerActiveLinkOwner(String entity_name) {
            return registerPosEntityProcessorActiveLinkEntity(entity_name);
        }
    }

    // ================================================================================================
    //
    // Class to handle the JDBC API counters...
    //
    // ================================================================================================
    private static class JdbcInterchangePerfMonManager implements IJdbcPerfMonManager {
        /**
         * Installed through JdbcManager.setJdbcPerfMonManager only on interchange nodes that are
         * not in dummy mode.
         */
        public JdbcInterchangePerfMonManager() {
        }

        /**
         * The returned instance is the interchange JDBC subclass, typed as the SDK interface.
         */
        public IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container) {
            return registerInterchangeDataSourceContainer(datasource_container);
        }
    }

    /**
     * The JDBC hook installed on terminal-driver nodes that are not in dummy mode.
     */
    private static class JdbcPosEntityProcessorPerfMonManager implements IJdbcPerfMonManager {
        public JdbcPosEntityProcessorPerfMonManager() {
        }

        /**
         * Delegates to registerPosEntityProcessorDataSourceContainer, which names the instance
         * after the container's datasource name.
         */
        public IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container) {
            return registerPosEntityProcessorDataSourceContainer(datasource_container);
        }
    }

    // ================================================================================================
    public static class SupportFrameworkScribeListener implements ISupportFrameworkScribeListener {
        /**
         * Has no state, and reads diag_total_instance each time an event is recorded.
         */
        public SupportFrameworkScribeListener() {
            // no construction logic
        }

        /**
         * The null check lets events recorded before initialization pass without effect. The
         * duration is end minus start, narrowed to int; for example, 1500 minus 1200 records 300.
         */
        public void eventRecorded(AEventRecord event, long event_start_time, long event_end_time) {
            if (diag_total_instance != null) {
                diag_total_instance.updateSupportEventsLogged((int) (event_end_time - event_start_time));
            }
        }
    }

}
