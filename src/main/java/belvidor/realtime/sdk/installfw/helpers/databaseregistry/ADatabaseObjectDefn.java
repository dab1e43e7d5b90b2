package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

//-------------------------- ADatabaseObjectDefn --------------------------
/**
 * Class that holds details regarding an object definition.
 */
public abstract class ADatabaseObjectDefn {

	/** The SQL statement defining the database object. */
	private String[] defn = null;
	
	/** The name of the database object. */
	private String object_name = null;

	/**
	 * Constructor.
	 * 
	 * @param object_name
	 *            The name of this database object.
	 * @param defn
	 *            The SQL statement defining the database object.
	 */
	protected ADatabaseObjectDefn(String object_name, String[] defn) {
		// Stores the array reference as given. Later changes to the caller's array show through
		// getDefinition.
		this.defn = defn;
		this.object_name = object_name;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Method returning the SQL statement defining the database object.
	 * 
	 * @return The statement defining the database object.
	 */
	public String[] getDefinition() {
		// Returns the stored reference itself, which may be null if it was constructed that way.
		return defn;
	}

	//-------------------------------------------------------------------------------
	/**
	 * @return The name of this database object.
	 */
	public String getName() {
		return object_name;
	}
	
}//---------------------------- end ADatabaseObjectDefn ---------------------------
