/*
 * A test client that drives traffic through a client Sap and checks the data that comes back. The
 * constructor turns one argument row into a mode, a message limit, a descriptor and a protocol. It
 * then creates and starts the matching client Sap with its list of remote addresses, and fills the
 * shared pattern buffer. processEvent routes Sap and timer events to handlers. These look up the
 * EndpointDriver for the event's endpoint in to_be_connected or connected, move it between those
 * tables, verify returned bytes against the pattern and call Notify on the driver. main starts one
 * instance and one TestDriver per argument row, then closes every client Sap once a key is read
 * from stdin.
 */
package belvidor.realtime.sdk.ipc;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.convert.Format;

class DummyClientSap extends Processor
{
	public static int	    FLOOD_DATA_SIZE   = 200;
	public static final int MAX_DATA_SIZE     = 1000;
	public static final int MAX_MODEM_DATA_SIZE = 300;
	public static long	    TIMER_TIME	      = 10000;
	public static long	    CONNECT_TIME      = 10000;
	public static long      MIX_TIME          = 10000;
	/**
	 * Static, so every instance shares it; each constructor refills it with byte i = i & 0xFF,
	 * e.g. data[300] = 44. getData and verifyRetData only use the bytes just below index
	 * MAX_DATA_SIZE.
	 */
	public static byte[]	data	          = new byte[MAX_DATA_SIZE+2];
	public static String    modem_init        = "at&f0s0=1&e1e0Q1";
	/**
	 * Read and incremented by each constructor, so the first instance gets my_nr 0, the next 1.
	 */
	public static int	    nr_dummies	      = 0;

	public int		my_nr;

						//  instance attribs
	public Sap		client_sap	= null;
	/**
	 * Maps an endpoint to its EndpointDriver once a ConnectEvent has arrived for an endpoint found
	 * in to_be_connected.
	 */
	public Hashtable	connected	= new Hashtable(10);
	public Hashtable	to_be_connected	= new Hashtable(10);
	/**
	 * Keyed by the address string of a driver; a disconnect removes that driver's key.
	 */
	public Hashtable	addresses_used	= new Hashtable(10);
	public Vector		remote_addresses= new Vector(10);
	public int		protocol;
	public int		mode;
	public int		nr_msg		= -1;
	public double		close_avg;
	public boolean		connectionless	= false;

	public Queue		q;
	public int		LU62_send_speed	= -1;
	public String		phone_nr;
	public String[]		temp_args 	= null;
	public int		packets_received = 0;
	public int		mix_nr;

	private static String	descr;

	public static final int	mode_Stress	= 1;
	public static final int	mode_Pingpong	= 2;
	public static final int	mode_Speed	= 3;
	public static final int mode_Flood	= 4;
	public static final int mode_Mix	= 5;

	public static final int prot_Tcp	= 1;
	public static final int	prot_Udp		= 2;
	public static final int prot_EtherPadTcp = 9;


	/**
	 * super(q) must come first; setupStuff then creates and starts the Sap before setupData fills
	 * the pattern buffer.
	 */
	DummyClientSap(Queue q, String args[])
	{
		super(q);
		this.q = q;
		my_nr = nr_dummies++;
		setupStuff(args);
		setupData();
	}

