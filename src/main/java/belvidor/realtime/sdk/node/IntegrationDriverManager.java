/*
 * Keeps two ordered chains of integration driver containers for one node, a source pipeline and a
 * sink pipeline, and routes remote and transaction manager messages, connection changes, timers,
 * user events, active-active partner traffic and console commands into them. Each chain is a
 * doubly linked list held by a head and a tail field, and the entry end depends on direction:
 * remote source-node messages enter the source head, transaction manager replies for a source node
 * enter the source tail, sink-node requests enter the sink head, and remote sink traffic and
 * offline responses enter the sink tail. Chains come from a stored procedure keyed by node name or
 * are installed prebuilt. Containers built at construction are initialised only when init runs,
 * while containers added during a resync are initialised as they are created. Results return as
 * Action objects, merged source first when both pipelines answer, with their connection action
 * cleared before they leave this class.
 */
package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Holds all pipeline state in its fields, and every routing method reads those fields on each
 * call, so a resync that relinks containers changes where the next message enters without any
 * other bookkeeping.
 */
class IntegrationDriverManager
{
    /**
     * Node name passed to the pipeline stored procedure; only the String constructor sets it, so
     * after the no-argument constructor any database-driven method would pass null as the node.
     */
    protected String node_name;
    /**
     * Head of the source chain; null means there is no source pipeline. Remote source-node
     * messages, source connection events, init, close, trace changes and resync notifications
     * enter here.
     */
    protected IntegrationDriverContainer source_pipeline_start = null;
    /**
     * Tail of the source chain, derived from the head by setPipelineEnd and never updated by the
     * relinking code itself, so it must be recomputed after any change to links or head.
     * Transaction manager messages for a source node enter here.
     */
    protected IntegrationDriverContainer source_pipeline_end = null;
    /**
     * Head of the sink chain; null means there is no sink pipeline. Sink-node requests from the
     * transaction manager enter here.
     */
    protected IntegrationDriverContainer sink_pipeline_start = null;
    /**
     * Tail of the sink chain, kept consistent the same way as source_pipeline_end. Remote messages
     * that are not source-node types, offline responses, remote connection changes and
     * active-active events for the sink side enter here.
     */
    protected IntegrationDriverContainer sink_pipeline_end = null;
    /**
     * Pipeline-wide trace flag returned by isPipelineTraceEnabled; only the ALL form of the trace
     * command and enablePipelineTracing or disablePipelineTracing change it, never a single-driver
     * trace change.
     */
    protected boolean trace_integration_pipeline = false;

    /**
     * Leaves every pipeline field null; used with constructPipelines(start, sink) to install
     * prebuilt chains without reading the database.
     */
    protected IntegrationDriverManager()
    {
    }

    /**
     * Reads and links both pipelines from the database at once; the containers are not initialised
     * until init is called.
     */
    protected IntegrationDriverManager (String node_name)
        throws java.lang.ClassNotFoundException,
        java.lang.InstantiationException,
        java.lang.IllegalAccessException,
        XNotSubclassOfAIntegrationDriver,
        java.sql.SQLException
    {
        this.node_name = node_name;
        constructPipelines();
    }

    /**
     * Initialises each pipeline through its head container only, source before sink; an exception
     * from the source side stops the sink pipeline from being initialised.
     */
    protected void init (AIntegrationDriverEnvironment node_application)
        throws Exception
    {
        if (source_pipeline_start != null)
        {
            source_pipeline_start.init (node_application);
        }

        if (sink_pipeline_start != null)
        {
            sink_pipeline_start.init (node_application);
        }
    }

    /**
     * Closes each pipeline through its head container, source then sink; the head and tail fields
     * are left pointing at the closed chains.
     */
    protected void close (AIntegrationDriverEnvironment node_application)
    {
        if (source_pipeline_start != null)
        {
            source_pipeline_start.close (node_application);
        }

        if (sink_pipeline_start != null)
        {
            sink_pipeline_start.close (node_application);
        }
    }

    /**
     * Offline responses enter the sink pipeline at its tail, the same end used for remote traffic
     * to a sink; with no sink pipeline the message comes back unchanged as the result.
     */
    protected Iso8583Post getOfflineRspToTranmgr
    (
        AInterchangeDriverEnvironment interchange,
        AIntegrationDriverEnvironment node_application,
        Iso8583Post msg) throws Exception
    {
        // go through the pipeline list to process the response
        if (sink_pipeline_end != null)
            return sink_pipeline_end.getOfflineRspToTranmgr 
                (interchange, node_application, msg);
        else
            return msg;
    }
    
    /**
     * Same routing as the overload above, for callers that have no interchange environment to
     * pass.
     */
    protected Iso8583Post getOfflineRspToTranmgr
    (
        AIntegrationDriverEnvironment nid_environment,
        Iso8583Post msg) throws Exception
    {
        // go through the pipeline list to process the response
        if (sink_pipeline_end != null)
            return sink_pipeline_end.getOfflineRspToTranmgr
                (nid_environment, msg);
        else
            return msg;
    }
    
    // returns null if the integration driver takes ownership of the
    // message and will handle sending of the message RSP
    protected Action processMsgFromRemote
    (
        Iso8583Post msg_from_remote,
        AIntegrationDriverEnvironment node_application)
        throws Exception
    {
        // A null message yields null, the same value that signals a driver has taken ownership, so
        // the caller sends nothing for it.
        if (msg_from_remote == null)
        {
            return null;
        }

        Action action = null;

        // go through the pipeline list processin the message

        // first check if this is a source node message
        // source node messages are to originators, sink node messages are to
        // destinations
        if (Iso8583Post.MsgType.isSourceNodeMsgType
            (msg_from_remote.getMsgType()))
        {

            // Source-node messages enter the source chain at its head. With no source pipeline the
            // sink pipeline is not tried; control falls to the pass-through at the end of the
            // method.
            if (source_pipeline_start != null)
            {
                action =
                    source_pipeline_start.processMsgFromRemote
                        (msg_from_remote, node_application);
                // Any connection action a driver produced is stripped here, as in every routed
                // result; a null action from the chain stays null and means ownership was taken.
                return removeConnectionActionFromAction (action);
            }
        }
        else
        {

            // use the sink_pipeline_end since this is a sink node to a
            // destination
            // node
            if (sink_pipeline_end != null)
            {
                // Messages that are not source-node types enter the sink chain at its tail, the
                // end opposite to where sink-node requests from the transaction manager enter.
                action =
                    sink_pipeline_end.processMsgFromRemote
                        (msg_from_remote, node_application);
                return removeConnectionActionFromAction (action);
            }
        }

        // there was no pipeline to process the message so we just send the
        // original message to transaction manager
        return new Action (msg_from_remote, null, null, null);
    }

