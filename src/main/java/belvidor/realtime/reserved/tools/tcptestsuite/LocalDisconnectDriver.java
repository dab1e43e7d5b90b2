/*
 * Checks that a disconnect started by the client reaches the server. On client connect, a timer
 * carrying a DoDisconnectEvent for that endpoint is started. On server connect, a watchdog timer
 * of getDisconnectTimeout() is stored for that server endpoint. A server disconnect removes and
 * stops its watchdog. A watchdog that fires while its entry is still present counts as a missed
 * disconnect.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.Hashtable;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Timer;

public class LocalDisconnectDriver extends AClientServerDriver
{
    public LocalDisconnectDriver(Sap client_sap, Sap server_sap, String remote_host, int remote_port_nr, int max_nr_connections, int disconnect_timeout)
	{
		super (client_sap, server_sap, remote_host, remote_port_nr, max_nr_connections);
        this.disconnect_timeout = disconnect_timeout;
	}

    /**
     * Watchdog length passed to startTimer. The constructor always overwrites the -1 default.
     */
    protected int disconnect_timeout = -1;

    private Hashtable<IEndpoint,Timer> disconnect_timers = new Hashtable<IEndpoint,Timer>();

	public void processClientConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processClientConnectEvent (connect_event);

        // start timer
        // throw disconnect event
        IClientEndpoint client_endpoint = (IClientEndpoint)connect_event.endpoint;
        // The delayed disconnect is carried in the timer's user_ref, and the timer itself is not
        // stored.
        startTimer(1000,new ClientServerProcessor.DoDisconnectEvent(client_endpoint));
	}

    protected int getDisconnectTimeout()
    {
        return this.disconnect_timeout;
    }

	public void processServerConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processServerConnectEvent (connect_event);
        // start timer
        disconnect_timers.put(connect_event.endpoint,
            startTimer(getDisconnectTimeout(),connect_event.endpoint)
        );
    }

	public void processServerDisconnectEvent(Sap.DisconnectEvent disconnect_event)
	{
		super.processServerDisconnectEvent(disconnect_event);
        // stop timer
        Timer timer = disconnect_timers.remove(disconnect_event.endpoint);
        if (timer != null)
            timer.stop();
	}

	public void processTimerEvent(Timer.Event timer_event)
	{
        // Only timers carrying an endpoint are watchdogs here; all other timers go to the base
        // class.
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
        // Besides the base check, passes only if no disconnect was missed and each side saw at
        // least one connect and at least one disconnect, local or remote.
        return
            super.validate() &&
            monitor.disconnects_not_received==0 &&
            monitor.client_connects > 0 &&
            (
                monitor.client_local_disconnects+
                monitor.client_remote_disconnects > 0
            ) &&
            monitor.server_connects > 0 &&
            (
                monitor.server_local_disconnects+
                monitor.server_remote_disconnects > 0
            );
    }


}
