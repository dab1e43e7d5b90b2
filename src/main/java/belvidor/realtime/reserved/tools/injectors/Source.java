package belvidor.realtime.reserved.tools.injectors;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSap;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;

/**
 * Load generator: sends a template message read from a file, either keeping a fixed number in
 * flight or at a random rate, and can log the results.
 */
class Source extends Processor
{
	//----------------------------------------------------------------------------------------

	private static Random rand = new Random();

	private static Queue q = new Queue();
	private static int nr_threads = -1;									//Number of threads to use in the source
	private static String host = "localhost";							//The host interface to listen on
	private static int local_port = -1;									//The port to listen on
	private static String file_name = null;								//The msg file to read
	private static int trans_in_flight = -1;							//The number of transactions to have in the pipe
	private static int avg_tps = -1;									//The number of transactions per second to send (non-pipeline mode)
	private static int report_interval = -1;							//The time between each report cycle (in milliseconds)
	private static IEndpoint endpoint = null;							//The connected endpoint
	private static Iso8583Post msg = null;								//The msg to be loaded into the sending
	private static ReportThread report_thread = null; 					//The report thread object
	private static BatchCutoverThread cutover_thread = null;			//The batch cutover thread
	private static int cutover_time = 0;								//The time between each batch cutover (in milliseconds)
	private static long send_tran_nr = 0;								//The current sent transaction number
	private static long recv_tran_nr = 0;								//The current received transaction number
	private static long switch_key = 0;									//The current switch key
	private static PrintWriter output_file = null;						//The output file where the results are written to

	private static Hashtable binary_fields = new Hashtable(); 			//The table containing the "binary" fields (to be converted) when the msg is loaded
			static
			{
				// Values of fields 52 and 53 in the message file are hex text and are converted to
				// binary on load.
				binary_fields.put("52", "");
				binary_fields.put("53", "");
			} //static

	//----------------------------------------------------------------------------------------

	public Source()
	{
		// All Source instances share one static queue fed by the TcpServerSap.
		super(q);
	} //constructor

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	protected boolean processEvent(Object event)
	{
		// Exceptions are printed and the event is reported as unhandled, so the worker thread
		// keeps running.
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
		if (output_file != null)
		{
			Date date = new Date();
			output_file.println("Connected '" + date + "' = " + System.currentTimeMillis());
			output_file.flush();
		} //if
		// The endpoint is stored for all senders; it is cleared again when the peer disconnects.
		endpoint = event.endpoint;

		// In pipeline mode the first trans_in_flight messages go out now, and each reply then
		// triggers one more, which keeps the count in the pipe steady.
		for (int i = 0; i < trans_in_flight; i++)
		{
			endpoint.send(getNewMsg());
		} //for

		// Creating and stopping the cutover thread under the same lock keeps connect and
		// disconnect from racing on cutover_thread.
		synchronized (report_thread)
		{
			if (cutover_time > 0)
			{
				cutover_thread = new BatchCutoverThread(cutover_time);
				cutover_thread.start();
			} //if
		} //synchronized
	} //processEndpointConnected

	//----------------------------------------------------------------------------------------
	
	private void processEndpointDisconnected(Sap.DisconnectEvent event) throws Exception
	{
		System.out.println("Disconnected from: " + event.endpoint.getRemoteAddress());
		if (output_file != null)
		{
			Date date = new Date();
			output_file.println("Disconnected '" + date + "' = " + System.currentTimeMillis());
			output_file.flush();
		} //if
		endpoint = null;
		synchronized (report_thread)
		{
			if (cutover_thread != null)
			{
				cutover_thread.stop();
				cutover_thread = null;
			} //if
		} //synchronized
	} //processEndpointDisconnected

	//----------------------------------------------------------------------------------------

	private void processEndpointData(Sap.DataEvent event) throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.fromMsg(event.data);

		// Every reply is counted, approved or not.
		recv_tran_nr++;
		String sink_switch_key;
		String sent_time;
		String rsp_time;
		String rcv_time;