	/**
	 * Expected row layout is mode, nr, descr, protocol, then for Udp a local port, then remote
	 * host/port pairs; an unknown mode or protocol goes to printErrorMsg, which exits the process.
	 */
	public void setupStuff(String args[]){

		temp_args = args;
		int i = 0;
		String m = args[i++].toLowerCase();
		if (m.equals("stress"))		mode = mode_Stress;
		else if (m.equals("pingpong"))	mode = mode_Pingpong;
		else if (m.equals("speed"))	mode = mode_Speed;
		else if (m.equals("flood"))	mode = mode_Flood;
		else if (m.equals("mix"))	mode = mode_Mix;
		else				printErrorMsg(false);
		nr_msg		= Integer.parseInt(args[i++]);
		// Per-packet chance of a random close in stress mode, e.g. nr 10 gives 0.03.
		close_avg	= (nr_msg == 0) ? 0 : 0.3 / nr_msg;
		if (nr_msg == 0)		nr_msg = 0x00FFFFFF;  // 0 means no limit
		descr		= args[i++];
		// In mix mode the descriptor word must parse as an integer, or parseInt throws.
		if (mode == mode_Mix)		mix_nr = Integer.parseInt(descr);

		String prot = args[i++].toLowerCase();
		if (prot.equals("tcp"))
		{	protocol	= prot_Tcp;
		}
		else if (prot.equals("udp"))
		{	protocol	= prot_Udp;
		}
		else if (prot.equals("etherpadtcp"))
		{	protocol	= prot_EtherPadTcp;
		}
		else
		{	printErrorMsg(false);
		}

		try
		{
			remote_addresses = new Vector(10);
			switch (protocol)
			{
				case prot_Tcp:
				{
					connectionless = true;
					client_sap =
						new TcpClientSap(descr, q, null);
					// Consumes host and port two words at a time and stops at the first null,
					// which ends rows from readArgs padded with nulls to 30 slots.
					while (i<args.length && args[i]!=null)
					{
						remote_addresses.addElement(
							new TcpAddress(
								args[i++],
								Integer.parseInt(
									args[i++])));
					}
					break;
				}
				case prot_Udp:
				{
					connectionless = true;
					client_sap =
						new UdpClientSap(
							descr,
							q,
							null,
							null,
							Integer.parseInt(
								args[i++]));
					while (i<args.length && args[i]!=null)
					{
						remote_addresses.addElement(
							new UdpAddress(
								args[i++],
								Integer.parseInt(
									args[i++])));
					}
					break;
				}
				case prot_EtherPadTcp:
				{
					connectionless = true;
					client_sap =
						new EtherPadTcpClientSap(descr, q, null);
					while (i<args.length && args[i]!=null)
					{
						remote_addresses.addElement(
							new TcpAddress(
								args[i++],
								Integer.parseInt(
									args[i++])));
					}
					break;
				}
			}
		}
		catch (XFailedToCreateSap e)
		{
			System.out.println("Could not create the Client Sap: "+e);
			System.exit(1);
		}
		// The Sap is started only after all remote addresses have been collected.
		client_sap.start();
	}

	/**
	 * Synchronized with PurgeQueues, so the tables are not swapped while a handler reads them;
	 * returns false for any event type not listed.
	 */
	public synchronized boolean processEvent(Object event)
	{
		if (event instanceof Sap.DataEvent)	          processEndpointData((Sap.DataEvent)event);
		else if (event instanceof Sap.ConnectEvent)	  processEndpointConnected((Sap.ConnectEvent)event);
		else if (event instanceof Sap.DisconnectEvent)    processEndpointDisconnected((Sap.DisconnectEvent)event);
		else if (event instanceof Timer.Event)            processTimerEvent((Timer.Event)event);
		else					          return false;
		return true;
	}

	public void processEndpointConnected(Sap.ConnectEvent event)
	{
		System.out.print(my_nr+":"+packets_received);
		// Only endpoints already in to_be_connected are accepted; any other connect is reported
		// and left untouched.
		EndpointDriver temp = (EndpointDriver)to_be_connected.get(event.endpoint);
		if (temp == null)
		{
			System.out.println("unknown endpoint tried to connect");
			return;
		}
		to_be_connected.remove(event.endpoint);

		connected.put(event.endpoint,temp);
		System.out.println("Connected("+connected.size()+
				   ";"+client_sap.nrEndpoints()+")"+temp.name);
		temp.Notify();
	}

