/*
 * Runs the service manager as an app processor that keeps the tasks table current and answers
 * operator commands. Initialization arms a one-shot timer, and each Timer.Event the base class
 * does not consume calls the task_set_down procedure and arms the next timer, so the 30-second
 * cycle keeps going. Commands arrive with an endpoint to reply on. TRACE records trace events,
 * RESYNC rebuilds the service MBeans through the shared static factory, and VERSION is answered by
 * processVersionCommand. The static block registers the trace scribe and creates the MBeans once,
 * when the class loads.
 */
package belvidor.realtime.apps.servicemgr;

import java.sql.CallableStatement;
import java.sql.Connection;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.eventrecorder.ApplicationTraceStrategy;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.eventrecorder.scribes.TraceScribe;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Timer;

// ---------------------------------------------------------------------------
/**
 * <p>
 * The ServiceManager Class
 * </p>
 */
// ---------------------------------------------------------------------------
public class ServiceManager extends AppProcessor
{
	// ---------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	// ---------------------------------------------------------------------------
	protected int getAppState() throws Exception
	{
		return 4;
	}

	// ---------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	// ---------------------------------------------------------------------------
	protected void initialize() throws Exception
	{
		// start up the refresh task table timer; each expiry starts the next
		startRefreshTasksTable();
	}

	// ---------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	// ---------------------------------------------------------------------------
	protected void processCommand(String cmd, String[] parm, IEndpoint ep) throws Exception
	{
		// For TRACE, parm must hold at least one element. A TRACE with any parameter other than
		// ON, OFF or CLEAR falls through to the UNKNOWN_COMMAND reply.
		if ("TRACE".equalsIgnoreCase(cmd))
		{
			if ("ON".equalsIgnoreCase(parm[0]))
			{
				EventRecorder.recordEvent(new TraceOnCommandReceived());
				ep.send("OK");
				return;
			} else if ("OFF".equalsIgnoreCase(parm[0]))
			{
				EventRecorder.recordEvent(new TraceOffCommandReceived());
				ep.send("OK");
				return;
			} else if ("CLEAR".equalsIgnoreCase(parm[0]))
			{
				EventRecorder.recordEvent(new TraceClearCommandReceived());
				ep.send("OK");
				return;
			}
		} else if ("RESYNC".equalsIgnoreCase(cmd))
		{
			// Uses the same factory the static block used at class load, so a resync repeats the
			// initial MBean creation for every task.
			belvidorServices.createAllServiceMBeans();
			ep.send("OK");
			return;
		} else if ("VERSION".equalsIgnoreCase(cmd))
		{
			String version = processVersionCommand(parm);
			ep.send(version);
			return;
		}

		ep.send("UNKNOWN_COMMAND");
	}

	// ---------------------------------------------------------------------------
	/**
	 * {@inheritDoc}
	 */
	// ---------------------------------------------------------------------------
	protected boolean processEvent(Object eo)
	{
		// let the base handle stuff first
		if (super.processEvent(eo))
			return true;

		// if we get a Timer event, mark down all tasks
		if (eo instanceof Timer.Event)
		{
			// A database failure is only recorded, so the timer below is still re-armed and the
			// next poll still happens.
			Connection cn = null;
			CallableStatement stmt = null;

			try
			{
				cn = JdbcManager.getDefaultConnection();

				String sql = "{call task_set_down()}";
				stmt = cn.prepareCall(sql);
				stmt.executeQuery();
			} catch (Exception e)
			{
				EventRecorder.recordEvent(e);
			} finally
			{
				try
				{
					JdbcManager.cleanup(cn, stmt);
				} catch (Exception ex)
				{
					EventRecorder.recordEvent(ex);
				}
			}

			// start up the refresh task table timer
			startRefreshTasksTable();

			return false;
		}
		return false;
	}

	// ---------------------------------------------------------------------------
	/**
	 * start the non-recurring refresh tasks table timer
	 */
	// ---------------------------------------------------------------------------
	private static void startRefreshTasksTable()
	{
		// Each call makes a new timer that posts to the app queue after POLL_DELAY. No reference
		// to it is kept, so the only way the cycle continues is through processEvent re-arming it.
		new Timer(App.getQueue(), POLL_DELAY, "RefreshTasksTable");
	}

	// ------------------------------------------------------------------------
	/**
	 * process VERSION command
	 */
	// ------------------------------------------------------------------------
	private final String processVersionCommand(String[] parm)
	{
		// The reply starts with 0 on success and 1 on error. For example, {"?"} gives "0" plus the
		// version string, {"x"} gives the invalid-parameter text, and null or {"?","?"} gives the
		// parameter-count error.
		if (parm == null || parm.length != 1)
			return "1Invalid number of parameters.";

		if (parm[0].equals("?"))
		{
			return "0" + AVersion.getGlobalVersionString(true);
		}

		return "1Invalid VERSION parameter.  Expected ['?']";
	}

	/**
	 * 30 * 1000 = 30000 ms, so there are 30 seconds between one task_set_down pass and the next.
	 */
	private static final long POLL_DELAY = 30 * 1000;
	private static ServiceMBeanFactory belvidorServices = new ServiceMBeanFactory();

	// static block
	static
	{
		// Exceptions are recorded instead of thrown so that class loading still succeeds. If
		// registering the scribe throws, MBean creation is skipped until a RESYNC.
		try
		{
			// register the trace scribe
			EventRecorder.register(new TraceScribe(new ApplicationTraceStrategy()));
			belvidorServices.createAllServiceMBeans();
		} catch (Exception ex)
		{
			EventRecorder.recordEvent(ex);
		}
	}
}
