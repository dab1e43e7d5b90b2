/*
 * Loads trustee-to-dependent settlement links from the database and breaks any cycles in them,
 * then reloads every sink and source node's recon entities in the background. Each activation
 * bumps a generation number, counts the configured nodes, and queues them as {node, generation}
 * pairs on a static queue that a fixed pool of ReconLoader threads drains. Each finished node of
 * the current generation decrements the count under one shared mutex. At zero, the load is marked
 * complete, startup cutovers and the cutovers deferred during the load are queued, and any threads
 * blocked in waitForConfigurationLoadToComplete are woken. Loading new configuration cancels the
 * running load, and the next activation starts a fresh generation.
 */
package belvidor.realtime.apps.tranmgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.DependentNodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TrusteeNodeContext;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.DebugOutputFile;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XSoftwareFailure;

class ReconEntityManager extends ConfigManager.AConfig
{

    /* ------------------------------------------------------------------------ *\
       Constants
    \* ------------------------------------------------------------------------ */

    private static int               NUM_LOAD_THREADS     = 4;

    /**
     * Shared by every instance and created once in createNewConfigData; each item is an Object[]
     * of {Node, Integer generation}.
     */
    private static Queue             reload_queue;
    /**
     * Consumer threads for reload_queue, started together with the queue and never replaced.
     */
    private static ReconLoader[]     reload_threads;

    /* ------------------------------------------------------------------------ *\
       Member Data
    \* ------------------------------------------------------------------------ */

    private ConfigData  config_data               = null;

    /**
     * Guards the completion flag, cancel flag, remaining count, generation and the deferral
     * decision, and is the monitor that waiters block on.
     */
    private Object      configuration_load_state_mutex   = new Object();
    /**
     * False from construction and from each startBackgroundLoad until the remaining count reaches
     * zero, or at once when there are no nodes.
     */
    private boolean     load_has_completed;
    /**
     * Set by cancelCurrentLoad; when the count then reaches zero, only waiters are woken and no
     * cutover events are queued.
     */
    private boolean     load_has_been_cancelled     = false;
    /**
     * Starts as the source plus sink node count and is decremented once per node of the current
     * generation.
     */
    private int         nodes_remaining;
    private long        load_start_time;
    private long        load_finish_time;
    /** Identifies the current background load; queued nodes carry the value they were queued with */
    private int         load_generation             = 0;

    /** Stores cutover events deferred until the background load has completed */
    private Hashtable   cutover_deferred            = new Hashtable();

    /* ------------------------------------------------------------------------ *\
       Construction
    \* ------------------------------------------------------------------------ */

    public ReconEntityManager()  
    { 
        super(ConfigData.class);

        CollectionRegistry.getInstance().registerDictionary ("ReconEntityManager.cutover_deferred", cutover_deferred);

        load_has_completed = false; 
    }

    /*-------------------------------------------------------------------------*\
      While the recon entities are still being loaded in the background, 
      cutover notifications are held back: causes 2 and 3 are deferred until 
      the load has completed, causes 1 and 6 are not expected at this stage.
    \*-------------------------------------------------------------------------*/

    public boolean shouldDelayCutoverNotification (Node node, int cause)
      throws Exception
    {
        // The check and the put into cutover_deferred share the mutex with notifyNodeProcessed, so
        // a deferral cannot land after the deferred map has been drained and cleared.
        synchronized (configuration_load_state_mutex)
        {
            /* 
            ** Cutover causes 0, 1 and 6 are not processed for closed nodes
            */ 
            if (    node.isClosed() == true
                 && (   cause == 1
                     || cause == 0
                     || cause == 6   )
            )
            {
                // Closed nodes get true for these causes whether or not the load has finished.
                return true;
            }

            // While loading, cause 2 or 3 is stored and true returned, cause 1 or 6 throws, and
            // any other cause (for example 0 on an open node, or 4) returns true without being
            // stored.
            if (load_has_completed == false)
            {
                if (      cause == 2
                       || cause == 3
                )
                {
                    // Keyed by node name, so a second deferral for the same node replaces the
                    // first and only the latest cause is replayed.
                    cutover_deferred.put (node.getNodeName(), new Integer(cause));
                }
                else if (   cause == 1
                         || cause == 6 )
                {
                    throw new XSoftwareFailure  ("Unexpected 'Application Startup' cutover event while "
                                                +"configuration load still in progress");
                }
                return true;
            }
            // Once the load has completed, nothing is held back.
            return false;
        }
    }

