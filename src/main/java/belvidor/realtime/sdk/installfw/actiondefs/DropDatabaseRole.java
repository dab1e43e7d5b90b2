package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * The DropDatabaseRole class represents the &lt;DropDatabaseRole&gt; XML tag.
 */
public class DropDatabaseRole extends AAction{

	/** The datasource which specifies the name of the database role which this class drops. */
	private DataSource datasource = null;

	/** The name of the role which this class drops. */
	private String name = null;

	/**
	 * Set the datasource of the database from which the role is dropped.
	 * 
	 * @param datasource The datasource of the database.
	 */
	public void addDataSource(DataSource datasource){
		this.datasource = datasource;
	}

	/**
	 * Set the name of the database role that this class should drop. 
	 * 
	 * @param name The name of the database role that this class should drop.
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * 
	 * @return Returns the name of the database role that this class drops from the database.
	 */
	public String getName(){
		return replaceProperties(this.name);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
	 */
	public void init(){
		// Validate attributes.
		if(this.name == null){
			throw new ElementNotSetException(this, "name");
		}
		
		if(this.datasource == null){
			throw new ElementNotSetException(this, "datasource");
		}
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor){
		log("Dropping database role \"" + getName() + "\"", monitor);

		// Initialize error logic.
		DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());
		try{
			// Drop the role if it exists.
			if(!database_helper.doesRoleExist(this.datasource, getName())){
				log("Skipping dropping of database role \"" + getName() + "\" as it does not exist.", 3);
				return;
			}

			// Drop the role
			database_helper.dropRole(this.datasource, getName());
		} 
		// Catch any errors that occurred.
		catch(Exception e){
			// Any failure in the check or the drop aborts the task with the cause attached.
			throw new InstallException(	this, "Error occurred while dropping role \"" + getName() + "\".", 1, e);
		}
	}
}
