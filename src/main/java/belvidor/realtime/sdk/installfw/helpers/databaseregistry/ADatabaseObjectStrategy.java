package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

//-------------------------- ADatabaseObjectStrategy ---------------------------
/**
 * The ADatabaseObjectStrategy class is an abstract class representing a strategy
 * for a specific type of database object. 
 */
public abstract class ADatabaseObjectStrategy {

	/**
	 * The handler fields are reassigned on every create, drop or rename call. Each holds only the
	 * most recently used handler.
	 */
	protected ADatabaseObjectCreateHandler creator = null;
	protected ADatabaseObjectDropHandler dropper = null;
	protected ADatabaseObjectRenameHandler renamer = null;
	protected String datasource = null;

	//-------------------------------------------------------------------------------
	/**
	 * Constructor.
	 * @param datasource The datasource.
	 */
	public ADatabaseObjectStrategy(String datasource) {
		// Handlers are not built here. Each operation asks the subclass for a fresh one.
		this.datasource = datasource;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the creation of a database object.
	 * 
	 * @param definition
	 *            The object definition.
	 * @throws SQLException
	 *             The database object already exists or cannot be created
	 */
	public void create(ADatabaseObjectDefn definition) throws SQLException {
		// The created handler is kept in the field as well as being used immediately.
		creator = getObjectCreateHandler();
		creator.create(definition);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that gives access to the handler for dropping database objects.
	 * 
	 * @param object_name
	 *            The name of the database object to be dropped.
	 * @throws SQLException
	 *             The database object does not exist
	 */
	public void drop(String object_name) throws SQLException {
		// Constraint strategies override drop(String) to throw, so this path is not used for
		// constraints.
		dropper = getObjectDropHandler();
		dropper.drop(object_name);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method that handles the renaming of a database object.
	 * 
	 * @param old_name
	 *            The old database object name.
	 * @param new_name
	 *            The new database object name.
	 * @throws SQLException
	 *             The database object cannot be renamed, or it is unsupported
	 */
	public void rename(String old_name, String new_name) throws SQLException {
		// For some platforms the subclass may throw here, before any rename is attempted.
		renamer = getObjectRenameHandler();
		renamer.rename(old_name, new_name);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method to be implemented by sub-classes that returns the object create
	 * handler of a database object.
	 * 
	 * @return The object create handler.
	 * @throws SQLException
	 *             Failed to create handler
	 */
	public abstract ADatabaseObjectCreateHandler getObjectCreateHandler() throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * Method to be implemented by sub-classes that returns the object drop
	 * handler of a database object.
	 * 
	 * @return The object drop handler.
	 * @throws SQLException
	 *             Failed to create handler
	 */
	public abstract ADatabaseObjectDropHandler getObjectDropHandler() throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * Abstract method to be implemented by sub-classes that returns the object
	 * rename handler of a database object.
	 * 
	 * @return The object rename handler
	 * @throws SQLException
	 *             Failed to create handler
	 */
	public abstract ADatabaseObjectRenameHandler getObjectRenameHandler() throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * Method to retrieve the {@link JdbcManager.DatabasePlatform DatabasePlatform} that
	 * this install/upgrade is running against.
	 * 
	 * @return The relevant DatabasePlatform instance.
	 * @throws SQLException
	 */
	public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException {
		// The platform is looked up on each call, not cached.
		return JdbcManager.getDatabasePlatform(datasource);
	}
	
}//---------------------------- end ADatabaseObjectStrategy ---------------------------
