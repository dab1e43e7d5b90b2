package belvidor.realtime.sdk.node;

import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.activelink.ActiveLinkEvent;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.ipc.TcpServerSapNode;
import belvidor.realtime.sdk.ipc.XFailedToRegisterSap;
import belvidor.realtime.sdk.ipc.XSSLNotSupported;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XAbstractMethodCalled;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * An Interchange is a component that supports a specific remote system.
 * It processes endpoint events, operator commands, timers and active/active events.
 **/
public abstract class AInterchange 
{
	/** Holds the interchange, timer name and echo data of a timer. */
	public class TimerUser
	{
		protected AInterchange interchange;
		protected String timer_name;
		protected Object echo_data;
		
		public TimerUser (AInterchange _interchange, String _timer_name, Object _echo_data)
		{
			interchange = _interchange;
			timer_name = _timer_name;
			echo_data = _echo_data;
		}
		
		/** @return the interchange that started the timer. */
		public AInterchange getInterchange ()
		{
			return interchange;
		}
		
		/** @return the timer name. */
		public String getTimerName ()
		{
			return timer_name;
		}
		
		/** @return the echo data of the timer. */
		public Object getEchoData ()
		{
			return echo_data;
		}
        
        public void putTimerName (String _timer_name)
        {
            timer_name = _timer_name;
        }

        public void putEchoData (Object _echo_data)
        {
            echo_data = _echo_data;
        }        
	}
	
	/**
	 * Interchanges must provide functionality for the {@code VERSION} command 
	 * 
	 * @return the components name or code plus the version number
	 */
	public abstract String processVersionCommand ()
	throws Exception;

	protected final void processVersionCommand (IEndpoint ep)
	throws Exception
	{
		String version = processVersionCommand ();

		// The reply adds the concrete class name after the subclass's own version text.
		ep.send (version + " driven by " + getClass().getName());
	}
	
	/**
	 * Initialises this Interchange.
	 *   
     * @param interchange_name The name of this Interchange. 
     * @param interchange_parameters The interchange parameters. May be null.
     * @param event_q  The event queue of this interchange. 
	 * 
	 * @exception Exception or class-derived of same
	 */
	protected abstract void init (String interchange_name, String interchange_parameters, Queue event_q) 
	throws Exception;

	/**
	 * Closes this Interchange.
	 * 
	 * @exception Exception
	 */
	protected abstract void close () 
	throws Exception;

	/**
	 * This method is called when an endpoint has connected.
	 * 
	 * @param connect Information about the connection.
	 * 
	 * @exception Exception
	 */
	protected abstract void processEndpointConnected (Sap.ConnectEvent connect) 
	throws Exception;

	/**
	 * This method is called when data is received from an endpoint.
	 * 
	 * @param data_event The data and the endpoint that received it.
	 * 
	 * @exception Exception
	 */
	protected abstract void processEndpointData (Sap.DataEvent data_event) 
	throws Exception;

	/**
	 * This method is called when an endpoint has disconnected.
	 * 
	 * @param disc Information about the disconnection.
	 * 
	 * @exception Exception
	 */
	protected abstract void processEndpointDisconnected (Sap.DisconnectEvent disc) 
	throws Exception;

	/**
	 * This method is called when an endpoint error has occurred.
	 * It rethrows the error, wrapped in an XSoftwareFailure if it is not an Exception.
	 * 
	 * @param error_event Information about the error.
	 * 
	 * @exception Exception
	 */
	protected void processEndpointError (Sap.ErrorEvent error_event) 
	throws Exception
	{
	    // Exceptions are rethrown as they are so their type is kept; other Throwables are wrapped
	    // in XSoftwareFailure.
	    if (error_event.exception instanceof Exception)
	    {
	        throw (Exception)error_event.exception;
	    }
	    
	    throw new XSoftwareFailure (error_event.exception);
	}
	
	/**
	 * This method is called when an 'open' command is received.
	 * @param tran_id TransactionId for this command.
	 * @param ep Endpoint that originated the command.
	 * 
	 * @exception Exception
	 */
	public abstract void processOpenCommand (String tran_id, IEndpoint ep) 
	throws Exception;
	
	/**
	 * This method is called when a 'close' command is received.
	 * @param ep Endpoint that originated the command.
	 * 
	 * @exception Exception
	 */
	public abstract void processCloseCommand (IEndpoint ep) 
	throws Exception;

