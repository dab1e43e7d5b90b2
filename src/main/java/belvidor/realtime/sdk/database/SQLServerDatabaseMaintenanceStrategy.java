/*
 * Maintenance strategy for the SQL_SERVER platform; its updateStatistics returns at once without
 * any database call, so statistics requests on that platform complete silently.
 */
package belvidor.realtime.sdk.database;

import java.sql.SQLException;

class SQLServerDatabaseMaintenanceStrategy implements DatabaseMaintenance.DatabaseMaintenanceStrategy {

    private String datasource;

    public SQLServerDatabaseMaintenanceStrategy(String datasource) {
        this.datasource = datasource;
    }

    @Override
    public void updateStatistics(String table_name) throws SQLException {
        // Not implemented for SQL Server.
    }

}