	public void processEndpointDisconnected(Sap.DisconnectEvent event)
	{
		System.out.print(my_nr+":"+packets_received);
		// A driver is searched first in connected, then in to_be_connected; if neither holds it,
		// temp stays null and no driver is notified.
		EndpointDriver temp = (EndpointDriver)connected.get(event.endpoint);
		if (temp == null)
		{
			temp = (EndpointDriver)to_be_connected.get(event.endpoint);
			if (temp!=null)
			{
				to_be_connected.remove(event.endpoint);
				System.out.println("Disconnected "+temp.name+" and was never connected");
			}
			else
			{
				System.out.println("Unexpected Disconnect event from someone");
			}
		}
		else
		{
			System.out.println("Disconnected("+(connected.size()-1)+
					   ";"+client_sap.nrEndpoints()+")"+temp.name);
		}
		// Safe to run even when the endpoint was never in connected, since removing a missing key
		// does nothing.
		connected.remove(event.endpoint);

		if(temp != null)
		{
			addresses_used.remove(temp.address.toString());
			temp.Notify();
		}
	}

	public void processEndpointData(Sap.DataEvent event)
	{
		EndpointDriver temp = (EndpointDriver)connected.get(event.endpoint);
		// Data is counted only for endpoints in connected; packets from anything else are dropped
		// before the counter moves.
		if (temp==null)
		{
			System.out.println("packet from unknown source discarded");
			return;
		}
		packets_received ++;

		System.out.print(my_nr+":"+packets_received);
		System.out.print('\r');
		System.out.flush();

		boolean should_reply = true;

		switch(mode)
		{
			// Stress mode verifies the reply, may close the endpoint at random with probability
			// close_avg, and notifies the driver only when the data checked out.
			case mode_Stress:
			{
				should_reply = verifyRetData(temp,event.data);

				if (Math.random() < close_avg)
				{
					temp.doClose("A");
				}

				if (should_reply)
				{
					temp.Notify();
				}
				break;
			}
			// No break here: flood counts the packet, then falls through to the verification and
			// on into the limit check below.
			case mode_Flood:
			{
				temp.packets_sent ++;
			}
			case mode_Mix:
			case mode_Pingpong:
			{
				should_reply = verifyRetData(temp,event.data);
			}
			// Speed mode skips verification, so should_reply stays true and every reply is
			// acknowledged.
			case mode_Speed:
			{
				// Closes once packets_sent reaches nr_msg; with nr 0 the limit is 0x00FFFFFF
				// (16777215).
				if (temp.packets_sent >= nr_msg)
				{
					temp.doClose(null);
					System.out.print(my_nr+":"+temp.packets_sent);
					System.out.println("Closed connection(done): "+temp.name);
				}
				if (should_reply)
				{
					temp.Notify();
				}
				break;
			}
		}
	}

	/**
	 * Each table is replaced before its drivers are notified, so the notified drivers see empty
	 * tables. Then every event still on q is discarded, printing X for each one.
	 */
	public synchronized void PurgeQueues()
	{
		Enumeration enu = to_be_connected.elements();
		to_be_connected = new Hashtable(10);
		while(enu.hasMoreElements())
		{
			((EndpointDriver)enu.nextElement()).Notify();
		}

		enu = connected.elements();
		connected = new Hashtable(10);
		while(enu.hasMoreElements())
		{
			((EndpointDriver)enu.nextElement()).Notify();
		}

		addresses_used = new Hashtable(10);
		packets_received = 0;
		remote_addresses = new Vector(10);

		while(!q.isEmpty())
		{
			System.out.print("X");
			q.next();
		}

	}

	/**
	 * user_ref is either an EndpointDriver or the message String set by verifyRetData; the String
	 * case exits the process.
	 */
	public void processTimerEvent(Timer.Event event)
	{
		System.out.println("timer event popped");
		if (event.user_ref instanceof EndpointDriver)
		{
			EndpointDriver ed = (EndpointDriver)event.user_ref;
			// A negative last_packet_size is treated as a connection that never completed, and the
			// process exits.
			if (ed.last_packet_size < 0)
			{
				System.out.println("Endpoint connection timed out(sap "+my_nr+") for "+ed.name);
				System.exit(1);
			}
			else
			{
				System.out.print(packets_received);
				if (ed.wait_correct != null)
				{
					ed.wait_correct.stop();
					ed.wait_correct = null;
				}

				IClientEndpoint endpoint = ed.endpoint;
				EndpointDriver temp = (EndpointDriver)connected.get(ed.endpoint);
				if (temp == null)
				{
					// A driver that belongs to another Sap is only notified; an unknown driver of
					// this Sap ends the process.
					if (ed.sap != client_sap)
					{
						ed.Notify();
						return;
					}
					System.out.println("Unexpected timer event(sap "+my_nr+") from "+ed.name);
					System.exit(1);
				}
				else
				{
					System.out.println("Assumed connection has gone down(sap "+my_nr+") for "+temp.name);
				}
				ed.doClose(null);
			}
		}
		else
		{
			System.out.println("After timeout stil not resolved(sap "+my_nr+"): "+(String)event.user_ref);
			System.exit(1);
		}
	}

