package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

//-------------------------- AConstraintCreateHandler --------------------------------
/**
 * Abstract super class of any class that handles the creation of a constraint.
 */
public abstract class AConstraintCreateHandler extends ADatabaseObjectCreateHandler {

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public AConstraintCreateHandler(String datasource) {
		// The datasource is passed up before any subclass state exists.
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Handles the creation of a constraint. Does nothing by default.
	 * 
	 * @param definition
	 *            The constraint definition.
	 * @throws SQLException
	 *             The constraint cannot be created.
	 */
	public void create(ADatabaseObjectDefn definition) throws SQLException {
	}
	
}//---------------------------- end AConstraintCreateHandler ---------------------------
