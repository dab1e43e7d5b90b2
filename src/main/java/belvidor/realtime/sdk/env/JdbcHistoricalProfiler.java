package belvidor.realtime.sdk.env;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.TransparentCallableStatementProxy;
import belvidor.realtime.sdk.jdbc.TransparentConnectionProxy;
import belvidor.realtime.sdk.jdbc.TransparentPreparedStatementProxy;
import belvidor.realtime.sdk.jdbc.TransparentStatementProxy;
import belvidor.realtime.sdk.util.CollectionRegistry;
import belvidor.realtime.sdk.util.IConnectionProxyFactory;
import belvidor.realtime.sdk.util.SnapshotEnumerator;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.convert.Pack;

/** 
* The class maintains a sampling of the time it takes to execute 
* sql queries on the database. The sampling is done for a fixed time window.  
* One can ask for maximum or average statistics based on the samples 
* collected thus far.  
* 
*/
class JdbcHistoricalProfiler implements IConnectionProxyFactory, Timer.ICallbackUser {

    /**
    * Milliseconds to keep history
    * 
    * Minimum: 10 minutes
    */
    private final static int WINDOW_SIZE = Math.max(10 * 60 * 1000, Integer.getInteger("belvidor.env.sql_profiler_window", 1 * 60 * 60 * 1000).intValue());

    /** 
    * The maximum number of different sql queries to keep track of.
    * The point of this is to prevent the keys in the hashtable from growing without 
    * bounds.  If this were to happen, one would have a classic memory leak.
    * 
    * Minimum: > 0
    */
    private final static int MAX_SQL_QUERIES = Integer.getInteger("belvidor.env.sql_profiler_max_queries", 100 ).intValue();

    /**
    * Milliseconds to store in each bucket. 
    * This is the interval for which you assign the sampling to.
    * 
    * Minimum: 30 seconds
    */
    private final static int GRANULARITY = Math.max(30 * 1000, Integer.getInteger("belvidor.env.sql_profiler_granularity", 1 * 60 * 1000).intValue());

    /**
    * For toString, trim the sql command statement to this many characters
    * 
    * Minimum: ~10
    */
    private final static int TRIM_SQL_TO = 80;

    /** 
    * The AppProcessor object that holds this profiler. 
    */
    private AppProcessor app_processor; 

    /**
    * A hash table of Statistics objects. 
    * 
    * The keys are the sql strings as they were prepared or executed, so 
    * you can differentiate between the different sql queries. 
    *
    */
    private Hashtable query_stats_map = new Hashtable();

    /** 
    * The period of time to log statistics. 
    * 
    * Value of -1 indicates that logging has never been enabled.
    *
    * Units: milliseconds
    */
    private long log_period = -1;

    /**
    * Name of file to log statistics
    */
    private String log_file = null;

    /** 
    * Timer object
    */
    private Timer log_timer = null;

    /**
    * Constructor
    * 
    * Registers itself with JdbcManager.registerConnectionProxyFactory, which allows
    * you to get called whenever a new connection object is established, or pooled.
    * 
    * Register the "query_stats_map" hash table with CollectionRegistry,
    * so it can be seen as a managed attribute
    */
    public JdbcHistoricalProfiler(AppProcessor app_processor) throws java.sql.SQLException  {
        super();
        this.app_processor = app_processor;
        // Registering this object means that every connection handed out afterward is wrapped
        // through newProxy.
        JdbcManager.registerConnectionProxyFactory(this);
        // The map is exposed through CollectionRegistry under this name, so it can be viewed as a
        // managed attribute.
        CollectionRegistry.getInstance().registerDictionary("JdbcHistoricalProfiler.query_stats_map", query_stats_map);
    }

    /** 
    * belvidor.realtime.sdk.util.IConnectionProxyFactory implementation method.  
    * Wraps the given connection in a timing proxy. 
    */
    public java.sql.Connection newProxy(java.sql.Connection cn) {
        return (this.new TimingConnectionProxy(cn));
    }

