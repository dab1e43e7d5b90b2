package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * This class manages the creation, dropping and renaming of database columns,
 * as well as changes to their properties.
 * @see ADatabaseObjectStrategy
 */
public class ColumnStrategy extends ADatabaseObjectStrategy
{
	/**
	 * Create an instance of this class.
	 * @param datasource the data source to connect to
	 */
	public ColumnStrategy(String datasource)
	{
		super(datasource);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectStrategy#drop(java.lang.String)
	 */
	public void drop(String object_name) throws SQLException
	{
		// A column can only be named together with its table, so this one-argument form from the
		// base class always throws and names the method to use.
		throw new XIncorrectMethodCall(getClass().getName(), "drop(String object_name)", "drop(String table_name, String name)");
	}
	
	/**
	 * Drop the specified column.
	 * @param table_name the name of the table that contains the column
	 * @param name the name of the column
	 * @throws SQLException if a database error occurs
	 */
	public void drop(String table_name, String name) throws SQLException
	{
		// Getting the handler throws on any platform other than SQL Server, before anything is
		// dropped.
		ColumnDropHandler column_drop_handler = getObjectDropHandler();
		column_drop_handler.drop(table_name, name);
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectStrategy#rename(java.lang.String, java.lang.String)
	 */
	public void rename(String old_name, String new_name)
	{
		// Always throws; callers must use the table-qualified or partition form instead.
		throw new XIncorrectMethodCall(getClass().getName(), "rename(String old_name, String new_name)", "rename(String table_name, String old_name, String new_name) or " +
		                               "rename(String table_prefix, String old_name, String new_name, String partition_info_table)");
	}

	/**
	 * Rename the old column name to the new column name.
	 * @param table_name the table whose column we are to rename
	 * @param old_name the old name of the column
	 * @param new_name the new name of the column
	 * @throws SQLException if a database error occurs
	 */
	public void rename(String table_name, String old_name, String new_name) throws SQLException
	{
		ColumnRenameHandler column_rename_handler = getObjectRenameHandler();
		// Passes no partition info, so only the named table is renamed.
		column_rename_handler.rename(table_name, old_name, new_name);
	}

	/**
	 * Rename the old column name to the new column name.
	 * @param table_prefix the table prefix used to locate the appropriate 
	 * tables to rename
	 * @param old_name the old name of the column
	 * @param new_name the new name of the column
	 * @param partition_info_table the partition_info table to use for locating 
	 * the appropriate tables to rename
	 * @throws SQLException if a database error occurs
	 */
	public void rename(String table_prefix, String old_name, String new_name, String partition_info_table) throws SQLException
	{
		// The partition info is loaded from the named table on this data source before any rename
		// is made.
		PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
		ColumnRenameHandler column_rename_handler = getObjectRenameHandler();
		column_rename_handler.rename(table_prefix, old_name, new_name, partition_info);
	}

	/**
	 * Alter the default value of a column. The default value can be set to a 
	 * new value, or it can be cleared entirely.
	 * @param table_name the name of the table that contains the column
	 * @param column the column to which the default value will be added
	 * @param constraint_name the name of the default constraint 
	 * associated with the specified column
	 * @param set_default should the default be set or dropped?
	 * @param default_value the default value to apply if <code>set_default</code> is 
	 * <code>true</code>
	 * @throws SQLException if a database error occurs
	 */
	public void changeDefault(String table_name, String column, String constraint_name, boolean set_default, String default_value) throws SQLException
	{
		AColumnPropertyHandler column_property_handler = getColumnPropertyHandler();
		// Throws on platforms other than SQL Server, since the property handler is only available
		// there.
		column_property_handler.changeDefaultValue(table_name, column, constraint_name, set_default, default_value);
	}

	/**
	 * Alter the nullability of a table column.
	 * @param table_name the name of the table that contains the column
	 * @param column the column whose nullability will be altered
	 * @param is_nullable specify whether the column can be <code>null</code>
	 * @param default_value the default value associated with the column
	 * @throws SQLException if a database error occurs
	 */
	public void changeNullability(String table_name, String column, boolean is_nullable, String default_value) throws SQLException
	{
		AColumnPropertyHandler column_property_handler = getColumnPropertyHandler();
		// The default value is passed on with the nullability change; how it is used is up to the
		// property handler.
		column_property_handler.changeNullability(table_name, column, is_nullable, default_value);
	}

	/**
	 * Alter the nullability of a partition column.
	 * @param table_prefix the table prefix used to locate the appropriate 
	 * tables to alter
	 * @param column the column whose nullability will be altered
	 * @param is_nullable specify whether the column can be <code>null</code>
	 * @param default_value the default value associated with the column
	 * @param partition_info_table the partition_info table to use for locating 
	 * the appropriate tables to alter
	 * @throws SQLException if a database error occurs
	 */
	public void changeNullability(String table_prefix, String column, boolean is_nullable, String default_value, String partition_info_table) throws SQLException
	{
		// The table prefix is given as the table name and expanded for each partition by the
		// handler.
		PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
		AColumnPropertyHandler column_property_handler = getColumnPropertyHandler();
		column_property_handler.changeNullability(table_prefix, column, is_nullable, default_value, partition_info);
	}

	/**
	 * Alter a table column's data type.
	 * @param table_name the name of the table that contains the column
	 * @param column the name of the column whose type is to be changed
	 * @param new_type the new type of the column
	 * @param new_length the length of the column if the type is suffixed 
	 * with a length indicator such as VARCHAR, or zero (0) if not
	 * @param maintain_order whether the column order should be maintained
	 * @throws SQLException if a database error occurs
	 */
	public void changeType(String table_name, String column, String new_type, int new_length, boolean maintain_order) throws SQLException
	{
		AColumnPropertyHandler column_property_handler = getColumnPropertyHandler();
		// A length of zero means the type takes no length indicator.
		column_property_handler.changeType(table_name, column, new_type, new_length, maintain_order);
	}

	/**
	 * Change the data type of a partition column.
	 * @param table_prefix the table prefix used to locate the appropriate 
	 * tables to alter
	 * @param column the name of the column whose type is to be changed
	 * @param new_type the new type of the column
	 * @param new_length the length of the column if the type is suffixed 
	 * with a length indicator such as VARCHAR, or zero (0) if not
	 * @param maintain_order whether the column order should be maintained
	 * @param partition_info_table the partition_info table to use for locating 
	 * the appropriate tables to alter
	 * @throws SQLException if a database error occurs
	 */
	public void changeType(String table_prefix, String column, String new_type, int new_length, boolean maintain_order, String partition_info_table) throws SQLException
	{
		// The partition info is loaded first, so an unreadable partition table stops the call
		// before any column changes.
		PartitionInfo partition_info = PartitionInfo.getInstance(datasource, partition_info_table);
		AColumnPropertyHandler column_property_handler = getColumnPropertyHandler();
		column_property_handler.changeType(table_prefix, column, new_type, new_length, maintain_order, partition_info);
	}

	/**
	 * Does the given data type require a length indicator to be specified. This 
	 * will typically be true for types such as VARCHAR, NVARCHAR and VARBINARY which 
	 * must have a length defined indicating the maximum length of the column. 
	 * For example:
	 * <PRE>
     * CREATE TABLE MyTable (
     *   col1 VARCHAR(10) 
     * )
	 * </PRE>
	 * would create a table called MyTable with a column col1 that can accept a 
	 * maximum of 10 characters.
	 * @param type the data type to be tested
	 * @return <code>true</code> if the data type should have a length 
	 * indicator associated with it, <code>false</code> otherwise
	 * @throws SQLException if a database error occurs
	 */	
	public boolean typeRequiresLengthIndicator(String type) throws SQLException
	{
		AColumnPropertyHandler column_property_handler = getColumnPropertyHandler();
		// The answer comes from the SQL Server property handler, so on other platforms this check
		// also throws.
		return column_property_handler.typeRequiresLengthIndicator(type);
	}
	
	
//-----------------------------------------------------------------------------
//
// Utility Methods
//
//-----------------------------------------------------------------------------	
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectStrategy#getObjectCreateHandler()
	 */
	public ColumnCreateHandler getObjectCreateHandler()
	{
		// Each call returns a new handler; creation has no platform check here.
		return new ColumnCreateHandler(datasource);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectStrategy#getObjectDropHandler()
	 */
	public ColumnDropHandler getObjectDropHandler() throws SQLException
	{
        // Dropping columns is only supported on SQL Server.
        JdbcManager.DatabasePlatform platform = getDatabasePlatform();
		// The error text below speaks of altering column properties even though this path is for
		// dropping columns.
		if (platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
		{
			return new ColumnDropHandler(datasource);
		}
		else
		{
			throw new XUnsupportedOperation("The altering of column properties is not " +
			                                "supported for the " + platform.toString() + " " +
			                                "database platform."); 
		}
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseObjectStrategy#getObjectRenameHandler()
	 */
	public ColumnRenameHandler getObjectRenameHandler()
	{
		// Renaming has no platform check here, unlike dropping and property changes.
		return new ColumnRenameHandler(datasource);
	}

	/**
	 * Get a column property handler appropriate for the connected datasource platform.
	 * @return a column property handler that can be used to alter various properties 
	 * of database table columns
	 * @throws SQLException if a database error occurs
	 */
	public AColumnPropertyHandler getColumnPropertyHandler() throws SQLException
	{
		JdbcManager.DatabasePlatform platform = getDatabasePlatform();
		// SQL Server is the only platform with a property handler; every other platform throws.
		if (platform.equals(JdbcManager.DatabasePlatform.SQL_SERVER))
		{
			return new SqlServerColumnPropertyHandler(datasource);
		}
		else
		{
			throw new XUnsupportedOperation("The altering of column properties is not " +
			                                "supported for the " + platform.toString() + " " +
			                                "database platform."); 
		}
	}
}
