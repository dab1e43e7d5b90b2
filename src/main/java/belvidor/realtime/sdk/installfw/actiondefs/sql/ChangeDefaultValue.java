package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ColumnStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.XUnsupportedOperation;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Change or remove the default value for a database column.
 * 
 */
public class ChangeDefaultValue extends AComponent implements IRegistryAction
{
	private String table_name = null;
	private String column = null;
	private String has_default = null;
	private String name = null;
	private String default_value = null;

	/**
	 * Initialize the ChangeDefaultValue action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown if a mandatory attribute has not been set.
	 */
	@Override
	public void init() {
		if (table_name == null) {
			throw new AttributeNotSetException(this, "table");
		}

		if (column == null) {
			throw new AttributeNotSetException(this, "column");
		}

		// hasdefault is mandatory, while value is checked only in execute and only when hasdefault
		// resolves to "true".
		if (has_default == null) {
			throw new AttributeNotSetException(this, "hasdefault");
		}
	}

	/**
	 * Set the table of the column being changed.
	 * 
	 * @param table_name
	 *            The name of the table.
	 */
	public void setTable(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * Get the table name with properties replaced.
	 * 
	 * @return The name of the table with the column being changed.
	 */
	public String getTable() {
		return getProject().replaceProperties(table_name);
	}

	/**
	 * Set the name of the column being changed.
	 * 
	 * @param column
	 *            The name of the column.
	 */
	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * Get the name of the column with properties replaced.
	 * 
	 * @return The name of the column.
	 */
	public String getColumn() {
		return getProject().replaceProperties(column);
	}

	/**
	 * Set whether the column should have a default value. If this is set to
	 * "true", the value must be set and the value will be used for the column
	 * default. If it is set to "false" the default will be dropped.
	 * 
	 * @param has_default
	 *            Whether or not the column should have a default value.
	 */
	public void setHasDefault(String has_default) {
		this.has_default = has_default;
	}

	/**
	 * Get whether or not the column must have a default value, with properties
	 * replaced.
	 * 
	 * @return True if the column should have a default otherwise false.
	 */
	public String getHasDefault() {
		return getProject().replaceProperties(has_default);
	}

	/**
	 * Set the name for the default value constraint in the database.
	 * 
	 * @param name
	 *            The name of the constraint.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name for the default value constraint with properties replaced.
	 * 
	 * @return The name of the constraint.
	 */
	public String getName() {
		return getProject().replaceProperties(name);
	}

	/**
	 * Set the value that the column should use as default.
	 * 
	 * @param default_value
	 *            The value to be used as default for the column.
	 */
	public void setValue(String default_value) {
		this.default_value = default_value;
	}

	/**
	 * Get the value for the default with properties replaced.
	 * 
	 * @return The value to use as the default for the column.
	 */
	public String getValue() {
		return getProject().replaceProperties(default_value);
	}

	/**
	 * Run the ChangeDefaultValue action.
	 * 
	 * @param monitor
	 *            The monitor that displays progress.
	 * @throws InstallException
	 *             Thrown when an error occurs during the ChangeDefaultValue
	 *             action.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		String table_name = getTable();
		String column = getColumn();
		String has_default = getHasDefault();
		String name = getName();
		String default_value = getValue();

		// Only "true" (case-insensitive) keeps a default; any other value drops it.
		boolean has_default_bool = Boolean.parseBoolean(has_default);

		/*
		 * Verify that there's a value if there's a default.
		 */
		if (has_default_bool && default_value == null) {
			// This runs before the database is touched, so a missing value never leaves the
			// default half-changed.
			String msg = "The \"value\" property must be specified when "
					+ "altering the default value of a column.";
			throw new InstallException(this, msg, 1);
		}

		String default_str = (has_default_bool ? "Default: " + default_value
				: "No default");

		String msg = "Altering column default value: \"" + table_name + "."
				+ column + "\" [" + default_str + "]";

		log(msg, 3);

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		ColumnStrategy column_strategy = dbr_helper.getInstallHandler()
				.getColumnStrategy();

		try {
			monitor.startTask(msg, 1);

			// The constraint name may be null; it is passed through to the strategy unchanged.
			column_strategy.changeDefault(table_name, column, name,
					has_default_bool, default_value);

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			// When the default is being dropped, default_value may be null and appears as "null"
			// in this message.
			String e_msg = "A database exception occurred while changing the default value of "
					+ "the column \""
					+ table_name
					+ "."
					+ column
					+ "\" to \""
					+ default_value + "\".";

			throw new InstallException(this, e_msg, 1, sql_e);

		} catch (XUnsupportedOperation uso_e) {

			String e_msg = uso_e.getMessage();

			throw new InstallException(this, e_msg, 1, uso_e);
		}

		monitor.done();
	}
}
