package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Drops a primary key along with the foreign keys that reference it, and records a re-create
 * statement for rollback. With a PartitionInfo, it drops the key on each partition that has it.
 */
public class PrimaryKeyDropHandler extends AConstraintDropHandler {

    /**
     * Constructor
     * @param datasource - the data source name
     */
    public PrimaryKeyDropHandler(String datasource) {
        super(datasource);
    }
    
    @Override
    public void drop(String table_name, String constraint_name) throws SQLException {
        drop(table_name, constraint_name, null);
    }

    /*
     * Note: If partition_info is not null, table_name and constraint_name may contain the
     * partition wildcard.
     */
    @Override
    public void drop(String table_name, String constraint_name, PartitionInfo partition_info) throws SQLException {
        /*
         * Check to ensure that constraint exists. If it does, add the drop statement to the
         * DBR helper, and add the rollback details for the drop constraint to the list of 
         * objects to be rolled back.
         */     

        String dbr_obj_type = null;
        // The name as passed in. In the partitioned case it may still contain the wildcard, and
        // that form is what ends up in the registry.
        String primary_key = constraint_name;
        String create_stmt = null;
        boolean exists = false;
        if (partition_info != null)
        {
            /*
             * Get the available partitions and apply 
             * the partition number to the table name, and then drop the partition index on all
             * active partitions that have the index.
             * 
             * For the rollback, we use information from the first table where the index is found.
             */
            List partition_numbers = partition_info.getPartitionNumbers();
            // Partitions that lack the key are skipped. If none of them have it, exists stays
            // false and nothing is registered.
            for (Iterator partition_iter = partition_numbers.iterator(); partition_iter.hasNext();)
            {
                String partition_number = ((Integer)partition_iter.next()).toString();
                String partitioned_table = PartitionInfo.replacePartitionWildcard(table_name, partition_number);
                String p_primary_key = PartitionInfo.replacePartitionWildcard(primary_key, partition_number);
                boolean const_exists = metadata_helper.doesConstraintExist(p_primary_key);
                exists |= const_exists;
                if (const_exists)
                {   
                    // Only the first partition that has the key supplies the definition. Later
                    // partitions are assumed to match it.
                    if (create_stmt == null)
                    {
                        /*
                         * Get the create statement, and replace partitioned objects with their unpartitioned equivalents.
                         */
                        create_stmt = metadata_helper.getCreateConstraintStatement(table_name, 
                            primary_key, metadata_helper.getPrimaryKeyDefn(partitioned_table, p_primary_key));
                        // Puts the wildcard names back into the create statement, so rollback
                        // yields a template rather than a single partition's name. For example,
                        // "tx_7" is turned back into "tx_%PARTITION%".
                        create_stmt = create_stmt.replace(partitioned_table, table_name);
                        create_stmt = create_stmt.replace(p_primary_key, primary_key);
                    }
                    // Unlike the unpartitioned branch, no referencing foreign keys are dropped for
                    // partitions.
                    String drop_stmt = metadata_helper.getDropConstraintStatement(partitioned_table, p_primary_key);
                    dbr_helper.executeSQL(drop_stmt);
                }
            }

            dbr_obj_type = "PARTITION CONSTRAINT";
        }
        else
        {
            /*
             * If there's no partition_info, we just drop the specified index.
             */
            exists = metadata_helper.doesConstraintExist(primary_key);
            if (exists)
            {
                /*
                 * Get information for how to recreate the primary key if this operation is rolled back.
                 */
                create_stmt = metadata_helper.getCreateConstraintStatement(table_name, 
                    primary_key, metadata_helper.getPrimaryKeyDefn(table_name, primary_key));
                String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, primary_key);
                
                /*
                 * Drop the foreign key constraints on other tables that reference this primary key,
                 * delegating the work to the strategy class for the foreign keys.
                 */
                ForeignKeyStrategy fk_strategy = new ForeignKeyStrategy(datasource);
                // The map is keyed by referencing table, and each table has one foreign key name.
                Map related_foreign_keys = metadata_helper.getRelatedForeignKeys(table_name, primary_key);
                Iterator it = related_foreign_keys.keySet().iterator();
                while(it.hasNext())
                {
                    String related_table = (String)it.next();
                    // Referencing foreign keys must go first, or the database would refuse to drop
                    // a key that is still referenced. Each drop is recorded separately by the
                    // foreign key strategy.
                    fk_strategy.drop(related_table, (String)related_foreign_keys.get(related_table));
                }
                
                /*
                 * Now we can drop the primary key.
                 */
                dbr_helper.executeSQL(drop_stmt);
            }

            dbr_obj_type = "CONSTRAINT";
        }
        
        /*
         * If item is dropped, add it to the DatabaseRegistry.
         */
        if (exists) {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;
    
            /*
             * Add SQL statement to recreate the constraint on rollback.
             */
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            // create_stmt is non-null here, because exists is true only when some branch has built
            // it.
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, create_stmt);
            
            // An uninstall re-create is recorded only while revisions are active.
            if (dbr_helper.hasActiveRevisions()) {
                /*
                 * Add SQL statement to recreate the constraint on uninstall. This step is the
                 * same as the rollback statement.
                 */
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, create_stmt);
            }
    
            String partition_info_table = "";
            if (partition_info != null)
            {
                partition_info_table = " [" + partition_info.getPartitionTableName() + "]"; 
            }
            // Example: "DROP: pk_tx [part_tbl]".
            String dbr_obj_desc = "DROP: " + primary_key + partition_info_table;
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
        }
    }
}
