package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;

//-------------------------- ADatabaseObjectCreateHandler --------------------------------
/**
 * Abstract super class of any class that handles the creation of a
 * part of the database.
 */
public abstract class ADatabaseObjectCreateHandler {

	/** The DatabaseRegistryHelper. */
	protected DatabaseRegistryHelper dbr_helper = null;
	
	/** The ADatabaseMetaDataHelper. */
	protected ADatabaseMetaDataHelper metadata_helper = null;
	
	/**
	 * Must be set before the helper lookups in the constructor, which depend on it.
	 */
	protected String datasource = null;

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public ADatabaseObjectCreateHandler(String datasource) {
		// Assigned first because the two getters called next read this field.
		this.datasource = datasource;
		this.dbr_helper = getDatabaseRegistryHelper();
		this.metadata_helper = getDatabaseMetaDataHelper();
	}

	//-------------------------------------------------------------------------------
	/**
	 * Abstract method that handles the creation of a database object.
	 * 
	 * @param definition
	 *            Definition of the database object.
	 * @throws SQLException
	 *             The database object cannot be created.
	 */
	public abstract void create(ADatabaseObjectDefn definition) throws SQLException;

	//-------------------------------------------------------------------------------
	/**
	 * @return The project.
	 */
	public Project getProject() {
		// Fetches the helper again rather than using the cached dbr_helper. Both resolve through
		// the same datasource.
		return getDatabaseRegistryHelper().getProject();
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * @return An instance of <code>DatabaseRegistryHelper</code>
	 */
	public DatabaseRegistryHelper getDatabaseRegistryHelper() {
		return DatabaseRegistryHelper.getInstance(datasource);
	}

	//-------------------------------------------------------------------------------
	/**
	 * @return An instance of <code>ADatabaseMetaDataHelper</code>
	 */
	public ADatabaseMetaDataHelper getDatabaseMetaDataHelper() {
		return ADatabaseMetaDataHelper.getInstance(datasource);
	}
	
}//---------------------------- end ADatabaseObjectCreateHandler ---------------------------