    /**
    * Enable logging of statistics to the log file
    * 
    * This method creates a timer and schedules it to go off every specified period
    */
    public synchronized void enableLogging(String filename, long period) {

        // Any running timer is stopped before it is replaced, so that only one timer at a time
        // drives callbacks to this object.
        if (this.log_timer != null) {
            this.log_timer.stop();
            this.log_timer = null;
        }

        this.log_file = filename;
        this.log_period = period;

        // The file name is also passed as the timer's user reference. It is given back to
        // processCallbackTimerExpired.
        this.log_timer = new Timer(this, period, filename);
    }

    /**
    * Disable logging
    */
    public synchronized void disableLogging() {

        // Returning early keeps log_file and log_period as they were, so the getters still report
        // the last settings after logging stops.
        if (!isLogging()) {
            return;
        }

        if (this.log_timer != null) {
            this.log_timer.stop();
            this.log_timer = null;
        }
    }

    /**
    * Returns the milliseconds to keep history
    *
    * @return length of the window of time being looked at (ending on the current time)
    */
    public int getWindowSize() {
        return (WINDOW_SIZE);
    }

    /** 
    * Gets the maximum number of different sql queries to keep track of 
    *
    * @return maximum number of different sql queries that can be stored in this profiler
    */ 
    public int getMaximumSqlQueries() {
        return (MAX_SQL_QUERIES);
    }

    /** 
    * Gets the granularity of bucket start times. The time required 
    * to accumulate history for a given time bucket 
    * This is the interval for which you assign the sampling to.
    * 
    * @return the milliseconds covered by a single time bucket
    */
    public int getGranularity() {
        return (GRANULARITY);
    }

    /**
    * Returns the period of time to log statistics
    * 
    * Value of -1 indicates that logging has never been enabled.
    *
    * @return the period of time to log statistics
    */
    public synchronized long getLoggingPeriod() {
        return (this.log_period);
    }

    /** 
    * Returns the name of file to log statistics
    *
    * @return the name of file to log statistics
    */
    public synchronized String getLogFileName() {
        return (this.log_file);
    }

    /**
    * Returns true if the log timer isn't null
    *
    * @return true indicating if the log timer is non-null
    */
    public synchronized boolean isLogging() {
        return (this.log_timer != null);
    }

    /** 
    * from Timer.ICallbackUser interface
    *
    * @param user_ref the user specific object passed into JdbcHistoricalProfiler when creating the Timer in JdbcHistoricalProfiler.enableLogging method
    */
    public synchronized void processCallbackTimerExpired(Object user_ref) {
        logStatistics(this.log_file);
        // The timer is re-armed only while logging is still on. The code treats each Timer as
        // firing once, so a new Timer is created for every period.
        if (this.log_timer != null) {
            this.log_timer = new Timer(this, this.log_period, this.log_file);
        }
    }

    /** 
    * Log statistics to a physical file
    *
    * @param filename the name of the file to eventually log the recorded statistics
    */ 
    public synchronized void logStatistics(String filename) {
        try {
            // The file is opened in append mode, so each logging period adds a block after the
            // earlier ones.
            PrintWriter pw = new PrintWriter(new FileOutputStream(filename, true));

            pw.println(Pack.resize("-----[ Statistics at " + new java.util.Date() + " ]", 70, '-', true));
            pw.println(this.toDelimitedString(System.lineSeparator(), false, false));
            pw.println(Pack.resize("", 70, '-', true));
            pw.flush();

            pw.close();
        }
        catch (Throwable t) {
        }
    }

