package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;

/**
 * Abstract super class containing methods common to any class that wishes to
 * handle the changing of a column property. Subclasses must implement methods
 * to change the default value, type and nullability of a column.
 */

//---------------------------- AColumnPropertyHandler ---------------------------
public abstract class AColumnPropertyHandler {

	/**  The DatabaseRegistryHelper object */
	protected DatabaseRegistryHelper dbr_helper = null;
	
	/**  The ADatabaseMetaDataHelper object */
	protected ADatabaseMetaDataHelper metadata_helper = null;
	
	/**
	 * Name of the datasource this handler works against. It is set before the helper lookups in
	 * the constructor, which read it.
	 */
	protected String datasource = null;
	
	
	/* ______________________________________________________________________________
	 * 
	 *     Constructor
	 * ______________________________________________________________________________
	 */
	
	//-------------------------------------------------------------------------------
	public AColumnPropertyHandler(String datasource) {
		// Must be assigned first, because getDatabaseRegistryHelper and getDatabaseMetaDataHelper
		// read this field when they are called below.
		this.datasource = datasource;
		// The constructor calls an overridable method here. An override that reads subclass fields
		// will see them unset at this point.
		this.dbr_helper = getDatabaseRegistryHelper();
		this.metadata_helper = getDatabaseMetaDataHelper();
	}
	
	
	/* ______________________________________________________________________________
	 * 
	 *     Public methods 
	 * ______________________________________________________________________________
	 */
	
