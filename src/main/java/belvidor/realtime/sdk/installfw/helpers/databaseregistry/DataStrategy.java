package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

/**
 * Convenience class to abstract the database DATA category behaviour.
 * <p>
 * This class allows DATA sections to be installed via this strategy class.
 * <p>
 * The installation of DATA sections via a strategy in the installer:
 * <pre>
 * StandardInstallerObject ins_obj = //get instance of StandardInstallerObject class
 * 	...
 * DataStrategy data_strat = ins_obj.getDataStrategy("card-switch");
 * DataSectionDefn data = new DataSectionDefn("data", lines);
 * data_strat.install(data);
 * </pre>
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
 * 
 */
public class DataStrategy
{
	//================================================================================
	//	Properties
	//================================================================================

	/** Stores the database alias */
	private String datasource = null;

	//================================================================================
	//	Constructors
	//================================================================================

	/**
	 * Provides an interface to the database DATA category.
	 * @param datasource
	 */
	public DataStrategy(String datasource)
	{
		// Only the alias is kept; each install or upgrade builds a new handler from it, so no
		// connection or helper outlives a single call.
		this.datasource = datasource;
	}

	//================================================================================
	//	Methods
	//================================================================================

	/**
	 * Executes DATA section object via the strategy methodology.
	 * @param data_defn DataSectionDefn created object.
	 * @throws SQLException
	 */
	public void install(DataSectionDefn data_defn) throws SQLException
	{
		// A new handler is created for each call, so two installs share no handler state.
		DataInstallHandler data_install_handler = getDataInstallHandler();
		data_install_handler.install(data_defn);
	}

	//================================================================================
	//	Methods (Upgrade)
	//================================================================================

	/**
	 * Allows all sql statements for packages (non strategic) to be executed in 1 call.
	 * @param data_object_name
	 * @param conditional_stmt
	 * @param condition_negated
	 * @param backup_stmt
	 * @param install_table
	 * @param backup_table
	 * @param install_stmt
	 * @param rollback_stmt
	 * @param uninstall_stmt
	 * @throws SQLException
	 */
	public void upgrade(String data_object_name,
			String[] conditional_stmt,
			boolean condition_negated,
			String[] backup_stmt,
			String install_table,
			String backup_table,
			String[] install_stmt,
			String[] rollback_stmt,
			String[] uninstall_stmt) throws SQLException
	{
		// The data object name is fixed per handler, because it becomes the name of the registry
		// object recorded after a successful upgrade.
		DataUpgradeHandler data_upgrade_handler = getDataUpgradeHandler(data_object_name);

		// Arguments are forwarded unchanged and in the same order; the handler takes every
		// parameter except the object name.
		data_upgrade_handler.upgrade(conditional_stmt, 
				condition_negated, 
				backup_stmt, 
				install_table, 
				backup_table, 
				install_stmt, 
				rollback_stmt, 
				uninstall_stmt);
	}

	//================================================================================
	//	Methods (Delegates)
	//================================================================================

	/**
	 * Gets instance of the DataInstallHandler.
	 * @return Instance of DataInstallHandler.
	 */
	public DataInstallHandler getDataInstallHandler() { return new DataInstallHandler(datasource); }

	/**
	 * Gets instance of the DataUpgradeHandler.
	 * @return Instance of DataUpgradeHandler.
	 */
	public DataUpgradeHandler getDataUpgradeHandler(String data_object_name) { return new DataUpgradeHandler(datasource, data_object_name); }
}
