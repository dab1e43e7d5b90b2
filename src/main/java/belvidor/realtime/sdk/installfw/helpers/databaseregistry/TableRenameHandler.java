package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * This class encapsulates the functionality used to rename a particular
 * database table.
 */
public class TableRenameHandler extends ADatabaseObjectRenameHandler
{
    /**
     * Constructs a <code>TableRenameHandler</code> object.
     *
     * @param datasource is the JDBC data source used to manage database
     *        objects.
     */
    public TableRenameHandler(String datasource)
    {
        super(datasource);
    }

    /**
     * Rename an existing table.
     *
     * @param old_name is the old name of the table.
     * @param new_name is the new name of the table.
     *
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    @Override
    public void rename(String old_name, String new_name) throws SQLException
    {
        rename(old_name, new_name, (PartitionInfo)null);
    }

    /**
     * Rename an existing partition table.
     * <p>
     * For example, to rename a table with the name spec like
     * mt_(#)_active_revision to mt_(#)_archive_revision.
     *
     * @param old_name is the old name of the table.
     * @param new_name is the new name of the table.
     * A wildcard in either old_name or new_name will be replaced by the <em>
     * actual</em> partition numbers and a rename statement will be executed
     * for each existing partition table.
     * @param partition_info contains partition information about the particular
     * table.
     *
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection.
     */
    public void rename(String old_name, String new_name, PartitionInfo partition_info)
    throws SQLException
    {
        // For a partitioned rename this becomes true if at least one partition table existed. That
        // single flag then drives one combined DBR entry for all partitions.
        boolean exists = false;

        String dbr_obj_type = null;

        if (partition_info != null)
        { 
            // Rename the partitioned table.
            List partition_numbers = partition_info.getPartitionNumbers();
            // Each partition number replaces the wildcard in both names. For example, with
            // partition 100, "mt_(#)_active_revision" becomes "mt_100_active_revision".
            Iterator partition_iter = partition_numbers.iterator();
            while (partition_iter.hasNext())
            {
                String partition_number = ((Integer)partition_iter.next()).
                    toString();

                String p_old_name = PartitionInfo.replacePartitionWildcard(old_name,
                    partition_number);

                String p_new_name = PartitionInfo.replacePartitionWildcard(new_name,
                    partition_number);

                // Partitions whose table does not exist are skipped silently. A missing partition
                // does not fail the whole rename.
                boolean const_exists = metadata_helper.doesTableExist(p_old_name);
                exists |= const_exists;

                if (const_exists)
                {
                    String rename_stmt = metadata_helper.getRenameTableStatement(
                        p_old_name, p_new_name);
                    dbr_helper.executeSQL(rename_stmt);
                }
            }

            dbr_obj_type = "PARTITION TABLE";
        }
        else
        { 
            // Rename the non-partitioned table.
            exists = metadata_helper.doesTableExist(old_name);
            
            if (exists)
            {
                String rename_stmt = metadata_helper.
                    getRenameTableStatement(old_name, new_name);
                dbr_helper.executeSQL(rename_stmt);
            }

            dbr_obj_type = "TABLE";
        }

        // When nothing was renamed, nothing is recorded in the DBR.
        if (exists)
        {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            // Add the rollback statement to the DBR.
            String rollback_stmt = metadata_helper.
                getRenameTableStatement(new_name, old_name);

            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                rollback_stmt);

            // The uninstall step is recorded only when there are active revisions. Otherwise the
            // uninstall step number stays -1. This condition is the reverse of the create
            // handlers.
            if (dbr_helper.hasActiveRevisions())
            {
                // Add the uninstall statement to the DBR.
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num,
                    uninstall_stmt_num, rollback_stmt);
            }

            // The partition information table name is added in brackets so that partitioned
            // entries can be told apart in the DBR description.
            String partition_info_table = "";
            if (partition_info != null)
            {
                partition_info_table = " [" + partition_info.
                    getPartitionTableName() + "]";
            }

            String dbr_obj_desc =  "RENAME: " + old_name + " -> " + new_name +
                partition_info_table;
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc,
                rollback_step_num, uninstall_step_num);
        }
    }
}
