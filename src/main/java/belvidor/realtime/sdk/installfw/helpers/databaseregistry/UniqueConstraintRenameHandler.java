package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * This class encapsulates the functionality used to rename a particular
 * unique constraint
 */
public class UniqueConstraintRenameHandler extends AConstraintRenameHandler
{
    /**
     * Constructs a <code>UniqueConstraintRenameHandler</code> object.
     *
     * @param datasource is the JDBC data source used to manage database
     *        objects.
     */
    public UniqueConstraintRenameHandler(String datasource)
    {
        super(datasource);
    }

    /**
     * Rename an existing unique constraint.
     *
     * @param old_name is the old name of the unique constraint.
     * @param new_name is the new name of the unique constraint.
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
     * Rename an existing partition unique constraint.
     * <p>
     * For example, FK_PRP_PEAK_MT_(#) to FK_PRP_PK_MP_(#).
     *
     * @param old_name is the old name of the unique constraint.
     * @param new_name is the new name of the unique constraint.
     * A wildcard in either old_name or new_name will be replaced by the <em>
     * actual</em> partition numbers and a rename statement will be executed
     * for each existing partition unique constraint.
     * @param partition_info contains partition information about the particular
     * table.
     *
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection.
     */
    public void rename(String old_name, String new_name, PartitionInfo partition_info)
    throws SQLException
    {
        // For a partitioned rename this becomes true if at least one partition constraint was
        // renamed. A single DBR entry then covers all of them.
        boolean exists = false;

        String dbr_obj_type = null;

        if (partition_info != null)
        { 
            // Rename the partition unique constraints.
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();
            while (partition_iter.hasNext())
            {
                String partition_number = ((Integer)partition_iter.next()).
                    toString();

                // The same partition number is substituted into both names. For example, with
                // partition 5, "FK_PRP_PEAK_MT_(#)" becomes "FK_PRP_PEAK_MT_5".
                String p_old_name = PartitionInfo.replacePartitionWildcard(old_name,
                    partition_number);

                String p_new_name = PartitionInfo.replacePartitionWildcard(new_name,
                    partition_number);

                // Missing partition constraints are skipped silently rather than causing an error.
                boolean const_exists = metadata_helper.doesConstraintExist(p_old_name);
                exists |= const_exists;

                if (const_exists)
                {
                    String rename_stmt = metadata_helper.getRenameConstraintStatement(
                        p_old_name, p_new_name);
                    dbr_helper.executeSQL(rename_stmt);
                }
            }

            dbr_obj_type = "PARTITION CONSTRAINT";
        }
        else
        { 
            // Rename the non-partition unique constraint.
            exists = metadata_helper.doesConstraintExist(old_name);

            if (exists)
            {
                String rename_stmt = metadata_helper.
                    getRenameConstraintStatement(old_name, new_name);
                dbr_helper.executeSQL(rename_stmt);
            }

            dbr_obj_type = "CONSTRAINT";
        }

        if (exists)
        {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            // Add the rollback statement to the DBR.
            String rollback_stmt = metadata_helper.
                getRenameConstraintStatement(new_name, old_name);

            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                rollback_stmt);

            // The uninstall step is recorded only when there are active revisions. Otherwise the
            // uninstall step number stays -1.
            if (dbr_helper.hasActiveRevisions())
            {
                // Add the uninstall statement to the DBR.
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num,
                    uninstall_stmt_num, rollback_stmt);
            }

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
