package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Instances of this class encapsulate all the information required to identify 
 * a database constraint.
 * @see ADatabaseObjectDefn
 */
public class ConstraintDefn extends ADatabaseObjectDefn
{
	/**
	 * The table that the constraint belongs to.
	 */
	protected String table_name = null;
	
	/**
	 * Create an instance of this class.
	 * @param table_name the table that the constraint belongs to
	 * @param constraint_name the constraint name
	 * @param defn the definition of the constraint
	 */
	public ConstraintDefn(String table_name, String constraint_name, String[] defn)
	{
		// The constraint name and definition are held by the base class; only the owning table is
		// kept here.
		super(constraint_name, defn);
		this.table_name = table_name;
	}

	/**
	 * Get the name of the table that this constraint belongs to.
	 * @return the name of the table that this constraint belongs to
	 */
	public String getTableName()
	{
		// May be null, since the constructor stores whatever table name it is given.
		return table_name;
	}
}
