/*
 * Sends a chain of growing messages from the server side of each accepted connection to the client
 * and checks each one that arrives. Each message is a ten-byte id header followed by a prefix of a
 * 16 MiB byte pattern. Sending stores a retransmission timer under the id. When the message
 * reaches the client, the timer is removed, the payload is validated and the next message goes out
 * on the same server endpoint. A timeout whose id is still mapped queues the same send event
 * again, so the resent message keeps its id and bytes.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.Hashtable;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class ServerTransmissionDriver extends AClientServerDriver
{
	public ServerTransmissionDriver(Sap client_sap, Sap server_sap, String remote_host, int remote_port_nr, int max_nr_connections)
	{
		super (client_sap, server_sap, remote_host, remote_port_nr, max_nr_connections);
        initializeData();
	}

    /**
     * 16777216 bytes: the length of the pattern array and the largest payload.
     */
    private final static int MAX_DATA_SIZE = 1024*1024*16;
    private final static int HEADER = 10;
    private int next_msg_id = 0;
    private byte[] data;
    private Hashtable<String,Timer> message_timers = new Hashtable<String,Timer>();
    /**
     * Grows by 1024 before each use, so the first message carries 2048 payload bytes and message
     * 16383 onward carry 16777216.
     */
    private int data_size = 1024;
    private long retransmission_time = 1000;

    private void initializeData()
    {
        data  = new byte[MAX_DATA_SIZE];
        // (byte)i repeats every 256 bytes, so index 200 holds -56, which is the value validateData
        // prints for that index on a mismatch.
        for(int i=0; i<data.length; i++)
           data[i] = (byte)i;
    }

    private byte[] getNextMessage()
    {
        if (data_size < data.length)
            data_size += 1024;
        else
            data_size = data.length;

        byte[] next_message = new byte[data_size+HEADER];

        System.arraycopy(data,0,next_message,HEADER,data_size);
        System.arraycopy(
            Transform.getData(Pack.resize(java.lang.Integer.toString(next_msg_id++),HEADER,'0',false)),
        0,next_message,0,HEADER);
        return next_message;
    }

    private String getMessageId(byte[] message)
    {
        byte[] header = new byte[HEADER];
        System.arraycopy(message,0,header,0,HEADER);
        // Reads only the first HEADER bytes; a shorter message makes the arraycopy throw.
        return Transform.getString(header);
    }

    private boolean validateData(byte[] message)
    {
        // Checks the payload against the pattern from index 0, so a message of any length up to
        // the pattern size passes if its bytes match.
        for(int i=0; i<message.length-HEADER; i++)
            if (data[i] != message[i+HEADER])
            {
                System.out.println("invalid data at "+i+" expected "+data[i]+" found "+message[i+HEADER]);
                return false;
            }

        return true;
    }

    private synchronized void sendMessage(IEndpoint endpoint, byte[] msg)
    {
        endpoint.send(msg);
    }

    private void queueNextMessageSend(boolean always_queue, IEndpoint endpoint, byte[] message)
    {
        ClientServerProcessor.SendMessageEvent send_message_event = new ClientServerProcessor.SendMessageEvent(endpoint,message);
        if (always_queue)
            enqueue(send_message_event);
        else
            processSendMessageEvent(send_message_event);
    }

	public void processServerConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processServerConnectEvent (connect_event);
        // Each accepted connection starts its own chain, but all chains share one size field and
        // one id counter.
        queueNextMessageSend(false,connect_event.endpoint,getNextMessage());
	}

    protected void processSendMessageEvent(ClientServerProcessor.SendMessageEvent send_message_event)
    {
        super.processSendMessageEvent(send_message_event);
		// The timer is stored before the send, so the arrival path can find it by id. Sending the
		// same event again stores a new entry under the same id.
		message_timers.put(getMessageId(send_message_event.data),
            startTimer(retransmission_time, send_message_event)
		);
        sendMessage(send_message_event.endpoint,send_message_event.data);
    }

	public void processClientDataEvent(Sap.DataEvent data_event)
	{
		super.processClientDataEvent(data_event);

        // find timer
		Timer message_timer = message_timers.remove(getMessageId(data_event.data));

        // a late copy of an already retransmitted message has no timer left
        if (message_timer == null)
            return;

        // stop timer
        message_timer.stop();

        if (!validateData(data_event.data))
            monitor.invalidData();

        // The timer's user_ref is the send event it guarded, which names the server endpoint for
        // the next message.
        ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent)message_timer.user_ref;
        queueNextMessageSend(false,send_message_event.endpoint,getNextMessage());
	}

	public void processServerDataEvent(Sap.DataEvent data_event)
	{
		super.processServerDataEvent(data_event);
	}

	public void processTimerEvent(Timer.Event timer_event)
	{
        // check if it has timeout
        if (timer_event.user_ref instanceof ClientServerProcessor.SendMessageEvent)
        {
            ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent)timer_event.user_ref;
            // Reported before the lookup, so the timeout is counted even when the id no longer has
            // a timer.
            monitor.dataSendTimeout(send_message_event);
            // find timer
            Timer timer = message_timers.remove(getMessageId(send_message_event.data));
            // enqueue retransmission
            if (timer!=null)
                enqueue(timer_event.user_ref);
        }
        else
        {
            super.processTimerEvent(timer_event);
        }
	}

    public boolean validate()
    {
        // Passes only if the monitor's own check holds, no data was invalid, the server sent at
        // least as much as the client received, and the client received at least once.
        return
            monitor.validate() &&
            monitor.invalid_data==0 &&
            monitor.server_data_sent >= monitor.client_data_received &&
            monitor.client_data_received > 0;
    }
}
