package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class encapsulates the functionality used to drop a particular
 * database unique constraint.
 */
public class UniqueConstraintDropHandler extends AConstraintDropHandler
{
    /**
     * Constructs a <code>UniqueConstraintDropHandler</code> object.
     *
     * @param datasource is the JDBC data source used to manage database
     *        objects.
     */
    public UniqueConstraintDropHandler(String datasource)
    {
        super(datasource);
    }

    /**
     * Drop an existing unique constraint.
     *
     * @param table_name is the name of the table that the unique constraint is
     * associated with.
     * @param constraint_name is the name of the unique constraint.
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection
     */
    @Override
    public void drop(String table_name, String constraint_name) throws
    SQLException
    {
        drop(table_name, constraint_name, (PartitionInfo)null);
    }

    /**
     * Drop an existing partition unique constraint. The name spec of the unique
     * constraint will define how all of the partition unique constraints are
     * dropped. Before the first partition unique constraint is dropped, its
     * CREATE statement is saved.
     * <p>
     * All occurrences of a partition table name will be replaced with the base
     * table name.
     * <p>
     * All occurrences of a partition unique constraint name will be replaced with
     * the base unique constraint name.
     * <p>
     * After the unique constraint is dropped, the fact that the drop occurred
     * is stored in the Database Revision Registry (DBR).
     *
     * @param table_name is the name of the table that the unique constraint is
     * associated with.
     * @param constraint_name is the name of the unique constraint.
     * @param partition_info contains partition information about the particular
     * table.
     * @throws SQLException if a database access error occurs or this method is
     *         called on a closed connection.
     */
    @Override
    public void drop(String table_name, String constraint_name,
        PartitionInfo partition_info)
    throws SQLException
    {
        // This stays null until some constraint is found. It is recorded in the DBR only when
        // exists is true, and then it is set.
        String create_stmt = null;

        // The dbr_obj_type determines the DBR recording that is done at the end
        // of the drop.
        String dbr_obj_type = null;

        boolean exists = false;

        if (partition_info != null)
        { 
            // Drop the partition unique constraints.
            List partition_numbers = partition_info.getPartitionNumbers();
            Iterator partition_iter = partition_numbers.iterator();
            while (partition_iter.hasNext())
            {
                String partition_number = ((Integer)partition_iter.next()).
                    toString();

                String partitioned_table = PartitionInfo.
                    replacePartitionWildcard(table_name, partition_number);

                String p_constraint = PartitionInfo.replacePartitionWildcard(constraint_name,
                    partition_number);

                // Partitions without this constraint are skipped. exists becomes true if at least
                // one partition constraint is found.
                boolean const_exists = metadata_helper.doesConstraintExist(p_constraint);
                exists |= const_exists;

                if (const_exists)
                {
                    // The CREATE statement is captured from the first existing partition only,
                    // before that partition's constraint is dropped.
                    if (create_stmt == null)
                    {
                        // The rollback script will be used to re-create the
                        // unique constraint.
                        //
                        // We also "unpartition" the CREATE statement by
                        // replacing the partition table and constraint names
                        // with their name specs before the definition is added
                        // to the DBR.
                        create_stmt = metadata_helper.getCreateConstraintStatement(
                            partitioned_table, p_constraint,
                            metadata_helper.getUniqueConstraintDefn(partitioned_table,
                            p_constraint));
                        // The table name is replaced before the constraint name, using a literal
                        // String.replace. For example, with table spec "t_(#)" and partition 7,
                        // "t_7" in the statement becomes "t_(#)".
                        create_stmt = create_stmt.replace(partitioned_table, table_name);
                        create_stmt = create_stmt.replace(p_constraint, constraint_name);
                    }

                    // Now drop the partition unique constraint.
                    String drop_stmt = metadata_helper.
                        getDropConstraintStatement(partitioned_table,
                        p_constraint);
                    // In the partitioned path, foreign keys that reference the constraint are not
                    // dropped first. Only the non-partitioned path does that.
                    dbr_helper.executeSQL(drop_stmt);
                }
            }

            dbr_obj_type = "PARTITION CONSTRAINT";
        }
        else
        { 
            // Drop the non-partition unique constraint.
            exists = metadata_helper.doesConstraintExist(constraint_name);
            
            if (exists)
            {
                // The rollback script will be used to re-create the unique
                // constraint.
                create_stmt = metadata_helper.getCreateConstraintStatement(
                    table_name, constraint_name,
                    metadata_helper.getUniqueConstraintDefn(table_name,
                    constraint_name));

                // Build the DROP statement for the unique constraint.
                String drop_stmt = metadata_helper.getDropConstraintStatement(table_name,
                    constraint_name);

                // Now drop foreign keys that reference the unique constraint.
                ForeignKeyStrategy fk_strategy = new ForeignKeyStrategy(datasource);

                // The map goes from referencing table to foreign key name, so each table
                // contributes at most one key. These keys must be dropped first, because a unique
                // constraint that is still referenced by a foreign key cannot be dropped.
                Map related_foreign_keys = metadata_helper.getRelatedForeignKeys(table_name,
                    constraint_name);

                Iterator it = related_foreign_keys.keySet().iterator();

                while (it.hasNext())
                {
                    String related_table = (String)it.next();
                    // Each foreign key drop is handled by its own strategy, which records its own
                    // DBR entry.
                    fk_strategy.drop(related_table,
                        (String)related_foreign_keys.get(related_table));
                }

                // Now drop the unique constraint.
                dbr_helper.executeSQL(drop_stmt);
            }

            dbr_obj_type = "CONSTRAINT";
        }

        if (exists)
        {
            int rollback_step_num = -1;
            int rollback_stmt_num = -1;
            int uninstall_step_num = -1;
            int uninstall_stmt_num = -1;

            // Record the fact that the constraint has been dropped in the DBR.
            // Add the create_stmt as the rollback statement.
            rollback_step_num = dbr_helper.getNextStepNumber();
            rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
            dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num,
                create_stmt);

            // The uninstall step is recorded only when there are active revisions, and it
            // recreates the constraint. Otherwise the uninstall step number stays -1.
            if (dbr_helper.hasActiveRevisions())
            {
                // Add the create_stmt as the uninstall statement.
                uninstall_step_num = dbr_helper.getNextStepNumber();
                uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
                dbr_helper.addSQLFragment(uninstall_step_num,
                    uninstall_stmt_num, create_stmt);
            }

            String partition_info_table = "";
            if (partition_info != null)
            {
                partition_info_table = " [" + partition_info.
                    getPartitionTableName() + "]";
            }

            String dbr_obj_desc =  "DROP: " + constraint_name +
                partition_info_table;
            dbr_helper.addObject(dbr_obj_type, dbr_obj_desc,
                rollback_step_num, uninstall_step_num);
        }
    }
}
