/*
 * Runs a test's events on a Processor: processEvent routes each queued object by type to the
 * AClientServerDriver and counts it in the ClientServerMonitor. A TerminateEvent shuts the run
 * down. The nested classes are the test's own events, put on the same queue as the sap events.
 */
package belvidor.realtime.reserved.tools.tcptestsuite;

import belvidor.realtime.sdk.ipc.IClientEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.ipc.IServerEndpoint;
import belvidor.realtime.sdk.ipc.Sap;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.Timer;

public class ClientServerProcessor extends Processor
{
	private AClientServerDriver driver;
	private ClientServerMonitor monitor;
	
	public ClientServerProcessor()
	{
		super();
	}
	
	public ClientServerProcessor(Queue queue)
	{
		super(queue);
	}
	
    public ClientServerProcessor(Queue queue, boolean isResourceManager) 
    {
        super(queue, isResourceManager);
    }
	
	/**
	 * Only this constructor sets driver and monitor, which processEvent and processTerminate need.
	 */
	public ClientServerProcessor(ClientServerMonitor monitor, AClientServerDriver driver)
	{
		this.driver = driver;
        this.monitor = monitor;
	}
    
    public void processTerminate()
    {
    	// Give a grace period to finish events.
        driver.terminate();
        // Closes the client sap, waits at least 5000 ms via sleepfor, then closes the server sap;
        // this processor's thread is blocked for the whole wait.
        driver.client_sap.close();
        driver.sleepfor(5000);
        driver.server_sap.close();
        this.getQueue().close();
        singleThread();
        
        // Endpoints still listed here are closed and counted as local disconnects, or as cancelled
        // connects for pending attempts, so that each connect recorded so far is matched by an end
        // that validate can balance.
        for(IClientEndpoint endpoint : driver.client_connected_endpoints)
        {
        	monitor.disconnecting(endpoint);
        	endpoint.close();
        }
        
        for(IServerEndpoint endpoint : driver.server_connected_endpoints)
        {
        	monitor.disconnecting(endpoint);
        	endpoint.close();
        }
        
        for(IClientEndpoint endpoint : driver.client_connection_attempts)
        {
        	monitor.cancelledConnect(endpoint);
        	endpoint.close();
        }
        
        
        releaseResources();
        // The number of events left on the queue goes to complete, which wakes the thread waiting
        // in waitForResults.
        monitor.complete(getQueue().size());
    }

    public static class TerminateEvent
    {
    }

	@Override	
    protected boolean processEvent(Object object)
    {
		// Exceptions from any handler are printed and swallowed, so every event, whether handled,
		// failed or unknown, still reaches the count below before true is returned.
		try
		{			
	    	TestLog.logln(3, Thread.currentThread().getName() + "\t" + "Processing " + object.getClass().getName());

	    	if(object instanceof Sap.ConnectEvent)            
	        	driver.processConnectEvent((Sap.ConnectEvent)object);
	        
	        else if(object instanceof Sap.DisconnectEvent)
	        	driver.processDisconnectEvent((Sap.DisconnectEvent)object);
	        
	        else if(object instanceof DoDisconnectEvent)
	        	driver.doDisconnect((DoDisconnectEvent)object);
	        
	        else if(object instanceof DoConnectEvent)
	            driver.doConnect((DoConnectEvent)object);
	        
	        else if (object instanceof Sap.DataEvent)
	            driver.processDataEvent((Sap.DataEvent)object);
	        
	        else if (object instanceof SendMessageEvent)
	            driver.processSendMessageEvent((SendMessageEvent)object);
	        	        
	        else if (object instanceof TerminateEvent)
	            processTerminate();
	        
	        else if(object instanceof Timer.Event)
	        	driver.processTimerEvent((Timer.Event)object);
	        
	        else
	            TestLog.logln(2, "Unknown event class, " + object.getClass());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    
        monitor.processedEvent();
        
        return true;
    }   


	/**
	 * Carries no data, because doConnect builds the endpoint itself.
	 */
	static public class DoConnectEvent
	{
	};
    
    /**
     * Its data length is what the monitor adds to the sent or retransmitted totals.
     */
    public static class SendMessageEvent
	{
	    public IEndpoint endpoint;
	    public byte[] data;
	    
	    public SendMessageEvent(IEndpoint endpoint, byte[] message)
	    {
	        data = message;
	        this.endpoint = endpoint;
	    }	    
	}
    
	/**
	 * Whether the endpoint is an IClientEndpoint decides which lists doDisconnect searches.
	 */
	public static class DoDisconnectEvent
	{	
	    public IEndpoint endpoint;
	    
	    public DoDisconnectEvent(IEndpoint endpoint)
	    {
	        this.endpoint = endpoint;
	    }
	}	
}
