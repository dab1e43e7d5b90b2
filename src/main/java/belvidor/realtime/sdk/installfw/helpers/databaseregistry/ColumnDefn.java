package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Instances of this class encapsulate all the information required to identify 
 * a database column.
 * @see ADatabaseObjectDefn
 */
public class ColumnDefn extends ADatabaseObjectDefn
{
	/**
	 * The name of the table that contains the column.
	 */
	protected String table_name = null;
	
	/**
	 * Create an instance of this class.
	 * @param table_name the name of the table that contains the column.
	 * @param column_name the column name
	 * @param column_defn the definition of the column
	 */
	public ColumnDefn(String table_name, String column_name, String[] column_defn)
	{
		// The column name and definition are held by the base class; only the owning table is kept
		// here.
		super(column_name, column_defn);
		this.table_name = table_name;
	}
	
	/**
	 * Get the name of the table that contains the column.
	 * @return the name of the table that contains the column
	 */
	public String getTableName()
	{
		// May be null, since the constructor stores whatever table name it is given.
		return table_name;
	}
}