	/**
	 * Copies the len bytes just below index MAX_DATA_SIZE, e.g. len 3 gives data[997..999] = 229,
	 * 230, 231; len must be between 0 and MAX_DATA_SIZE.
	 */
	public byte[] getData(int len)
	{
		byte[] temp = new byte[len];
		System.arraycopy(data, MAX_DATA_SIZE-len, temp, 0, len);
		return temp;
	}

	/**
	 * Expects the returned packet to be one byte shorter than driv.last_packet_size and to match
	 * the same window getData would give for that length.
	 */
	public boolean verifyRetData(EndpointDriver driv, byte[] inc_data)
	{
		int len = driv.last_packet_size-1;
		if (inc_data.length != len)
		{
			// On the first wrong length a wait_correct timer of 2 x TIMER_TIME (20000 by default)
			// is armed, but only when driv.timer is null. A second wrong length while that timer
			// is pending exits. A correct length stops the timer.
			if (driv.wait_correct == null)
			{
				String temp = "incorrect length of returned packet, expected "+len+", received "+inc_data.length;
				if (driv.timer == null)
				{
					driv.wait_correct = new Timer(q, (TIMER_TIME*2), temp);
				}
			}
			else
			{
				System.out.println("Second incorrect: expecting "+len+", received "+inc_data.length);
				System.exit(1);
			}
			return false;
		}
		if (driv.wait_correct != null)
		{
			driv.wait_correct.stop();
			driv.wait_correct = null;
		}
		int i = MAX_DATA_SIZE - len;
		for (int r = 0; r<len; r++)
		{
			if (data[i++] != inc_data[r])
			{
				System.out.println("incorrect data in returned packet from "+driv.name+", at pos "+r+" of "+len);
				System.out.println("found: "+inc_data[r]+", expecting "+data[i-1]);
				System.out.println();
				System.out.println(Format.toHexDump(inc_data));
				// A content mismatch dumps the packet in hex and exits with status 0.
				System.exit(0);
			}
		}
		return true;
	}

	private void setupData()
	{
		for (int i=0; i<data.length; i++)
			data[i] = (byte)(i & 0xFF);
	}

	/**
	 * Always ends with System.exit(1); full adds a description of each mode.
	 */
	private static void printErrorMsg(boolean full)
	{
		System.out.println("usage:");
		System.out.println("  DummyClientSap option nr descr Tcp {rem_host rem_port}");
		System.out.println("  DummyClientSap option nr descr Udp loc_port {rem_host rem_port}");
		System.out.println("  DummyClientSap option nr descr NetBIOS lana_nr loc_name {rem_name}");
		System.out.println("  DummyClientSap option nr descr LU62 send_speed loc_lu_alias"+
						   " {rem_lu_alias rem_tp_name mode_name conf_con conf_pack }");
		System.out.println("  DummyClientSap option nr descr Serial port_nr");
		System.out.println("  DummyClientSap option nr descr Modem port_nr phone_nr");
		System.out.println("  DummyClientSap option nr descr DialupATM port_nr");
		System.out.println();
		System.out.println("options:");
		if (full)
		{
			System.out.println("  stress: A stress test, sending messages, and disconnecting ");
			System.out.println("          after an average of nr messages were ping_ponged to");
			System.out.println("          the server.  new connections are also opened up randomly.");
			System.out.println("          nr = 0 implies infity");
			System.out.println("  pingpong: A messages is sent to the server, and it then waits for ");
			System.out.println("            the server to return a packet. This is repeated nr times.");
			System.out.println("            nr = 0 implies infity");
			System.out.println("  speed: Same as pingpong only without verifying, and returns speed");
			System.out.println("  flood: nr messages are all sent to the server, server is expected to");
			System.out.println("         respond as fast as possible.");
			System.out.println("  mix: A fixed sequence of actions will be repeated indefinitely.");
			System.out.println("       nr indicates the number of packets per connection, and ");
			System.out.println("       descr indicates the number of connections to a server.");
		}
		else
		{
			System.out.println("  'stress' | 'pingpong' | 'speed' | 'flood' | 'mix'");
		}
		System.out.println();
		System.out.println("  Note: ");
		System.out.println("  * 'DummyClientSap load filename' will read the commandline ");
		System.out.println("    parameters from filename.  As many DummyClientSap as there");
		System.out.println("    there are parameter sets will be started.");
		System.out.println("  * press 'Enter");
		System.exit(1);
	}