	/**
	 * @return An instance of <code>DatabaseRegistryHelper</code>
	 */
	public DatabaseRegistryHelper getDatabaseRegistryHelper() {
		// Returns the per-datasource instance, so this value depends only on the datasource field.
		return DatabaseRegistryHelper.getInstance(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * @return An instance of <code>ADatabaseMetaDataHelper</code>
	 */
	public ADatabaseMetaDataHelper getDatabaseMetaDataHelper() {
		// Looked up by datasource in the same way as the registry helper.
		return ADatabaseMetaDataHelper.getInstance(datasource);
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract method that implements the functionality of changing the default 
	 * value of a column.
	 * </p>
	 * 
	 * @param table_name
	 *            The table name.
	 * @param column
	 *            The column name.
	 * @param new_default_value
	 *            The default value for the column.
	 * @param is_nullable
	 * 			  <code>true</code> if the column is nullable, 
	 * 			  <code>false</code> otherwise
	 * @param partition_info_table
	 *            The name of the partition information table relating to this
	 *            change. This is so that the partitioned tables can be atomically 
	 *            changed as part of the full master table.
	 * @throws SQLException
	 *            A <code>SQLException</code> will be thrown if an error occurs
	 *            while executing the statement.
	 */
	public abstract void changeDefaultValue(String table_name, String column, String new_default_value, boolean is_nullable, String partition_info_table) throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract method that should implement the functionality of changing the  
	 * nullability of a column.
	 * </p>
	 * 
	 * @param table_name
	 *            The table name.
	 * @param column
	 *            The column name.
	 * @param change_to_nullable
	 * 			  <code>true</code> if the column must now be nullable, 
	 * 			  <code>false</code> for the column to disallow null values.
	 * @param default_value
	 *            The default value for the column in the case where a change of
	 *            nullability from null-allowed to null-disallowed is to occur.
	 * @throws SQLException
	 *            A <code>SQLException</code> will be thrown if an error occurs
	 *            while executing the statement.
	 */
	public abstract void changeNullability(
											String table_name, 
											String column, 
											boolean change_to_nullable, 
											String default_value
											) throws SQLException;
	
	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract method that should implement the functionality of changing the  
	 * nullability of a column.
	 * </p>
	 * 
	 * @param table_name
	 *            The table name.
	 * @param column
	 *            The column name.
	 * @param change_to_nullable
	 * 			  <code>true</code> if the column must now be nullable, 
	 * 			  <code>false</code> for the column to disallow null values.
	 * @param default_value
	 *            The default value for the column in the case where a change of
	 *            nullability from null-allowed to null-disallowed is to occur.
	 * @param partition_info
	 *            The partition information. This is so that the partitioned tables 
	 *            can be atomically changed as part of the full master table.
	 * @throws SQLException
	 *            A <code>SQLException</code> will be thrown if an error occurs
	 *            while executing the statement.
	 */
	public abstract void changeNullability(
											String table_name, 
											String column, 
											boolean change_to_nullable, 
											String default_value,
											PartitionInfo partition_info	
											) throws SQLException;
	
	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract method that should implement the functionality of changing the  
	 * type of a column.
	 * </p>
	 * 
	 * @param table_name
	 *          The table name.
	 * @param column
	 *          The column name.
	 * @param type
	 *          The data type of the column.
	 * @param length
	 *          The length of the column data.
	 * @param is_nullable
	 *          true if the column must now be nullable, false for the column to
	 *          disallow null values.
	 * 
	 * @throws SQLException
	 *            A <code>SQLException</code> will be thrown if an error occurs
	 *            while executing the statement.
	 */
	public abstract void changeType(
									String table_name, 
									String column, 
									String type, 
									int length, 
									boolean is_nullable
									)
	throws SQLException;
	
	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract method that should implement the functionality of changing the  
	 * type of a column.
	 * </p>
	 * 
	 * @param table_name
	 *          The table name.
	 * @param column
	 *          The column name.
	 * @param type
	 *          The data type of the column.
	 * @param length
	 *          The length of the column data.
	 * @param is_nullable
	 * 			true if the column must now be nullable, false for the column to
	 *          disallow null values.
	 * @param partition_info
	 * 			The partition information. This is so that the partitioned tables
	 * 			can be atomically changed as part of the full master table.
	 * 
	 * @throws SQLException
	 *            A <code>SQLException</code> will be thrown if an error occurs
	 *            while executing the statement.
	 */
	public abstract void changeType(
									String table_name, 
									String column, 
									String type, 
									int length, 
									boolean is_nullable,
									PartitionInfo partition_info
									)
	throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Utility method that returns the string representation of the SQL statement
	 * that will change the type of a column.
	 * </p>
	 * 
	 * @param table_name
	 *          The table name.
	 * @param column
	 *          The column name.
	 * @param type
	 *          The data type of the column.
	 * @param length
	 *          The length of the column data.
	 * @param is_nullable
	 *          true if the column must now be nullable, false for the column to
	 *          disallow null values.
	 * @return The SQL statement
	 */
	protected String getAlterColumnStatement(String table_name, String column, String type, int length, boolean is_nullable)
	{
		// Builds the statement as plain concatenation with no quoting. For example, table "t",
		// column "c", type "varchar", length 20 and not nullable give "ALTER TABLE t ALTER COLUMN
		// c varchar(20) NOT NULL".
		String alter_table_stmt = "ALTER TABLE " + table_name + " ALTER COLUMN " + column + " " + type;
		
		// Some types (e.g. text types) do not have length indicators
		if (typeRequiresLengthIndicator(type)) 
		{	
			// When the subclass reports that no length is required, the length argument is ignored
			// entirely.
			alter_table_stmt += "(" + length + ")";
		}
		
		// The nullability clause is always appended, so the emitted statement restates nullability
		// on every type change.
		String nullable = (is_nullable) ? "NULL" : "NOT NULL";
		alter_table_stmt += " " + nullable;
		
		// Only builds the text; it is not executed here.
		return alter_table_stmt;
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Abstract method that returns a boolean value indicating whether a data 
	 * type requires a length indicator in the parentheses. 
	 * </p><p>
	 * The particular data type in question may be a text-based type, which has no
	 * length referral, and consequently does not require a length indicator.
	 * </p>
	 * 
	 * @param data_type
	 *            The data type of the column.
	 * @return A boolean value indicating if the data type requires a length
	 *         indicator.
	 */
	public abstract boolean typeRequiresLengthIndicator(String data_type);

	//-------------------------------------------------------------------------------
	/**
	 * Utility method that returns the SQL statement for updating the column
	 * values that are currently NULL.
	 * 
	 * @param table_name
	 *          The table name.
	 * @param column
	 *          The column name.
	 * @param default_value
	 *          The value to set to the column value.
	 * @return The SQL statement
	 */
	protected String getUpdateColumnValuesStatement(String table_name, String column, String default_value)
	{
		// Update all column values that are NULL with the default value
		return "UPDATE " + table_name + " SET " + column + "=" + default_value + " WHERE " + column + " IS NULL";
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * <p>
	 * Utility method that returns the current metadata for a column
	 * </p>
	 * 
	 * @param table_name
	 *            The table to which the column belongs.
	 * @param column
	 *            The column for which to fetch metadata.
	 * @return The ColumnObject
	 * @throws SQLException
	 *             A <code>SQLException</code> will be thrown if retrieving the
	 *             column metadata leads to a <code>SQLException</code>
	 * @throws InstallException
	 *             An <code>InstallException</code> will be thrown if the column
	 *             was not found.
	 */
	protected ADatabaseMetaDataHelper.ColumnObject getColumn(String table_name, String column) throws SQLException {
		// Fetch the column metadata of this table (names compared ignoring case)
		ADatabaseMetaDataHelper.ColumnObject column_obj = metadata_helper.getColumn(table_name, column);
		if (column_obj != null) {
			return column_obj;
		}
		
		// If we get here, the column doesn't exist.
		throw new InstallException("The column \"" + table_name + "." + column + "\" was not found " + "but was expected.", 1);
	}
}//---------------------------- end AColumnPropertyHandler ---------------------------
