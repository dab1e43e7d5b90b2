package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides all the functionality required for renaming database 
 * columns.
 * @see ADatabaseObjectRenameHandler
 */
public class ColumnRenameHandler extends ADatabaseObjectRenameHandler
{
	/**
	 * Create an instance of this class
	 * @param datasource the data source to connect to
	 */
	public ColumnRenameHandler(String datasource)
	{
		super(datasource);
	}

	/**
	 * Rename the specified column of a non-partitioned table.
	 * @param table_name the name of the table whose column we are to rename
	 * @param old_name the old name of the column to be renamed
	 * @param new_name the new name of the column
	 * @throws SQLException if a database error occurs
	 */
	public void rename(String table_name, String old_name, String new_name) throws SQLException
	{
		// A null partition info selects the plain table path.
		rename(table_name, old_name, new_name, null);
	}

	/**
	 * Rename the specified column. This concrete implementation handles renaming
	 * of table columns. If partition information is provided the column to be 
	 * renamed will be processed as a partition column.
	 * @param table_name the name of the table whose column we are to rename
	 * @param old_name the old name of the column to be renamed
	 * @param new_name the new name of the column
	 * @param partition_info the partition information describing the 
	 * partitioned tables, or <code>null</code> for a non-partitioned table
	 * @throws SQLException if a database error occurs
	 */
	public void rename(String table_name, String old_name, String new_name, PartitionInfo partition_info) throws SQLException
	{
		String dbr_obj_type = null;
		boolean exists = false;

		if (partition_info != null)
		{
			// This column is a partition column
			List partition_numbers = partition_info.getPartitionNumbers();
			for (Iterator partition_iter = partition_numbers.iterator(); partition_iter.hasNext();)
			{
				// Each partition number is put into the table name wildcard to name one concrete
				// partition table.
				String partition_number = ((Integer)partition_iter.next()).toString();
				String partitioned_table = PartitionInfo.replacePartitionWildcard(table_name, partition_number);

				boolean column_exists = metadata_helper.doesColumnExist(partitioned_table, old_name);
				// The flag is set if the old column is found in at least one partition; partitions
				// without it are skipped, not failed.
				exists |= column_exists;
				if (column_exists)
				{
					String rename_stmt = metadata_helper.getRenameColumnStatement(partitioned_table, old_name, new_name);
					dbr_helper.executeSQL(rename_stmt);
				}
			}
			// The type is set even when no partition held the column, but it is only recorded when
			// the flag is set.
			dbr_obj_type = "PARTITION COLUMN";
		}
		else
		{
			exists = metadata_helper.doesColumnExist(table_name, old_name);
			if (exists)
			{
				String rename_stmt = metadata_helper.getRenameColumnStatement(table_name, old_name, new_name);
				ADatabaseMetaDataHelper.ColumnObject column_obj = metadata_helper.getColumn(table_name, old_name);

				// If this table has any constraints that involve the old name of this column we
				// will need to drop them before we can rename this column.
				Map constraints = column_obj.getConstraints();
				// Every supported constraint on the old column is dropped before the rename;
				// constraints of other types are left as they are.
				for (Iterator constraint_it = constraints.values().iterator(); constraint_it.hasNext();)
				{
					ADatabaseMetaDataHelper.ConstraintObject constraint_obj = (ADatabaseMetaDataHelper.ConstraintObject)constraint_it.next();
					AConstraintStrategy constraint_strategy = getConstraintStrategy(constraint_obj.getType());
					if (constraint_strategy != null)
					{
						// The dropped constraints are not recreated within this method.
						constraint_strategy.drop(constraint_obj.getTable(), constraint_obj.getName());
					}
				}
				
				dbr_helper.executeSQL(rename_stmt);
			}
			dbr_obj_type = "COLUMN";
		}

		// Add rollback and uninstall information only if the column was found 
		// with the old name. If it was not found, no rollback information is added.
		if (exists)
		{
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			// For a partitioned column this reverse rename is built from the wildcard table name,
			// not from each partition table.
			String rollback_stmt = metadata_helper.getRenameColumnStatement(table_name, new_name, old_name);

			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt);

			if (dbr_helper.hasActiveRevisions())
			{
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
				// The uninstall step repeats the rollback statement and is only added when
				// revisions are active; otherwise it stays -1.
				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, rollback_stmt);
			}
			
			String partition_info_table = "";
			if (partition_info != null)
			{
				partition_info_table = " [" + partition_info.getPartitionTableName() + "]";
			}
			// For example table T, column a renamed to b with partition table P gives "RENAME: T.a
			// -> T.b [P]".
			String dbr_obj_desc = "RENAME: " + table_name + "." + old_name + " -> " + table_name + "." + new_name + partition_info_table;
			dbr_helper.addObject(dbr_obj_type, dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
	}

	/**
	 * Get an instance of the strategy that should be used for dropping the specified 
	 * type of constraint.
	 * @param type the type of the constraint. This should be one of the static final
	 * String values defined in {@link ADatabaseMetaDataHelper.ConstraintObject ConstraintObject.ConstraintType}.
	 * @return the strategy to use for a constraint of the specified type, or 
	 * <code>null</code> if the type is not supported
	 */
	private AConstraintStrategy getConstraintStrategy(String type)
	{
		// The type is compared ignoring case; a null type throws NullPointerException.
		if (type.equalsIgnoreCase(ADatabaseMetaDataHelper.ConstraintObject.ConstraintType.CHECK))
		{
			// A new strategy is built for each constraint, each on this handler's data source.
			return new CheckConstraintStrategy(datasource);
		}
		else if (type.equalsIgnoreCase(ADatabaseMetaDataHelper.ConstraintObject.ConstraintType.UNIQUE))
		{
			return new UniqueConstraintStrategy(datasource);
		}
		else if (type.equalsIgnoreCase(ADatabaseMetaDataHelper.ConstraintObject.ConstraintType.FOREIGN_KEY))
		{
			return new ForeignKeyStrategy(datasource);
		}
		else if (type.equalsIgnoreCase(ADatabaseMetaDataHelper.ConstraintObject.ConstraintType.PRIMARY_KEY))
		{
			return new PrimaryKeyStrategy(datasource);
		}
		else if (type.equalsIgnoreCase(ADatabaseMetaDataHelper.ConstraintObject.ConstraintType.INDEX))
		{
			return new IndexStrategy(datasource);
		}
		else
		{
			// Unsupported constraint type
			return null;
		}
	}
}
