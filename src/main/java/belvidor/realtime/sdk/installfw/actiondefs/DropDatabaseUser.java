package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * The DropDatabaseUser class represents the &lt;DropDatabaseUser&gt; XML tag.
 */
public class DropDatabaseUser
extends AAction {

	/** The datasource which specifies the name of the database user which this class drops. */
	private DataSource datasource = null;

	/** The name of the user which this class removes from the database. */
	private String name = null;

	/** The name of the default schema. */
	private String default_schema = null;

	/**
	 * Set the datasource which specifies the name of the database user which this class drops.
	 *
	 * @param datasource The datasource which specifies the name of the database user which this class drops.
	 */
	public void addDataSource(DataSource datasource){
		this.datasource = datasource;
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor){
		// Drop the user.
		log("Dropping database user \"" + getName() + "\"", monitor);

		// Initialize error logic.
		DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());
		try{
			// Drop the user if it exists.
			if(!database_helper.doesUserExist(this.datasource, getName())){
				log("Skipping dropping of database user \"" + getName() + "\" as it does not exist.", 3);
				return;
			}

			// Drop the user
			database_helper.dropUser(this.datasource, getName());
		} 
		// Catch any errors that occurred.
		catch(Exception e){
			throw new InstallException(	this, "Error occurred while dropping database user \"" + getName() + "\".", 1, e);
		}
	}

	/**
	 * Get the name of the default schema.
	 * 
	 * @return The name of the default schema.
	 */
	public String getDefaultSchema(){
		// The default schema is stored and returned but has no effect on the drop in execute.
		return replaceProperties(this.default_schema);
	}

	/**
	 * 
	 * @return Returns the name of the user that this task drops.
	 */
	public String getName(){
		return replaceProperties(this.name);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
	 */
	public void init(){
		if(this.name == null){
			// Both the name and the datasource are required before execute, since it passes both
			// to each helper call.
			throw new ElementNotSetException(this, "name");
		}
		
		if(this.datasource == null){
			throw new ElementNotSetException(this, "datasource");
		}

	}

	/**
	 * Set the name of the default schema.
	 * 
	 * @param default_schema The name of the default schema.
	 */
	public void setDefaultSchema(String default_schema){
		this.default_schema = default_schema;
	}

	/**
	 * The name of the user that this task removes from the Belvidor realtime database.
	 * 
	 * @param name The name of the user that this task removes from the Belvidor realtime database.
	 */
	public void setName(String name){
		this.name = name;
	}

}