	/** 
	 * Process TRACE commands by passing the parameter on as a single-element array.
	 * 
     * @param param   the command parameter.
     * @param ep      is the requestor who requested the command.
     *    
     * @exception Exception
	 */
	public void processTraceCommand (String param, IEndpoint ep) 
	throws Exception
	{
	    // The single-parameter form is routed to the array form, so subclasses need override only
	    // the array form.
	    processTraceCommand (new String [] { param }, ep);
	}

	/** 
	 * Process TRACE commands.
	 * This method does nothing.
	 * 
	 * @param params the command parameters.
	 * @param ep     is the requestor who requested the command.
	 *    
     * @exception Exception
	 */
	public void processTraceCommand (String [] params, IEndpoint ep) 
	throws Exception
	{
	}

	/**
	 * Process AASFWD command.
	 * <P>
	 * @param param       is START, STOP, STATUS or ?.
	 * @param ep          is the requestor who requested the command.
	 *    
     * @exception Exception
	 */
	public void processAASfwdCommand (String param, IEndpoint ep) 
	throws Exception
	{
		ActiveLink active_link = getActiveLink ();
		if (active_link == null)
		{
			ep.send ("Application is not configured for active/active.");
			return;
		}
		// START, STOP and STATUS match in any letter case; "?" must match exactly.
		if (param.equalsIgnoreCase ("START"))
		{
			active_link.startQueues ();
			ep.send ("OK");
		}
		else
		if (param.equalsIgnoreCase ("STOP"))
		{
			active_link.stopQueues ();
			ep.send ("OK");
		}
		else
		if (param.equalsIgnoreCase ("STATUS"))
		{
			ep.send (active_link.getQueuesStatus ());
		}
		else
		if (param.equals ("?"))
		{
			ep.send (active_link.isQueuesStopped ());
		}
		else
		{
			ep.send ("Invalid parameters.");
		}
	}
 
	/**
	 * Process AASFWD RESUBMIT command.
	 * <P>
	 * @param param       is a list of msg_nr(s) separated by comma
	 * @param ep          is the requestor who requested the command.
	 *    
     * @exception Exception
	 */	
	public void processAASfwdResubmitCommand (String param, IEndpoint ep) 
	throws Exception
	{
		ActiveLink active_link = getActiveLink ();
		if (active_link == null)
		{
			ep.send ("Application is not configured for active/active.");
			return;
		}

		// Each comma-separated entry is checked on its own, so one bad number does not stop the
		// rest; all results go back in a single reply.
		String[] msg_nr_list = Pack.split (param, ',');
		String responses="";
		String msg_nr;

		for (int i=0; i < msg_nr_list.length; i++)
		{
			msg_nr = msg_nr_list[i];
			// The check runs before Long.parseLong so that non-numeric input gives a message
			// instead of an exception.
			if (!Validator.isValidN (msg_nr))
			{
				responses = responses + "\nInvalid msg_nr '" + msg_nr+ "'.\n";
			}
			else if (active_link.resubmitMessage (Long.parseLong(msg_nr)))
			{
				responses = responses + "\nMessage " + msg_nr+ " resubmitted.\n";
			}
			else
			{
				responses = responses + "\nMessage " + msg_nr+ " failed to resubmit.\n";
			}
		}
		ep.send (responses);
	}
	
	/**
	 * Process AASFWD ABORT command.
	 * <P>
	 * @param param       is a list of msg_nrs separated by comma
	 * @param ep          is the requestor who requested the command.
	 *    
     * @exception Exception or class-derived of same
	 */
	public void processAASfwdAbortCommand (String param, IEndpoint ep) 
	throws Exception
	{
		ActiveLink active_link = getActiveLink ();
		if (active_link == null)
		{
			ep.send ("Application is not configured for active/active.");
			return;
		}

		// Same per-entry handling as RESUBMIT: invalid, aborted and failed numbers are each
		// reported in one combined reply.
		String[] msg_nr_list = Pack.split (param, ',');
		String responses="";
		String msg_nr;

		for (int i=0; i < msg_nr_list.length; i++)
		{
			msg_nr = msg_nr_list[i];
			if (!Validator.isValidN (msg_nr))
			{
				responses = responses + "\nInvalid msg_nr '" + msg_nr+ "'.\n";
			}
			else if (active_link.abortMessage (Long.parseLong(msg_nr)))
			{
				responses = responses + "\nMessage " + msg_nr+ " aborted.\n";
			}
			else
			{
				responses = responses + "\nMessage " + msg_nr+ " failed to abort.\n";
			}
		}
		ep.send (responses);
	}