    // returns null if the integration driver takes ownership of the
    // message and will handle sending of the message REQ
    protected Action processMsgFromTranMgrSinkNode
        (Iso8583Post msg_from_tm, AIntegrationDriverEnvironment node_application)
            throws Exception
    {
        // Sink-node requests from the transaction manager enter the sink chain at its head, so a
        // request and the remote answer to it enter from opposite ends of the same chain.
        if (sink_pipeline_start != null)
        {
            Action action =
                sink_pipeline_start.processMsgFromTranMgr
                (msg_from_tm, node_application);
            return removeConnectionActionFromAction(action);
        }
        else
        {
            // With no sink pipeline the request passes straight through in the second Action
            // argument, the slot opposite to the one the pass-through in processMsgFromRemote
            // uses.
            return new Action (null, msg_from_tm, null, null);
        }
    }

    // returns null if the integration driver takes ownership of the
    // message and will handle sending of the message RSP
    protected Action processMsgFromTranMgrSourceNode
        (Iso8583Post msg_from_tm, AIntegrationDriverEnvironment node_application)
            throws Exception
    {
        // Transaction manager messages for a source node enter the source chain at its tail,
        // opposite to the head where the originating remote message entered.
        if (source_pipeline_end != null)
        {
            Action action =
                source_pipeline_end.processMsgFromTranMgr
                    (msg_from_tm, node_application);
            return removeConnectionActionFromAction(action);
        }
        else
        {
            // Pass-through when no source pipeline exists, using the same Action slot as the
            // sink-node case.
            return new Action (null, msg_from_tm, null, null);
        }
    }

    /**
     * Loads the configured drivers for one pipeline and keys them by name in database row order.
     * If two rows share a name, the later row's info replaces the earlier value but keeps the
     * earlier position, because LinkedHashMap keeps insertion order on re-put: rows A, B, A give
     * keys A, B holding the second A's info.
     */
    private LinkedHashMap <String, IntegrationDriverInfo>
        getDatabaseIntegrationDriverInfo (boolean is_source_pipeline)
            throws SQLException
    {
        // A fresh Database inner instance per call; it keeps no fields between calls.
        Database database = new Database();
        Vector new_configs = database.getPipeline (node_name, is_source_pipeline);
        LinkedHashMap <String, IntegrationDriverInfo> result =
            new LinkedHashMap <String, IntegrationDriverInfo>();
        for (int i = 0; i < new_configs.size(); i++)
        {
            IntegrationDriverInfo info = (IntegrationDriverInfo)new_configs.elementAt (i);
            result.put (info.name, info);
        }
        return result;
    }
    
    /**
     * Snapshot of the live chain as name to info, walked from head to tail, so the map order
     * matches the current pipeline order; an empty map means that pipeline does not exist.
     */
    private LinkedHashMap <String, IntegrationDriverInfo> getCurrentIntegrationDriverInfo (boolean is_source_pipeline)
    {
       LinkedHashMap <String, IntegrationDriverInfo> result =
            new LinkedHashMap <String, IntegrationDriverInfo>();
       IntegrationDriverContainer temp = null;
       if (is_source_pipeline)
       {
           temp = source_pipeline_start;
       }
       else
       {
           temp = sink_pipeline_start;
       }
       
       // The walk stops at the first null next; the map holds the same info objects the containers
       // reference, not copies.
       while (temp != null)
       {
           result.put (temp.integration_driver_info.name, temp.integration_driver_info);
           temp = temp.next;
       }
       return result;
    }
    
    /**
     * Chooses among four cases from the emptiness of the old and new maps: both non-empty
     * reconcile the chain in place, old only tears the pipeline down, new only rebuilds it, and
     * both empty does nothing.
     */
    private void resetConfigInPipeline (LinkedHashMap <String, IntegrationDriverInfo> new_config,
        LinkedHashMap <String, IntegrationDriverInfo> old_config,
        AIntegrationDriverEnvironment node_application,
        boolean is_source_pipeline) throws Exception
    {
        // The three steps must run in this order: removal leaves only names found in both maps,
        // the update pass hands those containers their new info, and addAndReorderContainers then
        // creates missing containers, relinks them and recomputes the tail that removal leaves
        // stale. Example: live A, B, C and new C, A, D leave A, C after removal, then the chain C,
        // A, D with D newly created and initialised.
        if ((!old_config.isEmpty()) && (!new_config.isEmpty()))
        {
            // update the current container configurations
            // remove configurations which are no longer in the new set
            removeOldContainers (new_config, old_config, node_application, is_source_pipeline);
            // add any containers which does not exist in the current map
            // and reorder the containers as per the new configurations
            updateExisitingContainers (new_config, is_source_pipeline);
            addAndReorderContainers (new_config, node_application, is_source_pipeline);
        }
        else if ((!old_config.isEmpty()) && (new_config.isEmpty()))
        {
            // clear the current pipeline
            if (is_source_pipeline)
            {
                // Closes through the head only, then clears both pointers so every routing method
                // treats the source pipeline as absent.
                source_pipeline_start.close (node_application);
                source_pipeline_start = null;
                source_pipeline_end = null;
            }
            else
            {
                // Same teardown for the sink side.
                sink_pipeline_start.close (node_application);
                sink_pipeline_start = null;
                sink_pipeline_end = null;
            }
        }
        else if ((old_config.isEmpty()) && (!new_config.isEmpty()))
        {
            // recreate the pipeline
            if (is_source_pipeline)
            {
                // constructPipeline builds and links the chain; the tail is set from it before the
                // head is initialised, so both pointers are consistent even if init throws.
                source_pipeline_start = constructPipeline (is_source_pipeline);
                setPipelineEnd (is_source_pipeline);
                source_pipeline_start.init (node_application);
            }
            else
            {
                // Same rebuild for the sink side.
                sink_pipeline_start = constructPipeline (is_source_pipeline);
                setPipelineEnd (is_source_pipeline);
                sink_pipeline_start.init (node_application);
            }
        }
    }
    
