package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;

/**
 * Provides an interface allowing user defined DATA sections to be installed via the DataStrategy.
 * <p>
 * <p>A facility for the running of database queries is required to manage table data.  This can be achieved by using the 
 * DBParameterset or DBParametersets parameters to a Single or Multiple DATA section respectively.
 * <p>
 * <p>Single:
 * <pre>
 * (DATA)
 * (DATA DBParameterset="true" Datasource="card-switch">
 * 		UPDATE SCHEMA.table SET fld_1 = fld1_update
 * 		WHERE fld_2 = 'fld_2' 
 * 
 * 		UPDATE SCHEMA.table2 SET fld_1 = fld1_update
 * 		WHERE fld_2 = 'fld_2' 
 * </pre>
 * <p>
 * <p>This will allow the writing of database update queries within the installer as opposed to requiring a DDL defined UPDATE statement.
 * Useful for changing one or more datum in the database.  The definition sql statements will be evaluated as an installer string, if for example
 * this parameter has been defined:
 * <pre>
 * (DATA DBParameterset="true" Datasource="card-switch"/)
 * 
 * (PROPERTY Name="fld1_update" Value="Updated value"/)
 * </pre>
 * <p>
 * Multiple:
 * <pre>
 * (DATA DBParametersets="true" Datasource="card-switch">
 * 		UPDATE SCHEMA.table SET fld_1 = 'fld1_update'
 * 		WHERE fld_2 = 'fld_2'
 * 
 * 		UPDATE SCHEMA.table2 SET fld_1 = 'fld1_update'
 * 		WHERE fld_2 = 'fld_2'
 * 
 * 		%PARAMSET%
 * 
 * 		UPDATE SCHEMA.table SET fld_1 = 'fld1_update2'
 * 		WHERE fld_2 = 'fld_2'
 * 
 * 		UPDATE SCHEMA.table2 SET fld_1 = 'fld1_update2'
 * 		WHERE fld_2 = 'fld_2'
 * </pre>
 * <p>
 * This will use the defined parameterset tokens to create multiple database queries, ie in the above example 2 queries are run.  For this 
 * the old property (OP) and new property (NP) namespaces are required.
 * <pre>
 * (DATA DBParametersets="true" Datasource="card-switch"/)
 * 
 * (PROPERTY Name="OP_fld1_update" Value="Old value"/)
 * 
 * (PROPERTY Name="NP_fld1_update" Value="New value"/)
 * </pre>
 */
public class DataInstallHandler
{
	//================================================================================
	//	Properties
	//================================================================================

	/** Database alias */
	private String datasource = null;

	/**	Instance of DatabaseRegistry object */
	private DatabaseRegistryHelper dbr_helper = null;
	
	//================================================================================
	//	Constructors
	//================================================================================

	/**
	 * Used as an interface to the DatabaseRegistryHelper.
	 * @param datasource
	 */
	public DataInstallHandler(String datasource)
	{
		// The alias is set before the helper is fetched because getDatabaseRegistryHelper reads
		// this field; swapping the two lines would look up the helper with a null alias.
		this.datasource = datasource;
		// The helper is resolved once here, so every install call on this handler runs against the
		// datasource given at construction.
		this.dbr_helper = getDatabaseRegistryHelper();
	}

	//================================================================================
	//	Methods
	//================================================================================
	
	/**
	 * Executes SQL lines.
	 * @param data_defn
	 * @throws SQLException
	 */
	public void install(DataSectionDefn data_defn) throws SQLException
	{
		// The whole definition array is passed in one call, so how lines are split into
		// statements, and the substitution of installer properties, are left to the registry
		// helper. Unlike the upgrade path, no rollback or uninstall step is recorded here.
		dbr_helper.executeSQLLines(data_defn.getDefinition());
	}

	//================================================================================
	//  Methods (Delegates)
	//================================================================================

	/**
	 * Gets instance of the DatabaseRegistryHelper.
	 * @return
	 */
	protected DatabaseRegistryHelper getDatabaseRegistryHelper() 
	{ 
		// Protected so a subclass can supply another helper; it is called from the constructor, so
		// an override runs before any subclass fields are set.
		return DatabaseRegistryHelper.getInstance(datasource); 
	}
}
