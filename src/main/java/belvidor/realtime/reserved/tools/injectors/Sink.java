/*
 * Acts as a test responder that accepts TCP connections, approves each incoming ISO 8583 request
 * and reports how fast it answers. main parses the arguments, starts a TcpServerSap that feeds
 * connect, disconnect and data events into the static queue q, then starts nr_threads Sink workers
 * that drain q through processEvent. Each answered data event increments the static counter
 * tran_nr under the lock of report_thread. ReportThread wakes every report_interval milliseconds
 * to print and reset that count under the same lock.
 */
package belvidor.realtime.reserved.tools.injectors;

import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;

class Sink extends Processor
{
	//----------------------------------------------------------------------------------------

	private static Queue q = new Queue();

	private static int nr_threads = -1;									//Number of threads to use in the sink
	private static String host = "localhost";							//The host interface to listen on
	private static int local_port = -1;									//The port to listen on
	private static int report_interval = -1;							//The time between each report cycle (in milliseconds)
	private static int response_delay = 0;								//An artificial delay between receiving the msg and sending the response

	private static ReportThread report_thread = null; 					//The report thread object
	private static long tran_nr = 0;									//The number of transactions since the last report cycle


	//----------------------------------------------------------------------------------------

	public Sink()
	{
		// Every instance is bound to the same static queue, so starting several instances gives
		// several threads competing for the same events.
		super(q);
	} //constructor


	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	protected boolean processEvent(Object event)
	{
		// A failure while handling one event is printed and reported as false, so the worker keeps
		// running.
		try
		{
			if (event instanceof Sap.DataEvent)
			{
				processEndpointData((Sap.DataEvent) event); 
			} //if
			else if (event instanceof Sap.ConnectEvent)
			{
				processEndpointConnected((Sap.ConnectEvent) event);
			} //if
			else if (event instanceof Sap.DisconnectEvent)
			{
				processEndpointDisconnected((Sap.DisconnectEvent) event);
			} //if
			else
			{
				return false;
			}
			return true;
		} //try
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		} //catch
	} //processEvent

	//----------------------------------------------------------------------------------------

	private void processEndpointConnected(Sap.ConnectEvent event) throws Exception
	{
		System.out.println("Connected to: " + event.endpoint.getRemoteAddress());
	} //processEndpointConnected

	//----------------------------------------------------------------------------------------
	
	private void processEndpointDisconnected(Sap.DisconnectEvent event) throws Exception
	{
		System.out.println("Disconnected from: " + event.endpoint.getRemoteAddress());
	} //processEndpointDisconnected

	//----------------------------------------------------------------------------------------

	private void processEndpointData(Sap.DataEvent event) throws Exception
	{
		// The raw bytes are kept aside before parsing because, for type 2048, they are sent back
		// unchanged after the response at 122.
		byte[] orig_msg_data = new byte [event.data.length];
		System.arraycopy(event.data, 0, orig_msg_data, 0, orig_msg_data.length);
		Iso8583Post msg = new Iso8583Post();
		msg.fromMsg(event.data);

		int orig_msg_type = msg.getMsgType();
		// Type 2064 messages get no reply and are not counted.
		if (orig_msg_type == 2064)
		{
			return;
		} //if

		// The response type is derived from the request type, so the outgoing msg reuses all the
		// request's fields.
		msg.putMsgType(Iso8583Post.MsgType.getResponse(msg.getMsgType()));

		if (orig_msg_type == 2048)
		{
			// A field 70 of "301" is echoed back as is and logged as an echo test; any other value
			// is answered with "001".
			if (msg.getField(70).equals("301"))
			{
				System.out.println("Echo test");
				msg.putField(70, "301");
			} //if
			else
			{
				System.out.println("Sign on");
				msg.putField(70, "001");
			} //else
		} //if
		
		// Every answered message carries "00" in field 39 and "0" in field 66, whatever the
		// request contained.
		msg.putField(39, "00");
		msg.putField(66, "0");

		// With no fifth argument response_delay stays 0, so this sleep returns at once.
		Thread.sleep(response_delay);
		event.endpoint.send(msg.toMsg()); 
		// This is the same object ReportThread.run locks on, so an increment cannot slip between
		// its read and its reset of tran_nr.
		synchronized (report_thread)
		{
			tran_nr++;
		} //synchronized
		// For type 2048 the untouched request bytes follow the response on the same endpoint.
		if (orig_msg_type == 2048)
		{
			event.endpoint.send(orig_msg_data);
		} //if
	} //processEndpointData

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	public static class Vb
	{
		public static final int ULTRA_QUIET = 0;
		public static final int QUIET = 1;
		public static final int OVERVIEW = 2;
		public static final int VERBOSE = 3;
	} //Class Vb

	//error reporting level
	public static int verboseness = Vb.VERBOSE;

	//----------------------------------------------------------------------------------------

	public static void ErrorHalt()
	{
		System.out.println("**********************");
		System.out.println("*** ERROR OCCURRED ***");
		System.out.println("**********************");
		System.exit(1);
	} //ErrorHalt

	//----------------------------------------------------------------------------------------

	public static void printUsage()
	{
		System.out.println("Usage:");
		System.out.println("    sink <nr_threads> <host> <local_port> <report_interval(sec)> [response_delay_ms]");
	
		System.exit(1);
	} //printUsage

	//----------------------------------------------------------------------------------------

	public static void main (String[] args)
	{
		// With fewer than four arguments printUsage prints the syntax and exits with status 1, so
		// the parsing below never sees a short array.
		if (args.length < 4)
		{
			printUsage();
		} //if
		try
		{
			nr_threads = Integer.parseInt(args[0]);
			host = args[1];
			local_port = Integer.parseInt(args[2]);
			// The interval is given in seconds and stored in milliseconds; for example, "5"
			// becomes 5000.
			report_interval = 1000 * Integer.parseInt(args[3]);
			if (args.length > 4)
			{
				response_delay = Integer.parseInt(args[4]);
			} //if

			// If building or starting the listener throws, the catch below prints the trace and
			// ErrorHalt exits with status 1.
			TcpServerSap sap = new TcpServerSap("Node", q, null, false, 100, host, local_port); //throws exception
			sap.start();

			for (int i = 0; i < nr_threads; i++)
			{
				Sink s = new Sink();
				s.start();
			} //for

			report_thread = new ReportThread();
			report_thread.start();
		} //try
		catch (Throwable e)
		{
			e.printStackTrace();
			ErrorHalt();
		} //catch
	} //main

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	public static class ReportThread extends java.lang.Thread
	{
		long start_time = 0;

		public void run()
		{
			try
			{
				for (;;)
				{
					// The window start is taken before the sleep, so the rate uses the real
					// elapsed time, including any wait for the lock.
					start_time = System.currentTimeMillis();
					sleep(report_interval);
					synchronized (this)
					{
						// When nothing was answered in a window, no line is printed and the
						// counter stays at zero.
						if (tran_nr > 0)
						{
							long time = System.currentTimeMillis() - start_time;
							// For example, 2500 answers in a 5000 ms window gives 2500 * 1000.0 /
							// 5000 = 500.0 per second.
							double tps = (tran_nr * 1000.0) / time;
							System.out.println("Answered: " + tran_nr + " / " + time + "   = " + tps);
							tran_nr = 0;
						} //if
					} //synchronized
				} //for
			} //try
			catch (Throwable e)
			{
				e.printStackTrace();
				ErrorHalt();
			} //catch
		} //run
	} //Sink.ReportThread

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

} //Sink