    /**
     * A null list means no change for that pipeline and returns at once, while an empty list is a
     * real configuration and tears the pipeline down. Entries are keyed by name in list order,
     * with the same rule for duplicate names as the database variant: the last value wins and the
     * first position stays.
     */
    private void resetConfigInPipeline (List <IntegrationDriverInfo> int_driver_infos,
        AIntegrationDriverEnvironment node_application, boolean is_source_pipeline)
        throws Exception
    {
        if (int_driver_infos == null)
        {
            return; // no changes, return and do not break existing modules
        }
        
        // build the new configurations
        LinkedHashMap <String, IntegrationDriverInfo> new_config =
            new LinkedHashMap <String, IntegrationDriverInfo>();
        Iterator<IntegrationDriverInfo> iter = int_driver_infos.iterator();
        while (iter.hasNext())
        {
            IntegrationDriverInfo int_driver_info = iter.next();
            new_config.put (int_driver_info.name, int_driver_info);
        }
        // The old side comes from the live chain, so the comparison is made against what is linked
        // at this moment.
        LinkedHashMap <String, IntegrationDriverInfo> old_config =
            getCurrentIntegrationDriverInfo (is_source_pipeline);
        resetConfigInPipeline (new_config, old_config, node_application, is_source_pipeline);
    }
    
    /**
     * Gives each container that survives the change the new info object for its name; names
     * without a container yet are skipped here and created later in addAndReorderContainers. The
     * chain order is not touched.
     */
    private void updateExisitingContainers (Map <String, IntegrationDriverInfo> new_config,
        boolean is_source_pipeline)
    {
        IntegrationDriverInfo new_info;
        IntegrationDriverContainer container;
        Iterator <String> key_iter = new_config.keySet().iterator();
        while (key_iter.hasNext())
        {
            String driver_name = key_iter.next();
            container = getIntegrationDriverByName (driver_name, is_source_pipeline);
            if (container != null)
            {
                new_info = new_config.get (driver_name);
                container.setIntegrationDriverInfo (new_info);
            }
        }
    }

    /**
     * Names present in the old map but not the new one are collected in a TreeSet, so removal runs
     * in sorted name order; the outcome does not depend on that order because each removal splices
     * out one container. The names come from the live chain, which is where the lookup searches.
     */
    private void removeOldContainers
        (       Map <String, IntegrationDriverInfo> new_config,
                Map <String, IntegrationDriverInfo> old_config,
                AIntegrationDriverEnvironment node_application,
                boolean is_source_pipeline)
    {
        IntegrationDriverContainer to_edit;
        TreeSet <String> drivers_to_remove = new TreeSet <String>();
        drivers_to_remove.addAll (old_config.keySet());
        drivers_to_remove.removeAll (new_config.keySet());
        Iterator <String> key_iter = drivers_to_remove.iterator();
        while (key_iter.hasNext())
        {
            String driver_name = key_iter.next();
            to_edit = getIntegrationDriverByName (driver_name, is_source_pipeline);

            // Unlinks the container in both directions; when it was the head, the head moves to
            // its successor. The tail pointer is not touched here and is recomputed by
            // addAndReorderContainers.
            if (to_edit.next != null)
            {
                to_edit.next.previous = to_edit.previous;
            }

            if (to_edit.previous != null)
            {
                to_edit.previous.next = to_edit.next;
            }
            else
            {
                if (is_source_pipeline)
                    source_pipeline_start = to_edit.next;
                else
                    sink_pipeline_start = to_edit.next;
            }
            // Detaches the removed container fully before it is closed, so its own next and
            // previous no longer point into the pipeline.
            to_edit.next = null;
            to_edit.previous = null;
            to_edit.close (node_application);
            to_edit = null;
        }
    }

    /**
     * Linear search from the head by exact, case-sensitive name; returns the first match, or null
     * when the name is absent or the pipeline is empty.
     */
    private IntegrationDriverContainer getIntegrationDriverByName
        (String integration_driver_name, boolean is_source_pipeline)
    {
        IntegrationDriverContainer container =
            is_source_pipeline ? source_pipeline_start : sink_pipeline_start;
        while ((container != null) &&
            (!container.integration_driver_info.name.equals (integration_driver_name)))
        {
            container = container.next;
        }
        return container;
    }

    /**
     * Builds the new order from new_config's key order, reusing a linked container when one has
     * the name and otherwise creating one and initialising it at once. It then rewrites next and
     * previous on each container in list order, sets the head to the first and recomputes the
     * tail.
     */
    private void addAndReorderContainers
        (LinkedHashMap <String, IntegrationDriverInfo> new_config,
         AIntegrationDriverEnvironment node_application,
         boolean is_source_pipeline) throws Exception
    {
        // update the container positions
        List <IntegrationDriverContainer> list_containers =
            new ArrayList <IntegrationDriverContainer>();
        IntegrationDriverContainer container;
        IntegrationDriverInfo info;
        Iterator <String> key_iter = new_config.keySet().iterator();
        // add any containers which exists in the new_config but not in the old_config
        // update the container positions
        while (key_iter.hasNext())
        {
            String driver_name = key_iter.next();
            container = getIntegrationDriverByName (driver_name, is_source_pipeline);
            // A new container is initialised before any relinking; if init throws, the chain keeps
            // its old links and the new container is discarded.
            if (container == null)
            {
                info = new_config.get (driver_name);
                container = new IntegrationDriverContainer (info);
                container.init (node_application);
            }
            list_containers.add (container);
        }
        
        // Links each neighbour pair; this loop never gives the first element a previous or the
        // last a next, so their links from the old order are cleared just below.
        for (int n = 0; n < list_containers.size(); ++n)
        {
            if ((n + 1) < list_containers.size())
            {
                list_containers.get(n).next = list_containers.get(n+1);
            }

            if ((n - 1) >= 0)
            {
                list_containers.get(n).previous = list_containers.get (n - 1);
            }
        }
        
        // False only for an empty new_config, which resetConfigInPipeline never passes here; the
        // head would then be left unchanged.
        if (list_containers.size() > 0)
        {
            list_containers.get (0).previous = null;
            list_containers.get (list_containers.size() - 1).next = null;
            if (is_source_pipeline)
                source_pipeline_start = list_containers.get (0);
            else
                sink_pipeline_start = list_containers.get (0);
        }
        // Recomputed last, after all links are final, so the tail matches the reordered chain.
        setPipelineEnd (is_source_pipeline);
    }
    
    /**
     * Reloads both pipelines from the database and reconciles each with the live chain, source
     * first, then tells each resulting head to process the resync. A pipeline that was torn down
     * is skipped in that second step.
     */
    protected void processResync (AIntegrationDriverEnvironment node_application)
        throws Exception
    {
        // lets process the source pipeline
        LinkedHashMap<String, IntegrationDriverInfo> new_config_source =
            getDatabaseIntegrationDriverInfo (true);
        LinkedHashMap<String, IntegrationDriverInfo> old_config_source =
            getCurrentIntegrationDriverInfo (true);
        resetConfigInPipeline (new_config_source, old_config_source, node_application, true);
        // now process the sink pipeline
        LinkedHashMap<String, IntegrationDriverInfo> new_config_sink =
            getDatabaseIntegrationDriverInfo (false);
        LinkedHashMap<String, IntegrationDriverInfo> old_config_sink =
            getCurrentIntegrationDriverInfo (false);
        resetConfigInPipeline (new_config_sink, old_config_sink, node_application, false);
        
        // Runs after both reconciliations, so drivers see the final chains, including containers
        // added by this resync.
        if (source_pipeline_start != null)
        {
            source_pipeline_start.processResync (node_application);
        }

        if (sink_pipeline_start != null)
            {
            sink_pipeline_start.processResync (node_application);
        }

    }
    
