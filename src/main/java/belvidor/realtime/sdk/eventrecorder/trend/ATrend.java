package belvidor.realtime.sdk.eventrecorder.trend;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.TrendContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Trend monitor.<br>
 * <br>
 * 
 * The core business of a Trend is specified in the {@link #processEvent}
 * method, which must be implemented in subclasses.
 */
public abstract class ATrend
{   
    /**
     * These fields are assigned only in init. Until init runs they are null, and
     * getEntitiesToMonitor would throw.
     */
    private AThreshold        threshold;
    private AMonitor          monitor;
    private AKeyExtractor     trend_granularity;
    private int               monitored_entities;
    private String            name;
    /**
     * Created on first use by getAsContext under the instance lock, so only one TrendContext is
     * ever built per trend.
     */
    private TrendContext      context; // lazy context

    
    /**
     * Initialise the trend.
     */
    public void init(String name, AThreshold  threshold, AMonitor  monitor, 
            AKeyExtractor trend_granularity, int monitored_entities) 
            throws Exception
    {
        this.name               = name;
        this.threshold          = threshold;
        this.monitor            = monitor;
        this.trend_granularity  = trend_granularity;
        this.monitored_entities = monitored_entities;
    }

    
    public String getName()
    {
        return name;
    }
    

    /**
     * Get the categories to register for.
     * 
     * @return array of <code>Class</code> objects representing the
     *         {@link AEventCategory} types
     */
    public abstract Class[] getCategories();

    /**
     * Get the events to support.
     * 
     * @return array of ints representing the numeric value id of the
     *         "trend limit tripped" event.
     */
    public abstract int[] getSupportEventIds();

    /**
     * Process an event.
     * 
     * @param event
     *                the event to process.
     * @throws NullPointerException
     *                 if <code>event</code> is <code>null</code>.
     */
    public abstract void processEvent(AEventRecord event);


    /**
     * Closes all open support events, then disposes of the trend.
     */
    public final void disposeInternal() throws Exception
    {
        closeAllOpenSupportEvents();
        dispose();
    }


    /**
     * to be overridden by subclasses.
     */
    public void dispose() {}


    /**
     * Returns all the entities (as keys) hidden within the event that should be
     * monitored by this Trend.
     * 
     * @return enumeration of entities to monitor.
     */
    protected Enumeration getEntitiesToMonitor(AEventRecord event)
    {
        // 1) first check against main monitor
        if (monitor.shouldUseEvent(event) == false)
        {
            return null;
        }
        
        Vector  result = new Vector(2);
        
        // 2) if ok, catalog entities found within event
        Enumeration  enumeration = trend_granularity.getKeys(event);
        // This throws a NullPointerException if the granularity extractor returns null.
        // ContextClassExtractor does that for a missing or aggregate context, unless the monitor
        // rejected the event first.
        while (enumeration.hasMoreElements())
        {
            Object  temp = enumeration.nextElement();
            
            // 3) use primary monitor on all these entities
            if (monitor.shouldUseEvent(temp))
            {
                result.addElement(temp);
            }
        }    
        return result.elements();
    }
    

    /**
     * Getter method.
     */
    protected AThreshold getThreshold()
    {
        return threshold;
    }
    
    
    /**
     * Getter method.
     */
    protected AMonitor getMonitor()
    {
        return monitor;
    }
    
    
    /**
     * Getter method.
     */
    protected AKeyExtractor getTrendGranularity()
    {
        return trend_granularity;
    }
       

    /**
     * Getter method.
     */
    public int getMonitoredEntities()
    {
        return monitored_entities;
    }
    
    
    public String toString()
    {
        // Calls getString, which throws for any granularity other than NODE.
        return new StringBuilder()
               .append(this.getClass().getName()).append("\n")
               .append("Monitor: ").append(monitor).append("\n")               
               .append("TrdGran: ").append(trend_granularity).append("\n")
               .append("Thrshld: ").append(threshold).append("\n")
               .append("MonEnty: ").append(TrendGranularity.getString(monitored_entities)).toString();
    }
    
    
    /**
     * Getter method.
     */
    protected synchronized AContext getAsContext()
    {
        if (context == null)
        {
            context = new TrendContext(this);
        }
        return context;
    }
    
    
    /**
     * All open TrendLimitTripped events ought to be closed.
     */
    public void closeAllOpenSupportEvents() throws Exception
    {
        // Nothing happens when there are no support event ids.
        Connection cn    = null;
        CallableStatement stmt  = null;
        
        int[] event_ids = getSupportEventIds();
        if (event_ids == null || event_ids.length == 0)
        {
            return;
        }
        
        try
        {
            cn = JdbcManager.getDefaultConnection();
            // Autocommit is on, so each execute takes effect on its own. A failure midway leaves
            // the earlier ids already closed.
            cn.setAutoCommit(true);
            
            stmt = cn.prepareCall(
                    "{call sf_supp_close_open_trend_evts (?,?)}");
            
            for (int i = 0; i < event_ids.length; i++)
            {
                // The procedure takes only the low word of each event id. Events are matched to
                // this application by App.getName().
                stmt.setInt   (1,    AEventRecord.getLowWord(event_ids[i]));
                stmt.setString(2,    App.getName());
                stmt.execute();
            }
            JdbcManager.commit(cn, stmt);
        }
        catch (SQLException e) // recorded, not rethrown
        {
            // SQL failures are recorded and swallowed so that disposal continues. Other exceptions
            // still propagate.
            EventRecorder.recordEvent(e);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }
    
    
    /**
     * Test for equality.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (!(obj instanceof ATrend))
        {
            return false;
        }
        
        ATrend other = (ATrend)obj;
        
        if ((name == null) ? (other.name != null) : (!name.equals(other.name)))
        {
            return false;
        }
        
        if (monitored_entities != other.monitored_entities)
        {
            return false;
        }

        if ((monitor == null) ? (other.monitor != null)
                : (!monitor.equals(other.monitor)))
        {
            return false;
        }
        
        if ((threshold == null) ? (other.threshold != null)
                : (!threshold.equals(other.threshold)))
        {
            return false;
        }
        
        if ((trend_granularity == null)
                ? (other.trend_granularity != null)
                : (!trend_granularity.equals(other.trend_granularity)))
        {
            return false;
        }
        
        return true;
    }
    

    /**
     * Create a hashcode
     */
    public int hashCode()
    {
        // Combines the fields with XOR, so equal fields cancel out; for example, identical hashes
        // from two fields give 0.
        int result = 0;
        
        result  =  (name  != null) ? name.hashCode() : 0;
        result ^= (threshold  != null) ? threshold.hashCode() : 0;
        result ^= (monitor  != null) ? monitor.hashCode() : 0;
        result ^= (trend_granularity  != null) 
                ? trend_granularity.hashCode() : 0;
        result ^= monitored_entities;
        
        return result;
    }
    
    
    public static class TrendGranularity
    {
        /**
         * When calculating the trend on a per node basis.
         */
        public static final int NODE        = 1;
        
        private TrendGranularity() {}

        
        /**
         * Getter method.
         * 
         * @param trend_granularity
         *            one of the constants defined in this class.
         * 
         * @return a human readable <code>String</code> representing
         *         <code>trend_granularity</code>.
         */
        public static String getString(int trend_granularity)
        {
            // Only NODE is defined. Any other value throws XInvalidParameter.
            switch (trend_granularity)
            {
                case NODE:
                    return "Node";

                default: throw new XInvalidParameter("getString", 
                        "trend_granularity", String.valueOf(trend_granularity));
            }
        }
    }    
}
