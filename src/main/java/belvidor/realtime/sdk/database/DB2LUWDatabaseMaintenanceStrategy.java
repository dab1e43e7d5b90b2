/*
 * Implements the maintenance strategy for the DB2LUW platform by calling two stored procedures for
 * a table in the datasource's current schema: first mnt_runstats_on_table, then
 * mnt_refresh_dep_procs_plans. Each call gets a connection from the named datasource, is committed
 * through JdbcManager after it executes, and releases its connection and statement in a finally
 * block even when it throws.
 */
package belvidor.realtime.sdk.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

class DB2LUWDatabaseMaintenanceStrategy implements DatabaseMaintenance.DatabaseMaintenanceStrategy {

    private String datasource;

    public DB2LUWDatabaseMaintenanceStrategy(String datasource) {
        this.datasource = datasource;
    }

    @Override
    public void updateStatistics(String table_name) throws SQLException {
        // The schema is looked up again on every call rather than cached, and the same value is
        // passed to both procedures.
        String schema_name = JdbcManager.getCurrentSchema(this.datasource);
        runStatistics(table_name, schema_name);
        // Runs only after runStatistics returned normally; if the first procedure throws, this one
        // is skipped and the SQLException reaches the caller.
        refreshDependantStoredProcedures(table_name, schema_name);
    }

    private void runStatistics(String table_name, String schema_name) throws SQLException {
        CallableStatement stmt = null;
        Connection cn = null;

        try {
            cn = JdbcManager.getConnection(datasource);
            stmt = cn.prepareCall("{call mnt_runstats_on_table(?,?)}");
            stmt.setString(1, table_name);
            stmt.setString(2, schema_name);
            stmt.execute();
            // Reached only when execute did not throw.
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    private void refreshDependantStoredProcedures(String table_name, String schema_name)
            throws SQLException {
        CallableStatement stmt = null;
        Connection cn = null;

        try {
            cn = JdbcManager.getConnection(datasource);
            stmt = cn.prepareCall("{call mnt_refresh_dep_procs_plans(?,?)}");
            stmt.setString(1, table_name);
            stmt.setString(2, schema_name);
            stmt.execute();
            JdbcManager.commit(cn, stmt);
        } finally {
            JdbcManager.cleanup(cn, stmt);
        }
    }
}
