package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TriggerStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class DropTrigger extends AComponent implements IRegistryAction
{
	private String		table_name					= null;
	private String		name						= null;
	private String		partitioned					= null;
	private String		partition_info_table		= null;

	/**
	 * constructor
	 */
	public DropTrigger()
	{
	}

	/**
	 * Set the name of the table containing the trigger to drop.
	 * 
	 * @param table_name Name of table containing the trigger to drop.
	 */
	public void setTable(String table_name)
	{
		this.table_name = table_name;
	}

	/**
	 * Get the table name.
	 * 
	 * @return The table name.
	 */
	public String getTable()
	{
		return getProject().replaceProperties(table_name);
	}

	/**
	 * Set the trigger name.
	 * 
	 * @param name the trigger name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Get the trigger name.
	 * 
	 * @return trigger name.
	 */
	public String getName()
	{
		return getProject().replaceProperties(name);
	}

	/**
	 * Set whether the table indicated by "table" attribute is partitioned.
	 * 
	 * @param partitioned "true" if the table indicated by "table" attribute is partitioned otherwise "false".
	 */
	public void setPartitioned(String partitioned)
	{
		this.partitioned = partitioned;
	}

	/**
	 * Get the partitioned attribute.
	 * 
	 * @return "true" if the table indicated by "table" attribute is partitioned otherwise "false".
	 */
	public String getPartitioned()
	{
		return getProject().replaceProperties(partitioned);
	}

	/**
	 * Set the name of the table that stores the partitioning key for the table indicated by "table" attribute.
	 * 
	 * @param partition_info_table name of the table that stores the partitioning key for the table indicated by "table" attribute. Null if attribute
	 *            "partitioned" is set to false.
	 */
	public void setInfoTable(String partition_info_table)
	{
		this.partition_info_table = partition_info_table;
	}

	/**
	 * Get the partition info table.
	 * 
	 * @return name of the table that stores the partitioning key for the table indicated by "table" attribute.
	 */
	public String getInfoTable()
	{
		return getProject().replaceProperties(partition_info_table);
	}

	/**
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#init()
	 */
	public void init()
	{
		if (table_name == null)
		{
			throw new AttributeNotSetException(this, "table");
		}
		if (name == null)
		{
			throw new AttributeNotSetException(this, "name");
		}

		// The check is on the raw attribute, so partitioned set to "false" still requires an info
		// table.
		if (partitioned != null && partition_info_table == null)
		{
			throw new AttributeNotSetException(this, "infotable");
		}
	}

	public void execute(IProgressMonitor monitor, String datasource)
	{
		String table_name = getTable();
		String name = getName();
		String partitioned = getPartitioned();
		String partitioned_info_table = getInfoTable();

		// Missing partitioned means an unpartitioned drop; only "true", case ignored, selects the
		// partitioned one.
		boolean partitioned_bool = false;
		if (partitioned != null)
			partitioned_bool = Boolean.parseBoolean(partitioned);

		String msg = "Dropping trigger: \"" + name + "\"";
		log(msg, 3);

		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
		dbr_helper.setProject(getProject());
		TriggerStrategy trigger_strategy = dbr_helper.getInstallHandler().getTriggerStrategy();

		try
		{
			monitor.startTask(msg, 1);

			// The partitioned drop additionally needs the table holding the partitioning key.
			if (partitioned_bool)
				trigger_strategy.drop(table_name, name, partitioned_info_table);
			else
				trigger_strategy.drop(table_name, name);

			monitor.worked(1);
		}
		catch (SQLException sql_e)
		{
			String e_msg = "A database exception occurred during the dropping of the trigger \"" + name + "\"";
			// The message names only the trigger, not its table.
			throw new InstallException(this, e_msg, 1, sql_e);
		}

		monitor.done();
	}
}