    /**
     * Returns null when the trustee has no dependents; config_data is only set once activate has
     * run.
     */
    public Enumeration getDependents(String trustee_node)
    {
        return config_data.getDependents(trustee_node);
    }


    /**
     * Interrupts are swallowed and the loop re-checks the flag, so this returns only after the
     * load has completed.
     */
    public void waitForConfigurationLoadToComplete()
    {
        synchronized (configuration_load_state_mutex)
        {
            while (load_has_completed == false)
            {
                try
                {
                    configuration_load_state_mutex.wait();
                }
                catch (InterruptedException ie)
                {
                }
            }
        }
    }

    /* ------------------------------------------------------------------------ *\
       abstract methods from the base class AConfig
    \* ------------------------------------------------------------------------ */

    public void                      activate             (ConfigManager.AConfigData new_config_data) 
    { 
        // The data must be installed before the load starts.
        config_data = (ConfigData)new_config_data; 
        startBackgroundLoad(); 
    }

    /*-------------------------------------------------------------------------*\
        The shared reload queue and the threads performing the recon entity 
        loads are created the first time through.
    \*-------------------------------------------------------------------------*/

    public ConfigManager.AConfigData createNewConfigData  ()
        throws Exception
    {
        // The class lock makes only the first of several concurrent callers create the queue and
        // threads.
        synchronized (ReconEntityManager.class)
        {
            if (reload_queue == null)
            {
                /* 
                ** We only want to do this once...
                */
                reload_queue   = new Queue();
                reload_threads = new ReconLoader[NUM_LOAD_THREADS];

                for (int i=0; i < reload_threads.length; i++)
                {
                    reload_threads[i] = new ReconLoader(reload_queue);
                    reload_threads[i].start();
                }   
            }
        }
        // A fresh, empty ConfigData is returned on every call; only the queue and threads are
        // created once.
        return new ConfigData(); 
    }

    /*-------------------------------------------------------------------------*\
      Registers the sink and source node managers this manager depends on.
    \*-------------------------------------------------------------------------*/

    protected void                   registerDependencies ( ConfigManager manager )
    {
        manager.register(new SinkNodeManager());
        manager.register(new SourceNodeManager());
    }

    /*-------------------------------------------------------------------------*\
      Clears the reload queue and asks each ReconLoader thread to cancel the 
      load it is busy with.
    \*-------------------------------------------------------------------------*/

    protected void  cancelCurrentLoad()
    {
        // Taking the state mutex keeps the cancel from interleaving with startBackgroundLoad
        // filling the queue. Nodes dropped by the clear are never counted down, so completion then
        // waits for the next startBackgroundLoad to reset the count.
        synchronized (configuration_load_state_mutex)
        {
            getDebugOutputFile().writeLine(2, "********** Start CANCEL of Recon Entity Load");
            // Must be set before the threads are cancelled, so that a node finishing during the
            // cancel sees it in notifyNodeProcessed.
            load_has_been_cancelled = true;
            reload_queue.clear();
            for (int i=0; i<reload_threads.length; i++)
                reload_threads[i].cancelLoad();
            getDebugOutputFile().writeLine(2, "********** Completed CANCEL of Recon Entity Load");
        }
    }

    /**
     * Resets the load state and queues every node tagged with the new generation.
     */
    protected void  startBackgroundLoad()
    {
        synchronized (configuration_load_state_mutex)
        {
            getDebugOutputFile().writeLine(2, "********** Start Background Load of Recon Entities");

            load_has_been_cancelled = false;
            load_has_completed      = false;
            // Items still in flight from an earlier load carry the old number. For example, a node
            // queued under generation 3 that finishes after this bump to 4 is ignored by its
            // loader thread and does not decrement the new count.
            load_generation++;
            load_start_time         = System.currentTimeMillis();
            // The count comes from getNrNodes, while the queued items come from the getNodes
            // enumerations.
            nodes_remaining         = Config.source_node_mgr.getNrNodes() +
                                      Config.sink_node_mgr.getNrNodes();
            Enumeration sink_node_ev   = Config.sink_node_mgr.getNodes();
            while (sink_node_ev.hasMoreElements())
                reload_queue.append(new Object[]{ sink_node_ev.nextElement(), new Integer(load_generation) });

            Enumeration source_node_ev = Config.source_node_mgr.getNodes();
            while (source_node_ev.hasMoreElements())
                reload_queue.append(new Object[]{ source_node_ev.nextElement(), new Integer(load_generation) });

            // With nothing to load, completion is signalled here directly; unlike
            // notifyNodeProcessed, this path queues no cutover events.
            if (nodes_remaining == 0)
            {
                load_has_completed = true;         
                configuration_load_state_mutex.notifyAll();

                getDebugOutputFile().writeLine(2, "********** No Recon Entities to Load");
            }
        }
    }

