/*
 * Runs the load-balancing application process: initialize sets up performance monitoring and
 * tracing, then creates a LoadManager on the app's name and queue and starts it. Each queued event
 * goes to processEvent, which offers it to the base class first and otherwise routes data,
 * connect, disconnect, expired-request and timer events to the current LoadManager. Operator
 * commands (RESYNC, TRACE, SHOW, VERSION) arrive through processCommand, where RESYNC closes the
 * LoadManager and builds a new one. load_manager and trace are static and shared by all processor
 * threads. initialize must run before events or commands arrive, since both dereference
 * load_manager.
 */
package belvidor.realtime.apps.hsm;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.NodeCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.NodeEventNotProcessed;
import belvidor.realtime.sdk.eventrecorder.scribes.ISupportFrameworkScribeListener;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.Trace;

public class HsmLoadBalancer extends AppProcessor
{


	// -- protected
	protected static LoadManager			load_manager;
	/**
	 * Created by initTrace during initialize and handed to every LoadManager, so a RESYNC keeps
	 * writing to the same trace.
	 */
	protected static Trace					trace = null;

	/**
	 * Set by RESYNC while the LoadManager is being replaced; while it is true, processEvent
	 * declines every event the base class does not handle. It is only changed while holding
	 * resync_mutex.
	 */
	protected boolean						busy_with_resync = false;
	protected Object						resync_mutex = new Object();

	
	// ---------------------------------------------------------------------------------
	protected ISupportFrameworkScribeListener getSupportFrameworkScribeListener()
	{
		return new PerfMonManager.SupportFrameworkScribeListener();
	}
	
	
	// ---------------------------------------------------------------------------------
	protected void initialize()
	{
		try
		{
			// Performance monitoring is set up first. Any failure in this block, including the
			// LoadManager failing to start, is recorded and ends the process with exit status 1.
			PerfMonManager.initialize();
			PerfMonManager.setProcessorThreadCount(getThreadCount());
	
			initTrace();
	
			// -- create and start the processing of the LoadManager
			load_manager = new LoadManager(App.getName(), App.getQueue(), trace);
			load_manager.startProcessing();
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
			System.exit(1);
		}
	}


	// ---------------------------------------------------------------------------------
	protected int getAppState()
	{
		// Reports the state of whichever LoadManager is current, so the result changes when a
		// RESYNC replaces it.
		return load_manager.getAppState();
	}


	// ---------------------------------------------------------------------------------
	protected boolean processEvent(Object event)
	{
		// The start time is taken before dispatch so that the finally block times every event,
		// including ones that throw or are declined.
		long this_thread_enter = System.currentTimeMillis();
		try
		{
			try
			{
				if (super.processEvent(event))
				{
					return true;
				}
				// During a RESYNC the old manager is closed or being replaced, so events are
				// returned as not processed instead of being passed to it.
				if (busy_with_resync)
				{
					return false;
				}
				if (event instanceof Sap.DataEvent)
				{
					load_manager.processEndpointData((Sap.DataEvent) event);
					return true;
				}
				if (event instanceof Sap.ErrorEvent)
				{
					// Error events are consumed here with no further action.
					return true;
				}
				if (event instanceof Timer.Event)
				{
					return processTimerExpired(((Timer.Event) event).user_ref);
				}
				// Entries that time out in a TimedHashtable reach the LoadManager as expired
				// requests.
				if (event instanceof TimedHashtable.Element)
				{
					load_manager.processExpiredRequest((TimedHashtable.Element) event);
					return true;
				}
				if (event instanceof Sap.ConnectEvent)
				{
					load_manager.processEndpointConnected((Sap.ConnectEvent) event);
					return true;
				}
				if (event instanceof Sap.DisconnectEvent)
				{
					load_manager.processEndpointDisconnected((Sap.DisconnectEvent) event);
					return true;
				}
				// Any other event type is reported as not handled.
				return false;
			}
			catch (Throwable e)
			{
				// A handler that throws has its event recorded with the event type and the
				// exception class, and the event is still reported as consumed.
				logEventNotProcessed(event, e);
				return true;
			}
		}
		finally
		{
			// -- performance monitoring
			long processing_time = System.currentTimeMillis() - this_thread_enter;
			// Elapsed wall-clock milliseconds, cast to int, feed the average event-processing-time
			// counter.
			PerfMonManager.updateAverageEventProcessingTime((int)processing_time);
		}
	}


