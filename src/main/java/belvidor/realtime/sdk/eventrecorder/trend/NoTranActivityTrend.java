package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AggregateContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.MessageProcessing;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TransactionContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendNoTransactionActivityCleared;
import belvidor.realtime.sdk.eventrecorder.events.TrendNoTransactionActivityTripped;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * This trend is responsible for calculating transaction, over a period of time, for the
 * entities it monitors. If a transaction comes in for an element that is being monitored,
 * its timer is set back to 0.
 */
public class NoTranActivityTrend extends ATrend implements TimedHashtable.IUser 
{
    //============================================================================
    // Constants.    
    //============================================================================
    private final static Class 
        MESSAGE_PROCESSING = MessageProcessing.class,
        THRESHOLD_START    = ThresholdStartEvent.ThresholdStartCategory.class,
        CATEGORIES []      = new Class [] {MESSAGE_PROCESSING, THRESHOLD_START};
    
    
    private final static int EVENT_IDS [] = new int [] { 
        -2147476646 
    };
    
    
    //============================================================================
    // Private Members.    
    //============================================================================
	/** Synchronization object for hash. */
    private Object mutex = new Object();    
	    
    
    /** Elements that are being monitored. */
    private TimedHashtable entities;

    /** Elements that have exceeded their threshold. */
    private TimedHashtable tripped_entities;

    
    /** The default expiry time of the hashes; used when an object is not in the 
     *  registers.
     */ 
    private static final int DEFAULT_EXPIRY_TIME = 1000; 

    
    /** The expiry time of the tripped entities hash (2 days = 172 800 000 millis).
     */ 
    private static final long TWO_DAYS = 172800000;
    
    
    /** Hashtable of nodes that are being monitored. Contains node names. */
    private Hashtable node_names; 
    
    
    /** Value used to indicate all entities. */
    private static final String ALL_ENTITIES = "<ALL>";
    
    
    //============================================================================
    // Constructors.    
    //============================================================================
	/**
	 * Create a new <code>NoTranActivityTrend</code> object.
	 */
	public NoTranActivityTrend() 
	{	    
		// Timeouts on this table call back processElementTimeout; the 1000 ms expiry is only a
		// placeholder, since updateCounter re-puts every entity with the trip threshold in
		// milliseconds.
		entities         = new TimedHashtable(this, DEFAULT_EXPIRY_TIME); 
		// Tripped entities are kept for two days with no callback, so a node that stays quiet
		// longer than that is dropped silently and later traffic reports no clear event.
		tripped_entities = new TimedHashtable(TWO_DAYS);
	}

	
	//============================================================================
    // IEventSink Implementation.    
    //============================================================================
	/**
     * @see belvidor.realtime.sdk.eventrecorder.trend.ATrend#init(String, AThreshold, AMonitor, AKeyExtractor, int)
	 */
	public void init(String name, AThreshold threshold, AMonitor monitor, 
						AKeyExtractor trend_granularity, int monitored_entities) 
	throws Exception
    {
	    super.init(name, threshold, monitor, trend_granularity, monitored_entities);
	    
	    // get all node names. 
	    node_names = getNodeNamesFromDb();	    
	    // Every known entity starts its timer at init, so a node that never carries traffic can
	    // still trip.
	    updateAllCounters();
	}
	
	
    /**
     * @see belvidor.realtime.sdk.eventrecorder.trend.ATrend#getCategories()
     */
	public Class [] getCategories() 
	{ 
		return CATEGORIES; 
	}
	
	
	/**
     * @see belvidor.realtime.sdk.eventrecorder.trend.ATrend#getSupportEventIds()
	 */
	public int [] getSupportEventIds()
	{
		return (EVENT_IDS);
	}
	
	
	/**
     * @see belvidor.realtime.sdk.eventrecorder.IEventSink#dispose()
	 */
	public void dispose()
	{
	    entities.deregister(this);
	    tripped_entities.deregister(this);
	}

	
	/**
     * @see belvidor.realtime.sdk.eventrecorder.trend.ATrend#processEvent(AEventRecord)
	 */
    public void processEvent(AEventRecord event)
    {
        // While the threshold is disabled no timers are reset, so timers already running can still
        // expire; processElementTimeout checks the flag again for that reason.
        if (getThreshold().isDisabled())
        {
            return;
        }
        
        // only interested in message processing and threshold start events. 
        if ( (!event.belongsTo(MESSAGE_PROCESSING)) && (!event.belongsTo(THRESHOLD_START)) )
        {
            return;
        }
        
        // A message processing event resets only the entities named in it, whereas a threshold
        // start event resets all of them.
        if (event.belongsTo(MESSAGE_PROCESSING))
        {
            if (!isApplicableMsg(event))
            {
                return;
            }
    
            Enumeration entities = getEntitiesToMonitor(event);
    
            if (entities == null)
            {
                return;
            }
    
            while (entities.hasMoreElements())
            {
                // Keys may be null; updateCounter ignores a null entity.
                updateCounter(entities.nextElement());
            }
        }
        
        else // must be threshold start event. 
        {
            updateAllCounters();   
        }               
    }

    
	/**
	 * Determines whether the event carries a response to a message of class 1, 2 or 4.
	 */
	private boolean isApplicableMsg(AEventRecord event)
	{
	    int tran_msg_class = -1;
		AContext context;
		int latest_msg_type = -1; 
		
		
        // first try to get from tran context. 
		context = event.getContext(TransactionContext.class); 
		
		if (context != null)
		{
			if (!(context instanceof AggregateContext))
			{
				// The transaction proxy's class wins over the message context's class; the message
				// context is only used when the proxy gave none.
				tran_msg_class = ((TransactionContext)context).getTranProxy().getMsgClass();
			}				
		}
		
		// if not available from transaction proxy, then use message context.
		context = event.getContext(MessageContext.class); 
		
		if (context != null)
		{
			if (!(context instanceof AggregateContext))
			{
			    // if couldn't get from tran proxy, then try and get from message context.
			    if (tran_msg_class == -1)
			    {
			        tran_msg_class = ((MessageContext)context).getMessageClass();
			    }
			    
				// The message type always comes from the message context, so an event without one
				// is never applicable even when the class is known.
				latest_msg_type = ((MessageContext)context).getMessageType();			  								
			}				    					        				
		}
		
		// Only a response to a class 1, 2 or 4 message counts as activity; requests and other
		// classes leave the timer running.
		if ((tran_msg_class == 1) ||
		    (tran_msg_class == 2) ||
		    (tran_msg_class == 4))
		{
		    if ((latest_msg_type != -1) && (Iso8583Post.MsgType.isResponse(latest_msg_type)))
		    {
		        return (true);
		    }
		}
		
		return (false);
	}
	
	
	//============================================================================
    // TimedHashtable.IUser Implementation.    
    //============================================================================
	/**
     * @see belvidor.realtime.sdk.util.TimedHashtable.IUser#processElementTimeout(belvidor.realtime.sdk.util.TimedHashtable.Element)
	 */
	public void processElementTimeout(TimedHashtable.Element element)
	{ 
	    if (!getThreshold().isDisabled())
	    {
	        synchronized (mutex)
	        {
	            // The trip is recorded before it is reported, so a message for the same entity
	            // under the mutex always finds it and reports the clear.
	            tripped_entities.put(element.key, element.key);
	            reportThresholdTripped(element.key);
	        }
	    }    		
	}
	
		
	//============================================================================
    // Private Methods.    
    //============================================================================	
	private void updateCounter(Object entity)
	{
        synchronized (mutex)
        {
            if (entity != null)
            {
                String entity_key = entity.toString();
                
                // Removing first restarts the expiry from now, using the current trip threshold
                // rather than the old deadline.
                entities.remove(entity_key);
                entities.put(entity_key, entity_key, getMillis());             
                
                // if entity was tripped, then report threshold cleared. 
                if (tripped_entities.remove(entity_key) != null)
                {
                    reportThresholdCleared(entity_key);
                }
            }                                            
        }
	}
    
    
    /**
     * Updates the counters of all entities, e.g. on a threshold start event. If the
     * monitor is wildcarded, the counters of all nodes read from the database are
     * updated; otherwise the counters of the monitored entities are updated.
     */
    private void updateAllCounters()
    {
        if (!getThreshold().isDisabled())
        {
	        // With a wildcard monitor every node in tm_nodes is reset; otherwise only the
	        // configured entities are reset.
	        if (getMonitor() instanceof WildCardMonitor)
	        {
	            // node_names is filled in init; before init this would fail on null.
	            Enumeration node_names_enum = node_names.elements();
	            
	            while (node_names_enum.hasMoreElements())
	            {
	                updateCounter(node_names_enum.nextElement());
	            }
	        }
	        
	        else
	        {   
			    // get list of entities that are being monitored. 
			    Enumeration entities = getMonitor().getMonitoredEntities();
			    
			    if (entities == null)
			    {
			        return;
			    }
			    
			    // update all entities. 
			    while (entities.hasMoreElements())
		        {
		        	updateCounter(((AMonitor.EntityInfo)entities.nextElement()).name);
		        }
	        }
        }
    }
    
	
    /**
     * Read node names from database.
     * 
	 * @return              	  Hashtable containing node names.
     * @throws Exception          Whatever was thrown by the trend creator.
	 */
	private Hashtable getNodeNamesFromDb() throws Exception
	{
		Hashtable result = new Hashtable();
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		// All rows of tm_nodes are read, not only sink nodes, so the wildcard covers every node.
		String query = "SELECT node FROM tm_nodes";
		
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall(query);
			rs = stmt.executeQuery();
			
			while (rs.next())
			{
				String node_name;
								
				node_name = rs.getString(1);
				
				result.put(node_name, node_name);
			}
			
			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			EventRecorder.recordEvent(e);
			// On a SQL failure the event is recorded and the rows read so far are returned; with
			// an empty result a wildcard trend monitors nothing.
			return (result);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}