    /** 
    * Prints the query statistics table as a string
    * 
    * @param delimiter the characters used to delimit statistics
    * @param ascending ascending order of average duration
    * @param trim_sql trim each sql string to TRIM_SQL_TO characters
    *
    * @return A string that represents the query statistics table 
    * which summarizes the performance of executing sql queries via this JDBC connection proxy
    */
    public String toDelimitedString(String delimiter, boolean ascending, boolean trim_sql) {
        String tmp_str;
        int tmp_int = 0;
        int idx = 0;
        int[] avg_times = null;
        String[] descriptions = null;
        StringBuffer sb = new StringBuffer();

        // The table is locked while the arrays are filled, so its size cannot change between
        // sizing the arrays and walking the keys.
        synchronized (this.query_stats_map) {
            // Expired entries are flushed first, so the arrays sized just below match the entries
            // that remain, and statements whose window has expired are not reported.
            flushEmptyStats();

            if (!this.query_stats_map.isEmpty()) {
                avg_times = new int[this.query_stats_map.size()];
                descriptions = new String[avg_times.length];

                for (Enumeration e = this.query_stats_map.keys(); e.hasMoreElements(); ) {   
                    String sql = (String)e.nextElement();
                    Statistics stats = (Statistics)this.query_stats_map.get(sql);
                    stats.recompute();

                    String sql_trimmed = sql;
                    if (trim_sql && sql.length() > TRIM_SQL_TO) {
                        // The trimmed text is TRIM_SQL_TO - 3 characters plus "...", which is
                        // exactly TRIM_SQL_TO characters. For example, a 200-character statement
                        // becomes 77 characters followed by "...".
                        sql_trimmed = sql_trimmed.substring(0,TRIM_SQL_TO-3) + "...";
                    }

                    descriptions[idx] = stats + ": [" + sql_trimmed + "]";
                    avg_times[idx] = stats.getAvgCallDuration();
                    idx ++;
                }
            }
        }

        if (descriptions != null) {

            /** sort by the average in the requested order **/
            for (int asc=avg_times.length-1; asc >= 0; asc--) {
                for (int a=0; a < asc; a++) {
                    if (
                        (ascending == false && avg_times[a] < avg_times[a+1]) ||
                        (ascending == true  && avg_times[a] > avg_times[a+1]) ) {
           
                        tmp_int = avg_times[a];
                        avg_times[a] = avg_times[a+1];
                        avg_times[a+1] = tmp_int;

                        tmp_str = descriptions[a];
                        descriptions[a] = descriptions[a+1];
                        descriptions[a+1] = tmp_str;
                    }
                }
            }

            // The first entry is written without a delimiter in front, so delimiters appear only
            // between entries.
            sb.append(descriptions[0]);
            for (int a=1; a < descriptions.length; a++) {
                sb.append(delimiter);
                sb.append(descriptions[a]);
            }
        }
        else { 
            sb.append("Profiling statistics are empty");
        }

        return (sb.toString());
    }

    /** 
    * This method is called whenever a sql statement is executed.  The method
    * is responsible for updating the statistics information for that particular
    * sql query.  If this happens to be the first time the sql query has been
    * called, a new Statistics object is created for that query.
    *
    * @param sql the sql string
    * @param elapsed_time the millisecond duration of the invocation of the sql query
    */
    private void recordDuration(String sql, int elapsed_time) {

        // Every execution is reported to app_processor, including executions that are not stored
        // here because the query cap has been reached.
        this.app_processor.updateAverageJdbcCallDuration(elapsed_time);

        synchronized (this.query_stats_map) {
            Statistics stats = (Statistics)this.query_stats_map.get(sql);
            if (stats == null ) {
                // Once MAX_SQL_QUERIES distinct statements are being tracked, samples for a new
                // statement are dropped rather than stored. Room opens up only after
                // flushEmptyStats removes an entry whose window has expired. The duration above
                // has already been counted by app_processor whether or not it is stored here.
                if (this.query_stats_map.size() < MAX_SQL_QUERIES) {
                    stats = this.new Statistics();
                    this.query_stats_map.put(sql, stats);
                    stats.addStatistic(elapsed_time);
                }
            }
            else {
                stats.addStatistic(elapsed_time);
            }

            // Expired entries are swept after every recorded sample. This frees slots under the
            // MAX_SQL_QUERIES cap, so newer statements can be tracked.
            flushEmptyStats();
        }
    }