	// ---------------------------------------------------------------------------------
	protected boolean processTimerExpired(Object user_ref)
	{
		// -- if the Timer is used by the load manager, then let the load manager handle it 
		if (user_ref instanceof TimerRef)
		{
			// A TimerRef carries the object that started the timer together with its echo data, so
			// the timeout is handed back to that object.
			TimerRef timer_ref = (TimerRef) user_ref;
			timer_ref.getUser().processTimeout(timer_ref.getEchoData());
			return true;
		}
		
		// Timers whose reference is not a TimerRef are not handled here.
		return false;
	}


	// ---------------------------------------------------------------------------------
	private void initTrace()
	{
		// The path is the trace directory, then "HsmLoadBalancer", then the app name, so each task
		// writes to its own directory.
		String trace_dir = Shell.joinPaths(SystemProperties
				.getTraceFileDirectory(), "HsmLoadBalancer", App.getName());
		trace = new Trace(trace_dir);
	}


	// ---------------------------------------------------------------------------------
	private String traceStatus()
	{
		// For example, tracing on at level 7 gives "Tracing is ON, level = 7 (0x7)".
		return "Tracing is " + (trace.isTracing() ? "ON" : "OFF") + ", level = "
			+ load_manager.traceLevel() + " (0x" + Integer.toHexString(load_manager.traceLevel())
			+ ")";
	}


	// ---------------------------------------------------------------------------------
	protected void processCommand(String cmd, String[] parm, IEndpoint ep) throws Exception
	{
		try
		{
			// -- log
			String cmd_str = cmd;
			// Rebuilds the full command line for logging. For example, cmd "TRACE" with parameters
			// {"LEVEL", "0x3"} gives "TRACE LEVEL 0x3".
			for (int i = 0; parm != null && i < parm.length; i++)
			{
				cmd_str += " " + parm[i];
			}
			
			String[] log_parameters = new String[] {cmd_str};
			AEventRecord event = new NodeCommandReceived(log_parameters);
			event.addContext(new EndpointContext(ep));
			// Every command is recorded with its endpoint before it is parsed, including unknown
			// ones.
			EventRecorder.recordEvent(event);

			
			// Command names match in any case. TRACE and SHOW parameters also match in any case.
			if (cmd.toUpperCase().equals("RESYNC"))
			{
				// -- don't allow more than one at a time
				synchronized (resync_mutex)
				{
					// The flag is checked and set in one synchronized step, so two RESYNC commands
					// cannot both start. The second one only gets a reply.
					if (busy_with_resync)
					{
						ep.send("RESYNC already in progress.");
						return;
					}
					else
					{
						busy_with_resync = true;
					}
				}

				// -- log the resync
				trace.log(cmd_str);

				// -- re-initialize the load manager
				int old_trace_level = load_manager.traceLevel();
				// The old manager is closed before its replacement is built. Its trace level was
				// read first so the new manager keeps the same level.
				load_manager.close();
				try
				{
					load_manager = new LoadManager(App.getName(), App.getQueue(), trace);
					load_manager.startProcessing();
					load_manager.setTraceLevel(old_trace_level);
				}
				catch (Throwable e)
				{
					EventRecorder.recordEvent(e);
					ep.send("FATAL ERROR. HsmLoadBalancer terminated.");
					// The app cannot continue without a LoadManager, so it replies to the operator
					// and exits.
					System.exit(1);
				}

				// -- resync done
				synchronized (resync_mutex)
				{
					// Clearing the flag lets processEvent dispatch again and allows a later
					// RESYNC.
					busy_with_resync = false;
				}

				ep.send("RESYNC done.");
				return;
			}
			else if (cmd.toUpperCase().equals("TRACE"))
			{
				if (parm == null || parm.length == 0 || parm[0] == null)
				{
					ep.send("PARAMETER ABSENT");
				}
				else if (parm[0].equalsIgnoreCase("ON"))
				{
					trace.start();
					// -- if the trace level is off, then turn it on to the
					// default levels
					if (load_manager.traceLevel() == 0)
						load_manager.setTraceLevel(7);
					ep.send(traceStatus());
				}
				else if (parm[0].equalsIgnoreCase("OFF"))
				{
					trace.stop();
					ep.send(traceStatus());
				}
				else if (parm[0].equalsIgnoreCase("CLEAR"))
				{
					trace.clear(); // all
					ep.send("OK");
				}
				else if (parm[0].equalsIgnoreCase("NEW"))
				{
					trace.startNew();
					ep.send("OK");
				}
				else if (parm[0].equalsIgnoreCase("LEVEL"))
				{
					// The LEVEL command is written into the trace itself before the level changes.
					trace.log(cmd_str); // remember the change in the trace
				// itself

					int level = load_manager.traceLevel();
					try
					{
						// Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal.
						// If no value follows LEVEL, parm[1] throws
						// ArrayIndexOutOfBoundsException, which this catch does not handle; the
						// outer catch replies "FAILURE WHILE PROCESSING COMMAND."
						level = Integer.decode(parm[1]).intValue();
						// Only the low six bits may be set. 0x3f passes, while 0x40 fails (0x40 &
						// 0x3f = 0), and -1 fails because -1 & 0x3f = 63.
						if ((level & 0x3f) != level)
						{
							throw new NumberFormatException();
						}
					}
					catch (NumberFormatException x)
					{
						ep.send("INVALID TRACE LEVEL");
						return;
					}

					// Level 0 stops tracing and any other level makes sure it is running, so the
					// on/off state matches the level.
					if (level == 0)
					{
						trace.stop();
					}
					else if (!trace.isTracing())
					{
						trace.start();
					}

					load_manager.setTraceLevel(level);
					ep.send(traceStatus());
				}
				else if (parm[0].equalsIgnoreCase("?"))
				{
					ep.send(traceStatus());
				}
				else
					ep.send("UNKNOWN PARAMETER '" + parm[0] + "'");
			}
			else if (cmd.toUpperCase().equals("SHOW"))
			{
				if (parm == null || parm.length == 0 || parm[0] == null)
				{
					ep.send("PARAMETER ABSENT");
				}
				else if (parm[0].equalsIgnoreCase("ALL"))
				{
					ep.send(load_manager.toString());
				}
				else
				{
					ep.send("UNKNOWN PARAMETER");
				}
			}
			else if (cmd.toUpperCase().equals("VERSION"))
			{
				// VERSION accepts exactly one parameter, and it must be "?".
				if (parm == null || parm.length != 1)
					ep.send("Invalid number of parameters.");
				else if (parm[0].equals("?"))
					ep.send(AVersion.getGlobalVersionString(true));
				else
					ep.send("Invalid VERSION parameter.  Expected ['?']");
			}
			else
			{
				ep.send("UNKNOWN COMMAND");
			}
		}
		catch (Throwable e)
		{
			// Any exception while handling a command is recorded, and the operator gets a generic
			// failure reply.
			EventRecorder.recordEvent(e);
			ep.send("FAILURE WHILE PROCESSING COMMAND.");
		}
	}


