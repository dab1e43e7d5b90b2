package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Renames an index, when it exists, using the platform-specific statement for renaming
 * an index, and records the rollback details in the DatabaseRegistry.
 */
public class IndexRenameHandler extends AConstraintRenameHandler {

    /**
     * Constructor
     * @param datasource - the data source name
     */
    public IndexRenameHandler(String datasource) {
        super(datasource);
    }

    /**
     * Convenience overload for an unpartitioned index. It passes a null PartitionInfo so only the
     * single named index is checked and renamed.
     */
    public void rename(String table_name, String old_name, String new_name) throws SQLException {
        rename(table_name, old_name, new_name, null);
    }

    /**
     * Renames the index only where it exists, either once or on every partition listed by
     * partition_info. When at least one rename runs, it records a reverse rename for rollback, and
     * for uninstall too when revisions are active.
     */
    public void rename(String table_name, String old_name, String new_name, PartitionInfo partition_info) throws SQLException {
        /*
         * Check to ensure that old_name exists. If it exists, add the rename statement to the
         * DBR helper, and add the rollback details for the rename constraint to the list of 
         * objects to be rolled back.
         */     
        String dbr_obj_type = null;
        // Stays false unless some index was found and renamed. When it stays false, nothing is
        // recorded in the registry.
        boolean exists = false;
        if (partition_info != null)
        {
            /*
             * Get the available partitions and apply 
             * the partition number to the table name, and then rename the partition index on all
             * active partitions that have the index.
             * 
             * We don't execute the rename automatically for indexes, we verify the index exists first.
             */
            List partition_numbers = partition_info.getPartitionNumbers();
            // The partition list is read again from the partition table on every call, so
            // partitions added since the PartitionInfo was cached are included. An empty table
            // means nothing is renamed and nothing is recorded.
            for (Iterator partition_iter = partition_numbers.iterator(); partition_iter.hasNext();)
            {
                String partition_number = ((Integer)partition_iter.next()).toString();
                String partitioned_table = PartitionInfo.replacePartitionWildcard(table_name, partition_number);
                String p_old_name = PartitionInfo.replacePartitionWildcard(old_name, partition_number);
                String p_new_name = PartitionInfo.replacePartitionWildcard(new_name, partition_number);
                boolean const_exists = metadata_helper.doesConstraintExist(p_old_name);
                // ORed across partitions, so a single partition that has the index is enough to
                // record the rename in the registry.
                exists |= const_exists;
                if (const_exists)
                {   
                    // Each partition's statement uses the table and names with the wildcard
                    // already replaced. For example, with partition 7, "tx_%PARTITION%" becomes
                    // "tx_7".
                    String rename_stmt = metadata_helper.getRenameIndexStatement(partitioned_table, p_old_name, p_new_name);
                    dbr_helper.executeSQL(rename_stmt);
                }
            }

            // The object type is set whether or not anything was renamed. It is only used once
            // exists is true.
            dbr_obj_type = "PARTITION CONSTRAINT";
        }
        else
        {
            /*
             * If there's no partition_info, we just rename the specified index.
             */
            exists = metadata_helper.doesConstraintExist(old_name);
            if (exists)
            {
                String rename_stmt = metadata_helper.getRenameIndexStatement(table_name, old_name, new_name);
                dbr_helper.executeSQL(rename_stmt);
            }

            dbr_obj_type = "CONSTRAINT";
        }
        
        /*
         * If item is renamed, add it to the DatabaseRegistry.
         */
        if (exists) {
            // A value of -1 marks a step that was not recorded. Uninstall keeps -1 when there are
            // no active revisions.
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
    
            // Built from the names as passed in, with old and new swapped. In the partitioned case
            // these still hold the partition wildcard.
            String rollback_stmt = metadata_helper.getRenameIndexStatement(table_name, new_name, old_name);        
    
            /*
             * Add SQL statement to roll back the rename.
             */
            rollback_step_num = dbr_helper.getNextStepNumber();
            // The statement number depends on the step number, so the step must be allocated
            // first.
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt);
            
            // An uninstall step is added only while revisions are active. Otherwise only the
            // rollback step is registered.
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
            // Example: "RENAME: tx.ix_a -> tx.ix_b [part_tbl]". The bracketed part appears only
            // for partitioned renames.
            String dbr_obj_desc = "RENAME: " + table_name + "." + old_name + " -> " + table_name + "." + new_name + partition_info_table;
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}
