/*
 * Server side of a framed request/response exchange over an IPC endpoint. packetGatherer turns
 * incoming bytes into either STX…ETX+LRC frames or single ACK/NAK/EOT bytes. packetReceived then
 * drives a state machine through DISCONNECTED, WF_REQ, WF_RSP, WF_ACK and WF_EOT. After
 * connectedEvent the host waits for a request, polling with ENQ when Timer 1 fires. A valid
 * request goes up through super.dataEvent, and the application answers with send. The framed
 * answer is resent on NAK or ACK timeout until it is acknowledged, and then EOT ends the exchange.
 * Named timer threads are kept in the timers table and call timerExpired only after taking the
 * communications lock and the shared mutex.
 */
package belvidor.realtime.sdk.ipc;

import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.TraceFile;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Dialup ATM Endpoint Filter implementation for IPC (server side) Synchronous connections
 */
public class EndpointFilterDialupATMHost extends EndpointFilter
{

	/**
	 * Send an Ack after receipt of a request.
	 */
	private boolean send_ack_after_req_received = false;


	/**
	 * Persistent State Machine Variables
	 */
	private int    incoming_state          = INCOMING_WF_STX;
	/**
	 * Bytes of the frame being assembled so far, including the leading STX; reset to 0 whenever a
	 * frame is delivered or discarded.
	 */
	private int    incoming_data_len       = 0;
	private byte[] incoming_data           = new byte[ MAX_DATA ];
	/**
	 * Protocol state; while DISCONNECTED, incoming data is ignored and send returns without
	 * sending.
	 */
	private int    state                   = State.DISCONNECTED ;
	/**
	 * Retry counters, all cleared on connect, close and disconnect; each is compared against its
	 * own limit before another attempt.
	 */
	private int    nr_enq_retries          = 0;
	private int    nr_nak_retries          = 0;
	private int    nr_rsp_retries          = 0;
	/**
	 * Last framed response, kept so sendResponse can resend it unchanged after a NAK or an ACK
	 * timeout.
	 */
	private byte[] send_data               = null;
	private Timer  timer                   = null;

	/**
	 * Filter Parameters
	 */ 
	private int     first_REQ_timeout;
	/**
	 * Timeouts in milliseconds, because Timer.run passes them to Thread.sleep.
	 */
	private int     REQ_timeout;
	private int     ACK_timeout;
	private int     ETX_timeout;
	private int     EOT_timeout;
	/**
	 * Delay between close() and the actual super.close(), during which send calls are dropped.
	 */
	private int     close_timeout;
	/**
	 * When true, a response that fails after its ACK timeouts is reported to the application as
	 * CAN instead of NAK.
	 */
	private boolean send_can_to_app; 


	/**
	 * Trace file
	 */
	private TraceFile trace_file  = null;
	private boolean   do_tracing;


	/**
	 * Default Parameters
	 */
    private static final int     DEFAULT_FIRST_REQ_TIMEOUT   = 200;
    private static final int     DEFAULT_REQ_TIMEOUT         = 1000 ;
    private static final int     DEFAULT_ACK_TIMEOUT         = 3000 ;
    private static final int     DEFAULT_ETX_TIMEOUT         = 500 ;
    private static final int     DEFAULT_EOT_TIMEOUT         = 1000 ;
    private static final int     DEFAULT_CLOSE_TIMEOUT       = 200 ;
	private static final boolean DEFAULT_SEND_CAN            = false ;
	private static final boolean DEFAULT_TRACING             = false;

    private static final String REQ_TIMEOUT_PROPERTY     = "req_timeout";
    private static final String ACK_TIMEOUT_PROPERTY     = "ack_timeout";
    private static final String ETX_TIMEOUT_PROPERTY     = "etx_timeout";
    private static final String EOT_TIMEOUT_PROPERTY     = "eot_timeout";
    private static final String CLOSE_TIMEOUT_PROPERTY   = "close_timeout";
    private static final String SEND_CAN_PROPERTY        = "send_can";
    private static final String TRACING_PROPERTY         = "do_tracing";

	
 	/*
	 * ------------------------------------------------------------------------------------------------
	 * Timers
	 * ------------------------------------------------------------------------------------------------
	 */

