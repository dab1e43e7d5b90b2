/*
 * Drives one client endpoint of a DummyClientSap on its own thread: run connects, then sends
 * packets in the pattern set by csap.mode. Connect and Send each start a Timer on the client's
 * queue, issue their operation and block in wait until Notify or doClose wakes them. They then
 * stop any timer still set. State is shared with the client through its to_be_connected, connected
 * and addresses_used tables.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.Timer;

class EndpointDriver extends Thread
{
	/**
	 * Static counter that numbers driver names across all instances.
	 */
	private static int nr_endpoints	= 0;

	private DummyClientSap csap;
	public Timer timer		= null;
	public long begin_time	= 0;
	public int packets_sent	= 0;
	public int last_packet_size = -1;
	/**
	 * A second timer that doClose stops along with timer.
	 */
	public Timer wait_correct	= null;
	
	public String name = "";
	public IClientEndpoint endpoint = null;
	public Object address;

	public byte[] serial_data;
	public int serial_len = 0;

	public Sap sap;

	EndpointDriver (DummyClientSap csap, Object address)
	{
		this.address  = address;
		this.csap     = csap;
		this.sap      = csap.client_sap;
		setupName ();
	}

	public synchronized void setupName ()
	{
		// The name is a sequence number, a dash, then the address text.
		name = String.valueOf (nr_endpoints++) + "-" + address.toString ();
	}

	public synchronized void Connect ()
	{
		// Protocol codes 1, 2 and 9 pick TCP, UDP and EtherPad TCP; any other code leaves endpoint
		// null and takes the failure path below.
		switch (csap.protocol)
		{
        case	1	:	TcpClientSap tcp_sap = (TcpClientSap) csap.client_sap;
                                            TcpAddress	  tcp_addr = (TcpAddress)	address;
                                            endpoint = tcp_sap.getEndpoint (tcp_addr.host, tcp_addr.port);
                                            break;

        case	2	:	UdpClientSap udp_sap = (UdpClientSap) csap.client_sap;
                                            UdpAddress	  udp_addr = (UdpAddress) address;
                                            endpoint = udp_sap.getEndpoint (udp_addr.host, udp_addr.port);
                                            break;

            case	9:
              EtherPadTcpClientSap e_tcp_sap = (EtherPadTcpClientSap) csap.client_sap;
              TcpAddress     e_tcp_addr = (TcpAddress)  address;
              endpoint = e_tcp_sap.getEndpoint (e_tcp_addr.host, e_tcp_addr.port);
              break;

		}

		if (endpoint == null)
		{
			System.out.println ("null endpoint returned");
			csap.addresses_used.remove (address.toString ());
			return;
		}

		// Registered before connect is issued, so the endpoint is already in to_be_connected when
		// a connect event for it arrives.
		csap.to_be_connected.put (endpoint, this);
		timer = new Timer (csap.q, DummyClientSap.CONNECT_TIME, this);

		endpoint.connect ();

		try
		{
			// Blocks until another thread calls Notify or doClose on this driver.
			wait ();
		} 
		catch (Throwable e) 
		{
			System.out.println ("weird Exception" + e.toString ());
			System.exit (1);
		}

		// timer is already null here if doClose stopped it.
		if (timer != null)
		{
			timer.stop ();
			timer = null;
		}
	}

	public synchronized void Send (byte[] send_data)
	{
		// Hashtable.contains tests values, so this checks that this driver is listed for a
		// connected endpoint; if it is not, nothing is sent.
		if (!csap.connected.contains (this))
			return;

		packets_sent++;
		timer = new Timer (csap.q, DummyClientSap.TIMER_TIME, this);

		endpoint.send (send_data);

		try
		{
			wait ();
		}
		catch (InterruptedException e)
		{
			System.out.println ("weird InterruptedException");
			System.exit (1);
		}

		if (timer != null)
		{
			timer.stop ();
			timer = null;
		}
	}

	public synchronized void Notify ()
	{
		notify ();
	}

	public synchronized void doClose (String x)
	{
		if (endpoint == null)
		{
			System.out.println ("possibly a Duplicate disconnect event(" + csap.my_nr + "): " + name);
			return;
		}

		// Acts only while the endpoint is pending or connected, so repeated calls after removal do
		// nothing.
		if (csap.to_be_connected.containsKey (endpoint) || csap.connected.containsKey (endpoint))
		{
			endpoint.close ();

			// A null x closes quietly; otherwise x starts the log line.
			if (x	!= null)
			{
				System.out.print (csap.my_nr + ":" + (csap.packets_received));
				System.out.println (x + "Abruptly closed connection(" + csap.my_nr + "): " + name);
			}

			csap.to_be_connected.remove (endpoint);
			csap.connected.remove (endpoint);
			csap.addresses_used.remove (address.toString ());

			if (timer != null)
			{
				timer.stop ();
				timer = null;
			}

			if (wait_correct != null)
			{
				wait_correct.stop ();
				wait_correct = null;
			}

			// Wakes a thread blocked in Connect or Send.
			notify ();
		}
	}

	public void run ()
	{
		Connect ();

		switch (csap.mode)
		{
		case 1:
		
			do
			{
				// Lengths range from 2 to 998, because Math.random() * 996 rounds to 0 through
				// 996.
				int len = (int) Math.round (Math.random () * 996) + 2;
				byte[] send_data = csap.getData (len);
				last_packet_size = len;
				Send (send_data);
				
				if (!csap.connected.contains (this))
				{
					doClose (null);
					return;
				}
				
				// After each exchange the driver closes its connection with chance csap.close_avg,
				// which ends the thread.
				if (Math.random () < csap.close_avg)
				{
					doClose ("B");
					return;
				}
			} 
			while (true);

		case 2	:
		case 3   	:
		case 5:

			begin_time	= System.currentTimeMillis ();

			for (int i = 0; i < csap.nr_msg; i++)
			{
				int len 		= (int) Math.round (Math.random () * 996) + 2;	
				byte[] send_data	= csap.getData (len);
				last_packet_size = len;
				
				if (!csap.connected.contains (this))
				{
					doClose (null);
					return;
				}
				
				Send (send_data);
			} 

			if (csap.mode == 3)
			{
				long time	= System.currentTimeMillis () - begin_time;
				System.out.println ("Total time for " + csap.nr_msg + " for " + name + " = " + (time));

				// The integer division cuts the rate off at two decimals before the division by
				// 100.0; e.g. 500 messages in 2000 ms give 25000 / 100.0 = 250.0.
				System.out.print ("That implies " + (100000 * csap.nr_msg / time / 100.0) + " packets per second ");
				System.out.println ("(avg size = 500 bytes)");
			}

			break;

		case 4 :

			try
			{
				sleep (1000);
			}
			catch (InterruptedException e) 
			{
			}

			if (!csap.connected.contains (this))
			{
				doClose (null);
				return;
			}

			last_packet_size = DummyClientSap.FLOOD_DATA_SIZE;
			byte[] send_data = csap.getData (DummyClientSap.FLOOD_DATA_SIZE);

			// One byte shorter than the flood packet, which is the length of the server's reply.
			serial_data	 = new byte[last_packet_size - 1];
			serial_len	 = 0;

			for (int i = 0; i < csap.nr_msg; i++)
			{
				// Flood sends do not go through Send's wait, so all nr_msg packets go out back to
				// back.
				endpoint.send (send_data);
			}

			// The thread stays suspended after the flood.
			suspend ();

			break;
		}
	}
}
