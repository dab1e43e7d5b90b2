package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.events.IpcEchoTestNodeDisconnecting;

/**
 * Echo Endpoint Filter implementation for IPC (client side) Synchronous connections.
 */
public class EndpointFilterEchoClient extends EndpointFilterEcho
{

	/**
	 * A flag indicating that a connect event must be reported.
	 */
	private boolean connect_event_required = false;

	/**
	 * connectedEvent
	 */
	public void connectedEvent()
	{
		try
		{
			activatePollTimer();
		}
		finally
		{
			// The flag is set even if the first echo fails. The upward connect waits for the first
			// echo test or response.
			connect_event_required = true;
		}
	}

	/**
	 * disconnectedEvent
	 */
	public void disconnectedEvent( Throwable exception )
	{
		if( connect_event_required )
		{
			// The connection was never reported upward, so only close.
			super.close();
		}
		else
		{
			super.disconnectedEvent( exception );
		}
	}

	/**
	 * dataEvent
	 */
	public void dataEvent( byte[] data )
	{
		// Determine whether this is a echo test or response.
		switch( getMessageType( data ) )
		{
			case MessageType.ECHO_TEST:
			{
				// Report that we have connected, if and only if this was not done previously. 
				if( connect_event_required )
				{
					connect_event_required = false;
					super.connectedEvent();
				}

				sendEchoResponseMessage();
				break;
			}

			case MessageType.ECHO_TEST_RESPONSE:
			{
				// Report that we have connected, if and only if this was not done previously. 
				if( connect_event_required )
				{
					connect_event_required = false;
					super.connectedEvent();
				}

				super.setState( State.RECEIVED_ECHO_TEST_RESPONSE );
				break;
			}

			// Legacy echo messages also end up here and are treated as ordinary data.
			default:
			{
				if( connect_event_required )
				{
					// Data arrived before the connection was confirmed.
					close();
				}
				else
				{
					super.dataEvent( data );
				}
				break;
			}
		}
	}

	/**
	 * Handles echo test timeout.
	 */
	protected void reportDisconnection()
	{
		EventRecorder.recordEvent( new IpcEchoTestNodeDisconnecting( new AContext[] {
		    new SapContext( sap ), new EndpointContext( endpoint ) } ) );
	}
}
