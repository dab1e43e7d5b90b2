package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ProcedureStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Drop a stored procedure.
 */
public class DropProcedure extends AComponent implements IRegistryAction
{
	private String	name	= null;

	// constructor
	public DropProcedure()
	{
	}
	
	
	/**
	 * Set the stored procedure name.
	 * @param name the stored procedure name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	
	/**
	 * Get the procedure name.
	 * @return stored procedure name.
	 */
	public String getName()
	{
		// Expands property references at read time; init checks only the raw attribute, so an
		// expansion to an empty name is not caught there.
		return getProject().replaceProperties(name);
	}
	
	
	/**
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#init()
	 */
	public void init()
	{
		// check the existence of the mandatory attribute name.
		if (name == null)
		{
			throw new AttributeNotSetException(this, "name");
		}
	}
	
	
	/**
	 * Drop a stored procedure.
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor, java.lang.String)
	 */
	public void execute(IProgressMonitor monitor, String datasource)
	{
		String name = getName();

		String msg = "Dropping procedure: \"" + name + "\"";			
		log(msg, 3);	
	
		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
		// The per-datasource helper must know this project before the strategy is fetched.
		dbr_helper.setProject(getProject());
		ProcedureStrategy procedure_strategy = dbr_helper.getInstallHandler().getProcedureStrategy();
		
		try
		{
			monitor.startTask(msg, 1);
			
			procedure_strategy.drop(name);
			
			monitor.worked(1);
		}
		catch(SQLException sql_e)
		{
			String e_msg = "A database exception occurred during the dropping of the stored procedure \"" + name + "\"";			
			// Any SQL failure ends the action with the procedure name in the message.
			throw new InstallException(this, e_msg, 1, sql_e);
		}
		
		monitor.done();
	}
}
