package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

//-------------------------- CheckConstraintRenameHandler --------------------------------
/**
 * Class that handles the renaming of a check constraint.
 */
public class CheckConstraintRenameHandler extends AConstraintRenameHandler {

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public CheckConstraintRenameHandler(String datasource) {
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the renaming of a check constraint.
	 * 
	 * @param old_name
	 *            The old constraint name.
	 * @param new_name
	 *            The new constraint name.
	 * @throws SQLException
	 *             An error occurred while renaming the constraint
	 */
	public void rename(String old_name, String new_name) throws SQLException {
		rename(old_name, new_name, null);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the renaming of a check constraint.
	 * 
	 * @param old_name
	 *            The old constraint name.
	 * @param new_name
	 *            The new constraint name.
	 * @param partition_info
	 *            Information about the partitions that requires the constraint 
	 *            to be updated on all partitions atomically.
	 * @throws SQLException 
	 * 				An error occurred while renaming the constraint
	 */
	public void rename(String old_name, String new_name, PartitionInfo partition_info) throws SQLException 
	{
		// Set by whichever branch runs, and used for the registry entry at the end.
		String dbr_obj_type = null;

		// In partition mode this becomes true if the old name exists on any partition.
		boolean exists = false;

		// Non-null partition info means both names hold a wildcard that is substituted for each
		// partition.
		if (partition_info != null) // handle partitions
		{
			List partition_numbers = partition_info.getPartitionNumbers();

			// Loop over all partitions and rename the constraint
			Iterator partition_iter = partition_numbers.iterator();
			while (partition_iter.hasNext())
			{
				// Each element of the partition number list must be an Integer, or this cast
				// fails.
				String partition_number = ((Integer) partition_iter.next()).toString();
				String p_old_name = PartitionInfo.replacePartitionWildcard(old_name, partition_number);								
				String p_new_name = PartitionInfo.replacePartitionWildcard(new_name, partition_number);
				
				// Check if the partition constraint exists
				boolean const_exists = metadata_helper.doesConstraintExist(p_old_name);
				// This flag is OR-accumulated, so one renamed partition is enough to produce the
				// registry entry.
				exists |= const_exists;
				if (const_exists) 
				{
					String rename_stmt = metadata_helper.getRenameConstraintStatement(p_old_name, p_new_name);
					// Renames run one at a time. If one fails, the earlier renames have already
					// been applied.
					dbr_helper.executeSQL(rename_stmt);
				}
			}
			dbr_obj_type = "PARTITION CONSTRAINT";
		} 
		else // handle master table
		{
			// Check if the constraint exists
			exists = metadata_helper.doesConstraintExist(old_name);
			// A missing constraint is skipped silently and no registry entry is made.
			if (exists) 
			{
				String rename_stmt = metadata_helper.getRenameConstraintStatement(old_name, new_name);
				dbr_helper.executeSQL(rename_stmt);
			}
			dbr_obj_type = "CONSTRAINT";
		}

		// The reverse rename is recorded using the wildcard names, so it is not expanded per
		// partition here.
		if (exists) 
		{
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			// Prepare the rollback statement 
			String rollback_stmt = metadata_helper.getRenameConstraintStatement(new_name, old_name);

			// create the step to roll back
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			// Rollback renames the constraint from the new name back to the old one.
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt);

			// Prepare the uninstall statement
			if (dbr_helper.hasActiveRevisions()) 
			{
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
				// Uninstall uses the same reverse rename, and is recorded only while active
				// revisions exist.
				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, rollback_stmt);
			}

			// Prepare the DBR object description
			String partition_info_table = "";
			if (partition_info != null)
			{
				partition_info_table = " [" + partition_info.getPartitionTableName() + "]";
			}
			// For example "RENAME: a -> b [t]" when partition info is present.
			String dbr_obj_desc = "RENAME: " + old_name + " -> " + new_name + partition_info_table;
			dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
		
	}
	
}//---------------------------- end CheckConstraintRenameHandler ---------------------------
