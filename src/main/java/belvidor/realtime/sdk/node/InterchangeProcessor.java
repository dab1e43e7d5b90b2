/*
 * Hosts the interchange instances of one node process and routes commands and events to them.
 * Configuration managers, the shared gateway and trace settings are static, so every processor
 * instance sees the same set; each instance tracks only which interchange it last served and a
 * remote address. Setup runs registerConfigurations, then loadConfiguration, which builds the
 * gateway over the processor queue. Events enter processEvent, are matched by type and passed to
 * the owning interchange. Interchanges that are not free-threaded are first entered into the
 * gateway under their name, and processEvent always exits the gateway in its finally block.
 */
package belvidor.realtime.sdk.node;

import java.util.Enumeration;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.events.NodeResourceErrorClosing;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLCfgManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.ConfigManager;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.QueueOrderingGateway;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public final class InterchangeProcessor extends AppProcessor
{
	/**
	 * Name of the interchange this processor instance handled most recently; each event handler
	 * sets it and getCurrentDetails reads it.
	 */
	private String interchange_name = null;

	/**
	 * Class names from program arguments 3 and 2 (indexes 3 and 2 of App.getArg), set once in
	 * loadConfiguration and used by createNewInterchange for every instance.
	 */
	private static String driver_class_name = null;
	private static String interchange_class_name = null;

	/**
	 * Static, so every processor instance shares the managers filled in by registerConfigurations;
	 * they stay null until that method runs.
	 */
	private static SSLCfgManager ssl_cfg_mgr = null;
	private static InterchangesConfigManager interchanges_mgr = null;
	private static ActiveLinkConfigManager active_link_mgr = null;
	private static CryptoCfgManager crypto_cfg_manager = null;
	private static ApplicationContext app_context = null;
	/**
	 * Upper bound on interchanges a single TRACE ALL ON turns on; read at startup from system
	 * properties.
	 */
	private static int max_trace_files = 0;
	/**
	 * Lock and flag that let close run its body once, even when several threads call it.
	 */
	private static final Object CLOSE_MUTEX = new Object();
	private static boolean is_closed = false;
	/**
	 * Application-level trace switch, seeded at startup and flipped by TRACE APP ON or OFF;
	 * reported by TRACE APP ?.
	 */
	private static boolean app_tracing_on = false;

	/**
	 * Built in loadConfiguration over the processor queue and shared by all instances; handlers
	 * enter it under an interchange name and processEvent exits it in its finally block.
	 */
	private static QueueOrderingGateway interchange_gateway; 

	/**
	 * Remote address of the user event being handled, set in processUserEvent and reset to null
	 * when processEvent finishes.
	 */
	private String remote_connection_address = null;

	/**
	 * Deprecated holder that only keeps an interchange name; no code in this class creates it.
	 */
	@Deprecated
	protected static class InterchangeConfiguration
	{
		protected String interchange_name = null;

		public InterchangeConfiguration(String interchange_name)
		{
			this.interchange_name = interchange_name;
		}

		public String getInterchangeName()
		{
			return interchange_name;
		}
	}	

	protected void registerConfigurations(ConfigManager config_manager)
	throws Exception
	{
		// Each manager is handed to the config manager, which returns the instance to keep; the
		// interchanges manager gets this processor so it can call back into it, for example
		// through createNewInterchange.
		ssl_cfg_mgr = (SSLCfgManager)config_manager.getConfig(new SSLCfgManager());
		interchanges_mgr = (InterchangesConfigManager)config_manager.getConfig(new InterchangesConfigManager(App.getName(), this));		
		active_link_mgr = (ActiveLinkConfigManager)config_manager.getConfig(new InterchangeActiveLinkConfigManager(App.getName()));
		crypto_cfg_manager = (CryptoCfgManager)config_manager.getConfig(CryptoManager.getStaticConfiguration());
	}

	protected void loadConfiguration()
	throws Exception
	{
		// Guard so a second call on an initialized processor does not rebuild the context, the
		// perf monitor or the gateway.
		if (isInitialized()) return;

		app_context = new ApplicationContext(App.getName());

		// Argument 2 names the interchange class and argument 3 the driver class; both must be
		// present before any interchange is created.
		interchange_class_name = App.getArg(2);
		driver_class_name = App.getArg(3);
		app_tracing_on = SystemProperties.shouldEnableTracingAtStartup();
		max_trace_files = SystemProperties.getMaxEntitiesToTrace();
		
		// Performance monitoring is keyed by node type and driver class and told the thread count
		// before any event is timed in processEvent.
		PerfMonManager.initialize(PerfMonManager.NodeType.INTERCHANGE, driver_class_name);
		PerfMonManager.setProcessorThreadCount(getThreadCount());

		// The gateway wraps the same queue the interchanges receive in createNewInterchange.
		interchange_gateway = new QueueOrderingGateway(getQueue());
	}

	/**
	 * Intentionally empty; the setup work is done in registerConfigurations and loadConfiguration.
	 */
	protected synchronized void initialize()
	throws Exception { }

	protected boolean supportsResync()
	{
		return(false);
	}

	/**
	 * @return true if there are no instances of the interchange configured, else false
	 */
	protected boolean noInterchangeInstances()
	{
		// Used by processVersionCommand to refuse a VERSION request when nothing is configured.
		return(interchanges_mgr.getInterchanges().isEmpty());
	}

	synchronized AInterchange createNewInterchange(String interchange_name)
	throws Exception
	{
		// Loads the configured class through the thread's context class loader and calls its
		// no-argument constructor; a missing class or constructor surfaces as an exception to the
		// caller.
		Object x = Thread.currentThread().getContextClassLoader().loadClass(interchange_class_name).newInstance();

		// The type check comes after construction, so a wrong class is instantiated once before
		// XSoftwareFailure is thrown.
		if (x instanceof AInterchange)
		{
			AInterchange interchange = (AInterchange)x;
			// Each new instance is bound to its name, the driver class and this processor's queue
			// before it is returned.
			interchange.init(interchange_name, driver_class_name, getQueue());

			return(interchange);
		}
		else
		{ 
			throw new XSoftwareFailure(interchange_class_name + " does not extend " + AInterchange.class.getName());
		}
	}

	/**
	 * Closes instances. 
	 */
	public void close()
	{
		// Test and set happen under the mutex, so only the first caller proceeds; later calls
		// return at once.
		synchronized (CLOSE_MUTEX)
		{
			if (is_closed) return;
			else is_closed = true;
		}
		AInterchange interchange = null;

		// One interchange failing to close does not stop the loop; the error is recorded with that
		// interchange's context and the next one is closed.
		for (Enumeration e = interchanges_mgr.getInterchanges().elements() ; e.hasMoreElements() ;) 
		{
			try
			{
				interchange = (AInterchange)e.nextElement();
				interchange.close();
			}
			catch (Throwable e1)
			{
				// interchange still holds the element being closed when close throws; if
				// nextElement itself fails it holds the previous one, or null on the first
				// element, in which case no interchange context is added.
				recordEvent(new NodeResourceErrorClosing(new AContext[]{ new ExceptionContext(e1) }), interchange);
			}
		}
		// The base close runs only after every interchange has been given a chance to close.
		super.close();
	}

	protected void processCommand(String cmd, String[] parm, IEndpoint ep)
	throws Exception
	{
		try
		{
			// Rebuilds the full command line for the audit record; for cmd "TRACE" and parm
			// {"ISO1","ON"} the recorded text is "TRACE ISO1 ON".
			String x = cmd;

			if (parm != null)
			{
				for (int i = 0; i < parm.length; i++)
				{
					x += (" " + parm[i]);
				}
			}
			recordEvent(new NodeCommandReceived(new AContext[]{ new EndpointContext(ep) }, new String[]{ x }));
			// VERSION is the only command accepted with a null parameter array; every other
			// command needs parm.
			if (cmd.equalsIgnoreCase("VERSION"))
			{
				processVersionCommand(ep);
			}
			else
			if (parm != null)
			{
				// TRACE takes a target and a switch; ALL, APP and HSM are checked before
				// interchange names, so an interchange called ALL, APP or HSM cannot be traced on
				// its own here.
				if (cmd.equalsIgnoreCase("TRACE") ) 
				{
					if (parm.length > 1)
					{
						if (parm[0].equalsIgnoreCase("ALL"))
						{
							processTraceAllCommand(parm[1], ep);
						}
						else if (parm[0].equalsIgnoreCase("APP"))
						{
							processTraceAppCommand(parm[1], ep);
						}
						else if (parm[0].equalsIgnoreCase("HSM"))
						{
							CryptoManager.processTraceCommand(parm[1], ep);
						}							
						else
						{
							AInterchange interchange = interchanges_mgr.getInterchange(parm[0]);
							
							if (interchange != null)
							{
								interchange_gateway.enter(interchange.getName()); 
								
								// With exactly two parameters the switch goes through as one
								// string; with more, the target name is dropped and the rest go as
								// an array, so {"ISO1","ON","DETAIL"} becomes {"ON","DETAIL"}.
								if (parm.length == 2)
								{
									interchange.processTraceCommand(parm[1], ep);
								}
								else
								{
									// Create a new array without the first item
									String[] params = new String[parm.length-1];
	
									System.arraycopy(parm, 1, params, 0, parm.length-1);
	
									interchange.processTraceCommand(params, ep);
								}
								// Gateway exit here pairs with the enter above; it is reached only
								// if the trace call returns normally.
								interchange_gateway.exit();
							}
							else
							{
								ep.send("UNKNOWN INTERCHANGE");
							}
						}
					}
					else
					{
						ep.send("NOT ENOUGH PARAMETERS");
					}
				}
				else if (cmd.equalsIgnoreCase("AASFWD"))
				{
					// The three AASFWD commands validate their own parameter count and do not go
					// through the gateway.
					processAASfwdCommand(parm, ep);
				}
				else if (cmd.equalsIgnoreCase("AASFWDRESUBMIT"))
				{
					processAASfwdResubmitCommand(parm, ep);
				}
				else if (cmd.equalsIgnoreCase("AASFWDABORT"))
				{
					processAASfwdAbortCommand(parm, ep);
				}
				else
				{
					// Commands other than those above all address an interchange by parm[0]; an
					// empty but non-null array throws here and is answered by the catch block.
					AInterchange interchange = interchanges_mgr.getInterchange(parm[0]);

					if (interchange != null)
					{
						interchange_gateway.enter(interchange.getName());

						if (cmd.equalsIgnoreCase("OPEN"))
						{
							String id = null;

							// The id for OPEN is optional and stays null when only the interchange
							// name is given.
							if (parm.length >= 2) id = parm[1];

							interchange.processOpenCommand(id, ep);
						}
						else if (cmd.equalsIgnoreCase("CLOSE"))
						{
							interchange.processCloseCommand(ep);
						}
						else if (cmd.equalsIgnoreCase("SET"))
						{
							if (parm.length > 1)
							{
								// SET and GET strip the interchange name, so
								// {"ISO1","TIMEOUT","30"} reaches the interchange as
								// {"TIMEOUT","30"}.
								String parms[] = new String[parm.length-1];

								// Remove the interchange name 
								for (int n=1; n<parm.length; n++)
								{
									parms[n-1] = parm[n];
								}
								interchange.processSetCommand(parms, ep);
							}
							else
							{
								ep.send("NOT ENOUGH PARAMETERS");
							}
						}
						else if (cmd.equalsIgnoreCase("GET"))
						{
							if (parm.length > 1)
							{
								String parms[] = new String[parm.length-1];

								// Remove the interchange name 
								for (int n=1; n<parm.length; n++)
								{
									parms[n-1] = parm[n];
								}
								interchange.processGetCommand(parms, ep);
							}
							else
							{
								ep.send("NOT ENOUGH PARAMETERS");
							}
						}
						else if (cmd.equalsIgnoreCase("RESYNC"))
						{
							// RESYNC first asks for exclusive access through singleThreadApp,
							// which enters the gateway under a fixed id rather than the
							// interchange name.
							singleThreadApp();
							interchange.processResyncCommand(ep);
						}
						else
						{
							ep.send("UNKNOWN COMMAND");
						}
						interchange_gateway.exit();
					}
					else
					{
						ep.send("UNKNOWN INTERCHANGE");
					}
				}
			}
			else
			{
				ep.send("NOT ENOUGH PARAMETERS");
			}
		}
		catch (Throwable e)
		{
			// Any failure is logged and reported with a generic reply, so the caller always
			// receives some answer.
			EventRecorder.recordEvent(e);
			ep.send("COULD NOT PROCESS COMMAND");
		}
	}

	/**
	 * Handle events
	 * 
	 * @param event Object to process
	 */ 
	protected boolean processEvent(Object event)
	{
		// Start time for the processing-time statistic updated in the finally block.
		long this_thread_enter = System.currentTimeMillis();  

		try
		{
			try
			{
				// The base processor gets first refusal; events it handles never reach the
				// interchange dispatch below.
				if (super.processEvent(event)) return(true);
	
				if (event instanceof Sap.DataEvent)
				{
					processEndpointData((Sap.DataEvent)event);
				}
				else if (event instanceof Timer.Event)
				{
					processTimerExpired(((Timer.Event)event).user_ref);
				}
				else if (event instanceof Sap.ConnectEvent)
				{
					processEndpointConnected((Sap.ConnectEvent)event);
				}
				else if (event instanceof Sap.DisconnectEvent)
				{
					processEndpointDisconnected((Sap.DisconnectEvent)event);
				}
				else if (event instanceof Sap.ErrorEvent)
				{
					processEndpointError((Sap.ErrorEvent)event);
				}
				else if (event instanceof InterchangeEvent)
				{
					processUserEvent((InterchangeEvent)event);
				}
				else if (event instanceof IntegrationEvent)
				{
					processIntegrationUserEvent((IntegrationEvent) event);
				}
				else if (event instanceof ActiveLinkEvent)
				{
					// ActiveLink events are split by subtype; an unrecognized subtype returns
					// false so the event is reported as not handled.
					if (event instanceof ActiveLinkEvent.ActiveLinkConnected)
					{
						processActiveActivePartnerConnected((ActiveLinkEvent.ActiveLinkConnected)event);
					}
					else if (event instanceof ActiveLinkEvent.ActiveLinkDisconnected)
					{
						processActiveActivePartnerDisconnected((ActiveLinkEvent.ActiveLinkDisconnected)event);
					}
					else if (event instanceof ActiveLinkEvent.OnlineRequestMessage)
					{
						processActiveActiveOnlineMsgFromPartner((ActiveLinkEvent.OnlineRequestMessage)event);
					}
					else if (event instanceof ActiveLinkEvent.OnlineResponseMessage)
					{
						processActiveActiveOnlineRspFromPartner((ActiveLinkEvent.OnlineResponseMessage)event);
					}
					else if (event instanceof ActiveLinkEvent.OnlineRequestTimeout)
					{
						processActiveActiveOnlineMsgToPartnerTimeout((ActiveLinkEvent.OnlineRequestTimeout)event);
					}
					else if (event instanceof ActiveLinkEvent.StoreAndForwardResponse)
					{
						ActiveLinkEvent.StoreAndForwardResponse saf_rsp_event = (ActiveLinkEvent.StoreAndForwardResponse)event;
						processActiveActiveSafRspFromPartner(saf_rsp_event);
					}
					else if (event instanceof ActiveLinkEvent.StoreAndForwardMessage)
					{
						ActiveLinkEvent.StoreAndForwardMessage saf_msg_event = (ActiveLinkEvent.StoreAndForwardMessage)event;
						processActiveActiveSafMsgFromPartner(saf_msg_event);
						// The store-and-forward acknowledgement is sent only after the interchange
						// has processed the message without throwing; on failure control jumps to
						// the catch and no acknowledgement is performed.
						saf_msg_event.getAcknowledgeAction().performAction();
					}
					else if (event instanceof ActiveLinkEvent.StoreAndForwardMessageAborted)
					{
						processActiveActiveSafMsgToPartnerAbort((ActiveLinkEvent.StoreAndForwardMessageAborted)event);
					}
					else
					{
						return(false);
					}
				}
				else if (event instanceof AInterchange.ActiveActivePartnerNotConnectedEvent)
				{
					processActiveActivePartnerNotConnectedEvent((AInterchange.ActiveActivePartnerNotConnectedEvent)event);
				}
				else
				{
					return(false);
				}
				return(true);
			}
			catch (Throwable e)
			{
				// A failed event is recorded with the exception and the event's class name; for
				// raw endpoint data the bytes are attached as well.
				AEventRecord event_record = new NodeEventNotProcessed(new AContext[]{ new ExceptionContext(e) }, new String[]{ event.getClass().getName() });
	
				if (event instanceof Sap.DataEvent)
				{
					event_record.setData(((Sap.DataEvent)event).data);
				}
				recordEvent(event_record);
				// Returning true marks the failed event as consumed, so it is not offered to any
				// other handler.
				return(true);
			}
		}
		finally
		{
			// Runs for every event, handled, rejected or failed, releasing whatever gateway entry
			// the handler made.
			interchange_gateway.exit();

			// Update thread performance statistics
			long processing_time = System.currentTimeMillis() - this_thread_enter;

			// Elapsed milliseconds are cast to int before being averaged into the perf statistics.
			PerfMonManager.updateAverageEventProcessingTime((int)processing_time);
			// Clearing the address stops a value set by one user event from leaking into the next
			// event on this processor.
			setRemoteConnectionAddress(null);
		}
	}

	protected final int getAppState()
	{
		return(4);
	}

	protected void singleThreadApp()
	{
		// Without a gateway the whole processor is switched to single-threaded mode; with one,
		// exclusive access is requested under a fixed id.
		if (interchange_gateway == null)
		{
			Processor.singleThread();
		}
		else
		{
			interchange_gateway.enter("EXLUSIVE_ACCESS_ID");
		}
	}
	
	protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener()
	{
		return(new PerfMonManager.SupportFrameworkScribeListener());
	}

	public String getCurrentDetails()
	{
		AInterchange cur_interchange = null;
		// Copies the field once so the lookup and the null check use the same name even if a
		// handler changes it meanwhile.
		String cur_interchange_name = interchange_name;

		if (cur_interchange_name != null) cur_interchange = interchanges_mgr.getInterchange(cur_interchange_name);

		if (cur_interchange == null)
		{
			// Null when no interchange has been handled yet or the last one is no longer
			// configured.
			return(null);
		}
		else
		{
			StringBuffer current_detail = new StringBuffer();

			// Output starts with "IntName: " and the name on its own line, followed by whatever
			// details the interchange supplies.
			current_detail.append("IntName: " + cur_interchange.getName() + "\n");

			String current_details = cur_interchange.getCurrentDetails();

			if (current_details != null) current_detail.append(current_details);

			return(current_detail.toString());
		}
	}

	public void setRemoteConnectionAddress(String conn)
	{
		remote_connection_address = conn;
	}

	public String getRemoteConnectionAddress()
	{
		return(remote_connection_address);
	}

	private final void processEndpointConnected(Sap.ConnectEvent event)
	throws Exception
	{
		// The sap's user reference must be the owning interchange; anything else is treated as a
		// software failure and recorded by processEvent.
		if (event.sap.getUserRef() instanceof AInterchange)
		{
			AInterchange interchange = (AInterchange)event.sap.getUserRef();
			// Remembered for getCurrentDetails before the interchange is called.
			interchange_name = interchange.getName();
			
			// Free-threaded interchanges are called directly; others are entered into the gateway
			// under their name first, and processEvent's finally block exits it.
			if (interchange.isFreeThreaded())
			{
				interchange.processEndpointConnected(event);				
			}
			else
			{
				interchange_gateway.enter(interchange.getName());
				interchange.processEndpointConnected(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("Unknown connect event on sap " + event.sap.getDescription()));
		}
	}

	private final void processEndpointData(Sap.DataEvent event)
	throws Exception
	{
		// Same routing as processEndpointConnected: the sap's user reference identifies the
		// interchange, and non-free-threaded ones go through the gateway.
		if (event.sap.getUserRef() instanceof AInterchange)
		{
			AInterchange interchange = (AInterchange)event.sap.getUserRef();
			interchange_name = interchange.getName();
			
			if (interchange.isFreeThreaded())
			{
				interchange.processEndpointData(event);
			}
			else
			{			
				interchange_gateway.enter(interchange.getName());
				interchange.processEndpointData(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("Unknown data event from sap " + event.sap.getDescription()));
		}
	}

	private final void processEndpointDisconnected(Sap.DisconnectEvent event)
	throws Exception
	{
		// Same routing as the connect and data handlers, with its own failure text for an unknown
		// sap.
		if (event.sap.getUserRef() instanceof AInterchange)
		{
			AInterchange interchange = (AInterchange)event.sap.getUserRef();
			interchange_name = interchange.getName();

			if (interchange.isFreeThreaded())
			{
				interchange.processEndpointDisconnected(event);
			}
			else
			{	
				interchange_gateway.enter(interchange.getName());
				interchange.processEndpointDisconnected(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("Unknown disconnect event on sap " + event.sap.getDescription()));
		}
	}

	private final void processEndpointError(Sap.ErrorEvent event)
	throws Exception
	{
		// Same routing as the other endpoint handlers, for error events.
		if (event.sap.getUserRef() instanceof AInterchange)
		{
			AInterchange interchange = (AInterchange)event.sap.getUserRef();
			interchange_name = interchange.getName();

			if (interchange.isFreeThreaded())
			{
				interchange.processEndpointError(event);
			}
			else
			{				
				interchange_gateway.enter(interchange.getName());
				interchange.processEndpointError(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("Unknown error event on sap " + event.sap.getDescription()));
		}
	}

	private final void processTimerExpired(Object user_ref)
	throws Exception
	{
		// Timer events carry a TimerUser that names its interchange; any other user reference is a
		// software failure.
		if (user_ref instanceof AInterchange.TimerUser)
		{
			AInterchange.TimerUser timer_user = (AInterchange.TimerUser)user_ref;
			AInterchange interchange = timer_user.getInterchange();
			interchange_name = interchange.getName();

			if (interchange.isFreeThreaded())
			{
				interchange.processTimerExpired(timer_user);
			}
			else
			{				
				interchange_gateway.enter(interchange.getName());
				interchange.processTimerExpired(timer_user);
			}
		}
		else
		{
			throw(new XSoftwareFailure("Unknown timer event."));
		}
	}

	private void processTraceAppCommand(String trace_switch, IEndpoint ep)
	{
		// Replies are collected in a CollatedEndpoint so the application and HSM statuses go back
		// as one message, for example "Application: OK;HSM: ...;".
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

		// Turn trace on
		if (trace_switch.equalsIgnoreCase("ON"))
		{
			recordEvent(new TraceOnCommandReceived(new AContext[]{ new EndpointContext(ep) }, new String[]{ "TRACE_APP_ON" }));
			app_tracing_on = true;
			collated_ep.send("Application: OK;");
		}
		// Turn trace off
		else if (trace_switch.equalsIgnoreCase("OFF"))
		{
			recordEvent(new TraceOffCommandReceived(new AContext[]{ new EndpointContext(ep) }, new String[]{ "TRACE_APP_OFF" }));
			app_tracing_on = false;
			collated_ep.send("Application: OK;");
		}
		// Clear buffer
		else if (trace_switch.equalsIgnoreCase("CLEAR"))
		{
			// CLEAR and NEW only record the request and acknowledge; they leave app_tracing_on
			// unchanged.
			recordEvent(new TraceClearCommandReceived(new AContext[]{ new EndpointContext(ep) }, new String[]{ "TRACE_APP_CLEAR" }));
			collated_ep.send("Application: OK;");
		}
		// New file
		else if (trace_switch.equalsIgnoreCase("NEW"))
		{
			recordEvent(new TraceNewCommandReceived(new AContext[]{ new EndpointContext(ep) }, new String[]{ "TRACE_APP_NEW" }));
			collated_ep.send("Application: OK;");
		}
		// Report
		else if (trace_switch.equalsIgnoreCase("?"))
		{
			collated_ep.send("Application: " + (app_tracing_on ? "ON" : "OFF") + ";");
		}
		// Unknown
		else
		{
			collated_ep.send("UNKNOWN PARAMETER");
			// An unknown switch stops here, so the HSM trace is not touched.
			return;
		}
		// Important to add the label i.e. ISO: ON;HSM: OFF;
		collated_ep.send("HSM: ");
		// The same switch is forwarded to the crypto trace, whose reply lands between the HSM
		// label and the closing semicolon.
		CryptoManager.processTraceCommand(trace_switch, collated_ep);
		collated_ep.send(";");

		// When called from processTraceAllCommand, ep is that method's collating endpoint, so this
		// output joins the combined reply rather than being sent directly.
		ep.send(collated_ep.getCollatedData());
	}

	private void processAASfwdCommand(String[] parm, IEndpoint ep) throws Exception
	{
		// Exactly two parameters are required: the interchange name and the single argument passed
		// on.
		if (parm != null && parm.length == 2)
		{
			AInterchange interchange = interchanges_mgr.getInterchange(parm[0]);

			if (interchange != null)
			{
				interchange.processAASfwdCommand(parm[1], ep);
			}
			else
			{
				ep.send("UNKNOWN INTERCHANGE");
			}
		}
		else
		{
			ep.send("Invalid number of parameters.");
		}
	}

	private void processAASfwdResubmitCommand(String[] parm, IEndpoint ep) throws Exception
	{
		// Same validation and lookup as processAASfwdCommand, for the resubmit action.
		if (parm != null && parm.length == 2)
		{
			AInterchange interchange = interchanges_mgr.getInterchange(parm[0]);

			if (interchange != null)
			{
				interchange.processAASfwdResubmitCommand(parm[1], ep);
			}
			else
			{
				ep.send("UNKNOWN INTERCHANGE");
			}
		}
		else
		{
			ep.send("Invalid number of parameters.");
		}
	}

	private void processAASfwdAbortCommand(String[] parm, IEndpoint ep) throws Exception
	{
		// Same validation and lookup as processAASfwdCommand, for the abort action.
		if (parm != null && parm.length == 2)
		{
			AInterchange interchange = interchanges_mgr.getInterchange(parm[0]);

			if (interchange != null)
			{
				interchange.processAASfwdAbortCommand(parm[1], ep);
			}
			else
			{
				ep.send("UNKNOWN INTERCHANGE");
			}
		}
		else
		{
			ep.send("Invalid number of parameters.");
		}
	}

	private void processTraceAllCommand(String trace_switch, IEndpoint ep)
	throws Exception
	{
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);
		// Only ON is capped; OFF, CLEAR, NEW and ? reach every configured interchange.
		boolean trace_on_cmd = trace_switch.equalsIgnoreCase("ON");
		int nr_trace_files = 0;

		// Interchanges are visited in the order the configuration's key enumeration yields, so
		// which ones fall under the cap depends on that order.
		for (Enumeration e = interchanges_mgr.getInterchanges().keys(); e.hasMoreElements();)
		{
			String interchange_name = (String)e.nextElement();
			AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

			collated_ep.send(interchange.getName() + ": ");
			interchange.processTraceCommand(trace_switch, collated_ep);
			collated_ep.send(";");

			nr_trace_files++;
			// The count is checked after each interchange; with a cap of 3 and five interchanges,
			// three are switched on, then the cap message is added and the loop stops. A cap of 0
			// still lets one through.
			if (trace_on_cmd && nr_trace_files >= max_trace_files)
			{
				collated_ep.send("Trace file count capped at " + max_trace_files);
				break;
			}
		}
		// Add the application and HSM trace status
		processTraceAppCommand(trace_switch, collated_ep);
		ep.send(collated_ep.getCollatedData());
	}

	private final void processUserEvent(InterchangeEvent event)
	throws Exception
	{
		// The target interchange is found through the event's proxy name rather than a sap
		// reference.
		AInterchangeDriverEnvironment interchange_proxy = event.getInterchangeProxy(); 
		interchange_name = interchange_proxy.getName();

		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		String remote_connection_address = event.getRemoteConnectionAddress();
		// The address is exposed through getRemoteConnectionAddress while the interchange runs and
		// is cleared in processEvent's finally block.
		setRemoteConnectionAddress(remote_connection_address);

		if (interchange.isFreeThreaded())
		{
			interchange.processUserEvent(event.getObject());
		}
		else
		{
			interchange_gateway.enter(interchange.getName());

			interchange.processUserEvent(event.getObject());
		}
	}

	private final void processIntegrationUserEvent(IntegrationEvent event)
	throws Exception
	{
		// Integration events are broadcast: every configured interchange receives the same event,
		// and each non-free-threaded one enters the gateway under its own name first.
		for (Enumeration interchanges_enum = interchanges_mgr.getInterchanges().elements(); interchanges_enum.hasMoreElements(); )
		{
			AInterchange interchange = (AInterchange)interchanges_enum.nextElement();

			if (interchange.isFreeThreaded())
			{
				interchange.processIntegrationUserEvent(event);
			}
			else
			{			
				interchange_gateway.enter(interchange.getName());
				interchange.processIntegrationUserEvent(event);
			}
		}
	}

	private final void processVersionCommand(IEndpoint ep)
	throws Exception
	{
		// The version comes from the first interchange the enumeration returns; all are assumed to
		// report the same.
		Enumeration e = interchanges_mgr.getInterchanges().elements();

		if (noInterchangeInstances()) throw(new XSoftwareFailure("VERSION command received but no interchanges have been configured for this interface"));

		String version = ((AInterchange)e.nextElement()).processVersionCommand();

		ep.send(version);
	}

	private void processActiveActivePartnerConnected(ActiveLinkEvent.ActiveLinkConnected event)
	throws Exception
	{
		// ActiveLink events name their owning interchange; an owner that is not configured is a
		// software failure recorded by processEvent.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;
			
			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActivePartnerConnected(event);
			}
			else
			{
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActivePartnerConnected(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActivePartnerDisconnected(ActiveLinkEvent.ActiveLinkDisconnected event)
	throws Exception
	{
		// Same lookup and gateway routing as processActiveActivePartnerConnected.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;

			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActivePartnerDisconnected(event);
			}
			else
			{				
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActivePartnerDisconnected(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActiveOnlineMsgFromPartner(ActiveLinkEvent.OnlineRequestMessage event)
	throws Exception
	{
		// Same lookup and gateway routing as processActiveActivePartnerConnected, for partner
		// online requests.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;
			
			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActiveOnlineMsgFromPartner(event);
			}
			else
			{
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActiveOnlineMsgFromPartner(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActiveOnlineRspFromPartner(ActiveLinkEvent.OnlineResponseMessage event)
	throws Exception
	{
		// Same lookup and gateway routing, for partner online responses.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;

			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActiveOnlineRspFromPartner(event);
			}
			else
			{				
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActiveOnlineRspFromPartner(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActiveOnlineMsgToPartnerTimeout(ActiveLinkEvent.OnlineRequestTimeout event)
	throws Exception
	{
		// Same lookup and gateway routing, for online requests to the partner that timed out.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;

			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActiveOnlineMsgToPartnerTimeout(event);
			}
			else
			{				
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActiveOnlineMsgToPartnerTimeout(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActiveSafMsgFromPartner(ActiveLinkEvent.StoreAndForwardMessage event)
	throws Exception
	{
		// Same lookup and gateway routing; processEvent performs the acknowledgement after this
		// returns.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;
			
			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActiveSafMsgFromPartner(event);
			}
			else
			{			
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActiveSafMsgFromPartner(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActiveSafRspFromPartner(ActiveLinkEvent.StoreAndForwardResponse event)
	throws Exception
	{
		// Same lookup and gateway routing, for store-and-forward responses.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;
			
			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActiveSafRspFromPartner(event);
			}
			else
			{			
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActiveSafRspFromPartner(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActiveSafMsgToPartnerAbort(ActiveLinkEvent.StoreAndForwardMessageAborted event)
	throws Exception
	{
		// Same lookup and gateway routing, for aborted store-and-forward messages.
		String interchange_name = event.getOwner();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{
			this.interchange_name = interchange_name;
			
			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActiveSafMsgToPartnerAbort(event);
			}
			else
			{			
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActiveSafMsgToPartnerAbort(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	private final void processActiveActivePartnerNotConnectedEvent(AInterchange.ActiveActivePartnerNotConnectedEvent event)
	throws Exception
	{
		// Unlike the ActiveLink events, this event carries the interchange name directly instead
		// of an owner.
		String interchange_name = event.getInterchangeName();
		AInterchange interchange = interchanges_mgr.getInterchange(interchange_name);

		if (interchange != null)
		{

			this.interchange_name = interchange_name;
			
			if (interchange.isFreeThreaded())
			{
				interchange.processActiveActivePartnerNotConnectedEvent(event);
			}
			else
			{			
				interchange_gateway.enter(interchange.getName());
				interchange.processActiveActivePartnerNotConnectedEvent(event);
			}
		}
		else
		{
			throw(new XSoftwareFailure("ActiveLink event references unknown interchange: " + interchange_name));
		}
	}

	/**
	 * Records the event. If the event record does not contain an Application
	 * context, then adds this application's context.
	 * 
	 * @param event to be recorded
	 */
	void recordEvent(AEventRecord event)
	{
		// An existing ApplicationContext is kept; the shared one from loadConfiguration is added
		// only when none is present.
		if (event.getContext(ApplicationContext.class) == null) event.addContext(app_context);
			
		EventRecorder.recordEvent(event);
	}

	/**
	 * Records the event. If the event record does not contain an Interchange
	 * context, then adds the specified interchange's context.
	 * 
	 * @param event
	 *            to be recorded
	 * @param interchange
	 *            associated with the specified event
	 */
	void recordEvent(AEventRecord event, AInterchange interchange)
	{
		// Unlike the single-argument form, this one does not add the application context; a null
		// interchange leaves the contexts unchanged.
		if (interchange != null && event.getContext(InterchangeContext.class) == null) event.addContext(interchange.getAsContext());
			
		EventRecorder.recordEvent(event);
	}

	/**
	 * Retrieves an <code>ActiveLink</code> object based on the specified 
	 * <code>entity_name</code>. 
	 *
	 * @param entity_name Entity name of the entity to be retrieved.
	 * @return ActiveLink The corresponding ActiveLink object for the entity specified.
	 * @throws XBelvidor Indicates that an ActiveLink object could not be 
	 * 			retrieved.
	 */
	public static ActiveLink getActiveLink(String entity_name) throws XBelvidor
	{
		// Null until registerConfigurations has set the ActiveLink manager, so callers must handle
		// a null result.
		if (active_link_mgr == null) {
			return(null);
		} else {
			return(active_link_mgr.getActiveLink(entity_name));
		}
	}

	/**
	 * Removes the <code>ActiveLink</code> object with the entity name specified.
	 * 
	 * @param entity_name String identifying entity to remove
	 * @return boolean true if an <code>ActiveLink</code> object was removed, else false.
	 */
	public static boolean removeActiveLink(String entity_name)
	{
		// Reports false before configuration is registered instead of failing.
		if (active_link_mgr == null) {
			return(false);
		} else {
			return(active_link_mgr.removeActiveLink(entity_name));
		}
	}
}
