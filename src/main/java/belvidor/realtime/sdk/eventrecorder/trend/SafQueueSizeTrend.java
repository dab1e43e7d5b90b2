package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvidor.realtime.apps.tranmgr.perfmon.PerfDefns;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.categories.Initialization;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.events.TrendSafqSizeThresholdCleared;
import belvidor.realtime.sdk.eventrecorder.events.TrendSafqSizeThresholdTripped;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfInstance;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * This trend is repsonsible for retrieving SAFQ values for all sink nodes
 * and reporting whether any of them exceed a particular threshold for any 
 * consecutive time.
 */
public class SafQueueSizeTrend extends ATrend 
{
    //============================================================================
    // Private Members.    
    //============================================================================
	/** Node names. This will depend if trend is wildcarded on node, or if nodes
	 * have been explicitly entered. */
	private String [] node_names = null; 
	
	
	/** The counters, keyed by node name. */
	private Hashtable nodes = new Hashtable();
	
	
	/** Thread used to sample perf counter. */
	private SamplingThread sampling_thread; 
	
    //============================================================================
    // Constants.    
    //============================================================================	
    private static final Class CATEGORIES [] = new Class []
    {
        Initialization.class 
    };

    
    /**
     * These are compared against event ids, so the values must match the recorder's ids exactly.
     */
    private static final int EVENT_IDS [] = new int []
    { 
        -2147476642 
    };


    /**
     * The sampling period in milliseconds; the calculation interval is divided by it to get a
     * sample count.
     */
    private static final int SAMPLING_DELAY = 1000;

    
    //============================================================================
    // Constructors.    
    //============================================================================

    /**
     * Constructs a <code>SafQueueSizeTrend</code> object.
     */
    public SafQueueSizeTrend()
    {
        // This repeats the field initializer, so the map is simply empty at construction.
        nodes = new Hashtable(); 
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
		// Counters exist only for the names found here; update relies on that, since getCounter
		// returns null for any other name.
		super.init(name, threshold, monitor, trend_granularity, monitored_entities);
		
		node_names = getNodeNames();		
		
		for (int i = 0; i < node_names.length; i++)
		{
			addCounter(node_names[i]);
		}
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
        return EVENT_IDS;
    }
	
    
    /**
     * Stops the sampling thread, if any.
     */
	public void dispose()
	{
	    if (sampling_thread != null)
	    {
	        sampling_thread.dispose();
	    }
	}

	
	/**
     * @see belvidor.realtime.sdk.eventrecorder.trend.ATrend#processEvent(AEventRecord)
	 */
    public void processEvent(AEventRecord event)
    {
        // (re)start sampling once the transaction manager is ready.
        if (event.getEventId() == 1073741851)
        {
            if (sampling_thread != null)
            {
                sampling_thread.dispose();
            }
            
            sampling_thread = new SamplingThread(node_names);
	        sampling_thread.start();
        }
    }

    
	//============================================================================
    // Private Methods.    
    //============================================================================	
	private void update(String node_name, int safq_size)
	{
	    if (getThreshold().isDisabled())
	    {
	        return;
	    }
	    
	    Counter counter = getCounter(node_name);
	    
		if (counter.is_tripped)
		{
		    // check if consecutive threshold value below clear threshold
		    if (safq_size <= getThreshold().getClearThreshold())
		    {
		        // check that value has been below clear threshold for required consecutive period. 
				if (++counter.consecutive >= getThreshold().getCalculationInterval() / SAMPLING_DELAY)
		        {
		            // threshold has successfully been cleared; report & update counter status. 
		            reportThresholdCleared(node_name, getThreshold().getClearThreshold(), counter.consecutive);
		            counter.is_tripped = false;
		            counter.consecutive = 0;
		        }
		    }
		    else
		    {
		        // One sample above the clear threshold restarts the count, so the condition must
		        // hold without a break.
		        counter.consecutive = 0;
		    }
		}
		else
		{
			// check if consecutive threshold value above trip threshold.
			if (safq_size >= getThreshold().getTripThreshold())
		    {
			    // check that value has been above trip time for required consecutive period. 
				if (++counter.consecutive >= (getThreshold().getCalculationInterval() / SAMPLING_DELAY))
		        {
		            // threshold has successfully been tripped; report & update counter status. 
		            reportThresholdTripped(node_name, getThreshold().getTripThreshold(), counter.consecutive);				
		            counter.is_tripped = true;
		            // The count restarts after a state change, so clearing needs its own full run
		            // of samples.
		            counter.consecutive = 0;
		        }
		    }
		    else
		    {
		        counter.consecutive = 0;
		    }
		}
	}
		
	
	/**
	 * Get node names. If monitoring all, then get all sink node names from data table.
	 * If monitoring specific nodes, only those found in the data table are used. 
	 * 
	 * @return	string array ocntaining the various node names. 
	 * 
	 * @throws Exception	whatever thrown by trend creator.
	 */
	private String [] getNodeNames() throws Exception
	{
		Vector result = new Vector();
		Vector sink_nodes = getNodeNamesFromDb();
		boolean wild_carded_on_node = false;
		// Only type 1 entities count. A null name means every node, which wins over any explicit
		// names.
		Enumeration enumeration = getMonitor().getMonitoredEntities();
		
		while (enumeration.hasMoreElements())
		{
			AMonitor.EntityInfo temp = (AMonitor.EntityInfo)enumeration.nextElement();
			
			if (temp.type == 1) // node
			{
				if (temp.name == null)
				{
					wild_carded_on_node = true;					
				}
				else
				{
					// Named nodes missing from tm_sink_nodes are dropped silently, so a misspelt
					// node is never monitored.
					if (sink_nodes.contains(temp.name))
					{
						result.addElement(temp.name);
					}
				}
			}
			
			if (wild_carded_on_node)
			{
				break;
			}
		}
		
		if (wild_carded_on_node)
		{
			result = sink_nodes;
		}
		
		String [] node_names = new String[result.size()];
		
		result.copyInto(node_names);					
		
		return (node_names);
	}
    

