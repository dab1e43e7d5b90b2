/*
 * Runs a test server that answers every data packet with a shorter slice of a fixed byte pattern
 * and checks each incoming packet against the same pattern. setupStuff parses one argument set,
 * builds a TCP, UDP, EtherPad TCP or Apacs30 server sap on this object's queue and starts it.
 * processEvent sends connect, data and disconnect events to handlers that share the connections
 * table. In unstable mode, connections and the whole server sap are closed at random, and the sap
 * is rebuilt from the saved arguments. main starts one dummy per argument set and closes them all
 * once a byte arrives on standard input.
 */
package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

class DummyServerSap extends Processor
{
	/**
	 * Shared by every instance and rewritten by each constructor through setupData, so the pattern
	 * follows the protocol of the dummy built last. Replies and checks only read the bytes that
	 * end at index 999.
	 */
	public static byte[] data = new byte[1002];
	/**
	 * Hands each instance its my_nr, counting from 0.
	 */
	public static int nr_dummies = 0;

	public int my_nr;
	public ServerSap server_sap = null;
	public boolean secure = false;

	public int protocol;

	public boolean unstable = false;
	public boolean bouncing = false;
	/**
	 * Chance per event of closing a connection. It is set only in unstable mode, as 0.3 divided by
	 * the number after the mode, e.g. 10 gives 0.03.
	 */
	public double disconnect_avg = 0;

	/**
	 * Maps each connected endpoint to its remote-address name; data from an endpoint not in this
	 * table is dropped.
	 */
	public Hashtable connections = new Hashtable(10);

	// Set for UDP/IP
	public boolean connectionless = false;

	/**
	 * Kept so that processEvent can rebuild the server sap with the same arguments after a
	 * simulated crash.
	 */
	public String[] temp_args; 
	public Queue q;
	public int packets_received = 0;
	public byte[] serial_data;
	public int serial_len = 0;

	private String descr;
	private int max_endpoints;

  DummyServerSap (Queue q, String[] args)
  {
    super (q);
		this.q = q;
		my_nr = nr_dummies++;
		setupStuff (args);
		setupData ();
	}

	/**
	 * Converts the given arguments to the required server sap and starts listening to it.
	 *
	 * @param args Arguments to convert.
	 */
	public void setupStuff (String[] args)
	{
		temp_args = args;
		int i = 0;

		// Argument order is mode, a number only when the mode is unstable, description, max
		// endpoints, protocol, local port, then optional remote hosts. Other modes, such as stable
		// or mix, leave both flags false.
		String temp = args[i ++].toLowerCase ();
		unstable = temp.equalsIgnoreCase ("unstable");
		bouncing = temp.equalsIgnoreCase ("bouncing");

		if (unstable)
			disconnect_avg = 0.3 / Integer.parseInt (args[i ++]);

		descr = args[i ++];

		max_endpoints	= Integer.parseInt (args[i ++]);

		// An unknown protocol name prints usage and exits the process through printErrorMsg.
		String prot = args[i ++].toLowerCase ();

		if		(prot.equals ("tcp"))       protocol = prot_Tcp;
		else if (prot.equals ("udp"))       protocol = prot_Udp;
		else if (prot.equals ("etherpadtcp"))		protocol = prot_EtherPadTcp;
		else if (prot.equals ("apacs30tcp")) 		protocol = prot_Apacs30Tcp;
		else	printErrorMsg ();

		// Remote hosts following the local port make the server secure.
		switch (protocol)
		{
			case	prot_Tcp:
							// Here i indexes the local port, so i + 1 is the first remote host;
							// e.g. 'stable srv 5 tcp 4000 hostA' sets secure to true and passes
							// hostA to allowEndpoint.
							secure = (i + 1 < args.length && args[i + 1] != null);
								TcpServerSap tcp_server_sap;

								tcp_server_sap	= new TcpServerSap (descr, q, null, secure, max_endpoints, Integer.parseInt (args[i ++]));

       				while (i < args.length && args[i] != null)
	           			tcp_server_sap.allowEndpoint (args[i ++]);

				 			server_sap = tcp_server_sap;
							break;

			case	prot_Udp:
							connectionless = true;
							secure = (i + 1 < args.length && args[i + 1] != null);

								UdpServerSap udp_server_sap;

								udp_server_sap = new UdpServerSap (descr, q, null, secure, max_endpoints, Integer.parseInt (args[i ++]));

        				while (i < args.length && args[i] != null)
									udp_server_sap.allowEndpoint (args[i ++]);

								server_sap = udp_server_sap;
								break;

			case	prot_EtherPadTcp:
							secure = (i + 1 < args.length && args[i + 1] != null);

          	EtherPadTcpServerSap e_tcp_server_sap;

			      e_tcp_server_sap = new EtherPadTcpServerSap (descr, q, null, secure, max_endpoints, Integer.parseInt (args[i ++]));

					 	while (i < args.length && args[i] != null)
         			e_tcp_server_sap.allowEndpoint (args[i ++]);

	        server_sap = e_tcp_server_sap;

					break;

			case	prot_Apacs30Tcp:
							secure =	(i + 1 < args.length && args[i + 1] != null);

	         	Apacs30ServerSap apacs30_tcp_server_sap;

  	    		apacs30_tcp_server_sap = new Apacs30ServerSap (descr, q, null, secure, max_endpoints, Integer.parseInt (args[i ++]));

      		 	while (i < args.length && args[i] != null)
     		    	apacs30_tcp_server_sap.allowEndpoint (args[i ++]);

       			server_sap = apacs30_tcp_server_sap;

		}

		// Each call builds a new server sap, so a restart from processEvent replaces the closed
		// sap instead of reopening it.
		server_sap.start ();
	}

