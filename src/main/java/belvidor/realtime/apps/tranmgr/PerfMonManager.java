package belvidor.realtime.apps.tranmgr;

import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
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
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.jdbc.DataSourceContainer;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.IQueueListener;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfMapManager;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

public class PerfMonManager
{
    static private PerfObject              source_node_perf_object;
    static private PerfObject              sink_node_perf_object;
    static private PerfObject              diag_perf_object;
    static private PerfObject              profiler_perf_object;
    static private PerfObject              key_types_perf_object;
    static private PerfObject              jdbc_perf_object;
    static private PerfObject              collection_perf_object;
    static private PerfObject              active_link_perf_object;

    static private PerfMonSourceNodeInstance       source_node_total_instance;
    static private PerfMonSinkNodeInstance         sink_node_total_instance;
    static private PerfMonDiagInstance             diag_total_instance;
    static private PerfMonProfilerInstance         profiler_total_instance;
    static private PerfMonKeyTypeInstance          key_types_total_instance;
    static private PerfMonJdbcInstance             jdbc_total_instance;
    static private PerfMonCollectionInstance       collection_total_instance;
    static private PerfMonActiveLinkInstance       active_link_total_instance;
    static private Hashtable<String,PerfMonInstance> instances = new Hashtable<String,PerfMonInstance>();
    static private Hashtable                       thread_enter_times = new Hashtable();
    static private boolean                         init_error;

    static private NodeQueueListener               node_queue_listener;

