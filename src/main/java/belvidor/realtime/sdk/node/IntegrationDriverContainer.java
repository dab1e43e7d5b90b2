package belvidor.realtime.sdk.node;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.IntegrationDriverConnectedToRemote;
import belvidor.realtime.sdk.eventrecorder.events.IntegrationDriverConnectedToTranmgrSink;
import belvidor.realtime.sdk.eventrecorder.events.IntegrationDriverConnectedToTranmgrSource;
import belvidor.realtime.sdk.eventrecorder.events.IntegrationDriverDisconnectedFromRemote;
import belvidor.realtime.sdk.eventrecorder.events.IntegrationDriverDisconnectedFromTranmgrSink;
import belvidor.realtime.sdk.eventrecorder.events.IntegrationDriverDisconnectedFromTranmgrSource;
import belvidor.realtime.sdk.eventrecorder.events.NodeMessageIntegrationDriverTo;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * For each integration driver defined within a channel,
 * a container instance is created.
 * <p>
 * A list of containers form a pipeline.
 * <p>
 * Note that there are nested classes here.
 * 
 */
class IntegrationDriverContainer
{

//------------------------------------------------------------------------------
//  Fields
//------------------------------------------------------------------------------

  /**
   * The integration driver class instance.
   */
  protected AIntegrationDriver        integration_driver                 =  null;
  
  /**
   * The integration driver information for this driver.
   */
  protected IntegrationDriverInfo     integration_driver_info            =  null;
  
  /**
   * The next integration driver in the pipeline.
   */
  protected IntegrationDriverContainer   next                            =  null;
  
  /**
   * The previous integration driver in the pipeline.
   */
  protected IntegrationDriverContainer   previous                        =  null;
 
  /**
   * This flag indicates if any trace for the integration driver should be written.
   * It is used to determine if an event must be logged or not.
   */
  protected boolean                   trace_integration_driver           =  false;
    
  /**
   * This set will hold any timers that may be started.  This is required since we 
   * need to keep track of which integration drivers started which timers.
   */
  protected Set<TimerID>                 integration_driver_timers          =  Collections.synchronizedSet(new HashSet<TimerID>());
  
  
  
  /**
   * The function call stack is used to track iterative occurrences of the same
   * function call. This is useful because these iterative occurrances may
   * happen infinitely, or end up looping in a way we do not want it to.
   * <p>
   * The first symptom of infinite iterations is usually a StackOverflowError.
   * Here, we detect excessive iterations of certain function calls and throw an {@link XSoftwareFailure}.
   */
  protected FunctionCallStack            function_call_stack                = new FunctionCallStack();
  

  
//------------------------------------------------------------------------------
//  Constructors
//------------------------------------------------------------------------------

  /**
   * Create container instance with given information.
   * Do not instantiate the integration driver itself.
   * That is done in <code>init</code>.
   */
  protected IntegrationDriverContainer(IntegrationDriverInfo integration_driver_info)
  {
    this.integration_driver_info = integration_driver_info;
  }

  
//------------------------------------------------------------------------------
//  Methods
//------------------------------------------------------------------------------

  /**
   * This method will instantiate the integration class driver.
   */
  protected void init(AIntegrationDriverEnvironment node_application) throws Exception
  {
    // Load the integration driver class.
    Class integration_driver_class = Thread.currentThread().getContextClassLoader().loadClass(integration_driver_info.classname);

    // Instantiate the integration driver.
    Object integration_driver_temp = integration_driver_class.newInstance();
    
    // Ensure that we are dealing with an integration driver.
    if ( !(integration_driver_temp instanceof AIntegrationDriver) )
    {
      // Only AIntegrationDriver subclasses are accepted; any other loaded class stops init before
      // anything is assigned to integration_driver.
      throw new XNotSubclassOfAIntegrationDriver(integration_driver_info.classname);
    }
    integration_driver = (AIntegrationDriver)integration_driver_temp;

    // Election contexts are registered before init, and again before processResyncCommand in
    // processResync, so the driver can rely on them in both calls.
    integration_driver.registerElectionContexts(node_application);

    // Init the integration driver.
    integration_driver.init(node_application, integration_driver_info.integration_driver_parameters, integration_driver_info.custom_class_parameters);

    // Initialisation runs from this container toward the end of the pipeline. If a driver throws,
    // the containers after it are left with a null driver and every handler on them returns early.
    if ( next != null )
    {
      next.init(node_application);
    }
  }
  
  /**
   * Notify integration drivers that they are shutting down.
   */
  protected void close(AIntegrationDriverEnvironment node_application)
  {
    // A container whose driver was never created ends the close chain here, so containers after it
    // are not closed. Under init's rules, none of those later containers created a driver either.
    if ( integration_driver == null )
    {
      return;
    }

    integration_driver.close(node_application);
    
    if ( next != null )
    {
      next.close(node_application);
    }
  }

  /**
   * Get the integration driver info for this container.
   */
  IntegrationDriverInfo getIntegrationDriverInfo()
  {
    return(integration_driver_info);
  }

  /**
   * Set the integration driver info for this container.
   */
  void setIntegrationDriverInfo(IntegrationDriverInfo integration_driver_info)
  {
    this.integration_driver_info = integration_driver_info;
  }
  
