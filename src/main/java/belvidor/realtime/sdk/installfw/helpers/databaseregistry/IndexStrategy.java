/*
 * Routes index operations for a datasource to handler objects, building a new handler on each
 * call. Rename and drop handlers are handed out only when the datasource's platform is SQL Server;
 * any other platform gets XUnsupportedOperation, so every rename here passes that check before any
 * SQL runs. Partitioned renames first resolve a cached PartitionInfo from the partition table name
 * and pass it to the handler, while unpartitioned renames pass none.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

public class IndexStrategy extends AConstraintStrategy {

    /**
     * Constructor
     * @param datasource - the data source name
     */
    public IndexStrategy(String datasource) {
        super(datasource);
    }
    
    @Override
    public void rename(String old_name, String new_name) {
        // The two-argument form is always rejected, because an index rename needs its table name;
        // callers must use one of the overloads that take a table.
        throw new XIncorrectMethodCall(this.getClass().getName(), 
            "rename(String old_name, String new_name)", "rename(String table_name, String old_name, String new_name)" + 
            " or rename(String table_name, String old_name, String partition_info_table)");
    }

    public void rename(String table_name, String old_name, String new_name) throws SQLException {
        IndexRenameHandler ix_rename_handler = getObjectRenameHandler();
        ix_rename_handler.rename(table_name, old_name, new_name);        
    }

    public void rename(String table_name, String old_name, String new_name, String partition_info_table) throws SQLException {
    	// The PartitionInfo lookup runs before the platform check in getObjectRenameHandler, so on
    	// an unsupported platform the instance is still created and cached before the exception.
    	PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
        IndexRenameHandler ix_rename_handler = getObjectRenameHandler();
        ix_rename_handler.rename(table_name, old_name, new_name, partition_info);        
    }

    @Override
    public IndexCreateHandler getObjectCreateHandler() {
        return new IndexCreateHandler(datasource);
    }

    @Override
    public IndexDropHandler getObjectDropHandler() throws SQLException {
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
        // Only SQL Server passes; every other platform value throws here.
        if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
        {
            throw new XUnsupportedOperation("The dropping of indexes is not supported for the " + platform.toString() + " database platform.");
        }
        return new IndexDropHandler(datasource);
    }
    
    @Override
    public IndexRenameHandler getObjectRenameHandler() throws SQLException {
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
        if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
        {
            throw new XUnsupportedOperation("The renaming of indexes is not supported for the " + platform.toString() + " database platform.");
        }
        return new IndexRenameHandler(datasource);
    }
}
