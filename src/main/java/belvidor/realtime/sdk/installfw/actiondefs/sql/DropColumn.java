package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ColumnStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Drop a column from a database table.
 * 
 */
public class DropColumn extends AComponent implements IRegistryAction
{
	private String table_name = null;
	private String name = null;

	/**
	 * Set the table that contains the column to be dropped.
	 * 
	 * @param table_name
	 *            The name of the table.
	 */
	public void setTable(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * Get the table that contains the column to be dropped with properties
	 * replaced.
	 * 
	 * @return The name of the table.
	 */
	public String getTable() {
		return getProject().replaceProperties(table_name);
	}

	/**
	 * Set the name of the column that must be dropped.
	 * 
	 * @param name
	 *            The name of the column in the database.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the column that must be dropped with properties
	 * replaced.
	 * 
	 * @return the name of the column in the database.
	 */
	public String getName() {
		return getProject().replaceProperties(name);
	}

	/**
	 * Initialize the DropColumn action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown if a mandatory attribute has not been set.
	 */
	@Override
	public void init() {
		// Only null is rejected; the names are substituted when execute runs.
		if (table_name == null) {
			throw new AttributeNotSetException(this, "table");
		}

		if (name == null) {
			throw new AttributeNotSetException(this, "name");
		}
	}

	/**
	 * Drop a column from a database table.
	 * 
	 * @param monitor
	 *            The monitor with which to display the progress of the drop.
	 * @throws InstallException
	 *             If an error occurs while dropping the column.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		String table_name = getTable();
		String name = getName();

		String msg = "Dropping column: \"" + table_name + "." + name + "\"";

		log(msg, 3);

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		ColumnStrategy column_strategy = dbr_helper.getInstallHandler()
				.getColumnStrategy();

		try {
			monitor.startTask(msg, 1);

			// Unlike the type and nullability changes, this drop has no partitioned variant and
			// catches only SQLException.
			column_strategy.drop(table_name, name);

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			String e_msg = "A database exception occurred during the dropping of "
					+ "the column \""
					+ name
					+ "\" from the table \""
					+ table_name + "\"";

			// The message names the column first and then the table, and keeps the SQLException as
			// the cause.
			throw new InstallException(this, e_msg, 1, sql_e);
		}

		monitor.done();
	}
}
