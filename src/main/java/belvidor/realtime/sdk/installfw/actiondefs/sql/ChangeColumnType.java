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
 * Change the properties of a database column.
 * 
 */
public class ChangeColumnType extends AComponent implements IRegistryAction
{
	private String table_name = null;
	private String column = null;
	private String new_type = null;
	private String new_length = null;
	private String maintain_order = null;
	private String partitioned = null;
	private String partition_info_table = null;

	/**
	 * Initialise the ChangeColumnType action.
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
		if (new_type == null) {
			throw new AttributeNotSetException(this, "type");
		}
		// The info table is required whenever "partitioned" is set, whatever its value.
		if (partitioned != null && partition_info_table == null) {
			throw new AttributeNotSetException(this, "infotable");
		}
	}

	/**
	 * Set the table with the column being altered.
	 * 
	 * @param table_name
	 *            The name of the table with the column being altered.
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
	 * Set the name of the column being altered.
	 * 
	 * @param column
	 *            The name of the column being changed.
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
	 * Set the new type the column must become.
	 * 
	 * @param new_type
	 *            The new type of the column.
	 */
	public void setType(String new_type) {
		this.new_type = new_type;
	}

	/**
	 * Get the new type for the column with properties replaced.
	 * 
	 * @return The type of the column to change.
	 */
	public String getType() {
		return getProject().replaceProperties(new_type);
	}

	/**
	 * Set the new length for the column. This is only applied for columns where
	 * the type requires a length indicator.
	 * 
	 * @param new_length
	 *            The length to which the column must be changed.
	 */
	public void setLength(String new_length) {
		this.new_length = new_length;
	}

	/**
	 * Get the new length for the column.
	 * 
	 * @return The length to which the column must be changed.
	 */
	public String getLength() {
		return getProject().replaceProperties(new_length);
	}

	/**
	 * Set whether or not the column order (position) should be kept the same
	 * when it is recreated (if it is necessary).
	 * 
	 * @param maintain_order
	 *            Whether or not to maintain the order of the column.
	 */
	public void setKeepOrder(String maintain_order) {
		this.maintain_order = maintain_order;
	}

	/**
	 * Get the flag indicating whether or not to maintain the original order of
	 * the column.
	 * 
	 * @return Whether or not to try to maintain the original column order.
	 */
	public String getKeepOrder() {
		return getProject().replaceProperties(maintain_order);
	}

	/**
	 * Set whether or not the table being changed is partitioned.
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
	 * @return Whether or not the table is a partitioned table.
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
	 * @return The name of the table which holds the metadata on how the table
	 *         is partitioned.
	 */
	public String getInfoTable() {
		return getProject().replaceProperties(partition_info_table);
	}

	/**
	 * Run the ChangeColumnType action.
	 * 
	 * @param monitor
	 *            The monitor on which the action's progress is displayed.
	 * @throws InstallException
	 *             Thrown when an error occurs during the ChangeColumnType
	 *             action.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		String table_name = getTable();
		String column = getColumn();
		String new_type = getType();
		String new_length = getLength();
		String maintain_order = getKeepOrder();
		String partitioned = getPartitioned();
		String partition_info_table = getInfoTable();

		String type_str = "";
		String length_str = "";

		// The type is always reported; the length is added only when the type needs one.
		type_str = " [Type: \"" + new_type + "\"]";

		boolean partitioned_bool = false;
		if (partitioned != null) {
			partitioned_bool = Boolean.parseBoolean(partitioned);
		}

		// Column order is kept unless keeporder is given and is something other than "true"
		// (case-insensitive).
		boolean maintain_order_bool = true;
		if (maintain_order != null) {
			maintain_order_bool = Boolean.parseBoolean(maintain_order);
		}

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		ColumnStrategy column_strategy = dbr_helper.getInstallHandler()
				.getColumnStrategy();

		try {
			// -1 is passed when the new type takes no length, and any given length is then
			// ignored.
			int new_length_int = -1;

			/*
			 * Ensure a valid length is given when the new type requires one.
			 */
			if (column_strategy.typeRequiresLengthIndicator(new_type)) {
				if (new_length == null) {
					// Length is checked here rather than in init because only the column strategy
					// knows which types need one.
					throw new AttributeNotSetException(this, "length");
				}

				/*
				 * Make sure the length that was passed in is an integer.
				 */
				try {
					// Example: "50" gives 50; "50a" or " 50" fail with a message naming the
					// column.
					new_length_int = Integer.parseInt(new_length);
				} catch (NumberFormatException nf_e) {
					String msg = "The value \""
							+ new_length
							+ "\", specified for "
							+ "\"length\" in a column property change action for the column "
							+ "\"" + table_name + "." + column + "\", is not a "
							+ "valid integer.";

					throw new InstallException(this, msg, 1);
				}

				// This is always true here, because a null length has already thrown above.
				if (new_length != null) {
					length_str = " [Length: \"" + new_length + "\"]";
				}
			}

			String msg = "Altering column properties: \"" + table_name + "."
					+ column + "\" " + type_str + " " + length_str;
			log(msg, 3);

			monitor.startTask(msg, 1);

			if (partitioned_bool) {
				column_strategy.changeType(table_name, column, new_type,
						new_length_int, maintain_order_bool,
						partition_info_table);
			} else {
				column_strategy.changeType(table_name, column, new_type,
						new_length_int, maintain_order_bool);
			}

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			// The names are resolved again here, giving the same substituted values as the locals.
			String msg = "A database exception occurred while changing the properties of "
					+ "the column \"" + getTable() + "." + getColumn() + "\"."
					+ type_str + length_str;

			throw new InstallException(this, msg, 1, sql_e);

		} catch (XUnsupportedOperation uso_e) {

			String msg = uso_e.getMessage();

			throw new InstallException(this, msg, 1, uso_e);
		}

		monitor.done();
	}
}
