/*
 * Keeps the JDBC perfmon counters for one data source, optionally linked to a total instance that
 * sums or mirrors them across all data sources. Each update method returns early when this
 * instance is closed. Otherwise it passes the same change to the total instance, if one is set,
 * and then applies it to its own counter. Values such as active, idle and pool size are set by
 * pushing the difference between the new and old value into the total, so the total holds their
 * sum. Pool settings are copied into the total as they are.
 */
package belvidor.realtime.apps.scheduler;

import belvidor.realtime.apps.scheduler.perfmon.PerfDefns;
import belvidor.realtime.sdk.jdbc.IJdbcPerfMonInstance;
import belvidor.realtime.sdk.util.perfmon.ICounterFractional;
import belvidor.realtime.sdk.util.perfmon.ICounterNumeric;
import belvidor.realtime.sdk.util.perfmon.PerfObject;

/**
 * NOTE: Each JdbcPerfMonInstance object defines a perfmon instance of class JDBC.
 * The idea behind this is that we can create one instance per (users of the)
 * JDBC object and then when JDBC functions (from this object) are called, the
 * counters of the correct instance will be effected. So it doesn't matter
 * how many JDBC object's a particular user application has, it will effect
 * the counters for the users instance in the class JDBC.
 *
 */
class PerfMonJdbcInstance extends PerfMonInstance implements IJdbcPerfMonInstance
{
   // ---------------------------------------------------------------------------------
   // members
   // ---------------------------------------------------------------------------------
   private PerfMonJdbcInstance total_instance = null;
   
   // ---------------------------------------------------------------------------------
   // counters
   // ---------------------------------------------------------------------------------
   private ICounterNumeric active_connections = null; 
   private ICounterFractional average_call_duration = null; 
   private ICounterNumeric connection_commits_per_second = null; 
   private ICounterNumeric connection_expirations_per_second = null; 
   private ICounterNumeric connection_requests_per_second = null; 
   private ICounterNumeric connection_rollbacks_per_second = null; 
   private ICounterNumeric idle_connections = null; 
   private ICounterNumeric pool_initial_size = null; 
   private ICounterNumeric pool_maximum_size = null; 
   private ICounterNumeric pool_minimum_size = null; 
   private ICounterNumeric pool_maximum_idle_time = null; 
   private ICounterNumeric pool_size = null;

   
   // ---------------------------------------------------------------------------------
   // constructors
   // ---------------------------------------------------------------------------------
   PerfMonJdbcInstance(PerfObject jdbc_perf_object, String name)
   {
      // The manager builds the JDBC total instance with this constructor, so its total_instance
      // stays null and every update stops at it.
      this(jdbc_perf_object, null, name);
   }

