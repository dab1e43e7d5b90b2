package belvidor.realtime.sdk.purge;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Parameters;
import belvidor.realtime.sdk.util.Sleep;

/**
 * Full implementation to purge a database table.
 *
 */
public class Purger
{
    //------------------------------------------------------------------------

    /**
     * Construct and initialise with sensible defaults.
     *
     * @param table_name The name of the table to purge.
     * @param age_column The name of the age column.
     * @param retention_period The retention time.
     * @param retention_unit The retention unit.
     */
    public Purger(
            String table_name,
            String age_column,
            int retention_period,
            ERetentionUnit.Unit retention_unit )
    {
        // Defaults: the "realtime" datasource, at most 2000 rows per delete, and a throttle target
        // of 80 percent busy time.
        this( "realtime", table_name, age_column, retention_period,
                retention_unit, 2000, 80 );
    }

    //------------------------------------------------------------------------


    /**
     * Construct and initialise.
     * @param datasource_name The name of the datasource used to manage the
     *     clean-up process.
     * @param table_name The name of the table to purge.
     * @param age_column The name of the age column.
     * @param retention_period The retention time.
     * @param retention_unit The retention unit.
     * @param batch_size  Maximum number of records to purge in a single SQL
     *     delete statement execution.  This value should be small enough to
     *     accommodate any specific DBMS related locking limitations.  The
     *     default is 2000.
     * @param throttle_percentage Target resource utilization percentage of
     *     set point.
     */
    public Purger(
            String datasource_name,
            String table_name,
            String age_column,
            int retention_period,
            ERetentionUnit.Unit retention_unit,
            int batch_size,
            int throttle_percentage )
    {
        //
        // Set attributes:
        //
        setDatasourceName( datasource_name );
        // Each setter rejects a null name or unit, so a bad argument fails here instead of during
        // purge.
        setTableName( table_name );
        setAgeColumn( age_column );
        setRetention( retention_period, retention_unit );
        setBatchSize( batch_size );
        setThrottlePercentage( throttle_percentage );
        //
        // Attach defaults:
        //
        listeners = new PurgeListenerCollection();
        // Both default listeners are attached on every construction; remove them through
        // removeListener or removeAllListeners if they are not wanted.
        addListener( new AuditTrailPurgeListener() );
        addListener( new ProcessLogPurgeListener() );
    }

    //------------------------------------------------------------------------


