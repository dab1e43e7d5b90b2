/*
 * Sends a chain of growing messages from the client endpoint to the server and checks each one
 * that arrives. Each message is a ten-byte id header followed by a prefix of a fixed byte pattern.
 * Sending a message stores a retransmission timer under its id. When the message reaches the
 * server, its timer is removed, the payload is validated and the next message goes out on the same
 * client endpoint. If a timer fires while its id is still mapped, the same send event is queued
 * again, so a resent message keeps its original id and bytes.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.Hashtable;

import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Client connects and sends a message; each message received by the server
 * is validated and triggers the next, slightly larger, client message.
 */
public class ClientTransmissionDriver extends AClientServerDriver
{
	public ClientTransmissionDriver(Sap client_sap, Sap server_sap, String remote_host, int remote_port_nr, int max_nr_connections)
	{
		super (client_sap, server_sap, remote_host, remote_port_nr, max_nr_connections);
        initializeData();
	}

    /**
     * Width of the id header: every message id is this many characters, and getMessageId reads
     * exactly these leading bytes.
     */
    private final static int HEADER = 10;
    private int next_msg_id = 0;
    private byte[] data;
    private Hashtable<String,Timer> message_timers = new Hashtable<String,Timer>();
    /**
     * Payload length of the last message built. getNextMessage adds 1024 before each use, so the
     * first message carries 2048 payload bytes.
     */
    private int data_size = 1024;
    private long retransmission_time = 1000;

    private void initializeData()
    {
        // Byte i of the pattern is (byte)i, which repeats every 256 bytes, so index 300 holds 44.
        // validateData compares received payloads against this same array.
        data  = new byte[1024*1024];
        for(int i=0; i<data.length; i++)
           data[i] = (byte)i;
    }

    private byte[] getNextMessage()
    {
        // Starting at 1024 and adding 1024 each time, message n carries 1024(n+1) bytes. The size
        // reaches exactly 1048576 at message 1023 and then stays there through the else branch.
        if (data_size < data.length)
            data_size += 1024;
        else
            data_size = data.length;

        byte[] next_message = new byte[data_size+HEADER];

        System.arraycopy(data,0,next_message,HEADER,data_size);
        // Takes the next id. The header is the decimal id brought to HEADER characters by
        // Pack.resize with '0' fill, and the counter moves once per message built, not once per
        // resend.
        System.arraycopy(
            Transform.getData(Pack.resize(java.lang.Integer.toString(next_msg_id++),HEADER,'0',false)),
        0,next_message,0,HEADER);
        return next_message;
    }

    private String getMessageId(byte[] message)
    {
        byte[] header = new byte[HEADER];
        // A message shorter than HEADER bytes makes this arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(message,0,header,0,HEADER);
        return Transform.getString(header);
    }

    private boolean validateData(byte[] message)
    {
        // The payload length is the message length minus HEADER. Only that many leading pattern
        // bytes are compared, so a payload of any length passes if its bytes match.
        for(int i=0; i<message.length-HEADER; i++)
            if (data[i] != message[i+HEADER])
            {
                System.out.println("invalid data at "+i+" expected "+data[i]+" found "+message[i+HEADER]);
                return false;
            }

        return true;
    }

    private synchronized void sendMessage(IEndpoint client_endpoint, byte[] msg)
    {
        client_endpoint.send(msg);
    }

    private void queueNextMessageSend(boolean always_queue, IEndpoint endpoint, byte[] message)
    {
        ClientServerProcessor.SendMessageEvent send_message_event = new ClientServerProcessor.SendMessageEvent(endpoint,message);
        if (always_queue)
            enqueue(send_message_event);
        else
            processSendMessageEvent(send_message_event);
    }

	public void processClientConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processClientConnectEvent (connect_event);
        // The flag is false, so processSendMessageEvent runs right away, which starts the chain
        // and its first timer.
        queueNextMessageSend(false,connect_event.endpoint,getNextMessage());
	}

    protected void processSendMessageEvent(ClientServerProcessor.SendMessageEvent send_message_event)
    {
        super.processSendMessageEvent(send_message_event);
		// The timer is stored before the send, so an arrival handled right after the send can find
		// it by id. A resend of the same event stores a new entry under the same id.
		message_timers.put(getMessageId(send_message_event.data),
            startTimer(retransmission_time, send_message_event)
		);
        sendMessage(send_message_event.endpoint,send_message_event.data);
    }

	public void processServerDataEvent(Sap.DataEvent data_event)
	{
		super.processServerDataEvent(data_event);

        // find timer
		Timer message_timer = message_timers.remove(getMessageId(data_event.data));

        // a late copy of an already retransmitted message has no timer left
        if (message_timer == null)
            return;

        // stop timer
        message_timer.stop();

        if (!validateData(data_event.data))
            monitor.invalidData();

        // The timer's user_ref is the send event it guarded, which supplies the client endpoint
        // for the next message.
        ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent)message_timer.user_ref;
        queueNextMessageSend(false,send_message_event.endpoint,getNextMessage());
	}

	public void processClientDataEvent(Sap.DataEvent data_event)
	{
		super.processClientDataEvent(data_event);
	}

	public void processTimerEvent(Timer.Event timer_event)
	{
        // check if it has timeout
        if (timer_event.user_ref instanceof ClientServerProcessor.SendMessageEvent)
        {
            ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent)timer_event.user_ref;
            // The timeout is reported before the map lookup, so it is counted even when no timer
            // is mapped for this id.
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
        // Passes only if the monitor's own check holds, no invalid payload was seen, the client
        // sent at least as much as the server received, and the server received at least once.
        return
            monitor.validate() &&
            monitor.invalid_data==0 &&
            monitor.client_data_sent >= monitor.server_data_received &&
            monitor.server_data_received > 0;
    }
}
