package belvidor.realtime.sdk.datamigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.Parameters;

public abstract class ADataMigrator {

    private String table_name;
    private String key_column_name;
    private String[] column_names;
    private Integer[] column_sql_types;
    private int batch_size;
    private String data_source_name;

    private List<AMigrationListener> listeners;

    protected boolean is_new_migration = true;

    public ADataMigrator(String table_name, String key_column_name, String[] column_names, int batch_size,
            String data_source_name) {
        this.listeners = new LinkedList<AMigrationListener>();

        this.table_name = Parameters.requireNonNull(table_name, "table_name");
        this.key_column_name = Parameters.requireNonNull(key_column_name, "key_column_name");

        Parameters.requireNonNull(column_names, "column_names");
        // The column array is copied, so later changes to the caller's array do not affect the
        // migration.
        this.column_names = Arrays.copyOf(column_names, column_names.length);
        this.column_sql_types = new Integer[this.column_names.length];

        // Zero or a negative batch size falls back to 1000 rows per batch.
        if (batch_size <= 0) {
            this.batch_size = 1000;
        } else {
            this.batch_size = batch_size;
        }

        // A null datasource means the realtime datasource, but progress rows in dm_progress always
        // use the realtime connection.
        if (data_source_name == null) {
            this.data_source_name = JdbcManager.getRealtimeDataSourceName();
        } else {
            this.data_source_name = data_source_name;
        }
    }

    /**
     * @return The table name
     */
    public String getTableName() {
        return this.table_name;
    }

    /**
     * @return The primary key column name
     */
    public String getKeyColumnName() {
        return this.key_column_name;
    }

    /**
     * @return A copy of the list of column names to be migrated (without the
     *         key column name)
     */
    public String[] getColumnNames() {
        return Arrays.copyOf(this.column_names, this.column_names.length);
    }

    /**
     * @return A copy of the list of the SQL data types of the respective
     *         columns.
     */
    public Integer[] getColumnSqlTypes() {
        return Arrays.copyOf(this.column_sql_types, this.column_sql_types.length);
    }

    public int getBatchSize() {
        return this.batch_size;
    }

    public String getDataSourceName() {
        return this.data_source_name;
    }

