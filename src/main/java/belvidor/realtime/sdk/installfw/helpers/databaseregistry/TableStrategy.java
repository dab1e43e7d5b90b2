package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * This class implement the abstract methods of the
 * <code>ADatabaseObjectStrategy</code> class. It represents the table
 * variant of the Strategy pattern.
 *
 * This class should be used to manage the life cycle of a table object.
 */
public class TableStrategy extends ADatabaseObjectStrategy
{
    /**
     * Constructs a <code>TableStrategy</code> object.
     *
     * @param datasource is the JDBC data source used to manage tables.
     */
    public TableStrategy(String datasource)
    {
        super(datasource);
    }

    /**
     * Rename a table to the specified name. A database revision will be
     * recorded in the case of a revisionable installation.
     *
     * The partition information is read using the specified partition
     * information table.
     *
     * @param old_name is the old name of the table.
     * @param new_name is the new name of the table.
     *
     * @param partition_info_table specifies the name of the table containing
     * partition information.
     *
     * @throws XUnsupportedOperation if the renaming of tables has not been
     *         implemented for the database platform being used.
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    public void rename(String old_name, String new_name,
        String partition_info_table) throws SQLException
    {
        // The partition information is read before the platform check. So on a platform other than
        // SQL Server, the partition information is still loaded before the exception is thrown.
        PartitionInfo partition_info = PartitionInfo.getInstance(datasource,
            partition_info_table);

        TableRenameHandler table_rename_handler =
            getObjectRenameHandler();

        // Rename the table.
        table_rename_handler.rename(old_name, new_name, partition_info);
    }

    /**
     * Returns the <code>TableCreateHandler</code> object.
     *
     * @return the <code>TableCreateHandler</code> object.
     */
    @Override
    public TableCreateHandler getObjectCreateHandler()
    {
        // A new handler is returned on every call. Handlers hold no shared state between calls.
        return new TableCreateHandler(datasource);
    }

    /**
     * Always throws, because the dropping of a table is not supported.
     *
     * @return never returns normally.
     */
    @Override
    public ADatabaseObjectDropHandler getObjectDropHandler()
    {
        throw new XUnsupportedOperation("The dropping of tables is not supported.");
    }

    /**
     * Returns the <code>TableRenameHandler</code> object.
     *
     * @return the <code>TableRenameHandler</code> object.
     *
     * @throws XUnsupportedOperation if the database platform is not SQL Server.
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    @Override
    public TableRenameHandler getObjectRenameHandler() throws SQLException
    {
        // Only SQL Server is accepted. Every other platform throws here, before any table is
        // touched.
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
        if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
        {
            throw new XUnsupportedOperation("The renaming of tables is not " +
                "supported for the " + platform.toString() + " " +
                "database platform.");
        }

        return new TableRenameHandler(datasource);
    }
}