    /**
     * Same flow driven by supplied lists instead of the database; a null list leaves its pipeline
     * as it is, yet that pipeline's head still receives processResync.
     */
    protected void processResync (AIntegrationDriverEnvironment node_application,
        List <IntegrationDriverInfo> source_int_driver_infos,
        List <IntegrationDriverInfo> sink_int_driver_infos)
        throws Exception
    {
        // lets process the source pipeline
        resetConfigInPipeline (source_int_driver_infos, node_application, true);
        // now process the sink pipeline
        resetConfigInPipeline (sink_int_driver_infos, node_application, false);

        if (source_pipeline_start != null)
        {
            source_pipeline_start.processResync (node_application);
        }

        if (sink_pipeline_start != null)
        {
            sink_pipeline_start.processResync (node_application);
        }
        
    }
    
    /**
     * Handles the trace console command and replies on the endpoint. Element 0 is not read; the
     * remaining elements choose the driver name (or ALL) and one of ON, OFF or ?.
     */
    protected void processTraceIntegrationCommand (String params[], IEndpoint ep,
            AIntegrationDriverEnvironment node_application)
            throws Exception
    {
        // Without any pipeline the reply is sent and nothing changes, including the pipeline-wide
        // flag.
        if ((source_pipeline_start == null) && (sink_pipeline_start == null))
        {
            ep.send ("No integration drivers have been configured.");
            return;
        }
        
        String integration_driver_name = "";
        String command ="?";
        // A two-element command is read as ALL plus the command, so [cmd, ON] enables every
        // driver. Otherwise element 1 names the driver and element 2 is the command, defaulting to
        // ? when absent. With one element the name stays empty, which matches only a driver whose
        // name is empty.
        if (params.length == 2)
        {
            // no integration driver specified, ALL assumed
            integration_driver_name = "ALL";
            command = params[1];
        }
        else
        {
            if (params.length > 1)
            {
                integration_driver_name = params[1];
            }
            if (params.length > 2)
            {
                command = params[2];
            }
        }
        
        // ALL and the ON, OFF and ? commands are matched without regard to case.
        boolean enable_pipeline_trace =
            (integration_driver_name.equalsIgnoreCase ("ALL"));
        boolean enable_trace = (command.equalsIgnoreCase ("ON"));
        boolean disable_trace = (command.equalsIgnoreCase ("OFF"));
        boolean query_trace = (command.equalsIgnoreCase ("?"));
        IntegrationDriverContainer container = null;
        if (enable_pipeline_trace)
        {
            if (query_trace)
            {
                // The ALL query lists every driver's own trace state rather than the pipeline-wide
                // flag.
                ep.send (getIntegrationDriverTracing());
            }
            else if (enable_trace)
            {
                // The flag is set together with calling enableTrace on each head with true; the
                // single-driver path below passes false instead.
                trace_integration_pipeline = true;
                if (source_pipeline_start != null)
                    source_pipeline_start.enableTrace (true);
                if (sink_pipeline_start != null)
                    sink_pipeline_start.enableTrace (true);
                ep.send ("OK");
            }
            else if (disable_trace)
            {
                // Mirror of the enable branch, again passing true to each head.
                trace_integration_pipeline = false;
                if (source_pipeline_start != null)
                    source_pipeline_start.disableTrace (true);
                if (sink_pipeline_start != null)
                    sink_pipeline_start.disableTrace (true);
                ep.send ("OK");
            }
            else
            {
                // Any other command for ALL changes nothing and gets this reply.
                ep.send ("UNKNOWN PARAMETER");
            }
            return;
        }
        
        // process single integration driver trace
        container = getIntegrationDriverByName (integration_driver_name);
        // The lookup searches the source pipeline before the sink, so a name present in both
        // refers to the source container.
        if (container == null)
        {
            ep.send ("Unknown integration driver: " + integration_driver_name +
                       "\nIntegration drivers in pipeline are: \n" +
                    getIntegrationDriverNames());
            return;
        }
        if (query_trace)
        {
            // Reports the container's own trace field, not the pipeline-wide flag.
            ep.send (container.trace_integration_driver? "ON": "OFF");
        }
        else if (enable_trace)
        {
            // Changes one driver only; trace_integration_pipeline keeps its value.
            container.enableTrace (false);
            ep.send ("OK");
        }
        else if (disable_trace)
        {
            container.disableTrace (false);
            ep.send ("OK");
        }
        else 
        {
            ep.send ("UNKNOWN PARAMETER");
        }
    }
    
    /**
     * Expects [cmd, driver, parameter]; a missing parameter is sent as an empty string. A null
     * result from the driver is reported as <UNIMPLEMENTED>. The reply goes only to the endpoint
     * and nothing is returned to the caller.
     */
    protected void processGetCommand (String param[], IEndpoint ep,
            AIntegrationDriverEnvironment node_application) throws Exception
    {
        if ((source_pipeline_start == null) && (sink_pipeline_start == null))
        {
            ep.send ("No integration drivers have been configured.");
            return;
        }
        
        String integration_driver_name = "";
        if (param.length > 1)
        {
            integration_driver_name = param[1];
        }
        IntegrationDriverContainer container = null;
        container = getIntegrationDriverByName (integration_driver_name);
        if (container == null)
        {
            ep.send ("Unknown integration driver: " + integration_driver_name +
                    "\nSpecify a valid integration driver name in the get command.\n"
                    + "Integration drivers in pipeline are: " +
                    getIntegrationDriverNames());
            return;
        }
        // send the get command
        String parameter = "";
        if (param.length > 2)
        {
            parameter = param[2];
        }
        
        String result = container.processGetCommand (parameter, node_application);
        if (result == null)
        {
            ep.send ("<UNIMPLEMENTED>");
        }
        else
        {
            ep.send (result);
        }    
    }

