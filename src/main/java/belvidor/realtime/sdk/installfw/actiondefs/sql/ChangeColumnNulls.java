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
 * Change the nullability of a database column.
 * 
 * Some database products do not lend themselves to a change of nullability for
 * a column in which case some other means of achieving this should be found
 * (such as a create / copy & rename).
 * 
 */
public class ChangeColumnNulls extends AComponent implements IRegistryAction
{
	private String table_name = null;
	private String column = null;
	private String nullable = null;
	private String default_value = null;
	private String partitioned = null;
	private String partition_info_table = null;

	/**
	 * Initialize the ChangeColumnNulls action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown if a mandatory attribute has not been set.
	 */
	@Override
	public void init() {
		if (table_name == null) {
			throw new AttributeNotSetException(this, "tablename");
		}
		if (column == null) {
			throw new AttributeNotSetException(this, "column");
		}
		if (nullable == null) {
			throw new AttributeNotSetException(this, "isnullable");
		}
		// The info table is needed only when "partitioned" is present at all; even a value of
		// "false" still requires it.
		if (partitioned != null && partition_info_table == null) {
			throw new AttributeNotSetException(this, "infotable");
		}
	}

	/**
	 * Set the table containing the column for which the nullability is changing.
	 * 
	 * @param table_name
	 *            The name of the table with the column.
	 */
	public void setTable(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * Get the table name with properties replaced.
	 * 
	 * @return The table name.
	 */
	public String getTable() {
		return getProject().replaceProperties(table_name);
	}

	/**
	 * Set the name of the column which is having the nullability changed.
	 * 
	 * @param column
	 *            The name of the column.
	 */
	public void setColumn(String column) {
		this.column = column;
	}

	/**
	 * Get the column name with properties replaced.
	 * 
	 * @return The column name.
	 */
	public String getColumn() {
		return getProject().replaceProperties(column);
	}

	/**
	 * Set whether or not the column is nullable.
	 * 
	 * @param nullable
	 *            Whether the column should be nullable.
	 */
	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	/**
	 * Get nullable indicator with properties replaced.
	 * 
	 * @return Whether the column is nullable.
	 */
	public String getNullable() {
		return getProject().replaceProperties(nullable);
	}

	/**
	 * Set the default value to be used for existing rows when the column is
	 * being changed from NULL to NOT NULL.
	 * 
	 * @param default_value
	 *            The default value to use.
	 */
	public void setDefaultValue(String default_value) {
		this.default_value = default_value;
	}

	/**
	 * Get the default value with properties replaced.
	 * 
	 * @return The default value which will be used for existing column rows when
	 *         the column is set to NOT NULL.
	 */
	public String getDefaultValue() {
		return getProject().replaceProperties(default_value);
	}

	/**
	 * Set whether or not the table is partitioned.
	 * 
	 * @param partitioned
	 *            Whether or not the table is partitioned.
	 */
	public void setPartitioned(String partitioned) {
		this.partitioned = partitioned;
	}

	/**
	 * Get whether or not the table is partitioned with properties replaced.
	 * 
	 * @return Whether or not the table is partitioned.
	 */
	public String getPartitioned() {
		return getProject().replaceProperties(partitioned);
	}

	/**
	 * Set the name of the partitioned table information table.
	 * 
	 * @param partitioned_info_table
	 *            The name of the partitioned table information table.
	 */
	public void setInfoTable(String partitioned_info_table) {
		this.partition_info_table = partitioned_info_table;
	}

	/**
	 * Get the name of the partition information table with properties replaced.
	 * 
	 * @return The name of the table containing the partition information.
	 */
	public String getInfoTable() {
		return getProject().replaceProperties(partition_info_table);
	}

	/**
	 * Run the ChangeColumnNulls action.
	 * 
	 * @param monitor
	 *            The monitor on which to display progress.
	 * @throws InstallException
	 *             Thrown when an error occurs during the ChangeColumnNulls
	 *             action.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		String table_name = getTable();
		String column = getColumn();
		String is_nullable = getNullable();
		String default_value = getDefaultValue();
		String partitioned = getPartitioned();
		String partition_info_table = getInfoTable();

		boolean partitioned_bool = false;
		// An absent flag means not partitioned; Boolean.parseBoolean is case-insensitive and
		// treats anything but "true" as false.
		if (partitioned != null) {
			partitioned_bool = Boolean.parseBoolean(partitioned);
		}

		// Any value other than "true" (case-insensitive), including a null result from
		// substitution, means the column becomes NOT NULL.
		boolean nullable_bool = Boolean.parseBoolean(is_nullable);

		// Example: nullable "false" with default "0" gives "NULL -> NOT NULL [Default: 0]".
		String nullable_str = nullable_bool ? "NOT NULL -> NULL"
				: "NULL -> NOT NULL [Default: " + default_value + "]";

		log("Altering column nullability: \"" + table_name + "." + column
				+ "\" (" + nullable_str + ")", 3);

		/*
		 * If the column is being set to NOT NULL, the default must be specified
		 * to provide a value for existing rows.
		 */
		if (default_value == null && !nullable_bool) {
			// The check runs after logging but before any database work, so a missing default
			// fails without touching the table.
			String msg = "A value for \"defaultvalue\" property must be specified for column nullability change actions where the column is being changed to be NOT NULL.";
			throw new InstallException(this, msg, 1);
		}

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		ColumnStrategy column_strategy = dbr_helper.getInstallHandler()
				.getColumnStrategy();

		try {
			monitor.startTask("Altering column nullability: \"" + table_name
					+ "." + column + "\" [" + nullable_str + "]", 1);

			// Only the partitioned call takes the info table; otherwise the table is treated as
			// plain even if an info table is set.
			if (partitioned_bool) {
				column_strategy.changeNullability(table_name, column,
						nullable_bool, default_value, partition_info_table);
			} else {
				column_strategy.changeNullability(table_name, column,
						nullable_bool, default_value);
			}

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			String msg = "A database exception occurred while changing the nullability of "
					+ "the column \"" + table_name + "." + column + "\".";

			throw new InstallException(this, msg, 1, sql_e);

		} catch (XUnsupportedOperation uso_e) {

			// An unsupported-operation message is passed through as is, so the user sees the
			// database-specific reason.
			String msg = uso_e.getMessage();

			throw new InstallException(this, msg, 1, uso_e);
		}

		monitor.done();
	}
}
