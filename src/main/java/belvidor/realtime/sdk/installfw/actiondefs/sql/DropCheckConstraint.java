package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.CheckConstraintStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Delete a check constraint on a database table.
 * 
 */
public class DropCheckConstraint extends AComponent implements IRegistryAction
{
	private String table_name = null;
	private String name = null;
	private String partitioned = null;
	private String partition_info_table = null;

	/**
	 * Set the table that contains the column with the constraint to be dropped.
	 * 
	 * @param table_name
	 *            The name of the table.
	 */
	public void setTable(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * Get the table that contains the column with the constraint to be dropped
	 * with properties replaced.
	 * 
	 * @return The name of the table.
	 */
	public String getTable() {
		return getProject().replaceProperties(table_name);
	}

	/**
	 * Set the name of the check constraint that must be dropped.
	 * 
	 * @param name
	 *            The name of the check constraint in the database.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the name of the check constraint that must be dropped with
	 * properties replaced.
	 * 
	 * @return The name of the check constraint in the database.
	 */
	public String getName() {
		return getProject().replaceProperties(name);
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
	 * @return Whether or not the table is partitioned.
	 */
	public String getPartitioned() {
		return getProject().replaceProperties(partitioned);
	}

	/**
	 * Set the name of the partitioned table information table.
	 * 
	 * @param partitioned_info_table
	 *            The name of the partition information table.
	 */
	public void setInfoTable(String partitioned_info_table) {
		this.partition_info_table = partitioned_info_table;
	}

	/**
	 * Get the name of the partition information table with properties replaced.
	 * 
	 * @return The name of the table containing the partitioning metadata.
	 */
	public String getInfoTable() {
		return getProject().replaceProperties(partition_info_table);
	}

	/**
	 * Initialise the DropCheckConstraint action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown if a mandatory attribute has not been set.
	 */

	@Override
	public void init() {
		if (table_name == null) {
			throw new AttributeNotSetException(this, "table");
		}

		if (name == null) {
			throw new AttributeNotSetException(this, "name");
		}

		// The info table is required whenever "partitioned" is present, even if it resolves to
		// false.
		if (partitioned != null && partition_info_table == null) {
			throw new AttributeNotSetException(this, "infotable");
		}
	}

	/**
	 * Drop a Check Constraint on a column in a database table.
	 * 
	 * @param monitor
	 *            The monitor with which to display the progress of the drop.
	 * @throws InstallException
	 *             If an error occurs while dropping the check constraint.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		String table_name = getTable();
		String name = getName();
		String partitioned = getPartitioned();
		String partitioned_info_table = getInfoTable();

		boolean partitioned_bool = false;
		// An absent flag means a plain drop; only "true" (case-insensitive) selects the
		// partition-aware drop.
		if (partitioned != null) {
			partitioned_bool = Boolean.parseBoolean(partitioned);
		}

		String msg = "Dropping check constraint: \"" + table_name + "." + name
				+ "\"";

		log(msg, 3);

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		CheckConstraintStrategy ck_strategy = dbr_helper.getInstallHandler()
				.getCheckConstraintStrategy();

		try {
			monitor.startTask(msg, 1);

			if (partitioned_bool) {
				// Only this path uses the info table; a non-partitioned drop ignores any info
				// table that was set.
				ck_strategy.drop(table_name, name, partitioned_info_table);
			} else {
				ck_strategy.drop(table_name, name);
			}

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			String e_msg = "A database exception occurred during the dropping of "
					+ "the check constraint \""
					+ name
					+ "\" from the table \""
					+ table_name + "\"";

			// On failure monitor.done() is skipped and the SQLException is kept as the cause.
			throw new InstallException(this, e_msg, 1, sql_e);
		}

		monitor.done();
	}
}