    /** 
    * Remove all sql entries which has a corresponding Statistics object that is empty. 
    * 
    * A Statistics object is empty when nothing has been recorded for it within 
    * the window.  If the object is empty, then it's time to remove it from the 
    * hash table. 
    */
    private void flushEmptyStats() {
        synchronized (this.query_stats_map) {   
            // The enumeration runs over a snapshot of the keys, which allows remove() to be called
            // on the table inside the loop.
            for (SnapshotEnumerator e=new SnapshotEnumerator(this.query_stats_map,true); e.hasMoreElements(); ) {   
                String sql = (String)e.nextElement();
                // Keys pulled from the snapshot are checked for null before use.
                if (sql != null) {
                    Statistics stats = (Statistics)this.query_stats_map.get(sql);
                    if (stats.isEmpty()) {
                        this.query_stats_map.remove(sql);
                    }
                }
            }
        }
    }
 
    //////////////////////////////////////////////////////////////////////////////////////////
    // Nested classes
    //////////////////////////////////////////////////////////////////////////////////////////
    /**
    * Collects data based on duration of sql in milliseconds
    */
    private class Statistics {

        /**
        * Circular buffer storage for the last WINDOW_SIZE milliseconds 
        * which records the invocation durations of a particular sql query
        */
        private CircularBuffer history = new CircularBuffer();

        /** statistics **/
        private int call_count;
        private int max_call_duration;
        private int avg_call_duration;

        /** 
        * Instructs the underlying circular buffer to record a given value
        * to the its currently accumulated history
        * 
        * @param elapsed_time The value you want to add to the current history
        */
        public void addStatistic(int elapsed_time) {
            this.history.record(elapsed_time);
        }

        /** 
        * Return true if the circular buffer has timed out and is
        * now considered dead
        * 
        * @return true indicating if the history recorded is going to be discarded soon depending on the window size of the JdbcHistoricalProfiler
        */
        public boolean isEmpty() {
            return (this.history.isEmpty());
        }

        /** 
        * Returns a string that presents the statistics thus far
        *        
        * @return a print ready string delimited with naming counts, durations, window_size, max_sql_query, and bucket counts
        */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Count=");
            sb.append(this.call_count);
            sb.append(", Max=");
            sb.append(this.max_call_duration);
            sb.append("ms, Avg=");
            sb.append(this.avg_call_duration);
            sb.append("ms");
            sb.append(", Window size = " + WINDOW_SIZE);
            sb.append("ms");
            sb.append(", Maximum sql queries = " + MAX_SQL_QUERIES);
            sb.append(", Buckets = " + this.history.getNumberOfBuckets());
            return (sb.toString());
        }

        /** 
        * Returns the recomputed average sql query duration
        * @return the average duration associated with this sql query 
        */
        public int getAvgCallDuration() {
            return this.avg_call_duration; 
        }

