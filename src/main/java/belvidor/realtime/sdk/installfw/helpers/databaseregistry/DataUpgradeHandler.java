package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Provides an interface for the upgrading of the existing definition of the DATA category via the DataStrategy.
 */
public class DataUpgradeHandler
{
	//================================================================================
	//	Properties
	//================================================================================

	/** Database alias */
	private String datasource = null;

	/** Describes the database DATA section object */
	private String data_object_name = null;
	
	/**	Instance of DatabaseRegistry object */
	private DatabaseRegistryHelper dbr_helper = null;

	/**	Instance of DatabaseMetaData object */
	private ADatabaseMetaDataHelper metadata_helper = null;
	
	//================================================================================
	//	Constructors
	//================================================================================

	public DataUpgradeHandler(String datasource,
			String data_object_name)
	{
		// Both fields must be set before the helper lookups below, which read datasource.
		this.datasource = datasource;
		this.data_object_name = data_object_name;
		// The helper lookups run inside the constructor, so a failure to resolve either helper
		// surfaces when the handler is built, not when upgrade is called.
		this.dbr_helper = getDatabaseRegistryHelper();
		this.metadata_helper = getDatabaseMetaDataHelper();
	}

	//================================================================================
	//	Methods
	//================================================================================

	/**
	 * Determines if the package should be executed and if so tries to do so using the JDBC driver.
	 * @param conditional_stmt
	 * @param condition_negated
	 * @param backup_stmt
	 * @param install_table
	 * @param backup_table
	 * @param install_stmt
	 * @param rollback_stmt
	 * @param uninstall_stmt
	 * @throws SQLException
	 */
	public void upgrade(String[] conditional_stmt,
			boolean condition_negated,
			String[] backup_stmt,
			String install_table,
			String backup_table,
			String[] install_stmt,
			String[] rollback_stmt,
			String[] uninstall_stmt) throws SQLException
	{
		// The condition query always runs, even when the result is then negated, so
		// conditional_stmt must not be null; exists iterates over it directly.
		boolean should_execute = evaluate(conditional_stmt);

		// With negation, the upgrade runs only when the condition query returns no rows.
		if(condition_negated)  should_execute = ! should_execute;

		if(should_execute)
		{
			// A value of -1 marks a step that was not recorded; it is what addObject receives when
			// rollback_stmt or uninstall_stmt is null.
			int rollback_step_num = -1;
			int rollback_stmt_num = -1;
			int uninstall_step_num = -1;
			int uninstall_stmt_num = -1;

			//	Execute statements from "%BACKUP%" to "%/BACKUP%".
			if(backup_stmt != null)  backup(backup_stmt, install_table, backup_table);

			//	Since an exception may have been throw during the above backup, DBR objects cannot
			//	be created until after the DML statements have been executed.
			install(install_stmt);

			//	Add rollback details to DatabaseRegistry (DBR).
			if(rollback_stmt != null)
			{
				// Rollback and uninstall are each given their own step number, and each step holds
				// one statement made up of fragments in array order.
				rollback_step_num = dbr_helper.getNextStepNumber();
				rollback_stmt_num = dbr_helper.addSQLStatement(rollback_step_num);

				for(int i = 0; i < rollback_stmt.length; i ++)
				{
					dbr_helper.addSQLFragment(rollback_step_num, rollback_stmt_num, rollback_stmt[i]);
				}
			}

			//	Add uninstall details to DatabaseRegistry (DBR).
			if(uninstall_stmt != null)
			{
				uninstall_step_num = dbr_helper.getNextStepNumber();
				uninstall_stmt_num = dbr_helper.addSQLStatement(uninstall_step_num);

				for(int i = 0; i < uninstall_stmt.length; i ++)
				{
					dbr_helper.addSQLFragment(uninstall_step_num, uninstall_stmt_num, uninstall_stmt[i]);
				}
			}

			//	Create object in DatabaseRegistry storing rollback and uninstall steps in DBR.
			dbr_helper.addObject("DATA", data_object_name, rollback_step_num, uninstall_step_num);			
		}
	}

	/**
	 * Tests for the existence of the database data defined conditional package, and returns 
	 * true if present and false otherwise.
	 * @param conditional_stmt The string array containing the conditional select statement
	 * @return boolean indicating the evaluation of the package entry
	 * @throws SQLException 
	 */
	protected boolean evaluate(String[] conditional_stmt) throws SQLException
	{
		return exists(conditional_stmt);
	}

	/**
	 * Defined true if an entry is found in the select statement.
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	protected final boolean exists(String[] sql) throws SQLException
	{
		// The lines are joined with the platform line separator into a single query, so a
		// statement may span several array elements. For example {"SELECT 1", "FROM t"} becomes
		// "SELECT 1" + separator + "FROM t" + separator.
		StringBuffer str_buf = new StringBuffer();

		for(int i = 0; i < sql.length; i++)
		{
			str_buf.append(sql[i]); str_buf.append(System.lineSeparator());
		}

		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;

		boolean exists = false;

		try
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.createStatement();
			rs = stmt.executeQuery(str_buf.toString());

			// Only whether a first row exists matters; the column values are never read.
			exists = rs.next();

			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			// The cleanup runs on both paths, so the connection is released even when the query
			// throws.
			JdbcManager.cleanup(cn, stmt, rs);
		}		

		return exists;
	}

	/**
	 * Backs up database table if does not exist.
	 * @param backup_stmt
	 * @param original_table
	 * @param backup_table
	 * @throws SQLException
	 */
	protected void backup(String[] backup_stmt, 
			String original_table, 
			String backup_table) throws SQLException
	{
		// The backup table is created only when it is missing, so on a repeated upgrade the backup
		// statements run against the existing table.
		if(!metadata_helper.doesTableExist(backup_table))
		{
			String backup_table_defn = metadata_helper.getBackupTableStatement(original_table, backup_table);

			dbr_helper.executeSQL(backup_table_defn);
		}

		// The backup statements run whether or not the table was just created.
		dbr_helper.executeSQLLines(backup_stmt);
	}

	/**
	 * Executes sql statements.
	 * @param install_stmt
	 * @throws SQLException
	 */
	protected void install(String[] install_stmt) throws SQLException
	{
		dbr_helper.executeSQLLines(install_stmt);
	}

	//================================================================================
	//  Methods (Delegates)
	//================================================================================

	/**
	 * Gets instance of the DatabaseRegistryHelper.
	 * @return
	 */
	protected DatabaseRegistryHelper getDatabaseRegistryHelper() 
	{ 
		return DatabaseRegistryHelper.getInstance(datasource); 
	}

	/**
	 * Gets instance of the DatabaseMetaDataHelper class.
	 * @return
	 */
	protected ADatabaseMetaDataHelper getDatabaseMetaDataHelper() 
	{ 
		return ADatabaseMetaDataHelper.getInstance(datasource); 
	}
}