    /**
     * Expects [cmd, driver, parameter, value], with missing ones passed as empty strings. Returns
     * null when no pipeline exists or the driver is unknown, after replying on the endpoint.
     */
    protected Action processSetCommand (String param[], IEndpoint ep,
            AIntegrationDriverEnvironment node_application) throws Exception
    {
        if ((source_pipeline_start == null) && (sink_pipeline_start == null))
        {
            ep.send ("No integration drivers have been configured.");
            return null;
        }
        
        String integration_driver_name = "";
        if (param.length > 1)
        {
            integration_driver_name = param[1];
        }
        IntegrationDriverContainer container = null;
        container = getIntegrationDriverByName (integration_driver_name);
        if (container == null)
        {
            ep.send ("Unknown integration driver: " + integration_driver_name +
                    "\nSpecify a valid integration driver name in the get command.\n"
                    + "Integration drivers in pipeline are: " +
                    getIntegrationDriverNames());
            return null;
        }
        // send the set command
        String parameter = "";
        if (param.length > 2)
        {
            parameter = param[2];
        }
        String value = "";
        if (param.length > 3)
        {
            value = param[3];
        }
        Action action =
            container.processSetCommand (parameter, value, node_application);

        // A driver that returns no action gives an empty Action rather than null, so a set on a
        // known driver never returns null.
        if (action == null)
            return new Action (null, null, null, null);
        else
            return removeConnectionActionFromAction (action);
    }