    /**
     * Called by loader threads that already hold the mutex, which is reentrant. For example, with
     * 3 nodes the first two calls return early and the third completes the load.
     */
    protected void  notifyNodeProcessed()
    {
        synchronized (configuration_load_state_mutex)
        {
            if ((--nodes_remaining) > 0) return;

            load_has_completed = true;
            load_finish_time   = System.currentTimeMillis();

            // A cancelled load still wakes waiters but leaves cutover_deferred untouched.
            if (load_has_been_cancelled)
            {
                configuration_load_state_mutex.notifyAll();
                return;
            }

            /*
            ** Once the load has completed, queue cutover events (cause 1) for 
            ** the nodes set up for automatic cutover and cutover events 
            ** (cause 6) for the nodes with a batch processing deadline.
            */
            Enumeration source_node_ev  = Config.source_node_mgr.getNodes();
            // A node can receive both cause 1 and cause 6.
            while (source_node_ev.hasMoreElements())
            {
                Node node  = (Node)source_node_ev.nextElement();
                if (node.shouldAutoCutover())
                    node.queueNodeCutoverEvent (1);
                if (node.hasBatchProcessingDeadline())
                    node.queueNodeCutoverEvent (6);
            }
            Enumeration sink_node_ev    = Config.sink_node_mgr.getNodes();         
            while (sink_node_ev.hasMoreElements())
            {
                Node node  = (Node)sink_node_ev.nextElement();
                if (node.shouldAutoCutover())
                    node.queueNodeCutoverEvent (1);
                if (node.hasBatchProcessingDeadline())
                    node.queueNodeCutoverEvent (6);
            }

            /* 
            ** Then queue up the cutover events that were deferred while the 
            ** load was still in progress.
            */
            if (!cutover_deferred.isEmpty())
            {
                // Deferred causes are queued after the automatic ones. Names are looked up again,
                // and names no longer configured are skipped.
                Enumeration deferred_nodes_ev = cutover_deferred.keys();
                while (deferred_nodes_ev.hasMoreElements())
                {
                    String  node_name = (String)deferred_nodes_ev.nextElement();
                    Node    node      = Config.getNodeByName(node_name);
                    Integer cause     = (Integer)cutover_deferred.get(node_name);

                    if (node != null)
                        node.queueNodeCutoverEvent (cause.intValue());
                }
                // Cleared so the same deferrals are not replayed by a later load.
                cutover_deferred.clear();
            }
            // Releases threads blocked in waitForConfigurationLoadToComplete.
            configuration_load_state_mutex.notifyAll();

            getDebugOutputFile().writeLine(2, "********** Completed Background Load of Recon Entities ");
        }
    }

    /*-------------------------------------------------------------------------*\
      Background thread that loads the recon entities of the nodes taken from 
      the reload queue. The load of the node currently being processed can be 
      cancelled through cancelLoad().
    \*-------------------------------------------------------------------------*/

    private class ReconLoader extends Thread
    {
        private Queue   q;
        /**
         * Guards current_node so that cancelLoad sees either no node or the node actually being
         * loaded.
         */
        private Object  node_mutex = new Object();
        private Node    current_node;

        public ReconLoader (Queue q)
        {
            this.q         = q;
            this.current_node = null;

            setName("ReconEntityManager.ReconLoader");
        }

        /**
         * Runs while the caller holds the state mutex, so the lock order is state then node. run
         * never holds node_mutex while taking the state mutex, so the two cannot deadlock.
         */
        public void cancelLoad()
        {
            synchronized(node_mutex)
            {
                if (current_node != null)
                {
                    DebugOutputFile dof = getDebugOutputFile();
                    dof.writeLine(3, "***** Node " + current_node.getNodeName() + ": Start CANCEL of Recon Entity Load");
                    current_node.cancelReconEntityLoad();
                    dof.writeLine(3, "***** Node " + current_node.getNodeName() + ": Completed CANCEL of Recon Entity Load");
                }
            }
        }