	private Hashtable timers = new Hashtable();

	/*
	 *------------------------------------------------------------------------------------------------
	 * State Machine constants
	 *------------------------------------------------------------------------------------------------
 	 */
	
	private static class State
	{
		static final int DISCONNECTED  = 0;
		static final int WF_REQ        = 1;
		static final int WF_RSP        = 2;
		static final int WF_ACK        = 3;
		static final int WF_EOT        = 4;
	}

	/**
	 * Capacity of the receive buffer; a frame of this length or longer, counting STX, body and
	 * ETX, is discarded.
	 */
	private static final int     MAX_DATA    = 2048;

	private static final byte STX     = 0x02;
	private static final byte ETX     = 0x03;
	private static final byte EOT     = 0x04;
	private static final byte ENQ     = 0x05;
	private static final byte ACK     = 0x06;
	private static final byte NAK     = 0x15;
	private static final byte CAN	  = 0x18; 




	/**
	 * Gatherer sub-states: waiting for a frame start, collecting the body up to ETX, then taking
	 * the single LRC byte.
	 */
	private static final byte INCOMING_WF_STX = 0;
	private static final byte INCOMING_WF_ETX = 1;
	private static final byte INCOMING_WF_LRC = 2;

	/**
	 * System property that enables sending an ACK after a request is received.
	 */
	private static final String ACK_SYSTEM_PROPERTY = 
		"belvidor.ipc.dialupatm.send_ack_after_req_received";

	public void init( Object mutex, Sap sap )
	{
		super.init( mutex, sap );

        String req_timeout     = getFilterProperty( REQ_TIMEOUT_PROPERTY );
        String ack_timeout     = getFilterProperty( ACK_TIMEOUT_PROPERTY );
        String etx_timeout     = getFilterProperty( ETX_TIMEOUT_PROPERTY );
        String eot_timeout     = getFilterProperty( EOT_TIMEOUT_PROPERTY );
        String close_timeout   = getFilterProperty( CLOSE_TIMEOUT_PROPERTY );
        String send_can        = getFilterProperty( SEND_CAN_PROPERTY );
        String tracing         = getFilterProperty( TRACING_PROPERTY );

        // Both timeouts read the same req_timeout property, so when it is set to a valid value the
        // first wait and later waits become equal; only the defaults differ (200 vs 1000 ms).
        first_REQ_timeout = convertFilterProperty( req_timeout, DEFAULT_FIRST_REQ_TIMEOUT );
        REQ_timeout       = convertFilterProperty( req_timeout, DEFAULT_REQ_TIMEOUT );
		ACK_timeout       = convertFilterProperty( ack_timeout, DEFAULT_ACK_TIMEOUT );
		ETX_timeout       = convertFilterProperty( etx_timeout, DEFAULT_ETX_TIMEOUT );
		EOT_timeout       = convertFilterProperty( eot_timeout, DEFAULT_EOT_TIMEOUT );
		this.close_timeout = convertFilterProperty( close_timeout, DEFAULT_CLOSE_TIMEOUT );
		send_can_to_app   = convertBoolFilterProperty( send_can, DEFAULT_SEND_CAN );

		do_tracing        = convertBoolFilterProperty( tracing, DEFAULT_TRACING );

		/*
		 * Tracing
		 */
		if( do_tracing )
		{
			// Trace files go into a subdirectory named after the SAP, under the system trace
			// directory.
			String trace_name = SystemProperties.getTraceFileDirectory() + '\\' 
						 + sap.getName() + '\\';

			trace_file   = new TraceFile( trace_name, App.getName() , 1000000, 5, true );
			trace_file.start();
		}

		// Unlike the filter parameters, this switch comes from a JVM-wide system property and
		// defaults to off.
		send_ack_after_req_received = SystemProperties.getAsBoolean( ACK_SYSTEM_PROPERTY, false );
	}


