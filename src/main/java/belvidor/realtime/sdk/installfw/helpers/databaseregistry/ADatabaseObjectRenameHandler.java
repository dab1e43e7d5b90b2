package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;

//-------------------------- ADatabaseObjectRenameHandler --------------------------------
/**
 * Abstract super class of any class that handles the renaming of a
 * database object.
 */
public abstract class ADatabaseObjectRenameHandler {

	/** The DatabaseRegistryHelper. */
	protected DatabaseRegistryHelper dbr_helper = null;
	
	/** The ADatabaseMetaDataHelper. */
	protected ADatabaseMetaDataHelper metadata_helper = null;
	
	/**
	 * Read by the helper getters, so it must be assigned first in the constructor.
	 */
	protected String datasource = null;

	/**
	 * @param datasource
	 *            The datasource.
	 */
	public ADatabaseObjectRenameHandler(String datasource) {
		// Assigned first because the two getters called next read this field.
		this.datasource = datasource;
		this.dbr_helper = getDatabaseRegistryHelper();
		this.metadata_helper = getDatabaseMetaDataHelper();
	}

	//-------------------------------------------------------------------------------
	/**
	 * Handles the renaming of a database object. Does nothing by default.
	 * 
	 * @param old_name
	 *            The old database object name.
	 * @param new_name
	 *            The new database object name.
	 * @throws SQLException
	 *             The database object cannot be renamed.
	 */
	public void rename(String old_name, String new_name) throws SQLException {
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
	
}//---------------------------- end ADatabaseObjectRenameHandler ---------------------------
