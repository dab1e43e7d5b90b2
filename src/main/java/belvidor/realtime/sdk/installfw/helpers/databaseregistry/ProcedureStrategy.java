/*
 * Gives access to stored-procedure create, drop and rename handlers, each built fresh on the
 * strategy's datasource. Its drop resolves a PartitionInfo from the named table and passes it to a
 * new ProcedureDropHandler. Obtaining a rename handler is gated by the database platform.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Exposes the rename and drop handling of existing Stored Procedures.
 * 
 * @see ADatabaseObjectRenameHandler
 * @see ADatabaseObjectDropHandler
 */
public class ProcedureStrategy extends ADatabaseObjectStrategy {
    public ProcedureStrategy(String datasource) {
        super(datasource);
    }

    public void drop(String object_name, String partition_info_table) throws SQLException {
        // PartitionInfo is looked up through getInstance with the datasource and table name before
        // the handler is created.
        PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
        ProcedureDropHandler proc_drop_handler = getObjectDropHandler();
        proc_drop_handler.drop(object_name, partition_info);
    }

    public ProcedureCreateHandler getObjectCreateHandler() {
        return new ProcedureCreateHandler(datasource);
    }

    public ProcedureDropHandler getObjectDropHandler() {
        return new ProcedureDropHandler(datasource);
    }

    /**
     * Only SQL Server passes the platform check; any other platform throws XUnsupportedOperation
     * naming that platform, so a rename handler is returned only on SQL Server.
     */
    public ProcedureRenameHandler getObjectRenameHandler() throws SQLException {
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
        if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER)) {
            throw new XUnsupportedOperation("The renaming of procedures is not supported for the " + platform.toString() + " database platform.");
        }
        return new ProcedureRenameHandler(datasource);
    }
}
