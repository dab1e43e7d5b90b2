/*
 * Drops an index, or the same index on each partition of a partitioned table, and records how to
 * recreate it. For each partition, the partition number is substituted into the wildcard table and
 * index names. Every existing instance is dropped, while one create statement, rewritten back to
 * the wildcard names, is kept for rollback and, when the project has active revisions, for
 * uninstall. Nothing is recorded when no instance existed.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class IndexDropHandler extends AConstraintDropHandler
{
    public IndexDropHandler(String datasource)
    {
        super(datasource);
    }

    public void drop(String table_name, String constraint_name, PartitionInfo partition_info) throws SQLException
    {
        String dbr_obj_type = null;
        String index = constraint_name;
        String create_stmt = null;
        
        boolean exists = false;
        
        /*
         * If table is partitioned, perform drop for each partition.
         */
        if (partition_info != null)
        {
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();
            while (partition_iter.hasNext())
            {
                // Partition numbers are expected as Integer objects; any other element type fails
                // the cast.
                String partition_number = ((Integer) partition_iter.next()).toString();
                String partitioned_table = PartitionInfo.replacePartitionWildcard(table_name, 
                    partition_number);
                String p_index = PartitionInfo.replacePartitionWildcard(index,
                    partition_number);

                boolean const_exists = metadata_helper.doesConstraintExist(p_index); 
                // exists becomes true if any partition had the index, so a single existing
                // partition is enough to record the drop.
                exists |= const_exists;
                if (const_exists)
                {
                    /*
                     *  We only need to get the create statement and replace the table
                     *  and constraint once - assuming all partitions are the same.
                     */
                    if(create_stmt == null)
                    {
                        // The statement is read from the first existing partition, and its
                        // concrete table and index names are replaced by the unresolved ones. The
                        // stored rollback statement therefore holds the wildcard form rather than
                        // one partition's names; String.replace swaps every literal occurrence.
                        create_stmt = metadata_helper.getCreateIndexStatement(partitioned_table, p_index);
                        create_stmt = create_stmt.replace(partitioned_table, table_name);
                        create_stmt = create_stmt.replace(p_index, index);
                    }   
                    String drop_stmt = metadata_helper.getDropIndexStatement(partitioned_table, p_index);
                    // Each existing partition's index is dropped as soon as it is found.
                    dbr_helper.executeSQL(drop_stmt);
                }
            }
            
            dbr_obj_type = "PARTITION CONSTRAINT";
        }
        else
        {
            exists = metadata_helper.doesConstraintExist(index); 
            if (exists)
            {
                create_stmt = metadata_helper.getCreateIndexStatement(table_name, index);
                String drop_stmt = metadata_helper.getDropIndexStatement(table_name, index);
                dbr_helper.executeSQL(drop_stmt);
            }

            dbr_obj_type = "CONSTRAINT";
        }
        // If no index exists, then there was nothing to drop ...
        if (exists)
        {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
            // The rollback step holds a single statement, the create statement captured above,
            // which for partitioned tables is the wildcard form.
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, create_stmt);
                   
            /*
             * Add uninstall steps only if the project has active revisions.
             */
            if (dbr_helper.hasActiveRevisions())
            {
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, create_stmt);
            }
                   
            // Partitioned drops append the partition table name in brackets to the description,
            // for example DROP: table.index [ptable].
            String partition_info_table = "";
            if (partition_info != null)
                partition_info_table = " ["+partition_info.getPartitionTableName()+"]";
            String dbr_obj_desc = "DROP: "+table_name+"."+index+partition_info_table;
                       
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, 
               rollback_step_num, uninstall_step_num);
        }
    }
}
