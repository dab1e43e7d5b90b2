/*
 * Counts connection, data and send-time figures for both sides of a test run, prints them and
 * checks that they balance. Each handler picks the client or the server counter by whether the
 * endpoint is an IClientEndpoint. connected and cancelledConnect also pair the two ends of each
 * connection by port, matching a client's local port against a server endpoint's remote port,
 * whichever side reports first. A thread blocks in waitForResults until complete is called, after
 * which report and validate read the final counts.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;

/**
 * Counts connection and data events for both sides of a test run and hands the final result to the
 * thread waiting in waitForResults. All processor threads of a run count here at once, so each
 * count is taken under the monitor's lock.
 */
public class ClientServerMonitor
{    
    // Client and Serve events
    public long events_handled = 0;
    public long invalid_data = 0;
    public long server_data_received = 0;
    public long server_data_sent = 0;
    public long client_data_received = 0;
    public long client_data_sent = 0;
    public long client_data_retransmitted = 0;
    public long server_data_retransmitted = 0;
    public long start_time = 0;
    public long remaining_events = 0;

    // Client 
    public long client_connect_attempts = 0;
    public long client_connects = 0;
    public long client_cancelled_connects = 0;
    public long client_cancelled_attempt_after_server_connect = 0;
    public long client_remote_disconnects = 0; 
    public long client_local_disconnects = 0;
    public long client_failed_connects = 0; 
    public long client_invalid_disconnects = 0;
    public long client_invalid_connects = 0;
    
    // Server
    public long server_connect_attempts = 0;
    public long server_connects = 0;
    public long server_cancelled_connects = 0;
    public long server_remote_disconnects = 0; 
    public long server_local_disconnects = 0;
    public long server_failed_connects = 0; 
    public long server_invalid_disconnects = 0;
    public long server_invalid_connects = 0;   
    
    public long disconnects_not_received = 0;
    
    public long server_send_max_time = 0;
    public long server_send_total_time = 0;
    public long server_send_total_number = 0;
    
    /**
     * Ports of server connections whose client end has not yet been reported; the matching client
     * connect or cancel removes them.
     */
    private List<Integer> server_remote_ports = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Ports of client connections whose server end has not yet been reported; the matching server
     * connect removes them.
     */
    private List<Integer> client_local_ports = Collections.synchronizedList(new ArrayList<Integer>());
    
    /**
     * Set once by complete and read under the lock by waitForResults.
     */
    private boolean completed = false;

   
    public ClientServerMonitor()
    {
        start_time = System.currentTimeMillis();
    }
    
    @SuppressWarnings("boxing") 
    public synchronized void waitForResults()
    {
        // The loop re-checks completed after each wake-up, so spurious wake-ups and interrupts
        // both go back to waiting; if complete has already run it returns at once.
        while(!completed) 
            try { this.wait(); } catch(InterruptedException e){};
    }
        
    public synchronized void complete(int remaining_events)
    {
        // The count of unprocessed events is stored before waiters are woken, so they see it
        // together with completed.
        this.remaining_events = remaining_events;
        completed = true;
        this.notifyAll();
    }    
    
    @SuppressWarnings("boxing") 
    public String report()
    {
        // Rates divide bytes by elapsed milliseconds with integer division, which gives roughly
        // kilobytes per second: 5,000,000 bytes over 10,000 ms prints 500 KB/s.
        long total_time = System.currentTimeMillis() - start_time;
        
        String output = "\tEvents = " + events_handled + " (" + remaining_events +" events remaining)" + "\n";

        output+="\tClient connects = " + client_connects + " (" + client_failed_connects + " failed attempts, " + this.client_cancelled_connects + 
                                        " cancelled attempts [" + this.client_cancelled_attempt_after_server_connect + " after server connect])" + ",\n";
        output+="\tClient disconnects = " + (client_remote_disconnects+client_local_disconnects) + "(" + client_remote_disconnects +
                                        " initiated by remote, " + client_invalid_disconnects + " invalid disconnects)" + ",\n";

        
        output+="\tCleint data recv = " + client_data_received + " (" + client_data_received/total_time + "KB/s)";
        // Sent totals include retransmitted bytes, so those are subtracted to show first sends
        // only; for example, 12,000 sent with 2,000 retransmitted prints 10,000.
        output+=", sent = " + (client_data_sent-client_data_retransmitted) + " (" + (client_data_sent-client_data_retransmitted)/total_time + "KB/s)";
        output+=", retrans = " + client_data_retransmitted + "\n";

        output+="\tServer data recv = " + server_data_received + " (" + server_data_received/total_time + "KB/s)";
        output+=", sent = " + (server_data_sent-server_data_retransmitted) + " (" + (server_data_sent-server_data_retransmitted)/total_time + "KB/s)";
        output+=", retrans = " + server_data_retransmitted + "\n";
        
        output+="\tServer connects = " + this.server_connects + 
                ", disconnects = " + (this.server_remote_disconnects+this.server_local_disconnects) + "(" + server_remote_disconnects +
                " initiated by remote, " + server_invalid_disconnects + " invalid disconnects)\n";
        
        return output;
    }    


