package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

//-------------------------- CheckConstraintStrategy ---------------------------
/**
 * Strategy for performing operations on check constraints.
 */
public class CheckConstraintStrategy extends AConstraintStrategy {

	/**
	 * Constructor.
	 * 
	 * @param datasource The datasource.
	 */
	public CheckConstraintStrategy(String datasource) {
		// Only stores the datasource. The platform is checked later, when a drop or rename handler
		// is requested.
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
	 * @param partition_info_table
	 *            The name of the partition information table
	 *            relating to this constraint rename. This is so that the
	 *            partitioned tables can be atomically changed as part of the
	 *            full master table.
	 * @throws SQLException
	 *             An error occurred while renaming the constraint, or it is
	 *             unsupported
	 */
	public void rename(String old_name, String new_name, String partition_info_table) throws SQLException {
		// The partition information is resolved before the platform check in
		// getObjectRenameHandler, so a lookup failure comes first.
		PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
		CheckConstraintRenameHandler cc_rename_handler = getObjectRenameHandler();
		cc_rename_handler.rename(old_name, new_name, partition_info);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that gives access to the handler for creating a check constraint.
	 * 
	 * @return The object create handler.
	 */
	public CheckConstraintCreateHandler getObjectCreateHandler() {
		// Creation has no platform check, unlike drop and rename.
		return new CheckConstraintCreateHandler(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that gives access to the handler for dropping a check constraint.
	 * 
	 * @return The object drop handler.
	 * @throws XUnsupportedOperation
	 *             Dropping of check constraints is not supported for the
	 *             database platform.
	 * @throws SQLException
	 *             Failed to get database platform
	 */
	public CheckConstraintDropHandler getObjectDropHandler() throws SQLException {
		// Only SQL Server is accepted; any other platform throws before a handler is built.
		JdbcManager.DatabasePlatform platform = getDatabasePlatform();
		if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
			throw new XUnsupportedOperation("The dropping of check constraints is not supported for the " + platform.toString() + " database platform.");
		return new CheckConstraintDropHandler(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that gives access to the handler for renaming a check constraint.
	 * 
	 * @return The object rename handler.
	 * @throws XUnsupportedOperation
	 *             Renaming of check constraints is not supported for the database
	 *             platform.
	 * @throws SQLException
	 *             Failed to get database platform
	 */
	public CheckConstraintRenameHandler getObjectRenameHandler() throws SQLException {
		// Renaming is restricted to SQL Server in the same way as dropping.
		JdbcManager.DatabasePlatform platform = getDatabasePlatform();
		if (!platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
			throw new XUnsupportedOperation("The renaming of check constraints is not supported for the " + platform.toString() + " database platform.");
		return new CheckConstraintRenameHandler(datasource);
	}
	
}//---------------------------- end CheckConstraintStrategy ---------------------------
