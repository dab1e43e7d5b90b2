package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * This class provides all the functionality required for dropping database
 * columns.
 * @see ADatabaseObjectDropHandler
 */
public class ColumnDropHandler extends ADatabaseObjectDropHandler
{
	/**
	 * Create an instance of this class.
	 * @param datasource the data source to connect to
	 */
	public ColumnDropHandler(String datasource)
	{
		super(datasource);
	}

	/**
	 * Drop the specified column from the specified table.
	 * @param table_name the table that contains the column
	 * @param column_name the column to drop
	 * @throws SQLException if a database error occurs
	 */
	public void drop(String table_name, String column_name) throws SQLException
	{
		// -- DROP THE COLUMN
		if (metadata_helper.doesColumnExist(table_name, column_name))
		{
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			// The column is read before the drop, because its definition is needed to rebuild it
			// on rollback and cannot be read once it is gone.
			ADatabaseMetaDataHelper.ColumnObject column = getColumn(table_name, column_name);
			String create_stmt = metadata_helper.getCreateColumnStatement(table_name, column_name, column.getColumnDefn());
			String drop_stmt = metadata_helper.getDropColumnStatement(table_name, column_name);

			// The drop runs before any registry steps are added, so a failed drop leaves no
			// rollback entry.
			dbr_helper.executeSQL(drop_stmt);
			
			rollback_step_num = dbr_helper.getNextStepNumber();
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, create_stmt);

			// Without active revisions the uninstall step stays -1 and only rollback can recreate
			// the column.
			if (dbr_helper.hasActiveRevisions())
			{
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, create_stmt);
			}
			
			String dbr_obj_desc = "DROP: " + table_name + "." + column_name;
			// Nothing is recorded when the column is already absent, so dropping twice is
			// harmless.
			dbr_helper.addObject("COLUMN", dbr_obj_desc, rollback_step_num, uninstall_step_num);
		}
	}

	/**
	 * Get a {@link belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper.ColumnObject} object that describes the 
	 * column.
	 * @param table_name the table that the column belongs to
	 * @param column the column
	 * @return the column object describing the column
	 * @throws SQLException if a database error occurs
	 */
	protected ADatabaseMetaDataHelper.ColumnObject getColumn(String table_name, String column) throws SQLException
	{
		ADatabaseMetaDataHelper.ColumnObject column_obj = metadata_helper.getColumn(table_name, column);
		if (column_obj != null)
		{
			return column_obj;
		}

		// The object we are looking for does not exist - which is an
		// unexpected situation.
		throw new InstallException("The column \"" + table_name + "." + column + "\" was not found " +
		                           "but was expected.", 1);		
	}
}
