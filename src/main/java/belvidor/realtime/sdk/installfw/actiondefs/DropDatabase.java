package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * The DropDatabase class represents the &lt;DropDatabase&gt; XML tag.
 */
public class DropDatabase
extends AAction {

	/** The datasource which specifies the name of the database which this class drops. */
	private DataSource datasource = null;

	/** Specifies the name of the database which this class drops. */
	private String name = null;

	/**
	 * Set the datasource which specifies the name of the database which this class drops.
	 * 
	 * @param datasource The datasource of the database to drop.
	 */
	public void addDataSource(DataSource datasource) {
		this.datasource = datasource;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
	 */
	public void init() {

		// Ensure attributes and nested elements have been set.
		if (this.datasource == null) {
			// A name alone is not enough; the datasource is always required because it supplies
			// the connection and the default name.
			throw new ElementNotSetException(this, "datasource");
		}
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor) {
		// Drop the database.
		log("Dropping database \"" + getName() + "\"", monitor);

		// Initialize error logic.
		try {

			// Acquire a database helper object then attempt to drop the database.
			DatabaseHelper.getInstance(getProject()).dropDatabase(	this.datasource, 
																	getName());
		}

		// Catch any errors that occurred.
		catch (Exception e) {
			throw new InstallException(	this, 
										"Error occurred while dropping database \"" + getName() + 
										"\".", 
										1, 
										e);
		}
	}
	
	/**
	 *  Set the name of the database that this class should drop.
	 *  
	 *  @param name The name of the database that this class should drop.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 
	 * @return Returns the name of the database that this class drops.
	 */
	public String getName() {
		// When no name attribute is set, the datasource's database name is used and no property
		// replacement is applied to it.
		return (this.name == null ? this.datasource.getDatabase() : replaceProperties(this.name));		
	}
}
