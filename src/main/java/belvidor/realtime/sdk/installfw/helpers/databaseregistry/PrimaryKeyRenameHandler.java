package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Renames a primary key constraint, optionally on every partition.
 */
public class PrimaryKeyRenameHandler extends AConstraintRenameHandler {

    /**
     * Constructor
     * @param datasource - the data source name
     */
    public PrimaryKeyRenameHandler(String datasource) {
        super(datasource);
    }
    
    @Override
    public void rename(String old_name, String new_name) throws SQLException {
        // Convenience overload for an unpartitioned constraint. A null PartitionInfo means only
        // the single named constraint is handled.
        rename(old_name, new_name, null);
    }

    /**
     * Renames a primary key by constraint name alone, with no table involved. Rollback and
     * uninstall are recorded only if at least one rename ran.
     */
    public void rename(String old_name, String new_name, PartitionInfo partition_info) throws SQLException {
        /*
         * Check to ensure that old_name exists. If it exists, add the rename statement to the
         * DBR helper, and add the rollback details for the rename constraint to the list of 
         * objects to be rolled back.
         */     
        String dbr_obj_type = null;
        boolean exists = false;
        // Each partition's names get the full partition number, not the modulo form.
        if (partition_info != null)
        {
            /*
             * Get the available partitions and apply 
             * the partition number to the constraint names, and then rename the partition constraint on all
             * active partitions that have it.
             * 
             * We don't execute the rename automatically for constraints, we verify the constraint exists first.
             */
            List partition_numbers = partition_info.getPartitionNumbers();
            for (Iterator partition_iter = partition_numbers.iterator(); partition_iter.hasNext();)
            {
                String partition_number = ((Integer)partition_iter.next()).toString();
                String p_old_name = PartitionInfo.replacePartitionWildcard(old_name, partition_number);
                String p_new_name = PartitionInfo.replacePartitionWildcard(new_name, partition_number);
                boolean const_exists = metadata_helper.doesConstraintExist(p_old_name);
                // ORed across partitions, so one rename on any partition is enough for the
                // operation to be registered.
                exists |= const_exists;
                if (const_exists)
                {   
                    // Partitions where the old name is missing are skipped without error.
                    String rename_stmt = metadata_helper.getRenameConstraintStatement(p_old_name, p_new_name);
                    dbr_helper.executeSQL(rename_stmt);
                }
            }

            dbr_obj_type = "PARTITION CONSTRAINT";
        }
        else
        {
            /*
             * If there's no partition_info, we just rename the specified constraint.
             */
            exists = metadata_helper.doesConstraintExist(old_name);
            if (exists)
            {
                String rename_stmt = metadata_helper.getRenameConstraintStatement(old_name, new_name);
                dbr_helper.executeSQL(rename_stmt);
            }

            dbr_obj_type = "CONSTRAINT";
        }
        
        /*
         * If item is renamed, add it to the DatabaseRegistry.
         */
        if (exists) {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
    
            // Old and new names are swapped. In the partitioned case the statement keeps the
            // wildcard names as passed in.
            String rollback_stmt = metadata_helper.getRenameConstraintStatement(new_name, old_name);        
    
            /*
             * Add SQL statement to roll back the rename.
             */
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt);
            
            // An uninstall entry is added only while revisions are active. Otherwise uninstall
            // stays -1.
            if (dbr_helper.hasActiveRevisions()) {
                /*
                 * Add SQL statement to undo the rename on uninstall. This step is the
                 * same as the rollback statement.
                 */
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, rollback_stmt);
            }
    
            String partition_info_table = "";
            if (partition_info != null)
            {
                partition_info_table = " [" + partition_info.getPartitionTableName() + "]"; 
            }
            // Example: "RENAME: pk_a -> pk_b [part_tbl]".
            String dbr_obj_desc = "RENAME: " + old_name + " -> " + new_name + partition_info_table;
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}