    /**
     * Purge a table.
     * @throws XPurgeException Thrown for any unrecoverable error.
     */
    public void purge()
            throws XPurgeException
    {
        // This single instant is the reference for the retention cutoff, so rows that age past the
        // cutoff during a long purge stay until the next run.
        long purge_start_time = System.currentTimeMillis();
        int total_rows_purged = 0;
        listeners.notifyAllStartedPurge(
                datasource_name, table_name, age_column,
                batch_size, retention_period, retention_unit,
                throttle_percentage );
        Connection cn = null;
        PreparedStatement stmt = null;
        try
        {
            // The identifiers are checked against database metadata before any SQL is built,
            // because table and column names are concatenated into the statement text.
            cn = JdbcManager.getConnection( datasource_name );
            checkValidSQLIdentifiers( cn );
            // The statement is prepared once with a fixed cutoff and re-executed for every batch.
            stmt = constructDeleteStatement( cn, purge_start_time );
            //
            // Loop until nothing more to delete:
            //
            long last_wait_end_time = System.currentTimeMillis();
            int affected_records = 0;
            do
            {
                listeners.notifyAllStartedBatch(
                        System.currentTimeMillis() );
                long sql_batch_start_time = System.currentTimeMillis();
                // Each execution removes at most batch_size rows, and the commit after each one
                // keeps every transaction that size.
                affected_records = stmt.executeUpdate();
                JdbcManager.commit( cn, stmt );
                // total_rows_purged is an int, so a run that removes more than Integer.MAX_VALUE
                // rows overflows it.
                total_rows_purged += affected_records;
                listeners.notifyAllFinishedBatch(
                        System.currentTimeMillis() - sql_batch_start_time,
                        affected_records );
                //
                // Throttle if appropriate:
                //
                long busy_time_ms = System.currentTimeMillis() -
                        last_wait_end_time;
                // A throttle of 100 or more disables sleeping. A throttle of zero would divide by
                // zero in the next statement.
                if ( throttle_percentage < 100 )
                {
                    // Sleeps long enough that busy time is throttle_percentage of busy plus idle.
                    // For example, 400 ms busy at 80 gives 40000/80 - 400 = 100 ms.
                    long wait_time_ms =
                            ( ( 100L * busy_time_ms ) / throttle_percentage )
                            - busy_time_ms;
                    // Waits of 100 ms or less are skipped. Busy time then keeps accumulating until
                    // the next wait becomes worth taking.
                    if ( wait_time_ms > 100 )
                    {
                        Sleep.putCurrentThreadToSleep( wait_time_ms );
                        // The busy window restarts only after an actual sleep, so the time of
                        // skipped waits carries over into the next calculation.
                        last_wait_end_time = System.currentTimeMillis();
                    }
                }
            }
            while ( affected_records > 0 );
            long purge_duration_ms = System.currentTimeMillis() -
                    purge_start_time;
            listeners.notifyAllFinishedPurge(
                    purge_duration_ms, total_rows_purged );
        }
        catch ( SQLException ex )
        {
            // Listeners hear about the SQL error before it is wrapped and rethrown.
            listeners.notifyAllException( ex );
            throw new XPurgeException( ex );
        }
        finally
        {
            try
            {
                // Cleanup runs on both success and failure. If cleanup throws after an earlier
                // XPurgeException, this new exception replaces the earlier one.
                JdbcManager.cleanup( cn, stmt );
            }
            catch ( Exception ex )
            {
                listeners.notifyAllException( ex );
                throw new XPurgeException( ex );
            }
        }
    }

    //------------------------------------------------------------------------


    /**
     * Construct a prepared statement to delete appropriate records.
     *
     * @param cn The database connection to use.
     * @param start_time The absolute time for which the retention period is
     *     to be calculated from.
     * @return A valid prepared statement to delete records.
     * @throws SQLException Thrown if a database error occurred.
     */
    protected PreparedStatement constructDeleteStatement(
            Connection cn,
            long start_time )
            throws SQLException
    {
        Parameters.requireNonNull( cn, "cn" );
        //
        // Add appropriate clauses:
        //
        StringBuilder stmt_builder = new StringBuilder();
        PreparedStatement stmt = null;
        // Platforms are compared by their string form. SQL Server limits the batch with DELETE TOP
        // (n), and every other platform uses a subquery with FETCH FIRST.
        if ( JdbcManager.getDatabasePlatform( datasource_name ).toString().equals( JdbcManager.DatabasePlatform.SQL_SERVER.toString() ) )
        {
            //
            // The batch size is written into the statement as the TOP value:
            //
            stmt_builder.append( "DELETE TOP (" )
                    .append( batch_size ).append( ") " );
            // Table and column names are inserted as written, which is why
            // checkValidSQLIdentifiers must run first.
            stmt_builder.append( "FROM " ).append( table_name );
            stmt_builder.append( " WHERE (" ).append( age_column );
            stmt_builder.append( " < ?)" );
            stmt = cn.prepareStatement( stmt_builder.toString() );
            setDeleteStatementStartTimeParameter( stmt, 1, start_time );
        }
        else
        {
            // The subquery selects age values, not row keys. Every row whose age equals a selected
            // value is deleted, so one execution can remove more than batch_size rows.
            stmt_builder.append( "DELETE FROM " ).append( table_name );
            stmt_builder.append( " WHERE " ).append( age_column );
            stmt_builder.append( " IN ( SELECT " ).append( age_column );
            stmt_builder.append( " FROM " ).append( table_name );
            stmt_builder.append( " WHERE (" ).append( age_column );
            stmt_builder.append( " < ?)" );
            stmt_builder.append( " FETCH FIRST " ).append( batch_size );
            stmt_builder.append( " ROWS ONLY)" );
            stmt = cn.prepareStatement( stmt_builder.toString() );
            setDeleteStatementStartTimeParameter( stmt, 1, start_time );
        }
        return stmt;
    }