   PerfMonJdbcInstance(PerfObject jdbc_perf_object, PerfMonJdbcInstance total_instance, String name)
   {
      super(jdbc_perf_object, name);
      
      // In dummy mode the constructor returns before the counters are fetched and before open, so
      // total_instance and all counter fields stay null.
      if (PerfMonManager.useDummyInstances()) { return;}
      
      // set total instance
      this.total_instance = total_instance;
     
      // setup defn counters
      active_connections = getNumericCounter(PerfDefns.JDBC_ACTIVE_CONNECTIONS);
      average_call_duration = getFractionalCounter(PerfDefns.JDBC_AVERAGE_CALL_DURATION);
      connection_commits_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_COMMITS_PER_SEC);
      connection_expirations_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_EXPIRATIONS_PER_SEC);
      connection_requests_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_REQUESTS_PER_SEC);
      connection_rollbacks_per_second = getNumericCounter(PerfDefns.JDBC_CONNECTION_ROLLBACKS_PER_SEC);
      idle_connections = getNumericCounter(PerfDefns.JDBC_IDLE_CONNECTIONS);
      pool_size = getNumericCounter(PerfDefns.JDBC_POOL_CURRENT_SIZE); 
      pool_initial_size = getNumericCounter(PerfDefns.JDBC_POOL_INITIAL_SIZE);
      pool_minimum_size = getNumericCounter(PerfDefns.JDBC_POOL_MINIMUM_SIZE);
      pool_maximum_size = getNumericCounter(PerfDefns.JDBC_POOL_MAXIMUM_SIZE);
      // All counters are fetched from the perf object before super.open() below is called.
      pool_maximum_idle_time = getNumericCounter(PerfDefns.JDBC_POOL_MAXIMUM_IDLE_TIME);
      
      // open this instance
      super.open();
   }
   
   // ---------------------------------------------------------------------------------
   // PerfMonInstance
   // ---------------------------------------------------------------------------------
   public void initializeCounterValues()
   {      
      // No JDBC counter needs a start value, so after the closed check nothing is done.
      if (isClosed()) { return;}
      
   }
   
   // ---------------------------------------------------------------------------------
   // IJdbcPerfMonInstance
   // ---------------------------------------------------------------------------------

   public synchronized void updateActiveConnections(int size)
   { 
      // The total instance is moved by the change of this data source's size, so it holds the sum
      // over the data sources.
      if (isClosed()) { return;}
      
      // The total moves by the difference from this source's old value. For example, if the total
      // is 10, this source was 4 and the new size is 6, the total is incremented by 2 to 12.
      if (total_instance != null)
      {
         total_instance.active_connections.increment(size - active_connections.getValue());
      }
      // This must come after the difference is computed, because getValue above has to read the
      // old value; in the other order the total would move by zero.
      active_connections.setValue(size);
   }

   public void incrementActiveConnections()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // The call repeats on the total, whose own total_instance is null, so the chain stops
         // after one level.
         total_instance.incrementActiveConnections();
      }
      active_connections.increment(1);
   }

   public void decrementActiveConnections()
   {
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.decrementActiveConnections();
      }
      active_connections.decrement(1);
   }

   public synchronized void updateAverageCallDuration(long elapsed_time)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // The total is fed every call duration from every data source, so its average covers
         // calls across all of them.
         total_instance.updateAverageCallDuration(elapsed_time);
      }
      // Each call adds its elapsed time to this source's fractional counter with the same second
      // argument used by the profiler instances.
      average_call_duration.increment(elapsed_time, 100);
   }

   public synchronized void updateConnectionCommits()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updateConnectionCommits();
      }
      // Each commit adds one to this source's counter and one to the total's counter.
      connection_commits_per_second.increment(1);
   }

   public synchronized void updateConnectionExpirations()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updateConnectionExpirations();
      }
      // Each expiration counts once here and once in the total.
      connection_expirations_per_second.increment(1);
   }

   public synchronized void updateConnectionRequests()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updateConnectionRequests();
      }
      // Each connection request counts once here and once in the total.
      connection_requests_per_second.increment(1);
   }

   public synchronized void updateConnectionRollbacks()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updateConnectionRollbacks();
      }
      // Each rollback counts once here and once in the total.
      connection_rollbacks_per_second.increment(1);
   }

   /**
    * As with the other set calls, the total is moved by the change of this data source's value.
    */
   public synchronized void updateIdleConnections(int size)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // This uses the same difference rule as updateActiveConnections. For example, an idle
         // count that goes from 3 to 1 lowers the total by 2.
         total_instance.idle_connections.increment(size - idle_connections.getValue());
      }
      idle_connections.setValue(size);
   }

   public void incrementIdleConnections()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // Single-step changes go through the total's own method, so the total also gets one step.
         total_instance.incrementIdleConnections();
      }
      idle_connections.increment(1);
   }

   public void decrementIdleConnections()
   {
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.decrementIdleConnections();
      }
      idle_connections.decrement(1);
   }

   public synchronized void updatePoolInitialSize(int size)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // Pool settings are not summed: the total is overwritten and shows the value last set by
         // any data source.
         total_instance.updatePoolInitialSize(size);
      }
      pool_initial_size.setValue(size);
   }

   public synchronized void updatePoolMaximumIdleTime(long maximum_idle_time)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updatePoolMaximumIdleTime(maximum_idle_time);
      }
      // The maximum idle time is a long and is copied into the total as is, like the other pool
      // settings.
      pool_maximum_idle_time.setValue(maximum_idle_time);
   }

   public synchronized void updatePoolMaximumSize(int size)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updatePoolMaximumSize(size);
      }
      // The maximum size is overwritten in the total, not added to it.
      pool_maximum_size.setValue(size);
   }

   public synchronized void updatePoolMinimumSize(int size)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.updatePoolMinimumSize(size);
      }
      // The minimum size is overwritten in the total, not added to it.
      pool_minimum_size.setValue(size);
   }

   public synchronized void updatePoolSize(int size)
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // The current pool size is summed in the total through the difference. For example,
         // growing from 5 to 8 adds 3 to the total.
         total_instance.pool_size.increment(size - pool_size.getValue());
      }
      // The value is set only after the difference has used the old size.
      pool_size.setValue(size);
   }

   public void incrementPoolSize()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         // Each single step is applied to the total first and then here, which keeps the total
         // equal to the sum of what the sources have added.
         total_instance.incrementPoolSize();
      }
      pool_size.increment(1);
   }

   public void decrementPoolSize()
   { 
      if (isClosed()) { return;}
      
      if (total_instance != null)
      {
         total_instance.decrementPoolSize();
      }
      // Decrementing mirrors incrementPoolSize: the total drops by one along with this source.
      pool_size.decrement(1);
   }

}
