package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Convenience class to hold database DATA definitions.
 * <p>
 * This class allows DATA sections to be installed via the DataStrategy.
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
public class DataSectionDefn extends ADatabaseObjectDefn
{
	//================================================================================
	//	Constructors
	//================================================================================

	/**
	 * Describes the structure of a database DATA section object. 
	 * @param data_obj_name Name of the database DATA section.
	 * @param data_defn String array containing the full definition of the data section.
	 */
	public DataSectionDefn(String data_obj_name, String[] data_defn)
	{
		// The name and the definition lines are handed straight to the base class; this class adds
		// no state of its own.
		super(data_obj_name, data_defn);
	}
}