        /** 
        * Recomputes all aggregate statistics, maximum, count, and average, for 
        * this sql query from the history within the window size. 
        * The current state of the aggregate statistics are stored in this object.
        */
        public void recompute() {
            int total = 0;
            // The maximum starts at -1, so if no bucket falls inside the window the reported Max
            // is -1 together with Count=0.
            this.max_call_duration = -1;
            this.call_count = 0;

            Bucket[] buckets = this.history.getBuckets();
            long window_boundary = System.currentTimeMillis() - WINDOW_SIZE;

            for (int a=0; a < buckets.length; a++) {
                Bucket bucket = buckets[a];
                // Only buckets that started within the last WINDOW_SIZE milliseconds count. With a
                // 1-hour window evaluated at time T, a bucket started at T - 3,600,001 is skipped.
                // Buckets that were never used have start time 0 and are skipped as well.
                if (bucket.start_time_millis > window_boundary) {
                    total += bucket.total;
                    this.call_count += bucket.count;
                    if (bucket.max > this.max_call_duration) {
                        this.max_call_duration = bucket.max;
                    }
                }
            }

            if (this.call_count != 0 ) {
                // This is integer division, so the average is truncated. For example, a total of
                // 10 ms over 3 calls gives an average of 3 ms.
                this.avg_call_duration = total / this.call_count;
            }
            else {
                this.avg_call_duration = 0;
            }
        }
    }

    /**
    * Connection proxy that wraps every statement it creates 
    * in a timing proxy
    */
    public class TimingConnectionProxy extends TransparentConnectionProxy {
        private java.sql.Connection cn = null;

        /** 
        * Constructor
        */
        TimingConnectionProxy(java.sql.Connection cn) {
        super(cn);
        // The raw connection is kept so the overrides can create statements on it directly. Each
        // statement is then wrapped in a timing proxy.
        this.cn = cn; /** save this in order to be able to override methods in the java.sql.Connection **/
    }

    public Statement createStatement() throws java.sql.SQLException { 
        return (new TimingStatementProxy(this.cn.createStatement())); 
    }
    public java.sql.CallableStatement prepareCall(String sql) throws java.sql.SQLException { 
        // The SQL text is stored with the callable statement, because its execute methods take no
        // SQL argument. The samples are keyed by this text.
        return(new TimingCallableStatementProxy(this.cn.prepareCall(sql), sql)); 
    }
    public java.sql.PreparedStatement prepareStatement(String sql) throws java.sql.SQLException { 
        return(new TimingPreparedStatementProxy(this.cn.prepareStatement(sql), sql)); 
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException { 
        return (new TimingStatementProxy(this.cn.createStatement(resultSetType, resultSetConcurrency))); 
    }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException { 
        return (new TimingStatementProxy(this.cn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability))); 
    }
    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException { 
        return(new TimingCallableStatementProxy(this.cn.prepareCall(sql, resultSetType, resultSetConcurrency), sql)); 
    }
    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException { 
        return(new TimingCallableStatementProxy(this.cn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql)); 
    }
    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        return(new TimingPreparedStatementProxy(this.cn.prepareStatement(sql, autoGeneratedKeys), sql)); 
    }
    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException { 
        return(new TimingPreparedStatementProxy(this.cn.prepareStatement(sql, resultSetType, resultSetConcurrency), sql)); 
    }
    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException { 
        return(new TimingPreparedStatementProxy(this.cn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql)); 
    }	
    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        return(new TimingPreparedStatementProxy(this.cn.prepareStatement(sql, columnIndexes), sql)); 
    }
    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws java.sql.SQLException { 
        return(new TimingPreparedStatementProxy(this.cn.prepareStatement(sql, columnNames), sql)); 
    }
}

//////////////////////////////////////////////////////////////////////////////////////////
// Nested class
//////////////////////////////////////////////////////////////////////////////////////////
/**
* Timing wrapper around PreparedStatement methods
*/
public class TimingPreparedStatementProxy extends TransparentPreparedStatementProxy {
   
    private PreparedStatement stmt = null;
    private String prepared_sql; 

    public TimingPreparedStatementProxy(PreparedStatement stmt, String prepared_sql) {
        super(stmt);
        this.stmt = stmt;
        this.prepared_sql = prepared_sql;
    }

