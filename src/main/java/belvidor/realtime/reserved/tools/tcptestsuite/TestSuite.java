/*
 * Runs a fixed sequence of six TCP client/server tests and prints [OK] or [FAIL] for each.
 * Settings start as defaults, are overridden by system properties and then by command-line
 * arguments. For each test, a setup method starts a client SAP and a server SAP on one fresh queue
 * and wraps them in a driver. runTest then starts ten processor threads on the driver's queue,
 * enqueues a connect event, arms a timer with a terminate event and blocks on the driver's monitor
 * until results arrive. The server port is bumped after every test, so the tests use the base port
 * through base+5.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.net.UnknownHostException;
import java.util.Map;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.ipc.EndpointFilterHeaderStreamBelvidor;
import belvidor.realtime.sdk.ipc.Inet;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpRawClientSap;
import belvidor.realtime.sdk.ipc.TcpRawServerSap;
import belvidor.realtime.sdk.ipc.XFailedToCreateSap;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XBelvidor;

public class TestSuite
{
	

	// argument constants
	private final static String SERVER_ASYNC_ARG = "-sa";
	/**
	 * The two async flags match whole arguments, ignoring case. The two options below are
	 * case-sensitive prefixes with the value after the colon, so "-server_base_port:20000" sets
	 * the base port to 20000.
	 */
	private final static String CLIENT_ASYNC_ARG = "-ca";
	private final static String SERVER_BASE_PORT_ARG = "-server_base_port:";
	private final static String SERVER_IP_ARG = "-server_ip:";

	// filters
	private static Class filter_classes[] = {EndpointFilterHeaderStreamBelvidor.class};

	//vars
	private int test_nr = 1;
	/**
	 * Base port, 12345 unless overridden. changeServerPort raises it after each test, so each
	 * setup call reads the port left by the previous test.
	 */
	private int server_port;
	private int client_port;
	private String server_ip;
	/**
	 * Used as the server address only if the "localhost" lookup below throws.
	 */
	private String localhost = "127.0.0.1";
	private boolean client_async;
	private boolean server_async;


	
	
	public TestSuite (String args[])
	{
		server_port = 12345;
		try
		{
			// On UnknownHostException the literal default above is kept, and the empty catch lets
			// construction continue.
			localhost = Inet.getIp("localhost");
		}
		catch (UnknownHostException e){}

		server_ip = SystemProperties.getAsString ("tcptestsuite.server_ip", localhost);
		server_port = SystemProperties.getAsInt ("tcptestsuite.server_base_port", server_port); 
 		client_async = SystemProperties.getAsBoolean ("tcptestsuite.client_async", false);
		server_async = SystemProperties.getAsBoolean ("tcptestsuite.server_async", false);
		// Arguments are applied last, so they win over the system properties read above.
		processArgs (args);
	}

	private void processArgs (String args[])
	{
		String arg = null;
		// Unrecognised arguments are skipped silently. A later duplicate option overwrites an
		// earlier one.
		for (int i=0; i<args.length; ++i)
		{
			arg = args[i];

			if (arg.equalsIgnoreCase (CLIENT_ASYNC_ARG))
				client_async = true;

			else if (arg.equalsIgnoreCase (SERVER_ASYNC_ARG))
				server_async = true;

			else if (arg.startsWith (SERVER_IP_ARG))
				server_ip = arg.substring (SERVER_IP_ARG.length ());

			else if (arg.startsWith (SERVER_BASE_PORT_ARG))
				server_port = Integer.parseInt (arg.substring (SERVER_BASE_PORT_ARG.length ()));

			else if (arg.equalsIgnoreCase ("-h"))
			{
				printUsage ();
				// "-h" exits at once, even if other arguments come after it.
				System.exit (0);
			}
		}
	} //  processArgs

	private void printUsage ()
	{
		System.out.println ("Usage: " + this.getClass ().getName () + " ["
				+ SERVER_IP_ARG + "<ip address>] ["
				+ SERVER_BASE_PORT_ARG + "<port>] ["
				+ CLIENT_ASYNC_ARG + "] ["
				+ SERVER_ASYNC_ARG + "]");

	} // printUsage()

	private Sap getClientSap (Queue queue) throws XFailedToCreateSap
	{
		// Started before it is returned, so callers get a running SAP. It posts to the same queue
		// as the server SAP of the same test.
		Sap client_sap = new TcpRawClientSap ("Client Application", queue, null, filter_classes, null, 0, client_async, false);
		client_sap.start ();
		return client_sap;
	}

	private Sap getServerSap (Queue queue)
	{
		// Listens on the current server_ip and server_port, which is why the port must be bumped
		// before the next setup call.
		Sap server_sap = new TcpRawServerSap ("Server Application", queue, null, false, 1000, filter_classes, server_ip, server_port, server_async, false);
		server_sap.start ();
		return server_sap;
	}

	private AClientServerDriver setupLocalDisconnectTest () throws XBelvidor
	{
		// Each test gets its own queue, so the client and server of one test share it and no two
		// tests share one.
		Queue queue = new Queue ();
		return new LocalDisconnectDriver (getClientSap (queue), getServerSap (queue), server_ip, server_port, 100, 5000);
	}

	private AClientServerDriver setupRemoteDisconnectTest () throws XBelvidor
	{
		Queue queue = new Queue ();
		return new RemoteDisconnectDriver (getClientSap (queue), getServerSap (queue), server_ip, server_port, 100, 5000);
	}

	private AClientServerDriver setupClientTransmissionTest () throws XBelvidor
	{
		Queue queue = new Queue ();
		return new ClientTransmissionDriver (getClientSap (queue), getServerSap (queue), server_ip, server_port, 1);
	}

	private AClientServerDriver setupServerTransmissionTest () throws XBelvidor
	{
		Queue queue = new Queue ();
		return new ServerTransmissionDriver (getClientSap (queue), getServerSap (queue), server_ip, server_port, 1);
	}

	private AClientServerDriver setupDualTransmissionTest () throws XBelvidor
	{
		Queue queue = new Queue ();
		return new DualTransmissionDriver (getClientSap (queue), getServerSap (queue), server_ip, server_port, 1);
	}

	private AClientServerDriver setupConcurrentTransmissionTest () throws XBelvidor
	{
		Queue queue = new Queue ();
		// Reuses the dual-transmission driver through its six-argument constructor, unlike the
		// single-connection dual test above.
		return new DualTransmissionDriver (getClientSap (queue), getServerSap (queue), server_ip, server_port, 20, 1024);
	}

	private static void delay (long time)
	{
		long start = System.currentTimeMillis ();
		// Sleeps the full time on every pass. The loop repeats only if an interrupted sleep
		// returns before the time has passed, since interrupts are swallowed.
		while (System.currentTimeMillis() - start < time)
		{
			try{Thread.sleep(time);}
			catch (InterruptedException e){}
		}
	}

	private void printSysInfo ()
	{
		System.gc ();
		delay (1000);

		TestLog.logln (TestLog.HIGH, "System State:");
		
		TestLog.logln (TestLog.HIGH, "\tTotal memory:\t" + (Runtime.getRuntime().totalMemory () - Runtime.getRuntime().freeMemory ()) / 1024L + " KB");
		TestLog.logln (TestLog.HIGH, "\tThreads:\t" + Thread.getAllStackTraces().size());


		Map<Thread, StackTraceElement[]> m = Thread.getAllStackTraces();
		int i = 1;
		for (Thread t: m.keySet())
		{
			TestLog.logln (TestLog.LOW, "");
			TestLog.logln (TestLog.LOW, "\t" + i++ + ". " + t.getName () + " (" + t.getClass().getName() + ")" + (t.isDaemon() ? " [Daemon] " : " ") + t.getState ());
			StackTraceElement elements[] = m.get(t);
			if (elements.length > 0)
			{
				TestLog.logln (TestLog.LOW, "\t\t" + elements[0]);
			}
		}
	}

	private void reportConfiguration ()
	{
		TestLog.logln (TestLog.HIGH, "Test Configuration:");
		TestLog.logln (TestLog.HIGH, "Client: " + (client_async ? "ASYNC" : "SYNC"));
		TestLog.logln (TestLog.HIGH, "Server: " + (server_async ? "ASYNC" : "SYNC"));
		TestLog.logln (TestLog.HIGH, "");
	}


	private void changeServerPort ()
	{
		// gives each test its own port number
		server_port ++;
	}

	private void printResults (AClientServerDriver m)
	{
		// NONE (0) lines print at any priority of at least 0, so the verdict is always shown. A
		// failure's report is also logged at NONE. A success's report shows only when the priority
		// is HIGH or lower in importance.
		if (m.validate())
		{
			TestLog.logln (TestLog.NONE, "[OK]");
			TestLog.logln (TestLog.HIGH, m.report ());
		}
		else
		{
			TestLog.logln (TestLog.NONE, "[FAIL]");
			TestLog.logln (TestLog.NONE, m.report ());
		}
	}

	private void runTestSuite () throws XBelvidor
	{
		// Each setup call is evaluated as an argument before its runTest, so it binds the port
		// left by the previous test's changeServerPort.
		reportConfiguration ();

		// Port numbers are changed between tests so that one test
		// does not impact on another
		runTest ("Connection Test, client disconnects...                       ",  setupLocalDisconnectTest (), 10000);
		runTest ("Connection Test, server disconnects...                       ",  setupRemoteDisconnectTest (), 10000);

		runTest ("Transmission Test, single connection, client sends...        ",  setupClientTransmissionTest (), 15000);
		runTest ("Transmission Test, single connection, server sends...        ",  setupServerTransmissionTest (), 15000);
		runTest ("Transmission Test, single connection, both send...           ",  setupDualTransmissionTest (), 15000);

		runTest ("Transmission Test, multiple connections, concurrent sends... ",  setupConcurrentTransmissionTest (), 60000);

	}

	private void runTest (String description, AClientServerDriver driver, long time_limit)
	{
		// Uses log rather than logln, so the [OK]/[FAIL] from printResults ends up on the same
		// line as the description.
		TestLog.log (TestLog.NONE, test_nr + ". " + description);
		test_nr++;
		ClientServerProcessor processors[] = new ClientServerProcessor [10];
		for (int i=0; i<processors.length; ++i)
		{
			// All ten workers share the driver's monitor and read from the same driver queue.
			processors[i] = new ClientServerProcessor (driver.getMonitor (), driver);
			processors[i].setName ("Processor worker thread - " + i);
			processors[i].putQueue (driver.getQueue ());
			processors[i].start ();
		}
		// Nothing happens until this event is queued, and the workers are already running to take
		// it.
		driver.enqueue (new ClientServerProcessor.DoConnectEvent ());

		driver.startTimer (time_limit, new ClientServerProcessor.TerminateEvent ());

		// Blocks this thread until the monitor reports results, after either normal completion or
		// the timer's terminate event.
		driver.getMonitor ().waitForResults ();

		// Bumped before reporting, so the next test's setup, evaluated after this method returns,
		// gets a new port.
		changeServerPort ();

		printResults (driver);

		driver.sleepfor (2000);
	}

	public static void main (String args[])
		throws
		Exception
	{
		// With HIGH, only NONE and HIGH lines print. MEDIUM and LOW lines are suppressed.
		TestLog.setPriority (TestLog.HIGH);
		
		TestSuite tester = new TestSuite (args);

		tester.runTestSuite ();
	}

} // class TestSuite