	/**
	 * close
	 */ 
	public void close()
	{
		// Clearing state first makes dataEvent and send ignore traffic during the close delay.
		state = State.DISCONNECTED;
		nr_enq_retries = 0;
		nr_nak_retries = 0;
		nr_rsp_retries = 0;

		stopTimers();
		// The endpoint itself is closed later, by timerExpired when "Close" fires.
		startTimer( "Close", close_timeout );
	}

 
	public void send( byte[] data )
	{
		// ignore during close timeout
		if( state == State.DISCONNECTED )
			return;

		// A response is accepted only after a request has been delivered; in any other connected
		// state this is a failure.
		if( state != State.WF_RSP )
			throw new XSoftwareFailure( );

		int len = data.length;

		// Frame layout is STX, payload, ETX, LRC, so the frame is three bytes longer than the
		// payload.
		send_data = new byte[ len + 3 ];
		send_data[ 0 ] = STX;
		System.arraycopy( data, 0, send_data, 1, len );
		send_data[ len + 1 ] = ETX;

		// LRC is the XOR of the payload and the ETX, excluding STX; for payload 31 32,
		// 0x31^0x32^0x03 = 0x00.
		byte lrc = 0;
		for ( int i = 1 ; i < len + 2 ; i++ )
			lrc ^= send_data[ i ];
		send_data[ len + 2 ] = lrc;

		log( "Host Sending data" );
		log( Format.toHexDump( send_data, "  " ) );

		// The first transmission neither sends EOT nor offers CAN if the retry limit is already
		// exceeded.
		sendResponse( false , false );
	}

	/**
	 * 	connectedEvent
	 */
	public void connectedEvent( )
	{
		// Entering WF_REQ before the timer starts means the first Timer 1 expiry finds the host
		// already waiting for a request.
		state = State.WF_REQ;
		nr_enq_retries = 0;
		nr_nak_retries = 0;
		nr_rsp_retries = 0;

		// The first poll wait uses first_REQ_timeout; later waits use REQ_timeout.
		startTimer( "Timer 1", first_REQ_timeout ); 
		log("Started Timer1");

		super.connectedEvent( );
	}


	/**
	 * 	disconnectedEvent
	 */
	public void disconnectedEvent( Throwable exception )
	{
		log( "Host IEndpointFilterReceive.disconnectedEvent" );
		if( state != State.DISCONNECTED )
		{
			log( "Host IEndpointFilterReceive disconnecting" );

			// If a request was delivered but its answer not yet acknowledged, the application gets
			// a NAK (or CAN when configured and a response was already sent).
			if( state == State.WF_RSP )
			{
				super.dataEvent( Data_NAK );
			}
			else if( state == State.WF_ACK )
			{
				if( send_can_to_app )
					super.dataEvent( Data_CAN );
				else
					super.dataEvent( Data_NAK );
			}

			// The reset happens only once per disconnection, because the outer check skips it when
			// already DISCONNECTED.
			state = State.DISCONNECTED;
			nr_enq_retries = 0;
			nr_nak_retries = 0;
			nr_rsp_retries = 0;

			stopTimers();
			super.disconnectedEvent( exception );
		}
	}

	/**
	 * 	dataEvent
	 */
	public void dataEvent( byte[] data )
	{
		log( "Host data event, state = " + state );
		if( state != State.DISCONNECTED )
		{
			log( "Host Received data" );
			log( Format.toHexDump( data, "  " ) );

			packetGatherer( data );
		}
	}