	public boolean processEvent (Object event)
	{
		// Returns false only for event types it does not handle; for each handled event the random
		// restart check below also runs.
		if (event instanceof Sap.DataEvent)
			processEndpointData ((Sap.DataEvent) event);
		else if (event instanceof Sap.ConnectEvent)
			processEndpointConnected ((Sap.ConnectEvent) event);
		else if (event instanceof Sap.DisconnectEvent)
			processEndpointDisconnected ((Sap.DisconnectEvent) event);
		else if (event instanceof Timer.Event)
			processTimerEvent ((Timer.Event) event);
		else
			return false;

		// For each handled event there is a chance of a tenth of disconnect_avg that the whole sap
		// is shut down, paused for a second, purged and rebuilt. For Apacs30 this is skipped while
		// serial_data is non-null.
		if (unstable && Math.random () < (0.1 * disconnect_avg))
			if (protocol != prot_Apacs30Tcp || serial_data == null)
		{
			System.out.println ("------------ Closing Sap down ------------------");
			server_sap.close ();

			try
			{
				sleep (1000);
			}
			catch (Throwable e)
			{
				System.out.println ("Interressant" + e.toString ());
			}

			// Purging after the pause drops events still queued from the closed sap and empties
			// connections, so old endpoints count as unknown.
			PurgeQueues ();

			System.out.println ("Restarting ...");
			setupStuff (temp_args);
		}

		return true;
	}

	public void processEndpointConnected (Sap.ConnectEvent event)
	{
		System.out.print (my_nr + ":" + (packets_received));
		String name = getName (event.endpoint);
		// The name is stored now because processEndpointDisconnected reads it back from this table
		// for its log line.
		connections.put (event.endpoint, name);
		System.out.println ("Connected(" + connections.size () + ";" + server_sap.nrEndpoints () + ")" + name);

		// Bouncing mode ends the process on the first connection.
		if (bouncing)				System.exit (1);
		if (unstable && Math.random () < disconnect_avg)
			doClose (event.endpoint, name);
	}

	public void processEndpointDisconnected (Sap.DisconnectEvent event)
	{
		System.out.print (my_nr + ":" + (packets_received));
		// Null when doClose or PurgeQueues has already removed the endpoint.
		String name = (String) connections.get (event.endpoint);

		connections.remove (event.endpoint);

		System.out.println ("Disconnected(" + connections.size () + ";" + server_sap.nrEndpoints () + ")" + name);
	}

	public void processEndpointData (Sap.DataEvent event)
	{
		packets_received ++;
		System.out.print (my_nr + ":" + packets_received);
		System.out.print ('\r');
		System.out.flush ();
		// verifyData runs before the source check, so a corrupt packet ends the process even when
		// it comes from an unknown endpoint.
		verifyData (event);

		if (!connections.containsKey (event.endpoint))
		{
			System.out.println ("packet from unknown source discarded");
			return;
		}

		if (unstable && Math.random () < disconnect_avg)
		{
			doClose (event.endpoint, getName (event.endpoint));
			return;
		}

		// The reply is one byte shorter than the request; a 10-byte packet gets the 9 bytes at
		// data[991..999].
		event.endpoint.send (getData (event.data.length));

		if (unstable && Math.random () < disconnect_avg)
			doClose (event.endpoint, getName (event.endpoint));
	}

	public synchronized void PurgeQueues ()
	{
		try
		{
			connections = new Hashtable (10);

			// Discards each queued event without processing it and prints an X for each one.
			while (!q.isEmpty ())
			{
				System.out.print ("X");
				q.next ();
			}
		}
		catch (Throwable e)
		{
			System.out.println ("o gaats" + e.toString ());
		}
	}

	public void processTimerEvent (Timer.Event event)
	{
	}

	public void doClose (IEndpoint endpoint, String name)
	{
		System.out.println ("Abruptly closed connection(" + my_nr + "): " + name);

		// Removed before closing, so later data from this endpoint is dropped as coming from an
		// unknown source.
		connections.remove (endpoint);
		endpoint.close ();
	}


