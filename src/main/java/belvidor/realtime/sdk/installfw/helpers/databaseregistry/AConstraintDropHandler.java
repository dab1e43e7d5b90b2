package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

//-------------------------- AConstraintDropHandler --------------------------------
/**
 * Abstract super class of any class that handles the dropping of a constraint.
 */
public abstract class AConstraintDropHandler extends ADatabaseObjectDropHandler {

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public AConstraintDropHandler(String datasource) {
		// The datasource is passed up so the base constructor can resolve the helpers for it.
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Handles the dropping of a constraint without partition information.
	 * 
	 * @param table_name
	 *            The table name.
	 * @param constraint_name
	 *            The old constraint name.
	 * @throws SQLException
	 *             No constraint was found.
	 */
	public void drop(String table_name, String constraint_name) throws SQLException {
		// A null partition info selects the master-table path in subclasses that follow this
		// convention.
		drop(table_name, constraint_name, null);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Handles the dropping of a constraint. Does nothing by default.
	 * 
	 * @param table_name
	 *            The table name.
	 * @param constraint_name
	 *            The old constraint name.
	 * @param partition_info
	 *            Information about the partitions that requires the constraint 
	 *            to be dropped on all partitions atomically.
	 * @throws SQLException
	 *             No constraint was found.
	 */
	public void drop(String table_name, String constraint_name, PartitionInfo partition_info) throws SQLException {
	}
	
}//---------------------------- end AConstraintDropHandler ---------------------------