    //------------------------------------------------------------------------


    /**
     * Add the timestamp to the prepared statement.
     *
     * @param stmt The statement where the timestamp should be added.
     * @param parameter_index The parameter where the timestamp should be added.
     * @param start_time The absolute time for which the retention period is
     *     to be calculated from.
     * @throws SQLException Thrown if a database error occurred.
     */
    protected void setDeleteStatementStartTimeParameter(
        PreparedStatement stmt,
        int parameter_index,
        long start_time )
            throws SQLException
    {
        // The cutoff is recomputed from start_time, so every statement built with the same
        // start_time binds the same value.
        stmt.setTimestamp( parameter_index,
                calculateRetentionCutoffTimestamp( start_time ) );
    }

    //------------------------------------------------------------------------


    /**
     * Check if the table and age column is valid.
     *
     * @param cn The database connection to use.
     * @throws XPurgeException If the connection failed or if the table /age
     * column is not valid.
     */
    protected void checkValidSQLIdentifiers(
            Connection cn )
            throws XPurgeException
    {
        Parameters.requireNonNull( cn, "cn" );
        try
        {
            DatabaseMetaDataAdapter db_meta_data =
                    new DatabaseMetaDataAdapter( cn.getMetaData() );
            // The purge is aborted unless the metadata reports this exact table and column pair.
            if ( !db_meta_data.doesColumnExist( table_name, age_column ) )
            {
                throw new XPurgeException(
                        "No existing table named \""
                        + table_name
                        + "\" with a column named \""
                        + age_column
                        + "\" could be located in the database. "
                        + "The purge operation will be aborted." );
            }
        }
        catch ( SQLException ex )
        {
            throw new XPurgeException(
                    "A database exception occurred while attempting "
                    + "to verify that the table named \""
                    + table_name
                    + "\" with an age column named \""
                    + age_column
                    + "\" exists.",
                    ex );
        }
    }
    //------------------------------------------------------------------------


    /**
     * Calculate the timestamp of the purge retention period.
     *
     * @param start_time The absolute time from which the retention period is
     *     to be calculated from.
     * @return The timestamp boundary (for a given retention period).  All
     *     records older than (timestamp) should be removed.
     */
    protected Timestamp calculateRetentionCutoffTimestamp(
            long start_time )
    {
        // The calendar uses the default time zone, so subtracting days or months follows local
        // calendar rules, including DST and month length.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( start_time );
        // A unit other than HOURS, DAYS or MONTHS leaves the cutoff equal to start_time, so every
        // row older than the start becomes eligible.
        switch ( retention_unit )
        {
            case HOURS:
                // Example: a start of 10:00 with a retention of 3 HOURS gives a cutoff of 07:00.
                // Rows with an age strictly before the cutoff are deleted.
                cal.add( Calendar.HOUR, -retention_period );
                break;
            case DAYS:
                cal.add( Calendar.DAY_OF_MONTH, -retention_period );
                break;
            case MONTHS:
                // Month subtraction clamps the day of month. For example, 31 March minus 1 month
                // gives the last day of February.
                cal.add( Calendar.MONTH, -retention_period );
                break;
        } // switch
        return new Timestamp( cal.getTimeInMillis() );
    }

    //------------------------------------------------------------------------


    // =======================================================================
    //                E V E N T    L I S T E N E R   S U P P O R T
    // =======================================================================

