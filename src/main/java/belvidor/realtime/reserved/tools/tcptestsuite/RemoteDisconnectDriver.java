/*
 * Runs the disconnect check with roles swapped, so the disconnect starts on the server side. On
 * server connect, a timer carrying a DoDisconnectEvent for the server endpoint is started. On
 * client connect, a watchdog of getDisconnectTimeout() is stored under the client endpoint. The
 * client's disconnect event removes and stops that watchdog. A watchdog that fires while its entry
 * is still mapped counts as a disconnect not received.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.Hashtable;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.IServerEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Timer;

/**
 * Client connects to server, the server side disconnects after a delay and
 * the client is expected to see the disconnect.
 */
public class RemoteDisconnectDriver extends AClientServerDriver
{
	public RemoteDisconnectDriver(Sap client_sap, Sap server_sap,
			String remote_host, int remote_port_nr, int max_nr_connections,
			int disconnect_timeout)
	{
		super(client_sap, server_sap, remote_host, remote_port_nr,
				max_nr_connections);
		this.disconnect_timeout = disconnect_timeout;
	}
	
	private Hashtable<IEndpoint, Timer> disconnect_timers = new Hashtable<IEndpoint, Timer>();
	
	/**
	 * Watchdog length. The constructor always replaces the -1 default.
	 */
	protected int disconnect_timeout = -1;

	public void processServerConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processServerConnectEvent(connect_event);

		IServerEndpoint server_endpoint = (IServerEndpoint) connect_event.endpoint;
		// The timer is not stored, so it cannot be stopped from this class.
		startTimer(1000, new ClientServerProcessor.DoDisconnectEvent(server_endpoint));
	}

	public void processClientConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processClientConnectEvent(connect_event);
		// start timer
		disconnect_timers.put(connect_event.endpoint,
				startTimer(getDisconnectTimeout(), connect_event.endpoint));
	}

	public void processClientDisconnectEvent(Sap.DisconnectEvent disconnect_event)
	{
		super.processClientDisconnectEvent(disconnect_event);
		// stop timer
		Timer timer = disconnect_timers.remove(disconnect_event.endpoint);
		if (timer != null)
			timer.stop();
	}
	
	public void processTimerEvent(Timer.Event timer_event)
	{
		// Timers carrying an endpoint are watchdogs; all others are passed up to the base class.
		if (timer_event.user_ref instanceof IEndpoint)
		{
			// find timer
			Timer timer = disconnect_timers.remove(timer_event.user_ref);
			// timer still pending: the disconnect was not received in time
			if (timer != null)
				monitor.disconnectNotReceived();
		}
		else
		{
			super.processTimerEvent(timer_event);
		}
	}

	public boolean validate()
	{
		// On top of the base check, requires no missed disconnect, plus at least one connect and
		// one disconnect of either kind on both client and server.
		return super.validate() && monitor.disconnects_not_received == 0
				&& monitor.client_connects > 0
				&& (monitor.client_local_disconnects + monitor.client_remote_disconnects > 0)
				&& monitor.server_connects > 0
				&& (monitor.server_local_disconnects + monitor.server_remote_disconnects > 0);
	}

	protected int getDisconnectTimeout()
	{
		return this.disconnect_timeout;
	}
}