    public boolean execute() throws java.sql.SQLException {  
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute());
        }
        finally {
            // The duration is recorded in finally, so failed executions are timed too. The cast to
            // int overflows only for a call lasting longer than about 24 days.
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public java.sql.ResultSet executeQuery() throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeQuery());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate() throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int[] executeBatch() throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeBatch());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }

    /**
     * Even though SQL is passed in here, the sample is filed under the prepared SQL text and not
     * under the argument.
     */
    public int executeUpdate(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, autoGeneratedKeys));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, autoGeneratedKeys));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, columnIndexes));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, columnIndexes));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, String[] columnNames) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, columnNames));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, String[] columnNames) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, columnNames));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }

    public ResultSet executeQuery(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
       try {
            return (this.stmt.executeQuery(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
}

//////////////////////////////////////////////////////////////////////////////////////////
// Nested classes
//////////////////////////////////////////////////////////////////////////////////////////
/**
* Timing wrapper around Statement methods
*/
public class TimingStatementProxy extends TransparentStatementProxy {
   
    private Statement stmt = null;

    public TimingStatementProxy(Statement stmt) {
        super(stmt);
        this.stmt = stmt;
    }

    public int executeUpdate(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql));
        }
        finally {
            // Plain statements have no prepared text, so each distinct SQL string passed in
            // becomes its own key. Each key counts toward MAX_SQL_QUERIES.
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, autoGeneratedKeys));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, autoGeneratedKeys));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, columnIndexes));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, columnIndexes));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, String[] columnNames) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, columnNames));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, String[] columnNames) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, columnNames));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public ResultSet executeQuery(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeQuery(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
}

//////////////////////////////////////////////////////////////////////////////////////////
// Nested classes
//////////////////////////////////////////////////////////////////////////////////////////
/**
* Timing wrapper around CallableStatement methods
*/
public class TimingCallableStatementProxy extends TransparentCallableStatementProxy {
   
    private CallableStatement stmt = null;
    private String prepared_sql; 

    public TimingCallableStatementProxy(CallableStatement stmt, String prepared_sql) {
        super(stmt);
        this.stmt = stmt;
        this.prepared_sql = prepared_sql;
    }

    public boolean execute() throws java.sql.SQLException {  
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public java.sql.ResultSet executeQuery() throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeQuery());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate() throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int[] executeBatch() throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeBatch());
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }

    public int executeUpdate(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, autoGeneratedKeys));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, int autoGeneratedKeys) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, autoGeneratedKeys));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, columnIndexes));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, int[] columnIndexes) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, columnIndexes));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public int executeUpdate(String sql, String[] columnNames) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeUpdate(sql, columnNames));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public boolean execute(String sql, String[] columnNames) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.execute(sql, columnNames));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
    public ResultSet executeQuery(String sql) throws java.sql.SQLException { 
        long now = System.currentTimeMillis();
        try {
            return (this.stmt.executeQuery(sql));
        }
        finally {
            JdbcHistoricalProfiler.this.recordDuration(this.prepared_sql , (int)(System.currentTimeMillis() - now)); 
        }
    }
}

//////////////////////////////////////////////////////////////////////////////////////////
// Private nested classes
//////////////////////////////////////////////////////////////////////////////////////////
/**
* A wrapper for circular buffer of time buckets
*/
private class CircularBuffer {

    /**
    * Collection of buckets which collect the history of a sql query over a fixed time period
    */
    private Bucket[] buckets;

    /**
    * Number of buckets in the circular buffer  
    *
    * Calculated as WINDOW_SIZE / GRANULARITY.
    */
    private int number_of_buckets = WINDOW_SIZE / GRANULARITY;

    /**
    * Index of the current time bucket
    */
    private int current_bucket_index;

    /** 
    * milliseconds to store in each bucket. 
    * This is the interval for which you assign the sampling to.
    */
    private int granularity = GRANULARITY;

    /** 
    * Last time a bucket was updated
    */
    private long last_bucket_update;

    /** 
    * Constructor
    */
    public CircularBuffer() {
        super();

        // Integer division can give zero. A window of 600,000 ms with a granularity of 1,200,000
        // ms gives 0 buckets, so this falls back to 60 one-minute buckets. Without the fallback
        // the buckets array would be empty and indexing it would fail.
        if (this.number_of_buckets < 1) {
            this.granularity = 1 * 60 * 1000;
            this.number_of_buckets = 60; 
        }

        this.buckets = new Bucket[this.number_of_buckets];

        for (int i=0 ; i< this.number_of_buckets ; i++){
            this.buckets[i] = new Bucket();
        }

        this.current_bucket_index = 0;
        // Only bucket 0 gets a start time here. The other buckets keep start time 0 until they are
        // reused, so recompute always leaves them out, because 0 is never after the window
        // boundary.
        this.buckets[this.current_bucket_index].initialize();
    }

    /** 
    * Returns the collection of buckets
    * 
    * @return the time buckets collected thus far for a particular sql query 
    */
    public Bucket[] getBuckets() {
        return (this.buckets);
    }

