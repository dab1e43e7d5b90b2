/*
 * Mirrors sent data, received data, connects, closes and disconnects to RealtimeViewManager when
 * it is publishing under sap_filter_name. It never alters the data or the event. Each override
 * runs its super call in a finally block, and any Throwable from publishing is recorded as a
 * ScopeError, so a failure there never blocks the chain. Subclasses are expected to set the name
 * and call activate during init.
 */
package belvidor.realtime.sdk.ipc;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ScopeError;
import belvidor.realtime.sdk.scope.RealtimeViewManager;
import belvidor.realtime.sdk.scope.events.EndpointFilterConnectedEvent;
import belvidor.realtime.sdk.scope.events.EndpointFilterDataEvent;
import belvidor.realtime.sdk.scope.events.EndpointFilterDisconnectedEvent;

/**
 * Filter for sending inbound and outbound data for a sap connection to the  
 * scope app for visualisation.
 * 
 * NOTE - This filter doesn't intercept any data. It only reads and passes up the
 *        chain.
 * 
 */
public abstract class EndpointFilterProbe extends EndpointFilter
{
	/**
	 * Publishing checks use whatever name is set at call time, so events before setSapFilterName
	 * are tested against this default.
	 */
	protected String sap_filter_name = "<unknown>";


	@Override
	public void send(byte[] pMsg)
	{
		try
		{
			if (RealtimeViewManager.getInstance().isPublishing(sap_filter_name)) 
			{
				// The third argument 0 marks outbound data; dataEvent passes 1 for inbound.
				RealtimeViewManager.getInstance().publish(new EndpointFilterDataEvent(sap_filter_name, endpoint.getRemoteAddress(), 0, pMsg));
			}
		}
		catch (Throwable ex)
		{
			EventRecorder.recordEvent(new ScopeError(new AContext[] { new ExceptionContext(ex) }, new String[] { "Error sending data from scanner filter '" + sap_filter_name + "'." }));
		}
		finally
		{
			// Forwarding sits in finally so the message still reaches the next filter even if
			// isPublishing or publish throws.
			super.send(pMsg);
		}
	}


	@Override
	public void dataEvent(byte[] pMsg)
	{
		try
		{
			if (RealtimeViewManager.getInstance().isPublishing(sap_filter_name)) 
			{
				RealtimeViewManager.getInstance().publish(new EndpointFilterDataEvent(sap_filter_name, endpoint.getRemoteAddress(), 1, pMsg));
			}
		}
		catch (Throwable ex)
		{
			EventRecorder.recordEvent(new ScopeError(new AContext[] { new ExceptionContext(ex) }, new String[] { "Error receiving data in scanner filter '" + sap_filter_name + "'." }));
		}     
		finally
		{
			super.dataEvent(pMsg);
		}
	}


	@Override
	public void close()
	{
		try
		{
			if (RealtimeViewManager.getInstance().isPublishing(sap_filter_name)) 
			{
				// The flag 1 marks a disconnect started by close; disconnectedEvent publishes the
				// same event type with 0.
				RealtimeViewManager.getInstance().publish(new EndpointFilterDisconnectedEvent(sap_filter_name, endpoint.getRemoteAddress(), 1));
			}
		}
		catch (Throwable ex)
		{
			EventRecorder.recordEvent(new ScopeError(new AContext[] { new ExceptionContext(ex) }, new String[] { "Error while closing in scanner filter '" + sap_filter_name + "'." }));
		}     
		finally
		{
			super.close();  
		}
	}


	@Override
	public void connectedEvent()
	{
		try
		{
			if (RealtimeViewManager.getInstance().isPublishing(sap_filter_name))
			{
				RealtimeViewManager.getInstance().publish(new EndpointFilterConnectedEvent(sap_filter_name, endpoint.getRemoteAddress()));
			}
		}
		catch (Throwable ex)
		{
			EventRecorder.recordEvent(new ScopeError(new AContext[] { new ExceptionContext(ex) }, new String[] { "Error while handling connect in scanner filter '" + sap_filter_name + "'." }));
		}
		finally
		{
			super.connectedEvent();
		}
	}


	@Override
	public void disconnectedEvent(Throwable pE)
	{
		try
		{
			if (RealtimeViewManager.getInstance().isPublishing(sap_filter_name))
			{
				RealtimeViewManager.getInstance().publish(new EndpointFilterDisconnectedEvent(sap_filter_name, endpoint.getRemoteAddress(), 0));
			}
		}
		catch (Throwable ex)
		{
			EventRecorder.recordEvent(new ScopeError(new AContext[] { new ExceptionContext(ex) }, new String[] { "Error while handling disconnect in scanner filter '" + sap_filter_name + "'." }));
		}     
		finally
		{
			super.disconnectedEvent(pE);
		}
	}


	/**
	 * @deprecated Does nothing.
	 */
	@Deprecated
	public static void register(String pSapName) 
	{
		// deliberately empty
	}
	
	/**
	 * The name also selects which view activate registers with, so set it before calling activate.
	 */
	protected void setSapFilterName(String sap_filter_name)
	{
		this.sap_filter_name = sap_filter_name;
	}
	
	/**
	 * Notifies the view manager that this filter is active.
	 */
	protected void activate()
	{
	   try
	   {
         RealtimeViewManager.getInstance().activate(sap_filter_name);
      }
	   catch (Throwable ex)
	   {
	      // Failures are recorded and not rethrown, so a subclass init that calls activate still
	      // completes.
	      EventRecorder.recordEvent(ex);
	   }
	}

}