    /**
     * Adds an AMigrationListener object to the migration listener stack.
     * @param listener
     */
    public void addListener(AMigrationListener listener) {
        if (listener == null) {
            return; // ignore nulls
        }
        // Each listener is registered at most once. Duplicates are ignored, so each callback fires
        // once per listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Adds an array of AMigrationListener objects to the migration listener
     * stack.
     * @param listeners
     */
    public void addListeners(AMigrationListener[] listeners) {
        if (listeners == null) {
            return; // ignore nulls
        }
        for (AMigrationListener listener : listeners) {
            addListener(listener);
        }
    }

    /**
     * Removes an AMigrationListener object from the migration listener stack.
     * @param listener
     */
    public void removeListener(AMigrationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes ALL of the AMigrationListener objects from the migration listener
     * stack.
     */
    public void removeAllListeners() {
        listeners.clear();
    }

    /**
     * Performs the migration
     * 
     * @throws XDataMigrationException
     */
    public void performMigration() throws XDataMigrationException {
        Connection cn_select = null;
        Connection cn_update = null;

        PreparedStatement stmt_select = null;
        PreparedStatement stmt_update = null;

        ResultSet rs = null;

        try {
            // This also creates the progress row if it is missing. A non-null result means an
            // earlier run stopped partway and is being resumed.
            Long start = this.getStart();

            if (start != null) {
                this.is_new_migration = false;
            }

            for (AMigrationListener listener : this.listeners) {
                listener.startedMigration(this.getTableName(), this.getKeyColumnName(), this.getColumnNames(), start);
            }

            long process_start_time = System.currentTimeMillis();
            /*
             * This string forms this part of the SELECT statement:
             * "SELECT TOP M column1, column2, column3,...,columnN  FROM table_name  WHERE key_column_name >= start  ORDER BY key_column_name ASC"
             * 
             * To get an update on this, the start variable must then be
             * incremented and the statement must be recompiled using the new
             * value
             */
            String select_stmt = this.buildSelectStatement();
            String update_stmt = this.buildUpdateStatement();

            try {

                cn_select = JdbcManager.getConnection(this.getDataSourceName());
                cn_update = JdbcManager.getConnection(this.getDataSourceName());

                stmt_select = cn_select.prepareStatement(select_stmt);
                // Updates are prepared on the select connection but committed on cn_update. Which
                // connection actually commits them depends on JdbcManager.commit.
                stmt_update = cn_select.prepareStatement(update_stmt);

                long current_key_index = 0L;
                boolean checked_sql_types = false;
                boolean commit_batch;

                while (true) { // retrieve rows of size batch_size while results
                    // are found

                    if (start != null) {
                        stmt_select.setLong(1, start);
                    }

                    rs = stmt_select.executeQuery();

                    if (!checked_sql_types) {

                        // The SQL types are read once from the first result. setNull needs them
                        // for columns that the transform sets to null.
                        this.populateSqlTypes(rs.getMetaData());

                        checked_sql_types = true;
                    }

                    if (!rs.next()) { // no more rows to retrieve, then blitz
                        // temporary row references & exit method
                        this.cleanUp(); // delete db progress info associated
                        // with this migration
                        this.is_new_migration = true;
                        break;
                    }

                    for (AMigrationListener listener : this.listeners) {
                        listener.startedBatch(start);
                    }

                    long batch_start_time = System.currentTimeMillis();

                    commit_batch = false; // set to true if any of the rows in
                                          // the batch contain any changes

                    do {
                        int nr_columns = this.getColumnNames().length;

                        Object[] current_data = new Object[nr_columns];

                        for (int i = 0; i < nr_columns; i++) {
                            current_data[i] = this.convertSQLObjectToJavaObject(rs.getObject(i + 1));
                        }

                        // The key is read as the last column, after the data columns, to match
                        // buildSelectStatement.
                        current_key_index = rs.getLong(nr_columns + 1);

                        Object[] new_data = this.transform(current_data);

                        /*
                         * Only update rows whose data actually changed
                         */
                        if (!Arrays.deepEquals(current_data, new_data)) {

                            commit_batch = true;

                            for (int i = 0; i < nr_columns; i++) {
                                if (new_data[i] == null) {
                                    stmt_update.setNull(i + 1, this.getColumnSqlTypes()[i]);
                                } else {
                                    stmt_update.setObject(i + 1, this.convertJavaObjectToSQLObject(new_data[i]));
                                }
                            }

                            stmt_update.setLong(nr_columns + 1, current_key_index);

                            stmt_update.addBatch();
                        }
                    } while (rs.next());

                    int[] results = new int[0];

                    if (commit_batch) {
                        results = stmt_update.executeBatch();
                        JdbcManager.commit(cn_update, stmt_update);
                    }

                    JdbcManager.commit(cn_select, stmt_select, rs);

                    // Progress is saved only after the batch commits. A restart resumes from the
                    // last key saved plus one, so a crash inside a batch repeats that batch.
                    this.commitLocation(current_key_index);

                    if (this.is_new_migration) {
                        // From here on the select must take a start key.
                        this.is_new_migration = false;
                    }
                    
                    long batch_total_time = System.currentTimeMillis() - batch_start_time;

                    for (AMigrationListener listener : this.listeners) {
                        listener.finishedBatch(batch_total_time, results);
                    }

                    // only recompile the statement if start was null, since
                    // the first statement then had no WHERE clause
                    if (start == null) {
                        // The first select had no key parameter. It is rebuilt now that
                        // is_new_migration is false, so that setLong(1) succeeds.
                        select_stmt = this.buildSelectStatement();
                        stmt_select = cn_select.prepareStatement(select_stmt);
                    }

                    // The key column must be integral and strictly increasing. For example, if the
                    // last row has key 57, the next batch starts at key 58.
                    start = current_key_index + 1;

                } // while exit point
            } catch (Exception e) {
                for (AMigrationListener listener : this.listeners) {
                    listener.onException(e);
                }
                throw e; // propagate exception up
            } finally {
                JdbcManager.cleanup(cn_select, stmt_select, rs);
                JdbcManager.cleanup(cn_update, stmt_update);
            }

            long process_total_time = System.currentTimeMillis() - process_start_time;

            for (AMigrationListener listener : this.listeners) {
                listener.finishedMigration(process_total_time);
            }

        } catch (Exception e) {
            // Every failure, including SQLException and errors from listeners, reaches the caller
            // as XDataMigrationException.
            throw new XDataMigrationException(e);
        }

    }

    /*
     * ABSTRACT METHODS
     */
    /**
     * @return Textual description of the migration.
     */
    protected abstract String getDescription();

    /**
     * Override this method to transform the data. Rows whose transformed data
     * equals the original data are not updated.
     * 
     * @param data
     * @return
     * @throws XDataMigrationException
     */
    protected abstract Object[] transform(Object[] data) throws XDataMigrationException;

    /*
     * IMPLEMENTED METHODS
     */
    /**
     * This string forms this part of the SELECT statement: SELECT TOP M
     * column1, column2, column3,...,columnN FROM table_name WHERE key_column_name >=
     * start ORDER BY key_column_name ASC
     * 
     * @return String that forms part of the SELECT statement
     * @throws SQLException
     */
    protected String buildSelectStatement() throws SQLException {
        StringBuffer select_stmt = new StringBuffer();
        JdbcManager.DatabasePlatform db_platform = JdbcManager.getDatabasePlatform(this.getDataSourceName());

        if (db_platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER)) {
            // Batch size is limited with TOP on SQL Server and with FETCH FIRST on DB2LUW. Other
            // platforms get no limit.
            select_stmt.append("SELECT TOP " + this.getBatchSize() +
                    " ");

        } else {
            select_stmt.append("SELECT ");
        }
        String[] column_names = this.getColumnNames();

        for (int i = 0; i < column_names.length; i++) {
            select_stmt.append(column_names[i] + ",");
        }

        // The key column always comes last. For example, columns a and b with key id give "SELECT
        // a,b,id FROM t".
        select_stmt.append(this.getKeyColumnName() + " FROM " + this.getTableName());

        if (!this.is_new_migration) {
            select_stmt.append(" WHERE " + this.getKeyColumnName() + ">=?");
        }
        select_stmt.append(" ORDER BY " + this.getKeyColumnName() + " ASC");

        if (db_platform.equals(JdbcManager.DatabasePlatform.DB2LUW)) {
            select_stmt.append(" FETCH FIRST " + this.getBatchSize() +
                    " ROWS ONLY");

        }

        return select_stmt.toString();
    }

    /**
     * Builds the UPDATE statement
     * 
     * @return
     */
    protected String buildUpdateStatement() {
        StringBuffer update_stmt = new StringBuffer();

        update_stmt.append("UPDATE " + this.getTableName() + " SET ");

        String[] column_names = this.getColumnNames();

        for (int i = 0; i < column_names.length; i++) {
            update_stmt.append(column_names[i] + "=?, ");
        }

        // Removes the trailing ", ". For columns a and b this gives "UPDATE t SET a=?, b=? WHERE
        // id=?". An empty column list would cut into "SET".
        String truncated_update_stmt = update_stmt.substring(0, update_stmt.length() - 2);

        update_stmt.replace(0, update_stmt.length(), truncated_update_stmt);

        update_stmt.append(" WHERE " + this.getKeyColumnName() + "=?");

        return update_stmt.toString();
    }

    /**
     * Retrieves the key column value from which to resume the migration (the
     * last successfully migrated value plus one), or null if no last key
     * column value was recorded.
     * 
     * @return
     * @throws SQLException
     */
    protected Long getStart() throws SQLException {

        Long last_successful_row_nr = null;
        boolean row_nr_exists = false;
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement("SELECT row_nr FROM dm_progress WHERE table_name=?");
            stmt.setString(1, this.getTableName());

            rs = stmt.executeQuery();

            if (rs.next()) {
                // The cast requires row_nr to come back as Long, which fits the BIGINT written in
                // registerMigration.
                last_successful_row_nr = (Long) rs.getObject(1);
                /*
                 * A row with the table_name and a null row_nr is registered
                 * when no progress row exists yet. Since
                 * last_successful_row_nr can be null, and the correct start
                 * value would in that case also be null, use a boolean flag
                 * here.
                 */
                row_nr_exists = true;
            }
            JdbcManager.commit(cn, stmt, rs);
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // The placeholder row has to exist, because commitLocation only updates and never inserts.
        if (!row_nr_exists) {
            this.registerMigration();
        }

        if (last_successful_row_nr != null) {
            return last_successful_row_nr + 1; // We want the start value to be
                                               // the next value
        }

        return null;
    }

    /**
     * Registers a migration in a progress table.
     * 
     * @throws SQLException
     */
    protected void registerMigration() throws SQLException {

        Connection cn = null;
        PreparedStatement stmt = null;

        try {
            cn = JdbcManager.getRealtimeConnection();

            stmt = cn.prepareStatement("INSERT INTO dm_progress(table_name, row_nr) VALUES (?,?)");
            stmt.setString(1, this.getTableName());
            stmt.setNull(2, Types.BIGINT);
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * Performs clean up on the progress table.
     * @throws SQLException
     */
    protected void cleanUp() throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;

        try {

            cn = JdbcManager.getRealtimeConnection();

            stmt = cn.prepareStatement("DELETE FROM dm_progress WHERE table_name=?");
            stmt.setString(1, this.getTableName());
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }

    }

    /**
     * Commit the latest location to the progress table.
     * 
     * @param current_key_index
     * @throws SQLException
     */
    protected void commitLocation(long current_key_index) throws SQLException {
        Connection cn = null;
        PreparedStatement stmt = null;

        try {
            cn = JdbcManager.getRealtimeConnection();

            stmt = cn.prepareStatement("UPDATE dm_progress SET row_nr=? WHERE table_name=?");

            stmt.setLong(1, current_key_index);
            stmt.setString(2, this.getTableName());
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    protected void populateSqlTypes(ResultSetMetaData rsmd) throws SQLException {

        // The final column is the key, so only the data columns get types.
        int col_count = rsmd.getColumnCount() - 1; // first N fields

        for (int i = 0; i < col_count; i++) {
            this.column_sql_types[i] = rsmd.getColumnType(i + 1);
        }
    }

    /**
     * Used to process for certain objects returned via the ResultSet
     * 
     * @param value
     * @return
     * @throws XDataMigrationException
     */
    protected Object convertSQLObjectToJavaObject(Object value) throws XDataMigrationException {

        if (value == null) { // null retrievals OK
            return null;
        }

        Object data = value;

        if (data instanceof java.sql.Clob) {

            try {
                java.sql.Clob clob_data = (java.sql.Clob) data;
                // The cast to int limits Clob and Blob values to Integer.MAX_VALUE characters or
                // bytes.
                data = clob_data.getSubString((long) 1, (int) clob_data.length());
            } catch (SQLException e) {
                throw new XDataMigrationException(e);
            }
        } else if (data instanceof java.sql.Blob) {
            try {
                java.sql.Blob blob = (java.sql.Blob) data;
                data = blob.getBytes((long) 1, (int) blob.length());
            } catch (Exception e) {
                throw new XDataMigrationException(e);
            }
        }

        return data;
    }

    /**
     * Can be used to process certain object in the event that it should be
     * alter before committing them to the database.
     * @param value
     * @return
     * @throws XDataMigrationException
     */
    protected Object convertJavaObjectToSQLObject(Object value) throws XDataMigrationException {
        // do nothing, just pass back what goes in
        return value;
    }
}
