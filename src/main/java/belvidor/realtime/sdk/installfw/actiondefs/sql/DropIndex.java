/*
 * Drops one index from a table as an install task. init checks that the table and name attributes
 * are set, and that the info table is set whenever partitioned is given. execute resolves the
 * attributes, takes the index strategy for the datasource from the registry helper, and calls its
 * two- or three-argument drop. A SQLException from the drop is rethrown as an InstallException
 * that names the index and the table.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.IndexStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class DropIndex extends AComponent implements IRegistryAction
{
	private String		table_name					= null;
	private String		name						= null;
	private String		partitioned					= null;
	private String		partition_info_table		= null;
	
	public DropIndex()
	{
	}
	
	public void setTable(String table_name)
	{
		this.table_name = table_name;
	}

	/**
	 * Each getter passes the raw attribute through the project's replaceProperties on every call,
	 * so execute works with the values as they stand when it runs.
	 */
	public String getTable()
	{
		return getProject().replaceProperties(table_name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return getProject().replaceProperties(name);
	}

	public void setPartitioned(String partitioned)
	{
		this.partitioned = partitioned;
	}

	public String getPartitioned()
	{
		return getProject().replaceProperties(partitioned);
	}

	public void setInfoTable(String partition_info_table)
	{
		this.partition_info_table = partition_info_table;
	}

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
			throw new AttributeNotSetException(this, "tablename");
		}
		if (name == null)
		{
			throw new AttributeNotSetException(this, "name");
		}

		// Any non-null partitioned value requires an info table, even the value "false".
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
		
		boolean partitioned_bool = false;
		// Boolean.parseBoolean returns true only for "true" in any letter case. A value such as
		// "yes" or "1" gives false, so the two-argument drop is used.
		if (partitioned != null)
			partitioned_bool = Boolean.parseBoolean(partitioned);
	
		String msg = "Dropping index: \"" + table_name + "." + name + "\"";			
		log(msg, 3);	
		
		DatabaseRegistryHelper dbr_helper= DatabaseRegistryHelper.getInstance(datasource);
		// The project is set on the helper before the index strategy is fetched from its install
		// handler.
		dbr_helper.setProject(getProject());
		IndexStrategy ix_strategy = dbr_helper.getInstallHandler().getIndexStrategy();
		
		try
		{
			monitor.startTask(msg, 1);
			
			if (partitioned_bool)
				ix_strategy.drop(table_name, name, partitioned_info_table);
			else
				ix_strategy.drop(table_name, name);
			
			monitor.worked(1);
		}
		catch(SQLException sql_e)
		{
			String e_msg = "A database exception occurred during the dropping of the index \"" + name + "\" from the table \"" + table_name + "\"";			
			throw new InstallException(this, e_msg, 1, sql_e);
		}
		
		monitor.done();
	}
}
