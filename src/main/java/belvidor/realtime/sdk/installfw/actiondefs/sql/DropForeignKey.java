package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ForeignKeyStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Represents an action to drop a database foreign key.
 * 
 */
public class DropForeignKey extends AComponent implements IRegistryAction
{
	private String table_name = null;
	private String name = null;

	/**
	 * Accepts the name of a table for a foreign key.
	 * @param table_name
	 *            The name of the table containing the foreign key.
	 */
	public void setTable(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * Accepts the name of a foreign key.
	 * @param name
	 *            The name of the foreign key.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the table name.
	 * 
	 * @return The table name.
	 */
	public String getTable() {
		// These getters call the component's own replaceProperties, whereas the other actions go
		// through getProject().
		return replaceProperties(table_name);
	}

	/**
	 * Gets the name.
	 * 
	 * @return The name of the foreign key.
	 */
	public String getName() {
		return replaceProperties(name);
	}

	/**
	 * Initializes the action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown when a required attribute is not set.
	 */
	@Override
	public void init() {
		// Both the table and the key name are mandatory, and only null is rejected before
		// substitution.
		if (table_name == null) {
			throw new AttributeNotSetException(this, "table");
		}

		if (name == null) {
			throw new AttributeNotSetException(this, "name");
		}
	}

	/**
	 * Execute the foreign key drop.
	 * 
	 * @param monitor
	 *            Monitor used to provide feedback on the drop action.
	 * @throws InstallException
	 *             If an error occurs during execution of the action.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		String table_name = getTable();
		String name = getName();

		String msg = "Dropping foreign key: \"" + table_name + "." + name
				+ "\"";

		log(msg, 3);

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		ForeignKeyStrategy fk_strategy = dbr_helper
				.getInstallHandler().getForeignKeyStrategy();

		try {
			monitor.startTask(msg, 1);

			// The key is dropped by name within the table, and there is no partitioned variant.
			fk_strategy.drop(table_name, name);

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			String e_msg = "A database exception occurred during the dropping of "
					+ "the foreign key \""
					+ name
					+ "\" from the table \""
					+ table_name + "\"";

			// A database failure propagates as an InstallException and monitor.done() is not
			// called.
			throw new InstallException(this, e_msg, 1, sql_e);
		}

		monitor.done();
	}
}