	public static String getName (IEndpoint endpoint)
	{
		// An endpoint that is not an IServerEndpoint throws ClassCastException here.
		return ((IServerEndpoint) endpoint).getRemoteAddress ();
	}

	public static byte[] getData (int len)
	{
		// Copies len - 1 bytes that end at index 999; e.g. len 5 copies data[996..999].
		len--;
		byte[] temp = new byte[len];

		System.arraycopy (data, 1000 - len, temp, 0, len);

		return temp;
	}

	private static void verifyData (Sap.DataEvent event)
	{
		int len	= event.data.length;
		// The packet is compared with the len bytes that end at index 999, where getData takes its
		// slices; e.g. a 9-byte packet is checked against data[991..999]. Any mismatch prints a
		// hex dump and exits.
		int i		= 1000 - len;

		for (int r = 0;	r < len; r++)
		{
			if (data[i++] != event.data[r])
			{
				System.out.println ("incorrect data in packet from " + getName (event.endpoint) +
				", at pos " + r +	" of " + len);
				System.out.println ("found: " + event.data[r] + ", expecting " + data[i - 1]);
				System.out.println ();

				System.out.println (Convert.toStringHexDump (event.data));

				System.exit (1);
			}
		}
	}

	private void setupData ()
	{
		// Apacs30 gets the lowercase letters a to z repeated; other protocols get each index
		// modulo 256.
		if (protocol == prot_Apacs30Tcp)
			for (int i = 0; i < data.length  ; i++)
				data[i] = (byte) (i % 26 + (int) 'a');
		else
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i & 255);
	}

	private static void printErrorMsg ()
	{
		System.out.println ("usage:");
		System.out.println ("  DummyServerSap ('bouncing'|'unstable' nr|'stable'|'mix') descr max_endpnts Tcp loc_port {rem_host}");
		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts Udp loc_port {rem_host}");
		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts NetBIOS lana_nr loc_name {rem_name}");
		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts LU62 loc_tp_name {rem_lu_alias}");

		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts Serial port_nr");
		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts Modem port_nr");
		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts DialupATM port_nr");
		System.out.println ("  DummyServerSap ('unstable' nr|'stable'|'mix') descr max_endpnts DialupMDC port_nr");

		System.out.println ();
		System.out.println ("The server will return a packet to the sending client (except for LU62).");
		System.out.println ("If unstable a connection will be closed for on average 1/nr packets received.");
		System.out.println ("If remote info is included, the server will be assumed to be secure.");
		System.exit (1);
	}

	public static final int mode_Stress	= 1;
	public static final int mode_Pingpong	= 2;
	public static final int mode_Speed	= 3;
	public static final int mode_Flood	= 4;

	public static final int prot_Tcp		= 1;
	public static final int prot_Udp		= 2;

	public static final int prot_EtherPadTcp		= 0x0A;
	public static final int prot_Apacs30Tcp		= 0x0B;

  public static void main (String[] args)
  {
    String[][]  array_args = null;

    // Fewer than two arguments prints usage and exits. 'load file' reads several argument sets
    // through DummyClientSap.readArgs; otherwise the command line is a single set.
    if (args.length < 2)
     printErrorMsg ();
    else if (args[0].toLowerCase ().equals ("load"))
      array_args = DummyClientSap.readArgs (args[1]);
    else
    {
      array_args = new String[1][];
      array_args[0] = args;
    }

		int prot = -1;
		Vector dummies = new Vector ();
		DummyServerSap dummy = null;

		// Init Dummies
		for (int i = 0; i < array_args.length && array_args[i] != null; i++)
		{
			// Each argument set gets its own queue and dummy; the loop stops at the first null
			// set.
			dummy = new DummyServerSap (new Queue (), array_args[i]);
			prot = dummy.protocol;
			System.out.println ("DummyServerSap " + dummy.my_nr + " started - protocol = " + dummy.protocol + "; unstable = " + dummy.unstable + "; secure = " + dummy.secure);
			System.out.println ();
			dummy.start ();

			// In mix mode a ServerMix is also started for this dummy.
			if (array_args[i][0].equalsIgnoreCase ("mix"))
			{
				ServerMix sd = new ServerMix (dummy);
				sd.start ();
			}

			dummies.addElement (dummy);
		}

		try
		{
			// Blocks until a byte arrives on standard input, then closes every dummy's server sap.
			System.in.read ();
		}
		catch (Throwable e)
		{
			System.out.println (e.toString ());
		}

		System.out.println ("------------ Shutting down ------------------");

		// Shutdown Dummies
		Enumeration	enumeration = dummies.elements ();
		while (enumeration.hasMoreElements ())
			((DummyServerSap) enumeration.nextElement ()).server_sap.close ();

		// Exits with status 0 whatever the protocol.
		switch (dummy.protocol)
		{
		default:	System.exit (0);
		}
  }

}