    // Static initialization block
    static
    {
        // First phase: registers the perfmon definitions and fetches the objects. Any failure here
        // sets init_error, which makes useDummyInstances() true, so the second phase creates no
        // reporter thread or listeners.
        try
        {
            PerfDefns.register();
            PerfMapManager.initialize();

            source_node_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_SOURCE_NODES );
            sink_node_perf_object   = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_SINK_NODES   );
            diag_perf_object        = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_DIAG         );
            profiler_perf_object    = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_PROFILER     );
            key_types_perf_object   = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_CRYPTO       );
            jdbc_perf_object        = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_JDBC         );
            collection_perf_object  = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_COLLECTIONS  );
            active_link_perf_object = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_ACTIVE_LINK  );

            init_error = false;
        }
        catch (Throwable e)
        {
            // Store the fact that there was an error initializing the PerfMonManager
            init_error = true;

            // Record what the error was
            EventRecorder.recordEvent(e);
        }

        // Second phase: this still runs after a first-phase failure, and then the perf objects
        // passed below may be null. Each total instance is stored under a type label plus the
        // total name, so totals never clash with named instances. The register methods refuse the
        // total name for the same reason.
        try
        {
            source_node_total_instance = new PerfMonSourceNodeInstance(source_node_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Source Nodes " + PerfInstance.getTotalInstanceName(), source_node_total_instance );

            sink_node_total_instance = new PerfMonSinkNodeInstance(sink_node_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Sink Nodes " + PerfInstance.getTotalInstanceName(), sink_node_total_instance );

            // Initialize static instances of perfmon objects.
            diag_total_instance = new PerfMonDiagInstance(diag_perf_object);
            putInstance("Diagnostic " + PerfInstance.getTotalInstanceName(), diag_total_instance );

            profiler_total_instance = new PerfMonProfilerInstance(profiler_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Profiler " + PerfInstance.getTotalInstanceName(), profiler_total_instance);

            collection_total_instance = new PerfMonCollectionInstance(collection_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Collection " + PerfInstance.getTotalInstanceName(), collection_total_instance);

            key_types_total_instance = new PerfMonKeyTypeInstance(key_types_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Crypto " + PerfInstance.getTotalInstanceName(), key_types_total_instance );

            jdbc_total_instance = new PerfMonJdbcInstance(jdbc_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Database " + PerfInstance.getTotalInstanceName(), jdbc_total_instance );

            active_link_total_instance = new PerfMonActiveLinkInstance(active_link_perf_object, PerfInstance.getTotalInstanceName());
            putInstance("Active/active " + PerfInstance.getTotalInstanceName(), active_link_total_instance );
            
            // Only create Reporter thread and listeners if real instances are used.
            if ( !useDummyInstances() )
            {
                // Create and register the data reporter.
                new Reporter(diag_total_instance).start();

                // Register with the application queue.
                App.getQueue().registerListener(new TranMgrQueueListener(diag_total_instance));
                
                // Register listeners on the crypto manager
                CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();
                // One object implements all three listener interfaces, so each cast chooses which
                // registerListener overload receives it. All three registrations are needed for
                // DES, PKI and generic key operations to be counted.
                CryptoKeyOperationListener crypto_key_operation_listener = new CryptoKeyOperationListener();
                crypto_cfg_manager.registerListener( (IDesKeyOperationListener)crypto_key_operation_listener );
                crypto_cfg_manager.registerListener( (IPkiKeyOperationListener)crypto_key_operation_listener );
                crypto_cfg_manager.registerListener( (IGenericKeyOperationListener)crypto_key_operation_listener );

                // Register collections that should be monitored for state change
                CollectionRegistry.getInstance().registerDictionary("PerfMonManager.instances", instances);
                // Both tables are handed to the registry by reference, so entries added later are
                // also monitored.
                CollectionRegistry.getInstance().registerDictionary("PerfMonManager.thread_enter_times", thread_enter_times);
                
                // Register ourselves with the JdbcManager, so it knows that it can use PerfMonManager.
                JdbcManager.setJdbcPerfMonManager( new JdbcPerfMonManager() );
                
                // Register ourselves with the ActiveLink, so that it knows that it can use PerfMonManager.
                ActiveLink.setActiveLinkPerfMonManager( new ActiveLinkPerfMonManager() );
            }
            // install cleanup for this class
            Runtime.getRuntime().addShutdownHook(
                new Thread("TranMgr PerfMonManager Cleanup")
                {
                    public void run()
                    {
                        PerfMonManager.close();
                    }
                }
            );
        }
        catch (Throwable e)
        {
            // Store the fact that there was an error initializing the PerfMonManager
            init_error = true;

            // Record what the error was
            EventRecorder.recordEvent(e);
        }
    }


    /**
     * Registers the known methods and collections, then computes initial counter values for every
     * instance registered so far. initCompleted() is called last so that it follows all of these
     * registrations.
     */
    static synchronized void initialize()
    {
        // Register some profiler methods.
        //
        // NOTE: If any of the methods registered here are modified,
        //       then the corresponding enterMethod() and
        //       exitMethod() calls in the relevant classes should
        //       also be modified.
        registerMethod("TranDb.insert");
        registerMethod("TranDb.update");
        registerMethod("TranDb.present");
        registerMethod("TranDb.getWithSinkNodeKey");
        registerMethod("TranDb.getWithSourceNodeKey");
        registerMethod("Tran.MemoryImage.init");
        registerMethod("StoreAndForwardQueue.getTranNumbers");
        registerMethod("StoreAndForwardQueue.refreshSize");
        registerMethod("Batch.Batch(entity, batch)");   // not to be confused with the "Batch.batch()" method
        registerMethod("Batch.Batch(entity, date)");
        registerMethod("ReconEntity.advanceBatch");

        // Register some collections.
        //
        // NOTE: If any of the collections registered here are modified,
        //       then the corresponding PerfMonManager.updateCollectionSize()
        //       calls in the relevant classes should also be modified.
        registerCollection("Node.entities");
        registerCollection("Node.timers");
        registerCollection("ReconEntity.batch_nr_to_batch_mapping");
        registerCollection("ReconEntity.batch_date_to_batch_mapping");
        registerCollection("PinVelocity.pin_tries");
        registerCollection("StatementPool.statements");
        registerCollection("SAFQ.trans_in_flight");
        registerCollection("SAFQ.tran_maps");
        registerCollection("SAFQ.tran_reservation_keys");
        registerCollection("SAFQ.allocated_send_slots");
        
        // calculate initial instance counter values
        Enumeration e = instances.elements();
        while ( e.hasMoreElements() )
        {
        	PerfMonInstance instance = (PerfMonInstance)e.nextElement();
        	instance.initializeCounterValues();
        }
        
    	// registration of perfmon objects is completed
    	PerfMapManager.initCompleted();
    }


    /**
     * Discovers whether dummy perfmon instances should be used instead
     * of real perfmon instances. 
     */
    static boolean useDummyInstances()
    {
       // True when static setup failed or the testing property asks for dummy instances.
       return (    init_error 
                || SystemProperties.isTestingPropertySet(SystemProperties.ETestingPropertyValue.USE_DUMMY_PERFMON_INSTANCES)
              );
    }


    static public synchronized PerfMonActiveLinkInstance registerActiveLinkEntity(String entity_name)
    {
        // The total instance name is reserved for the aggregate instance of each type. A child
        // with that name would collide with the total, so it is refused with XSoftwareFailure.
        if (entity_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerActiveLinkEntity() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }
    
        // if an instance with the same name already exists - close that
        // instance first, and then create a new instance with the desired 
        // name.  This is to ensure that restarting the application will 
        // digitally close the perfmon instances for the previous active-link 
        // instances that were not closed correctly (killed process).   
        closeExistingInstance(PerfMonActiveLinkInstance.class, entity_name);
        
        // create the instance
        PerfMonActiveLinkInstance active_link_instance = new PerfMonActiveLinkInstance(active_link_perf_object, active_link_total_instance, entity_name);
        // Each child is built with its type's total instance so its updates can feed the
        // aggregate.
        putInstance(entity_name, active_link_instance);
        
        return active_link_instance;
    }


    static public synchronized PerfMonCollectionInstance registerCollection(String collection_name)
    {
        if (collection_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerCollection() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }

        // if an instance with the same name already exists - close that
        // instance first, and then create a new instance with the desired
        // name. This is to ensure that all instances are closed.
        closeExistingInstance(PerfMonCollectionInstance.class, collection_name);
        
        // create the instance
        PerfMonCollectionInstance coll_instance = new PerfMonCollectionInstance(collection_perf_object, collection_total_instance, collection_name);
        putInstance(collection_name, coll_instance);

        return coll_instance;
    }


    static synchronized PerfMonSourceNodeInstance registerSourceNode(SourceNode node)
    {
        String node_name = node.getNodeName();
        if (node_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerSourceNode() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }

        // if an instance with the same name already exists - close that
        // instance first, and then create a new instance with the desired 
        // name.  This is to ensure that restarting the application will 
        // digitally close the perfmon instances for the previous node 
        // instances that were not closed correctly (killed process).   
        closeExistingInstance(PerfMonSourceNodeInstance.class, node_name);
        
        // create the instance
        PerfMonSourceNodeInstance node_instance = new PerfMonSourceNodeInstance(source_node_perf_object, source_node_total_instance, node_name);
        putInstance(node_name, node_instance );

        // Already registered with the queue?
        if (node_queue_listener == null)
        {
            node_queue_listener = new NodeQueueListener();
            Node.getQueue().registerListener( node_queue_listener );
        }

        return node_instance;
    }


    static synchronized PerfMonSinkNodeInstance registerSinkNode(SinkNode node)
    {
        String node_name = node.getNodeName();
        if (node_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerSinkNode() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }

        // if an instance with the same name already exists - close that
        // instance first, and then create a new instance with the desired 
        // name.  This is to ensure that restarting the application will 
        // digitally close the perfmon instances for the previous node 
        // instances that were not closed correctly (killed process).   
        closeExistingInstance(PerfMonSinkNodeInstance.class, node_name);
        
        // create the instance
        PerfMonSinkNodeInstance node_instance = new PerfMonSinkNodeInstance(sink_node_perf_object, sink_node_total_instance, node_name);
        putInstance(node_name, node_instance );

        // Already registered with the queue?
        if (node_queue_listener == null)
        {
            node_queue_listener = new NodeQueueListener();
            Node.getQueue().registerListener( node_queue_listener );
        }

        return node_instance;
    }


    static public synchronized PerfMonProfilerInstance registerMethod(String method_name)
    {
        if (method_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerMethod() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }
        
        // if an instance with the same name already exists - close that
        // instance first, and then create a new instance with the desired 
        // name.  This is to ensure that restarting the application will 
        // digitally close the perfmon instances for the previous method 
        // instances that were not closed correctly (killed process).   
        closeExistingInstance(PerfMonProfilerInstance.class, method_name);
        
        PerfMonProfilerInstance prof_instance = new PerfMonProfilerInstance(profiler_perf_object, profiler_total_instance, method_name);
        putInstance(method_name, prof_instance );

        return prof_instance;
    }


    static synchronized PerfMonKeyTypeInstance registerKeyType(String key_type_description)
    {
        if (key_type_description.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerKeyType() called with '" + PerfInstance.getTotalInstanceName() + "'");
        }

        // if an instance with the same name already exists - close that 
        // instance first, and then create a new instance with the desired 
        // name.  This is to ensure that restarting the application will 
        // digitally close the perfmon instances for the previous key type 
        // instances that were not closed correctly (killed process).   
        closeExistingInstance(PerfMonKeyTypeInstance.class, key_type_description);
        
        // create the instance
        PerfMonKeyTypeInstance instance = new PerfMonKeyTypeInstance(key_types_perf_object, key_types_total_instance, key_type_description);
        putInstance(key_type_description, instance);

        return instance;
    }


    /**
     * This method is not synchronized itself, but the close and put steps it calls are each safe
     * under concurrent use of the Hashtable.
     */
    static IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container)
    {
        String datasource_name = datasource_container.getDataSourceName();
        if (datasource_name.equals(PerfInstance.getTotalInstanceName()))
        {
            throw new XSoftwareFailure("registerDataSourceContainer() called with \"" + PerfInstance.getTotalInstanceName() + "\"");
        }

        // if an instance with the same name already exists - close that 
        // instance first, and then create a new instance with the desired 
        // name.  This is to ensure that restarting the application will 
        // digitally close the perfmon instances for the previous datasource 
        // instances that were not closed correctly (killed process).   
        closeExistingInstance(PerfMonJdbcInstance.class, datasource_name);
        
        // create the instance
        PerfMonJdbcInstance instance = new PerfMonJdbcInstance(jdbc_perf_object, jdbc_total_instance, datasource_name);
        putInstance(datasource_name, instance);
        
        return instance;
    }

    static public void enterMethod(String method_name)
    {
        // Unknown method names are registered on first use rather than rejected, so callers need
        // not register them beforehand.
        PerfMonProfilerInstance perf = getInstance(method_name, PerfMonProfilerInstance.class);

        // Register the method if it has not been registered yet.
        if (perf == null)
        {
            perf = registerMethod(method_name);
        }
        Thread cur_thread = Thread.currentThread();
        // Enter times are kept per thread and per method name, so different threads timing the
        // same method do not disturb each other. A nested or recursive entry of the same method on
        // one thread overwrites the earlier start time.
        Hashtable enter_times = (Hashtable)thread_enter_times.get(cur_thread);
        if (enter_times == null)
        {
            // No existing enter-times for this thread!
            // Then create a new one and register it, dropping those of threads that have ended.
            thread_enter_times.keySet().removeIf(t -> !((Thread) t).isAlive());
            enter_times = new Hashtable();
            thread_enter_times.put( cur_thread, enter_times );
        }

        // Wall-clock milliseconds; the duration is taken in exitMethod as exit time minus this
        // value.
        Long now = new Long(System.currentTimeMillis());
        enter_times.put(method_name, now);

        // Update the perfmon data to show it is now active
        perf.incrementActiveCalls();
    }


    static public void exitMethod(String method_name)
    {
        Long now = new Long(System.currentTimeMillis());

        Thread cur_thread = Thread.currentThread();
        Hashtable enter_times = (Hashtable)thread_enter_times.get(cur_thread);
        if (enter_times == null)
            return;

        // An exit with no matching enter on this thread is ignored, so active call counts are not
        // decremented without a prior increment.
        Long enter_time = (Long)enter_times.get(method_name);
        if (enter_time == null)
        {
            // This is unexpected
            return;
        }
        PerfMonProfilerInstance perf = getInstance(method_name, PerfMonProfilerInstance.class);
        
        // Register the method if it has not been registered yet.
        if (perf == null)
        {
            perf = registerMethod(method_name);
        }

        // Update the data for the profiler.
        perf.incrementCallCount();
        // Elapsed time in milliseconds, narrowed to int. For example, an enter at 1000 and an exit
        // at 1250 give 250. The enter time is left in the table and is replaced by the next
        // enterMethod for the same name.
        perf.updateAverageCallDuration((int)(now.longValue() - enter_time.longValue()));

        // Update the perfmon data to show one less active.
        perf.decrementActiveCalls();
    }


    /**
     * Unknown collection names are registered on first update, so instances exist for collections
     * never listed in initialize().
     */
    static public void updateCollectionSize(String collection_name, int size)
    {
        PerfMonCollectionInstance perf = getInstance(collection_name, PerfMonCollectionInstance.class);
        if (perf == null)
        {
            perf = registerCollection(collection_name);
        }

        perf.updateCollectionSize(size);
    }


    /**
     * All instances are closed and the table emptied. A later getInstance then misses, and
     * enterMethod, exitMethod and updateCollectionSize register a fresh instance.
     */
    static synchronized void close()
    {
        Enumeration e = instances.elements();
        while (e.hasMoreElements())
        {
            PerfMonInstance instance = (PerfMonInstance)e.nextElement();
            instance.close();
        }
        instances.clear();
    }

    /**
     * These diagnostic helpers update only the single diagnostic total instance; no per-name
     * instances exist for it.
     */
    static void updateTranCacheSize(int size)
    {
        diag_total_instance.updateTranCacheSize(size);
    }

    static void setProcessorThreadCount(int count)
    {
        diag_total_instance.updateProcessorThreadCount(count);
    }

    static void incrementTimerCount()
    {
        diag_total_instance.incrementTimerCount(1);
    }

    static void updateSupportEventsLogged(int duration)
    {
        diag_total_instance.updateSupportEventsLogged(duration);
    }

    static void decrementTimerCount()
    {
        diag_total_instance.decrementTimerCount(1);
    }

    static void updateAverageEventProcessingTime(int elapsed)
    {
        diag_total_instance.updateAverageEventProcessingTime(elapsed);
    }
    
    static void updatePercentageTmTransUsed(int percent_used)
    {
        diag_total_instance.updatePercentageTmTransUsed(percent_used);
    }

    /**
     * If the instance is already registered with the object name then it 
     * is removed before a new instance is registered.  This is required
     * for an instance that was not closed because the process died 
     * unexpectedly.  On next restart the existing instance is closed and 
     * a new one created.  
     * 
     * @param clazz the class of the instance
     * @param name the name of the instance
     */  
    private static synchronized void closeExistingInstance(Class<? extends PerfMonInstance> clazz, String name)
    {
    	// The key must be built exactly as putInstance builds it, or the old instance stays in the
    	// table and is never closed. Closing it here, before the replacement is created, keeps a
    	// name from holding two open instances.
    	PerfMonInstance perf_obj_inst = instances.remove(clazz.getCanonicalName() + ":" + name);
     	if (perf_obj_inst != null)
    	{
           perf_obj_inst.close();
    	}
    }


    /**
     * @return true if there was an error creating the PerfMonManager; false otherwise.
     */
    public static boolean initError()
    {
        return init_error;
    }


    public static class SupportFrameworkScribeListener implements ISupportFrameworkScribeListener
    {
        public void eventRecorded(AEventRecord event, long event_start_time, long event_end_time)
        {
           // The event duration is end minus start, narrowed to int.
           diag_total_instance.updateSupportEventsLogged((int)(event_end_time - event_start_time));
        }
    }
    

    static private class TranMgrQueueListener implements IQueueListener
    {
        PerfMonDiagInstance diag;

        public TranMgrQueueListener(PerfMonDiagInstance diag)
        {
            this.diag = diag;
        }

        public void eventEnqueued(Queue queue, Object event)
        {
        }

        public void eventDequeued(Queue queue, Object event, long enqueued_time)
        {
            // The time an event spent in the application queue, narrowed to int before it is
            // averaged.
            diag.updateAverageEventEnqueuedTime( (int)enqueued_time );
        }
    }


    static private class NodeQueueListener implements IQueueListener
    {
        public void eventEnqueued(Queue queue, Object event)
        {
            // Events whose node cannot be resolved are not counted, so queue length updates occur
            // only for known nodes.
            PerfMonNodeInstance node = getNodeForEvent(event);
            if (node != null)
            {
                node.incrementEventQueueLength(1);
            }
        }

        public void eventDequeued(Queue queue, Object event, long enqueued_time)
        {
            PerfMonNodeInstance node = getNodeForEvent(event);
            if (node != null)
            {
                node.updateAverageEventEnqueuedTime((int)enqueued_time);
                // The average is updated before the length is decremented, so each dequeue of a
                // resolved event gives one sample and one decrement.
                node.decrementEventQueueLength(1);
            }
        }

        /**
         * Resolves an event to its node's instance by endpoint for data, connect and disconnect
         * events, and by the timer's user reference for timer events. Any other event type, an
         * unknown endpoint, or a timer user reference that is not a Node.TimerUser gives null.
         */
        protected PerfMonNodeInstance getNodeForEvent(Object event)
        {
            // Get the name of the node that this event is intended for.
            String node_name = null;
            PerfMonNodeInstance node = null;
            if (event instanceof Sap.DataEvent)
            {
                node_name = Node.getNodeNameForEndpoint(((Sap.DataEvent)event).endpoint);
                if (node_name != null)
                    node = getNodeInstance(node_name);
            }
            else if (event instanceof Sap.ConnectEvent)
            {
                node_name = Node.getNodeNameForEndpoint(((Sap.ConnectEvent)event).endpoint);
                if (node_name != null)
                    node = getNodeInstance(node_name);
            }
            else if (event instanceof Sap.DisconnectEvent)
            {
                node_name = Node.getNodeNameForEndpoint(((Sap.DisconnectEvent)event).endpoint);
                if (node_name != null)
                    node = getNodeInstance(node_name);
            }
            else if (event instanceof Timer.Event)
            {
                Object user_ref = ((Timer.Event)event).user_ref;
                if (user_ref instanceof Node.TimerUser)
                {
                    Node.TimerUser user = (Node.TimerUser)user_ref;
                    node_name = user.getNodeName();
                    if (node_name != null)
                        node = getNodeInstance(node_name);
                }
            }

            // return what we found
            return node;
        }

        private static PerfMonNodeInstance getNodeInstance(String node_name)
        {
            PerfMonNodeInstance node = getInstance(node_name, PerfMonSourceNodeInstance.class);
            if (node == null)
                node = getInstance(node_name, PerfMonSinkNodeInstance.class);
            return node;
        }
    }

    static class CryptoKeyOperationListener
                   implements IDesKeyOperationListener,
                              IPkiKeyOperationListener,
                              IGenericKeyOperationListener
    {
        /**
         * A cache from key type description to instance. It avoids the synchronized lookup in
         * registerKeyType on every key operation.
         */
        Hashtable key_type_instances = new Hashtable();

        PerfMonKeyTypeInstance getInstance(DesKeyType type)
        {
            return getInstance( type.toString() );
        }

        PerfMonKeyTypeInstance getInstance(String key_type_description)
        {
            // The cache lock is held across the check and the registration. Two threads therefore
            // cannot register the same key type twice, which would close the first instance.
            synchronized(key_type_instances)
            {
                PerfMonKeyTypeInstance existing_instance = (PerfMonKeyTypeInstance)key_type_instances.get( key_type_description );
                if (existing_instance == null)
                {
                    existing_instance = registerKeyType( key_type_description );
                    key_type_instances.put( key_type_description, existing_instance );
                }
                return existing_instance;
            }
        }

        PerfMonKeyTypeInstance getInstance(GenericKeyType type)
        {
            return getInstance( type.toString() );
        }

        /**
         * Creates instances for the default key types up front, so they show in the counters
         * before any operation of that type occurs.
         */
        public CryptoKeyOperationListener()
        {
            CollectionRegistry.getInstance().registerDictionary("CryptoKeyOperationListener.key_type_instances", key_type_instances);
            
            // pickup the instances for all the default DES key types.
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
            
            // pickup the instances for all the default generic key types.
            getInstance(GenericKeyType.HMACK);
            
            // pickup the instances for all the default PKI key types
            getInstance("PKI private key");
            getInstance("PKI public key");            
        }

        public void notifyCompleted(DesKey key, int elapsed)
        {
            PerfMonKeyTypeInstance instance = getInstance( key.getType() );
            instance.updateOperationsPerSecond();
            instance.updateAverageResponseTime(elapsed);
        }

        public void notifyTimedOut(DesKey key)
        {
            PerfMonKeyTypeInstance instance = getInstance( key.getType() );
            instance.updateTimeoutsPerSecond();
        }

        public void notifyCompleted(PkiKey key, int elapsed)
        {
            PerfMonKeyTypeInstance instance = getInstance( key.getKeyTypeDescription() );
            instance.updateOperationsPerSecond();
            instance.updateAverageResponseTime(elapsed);
        }

        public void notifyTimedOut(PkiKey key)
        {
            PerfMonKeyTypeInstance instance = getInstance( key.getKeyTypeDescription() );
            instance.updateTimeoutsPerSecond();
        }

        public void notifyCompleted(GenericKey key, int elapsed)
        {
            // Generic keys are grouped by the type of their contents.
            PerfMonKeyTypeInstance instance = getInstance( key.getContents().getType() );
            instance.updateOperationsPerSecond();
            instance.updateAverageResponseTime(elapsed);
        }

        public void notifyTimedOut(GenericKey key)
        {
            PerfMonKeyTypeInstance instance = getInstance( key.getContents().getType() );
            instance.updateTimeoutsPerSecond();
        }
    }
    
    private static class ActiveLinkPerfMonManager implements IActiveLinkPerfMonManager
    {
        public IActiveLinkPerfMonInstance registerActiveLinkOwner(String entity_name)
        {
            return PerfMonManager.registerActiveLinkEntity(entity_name);
        }
    }
    
    private static class JdbcPerfMonManager implements IJdbcPerfMonManager
    {
        public IJdbcPerfMonInstance registerDataSourceContainer(DataSourceContainer datasource_container)
        {
            return PerfMonManager.registerDataSourceContainer(datasource_container);
        }
    }

    /**
     * A daemon thread, so it does not keep the JVM alive at shutdown.
     */
    private static class Reporter extends Thread
    {
        PerfMonDiagInstance diag;

        public Reporter(PerfMonDiagInstance diag)
        {
            super("PerfMonManager.Reporter");
            super.setDaemon(true);
            this.diag = diag;
        }

        public void run()
        {
            Queue app_q = App.getQueue();
            // The loop never ends. A Throwable in one pass is recorded and the loop continues.
            while (true)
            {
                try
                {
                    // Update the values from the current instance.
                    diag.updateProcessingQueueLength( app_q.size() );
                    diag.updateProcessorsBlocked(app_q.countBlockedThreads());
                    diag.updateHeapStats();
                    PerfMonCollectionInstance.updateCollectionSizes();

                    // Sleep for a little bit.
                    // Do not sleep for integer values of a second (800 milliseconds).
                    Thread.sleep(800);
                }
                catch (java.lang.Throwable e)
                {
                    EventRecorder.recordEvent(e);
                }
            }
        }
    }
    
    /**
     * Instances are keyed by the canonical name of the requested class, a colon, then the name.
     * For example, a profiler instance for "TranDb.insert" sits under "<PerfMonProfilerInstance
     * canonical name>:TranDb.insert". The lookup only hits when the class given here is the same
     * class used when it was stored. The same name can therefore hold one instance of each type
     * without collision. A miss returns null.
     */
    static <T extends PerfMonInstance> T getInstance(String name, Class<T> clazz) 
    {
    	return (T)(instances.get(clazz.getCanonicalName() + ":" + name));
    }
    
    /**
     * The key is built from the runtime class of the instance, not a declared type. That lets a
     * source node and a sink node share a node name without replacing each other. Hashtable keeps
     * each single put atomic, but a put of an existing key replaces the old entry without closing
     * it.
     */
    static void putInstance(String name, PerfMonInstance instance)
    {
    	instances.put(instance.getClass().getCanonicalName() + ":" + name, instance);
    }
}