    /** 
    * Return the number of buckets
    * @return the number of buckets currently available
    */
    public int getNumberOfBuckets() {
        return (this.number_of_buckets);
    }

    /** 
    * Returns true if nothing has been recorded within the window
    * @return true implying that the circular buffer is dead
    */
    public boolean isEmpty() {
        /** was the last update older than the window? if so then we are empty **/
        long window_boundary = System.currentTimeMillis() - WINDOW_SIZE;
        // The buffer counts as empty once its last sample is older than WINDOW_SIZE. A buffer that
        // has never recorded anything has last_bucket_update of 0, so it is always empty.
        return (this.last_bucket_update < window_boundary);
    }

    /** 
    * Updates the statistics found in the current alive bucket
    * 
    * @param value The integer value you want to keep record. In this specific case, it represents the duration of a particular sql query in milliseconds
    */
    public synchronized void record(int value) {
        // record is synchronized, so rotating the bucket and adding to it happen as one step for
        // each buffer.
        Bucket bucket = this.getCurrentBucket();
        bucket.add(value);
        // last_bucket_update marks the latest sample across all buckets. isEmpty relies on it to
        // decide when the whole entry has expired.
        this.last_bucket_update = System.currentTimeMillis();
    }
        
    /** 
    * Return the currently alive time bucket.  
    * 
    * In other words, the bucket that hasn't timed out. 
    * The bucket given from the circular buffer 
    * is used to store statistics occurring during 
    * time interval.
    * 
    * @return a Bucket object that hasn't timed out 
    */
    private Bucket getCurrentBucket(){
        Bucket current_bucket = this.buckets[this.current_bucket_index];
        // A bucket is rotated at most once per call, so after an idle gap longer than one
        // granularity the next bucket takes the new sample, and it restarts its start time from
        // now. Buckets skipped over during the gap keep their old data, and recompute drops them
        // by start time.
        long diff = System.currentTimeMillis() - current_bucket.start_time_millis;
        
        /** see if it's time to rotate the bucket **/
        if (diff >= this.granularity ) {
            // Marking the old bucket not alive is what makes add() reset it the next time the ring
            // wraps around to it. Without this flag a reused bucket would add new samples onto
            // totals from a full window earlier.
            current_bucket.is_alive = false;
            this.current_bucket_index ++;
            // Wraps the index so the ring reuses the oldest slot. With the defaults, 3,600,000 /
            // 60,000 gives 60 buckets, so after index 59 the next rotation returns to index 0.
            if (this.current_bucket_index >= this.buckets.length) this.current_bucket_index = 0;
            current_bucket = this.buckets[this.current_bucket_index];
        }
        return (current_bucket);
    }
}
        
/**
* Private helper class for CircularBuffer 
* Keeps track of each sample of history
*/
private class Bucket {

    /**
    * Sum of the statistical values recorded thus far
    */
    public int total;

    /**
    * Number of sampling of a particular sql query
    */
    public int count;

    /**
    * Maximum duration recorded for a particular sql query
    */
    public int max;

    /**
    * Whether this bucket has timed out based on the bucket creation time.
    *
    * @value true if this bucket is still within the time frame for sampling.
    */
    public boolean is_alive;

    /**
    * Bucket start time. 
    */
    public long start_time_millis;

    /**
    * Add a duration to this bucket's history 
    *
    * @param value the duration associated to this bucket
    */
    public void add(int value){
        // A bucket reached by rotation is still marked not alive, so the first sample put into it
        // clears the old counts and stamps its start time.
        if (!this.is_alive) { 
            this.initialize();
        }
        this.total += value;	
        this.count ++;
        if (value > this.max) {
            this.max = value;
        }
    }

    /**
    * Initialize the statistics held onto this bucket. 
    * This happens whenever a bucket that is not alive is used again.
    */
    private void initialize() {
        this.total = 0;
        this.count = 0;
        this.max = 0;
        this.is_alive = true;
        this.start_time_millis = System.currentTimeMillis();
    }
}
}