    // remove the connection to remote message action to prevent
    // duplicates on the integration driver connection/disconnection
    // notifications that is sent to all drivers
    protected Action processConnectedToRemote
        (AIntegrationDriverEnvironment node_application) throws Exception
    {
        // Notifies the source head and the sink tail, merging source first; with no pipeline at
        // all the result is null.
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processConnectedToRemote (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processConnectedToRemote (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        // Cleared once on the merged result; when only one pipeline answered, mergeActions returns
        // that driver's own Action, so this changes that object in place.
        return removeConnectionActionFromAction (result_action);
    }

    // remove the connection to remote message action to prevent
    // duplicates on the integration driver connection/disconnection
    // notifications that is sent to all drivers
    protected Action processDisconnectedFromRemote
        (AIntegrationDriverEnvironment node_application) throws Exception
    {
        // Same pattern as processConnectedToRemote: source head, sink tail, merged source first.
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processDisconnectedFromRemote (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processDisconnectedFromRemote (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    // remove the connection to transaction manager message action
    // from any action object to prevent
    // duplicates on the integration driver connection/disconnection
    // notifications that is sent to all drivers
    protected Action processConnectedToTranmgrSourceNode
        (AIntegrationDriverEnvironment node_application) throws Exception
    {
        // Only the source pipeline is told; the sink side has its own pair of methods below.
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processConnectedToTranmgrSourceNode
                    (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    // remove the connection to transaction manager message action
    // from any action object to prevent
    // duplicates on the integration driver connection/disconnection
    // notifications that is sent to all drivers
    protected Action processDisconnectedFromTranmgrSourceNode
        (AIntegrationDriverEnvironment node_application) throws Exception
    {
        // Only the source pipeline is told, at its head.
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processDisconnectedFromTranmgrSourceNode
                (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    protected Action processConnectedToTranmgrSinkNode
        (AIntegrationDriverEnvironment node_application) throws Exception
    {
        // Only the sink pipeline is told, entering at its tail.
        Action result_action = null;

        // check the sink pipeline
        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processConnectedToTranmgrSinkNode
                (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    protected Action processDisconnectedFromTranmgrSinkNode
        (AIntegrationDriverEnvironment node_application) throws Exception
    {
        // Only the sink pipeline is told, at its tail.
        Action result_action = null;

        // check the sink pipeline
        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processDisconnectedFromTranmgrSinkNode
                (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Case-insensitive prefix test: "integration_trace" and "INTEGRATION" both give true, while
     * null gives false.
     */
    protected boolean isCommandForPipeline (String param)
    {
        if (param == null)
        {
            return false;
        }
        else
        {
            return param.toUpperCase().startsWith ("INTEGRATION");
        }
    }

    /**
     * True only for TimerID echo data that one of the pipelines claims; the instanceof test comes
     * first because the lookup casts without checking.
     */
    protected boolean isIntegrationDriverTimer (Object echo_data)
        throws Exception
    {
        if (echo_data instanceof IntegrationDriverContainer.TimerID)
        {
            return (getIntegrationDriverByTimerEchoData (echo_data) != null);
        }
        return false;
    }

    /**
     * Forwards to the owning container if there is one; a stop for a timer no container owns is
     * ignored, and no action is produced.
     */
    public void processTimerStopped
        (String timer_name, IntegrationDriverContainer.TimerID echo_data)
            throws Exception
    {
        IntegrationDriverContainer container =
            getIntegrationDriverByTimerEchoData (echo_data);
        if (container != null)
        {
            container.processTimerStopped (timer_name, echo_data);
        }
    }

    /**
     * echo_data is cast to TimerID inside the lookup, so anything other than a TimerID or null
     * throws ClassCastException; isIntegrationDriverTimer can check this first. Null is returned
     * when no container owns the timer.
     */
    protected Action processTimerExpired
        (String timer_name,
        Object echo_data,
        AIntegrationDriverEnvironment node_application)
        throws Exception
    {
        IntegrationDriverContainer container =
            getIntegrationDriverByTimerEchoData (echo_data);
        if (container == null)
        {
            return null;
        }
        else
        {
            return removeConnectionActionFromAction
                (container.processTimerExpired (timer_name, echo_data, node_application));
        }
    }

    /**
     * Finds the container holding the event's driver across both pipelines, source first, and
     * passes it only the event payload. A null driver is treated as a software failure, while a
     * driver in neither pipeline, such as one a resync removed, yields null.
     */
    protected Action processUserEvent
        (IntegrationEvent event,
        AIntegrationDriverEnvironment node_application)
            throws Exception
    {
        AIntegrationDriver integration_driver =
            event.getIntegrationDriver();
        if (integration_driver == null)
        {
            throw new XSoftwareFailure ("The integration driver in an "
            +"integration driver event is null. Event detail=" +
            event.toString());
        }

        IntegrationDriverContainer container =
            getIntegrationDriverContainerByIntegrationDriver (integration_driver);
        if (container == null)
        {
            return null;
        }
        else
        {
            return removeConnectionActionFromAction
            (container.processUserEvent (event.getObject(), node_application));
        }
    }

    /**
     * Notifies the source head and sink tail of the partner connecting and merges their actions,
     * source first.
     */
    protected Action processActiveActivePartnerConnected
        (AIntegrationDriverEnvironment node_application)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActivePartnerConnected
                    (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActivePartnerConnected
                    (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Disconnect counterpart of the method above, with the same entry points and merge order.
     */
    protected Action processActiveActivePartnerDisconnected
        (AIntegrationDriverEnvironment node_application)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActivePartnerDisconnected
                    (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActivePartnerDisconnected
                    (node_application);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * The same byte array, message and entity id references are handed to both pipelines, so
     * anything one pipeline changes in them is visible to the other; results merge source first.
     */
    protected Action processActiveActiveOnlineMsgFromPartner
        (AIntegrationDriverEnvironment node_application,
        byte[] msg_data,
        ActiveActiveMessage msg, String entity_id)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActiveOnlineMsgFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActiveOnlineMsgFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Partner responses follow the same routing and merge order as partner messages.
     */
    protected Action processActiveActiveOnlineRspFromPartner
        (AIntegrationDriverEnvironment node_application,
        byte[] msg_data, ActiveActiveMessage msg, String entity_id)
            throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActiveOnlineRspFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActiveOnlineRspFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Timeout notices for messages sent to the partner go to both pipelines, source head then sink
     * tail.
     */
    protected Action processActiveActiveOnlineMsgToPartnerTimeout
        (AIntegrationDriverEnvironment node_application,
        byte[] msg_data,
        ActiveActiveMessage msg, String entity_id)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActiveOnlineMsgToPartnerTimeout
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActiveOnlineMsgToPartnerTimeout
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * A failed send to the partner is reported to both pipelines in the same order.
     */
    protected Action handleActiveActiveFailureSendingOnlineMsgToPartner
        (AIntegrationDriverEnvironment node_application,
        byte[] msg_data,
        ActiveActiveMessage msg, String entity_id)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.handleActiveActiveFailureSendingOnlineMsgToPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.handleActiveActiveFailureSendingOnlineMsgToPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Store-and-forward messages from the partner follow the same two entry points.
     */
    protected Action processActiveActiveSafMsgFromPartner
        (AIntegrationDriverEnvironment node_application,
        byte[] msg_data,
        ActiveActiveMessage msg, String entity_id)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActiveSafMsgFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActiveSafMsgFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Store-and-forward responses from the partner follow the same two entry points.
     */
    protected Action processActiveActiveSafRspFromPartner
        (AIntegrationDriverEnvironment node_application, byte[] msg_data,
        ActiveActiveMessage msg, String entity_id)
            throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActiveSafRspFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActiveSafRspFromPartner
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * An aborted store-and-forward message to the partner is reported to both pipelines, source
     * first.
     */
    protected Action processActiveActiveSafMsgToPartnerAbort
        (AIntegrationDriverEnvironment node_application,
        byte[] msg_data,
        ActiveActiveMessage msg, String entity_id)
        throws Exception
    {
        Action result_action = null;

        // check the source pipeline
        if (source_pipeline_start != null)
        {
            Action pipeline_action =
                source_pipeline_start.processActiveActiveSafMsgToPartnerAbort
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }

        if (sink_pipeline_end != null)
        {
            Action pipeline_action =
                sink_pipeline_end.processActiveActiveSafMsgToPartnerAbort
                    (node_application, msg_data, msg, entity_id);
            result_action = mergeActions (result_action, pipeline_action);
        }
        return removeConnectionActionFromAction (result_action);
    }

    /**
     * Builds one chain for this node from database rows and returns its head, or null when there
     * are no rows. The tail is not set here; callers follow with setPipelineEnd.
     */
    protected IntegrationDriverContainer constructPipeline
        (boolean source_pipeline)
        throws java.lang.ClassNotFoundException,
        java.lang.InstantiationException,
        java.lang.IllegalAccessException,
        XNotSubclassOfAIntegrationDriver,
        java.sql.SQLException
    {
        Database database = new Database();
        Vector pipeline = database.getPipeline (node_name, source_pipeline);
        // point each container to next
        Vector containers = new Vector();
        // Containers are created in row order and not initialised; position_in_pipeline is stored
        // in each info but not used to sort.
        for (int n = 0; n < pipeline.size(); ++n)
        {
            IntegrationDriverInfo integration_driver_info = (IntegrationDriverInfo)pipeline.elementAt (n);
            containers.addElement
                (new IntegrationDriverContainer (integration_driver_info));
        }

        // Links each container to its neighbours; for rows A, B, C this gives A.next = B,
        // B.previous = A, B.next = C and C.previous = B.
        for (int n = 0; n < containers.size(); ++n)
        {
            if ((n + 1) < containers.size())
            {
                ((IntegrationDriverContainer)containers.elementAt (n)).next =
                    (IntegrationDriverContainer)containers.elementAt (n + 1);
            }

            if ((n - 1) >= 0)
            {
                ((IntegrationDriverContainer)containers.elementAt (n)).previous =
                    (IntegrationDriverContainer)containers.elementAt (n - 1);
            }
        }

        if (containers.size() > 0)
        {
            return (IntegrationDriverContainer)containers.elementAt (0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Called from the constructor; replaces both heads with freshly built, uninitialised chains
     * and then derives both tails.
     */
    protected void constructPipelines()
        throws java.lang.ClassNotFoundException,
        java.lang.InstantiationException,
        java.lang.IllegalAccessException,
        XNotSubclassOfAIntegrationDriver,
        java.sql.SQLException
    {
        source_pipeline_start = constructPipeline (true);
        sink_pipeline_start = constructPipeline (false);
        setPipelinesEnd();
    }

    /**
     * Installs prebuilt chain heads; the tails are found by walking next, so each supplied chain
     * must end in a null next.
     */
    protected void constructPipelines
        (IntegrationDriverContainer source_pipeline_start,
        IntegrationDriverContainer sink_pipeline_start)
    {
        this.source_pipeline_start = source_pipeline_start;
        this.sink_pipeline_start = sink_pipeline_start;
        setPipelinesEnd();
    }
    
    /**
     * Walks next from the head to the last container, costing time linear in chain length; a null
     * head gives a null tail. Must run after any change to links or the head.
     */
    protected void setPipelineEnd (boolean is_source_pipeline)
    {
        if (is_source_pipeline)
        {
            source_pipeline_end = null;
            if (source_pipeline_start != null)
                {
                source_pipeline_end = source_pipeline_start;
                while (source_pipeline_end.next != null)
                {
                    source_pipeline_end = source_pipeline_end.next;
                }
            }
        }
        else
        {
            sink_pipeline_end = null;
            if (sink_pipeline_start != null)
            {
                sink_pipeline_end = sink_pipeline_start;
                while (sink_pipeline_end.next != null)
                {
                    sink_pipeline_end = sink_pipeline_end.next;
                }
            }
        }
    }

    protected void setPipelinesEnd()
    {
        setPipelineEnd (true);
        setPipelineEnd (false);
    }

    /**
     * Combines two actions for the broadcast methods. When either is null the other is returned as
     * the same object, not a copy, which is why removeConnectionActionFromAction may then alter a
     * driver's own Action.
     */
    protected static Action mergeActions (Action action1, Action action2)
    {
        if (action1 == null)
        {
            return action2;
        }
        else if (action2 == null)
        {
            return action1;
        }
        else
        {
            // Only when both exist is a new Action built; the inputs are left as they are. Per
            // category (remote, transaction manager, timers, active-active) action1's items come
            // first, then action2's: timer T1 in action1 and remote M plus timer T2 in action2
            // give remote [M] and timers [T1, T2].
            Action result_action = new Action();

            Vector msgs_to_remote = action1.getMsgToRemote();
            Vector msgs_to_tranmgr = action1.getMsgToTranmgr();
            Vector timers = action1.getTimerAction();
            Vector msgs_to_aa_partner = action1.getMsgToActiveActivePartner();

            if (msgs_to_remote != null)
            {
                for (int i = 0; i < msgs_to_remote.size(); ++i)
                {
                    result_action.putMsgToRemote ((IMessage)msgs_to_remote.elementAt (i));
                }
            }

            if (msgs_to_tranmgr != null)
            {
                for (int i = 0; i < msgs_to_tranmgr.size(); ++i)
                {
                    result_action.putMsgToTranmgr ((Iso8583Post)msgs_to_tranmgr.elementAt (i));
                }
            }

            if (timers != null)
            {
                for (int i = 0; i < timers.size(); ++i)
                {
                    result_action.putTimerAction ((Action.Timer)timers.elementAt (i));
                }
            }

            if (msgs_to_aa_partner != null)
            {
                for (int i = 0; i < msgs_to_aa_partner.size(); ++i)
                {
                    result_action.putMsgToActiveActivePartner
                        ((ActiveActiveMessage)msgs_to_aa_partner.elementAt (i));
                }
            }

            // Second pass appends action2's items after action1's in each category.
            msgs_to_remote = action2.getMsgToRemote();
            msgs_to_tranmgr = action2.getMsgToTranmgr();
            timers = action2.getTimerAction();
            msgs_to_aa_partner = action2.getMsgToActiveActivePartner();

            if (msgs_to_remote != null)
            {
                for (int i = 0; i < msgs_to_remote.size(); ++i)
                {
                    result_action.putMsgToRemote ((IMessage)msgs_to_remote.elementAt (i));
                }
            }
            
            if (msgs_to_tranmgr != null)
            {
                for (int i = 0; i < msgs_to_tranmgr.size(); ++i)
                {
                    result_action.putMsgToTranmgr
                        ((Iso8583Post)msgs_to_tranmgr.elementAt (i));
                }
            }

            if (timers != null)
            {
                for (int i = 0; i < timers.size(); ++i)
                {
                    result_action.putTimerAction ((Action.Timer)timers.elementAt (i));
                }
            }

            if (msgs_to_aa_partner != null)
            {
                for (int i = 0; i < msgs_to_aa_partner.size(); ++i)
                {
                    result_action.putMsgToActiveActivePartner
                        ((ActiveActiveMessage)msgs_to_aa_partner.elementAt (i));
                }
            }
            return result_action;
        }
    }

    /**
     * When either action is null the other is returned whole, messages included; only when both
     * exist is the result limited to their timers, action1's first.
     */
    protected static Action mergeTimers (Action action1, Action action2)
    {
        if (action1 == null)
        {
            return action2;
        }
        else if (action2 == null)
        {
            return action1;
        }
        else
        {
            Action result_action = new Action();

            Vector timers = action1.getTimerAction();

            if (timers != null)
            {
                for (int i = 0; i < timers.size(); ++i)
                {
                    result_action.putTimerAction ((Action.Timer)timers.elementAt (i));
                }
            }

            timers = action2.getTimerAction();

            if (timers != null)
            {
                for (int i = 0; i < timers.size(); ++i)
                {
                    result_action.putTimerAction ((Action.Timer)timers.elementAt (i));
                }
            }
            return result_action;
        }
    }

    /**
     * Appends source's active-active messages to destination in place and returns destination;
     * both arguments must be non-null.
     */
    protected static Action addActiveActiveMsgs (
        Action destination, Action source)
    {
        Vector msgs_to_aa_partner = source.getMsgToActiveActivePartner();
        if (msgs_to_aa_partner != null)
        {
            for (int i = 0; i < msgs_to_aa_partner.size(); ++i)
            {
                destination.putMsgToActiveActivePartner
                    ((ActiveActiveMessage)msgs_to_aa_partner.elementAt (i));
            }
        }
        return destination;
    }

    /**
     * Searches the source pipeline first and falls back to the sink, so with a name in both
     * pipelines the source container is returned.
     */
    protected IntegrationDriverContainer getIntegrationDriverByName
        (String integration_driver_name)
    {
        IntegrationDriverContainer container = getIntegrationDriverByName (integration_driver_name, true);
        if (container == null)
        {
            container = getIntegrationDriverByName (integration_driver_name, false);
        }
        return container;
    }

    /**
     * Lists names per pipeline for error replies: source A, B and sink C give "Source Pipeline:
     * \n\tA, B Sink Pipeline: \n\tC".
     */
    protected String getIntegrationDriverNames()
    {
        String result = "";
        IntegrationDriverContainer container = null;
        if (source_pipeline_start != null)
        {
            result += "Source Pipeline: \n\t";
            container = source_pipeline_start;
            do
            {
                result += (container.integration_driver_info.name +
                        (container.next != null? ", " : ""));
                container = container.next;
            }
            while (container != null);
        }

        if (sink_pipeline_start != null)
        {
            // A space separates the two sections only when a source section was written before.
            if (!"".equals (result))
            {
                result += " ";
            }
            result += "Sink Pipeline: \n\t";
            container = sink_pipeline_start;
            do
            {
                result += (container.integration_driver_info.name +
                        (container.next != null? ", " : ""));
                container = container.next;
            }
            while (container != null);
        }
        return result;
    }

    /**
     * Same layout as getIntegrationDriverNames with each name followed by its trace state, such as
     * "Source Pipeline: \n\tA: ON, B: OFF".
     */
    protected String getIntegrationDriverTracing()
    {
        String result = "";
        IntegrationDriverContainer container = null;
        if (source_pipeline_start != null)
        {
            result += "Source Pipeline: \n\t";
            container = source_pipeline_start;
            do
            {
                result += (container.integration_driver_info.name + ": " +
                        (container.trace_integration_driver? "ON" : "OFF") +
                        (container.next != null? ", " : ""));
                container = container.next;
            }
            while (container != null);
        }

        if (sink_pipeline_start != null)
        {
            if (!"".equals (result))
            {
                result += " ";
            }
            result += "Sink Pipeline: \n\t";
            container = sink_pipeline_start;
            do
            {
                result += (container.integration_driver_info.name + ": " +
                        (container.trace_integration_driver? "ON" : "OFF") +
                        (container.next != null? ", " : ""));
                container = container.next;
            }
            while (container != null);
        }
        return result;
    }

    /**
     * Casts without an instanceof check, then asks the source head and, only if that finds
     * nothing, the sink head for the container owning the timer.
     */
    protected IntegrationDriverContainer getIntegrationDriverByTimerEchoData (Object echo_data)
        throws Exception
    {
        IntegrationDriverContainer.TimerID timer_id =
            (IntegrationDriverContainer.TimerID) echo_data;
        IntegrationDriverContainer container = null;

        if (source_pipeline_start != null)
        {
            container = source_pipeline_start.getIntegrationDriverContainerForTimer
                (timer_id);
        }

        if ((container == null) && (sink_pipeline_start != null))
        {
            container =
                sink_pipeline_start.getIntegrationDriverContainerForTimer
                    (timer_id);
        }
        return container;
    }

    /**
     * Finds the container holding the given driver object, source pipeline first, then sink; null
     * when neither claims it.
     */
    protected IntegrationDriverContainer getIntegrationDriverContainerByIntegrationDriver
        (AIntegrationDriver integration_driver)
            throws Exception
    {
        IntegrationDriverContainer container = null;

        if (source_pipeline_start != null)
        {
            container = source_pipeline_start.getIntegrationDriverContainerForIntegrationDriver
                (integration_driver);
        }

        if ((container == null) && (sink_pipeline_start != null))
        {
            container =
                sink_pipeline_start.getIntegrationDriverContainerForIntegrationDriver
                    (integration_driver);
        }
        return container;
    }

    /**
     * Clears the connection action on the given object itself and returns it; null passes through
     * unchanged.
     */
    protected Action removeConnectionActionFromAction
        (Action action) throws Exception
    {
        if (action == null)
        {
            return null;
        }

        action.putConnectionAction (null);
        return action;
    }

    protected boolean hasSourcePipeline()
    {
        return (source_pipeline_start != null);
    }

    protected boolean hasSinkPipeline()
    {
        return (sink_pipeline_start != null);
    }
    
    /**
     * True when at least one pipeline head exists.
     */
    protected boolean hasPipeline()
    {
        return (hasSourcePipeline() || hasSinkPipeline());
    }
    
    protected boolean isPipelineTraceEnabled()
    {
        return trace_integration_pipeline;
    }
    
    /**
     * With no pipeline nothing changes, including the flag, so isPipelineTraceEnabled stays false
     * until a pipeline exists.
     */
    protected void enablePipelineTracing()
        throws Exception
    {
        if (hasPipeline())
        {
            if (source_pipeline_start != null)
            {
                source_pipeline_start.enableTrace (true);
            }
            if (sink_pipeline_start != null)
            {
                sink_pipeline_start.enableTrace (true);
            }
            trace_integration_pipeline = true;
        }
    }
    
    /**
     * Mirror of enablePipelineTracing; the flag is left unchanged when there is no pipeline.
     */
    protected void disablePipelineTracing()
        throws Exception
    {
        if (hasPipeline())
        {
            if (source_pipeline_start != null)
            {
                source_pipeline_start.disableTrace (true);
            }
            if (sink_pipeline_start != null)
            {
                sink_pipeline_start.disableTrace (true);
            }
            trace_integration_pipeline = false;
        }
    }

    /**
     * Returns the live head, so links changed through it alter routing here too.
     */
    protected IntegrationDriverContainer getSourcePipelineStart
        (AIntegrationDriverEnvironment node_application)
    {
        return source_pipeline_start;
    }

    protected IntegrationDriverContainer getSinkPipelineStart
        (AIntegrationDriverEnvironment node_application)
    {
        return sink_pipeline_start;
    }

    /**
     * JDBC helper for reading pipeline rows; it keeps no fields, so each use creates a new
     * instance.
     */
    protected class Database
    {
        /**
         * Reads six columns by position, so the stored procedure's result must list name,
         * position, driver, driver parameters, class name and custom class parameters in that
         * order.
         */
        protected IntegrationDriverInfo populateIntegrationDriverInfo
            (java.sql.ResultSet rs) throws java.sql.SQLException
        {
            int current_column = 1;
            IntegrationDriverInfo integration_driver_info =
                new IntegrationDriverInfo();
            integration_driver_info.name = rs.getString (current_column++);
            integration_driver_info.position_in_pipeline = rs.getInt (current_column++);
            integration_driver_info.integration_driver = rs.getString (current_column++);
            integration_driver_info.integration_driver_parameters = rs.getString (current_column++);
            integration_driver_info.classname = rs.getString (current_column++);
            integration_driver_info.custom_class_parameters = rs.getString (current_column++);
            return integration_driver_info;
        }

        /**
         * Calls the pipeline stored procedure for one node and side and returns
         * IntegrationDriverInfo objects in row order; an empty Vector means no drivers are
         * configured.
         */
        protected Vector getPipeline(
            String node,
            boolean source_pipeline) throws java.sql.SQLException
        {
            java.sql.Connection cn = null;
            java.sql.CallableStatement stmt = null;
            java.sql.ResultSet rs = null;
            Vector result = new Vector();

            try
            {
                cn = belvidor.realtime.sdk.jdbc.JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall("{call tm_integration_pipeline_get (?, ?)}");

                stmt.setString (1, node);
                // The side is passed as an integer, 1 for the source pipeline and 0 for the sink.
                stmt.setInt (2, (source_pipeline? 1 : 0));

                rs = stmt.executeQuery();

                while (rs.next())
                {
                    IntegrationDriverInfo integration_driver_info =
                        populateIntegrationDriverInfo (rs);
                    // The pipeline side is set from the argument rather than read from a column.
                    integration_driver_info.source_pipeline_component =
                        source_pipeline;
                    result.addElement (integration_driver_info);
                }
                // Commit runs only after every row has been read; on a SQLException it is skipped
                // and the exception propagates after cleanup.
                belvidor.realtime.sdk.jdbc.JdbcManager.commit(cn, stmt, rs);
            }
            finally
            {
                // Runs on success and on failure, releasing the connection, statement and result
                // set each time.
                belvidor.realtime.sdk.jdbc.JdbcManager.cleanup(cn, stmt, rs);
            }
            return result;
        }
    }
}