    /**
     * Example: 10 client attempts with 2 cancelled and 1 failed must give exactly 7 client
     * connects, those 7 must equal local plus remote client disconnects, and server connects may
     * not exceed the 10 attempts.
     */
    @SuppressWarnings("boxing")
	public boolean validate()
    {
        // There must be balance between connects and disconnects for client and server.
        // for the client connect attempts should obviously equal the sum
        // of all other client states for the client.
        // client and server connects are interdependent.
        if(client_connects != client_local_disconnects + client_remote_disconnects || 
           server_connects != server_local_disconnects + server_remote_disconnects ||
           client_connects != (client_connect_attempts - client_cancelled_connects -client_failed_connects) || 
           server_connects > client_connect_attempts)
        {
        	return false;
        }
        
        return true;
    }
    
    public synchronized void dataReceived(Sap.DataEvent data_event)
    {
        // Any endpoint that is not an IClientEndpoint counts on the server side; every per-side
        // counter below uses the same split.
        if(data_event.endpoint instanceof IClientEndpoint)
            client_data_received += data_event.data.length;
        else
            server_data_received += data_event.data.length;
    }
    
    public synchronized void dataSent(ClientServerProcessor.SendMessageEvent send_event)
    {
        if(send_event.endpoint instanceof IClientEndpoint)
            client_data_sent += send_event.data.length;
        else
            server_data_sent += send_event.data.length;
    }
    
    /**
     * Counts retransmitted bytes, which report subtracts from the sent totals.
     */
    public synchronized void dataSendTimeout(ClientServerProcessor.SendMessageEvent send_message_event)
    {
        if(send_message_event.endpoint instanceof IClientEndpoint)
            client_data_retransmitted += send_message_event.data.length;
        else
            server_data_retransmitted += send_message_event.data.length;
    }
    
    public synchronized void invalidData()
    {
        invalid_data++;
    }
    
    public synchronized void processedEvent()
    {
        events_handled++;
    }
    
    public synchronized void connected(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
        {
            client_connects++;
            // The boxed Integer matters, because List.remove(Object) removes by value while an int
            // argument would call remove(int) and remove by index. If the server side has already
            // recorded this port, the two ends are paired and the entry is cleared; otherwise the
            // port waits in client_local_ports.
            Integer port = TCPUtil.getLocalPort(endpoint);
            if(!server_remote_ports.remove(port))
                client_local_ports.add(port);
        }
        else
        {
            server_connects++;
            // Mirrors the client case: the server endpoint's remote port is matched against
            // unpaired client local ports.
            Integer port = TCPUtil.getRemotePort(endpoint);
            if(!client_local_ports.remove(port))
                server_remote_ports.add(port);           
        }
    }  
    
    public synchronized void connectionAttempt(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
            client_connect_attempts++;
        else
            server_connect_attempts++;
    }
    
    /**
     * Counts disconnects started by the other end, which report prints as initiated by remote.
     */
    public synchronized void disconnected(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
            client_remote_disconnects++;
        else
            server_remote_disconnects++;
    }
    
    /**
     * Counts disconnects the driver started itself, including those closed at termination.
     */
    public synchronized void disconnecting(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
            client_local_disconnects++;
        else
            server_local_disconnects++;        
    }
    
    public synchronized void connectFailed(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
            client_failed_connects++;
        else
            server_failed_connects++;
        
    }
    
    public synchronized void invalidDisconnect(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
            client_invalid_disconnects++;
        else
            server_invalid_disconnects++;
    }
    
    public synchronized void cancelledConnect(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
        {
            final Integer port = TCPUtil.getLocalPort(endpoint);
            // A port of 0 skips the lookup. If the server has already reported a connection from
            // this local port, the cancel came after the server accepted; it is counted separately
            // as well as in the cancelled total.
            if(port != 0)
            {
                if(server_remote_ports.remove(port))
                    client_cancelled_attempt_after_server_connect++;
            }
            client_cancelled_connects++;
        }
        else
        {
            server_cancelled_connects++;
        }            
    }
    
    public synchronized void invalidConnect(IEndpoint endpoint)
    {
        if(endpoint instanceof IClientEndpoint)
            client_invalid_connects++;
        else
            server_invalid_connects++;
    }

    public void setTerminated()
    {
    }

	public synchronized void disconnectNotReceived() 
	{
		disconnects_not_received++;
	}

	/**
	 * Keeps the largest send time and a running total, so total divided by number gives the mean.
	 */
	public synchronized void sentMessage(long time) 
	{
		if(time > server_send_max_time)
			server_send_max_time = time;
		server_send_total_time += time;
		server_send_total_number++;
	}
}