  /**
   * This method will use the given offline response to build the response to be 
   * sent back to the transaction manager.
   */
  protected Iso8583Post getOfflineRspToTranmgr(AInterchangeDriverEnvironment interchange, AIntegrationDriverEnvironment node_application, Iso8583Post msg) throws Exception
  {
    return(delegatedGetOfflineRspToTranmgr(interchange, node_application, msg));
  }

  
  /**
   * This method will use the given offline response to build the response to be 
   * sent back to the transaction manager.
   */
  protected Iso8583Post getOfflineRspToTranmgr(AIntegrationDriverEnvironment node_application, Iso8583Post msg) throws Exception
  {
    return(delegatedGetOfflineRspToTranmgr(null, node_application, msg));
  }

  /**
   * This method will use the given offline response to build the response to be 
   * sent back to the transaction manager.
   * <p>
   * If an interchange environment is given, the integration driver is called with it;
   * otherwise the integration driver is called with the node application.
   */
  private Iso8583Post delegatedGetOfflineRspToTranmgr(AInterchangeDriverEnvironment interchange, AIntegrationDriverEnvironment node_application, Iso8583Post msg) throws Exception
  {
    // With no driver, the message passes through unchanged and does not travel further toward the
    // front of the pipeline.
    if ( integration_driver == null )
    {
      return(msg);
    }


    // Get the offline response to tranmgr for the integration driver.
    if ( interchange != null )
    {
      msg = integration_driver.getOfflineRspToTranmgr(interchange, msg);
    }
    else
    {
      msg = integration_driver.getOfflineRspToTranmgr(node_application, msg);
    }

    // The response moves backwards: each container handles it and then passes it to the previous
    // one. The head of the pipeline names the transaction manager as the destination in the trace.
    String message_destination = null;
    if ( previous == null )
    {
      message_destination = "Transaction Manager";
    }
    else
    {
      message_destination = previous.integration_driver_info.name;
    }
    
    if ( (message_destination != null) && (trace_integration_driver == true) )
    {
      node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg.getMsgType()) },
                                                                      new Object[] { msg, message_destination, integration_driver_info.name } ));
    }

    if ( previous != null )
    {
      // The previous container receives the response already modified by this driver, so drivers
      // nearer the front see the changes made by the ones behind them.
      msg = previous.getOfflineRspToTranmgr(interchange, node_application, msg);
    }
    
    return(msg);
  }


  /**
   * This method will process the given source message intended for the integration driver.
   */
  protected Action processMsgFromTranMgr(Iso8583Post msg, AIntegrationDriverEnvironment    node_application) throws Exception
  {
    // push is the first statement and pop sits in finally, so the depth counter for this thread is
    // restored even when the driver throws or an early return is taken. Nested calls through the
    // pipeline on the same container count toward the limit of 30.
    function_call_stack.push();

    try
    {
      if ( integration_driver == null )
      {
        return(null);
      }

      Action action = null;

      // The pipeline role decides which driver entry point handles the message: source-side
      // components see it as coming from a source node, all others as coming from a sink node.
      if ( integration_driver_info.source_pipeline_component )
      {
        action = integration_driver.processMessageFromTranmgrSourceNode(node_application, msg);
      }
      else
      {
        action = integration_driver.processMessageFromTranmgrSinkNode(node_application, msg);
      }

      // Timers are recorded before the null check, and recordTimers itself returns a null action
      // unchanged.
      recordTimers(action, node_application);

      if ( action == null )
      {
        return(null);
      }
      
      // Both handlers start from empty actions and copy in this action's timers, so the two
      // results each carry them. Messages to the transaction manager are routed before messages to
      // the remote, and that order decides which neighbours are invoked first.
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      return(IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote));
    }
    finally
    {
      function_call_stack.pop();
    }
  }

  
  /**
   * This method will process the given source message intended for the integration driver.
   */
  protected Action processMsgFromRemote(Iso8583Post msg, AIntegrationDriverEnvironment node_application) throws Exception
  {
    function_call_stack.push();

    try
    {
      if ( integration_driver == null )
      {
        return(null);
      }


      // Let the integration driver process the message from the remote.
      Action action = integration_driver.processMsgFromRemote(node_application, msg);
      // Timers must be recorded before routing, because routing may call neighbours that start
      // timers of their own in their own containers.
      recordTimers(action, node_application);

      if ( action == null )
      {
        return(null);
      }
      
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager for the action.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      return(IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote));
    }
    finally
    {
      function_call_stack.pop();
    }
  }


  /**
   * This method will remove the given timer from the integration driver timer set.
   */
  void processTimerStopped(String timer_name, TimerID timer_id)
  {
    // No driver means no timer could have been started here, so the stop is ignored rather than
    // reported as a failure.
    function_call_stack.push();

    try
    {
      if ( integration_driver == null )
      {
        return;
      }
  
      // Remove it from the timer set.
      boolean removed = integration_driver_timers.remove(timer_id);
      // Membership is decided by original name alone, following TimerID.equals.
      if ( !removed )
      {
        throw new XSoftwareFailure("The timer " + timer_name + " wasn't started by integration driver " + integration_driver_info.name + ".");
      }
    }
    finally
    {
      function_call_stack.pop();
    }
  }


  /**
   * This method will process the given timer expired by passing the timer information on to the integration 
   * driver and handling any action that may be returned.
   */
  protected Action processTimerExpired(String timer_name, Object echo_data, AIntegrationDriverEnvironment node_application) throws Exception
  {
    function_call_stack.push();

    try
    {
      if ( integration_driver == null )
      {
        return(null);
      }
  
      // The echo data here is the TimerID that recordTimers put into the timer; anything else
      // fails this cast with a ClassCastException.
      TimerID timer_id = (TimerID)echo_data;
  
      // Remove it from the timer set.
      boolean removed = integration_driver_timers.remove(timer_id);
      // A timer that this driver never started, or whose entry was already removed, is treated as
      // a software failure rather than being delivered to the wrong driver.
      if ( !removed )
      {
        throw new XSoftwareFailure("The timer " + timer_name + " wasn't started by integration driver " + integration_driver_info.name + ".");
      }
      
      // If the timer has expired, then we must pass on our original name.
      Action action = integration_driver.processTimeout(node_application, timer_id.original_name, timer_id.echo_data);
      recordTimers(action, node_application);
      if ( action == null )
      {
        return(null);
      }
      
      // Do any source message handling.
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      // Return merged actions.
      return(IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote));
    }
    finally
    {
      function_call_stack.pop();
    }
  }


  /**
   * This method will pass on a user event to the integration driver.
   */
  protected Action processUserEvent(Object user_ref, AIntegrationDriverEnvironment node_application) throws Exception
  {
    function_call_stack.push();

    try
    {
      if ( integration_driver == null )
      {
        return(null);
      }
  
      Action action = integration_driver.processUserEvent(node_application, user_ref);
      recordTimers(action, node_application);
      if ( action == null )
      {
        return(null);
      }
      
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      return(IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote));
    }
    finally
    {
      function_call_stack.pop();
    }
  }
  

  /**
   * This method will handle a node resync user command by passing it on in turn to
   * each integration driver.
   */
  protected void processResync(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return;
    }

    integration_driver.registerElectionContexts(node_application);
    
    // Let the integration driver reread its parameters and re-init it.
    integration_driver.processResyncCommand(node_application, integration_driver_info.integration_driver_parameters, integration_driver_info.custom_class_parameters);
    
    if ( next != null )
    {
      next.processResync(node_application);
    }
  }


  /**
   * This method will process the given get command.
   */
  protected String processGetCommand(String param, AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    return(integration_driver.processGetCommand(node_application, param));
  }



  /**
   * This method will process the given set command.
   */
  protected Action processSetCommand(String param, String value, AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    Action action = integration_driver.processSetCommand(node_application, param, value);
    // Unlike the message and timer handlers, set commands do not push the call stack, so recursion
    // started from here counts only from the first routed message.
    recordTimers(action, node_application);
    if ( action == null )
    {
      return(null);
    }
    
    Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
    Action action_to_remote = handleMsgsToRemote(action, node_application);

    // Check if we need to configure the redundancy manager.
    IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

    return(IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote));
  }



  /**
   * This method is called when the interchange node driver has connected to the
   * remote host. The integration driver should implement this event if it relies on
   * information exchanged with the remote host.
   */
  protected Action processConnectedToRemote(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    // The event is recorded before the driver is notified, so the trace shows the connection even
    // if the driver then throws.
    node_application.recordEvent(new IntegrationDriverConnectedToRemote(new Object[] { integration_driver_info.name, node_application.getName() } ));
    
    // Let integration drivers do something about connected to remote events.
    integration_driver.processConnectedToRemote(node_application);
    
    // Let classes take action once connected to remote.
    Action action = integration_driver.processRemoteConnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    // Source-side components pass the notification forward through next; sink-side components pass
    // it back through previous. Each container's own action is merged ahead of whatever the rest
    // of the chain returns.
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processConnectedToRemote(node_application);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processConnectedToRemote(node_application);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      // Return the merged actions.
      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }



  /**
   * This method is called when the interchange node driver has disconnected from the
   * remote host. The integration driver should implement this event if it relies on
   * information exchanged with the remote host.
   */
  protected Action processDisconnectedFromRemote(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
  
    node_application.recordEvent(new IntegrationDriverDisconnectedFromRemote(new Object[] { integration_driver_info.name, node_application.getName() } ));

    // Let integration drivers do something about disconnected from remote events.
    integration_driver.processDisconnectedFromRemote(node_application);
    
    // Let classes take action once disconnected from remote.
    Action action = integration_driver.processRemoteDisconnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processDisconnectedFromRemote(node_application);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processDisconnectedFromRemote(node_application);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      // Return the merged actions.
      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }


  /**
   * This method is called when the interchange node driver has connected to the transaction manager as a source
   * node. The integration driver should implement this event if it relies on information exchanged with the remote host.
   */
  protected Action processConnectedToTranmgrSourceNode(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
  
    node_application.recordEvent(new IntegrationDriverConnectedToTranmgrSource(new Object[] { integration_driver_info.name, node_application.getName() } ));


    // Let the integration driver know.
    integration_driver.processConnectedToTranmgrSourceNode(node_application);
    
    // Let classes take action once we connect to the transaction manager as a source node.
    Action action = integration_driver.processTranmgrSourceNodeConnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    // Pass handling back to next pipeline component.
    if ( next != null )
    {
      pipeline_action = next.processConnectedToTranmgrSourceNode(node_application);
    }    
    
    // If there's an action, handle the source and sink messages.
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }

  /**
   * This method is called when the interchange node driver has disconnected from the transaction manager as a source
   * node. The integration driver should implement this event if it relies on information exchanged with the remote host.
   */
  protected Action processDisconnectedFromTranmgrSourceNode(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
  
    node_application.recordEvent(new IntegrationDriverDisconnectedFromTranmgrSource(new Object[] { integration_driver_info.name, node_application.getName() } ));


    // Let the integration driver know.
    integration_driver.processDisconnectedFromTranmgrSourceNode(node_application);
    
    // Let classes take action when we disconnect from the transaction manager as a source node.
    Action action = integration_driver.processTranmgrSourceNodeDisconnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    // Pass handling back to next pipeline component.
    if ( next != null )
    {
      pipeline_action = next.processDisconnectedFromTranmgrSourceNode(node_application);
    }    
    
    // If there's an action, handle the source and sink messages.
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }

  /**
   * This method is called when the node has connected to the transaction manager as a sink
   * node. The integration driver should implement this event if it relies on
   * information exchanged with the transaction manager.
   */
  protected Action processConnectedToTranmgrSinkNode(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
  
    node_application.recordEvent(new IntegrationDriverConnectedToTranmgrSink(new Object[] { integration_driver_info.name, node_application.getName() } ));


    // Call the integration driver for processing.
    integration_driver.processConnectedToTranmgrSinkNode(node_application);
    
    // Let classes take action once they connect as a sink node to the transaction manager.
    Action action = integration_driver.processTranmgrSinkNodeConnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    // Push the processing on the previous pipeline component.
    if ( previous != null )
    {
      pipeline_action = previous.processConnectedToTranmgrSinkNode(node_application);
    }    
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }
  
  /**
   * This method is called when the node has disconnected from the transaction manager as a
   * sink node. The integration driver should implement this event if it relies on
   * information exchanged with the transaction manager.
   */
  protected Action processDisconnectedFromTranmgrSinkNode(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
  
    node_application.recordEvent(new IntegrationDriverDisconnectedFromTranmgrSink(new Object[] { integration_driver_info.name, node_application.getName() } ));

    // Call the integration driver for processing.
    integration_driver.processDisconnectedFromTranmgrSinkNode(node_application);
    
    // Let classes take action once they are disconnected from the transaction manager
    // as a sink node.
    Action action = integration_driver.processTranmgrSinkNodeDisconnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    // Push the processing on the previous pipeline component.
    if ( previous != null )
    {
      pipeline_action = previous.processDisconnectedFromTranmgrSinkNode(node_application);
    }    
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }


  /**
   * This method handles the case when the active/active partner node comes online.
   */
  protected Action processActiveActivePartnerConnected(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    Action action = integration_driver.processActiveActivePartnerConnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActivePartnerConnected(node_application);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActivePartnerConnected(node_application);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));    
  }

  /**
   * This method handles the case where the active/active partner conncetion is lost.
   */
  protected Action processActiveActivePartnerDisconnected(AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    Action action = integration_driver.processActiveActivePartnerDisconnected(node_application);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActivePartnerDisconnected(node_application);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActivePartnerDisconnected(node_application);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));    
  }

  /**
   * This method handles an online request from our active/active partner node. This message
   * may be routed to the transaction manager or to the remote host, depending on the
   * operation of the node. This request may be declined. 
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to create
   *   the response for the request. May be null.
   */
  protected Action processActiveActiveOnlineMsgFromPartner(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.processActiveActiveOnlineMsgFromPartner(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActiveOnlineMsgFromPartner(node_application, msg_data, msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActiveOnlineMsgFromPartner(node_application, msg_data, msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }

  /**
   * This method handles an online response from our active/active partner node. This message
   * may be routed the transaction manager or to the remote host, depending on the
   * operation of the node.
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to send a message
   *   to the remote host.
   */
  protected Action processActiveActiveOnlineRspFromPartner(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.processActiveActiveOnlineRspFromPartner(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActiveOnlineRspFromPartner(node_application, msg_data, msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActiveOnlineRspFromPartner(node_application, msg_data, msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }


  /**
   * This method is called when we don't receive a response from our partner
   * node in a timely manner. The request that was sent to the active/active
   * partner has either put in suspect mode by the redundancy manager or is
   * in the process of being put into suspect mode.
   * <p>
   * The integration driver can provide an alternative response for this request 
   * if it wishes to.
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to send a message
   *   to the remote host.
   */
  protected Action processActiveActiveOnlineMsgToPartnerTimeout(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.processActiveActiveOnlineMsgToPartnerTimeout(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActiveOnlineMsgToPartnerTimeout(node_application, msg_data, aa_msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActiveOnlineMsgToPartnerTimeout(node_application, msg_data, aa_msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }
  
  /**
   * This method is called if the node encounters an error while sending an
   * online message to the active/active partner.
   * <p>
   * The integration driver can provide an alternative response for this request 
   * if it wishes to.
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to send a message
   *   to the remote host.
   * @throws Exception
   */
  protected Action handleActiveActiveFailureSendingOnlineMsgToPartner(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.handleActiveActiveFailureSendingOnlineMsgToPartner(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.handleActiveActiveFailureSendingOnlineMsgToPartner(node_application, msg_data, aa_msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.handleActiveActiveFailureSendingOnlineMsgToPartner(node_application, msg_data, aa_msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }
  
  
  /**
   * This method handles a SAF request from our active/active partner node. This message
   * may be routed to the transaction manager or to the remote host, depending on the
   * operation of the node. This request may be declined. 
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to create
   *   the response for the request. May be null.
   */
  protected Action processActiveActiveSafMsgFromPartner(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }
    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.processActiveActiveSafMsgFromPartner(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActiveSafMsgFromPartner(node_application, msg_data, aa_msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActiveSafMsgFromPartner(node_application, msg_data, aa_msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }

  
  /**
   * This method handles a SAF response from our active/active partner node. This message
   * may be routed the transaction manager or to the remote host, depending on the
   * operation of the node.
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to send a message
   *   to the remote host.
   */
  protected Action processActiveActiveSafRspFromPartner(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.processActiveActiveSafRspFromPartner(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActiveSafRspFromPartner(node_application, msg_data, aa_msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActiveSafRspFromPartner(node_application, msg_data, aa_msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);      
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }

  
  /**
   * This method is called when we abort a request message to our AA partner.
   * <p>
   * The integration driver can provide an alternative response for this request 
   * if it wishes to.
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return Any action (source node message, remote message, etc) to recur to send a message
   *   to the remote host.
   */
  protected Action processActiveActiveSafMsgToPartnerAbort(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    if ( integration_driver == null )
    {
      return(null);
    }

    // Get the ActiveActiveMessage delivered into the integration driver.
    ActiveActiveMessage aa_msg = newIntegrationDriverActiveActiveMsg(node_application, msg_data, msg, entity_id);
    
    // Call process method on the integration driver.
    Action action = integration_driver.processActiveActiveSafMsgToPartnerAbort(node_application, aa_msg);
    recordTimers(action, node_application);
    Action pipeline_action = null;
    
    if ( integration_driver_info.source_pipeline_component )
    {
      if ( next != null )
      {
        // Pass on notification to next source pipeline node.
        pipeline_action = next.processActiveActiveSafMsgToPartnerAbort(node_application, msg_data, aa_msg, entity_id);
      }
    }
    else
    {
      if ( previous != null )
      {
        // Pass on notification to next sink pipeline node.
        pipeline_action = previous.processActiveActiveSafMsgToPartnerAbort(node_application, msg_data, aa_msg, entity_id);
      }
    }
    
    if ( action != null )
    {
      Action action_to_tranmgr = handleMsgsToTranMgr(action, node_application);
      Action action_to_remote = handleMsgsToRemote(action, node_application);

      // Check if we need to configure the redundancy manager.
      IntegrationDriverManager.addActiveActiveMsgs(action_to_remote, action);

      action = IntegrationDriverManager.mergeActions(action_to_tranmgr, action_to_remote);
    }

    // Return the merge actions for this node and the next one in the pipeline.
    return(IntegrationDriverManager.mergeActions(action, pipeline_action));
  }
  
  
  /**
   * This method will enable tracing on this integration driver and, if recurse is set, on all following integration drivers in the pipeline.
   */
  protected void enableTrace(boolean recurse) throws Exception
  {
    trace_integration_driver = true;

    // Tracing only spreads forward, so containers before this one keep their current setting.
    if ( (recurse == true) && (next != null) )
    {
      next.enableTrace(true);
    }
  }

  /**
   * This method will disable tracing on this integration driver and, if recurse is set, on all following integration drivers in the pipeline.
   */
  protected void disableTrace(boolean recurse) throws Exception
  {
    trace_integration_driver = false;

    if ( (recurse == true) && (next != null) )
    {
      next.disableTrace(true);
    }
  }

  /**
   * This method will return the integration driver container object for the integration driver that last started the
   * given timer or one of it's next ones.
   */
  protected IntegrationDriverContainer getIntegrationDriverContainerForTimer(TimerID timer_id) throws Exception
  {
    // Validate the timer id.
    if ( timer_id == null )
    {
      return(null);
    }

    // See if this container has the required timer.
    if ( integration_driver_timers.contains(timer_id) )
    {
      return(this);
    }
    
    // We didn't find it, so look at the next one.
    if ( next == null )
    {
      return(null);
    }
    else
    {
      return(next.getIntegrationDriverContainerForTimer(timer_id));
    }
  }
  
  /**
   * This method will return the integration driver container object for the given integration driver instance. This
   * method will also search to the next integration driver after this one, if the given one was not found.
   */
  protected IntegrationDriverContainer getIntegrationDriverContainerForIntegrationDriver(AIntegrationDriver integration_driver) throws Exception
  {
    // Validate the integration driver.
    if ( integration_driver == null )
    {
      return(null);
    }

    // See if this container holds the given integration driver.
    if ( integration_driver == this.integration_driver )
    {
      return(this);
    }
    
    // We didn't find it, so look at the next one.
    if ( next == null )
    {
      return(null);
    }
    else
    {
      return(next.getIntegrationDriverContainerForIntegrationDriver(integration_driver));
    }
  }

  /**
   * This method will handle any messages to the transaction manager in the given action.
   */
  protected Action handleMsgsToTranMgr(Action action, AIntegrationDriverEnvironment node_application) throws Exception
  {
    // We will use this action to consolidate all the actions returned.
    Action result_action = new Action();
    
    // Take what was passed to us.
    result_action = IntegrationDriverManager.mergeTimers(result_action, action);
    
    // This is for pipelined actions.
    Action pipeline_action = null;

    // We want to process each message by handing it to the neighbouring integration driver in the pipeline.
    Vector msgs_to_tranmgr = action.getMsgToTranmgr();
    if ( msgs_to_tranmgr != null )
    {
      for ( int n = 0; n < msgs_to_tranmgr.size(); n++ )
      {
        Iso8583Post msg_to_tm = (Iso8583Post)msgs_to_tranmgr.elementAt(n);
        
        // Source-node message types go forward through next on source-side components; other types
        // go back through previous on sink-side components. The message is handed to the neighbour
        // as if it had come from the remote. Where no neighbour applies, the message is left on
        // the result for the transaction manager.
        if ( Iso8583Post.MsgType.isSourceNodeMsgType(msg_to_tm.getMsgType()) )
        {
          if ( integration_driver_info.source_pipeline_component )
          {
            if ( next != null )
            {
              // If we specified a next pipeline component.
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_tm.getMsgType()) },
                                                                                new Object[] { msg_to_tm, next.integration_driver_info.name, integration_driver_info.name } ));
              }

              // Get the pipelined action made to our next integration driver and merge it in.
              pipeline_action = next.processMsgFromRemote(msg_to_tm, node_application);
                                  
              // Merge in the actions.
              result_action = IntegrationDriverManager.mergeActions(result_action, pipeline_action);
            }
            else
            {
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_tm.getMsgType()) },
                                                                                new Object[] { msg_to_tm, "Transaction Manager", integration_driver_info.name } ));
              }

              // Put it back onto our next action.
              result_action.putMsgToTranmgr(msg_to_tm);
            }
          }
          else
          {
            // Put it back onto our next action.
            result_action.putMsgToTranmgr(msg_to_tm);
          }        
        }
        else
        {
          if ( integration_driver_info.source_pipeline_component == false )
          {
            if ( previous != null )
            {
                if ( trace_integration_driver == true )
                {
                  node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_tm.getMsgType()) },
                                                                                  new Object[] { msg_to_tm, previous.integration_driver_info.name, integration_driver_info.name} ));
                }

                // Get the pipelined action made to our previous integration driver and merge it in.
                pipeline_action = previous.processMsgFromRemote(msg_to_tm, node_application);
                    
                // Merge in the actions.
                result_action = IntegrationDriverManager.mergeActions(result_action, pipeline_action);
            }
            else
            {
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_tm.getMsgType()) },
                                                                                new Object[] { msg_to_tm, "Transaction Manager", integration_driver_info.name } ));
              }

              // Put the message back on.
              result_action.putMsgToTranmgr(msg_to_tm);
            }
          }
          else
          {
            // Put the message back on.
            result_action.putMsgToTranmgr(msg_to_tm);
          }
        }
      }
    }
    
    return(result_action);
  }  


  /**
   * This method will handle any messages to the remote in the given action.
   */
  protected Action handleMsgsToRemote(Action action, AIntegrationDriverEnvironment node_application) throws Exception
  {
    // We will use this action to consolidate all the actions returned.
    Action result_action = new Action();
    
    // Take what was passed to us.
    result_action = IntegrationDriverManager.mergeTimers(result_action, action);
    
    // This is for pipelined actions.
    Action pipeline_action = null;
    
    // We want to process each message by handing it to the neighbouring integration driver in the pipeline.
    Vector msgs_to_remote = action.getMsgToRemote();
    if ( msgs_to_remote != null )
    {
      for ( int n = 0; n < msgs_to_remote.size(); n++ )
      {
        Iso8583Post msg_to_remote = (Iso8583Post)msgs_to_remote.elementAt(n);
        
        // This is the mirror of handleMsgsToTranMgr: sink-side components push source-node
        // messages forward, and source-side components push the other types backward, with the
        // neighbour treating them as coming from the transaction manager. Where no neighbour
        // applies, the message stays on the result for the remote.
        if ( Iso8583Post.MsgType.isSourceNodeMsgType(msg_to_remote.getMsgType()) )
        {
          if ( integration_driver_info.source_pipeline_component )
          {
            if ( trace_integration_driver == true )
            {
              node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                              new Object[] { msg_to_remote, node_application.getName(), integration_driver_info.name } ));
            }

            // Put back the message back onto the action.
            result_action.putMsgToRemote(msg_to_remote);
          }
          else
          {
            // Only the first sink-side component in the pipeline traces receipt from the
            // transaction manager; for the source-side case the same is done at the last
            // component.
            if ( (previous == null) && (trace_integration_driver == true) )
            {
              node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                              new Object[] { msg_to_remote, integration_driver_info.name, "Transaction Manager" } ));
            }

            if ( next != null )
            {
              // If we specified a next pipeline component.
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                                new Object[] { msg_to_remote, next.integration_driver_info.name, integration_driver_info.name } ));
              }

              // Get the pipelined action made to our next integration driver and merge it in.
              pipeline_action = next.processMsgFromTranMgr(msg_to_remote, node_application);
                                  
              // Merge in the actions.
              result_action = IntegrationDriverManager.mergeActions(result_action, pipeline_action);
            }
            else
            {
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                                new Object[] { msg_to_remote, node_application.getName(), integration_driver_info.name } ));
              }

              // Put it back onto our next action.
              result_action.putMsgToRemote(msg_to_remote);
            }
          }        
        }
        else
        {
          if ( integration_driver_info.source_pipeline_component == false )
          {
            if ( trace_integration_driver == true )
            {
              node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                              new Object[] { msg_to_remote, node_application.getName(), integration_driver_info.name} ));
            }

            // Put the message back on.
            result_action.putMsgToRemote(msg_to_remote);
          }
          else
          {
            if ( (next == null) && (trace_integration_driver == true) )
            {
              node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                              new Object[] { msg_to_remote, integration_driver_info.name, "Transaction Manager" } ));
            }

            if ( previous != null )
            {
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                                new Object[] { msg_to_remote, previous.integration_driver_info.name, integration_driver_info.name} ));
              }

              // Get the pipelined action made to our previous integration driver and merge it in.
              pipeline_action = previous.processMsgFromTranMgr(msg_to_remote, node_application);
                    
              // Merge in the actions.
              result_action = IntegrationDriverManager.mergeActions(result_action, pipeline_action);
            }
            else
            {
              if ( trace_integration_driver == true )
              {
                node_application.recordEvent(new NodeMessageIntegrationDriverTo(new AContext[] { new MessageContext(msg_to_remote.getMsgType()) },
                                                                                new Object[] { msg_to_remote, node_application.getName(), integration_driver_info.name } ));
              }

              // Put the message back on.
              result_action.putMsgToRemote(msg_to_remote);
            }
          }
        }
      }
    }
    
    return(result_action);
  }

  /**
   * This method will associate the integration driver information with the timers created from the any given
   * action. If we had requested that an integration driver be responsible for handling timer activity, then
   * we need to associate the information so that we can notify the correct integration driver when the timer
   * expires or if it is stopped.
   */
  protected Action recordTimers(Action action, AIntegrationDriverEnvironment node_application) throws Exception
  {
    if ( action == null )
    {
      return(action);
    }

    
    Vector timers = action.getTimerAction();
    if ( timers == null )
    {
      return(action);
    }
    // The timer list is cleared first and then rebuilt below with names qualified by this driver's
    // unique key, so the node sees only the rewritten timers and never the raw names the driver
    // supplied.
    action.clearTimerAction();

    // Ensure that each timer name is unique.
    LinkedHashMap<String, Action.Timer> timer_action_map = new LinkedHashMap<String, Action.Timer>();
    for ( Object timer_obj : timers )
    {
      Action.Timer timer = (Action.Timer)timer_obj;
      timer_action_map.put(timer.getName(), timer);
    }
    Collection<Action.Timer> normalized_timers = timer_action_map.values();

    for ( Action.Timer timer : normalized_timers )
    {
      // Every action other than STOP is treated as a start.
      if ( timer.getAction().equals(Action.Timer.STOP) )
      {
        // The timer is stopping. Qualify its name with this integration driver's key and keep its echo data.
        Action.Timer stop_timer = new Action.Timer(timer.getName() + " (" + integration_driver_info.getUniqueKey() + ")", timer.getAction(), timer.getEchoData());
        action.putTimerAction(stop_timer);
      }
      else
      {
        // The timer is starting. Build a timer id using the given name.
        Object echo_data = timer.getEchoData();
        TimerID timer_id = new TimerID(echo_data, timer.getName(), node_application.getParticipantId());
        
        // Put the timer in the format that will be accepted by the node.
        Action.Timer start_timer = new Action.Timer(timer.getName() +  " (" + integration_driver_info.getUniqueKey() + ")", timer.getAction(), timer_id);
        action.putTimerAction(start_timer);
        
        // Ensure that only the last reference is held.
        integration_driver_timers.remove(timer_id);
        integration_driver_timers.add(timer_id);
      }
    }
    
    return(action);
  }
  

  
  /**
   * This method creates an ActiveActiveMessage for an instance of the container's integration driver
   * from the given message.
   * 
   * @param msg_data The byte data representing the message.
   * @param msg The ActiveActiveMessage object.
   * @param entity_id The entity identifier of the message, as extracted by the associated 
   *   node driver (AInterchangeDriver or ATranmgrDriver). May be null if the default node
   *   driver implementation is used.
   * @return An ActiveActiveMessage for the container's integration driver instance.
   */
  protected ActiveActiveMessage newIntegrationDriverActiveActiveMsg(AIntegrationDriverEnvironment node_application, byte[] msg_data, ActiveActiveMessage msg, String entity_id) throws Exception
  {
    // Generate an ActiveActiveMessage for the container's integration driver.
    ActiveActiveMessage aa_msg = integration_driver.newActiveActiveMsgFromPartner(msg_data, msg);
    
    // The integration driver may not return a message.
    if ( aa_msg == null )
    {
      throw new XSoftwareFailure("The newActiveActiveMsgFromPartner method of integration driver '" + integration_driver_info.name + "' returned a null active/active message.");
    }
    
    // If the method extracted an entity identifier earlier with the associated node driver,
    // test that the node driver extracted the same identifier as integration driver.
    if ( entity_id != null && integration_driver.hasActiveActiveMsgHandler(node_application, aa_msg) )
    {
      // Any second extraction of the entity ID must appear to the node as a programming error 
      // in the integration driver, so we use an XSoftwareFailure exception.
      String nid_entity_id = integration_driver.getActiveActiveEntityId(aa_msg);
      if ( nid_entity_id == null )
      {
        throw new XSoftwareFailure("Integration driver '" + integration_driver_info.name +  "' extracted a null entity ID from the active/active message, " +
                                   "while the associated node driver extracted an entity ID of '" + entity_id + "'.");
      }
      else if ( !nid_entity_id.equals(entity_id) )
      {
        throw new XSoftwareFailure("Integration driver '" + integration_driver_info.name + "' extracted an entity ID of '" + nid_entity_id +
                                   "' from the active/active message, while the associated node driver extracted an entity ID of '" + entity_id + "'.");
      }
    }
    return aa_msg;
  }