	// ---------------------------------------------------------------------------------
	static void logEventNotProcessed(Object obj, Throwable e)
	{
		// Names the event kind for the record. Only data events also attach their payload bytes.
		String event_type = "Unknown event";
		byte[] data = null;

		if (obj instanceof Timer.Event)
		{
			event_type = "Timer expired";
		}
		else if (obj instanceof Sap.ConnectEvent)
		{
			event_type = "Connect";
		}
		else if (obj instanceof Sap.DisconnectEvent)
		{
			event_type = "Disconnect";
		}
		else if (obj instanceof Sap.DataEvent)
		{
			event_type = "Data";
			data = ((Sap.DataEvent)obj).data;
		}

		String[] log_parameters = new String[]{event_type, e.getClass().getName()};
		AEventRecord event = new NodeEventNotProcessed(log_parameters, data);
		event.addContext(new ExceptionContext(e));
		// The entity context is added only when the app name is known.
		if(App.getName() != null )
		{
			event.addContext(new EntityContext(App.getName()));
		}
		EventRecorder.recordEvent(event);
	}


	// ---------------------------------------------------------------------------------
	private static void displayParameters()
	{
		System.out.println();
		System.out.println("jview belvidor.realtime.sdk.env.App \"<task-name>\" <nr-threads> " +
			"belvidor.realtime.apps.hsm.HsmLoadBalancer");
		System.out.println();
	}


	// ---------------------------------------------------------------------------------
	public static void main(String[] args)
	{
		// Only prints usage. As that usage shows, the class is run by passing its name to
		// belvidor.realtime.sdk.env.App.
		displayParameters();
	}
}
