/*
 * Routes primary key operations for a datasource to new handler objects. Drop and rename handlers
 * are handed out only on SQL Server and otherwise throw XUnsupportedOperation; the create handler
 * has no such check. The rename here always resolves a PartitionInfo, while drop always takes the
 * unpartitioned path.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

public class PrimaryKeyStrategy extends AConstraintStrategy {

    /**
     * Constructor
     * @param datasource - the data source name
     */
    public PrimaryKeyStrategy(String datasource) {
        super(datasource);
    }
    
    public void rename(String old_name, String new_name, String partition_info_table) throws SQLException {
        /*
         * When renaming a primary key, the table is not specified.
         */
        PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
        // The PartitionInfo is resolved before the platform check in getObjectRenameHandler, so it
        // is created and cached even when the platform is then rejected.
        PrimaryKeyRenameHandler pk_rename_handler = getObjectRenameHandler();
        pk_rename_handler.rename(old_name, new_name, partition_info);
    }

    @Override
    public void drop(String table_name, String constraint_name) throws SQLException {
        PrimaryKeyDropHandler pk_drop_handler = getObjectDropHandler();
        // The two-argument drop passes no partition info, so the handler first drops foreign keys
        // on other tables that reference this key, then the key itself, and records the recreate
        // statement for rollback.
        pk_drop_handler.drop(table_name, constraint_name);        
    }

    @Override
    public PrimaryKeyCreateHandler getObjectCreateHandler() {
        return new PrimaryKeyCreateHandler(datasource);
    }

    @Override
    public PrimaryKeyDropHandler getObjectDropHandler() throws SQLException {
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
        if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
        {
            throw new XUnsupportedOperation("The dropping of primary keys is not supported for the " + platform.toString() + " database platform.");
        }
        return new PrimaryKeyDropHandler(datasource);
    }

    @Override
    public PrimaryKeyRenameHandler getObjectRenameHandler() throws SQLException {
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
        if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
        {
            throw new XUnsupportedOperation("The renaming of primary keys is not supported for the " + platform.toString() + " database platform.");
        }
        return new PrimaryKeyRenameHandler(datasource);
    }
}