	/**
	 * Assembles incoming bytes into packets.
	 */
	private void packetGatherer( byte[] data )
	{
		int len    = data.length;
		int offset = 0;

		// One chunk can hold several packets or only part of one; gatherer state persists between
		// calls so frames may span chunks.
		while (offset < len)
		{
			switch ( incoming_state )
			{
			case INCOMING_WF_STX:
				switch (data[ offset ])
				{
				case STX:
					// Timer 3 limits how long a started frame may take to reach its LRC; on expiry
					// the partial frame is dropped.
					startTimer( "Timer 3", ETX_timeout );
					incoming_data[ incoming_data_len++ ] = data[ offset++ ];
					incoming_state = INCOMING_WF_ETX;
					break;
				// Control bytes arriving between frames are delivered as one-byte packets.
				case ACK:
				case NAK:
				case EOT:
					byte[] packet_data = new byte[ 1 ];
					packet_data[ 0 ] = data[ offset++ ];
					packetReceived( packet_data );
					incoming_data_len = 0;
					break;
				default:
					// Any other byte outside a frame is skipped.
					offset++;
					break;
				}
				break;

			case INCOMING_WF_ETX:
			{
				int start = offset;

				// Copies up to and including ETX; if no ETX is in this chunk, everything remaining
				// is taken and collection continues with the next chunk.
				while ( offset < len && data[ offset ] != ETX )
					offset++;

				if( offset != len )
				{
					incoming_state = INCOMING_WF_LRC;
					offset++;
				}

				int bytes_read = offset - start;
				// With STX counted, incoming_data_len is 1, so a body plus ETX of up to 2046 bytes
				// fits; 2047 gives 2048 ≥ MAX_DATA and the frame is dropped, leaving index 2047
				// free for the LRC otherwise.
				if( incoming_data_len + bytes_read >= MAX_DATA )
				{
					// frame does not fit in the receive buffer (including LRC), discard it
					stopTimer( "Timer 3" );
					incoming_data_len = 0;
					incoming_state = INCOMING_WF_STX;
				}
				else
				{
					System.arraycopy( data, start, incoming_data, incoming_data_len, bytes_read );
					incoming_data_len += bytes_read;
				}
			}						
			break;

			case INCOMING_WF_LRC:
			{
				stopTimer( "Timer 3" );
				// The LRC is stored with the frame so packetReceived can check it by XOR-ing
				// everything after STX.
				incoming_data[ incoming_data_len++ ] = data[ offset++ ];
				byte[] received_packet = new byte[ incoming_data_len ];
				System.arraycopy( incoming_data, 0, received_packet, 0, incoming_data_len );
				packetReceived( received_packet );
				
				incoming_data_len = 0;
				incoming_state = INCOMING_WF_STX;
			}
			break;

			default:
				// Only reached if incoming_state holds a value other than the three gatherer
				// states.
				throw new XSoftwareFailure();
			}
		}
	}


