package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;

//-------------------------- ADatabaseObjectDropHandler --------------------------------
/**
 * Abstract super class of any class that handles the dropping of a
 * part of the database.
 */
public abstract class ADatabaseObjectDropHandler {

	/** The DatabaseRegistryHelper. */
	protected DatabaseRegistryHelper dbr_helper = null;
	
	/** The ADatabaseMetaDataHelper. */
	protected ADatabaseMetaDataHelper metadata_helper = null;
	
	/**
	 * Read by the helper getters, so it must be set before they are called.
	 */
	protected String datasource = null;

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public ADatabaseObjectDropHandler(String datasource) {
		// Assigned before the helper lookups, which depend on it.
		this.datasource = datasource;
		this.dbr_helper = getDatabaseRegistryHelper();
		this.metadata_helper = getDatabaseMetaDataHelper();
		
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
	 * Handles the dropping of a database object. Does nothing by default.
	 * 
	 * @param object_name
	 *            The old database object name to be dropped.
	 * @throws SQLException
	 *             The database object cannot be dropped.
	 */
	public void drop(String object_name) throws SQLException {
	}
	
	//-------------------------------------------------------------------------------
	/**
	 * @return An instance of <code>ADatabaseMetaDataHelper</code>
	 */
	public ADatabaseMetaDataHelper getDatabaseMetaDataHelper() {
		return ADatabaseMetaDataHelper.getInstance(datasource);
	}
	
}//---------------------------- end ADatabaseObjectDropHandler ---------------------------
