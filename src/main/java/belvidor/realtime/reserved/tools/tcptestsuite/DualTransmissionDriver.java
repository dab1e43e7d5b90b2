/*
 * Runs transfers in both directions at once: each side sends a message when its connection comes
 * up. Each arrival on the opposite side is validated and triggers that sender's next message on
 * its own endpoint. Ids come from one counter shared by both sides. Sends on an IClientEndpoint
 * record their timer in client_timers and all other sends use server_timers. A receiver looks up
 * the opposite side's map, and a timeout removes its entry and queues the same send event again.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import java.util.Hashtable;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Client and server both send a message on connect; each message received
 * by the other side is validated and triggers the sender's next message.
 */
public class DualTransmissionDriver extends AClientServerDriver
{
	/**
	 * Upper bound, 1048576 bytes, for both the pattern length and any requested payload size.
	 */
	public static final int MAX_DATA_SIZE = 1024*1024;

	public DualTransmissionDriver(Sap client_sap, Sap server_sap,
			String remote_host, int remote_port_nr, int max_nr_connections, int data_size)
	{
		super(client_sap, server_sap, remote_host, remote_port_nr,
				max_nr_connections);

		// Larger requests are clamped here. Smaller ones, zero included, are kept as given.
		if (data_size > MAX_DATA_SIZE)
			data_size = MAX_DATA_SIZE;

		// This runs after the field initializers, so it replaces the default of 1024.
		this.data_size = data_size;
        
        initializeData();
	}
	
	public DualTransmissionDriver(Sap client_sap, Sap server_sap,
			String remote_host, int remote_port_nr, int max_nr_connections)
	{
		// With MAX_DATA_SIZE as the start, the growth rule in getNextMessage never changes the
		// size, so every message carries the full 1048576-byte payload.
		this (client_sap, server_sap, remote_host, remote_port_nr, max_nr_connections, MAX_DATA_SIZE);
	}

	private static final int HEADER = 10;

	private int next_msg_id = 0;

	private byte[] data;

	private Hashtable<String, Timer> client_timers = new Hashtable<String, Timer>();
	private Hashtable<String, Timer> server_timers = new Hashtable<String, Timer>();

	private int data_size = 1024;

	private long retransmission_time = 3000;

	private void initializeData()
	{
		data = new byte[MAX_DATA_SIZE];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
	}

	/**
	 * Synchronized, so size and id updates from the client and server paths do not interleave.
	 */
	private synchronized byte[] getNextMessage()
	{
		// The size grows by 1024 only while it is below the pattern length.
		if (data_size < data.length)
			data_size += 1024;
		// Clamps any overshoot from a size that is not a multiple of 1024: a start of 1048000
		// becomes 1049024 and is cut back to 1048576.
		if (data_size > data.length)
			data_size = data.length;

		byte[] next_message = new byte[data_size + HEADER];

		System.arraycopy(data, 0, next_message, HEADER, data_size);
		// The counter is shared, so ids are unique across both directions. For example, the
		// client's first message may take id 0 and the server's id 1, depending on which connect
		// is handled first.
		System.arraycopy(Transform.getData(Pack.resize(Integer
				.toString(next_msg_id++), HEADER, '0', false)), 0,
				next_message, 0, HEADER);
		return next_message;
	}

	private String getMessageId(byte[] message)
	{
		byte[] header = new byte[HEADER];
		System.arraycopy(message, 0, header, 0, HEADER);
		return Transform.getString(header);
	}

	private boolean validateData(byte[] message)
	{
		for (int i = 0; i < message.length - HEADER; i++)
			if (data[i] != message[i + HEADER])
			{
				System.out.println("invalid data at " + i + " expected "
						+ data[i] + " found " + message[i + HEADER]);
				return false;
			}

		return true;
	}

	private synchronized void sendMessage(IEndpoint client_endpoint, byte[] msg)
	{
		client_endpoint.send(msg);
	}

	private void queueNextMessageSend(boolean always_queue,
			IEndpoint endpoint, byte[] message)
	{
		ClientServerProcessor.SendMessageEvent send_message_event = new ClientServerProcessor.SendMessageEvent(endpoint,
				message);
		if (always_queue)
			enqueue(send_message_event);
		else
			processSendMessageEvent(send_message_event);
	}

	public void processClientConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processClientConnectEvent(connect_event);
		queueNextMessageSend(false, connect_event.endpoint, getNextMessage());
	}

	public void processServerConnectEvent(Sap.ConnectEvent connect_event)
	{
		super.processServerConnectEvent(connect_event);
		queueNextMessageSend(false, connect_event.endpoint, getNextMessage());
	}

	protected void processSendMessageEvent(ClientServerProcessor.SendMessageEvent send_message_event)
	{
		super.processSendMessageEvent(send_message_event);
		// Chooses the map by endpoint type. It must be the map that the opposite side's data
		// handler searches.
		if (send_message_event.endpoint instanceof IClientEndpoint)
			client_timers.put(getMessageId(send_message_event.data),
					startTimer(retransmission_time, send_message_event));
		else
			server_timers.put(getMessageId(send_message_event.data),
					startTimer(retransmission_time, send_message_event));

		sendMessage(send_message_event.endpoint, send_message_event.data);
	}

	public void processClientDataEvent(Sap.DataEvent data_event)
	{
		super.processClientDataEvent(data_event);

		// find timer
		Timer timer = server_timers.remove(getMessageId(data_event.data));

		// stop timer
		if (timer != null)
		{
			timer.stop();

			if (!validateData(data_event.data))
				monitor.invalidData();

			// The next message goes out on the endpoint that sent this one, the server's.
			ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent) timer.user_ref;
			queueNextMessageSend(false, send_message_event.endpoint,
					getNextMessage());
		}
	}

	public void processServerDataEvent(Sap.DataEvent data_event)
	{
		super.processServerDataEvent(data_event);

		// find timer
		Timer timer = client_timers.remove(getMessageId(data_event.data));

		// stop timer
		if (timer != null)
		{
			timer.stop();

			if (!validateData(data_event.data))
				monitor.invalidData();

			ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent) timer.user_ref;
			queueNextMessageSend(false, send_message_event.endpoint,
					getNextMessage());
		}
	}

	public void processTimerEvent(Timer.Event timer_event)
	{
		// check if it has timeout
		if (timer_event.user_ref instanceof ClientServerProcessor.SendMessageEvent)
		{
			ClientServerProcessor.SendMessageEvent send_message_event = (ClientServerProcessor.SendMessageEvent) timer_event.user_ref;
			// Every send-event timeout is reported, before the code checks whether the message is
			// still outstanding.
			monitor.dataSendTimeout(send_message_event);
			// find timer
			if (send_message_event.endpoint instanceof IClientEndpoint)
			{
				Timer client_timer = client_timers
						.remove(getMessageId(send_message_event.data));
				// enqueue retransmission
				if (client_timer != null)
					enqueue(timer_event.user_ref);
			}
			else
			{
				Timer server_timer = server_timers
						.remove(getMessageId(send_message_event.data));
				// enqueue retransmission
				if (server_timer != null)
					enqueue(timer_event.user_ref);
			}

		}
		else
		{
			super.processTimerEvent(timer_event);
		}
	}

	public boolean validate()
	{
		// Requires traffic in both directions: each side received at least once, each side sent at
		// least as much as the other received, and no payload was invalid.
		return monitor.validate()
				&& monitor.invalid_data == 0
				&& monitor.client_data_sent >= monitor.server_data_received
				&& monitor.server_data_sent >= monitor.client_data_received
				&& monitor.server_data_received > 0
				&& monitor.client_data_received > 0;
	}
}