		//validate the msg
		String rsp_code = msg.getField(39);
		if (!Iso8583.RspCode.isApprove(rsp_code))
		{
			System.out.println("Msg declined: " + rsp_code);
		} //if
		else if (output_file != null)
		{
			//get the relevant fields to write to the file
			sink_switch_key = msg.getField(44);
			sent_time = msg.getField(59);
			rsp_time = msg.getPrivField(9);
			rcv_time = String.valueOf(System.currentTimeMillis());

			//write the relevant fields to the file
			output_file.println(sink_switch_key + "," + sent_time + "," + rsp_time + "," + rcv_time);
		} //else

		// Type 1328 replies do not trigger a new send, so cutover responses do not add to the
		// in-flight count.
		if ((trans_in_flight > 0) && (msg.getMsgType() != 1328))
		{
			endpoint.send(getNewMsg());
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

	//terminals per card acceptor
	public static final int term_pop_size_per_ca= 100;

	//----------------------------------------------------------------------------------------

	public static void ErrorHalt()
	{
		System.out.println("**********************");
		System.out.println("*** ERROR OCCURRED ***");
		System.out.println("**********************");
		System.exit(1);
	} //ErrorHalt

	//----------------------------------------------------------------------------------------

	public static void readSwitchKey() throws Exception
	{ 
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.createStatement();
	
			rs = stmt.executeQuery("select max(tran_nr) from tm_trans");
			if (rs.next())
			{
				// The switch key continues 13 above the highest tran_nr stored; if the query
				// returns no row, a random start is used.
				switch_key = rs.getInt(1) + 13;
			} //if
			else
			{
				switch_key = rand.nextLong();
			} //else
			JdbcManager.commit(cn, stmt, rs);
		} //try
		catch (Throwable e)
		{
			System.out.println(e);
			e.printStackTrace();
		} //catch
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		} //finally
	
	} //readSwitchKey

	//----------------------------------------------------------------------------------------

	public static int term = 0;

	//----------------------------------------------------------------------------------------

	public static final int ca_pop_size = 1000;

	//----------------------------------------------------------------------------------------

	public static int ca = 0;

	//----------------------------------------------------------------------------------------

	public static byte[] getNewMsg() throws Exception
	{
		// Shared counters, the template msg and the switch key change under one lock, so
		// concurrent senders never interleave fields.
		synchronized (report_thread)
		{
			getNewPan();
			String echo_data = String.valueOf(System.currentTimeMillis());
			String term_id = String.valueOf(term);
			
			//reset the terminal number if necessary
			if (term++ == term_pop_size_per_ca)
			{
				term = 0;
			} //if

			//get the card acceptor ID
			String ca_id = String.valueOf(ca);
			
			//reset the ca number if necessary
			if (ca++ == ca_pop_size)
			{
				ca = 0;
			} //if

			//construct the terminal and card acceptor id's 
			term_id = Convert.resize(ca_id.substring(Math.max(0, ca_id.length() - 4)) + 
							         term_id.substring(Math.max(0, term_id.length() - 3)), 8, '0', false);
			ca_id = Convert.resize(ca_id.substring(Math.max(0, ca_id.length() - 4)), 15, '0', false);

			//increment the switch key
			send_tran_nr++;
			switch_key++;
			String sk_val = String.valueOf(switch_key);

			//set the varying fields and the switch key on the msg
			msg.putField(32, "12345678");
			msg.putField(41, term_id);
			msg.putField(42, ca_id);
			
			msg.putField(59, echo_data);

			msg.putPrivField(2, sk_val);
	
			return msg.toMsg();
		} //synchronized
	} //getNewMsg

	//----------------------------------------------------------------------------------------

	public static String getNewPan()
	{
		StringBuffer panbuf = new StringBuffer( "1111" );

		panbuf.append( Convert.resize( String.valueOf( (int)(Math.random() * 1000000) ), 8, '0', false ) );

		return getLuhnCheckDigit( panbuf.toString() );
	} //getNewPan

	//----------------------------------------------------------------------------------------

	public static String getLuhnCheckDigit(String pan)
	{
		// Luhn digit: from the right, every other digit starting with the rightmost is doubled.
		// 2*d%10 + d/5 is the digit sum of 2*d, e.g. d = 7 gives 4 + 1 = 5, matching 14 -> 1+4.
		int pan_length = pan.length();
		boolean even = false;
		int sum = 0, i;
		for (i = pan_length - 1; i != -1; i--)
		{
			int digit = pan.charAt(i) - '0';
			if (even)
			{
				sum += digit;
			} //if
			else
			{
				sum += (2 * digit % 10 + digit / 5);
			} //else
			even = !even;
		} //for

		// The check digit brings the total to a multiple of 10; a sum of 43 gives 7, and a sum of
		// 40 gives 0.
		int check_digit = sum % 10;
		if (check_digit == 0)
		{
			return pan + Integer.toString(check_digit);
		} //if
		else
		{
			return pan + Integer.toString(10 - check_digit);
		} //else
	} //getLuhnCheckDigit

	//----------------------------------------------------------------------------------------

	public static void readMsg(String file_name) throws Exception
	{
		LineNumberReader f = new LineNumberReader(new FileReader(file_name)); //throws

		// The first line holds the message type; each later line is "field,value" or
		// "field.sub,value" for a private field.
		String msg_type = f.readLine();
		msg = new Iso8583Post();
		msg.putMsgType(Convert.fromMsgTypeToInt(String.valueOf(Integer.parseInt(msg_type))));

		while (f.ready())
		{    
			String line = f.readLine();
			// Empty lines and lines starting with a double quote are skipped.
			if ((line.length() == 0) || (line.startsWith(String.valueOf('"'))))
			{
				continue;
			} //if
			int c_pos = line.indexOf(",");
			int d_pos = line.indexOf(".");
			String field_nr = line.substring(0, c_pos);
			String field_value = line.substring(c_pos + 1);

			//change this to a binary value if necessary
			if (binary_fields.containsKey(field_nr))
			{
				field_value = Convert.fromHexToBin(field_value);
			} 
	
			//check if a private field
			if ((d_pos > 0) && (d_pos < c_pos))
			{
				int nr = Integer.parseInt(field_nr.substring(d_pos + 1)); 
				msg.putPrivField(nr, field_value);
			} //if
			else	
			{
				int nr = Integer.parseInt(field_nr);    
				msg.putField(nr, field_value);
			} //else

		} //while

	} //readMsg

	//----------------------------------------------------------------------------------------

	public static void sendCutover()
	{
		// With no connection, nothing is sent and the count is unchanged.
		if (endpoint == null)
		{
			return;
		} //if
		try
		{
			System.out.println("Sending Cutover ..." + new DateTime().get("HHmmss"));
			Iso8583Post my_msg = new Iso8583Post();
			my_msg.putMsgType(1312);
			my_msg.putField(7,"0419103046");
			my_msg.putField(11,"123456");
			my_msg.putField(12,"101010");
			my_msg.putField(13,"1010");
			my_msg.putField(32,"00000000000");
			my_msg.putField(50,"710");
		
			// Incrementing the switch key and sending under the lock keeps cutovers in key order
			// with normal messages.
			synchronized (report_thread)
			{
				send_tran_nr++;
				switch_key++;
				my_msg.putPrivField(2, String.valueOf(switch_key));
				endpoint.send(my_msg.toMsg());
			} //synchronized
		} //try
		catch (Exception e)
		{
			e.printStackTrace();
		} //catch
	} //sendCutover

	//----------------------------------------------------------------------------------------

	public static void printUsage()
	{
		System.out.println("Usage:");
		System.out.println("    source <nr_threads> <host> <local_port> <tran_file_name> [<trans_in_flight>/'-'+<trans_per_second>] <report_interval(sec)> [<batch_time_cutover(sec)>/'0'] [<output_file>]");
	
		System.exit(1);
	} //printUsage

	//----------------------------------------------------------------------------------------

	public static void main (String[] args)
	{
		if (args.length < 7)
		{
			printUsage();
		} //if
		try
		{
			nr_threads = Integer.parseInt(args[0]);
			host = args[1];
			local_port = Integer.parseInt(args[2]);
			file_name = args[3];
			trans_in_flight = Integer.parseInt(args[4]);
			// A negative count selects rate mode, e.g. -50 gives 50 per second with nothing kept
			// in flight.
			if (trans_in_flight < 0)
			{
				//non-pipeline mode
				avg_tps = -trans_in_flight;
				trans_in_flight = 0;
			} //if
			else
			{
				avg_tps = 0;
			} //else
			report_interval = 1000 * Integer.parseInt(args[5]);
			// The cutover time is given in seconds; 0 disables the cutover thread.
			cutover_time = 1000 * Integer.parseInt(args[6]);

			//check if the results must be written to a file
			if (args.length > 7)
			{
				output_file = new PrintWriter(new FileWriter(args[7]));
			} //if
			readMsg(file_name); //throws exception
			readSwitchKey(); //throws exception

			TcpServerSap sap = new TcpServerSap("Node", q, null, false, 100, host, local_port); //throws exception
			sap.start();

			Source inst = null;
			for (int i = 0; i < nr_threads; i++)
			{
				inst = new Source();
				inst.start();
			} //for

			//start the report thread
			report_thread = new ReportThread();
			report_thread.start();

			//start the 'non-pipeline' thread
			if (avg_tps != 0)
			{
				new SendThread();
			} //if

			System.out.println("Initialized.");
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

		public void report(String name, long value)
		{
			if (value > 0)
			{
				long time = System.currentTimeMillis() - start_time;
				double tps = (value * 1000.0) / time;
				System.out.println(name + ": " + value + " / " + time + "   = " + tps);
			} //if
		} //report

		public void run()
		{
			try
			{
				for (;;)
				{
					start_time = System.currentTimeMillis();
					sleep(report_interval);
					synchronized (this)
					{
						report("Sending", send_tran_nr);
						send_tran_nr = 0;

						report("Receiving", recv_tran_nr);
						recv_tran_nr = 0;
					} //synchronized
				} //for
			} //try
			catch (Throwable e)
			{
				e.printStackTrace();
				ErrorHalt();
			} //catch
		} //run
	} //Source.ReportThread

	//----------------------------------------------------------------------------------------

	private static class BatchCutoverThread extends java.lang.Thread
	{
		long time = 0;

		BatchCutoverThread(long time)
		{
			this.time = time;
		} //constructor

		public void run()
		{
			try
			{
				for(;;)
				{
					Thread.sleep(time);
					sendCutover();
				} //for
			} //try
			catch (ThreadDeath td)
			{
				//if batch cutover thread gets stopped, do nothing
			} //catch
			catch (Throwable e)
			{
				e.printStackTrace();
				ErrorHalt();
			} //catch
		} //run
	} //BatchCutoverThread

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	private static class SendThread implements Runnable
	{
		private static final long SEND_THREADS = 10;

		private static Queue send_q = new Queue();

		SendThread()
		{
			for (int i = 0; i < SEND_THREADS; i++)
			{
				Thread t = new Thread(this);
				t.start();
			} //for
			WorkThread wt = new WorkThread(send_q);
			wt.start();
		} //constructor

		public void run()
		{
			try
			{
				for (;;)
				{
					// Ten threads each sleep a random time from 0 to avg_sleep, averaging
					// avg_sleep/2. For avg_tps 100 that is (2000/100)*10 = 200 ms, so each thread
					// wakes about 5 times a second and all ten together about 100. The division is
					// integer, so rates above 2000 give a zero sleep.
					double avg_sleep = (double) ((2000 / avg_tps) * SEND_THREADS);
					Thread.sleep(Math.round(avg_sleep * Math.random()));
					// Tokens are queued only while connected; WorkThread turns each token into one
					// send.
					if (endpoint != null) send_q.append("o");
				} //for
			} //try
			catch (ThreadDeath td)
			{
				//if thread gets stopped, do nothing
			} //catch
			catch (Throwable e)
			{
				e.printStackTrace();
				ErrorHalt();
			} //catch
		} //run
	} //SendThread

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

	private static class WorkThread extends java.lang.Thread
	{
		private Queue send_q = null;

		WorkThread(Queue send_q)
		{
			this.send_q = send_q;
		} //constructor

		public void run()
		{
			try
			{
				for (;;)
				{
					// Blocks until a token arrives, so a single thread does all the sends in rate
					// mode.
					send_q.next();
					if (endpoint != null)
					{
						endpoint.send(getNewMsg());
					} //if
				} //for
			} //try
			catch (ThreadDeath td)
			{
				//if thread gets stopped, do nothing
			} //catch
			catch (Throwable e)
			{
				e.printStackTrace();
				ErrorHalt();
			} //catch
		} //run
	} //WorkThread

	//----------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------

} //Source