	/**
	 * Packet received ... notifies depending on state and packet type
	 */
	private void packetReceived( byte[] data )
	{ 
		int len =  data.length;   

		/*
		 * Get packet Type
		 */
		byte packet_type = data[ 0 ];

		/*
		 * Code variables
		 */
		byte lrc = 0;

		byte[] received_data = null;

		// EOT ends the session from any state; only in WF_EOT is it the expected reply.
		if( packet_type == EOT )
		{
			log("Host received EOT");

			switch( state )
			{
			case State.WF_EOT:
				stopTimer( "Timer 4" );
				break;
			}
			close();
			super.disconnectedEvent( null );
		}
		else
		{
			switch ( state )
			{
			case State.WF_REQ:
				if ( packet_type == STX )
				{
					stopTimer( "Timer 1" );

					// verify LRC
					for ( int i = 1 ; i < len ; i++ )
						lrc ^= data[ i ];

					// XOR over body, ETX and LRC gives zero for an intact frame, since the LRC
					// equals the XOR of the rest.
					if ( lrc != 0 )
					{
						// NAKs are sent for the first three corrupt requests (counter 0, 1, 2);
						// the fourth gets EOT and disconnects.
						if( nr_nak_retries > 2 )
						{
							log("Host sending EOT");
							super.send( Data_EOT );
							close();
							super.disconnectedEvent( null );
						}
						else
						{
							log("Host sending NAK");
							super.send( Data_NAK );
							nr_nak_retries++;
							startTimer( "Timer 1", REQ_timeout );
						}
					}
					else
					{
						// Optional ACK sent before the request is passed up.
						if (send_ack_after_req_received)
						{
							log("Host sending ACK");
							super.send( Data_ACK );
						}

						// Strips STX at the front and ETX plus LRC at the end; a 5-byte frame
						// carries a 2-byte request.
						len -= 3; // remove STX+ETX+LRC
						received_data = new byte[ len ];
						System.arraycopy( data, 1, received_data, 0, len );

						super.dataEvent( received_data );
						// The state changes after dataEvent returns, so a send made from inside
						// that callback still sees WF_REQ and is rejected.
						state = State.WF_RSP;
					}
				}
				break;

			case State.WF_ACK:
				// Acknowledged response: the host ends the exchange with EOT and waits for the
				// terminal's EOT under Timer 4.
				if ( packet_type == ACK )
				{
					stopTimer( "Timer 2" );
					log("Host sending EOT");
					super.send( Data_EOT );
					state = State.WF_EOT;
					startTimer( "Timer 4", EOT_timeout );
				}
				else if( packet_type == NAK )
				{
					// A NAK triggers an immediate resend; if retries are exhausted, EOT is sent
					// before disconnecting.
					stopTimer( "Timer 2" );

					sendResponse( true , false );
				}
				break;


			// While waiting for the application or for EOT, any packet other than EOT is ignored.
			case State.WF_RSP:
			case State.WF_EOT:
				break;

			default:
				// Reached when a packet arrives in DISCONNECTED.
				throw new XSoftwareFailure();
			}
		}
	}


	private void sendResponse( boolean upon_error_send_eot , boolean allow_can )
	{
		if( send_data == null )
			throw new XSoftwareFailure( );

		// The counter is bumped per transmission, so three sends happen (0, 1, 2) and the fourth
		// call gives up.
		if( nr_rsp_retries > 2 )
		{
			if( send_can_to_app && allow_can )
				super.dataEvent( Data_CAN );
			else
				super.dataEvent( Data_NAK );

			// Only the NAK path passes true; on ACK timeout no EOT is sent before the disconnect
			// is reported.
			if( upon_error_send_eot )
			{
				log("Host sending EOT");
				send_filter.send( Data_EOT );
			}

			super.disconnectedEvent( null );
			close();
		}
		else
		{
			state = State.WF_ACK;
			nr_rsp_retries++;
			// The timer starts before the bytes go out, so a quick ACK or NAK can always find and
			// stop Timer 2.
			startTimer( "Timer 2", ACK_timeout );

			super.send( send_data );
		}
	}


	private void timerExpired( String timer_type )
	{
		// End of the close delay: the underlying endpoint is closed now.
		if( timer_type.equals( "Close" ) )
		{
			super.close();
		}
		else if( timer_type.equals( "Timer 1" ) )
		{
			// Expiries 1 to 4 send ENQ (counter 0 to 3); the fifth expiry finds 4 > 3 and
			// disconnects.
			if( nr_enq_retries > 3 )
			{
				close();
				super.disconnectedEvent( null );
			}
			else
			{
				log("Host Sending ENQ");
				log( Format.toHexDump( Data_ENQ, "  " ) );

				super.send( Data_ENQ );
				startTimer( "Timer 1", REQ_timeout );
				log("Started Timer1");
				nr_enq_retries++;
			}
		}
		else if( timer_type.equals( "Timer 2" ) )
		{
			// An ACK timeout resends like a NAK, but may report CAN and sends no EOT on giving up.
			sendResponse( false , true );
		}
		else if( timer_type.equals( "Timer 3" ) )
		{
			// Drops a frame whose ETX or LRC did not arrive in time.
			incoming_state = INCOMING_WF_STX;
			incoming_data_len = 0;
		}
		else if( timer_type.equals( "Timer 4" ) )
		{
			// No EOT from the terminal in time: the session is closed anyway.
			close();
			super.disconnectedEvent( null );
		}
		else
		{
			throw new XSoftwareFailure();
		}
	}

	
	/**
	 * Timers
	 */

