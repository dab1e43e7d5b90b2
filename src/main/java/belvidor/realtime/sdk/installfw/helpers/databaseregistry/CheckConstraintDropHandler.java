package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

//-------------------------- CheckConstraintDropHandler --------------------------------
/**
 * Class that handles the dropping of a check constraint.
 */
public class CheckConstraintDropHandler extends AConstraintDropHandler {

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public CheckConstraintDropHandler(String datasource) {
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the dropping of a check constraint.
	 * 
	 * @param table_name
	 *            The table name.
	 * @param constraint_name
	 *            The old constraint name.
	 * @throws SQLException
	 *             No constraint was found or it is unsupported
	 */
	public void drop(String table_name, String constraint_name) throws SQLException {
		drop(table_name, constraint_name, null);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the dropping of a check constraint.
	 * 
	 * @param table_name
	 *            The table name.
	 * @param constraint_name
	 *            The old constraint name.
	 * @param partition_info
	 *            Information about the partitions that requires the constraint 
	 *            to be dropped on all partitions atomically.
	 * @throws SQLException 
	 * 				No constraint was found
	 */
	public void drop(String table_name, String constraint_name, PartitionInfo partition_info) throws SQLException 
	{
		// Set by whichever branch runs, and used for the registry entry at the end.
		String dbr_obj_type = null;

		// Prepared create statements
		String create_stmt = null;

		// In partition mode this becomes true if the constraint exists on any partition.
		boolean exists = false;

		// Non-null partition info means the names hold a partition wildcard that is substituted
		// for each partition number.
		if (partition_info != null) // handle partitions
		{
			List partition_numbers = partition_info.getPartitionNumbers();

			// Loop over all partitions and drop the constraint
			Iterator partition_iter = partition_numbers.iterator();
			while (partition_iter.hasNext())
			{
				// Each element of the partition number list must be an Integer, or this cast
				// fails.
				String partition_number = ((Integer) partition_iter.next()).toString();
				// Substitutes the partition number into the wildcard, producing the table name for
				// that partition.
				String partitioned_table = 	PartitionInfo.replacePartitionWildcard(table_name, partition_number);				
				// Prepare the current partitioned object names
				String p_check_constraint = PartitionInfo.replacePartitionWildcard(constraint_name, partition_number);
				
				// Check if the partition constraint exists
				boolean const_exists = metadata_helper.doesConstraintExist(p_check_constraint);
				// This flag is OR-accumulated, so a single existing partition is enough to cause a
				// registry entry.
				exists |= const_exists;
				if (const_exists) 
				{
					// get the create statement that we can use if we decide to rollback
					if (create_stmt == null)
					{
						// The create statement is captured only once, from the first partition
						// found. It is then generalised back to wildcard names, so one rollback
						// step can recreate the constraint on all partitions.
						create_stmt = 	metadata_helper.getCreateConstraintStatement(
																				table_name, 
																				p_check_constraint, 
																				metadata_helper.getCheckConstraintDefn(partitioned_table, p_check_constraint)
																			);
						
						// Plain text replacement turns the concrete partition names back into the
						// wildcard forms. Any other occurrence of the same text in the statement
						// is replaced as well.
						create_stmt = create_stmt.replace(partitioned_table, table_name);	
						create_stmt = create_stmt.replace(p_check_constraint, constraint_name);
					}
					// get the drop statement
					String drop_stmt = metadata_helper.getDropConstraintStatement(partitioned_table, p_check_constraint);
					// Each partition's constraint is dropped as soon as it is found. If a later
					// partition fails, the earlier drops have already run.
					dbr_helper.executeSQL(drop_stmt);
				}
			}
			dbr_obj_type = "PARTITION CONSTRAINT";
		} 
		else // handle master table
		{
			// Check if the constraint exists
			exists = metadata_helper.doesConstraintExist(constraint_name);
			// The create statement is captured before the drop, while the definition can still be
			// read.
			if (exists) 
			{
				create_stmt = 	metadata_helper.getCreateConstraintStatement(
																				table_name, 
																				constraint_name, 
																				metadata_helper.getCheckConstraintDefn(table_name, constraint_name)
																		);
				
				String drop_stmt = metadata_helper.getDropConstraintStatement(table_name, constraint_name);
				dbr_helper.executeSQL(drop_stmt);
			}
			dbr_obj_type = "CONSTRAINT";
		}

		// Nothing is recorded when no matching constraint was found, so calling this on an absent
		// constraint has no effect.
		if (exists) 
		{
			// An uninstall step of -1 marks that no uninstall action was recorded.
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			// create the step to roll back
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			// Rollback re-runs the captured create statement.
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, create_stmt);

			// Prepare the uninstall statement
			if (dbr_helper.hasActiveRevisions()) 
			{
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
				// Uninstall also recreates the dropped constraint, but only while active revisions
				// exist.
				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, create_stmt);
			}

			// Prepare the DBR object description
			String partition_info_table = "";
			if (partition_info != null)
			{
				// The partition table name is added to the description, for example "DROP: c [t]".
				partition_info_table = " [" + partition_info.getPartitionTableName() + "]";
			}
			String dbr_obj_desc = "DROP: " + constraint_name + partition_info_table;
			dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
	}
	
}//---------------------------- end CheckConstraintDropHandler ---------------------------