	/**
	 * Process SET commands.
	 * This method does nothing.
	 * 
     * @param id          The parameter to set.
     * @param parameter   The value to set.
	 * @param ep          The requestor of the command.
	 *    
	 * @exception Exception is thrown if an unexpected error occurred.
	 */
	public void processSetCommand (String id, String parameter, IEndpoint ep) 
	throws Exception
	{
	}
	
	public void processSetCommand (String [] params, IEndpoint ep) 
	throws Exception
	{
		// No parameters means nothing happens and no reply is sent.
		if (params.length == 0)
		{
			return;
		}
		if (params.length == 1)
		{
			// A single parameter is passed on with an empty value, never null.
			processSetCommand (params[0], "", ep);
			return;
		}
		
		// Parameters after the second are ignored.
		processSetCommand (params[0], params[1], ep);
	}

	/**
	 * Process GET commands. This method does nothing.
	 * 
     * @param parameter   the parameter to get.
	 * @param ep          the requestor who requested the command.
	 */
	public void processGetCommand (String parameter, IEndpoint ep) 
	throws Exception
	{
	}

	public void processGetCommand (String [] params, IEndpoint ep) 
	throws Exception
	{
		// Only the first parameter is passed on; an empty array is ignored.
		if (params.length == 0)
		{
			return;
		}

		processGetCommand (params[0], ep);
	}

	/**
	 * Called when a timer has expired.
	 * 
	 * @param timer_user The timer that expired.
	 *  
	 */
	public abstract void processTimerExpired (TimerUser timer_user);
	
	/**
	 * 
	 * @return Whether or not the particular Interchange Instance supports the RESYNC command.
	 */
	public abstract boolean supportsResyncCommand();

	 /**
     * Process RESYNC commands.
     * 
     * @param
     *            ep is the requestor who requested the command.
     *            
     * @exception Exception
     */
	
	public abstract void processResyncCommand (IEndpoint ep) 
	throws Exception;

	/**
	 * Called when a user event has occurred.
	 * This method does nothing.
	 * 
     * @param user_ref    The user reference supplied with the event. 
	 */
	public void processUserEvent (Object user_ref) 
	throws Exception
	{
	}

	/**
	 * This is called when an active/active link connect event has occurred.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActivePartnerConnected (ActiveLinkEvent.ActiveLinkConnected message)
	throws Exception;

	/**
	 * This is called when an active/active link disconnect event has occured.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActivePartnerDisconnected (ActiveLinkEvent.ActiveLinkDisconnected message)
	throws Exception;

	/**
	 * This is called when an online message is received from the partner.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActiveOnlineMsgFromPartner (ActiveLinkEvent.OnlineRequestMessage message)
	throws Exception;

	/**
	 * This is called when a response is received from the partner to a previous online message sent from this node.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActiveOnlineRspFromPartner (ActiveLinkEvent.OnlineResponseMessage message)
	throws Exception;

	/**
	 * This method is called when a message targeted to a partner times out.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActiveOnlineMsgToPartnerTimeout (ActiveLinkEvent.OnlineRequestTimeout message)
	throws Exception;

	/**
	 * This method is called when an SAF message is received from the partner.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActiveSafMsgFromPartner (ActiveLinkEvent.StoreAndForwardMessage message)
	throws Exception;

	/**
	 * This method is called when a response is received from the partner to a previous SAF message sent from this node.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActiveSafRspFromPartner (ActiveLinkEvent.StoreAndForwardMessage message)
	throws Exception;

	/**
	 * This method is called when an SAF message sent to the partner is aborted.
	 * 
	 * @param message
	 * @throws Exception
	 */
	public abstract void processActiveActiveSafMsgToPartnerAbort (ActiveLinkEvent.StoreAndForwardMessageAborted message)
	throws Exception;

	/**
	 * This is called if this node can't send the ActiveActiveMessage associated with this interchange to its partner.
	 * 
	 * @param event The event holding the interchange name and the message
	 * @throws Exception
	 */
	public abstract void processActiveActivePartnerNotConnectedEvent (ActiveActivePartnerNotConnectedEvent event)
	throws Exception;

	protected void processIntegrationUserEvent (IntegrationEvent event)
	throws Exception
	{
	}

	/** provided to the user so that the name of this interchange can be identified.  */
	public abstract String getName ();
	
	/**
	 * Retrieves the current state of the interchange.
	 *
	 * @return the state value.
	 */
	protected abstract int getState ();
    
    protected boolean   isFreeThreaded()
    throws Exception
    {
        return false;
    }
    