    /**
     * Add an event listener.
     *
     * @param listener The event listener.
     */
    public void addListener(
            IPurgeListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Remove all event listeners.
     */
    public void removeAllListeners()
    {
        listeners.clear();
    }

    //------------------------------------------------------------------------

    /**
     * Remove an event listener.
     *
     * @param   listener The event listener.
     */
    public void removeListener(
            IPurgeListener listener )
    {
        listeners.remove( listener );
    }

    //------------------------------------------------------------------------

    /**
     * Remove an event listener.
     *
     * @param   listener_class The class of the event listener to remove.
     */
    public void removeListener(
            Class<? extends IPurgeListener> listener_class )
    {
        listeners.remove( listener_class );
    }

    // =======================================================================
    //                      A C C E S S O R S
    // =======================================================================

    /**
     * Get the datasource name.
     *
     * @return The datasource name.
     */
    public String getDatasourceName()
    {
        return datasource_name;
    }

    //------------------------------------------------------------------------

    /**
     * Set the datasource name.
     *
     * @param   datasource_name
     *     The datasource name.
     */
    public void setDatasourceName(
            String datasource_name )
    {
        Parameters.requireNonNull( datasource_name, "datasource_name" );
        this.datasource_name = datasource_name;
    }

    //------------------------------------------------------------------------

    /**
     * Get the name of the table being cleaned.
     *
     * @return  The table name.
     */
    public String getTableName()
    {
        return table_name;
    }

    //------------------------------------------------------------------------

    /**
     * Set the name of the table being cleaned.
     *
     * @param   table_name
     *     The table name.
     */
    public void setTableName(
            String table_name )
    {
        Parameters.requireNonNull( table_name, "table_name" );
        this.table_name = table_name;
    }

    //------------------------------------------------------------------------

    /**
     * Get the name of the column representing age.
     *
     * @return  The age column name.
     */
    public String getAgeColumn()
    {
        return age_column;
    }

    //------------------------------------------------------------------------

    /**
     * Set the name of the column representing age.
     *
     * @param   age_column
     *     The age column name.
     */
    public void setAgeColumn(
            String age_column )
    {
        Parameters.requireNonNull( age_column, "age_column" );
        this.age_column = age_column;
    }

    //------------------------------------------------------------------------

    /**
     * Get the configured batch size.
     *
     * @return  The batch size.
     */
    public int getBatchSize()
    {
        return batch_size;
    }

    //------------------------------------------------------------------------

    /**
     * Set the configured batch size.
     *
     * @param   batch_size
     *     The batch size.
     */
    public void setBatchSize(
            int batch_size )
    {
        // The value is not validated. It is written straight into the SQL text, so it must be a
        // positive row count.
        this.batch_size = batch_size;
    }

    //------------------------------------------------------------------------

    /**
     * Get the configured resource throttle.
     *
     * @return  The configured percentage.
     */
    public int getThrottlePercentage()
    {
        return throttle_percentage;
    }

    //------------------------------------------------------------------------

    /**
     * Set the configured resource throttle
     *
     * @param   throttle_percentage
     *     The resource utilization throttle as a percentage.
     */
    public void setThrottlePercentage(
            int throttle_percentage )
    {
        // The value is not validated. Zero causes division by zero in purge, and 100 or more
        // disables throttling.
        this.throttle_percentage = throttle_percentage;
    }

    //------------------------------------------------------------------------

    /**
     * Get the configured retention period.
     *
     * @return  The retention period.
     */
    public long getRetentionPeriod()
    {
        return retention_period;
    }

    //------------------------------------------------------------------------

    /**
     * Get the configured retention unit.
     *
     * @return  The retention unit.
     */
    public ERetentionUnit.Unit getRetentionUnit()
    {
        return retention_unit;
    }

    //------------------------------------------------------------------------

    /**
     * Set the configured retention period and retention unit.
     *
     * @param   retention_period
     *     The retention period.
     * @param   retention_unit
     *     The retention unit.
     */
    public void setRetention(
            int retention_period,
            ERetentionUnit.Unit retention_unit )
    {
        Parameters.requireNonNull( retention_unit, "retention_unit" );
        // A negative period moves the cutoff into the future.
        this.retention_period = retention_period;
        this.retention_unit = retention_unit;
    }

    // =======================================================================
    //                         F I E L D S
    // =======================================================================

    private String datasource_name;
    private String table_name;
    private String age_column;
    private int batch_size;
    private int throttle_percentage;
    private int retention_period;
    private ERetentionUnit.Unit retention_unit;

    //
    // Our collection of event listeners:
    //
    private PurgeListenerCollection listeners;

    //------------------------------------------------------------------------

}