//------------------------------------------------------------------------------
//  Nested classes
//------------------------------------------------------------------------------

  /**
   * Identifies a timer started by an integration driver. Two ids are equal when
   * their original timer names are equal.
   */
  protected class TimerID
  {
    public Object  echo_data    =  null;
    public String  original_name    =  "";
    public Integer participant_id =  null;

    public TimerID(Object echo_data, String original_name)
    {
      this(echo_data, original_name, null);
    }

    public TimerID(Object echo_data, String original_name, Integer participant_id)
    {
      this.echo_data = echo_data;
      this.original_name = original_name;
      this.participant_id = participant_id;
    }

    @Override
    public boolean equals(Object other)
    {
      if ( !(other instanceof TimerID) )
      {
        return(false);
      }
      
      TimerID other_id  = (TimerID) other;

      // Equality ignores echo data and participant id: two timers with the same original name from
      // one driver count as the same timer, so a restart replaces the earlier entry in the set
      // rather than adding a second one.
      return(this.original_name.equals(other_id.original_name));
    }

    @Override
    public int hashCode()
    {
      // Must stay consistent with equals, which compares only the original name; hashing on echo
      // data or participant id would break set removal in recordTimers and the timer-stopped and
      // timer-expired handlers.
      return(original_name.hashCode());
    }
  } 
  
  /**
   * This class is used to track iterative (ie recursive) occurances of
   * same process steps in the IntegrationDriverContainer, per thread.
   * <p>
   * Typically, an integration driver returns an action which causes the
   * container to process the same step again, for example a message that is
   * routed back through the pipeline. Such repetition may loop indefinitely.
   * <p>
   * The maximum number of repetitions is set to 30. Exceeding it raises an
   * {@link XSoftwareFailure}.
   */
  protected class FunctionCallStack
  {
      
    /**
     * Depth is counted per thread, so calls on separate threads do not add to each other's count.
     * An entry only exists while its thread is inside at least one tracked call.
     */
    private Hashtable<Thread, Integer> stack = new Hashtable<Thread, Integer>();
    
    protected int               stack_depth_threshold  = 30;
    
    protected void push()
    {
      Thread current_thread  = Thread.currentThread();
      
      Integer stack_depth = stack.get(current_thread);
      
      if ( stack_depth == null )
      {
        stack_depth = new Integer(1);
      }
      else
      {
        stack_depth = new Integer(stack_depth.intValue() + 1);
      }
      
      // With a limit of 30, the 31st nested push on one thread throws. The entry is removed first,
      // so the pops run by the callers' finally blocks find no entry and return quietly instead of
      // leaving a stale count behind.
      if ( stack_depth.intValue() > stack_depth_threshold )
      {
        // This is for protection against the possibility of pushing more
        // threshold times than you pop.
        stack.remove(current_thread);
        
        throw new XSoftwareFailure("Exceeded maximum iteration count (" + stack_depth_threshold + ") in integration driver, " + integration_driver_info.name + ". Possible infinite loop.");
      }
      
      stack.put(current_thread, stack_depth);
    }
    
    protected void pop()
    {
      Thread current_thread  = Thread.currentThread();
      
      Integer stack_depth = stack.get(current_thread);
      
      // This case is reached after the threshold throw has removed the entry, and the callers' pop
      // calls then unwind through it.
      if ( stack_depth == null )
      {
        // Pop without push is a software error. However, we won't make
        // a big deal out of it.
        return;
      }
      else if ( stack_depth.intValue() <= 1 )
      {
        // The outermost call is done, so drop this thread's entry.
        stack.remove(current_thread);
      }
      else
      {
        stack_depth = new Integer(stack_depth.intValue() - 1);
        stack.put(current_thread, stack_depth);
      }
    }
  }

}