	/**
	 * Reads at most 10 rows of at most 30 space-separated words. Empty lines and lines starting
	 * with '!' are skipped, and unused rows and word slots stay null, which callers treat as the
	 * end. Exceeding either bound throws, which the catch turns into an exit.
	 */
	public static String[][] readArgs(String filename)
	{
		String[][] temp	= new String[10][];
		try
		{
			DataInputStream f = new DataInputStream(new FileInputStream(filename));
			int line_nr		= 0;

			while (f.available() > 0)
			{
				String line = f.readLine();
				int len 	= line.length();
				if (len > 0 && line.charAt(0) != '!')
				{
					temp[line_nr]		= new String[30];
					int arg_nr			= 0;
					int word_len		= 0;
					// pos runs to len inclusive so the last word on the line is flushed, e.g.
					// "pingpong 10 a tcp h 80" yields 6 words.
					for (int pos=0; pos<=len; pos++)
					{
						if (pos < len && line.charAt(pos) != ' ')	word_len ++;
						else if (word_len > 0)
						{
							temp[line_nr][arg_nr ++] = line.substring(pos-word_len, pos);
							word_len = 0;
						}
					}
					line_nr ++;
				}
			}
		}
		catch (Throwable e)
		{
			System.out.println("trouble reading the file "+filename+". exception = "+e.toString());
			System.exit(1);
		}
		return temp;
	}

	public static void main(String[] args)
	{

		String[][]  array_args = null;
		// Fewer than two arguments prints the full usage and exits; "load file" reads rows from
		// the file, anything else is used as a single row.
		if (args.length < 2)
		{	printErrorMsg(true);
		}
		else if (args[0].toLowerCase().equals("load"))
		{	array_args = readArgs(args[1]);
		}
		else
		{	array_args = new String[1][];
			array_args[0] = args;
		}

		int prot = -1;

		Hashtable dummies = new Hashtable();
		for (int i=0; i<array_args.length && array_args[i]!=null; i++)
		{
			DummyClientSap dummy = new DummyClientSap(new Queue(), array_args[i]);
			prot = dummy.protocol;
			System.out.println("DummyClientSap "+dummy.my_nr+" started - protocol = "+dummy.protocol+
					   "; mode = "+dummy.mode);
			System.out.println();
			dummy.start();
			TestDriver temp = new TestDriver(dummy);
			temp.start();
			dummies.put(dummy,temp);
		}
		// Blocks until one byte is read from stdin, then closes each Sap and stops its TestDriver.
		try
		{ System.in.read(); }
		catch (Throwable e)
		{ System.out.println(e.toString()); }
		System.out.println("------------ Shutting down ------------------");
		Enumeration enumeration = dummies.keys();
		while (enumeration.hasMoreElements())
		{	DummyClientSap dummy = (DummyClientSap)enumeration.nextElement();
			dummy.client_sap.close();
			dummy.client_sap = null;
			((TestDriver)dummies.get(dummy)).stop();
		}

		// The switch has only a default branch, so every protocol value ends in exit status 0.
		switch (prot)
		{
			default:
				System.exit(0);
		}
	}
}
