package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.TimedHashtable;

/**
 * Echo Endpoint Filter implementation for IPC.
 */
abstract class EndpointFilterEcho extends EndpointFilter implements TimedHashtable.IUser
{
	/**
	 * Filter state.
	 */
	private int filter_state = State.DISCONNECTED;

	/**
	 * Polling table index.
	 */
	private String polling_table_key; 

	/**
	 * Number of successive echo test response timeouts.
	 */
	int num_echo_test_response_timeouts = 0;

	/**
	 * Common constructor (use default constructor).
	 */ 
	public EndpointFilterEcho()
	{
		// The polling table is static and shared by all echo filters.
		polling_table.register( this );
	}

	/**
	 * Common close behaviour.
	 */
	public void close()
	{
		super.close();
		polling_table.deregister( this );
	}

	/**
	 * Common disconnected behaviour.
	 */
	public void disconnectedEvent( Throwable exception )
	{
		polling_table.deregister( this );
		setState( State.DISCONNECTED );
		super.disconnectedEvent( exception );
	}

	/**
	 * Send an echo test message
	 */
	protected void sendEchoMessage()
	{
		try
		{
			if (acquireCommunicationsLock())
			{
				synchronized (mutex)
				{
					send( echo_test_msg );
					setState( State.SENT_ECHO_TEST );
				}
			}
		} finally
		{
			releaseCommunicationsLock();
		}
	}

	/**
	 * Send an echo test response message.
	 */
	protected void sendEchoResponseMessage()
	{
		send( echo_test_rsp_msg );
	}

	/**
	 * Send a legacy echo test response message.
	 * 
	 * A legacy echo response message must be sent in response to a legacy
	 * echo test message. The difference between a legacy echo response 
	 * message and an normal echo response message is that the normal message 
	 * has a fixed length whereas the legacy message has the same length as
	 * the received message, with its leading bytes replaced by the echo
	 * response header.
	 * 
	 * @param  data  the legacy echo test message.
	 */
	protected void sendLegacyEchoResponseMessage( byte[] data )
	{
		try
		{
			// Create the actual data that is to be sent.
			int hdr_len = echo_test_rsp_msg.length;
			byte[] data_copy = new byte[ data.length ];
			System.arraycopy(echo_test_rsp_msg, 0, data_copy, 0, hdr_len);
			// For example, "0000XYZ" becomes "0010XYZ". A message shorter than the header throws,
			// and the error is recorded instead of sent.
			System.arraycopy(data, hdr_len, data_copy, hdr_len, data.length - hdr_len);
			
			send( data_copy );
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
		}
	}

	/**
	 * Determine the message type.
	 * 
	 * @param   data  the message to check the type of.
	 * 
	 * @return  the message type.
	 */
	protected int getMessageType(byte[] data)
	{
		// Determine whether this is a echo test or response.
		if ((data[0] == echo_test_msg[0]) && 
		    (data[1] == echo_test_msg[1]) &&
		    (data[3] == echo_test_msg[3]))
		{
			if (data[2] == echo_test_msg[2])
				return data.length > echo_test_msg.length ? MessageType.LEGACY_ECHO_TEST : 
				                                            MessageType.ECHO_TEST;
			else
				return data.length > echo_test_rsp_msg.length ? MessageType.LEGACY_ECHO_TEST_RESPONSE :
				                                                MessageType.ECHO_TEST_RESPONSE;
		}

		return MessageType.NORMAL;
	}

	/**
	 * Set the filter state.
	 * 
	 * @param  filter_state  the new filter state.
	 */
	protected void setState( int filter_state )
	{
		this.filter_state = filter_state;
	}

	/**
	 * Activate the poll timer.
	 */
	protected void activatePollTimer()
	{
		sendEchoMessage();

		if( polling_table_key == null )
			polling_table_key = getClass().getName() + ":" + sap.getDescription();

		polling_table.put( polling_table_key, EndpointFilterEcho.class );
	}

	/**
	 * The echo test response timeout limit has been exceeded. Notify the user.
	 */
	protected abstract void reportDisconnection();


	/**
	 * Implements IUser interface method.
	 */
	public void processElementTimeout( TimedHashtable.Element element )
	{
		// Check for this timed object having timed out.
		if( !element.key.equals( polling_table_key ) )
			return;

		try
		{
			if ( acquireCommunicationsLock() )
			{
				synchronized (mutex)
				{
					// Each poll sets SENT_ECHO_TEST again. The state is only
					// RECEIVED_ECHO_TEST_RESPONSE if a response came in since the last echo test.
					if( filter_state == State.SENT_ECHO_TEST )
					{
						num_echo_test_response_timeouts++;

						// The link is closed after two successive poll periods without a response.
						if( num_echo_test_response_timeouts >= MAX_ECHO_TEST_RETRY_ATTEMPTS )
						{
							close();

							reportDisconnection();
							disconnectedEvent( null );

							num_echo_test_response_timeouts = 0;
						}
					}
					else if( filter_state == State.RECEIVED_ECHO_TEST_RESPONSE )
					{
						num_echo_test_response_timeouts = 0;
					}
				}
			}
		}
		finally
		{
			releaseCommunicationsLock();
		}

		// Re-arming happens after the lock is released, because sendEchoMessage takes the lock
		// itself. After a disconnect, the DISCONNECTED state stops the polling.
		if( filter_state != State.DISCONNECTED )
		{
			activatePollTimer();
		}
	}

	// Constants/Datatypes
	protected static class State
	{
		static final int DISCONNECTED                  = 0;
		static final int SENT_ECHO_TEST                = 1;
		static final int RECEIVED_ECHO_TEST_RESPONSE   = 2;

		protected static String toString( int state )
		{
			switch( state )
			{
				case DISCONNECTED:
					return "DISCONNECTED";

				case SENT_ECHO_TEST:
					return "SENT_ECHO_TEST";

				case RECEIVED_ECHO_TEST_RESPONSE:
					return "RECEIVED_ECHO_TEST_RESPONSE";

				default:
					return "UNKNOWN: " + state;
			}
		}
	};

	protected static class MessageType
	{
		static final int NORMAL                    = 0;
		static final int ECHO_TEST                 = 1;
		static final int ECHO_TEST_RESPONSE        = 2;
		static final int LEGACY_ECHO_TEST          = 3;
		static final int LEGACY_ECHO_TEST_RESPONSE = 4;
	};

	// Static
	private static TimedHashtable polling_table;

	private static byte[] echo_test_msg     = { (byte)'0', (byte)'0', (byte)'0', (byte)'0' };
	private static byte[] echo_test_rsp_msg = { (byte)'0', (byte)'0', (byte)'1', (byte)'0' };

	private static int polling_period = -1;

	private static final int MAX_ECHO_TEST_RETRY_ATTEMPTS = 2;

	static
	{
		// The poll period is read once, when the class loads, and every instance shares it.
		polling_period = SystemProperties.getEchoFilterPollPeriod();
		polling_table = new TimedHashtable( polling_period );
	}
}
