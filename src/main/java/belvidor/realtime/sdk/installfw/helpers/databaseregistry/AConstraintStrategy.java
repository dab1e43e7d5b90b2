package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

//-------------------------- AConstraintStrategy ---------------------------
/**
 * Abstract sub-class of {@link belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectStrategy ADatabaseObjectStrategy} that acts as the central control for performing operations
 * on constraints.
 */
public abstract class AConstraintStrategy extends ADatabaseObjectStrategy {

	/**
	 * Constructor.
	 */
	public AConstraintStrategy(String datasource) {
		// Only stores the datasource; the handlers are fetched later on each operation.
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Not supported for constraints; the table name is needed as well.
	 * 
	 * @param object_name
	 *            The existing constraint name.
	 * @throws XIncorrectMethodCall
	 *             Always; use drop(String table_name, String constraint_name)
	 *             instead.
	 */
	public void drop(String object_name) throws SQLException {
		// Always throws, because a constraint can only be dropped together with its table name.
		throw new XIncorrectMethodCall(getClass().getName(), "drop(String object_name)", "drop(String table_name, String constraint_name)");
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the dropping of a constraint.
	 * 
	 * @param table_name
	 *            The name of the table to which the constraint to be dropped
	 *            belongs.
	 * @param constraint_name
	 *            The existing constraint name.
	 * @throws SQLException
	 *             Failed to drop constraint
	 */
	public void drop(String table_name, String constraint_name) throws SQLException {
		// A new handler is requested on each call. For some platforms the subclass may throw here
		// instead of returning a handler.
		AConstraintDropHandler c_drop_handler = getObjectDropHandler();
		c_drop_handler.drop(table_name, constraint_name);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the dropping of a constraint on partitioned tables.
	 * 
	 * @param table_name
	 *            The name of the table to which the constraint to be dropped
	 *            belongs.
	 * @param constraint_name
	 *            The existing constraint name.
	 * @param partition_info_table
	 *            The name of the partition information table
	 *            relating to this constraint drop. This is so that the
	 *            partitioned tables can be atomically changed as part of the
	 *            full master table.
	 * @throws SQLException
	 *             Failed to drop constraint.
	 */
	public void drop(String table_name, String constraint_name, String partition_info_table) throws SQLException {
		// The partition information is resolved before the handler is fetched, so a failure in
		// this lookup happens before any drop starts.
		PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
		AConstraintDropHandler c_drop_handler = getObjectDropHandler();
		c_drop_handler.drop(table_name, constraint_name, partition_info);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Abstract method to be implemented by sub-classes that returns the object
	 * create handler of a constraint.
	 * 
	 * @return The object create handler
	 * @throws SQLException
	 *             Failed to create handler
	 */
	public abstract AConstraintCreateHandler getObjectCreateHandler() throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * Abstract method to be implemented by sub-classes that returns the object
	 * drop handler of a constraint.
	 * 
	 * @return The object drop handler
	 * @throws SQLException
	 *             Failed to create handler
	 */
	public abstract AConstraintDropHandler getObjectDropHandler() throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * Abstract method to be implemented by sub-classes that returns the object
	 * rename handler of a constraint.
	 * 
	 * @return The object rename handler
	 * @throws SQLException
	 *             Failed to create handler
	 */
	public abstract AConstraintRenameHandler getObjectRenameHandler() throws SQLException;
	
}//---------------------------- end AConstraintStrategy ---------------------------