    /**
     * Null means no active/active link; the AASFWD commands then reply that active/active is not
     * configured.
     */
    protected ActiveLink  getActiveLink()
    {
        return null;
    }    
    
    protected AContext    getAsContext()
    {
        // Subclasses that use an event recorder context must override this; the default throws.
        throw new XAbstractMethodCalled (AInterchange.class, getClass(),"getAsContext");
    }
	
    /**
     * 
     * @return The comment about the current running state of the interchange. null by default.
     */
	public String getCurrentDetails() 
	{
		return null;
	}
    
	public static class StatusCondition
	{
		public static final byte OK = 0;
		public static final byte CRITICAL = 1;
		public static final byte SUSPECT = 2;
	}

	 /** Node configuration of an interchange, allowing the source and sink KWP to be disabled. */
    protected class InterchangeConfiguration extends NodeConfiguration
    {
    	private boolean disable_source_node_kwp = false;
    	private boolean disable_sink_node_kwp = false;
    	
        InterchangeConfiguration (String interchange_name) 
        throws Exception 
        {  
            super (interchange_name);
        }
    	protected void disableSourceNodeKwp ()
    	{
    		disable_source_node_kwp = true;
    	}
    	
    	protected void disableSinkNodeKwp ()
    	{
    		disable_sink_node_kwp = true;
    	}
    	
    	/**
    	 * {@inheritDoc}
    	 */
    	public String getSourceKwpName ()
    	{
    		// With the source KWP disabled the name is null, whatever the configuration holds.
    		if (disable_source_node_kwp)
    		{
    			return null;
    		}
    		else
    		{
    			return super.getSourceKwpName ();
    		}
    	}
    	
    	/**
    	 * {@inheritDoc}
    	 */
    	public String getSinkKwpName ()
    	{
    		// With the sink KWP disabled the name is null, whatever the configuration holds.
    		if (disable_sink_node_kwp)
    		{
    			return null;
    		}
    		else
    		{
    			return super.getSinkKwpName ();
    		}
    	}

    	/**
    	 * {@inheritDoc}
    	 */
        public String getUserParameters ()
        {
        	return super.getUserParameters();
        }

    	/**
    	 * {@inheritDoc}
    	 */
        public int getSupportTeam ()
        {
        	return super.getSupportTeam();
        }
    }

	protected void  doMandatoryCheck (String name, ResultSet rs, int index, String sql)  
	throws SQLException, XNodeDbElementNotPresent
	{
		// wasNull applies to the column read last, so this must be called straight after reading
		// the column at this index.
		if (rs.wasNull ())
		{
			throw new XNodeDbElementNotPresent (name, sql, String.valueOf(index));				
		}
	}

	protected final static int Type_CLIENT = 0;
	
	protected final static int Type_SERVER = 1;
	
	protected TcpServerSapNode createTranMgrSap (Queue event_q, InterchangeConfiguration interchange_config, boolean is_source_node) 
	throws XSSLNotSupported, XFailedToRegisterSap
	{
		TcpServerSapNode tranmgr_sap_node = null;
		String node_type = null;
		int port;
		
		if (is_source_node)
		{
			// The suffix keeps the source and sink server names apart for the same interchange.
			node_type = ".source";
			port = interchange_config.getSourceNodePort();
		}
		else
		{
			node_type = ".sink";
			port = interchange_config.getSinkNodePort();
		}
        // The two literals 10 and false are passed to the constructor as they stand.
        tranmgr_sap_node = new TcpServerSapNode (getName() + node_type, event_q, this, false, 10, port);
        // SSL is registered only when an SSL configuration is present; otherwise the server port
        // uses plain TCP.
        if (interchange_config.getTranMgrSapSSLConfig () != null)
        {
            SSLManager.register (tranmgr_sap_node, interchange_config.getTranMgrSapSSLConfig());
        }
        
        return tranmgr_sap_node;
	}
	
	//------------------------------------------------------------------------
	// Methods for Active/Active
	//------------------------------------------------------------------------

	public class ActiveActivePartnerNotConnectedEvent
	{
		private String interchange_name = null;
		private ActiveActiveMessage msg = null;

		public ActiveActivePartnerNotConnectedEvent (String interchange_name, ActiveActiveMessage msg)
		{
			this.interchange_name = interchange_name;
			this.msg = msg;
		}

		public String getInterchangeName ()
		{
			return interchange_name;
		}

		public ActiveActiveMessage getMessage ()
		{
			return msg;
		}
	}
}