	private void startTimer(String name, int delay)
	{
		// At most one timer thread per name; restarting a name cancels its pending thread.
		stopTimer(name);

		Timer t = new Timer(name, delay);
		t.start();

		timers.put(name, t);
	}

	private void stopTimer(String name)
	{
		// Removing before interrupting keeps the table in step even if the thread has already
		// woken.
		Timer t = (Timer)timers.remove(name);

		if (t != null)
			t.interrupt();
	}

	/**
	 * Each enumerated element is used as a timer name and stopped.
	 */
	private void stopTimers()
	{
		SnapshotEnumerator e = new SnapshotEnumerator(timers, true);
		while (e.hasMoreElements())
			stopTimer((String)e.nextElement());
	}


	/**
	 *  Thread that fires a named timer after a delay.
	 */

	private class Timer extends Thread
	{
		private String  name  = null;
		private long    delay = 0;

		public Timer(String name, long delay)
		{
			super.setName("EndpointFilterDialupATMHost.Timer " + name);
			// Daemon threads do not keep the JVM alive while a timer is pending.
			super.setDaemon(true);

			this.name  = name;
			this.delay = delay;
		}

		public void run()
		{
			try
			{
				// An interrupt from stopTimer ends the sleep with an exception that the outer
				// catch swallows, so a stopped timer never fires.
				sleep(delay);

				try
				{
					// Same lock-then-mutex order as other communication paths, so expiry handling
					// never interleaves with them.
					if ( acquireCommunicationsLock() )
					{
						synchronized (mutex)
						{
							// The entry is removed before the handler runs, so a startTimer of the
							// same name inside timerExpired does not interrupt this running
							// thread.
							timers.remove(name);
							timerExpired( name );
						}
					}
				}
				finally
				{
					releaseCommunicationsLock();
				}
			}
			catch (Throwable e) { } // interrupted()
		}
	}


	/**
	 * Null, non-numeric and non-positive values all fall back to the default: "abc" and "-5" give
	 * the default, "750" gives 750.
	 */
	private int convertFilterProperty( String value , int default_value )
	{
		if( value == null )
		{
			return default_value;
		}

		int val = default_value;

		try
		{
			val = Integer.parseInt( value );
		}
		catch( NumberFormatException e )
		{
		}

		if( val <= 0 )
		{
			val = default_value;
		}

		return val;
	}


	/**
	 * Only "true" or "false", in any case, are recognised; any other text gives the default.
	 */
	private boolean convertBoolFilterProperty( String value , boolean default_value )
	{
		if( value == null )
		{
			return default_value;
		}

		if( "true".equalsIgnoreCase( value ) )
		{
			return true;
		}

		if( "false".equalsIgnoreCase( value ) )
		{
			return false;
		}

		return default_value;
	}

	// Trace file

	private void log( String msg )
	{
		// The instance hash code prefixes each line so output from several filters in one trace
		// file can be told apart.
		if( trace_file != null && do_tracing )
			trace_file.log( Integer.toString( hashCode() ) + " " + msg );
	}

	private void log( String msg , byte[] data )
	{
		if( trace_file != null && do_tracing )
			trace_file.log( Integer.toString( hashCode() ) + " " + msg , data );
	}
	// Constants//Datatypes
	public static final byte[] Data_EOT = { EOT };
	/**
	 * Single-byte control packets sent as whole messages.
	 */
	public static final byte[] Data_ENQ = { ENQ };
	public static final byte[] Data_ACK = { ACK };
	public static final byte[] Data_NAK = { NAK };
	public static final byte[] Data_CAN = { CAN };
}