        public void run()
        {
            while (true)
            {
                synchronized (node_mutex)
                {
                    // Cleared before waiting on the queue, so a cancel arriving while the thread
                    // is idle does nothing.
                    current_node = null;
                }
                Object[] item = (Object[])q.next();
                // A null item ends the thread.
                if (item == null) break;
                Node node       = (Node)item[0];
                int  generation = ((Integer)item[1]).intValue();
                synchronized (node_mutex)
                {
                    current_node = node;
                }
                // A failure is recorded as an event, and the node is still counted below, so one
                // bad node does not stop the load from completing.
                try
                {
                    DebugOutputFile dof = getDebugOutputFile();
                    dof.writeLine(3, "***** Node " + current_node.getNodeName() + ": Start Load of Recon Entities");
                    current_node.loadReconEntities();
                    dof.writeLine(3, "***** Node " + current_node.getNodeName() + ": Completed Load of Recon Entities");
                }
                catch (Exception e)
                {
                    EventRecorder.recordEvent (e);
                }
                synchronized (configuration_load_state_mutex)
                {
                    // Only nodes queued under the current generation count toward completion.
                    if (generation == load_generation)
                        notifyNodeProcessed();
                }
            }
        }
    }

    /*-------------------------------------------------------------------------*\
       Settlement dependencies between trustee and dependent nodes
    \*-------------------------------------------------------------------------*/

    public static class ConfigData extends ConfigManager.AConfigData
    {
        /**
         * Maps each trustee name to a Vector of dependent names.
         */
        Hashtable node_dependents = new Hashtable();

        /**
         * Builds the dependency map from every row of tm_settlement_dependencies, removes cycles,
         * and finally cancels the running recon entity load.
         */
        public void loadConfiguration(ConfigManager.ConfigSet current_config, ConfigManager.ConfigSet new_config)
          throws Exception
        {
            Connection        cn   = null;
            PreparedStatement stmt = null;
            ResultSet         rs   = null;

            try
            {
                cn   = belvidor.realtime.sdk.jdbc.JdbcManager.getDefaultConnection();
                stmt = cn.prepareStatement (  " select trustee, dependent "
                                            + "   from tm_settlement_dependencies" );
                rs   = stmt.executeQuery();

                while (rs.next())
                {
                    String trustee   = rs.getString(1);
                    String dependent = rs.getString(2);

                    putDependent(trustee, dependent);
                }
                belvidor.realtime.sdk.jdbc.JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                // Runs on success and on failure, after the commit in the normal path.
                belvidor.realtime.sdk.jdbc.JdbcManager.cleanup(cn, stmt, rs);
            }
            Enumeration trustee_nodes_ev = node_dependents.keys();
            while (trustee_nodes_ev.hasMoreElements())
            {
                String trustee = (String)trustee_nodes_ev.nextElement();

                // Each trustee starts a depth-first walk with an empty history.
                removeCircularDependencies(trustee, "");
            }

            Config.recon_entity_mgr.cancelCurrentLoad();
        }

        /**
         * history holds the bracketed names on the current path. For A→B and B→A, the walk from A
         * recurses into B with "[A][B]", finds "[A]" there, records the event and drops B→A while
         * keeping A→B. The brackets stop a name like "B" from matching inside "[AB]".
         */
        private void removeCircularDependencies(String trustee, String history)
        {
            history += "[" + trustee + "]";

            Vector dependents = (Vector)node_dependents.get(trustee);
            if (dependents == null) return;

            int i = 0;
            while (i < dependents.size())
            {
                String dependent_node = (String)dependents.elementAt(i);
                if (history.indexOf("[" + dependent_node + "]") != -1)
                {
                    AEventRecord event_record =
                        new belvidor.realtime.sdk.eventrecorder.events.TranmgrCircularCutoverDependency(
                          new AContext[]{ new TrusteeNodeContext(trustee), new DependentNodeContext(dependent_node) });
                    EventRecorder.recordEvent(event_record);
                    // The index is not advanced after a removal, because the next element shifts
                    // into slot i.
                    dependents.removeElementAt(i);
                }
                else
                {
                    removeCircularDependencies(dependent_node, history);
                    i++;
                }
            }
        }
        /**
         * Duplicate pairs are appended again, not merged.
         */
        public void putDependent(String trustee, String dependent)
        {
            Vector dependents = (Vector)node_dependents.get(trustee);
            if (dependents == null)
            {
                dependents = new Vector();
                node_dependents.put(trustee, dependents);
            }
            dependents.addElement(dependent);
        }
        public Enumeration getDependents(String trustee_node)
        {
            Vector v = (Vector)node_dependents.get(trustee_node);
            if (v != null)
                return v.elements();
            else
                return null;
        }
    }
}