		return (result);
	}    
	    
    /**
     * Gets the number of milliseconds form the configured time.
     * 
     * @return  number of milliseconds from trip threshold.
     */
    private long getMillis()
    {
        // The trip threshold is in minutes, e.g. 5 gives 300000 ms. The product is int, so values
        // above 35791 minutes overflow.
        int trip_threshold = getThreshold().getTripThreshold();
        
        return (trip_threshold * 60000);
    }
        
    
    /**
     * Report that no transactions were seen for an entity within the trip threshold.
     * 
     * @param   entity          Monitored entity.
     */
    private void reportThresholdTripped(Object entity)   
    { 
	    Object [] detail = new Object [] {String.valueOf(getThreshold().getTripThreshold()), 
	                                 	 ATrend.TrendGranularity.getString(getMonitoredEntities())};
	    AContext [] context = new AContext [] 
	                             {
								 	 new EntityContext(entity.toString()),
	                                 new ApplicationContext(App.getName()),
	                                 getAsContext()
	                             };   
	    
	    AEventRecord new_event = new TrendNoTransactionActivityTripped(context, detail);
	    
	    decorate(new_event, entity);
	    
	    EventRecorder.recordEvent(new_event);	   
    }
    
    
    /**
     * Report that the threshold has been successfully cleared.
	 *  
	 * @param   entity          Monitored entity.
     */
    private void reportThresholdCleared(Object entity) 
    {     	
        Object [] detail = new Object [] {ATrend.TrendGranularity.getString(getMonitoredEntities())};
        
        AContext [] context = new AContext [] 
                              {
                                  new EntityContext(entity.toString()),
                                  new ApplicationContext(App.getName()),
                                  getAsContext()
                              };
    
        AEventRecord new_event = new TrendNoTransactionActivityCleared(context, detail);
        
        decorate(new_event, entity);
        
        EventRecorder.recordEvent(new_event);
        
    }
    
        
    /**
     * Add a key into the event, based on the monitored entity type.
     */
    private void decorate(AEventRecord new_event, Object entity)
    {
        AContext context = null;
        
        
        // Only node granularity (1) is handled; any other granularity throws when an event is
        // reported.
        switch (getMonitoredEntities())
        {
	        case 1: // node
	            context = new NodeContext(entity.toString());
	            new_event.addContext(context);
	            break;
	            
	        default:
	            throw new XSoftwareFailure("Unrecognized id: " + getMonitoredEntities());
        }
    }

}
