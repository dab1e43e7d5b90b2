package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * This class provides all the functionality required for creating database 
 * columns.
 * @see ADatabaseObjectCreateHandler
 */
public class ColumnCreateHandler extends ADatabaseObjectCreateHandler
{
	/**
	 * Create an instance of this class.
	 * @param datasource the data source to connect to
	 */
	public ColumnCreateHandler(String datasource)
	{
		super(datasource);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectCreateHandler#create(belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectDefn)
	 */
	public void create(ADatabaseObjectDefn definition) throws SQLException
	{
		// The cast throws ClassCastException if this handler is given any definition other than a
		// ColumnDefn.
		ColumnDefn column_defn = (ColumnDefn)definition;
		String table_name = column_defn.getTableName();
		String column_name = column_defn.getName();
		String[] defn = column_defn.getDefinition();
		
		int rollback_step_num = -1;
		int rollback_stmt_num = -1;
		int uninstall_step_num = -1;
		int uninstall_stmt_num = -1;

		// The drop statement is built before the column exists so the same text can serve both the
		// rollback and the uninstall step.
		String drop_stmt = metadata_helper.getDropColumnStatement(table_name, column_name);

		// -- CREATE THE COLUMN
		if (!metadata_helper.doesColumnExist(table_name, column_name))
		{
			// The definition lines are executed before the step numbers are taken, so no step is
			// recorded if execution throws.
			dbr_helper.executeSQLLines(defn);
			rollback_step_num = dbr_helper.getNextStepNumber();
			// Uninstall always uses the step right after rollback, e.g. rollback step 7 gives
			// uninstall step 8, without asking the helper for a second number.
			uninstall_step_num = rollback_step_num + 1;

			// On SQL Server any default constraint on the column has to be 
			// dropped before the column itself can be dropped.
			ADatabaseMetaDataHelper.ColumnObject column_obj = getColumn(table_name, column_name);
			// The default constraint statement is added first, so in each step it runs before the
			// column drop it would otherwise block.
			if (column_obj.hasDefault() && 
			    metadata_helper.getDatabasePlatform().equals(JdbcManager.DatabasePlatform.SQL_SERVER))
			{
				rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
				String drop_default_constraint_stmt = metadata_helper.getDropConstraintStatement(table_name, column_obj.getDefaultConstraint());
				dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_default_constraint_stmt);
				dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_default_constraint_stmt);
			}
			
			rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);
			dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, drop_stmt);
			uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);
			dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, drop_stmt);
			
			String dbr_obj_desc = "CREATE: " + table_name + "." + column_name;
			// Nothing is recorded when the column already exists, so running create twice neither
			// executes the definition again nor registers a second undo.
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
		// The name match is case-insensitive because the metadata lookup may return names in a
		// different case than the caller gave.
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