    /**
     * Report that threshold has been tripped.
     *  
     * @param   entity          Monitored entity.
     * @param   size            The threshold that specifies that a threshold condition 
     *                          has existed.
     * @param   time            Number of consecutive samples for which the condition held.
     */
    private void reportThresholdTripped(String entity, int size, int time) 
    {   
        String [] detail = new String [] {ATrend.TrendGranularity.getString(getMonitoredEntities()),
                                           String.valueOf(size), 
                                           String.valueOf(time)};
        AContext [] context = new AContext [] 
                              {
                                  new NodeContext(entity),
                                  new EntityContext(entity),
                                  new ApplicationContext(App.getName()),
                                  getAsContext() 
                              };   

        AEventRecord new_event = new TrendSafqSizeThresholdTripped(context, detail);

        EventRecorder.recordEvent(new_event);	   
    }    
    
    
    /**
     * Report that the threshold has been successfully cleared.
     *  
     * @param   entity  Monitored entity.
     */
    private void reportThresholdCleared(String entity, int size, int time) 
    {     	
        Object [] detail = new Object [] {ATrend.TrendGranularity.getString(getMonitoredEntities()),
                                          String.valueOf(size),
                                          String.valueOf(time)};

        AContext [] context = new AContext [] 
                              {
                                  new ApplicationContext(App.getName()),
                                  new EntityContext(entity),
                                  new NodeContext(entity),
                                  getAsContext() 
                              };
    
        AEventRecord new_event = new TrendSafqSizeThresholdCleared(context, detail);
        
        EventRecorder.recordEvent(new_event);
        
    }
    
    
	/**
	 * Read all node names from tm_sink_nodes table.
	 * 
	 * @return              	  Vector containing node names.
	 * @throws Exception          Whatever was thrown by the trend creator.
	 */
	private Vector getNodeNamesFromDb() throws Exception
	{
		Vector result = new Vector();
		String query1 = "SELECT node FROM tm_sink_nodes";
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery(query1);
			
			while (rs.next())
			{
				String sink_node_name;
								
				sink_node_name = rs.getString(1);
				
				result.addElement(sink_node_name);
			}
			
			JdbcManager.commit(cn, stmt);
		}
		catch (SQLException e)
		{
			EventRecorder.recordEvent(e);
			
			// On a SQL failure the rows read so far are returned and the trend goes on with fewer
			// nodes.
			return (result);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt);
		}
		
		return (result);
	}    
	
	
	private void addCounter(String node_name)
	{
		nodes.put(node_name, new Counter());
	}
	
	
	/**
	 * Retrieve the counter associated with the entity that is passed in.
	 */
	private Counter getCounter(String node_name)
	{
		return ((Counter)nodes.get(node_name));
	}
	

	//============================================================================
    // Other Private Classes.    
    //============================================================================
	private class Counter
    {
         private boolean is_tripped = false;
        
         private int consecutive; 
    }

    
    /** Thread used to monitor perf counter. */
	private class SamplingThread extends Thread
	{
	    //========================================================================
	    // Private members.
	    //========================================================================
	    /** Names of sink nodes. */
	    private String [] node_names;
	    
	    
	    /** Cached perf counters. */
	    private ICounterNumeric [] perf_counters;
	    
	    
	    /** Value used to indicate that this thread can exit. */
	    private boolean done = false;
	    
	    
	    //========================================================================
	    // Constructors.    
	    //========================================================================
		SamplingThread(String [] node_names)
		{
		    this.node_names = node_names;
		    
		    // Daemon, so this thread does not keep the process alive.
		    setName("SAFQ Size Trend [" + SafQueueSizeTrend.this.getName() + "] Sampling Thread");
		    setDaemon(true);
		}
		
		
		private void cachePerfCounters()
		{
		    perf_counters = new ICounterNumeric[node_names.length];
		    
		    for (int i = 0; i < node_names.length; i++)
		    {
		        // Counters are created once and read each cycle; a node added later is not sampled
		        // until the trend is re-created.
		        PerfObject po = PerfDefns.getObject(PerfDefns.PRFOBJ_TRANMGR_SINK_NODES);
		        PerfInstance pi = po.createInstance(node_names[i]);
		        ICounterNumeric pc = (ICounterNumeric)pi.getCounter(PerfDefns.SNK_SAFQ_SIZE);
		        
		        perf_counters[i] = pc;
		    }
		}
		
		
		/**
		 * @see java.lang.Thread#run()
		 */
        public void run()
        {
            try
            {
                // The first wait comes before the counters are cached. If caching fails, the event
                // is recorded and the thread ends, so this trend never samples again.
                Thread.sleep(SAMPLING_DELAY);
                cachePerfCounters();
            }
            catch (Throwable x)
            {
                EventRecorder.recordEvent(x);
                return;
            }
            
            while (!done)
            {
	            // While disabled, counts are not advanced and not reset, so they carry on
	            // unchanged when the threshold is enabled again.
	            if (!getThreshold().isDisabled())
		        {
	                for (int i = 0; i < node_names.length; i++)
	                {
				        // The counter value is cast to int, so larger values are truncated.
				        update(node_names[i], (int)perf_counters[i].getValue());
	                }
		        }                
                
                try
                {
                    Thread.sleep(SAMPLING_DELAY);
                }
                catch (InterruptedException ignore)
                {
                }
            }
        }
        
        
        /**
         * Disposes of the thread.
         */
        public void dispose()
        {
            // done is not volatile and the thread checks it only after each sleep, so stopping can
            // take at least one sampling period.
            done = true;
        }
	}
}
