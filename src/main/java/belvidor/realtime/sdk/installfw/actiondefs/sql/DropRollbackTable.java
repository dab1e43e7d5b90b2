/*
 * Drops every table of type TABLE that the metadata helper lists for the configured prefix, along
 * with any tables that reference them through foreign keys. execute walks the list and calls
 * dropRollbackTable for each table that still exists. dropRollbackTable reads the table's exported
 * keys, drops each referencing table first through recursion, and then drops the table itself.
 * visited_tables records every name handled in the current run, so no table is processed twice.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.DatabaseMetaDataAdapter;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Drop rollback table task.
 * Given a table prefix, this component extracts the table names starting with the given prefix and drops them.
 * @see belvidor.realtime.sdk.installfw.core.AComponent
 */
public class DropRollbackTable extends AComponent implements IRegistryAction
{
	private String	table_prefix	= null;
	/**
	 * Holds the names already passed to dropRollbackTable in this run. execute clears it first, so
	 * each run starts empty.
	 */
	private Set		visited_tables	= new HashSet();

	/**
	 * constructor
	 */
	public DropRollbackTable()
	{
	}

	/**
	 * perform task initialization.
	 */
	public void init()
	{
		if (table_prefix == null)
		{
			throw new AttributeNotSetException(this, "prefix");
		}
	}

	/**
	 * set the table prefix
	 * 
	 * @param table_prefix table prefix.
	 */
	public void setPrefix(String table_prefix)
	{
		this.table_prefix = table_prefix;
	}

	/**
	 * get the table prefix
	 * 
	 * @return The table prefix.
	 */
	public String getPrefix()
	{
		return getProject().replaceProperties(this.table_prefix);
	}

	/**
	 * Drop rollback tables.
	 * 
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor, java.lang.String)
	 */
	public void execute(IProgressMonitor monitor, String datasource)
	{
		String table_prefix = getPrefix();
		visited_tables.clear();

		String table_name = null;
		
		ADatabaseMetaDataHelper metadata_helper = ADatabaseMetaDataHelper.getInstance(datasource);
		try
		{

			List tables = metadata_helper.getTables(null, null, table_prefix, new String[] { "TABLE" });
			Iterator table_iter = tables.iterator();
			monitor.startTask("Dropping rollback tables", tables.size());
			while (table_iter.hasNext())
			{
				ADatabaseMetaDataHelper.TableObject table = (ADatabaseMetaDataHelper.TableObject) table_iter.next();
				// table_name is declared outside the loop so the catch below can name the last
				// table reached. It is null if getTables itself failed.
				table_name = table.getName();

				String msg = "Dropping rollback table: \"" + table_name + "\"";
				log(msg, 3);

				monitor.subTask(msg);

				// A listed table that was already dropped as a dependant of an earlier one no
				// longer exists and is skipped here, but it still adds one unit of work.
				boolean table_exists = metadata_helper.doesTableExist(table_name);
				if (table_exists)
				{
					dropRollbackTable(table_name, datasource);
				}
				monitor.worked(1);
			}
		}
		catch (SQLException e)
		{
			String msg = "An exception occurred while dropping the rollback table \"" + table_name + "\""; 
			throw new InstallException(this, msg, 1, e);
		}
	}

	private void dropRollbackTable(String table_name, String datasource) throws SQLException
	{
		Connection cn = null;
		DatabaseMetaDataAdapter db_meta_data = null;
		ResultSet rs = null;
		Statement stmt = null;
		List tables = new ArrayList();
		// add returns false for a name already seen. This stops repeat work when getExportedKeys
		// lists the same referencing table once per foreign-key column, and it stops endless
		// recursion when tables reference each other in a cycle.
		if (!visited_tables.add(table_name))
		{
			return;
		}

		// need to find all the dependant tables and remove first
		try
		{
			cn = JdbcManager.getConnection(datasource);
			db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());
			rs = db_meta_data.getExportedKeys(null, null, table_name);
			while (rs.next())
			{
				// column 7 is FKTABLE_NAME
				String dependant_table = rs.getString(7);
				tables.add(dependant_table);
			}
			// The first connection is closed before recursing, so no connection is held open while
			// the dependants are dropped.
			JdbcManager.commit(cn);
		}
		catch (SQLException e)
		{
			String msg = "An exception occurred while dropping the rollback table \"" + table_name + "\""; 
			throw new InstallException(this, msg, 1, e);
		}
		finally
		{
			JdbcManager.cleanup(cn);
		}

		Iterator it = tables.iterator();
		while (it.hasNext())
		{
			String dep_table = (String) it.next();
			// Dependants are dropped whether or not their names carry the prefix. For example, if
			// tables B and C have foreign keys to A, then B and C are dropped before A.
			dropRollbackTable(dep_table, datasource);
		}

		try
		{
			cn = JdbcManager.getConnection(datasource);
			db_meta_data = new DatabaseMetaDataAdapter(cn.getMetaData());
			// Existence is checked again on a fresh connection just before the DROP, so a table
			// that is already gone is not dropped.
			boolean table_exists = db_meta_data.doesTableExist(table_name);
			if (table_exists)
			{
				stmt = cn.createStatement();
				stmt.execute("DROP TABLE " + table_name);
			}
			JdbcManager.commit(cn);
		}
		catch (SQLException e)
		{
			String msg = "An exception occurred while dropping the rollback table \"" + table_name + "\""; 
			throw new InstallException(this, msg, 1, e);
		}
		finally
		{
			JdbcManager.cleanup(cn);
		}
	}
}
