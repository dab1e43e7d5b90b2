package belvidor.realtime.sdk.database;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The {@code DatabaseMaintenance} class provides methods for performing common
 * database maintenance tasks on the Belvidor database.
 */
public class DatabaseMaintenance {

    private DatabaseMaintenanceStrategy db_maintenance_strategy;

    /**
     * Create a new {@code DatabaseMaintenance} object for the default
     * datasource.
     */
    public DatabaseMaintenance() {
        this(JdbcManager.getDefaultDataSourceName());
    }

    /**
     * Create a new {@code DatabaseMaintenance} object for the specified
     * datasource.
     * @param datasource Must not be null or empty.
     */
    public DatabaseMaintenance(String datasource) {
        this(datasource, null);
    }

    /**
     * Create a new {@code DatabaseMaintenance} object for {@code datasource}
     * which will use the {@code DatabaseMaintenanceStrategy} given by {@code db_maintenance_strategy}.
     * If {@code db_maintenance_strategy} is null, a strategy matching the
     * database platform of {@code datasource} is used.
     *
     * @param datasource                Must not be null or empty.
     * @param db_maintenance_strategy   The strategy to use, or null.
     */
    public DatabaseMaintenance(String datasource, DatabaseMaintenanceStrategy db_maintenance_strategy) {
        // If no strategy is given, the platform is looked up once, here, and that strategy is kept
        // for the life of this object.
        if (db_maintenance_strategy == null) {
            this.db_maintenance_strategy = getDatabaseMaintenanceStrategy(datasource);
        } else {
            this.db_maintenance_strategy = db_maintenance_strategy;
        }
    }

    private DatabaseMaintenanceStrategy getDatabaseMaintenanceStrategy(String datasource) {

        JdbcManager.DatabasePlatform db_platform = null;
        try {
            db_platform = JdbcManager.getDatabasePlatform(datasource);
        } catch (SQLException e) {
            // SQLException is unchecked-wrapped, so constructors can fail at runtime with the
            // cause kept attached.
            XSoftwareFailure xsf = new XSoftwareFailure(
                    "Unable to determine database platform for datasource: " + datasource);
            xsf.initCause(e);
            throw xsf;
        }

        // Only SQL Server and DB2LUW are supported. Any other platform, including null, fails when
        // the object is built, not when statistics are updated.
        if (db_platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
            return new SQLServerDatabaseMaintenanceStrategy(datasource);
        } else if (db_platform == JdbcManager.DatabasePlatform.DB2LUW) {
            return new DB2LUWDatabaseMaintenanceStrategy(datasource);
        } else {
            throw new XSoftwareFailure("Unsupported database platform: " + db_platform);
        }
    }

    /**
     * Update database statistics for {@code table_name}.
     *
     * @param table_name    Must not be null or empty.
     * @throws SQLException If the command is unsuccessful.
     */
    public void updateStatistics(String table_name) throws SQLException {

        db_maintenance_strategy.updateStatistics(table_name);
    }

    /**
     * Package-private, so outside callers can use only the built-in strategies or pass null.
     */
    interface DatabaseMaintenanceStrategy {

        void updateStatistics(String table_name) throws SQLException;
    }
}
