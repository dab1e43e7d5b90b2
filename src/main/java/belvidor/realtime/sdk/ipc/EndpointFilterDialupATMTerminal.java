/*
 * Client side of the same framed exchange, with no timers or retry counters. send frames the
 * payload as STX, payload, ETX, LRC and keeps the frame so a NAK can trigger a resend. The
 * connection is reported upward only when ENQ arrives after the lower layer has connected. The
 * reported flag then controls whether a later disconnect is passed on. Responses starting with STX
 * are LRC-checked; good ones are stripped, delivered and ACKed, and bad ones get a NAK. EOT is
 * answered with EOT, and the filter then closes. Progress is printed to standard output.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Dialup ATM Endpoint Filter implementation for IPC (client side) Synchronous connections 
 */
class EndpointFilterDialupATMTerminal extends EndpointFilter
{


	/**
	 * Set by the lower layer's connect; ENQ and STX are acted on only while true.
	 */
	private boolean connected   = false;
	/**
	 * True once connectedEvent has been passed upward, so a disconnect is forwarded only if the
	 * connection was reported.
	 */
	private boolean reported    = false;
	/**
	 * Last framed message, resent as-is when a NAK arrives.
	 */
	byte[] send_data = null;

	int x = 0;

	private static final int MAX_DATA = 2048;

	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final byte EOT = 0x04;
	private static final byte ENQ = 0x05;
	private static final byte ACK = 0x06;
	private static final byte DLE = 0x10;
	private static final byte NAK = 0x15;


	/**
	 * send
	 */ 
	public void send( byte[] data )
	{
		int len = data.length;
		// Same framing and XOR LRC as the host: payload 31 32 becomes 02 31 32 03 00.
		send_data = new byte[ len + 3 ];
		send_data[ 0 ] = STX;
		System.arraycopy( data, 0, send_data, 1, len );
		send_data[ len + 1 ] = ETX;

		byte lrc = 0;
		for ( int i = 1 ; i < len + 2 ; i++ )
			lrc ^= send_data[ i ];
		send_data[ len + 2 ] = lrc;


		System.out.println( "Terminal Sending data" );
		System.out.println( Format.toHexDump( send_data, "  " ) );
		super.send( send_data );
	}

	/**
	 * 	connectedEvent
	 */
	public void connectedEvent( )
	{
		// The upward connect is deferred until the host's ENQ shows it is ready.
		connected = true;
	}


	/**
	 * 	disconnectedEvent
	 */
	public void disconnectedEvent( Throwable exception )
	{
		connected = false;
		if( reported )
		{
			reported = false;
			super.disconnectedEvent( exception );
		}
	}

	/**
	 * 	dataEvent
	 */
	public void dataEvent( byte[] data )
	{
		System.out.println( "Terminal Received data" );
		System.out.println( Format.toHexDump( data, "  " ) );

		// Packets are classified only by their first byte; any byte not handled below raises
		// XSoftwareFailure.
		switch( data[ 0 ] )
		{
		case ENQ:
			System.out.println( "Terminal Received ENQ" );

			if( connected )
			{
				reported = true;
				super.connectedEvent();
			}
			break;

		case STX:
			if( connected )
			{
				System.out.println( "Terminal Received RSP" );

				// verify LRC; a corrupted response is refused with NAK so the host resends it
				byte lrc = 0;
				// XOR from after STX through the LRC is zero for an intact frame.
				for ( int i = 1 ; i < data.length ; i++ )
					lrc ^= data[ i ];

				if ( lrc != 0 )
				{
					System.out.println( "Terminal Sending NAK" );
					super.send( Data_NAK );
					break;
				}

				// Drops STX in front and ETX plus LRC at the end.
				int len = data.length - 3;	// remove STX+ETX+LRC
				byte[] received_data = null;
				received_data = new byte[ len ];
				System.arraycopy( data, 1, received_data, 0, len );

				super.dataEvent( received_data );
				System.out.println( "Terminal Sending ACK" );

				// ACK is sent only after the data has been delivered upward.
				super.send( Data_ACK );
			}
			break;

		case ACK:
			System.out.println( "Terminal Received ACK" );
			break;

		case NAK:
			System.out.println( "Terminal Received NAK" );
			// Resends the stored frame directly through send_filter, without reframing.
			send_filter.send( send_data );
			break;

		case DLE:
			System.out.println( "Terminal Received DLE" );
			break;

		case EOT:
			System.out.println( "Terminal Received EOT" );

			System.out.println( "Terminal Sending EOT" );
			send_filter.send( Data_EOT );
			reported = false;
			// reported is cleared first, so this path sends exactly one disconnect upward.
			close();
			super.disconnectedEvent( null );
			break;

		default:
			throw new XSoftwareFailure( );
		}
	}


	// Constants//Datatypes
	public static final byte[] Data_ENQ = { ENQ };
	public static final byte[] Data_ACK = { ACK };
	public static final byte[] Data_NAK = { NAK };
	public static final byte[] Data_EOT = { EOT };
}
