package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

//-------------------------- AConstraintRenameHandler --------------------------------
/**
 * Abstract super class of any class that handles the renaming of a constraint.
 */
public abstract class AConstraintRenameHandler extends ADatabaseObjectRenameHandler {

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public AConstraintRenameHandler(String datasource) {
		// The base constructor resolves the registry and metadata helpers for this datasource.
		super(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Handles the renaming of a constraint. Does nothing by default.
	 * 
	 * @param old_name
	 *            The old constraint name.
	 * @param new_name
	 *            The new constraint name.
	 * @throws SQLException
	 *             The constraint cannot be altered.
	 */
	public void rename(String old_name, String new_name) throws SQLException {
	}
	
}//---------------------------- end AConstraintRenameHandler ---------------------------
