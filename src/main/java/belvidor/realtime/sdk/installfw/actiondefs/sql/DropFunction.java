package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.FunctionStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Drop a stored function.
 */
public class DropFunction extends AComponent implements IRegistryAction
{
	private String	name	= null;

	// constructor
	public DropFunction()
	{
	}
	
	
	/**
	 * Set the stored function name.
	 * @param name the stored function name.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	
	/**
	 * Get the function name.
	 * @return stored function name.
	 */
	public String getName()
	{
		// The raw attribute is stored as set; property references are expanded on every read, so
		// the value reflects the project properties at call time.
		return replaceProperties(name);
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
	 * Drop a stored function.
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor, java.lang.String)
	 */
	public void execute(IProgressMonitor monitor, String datasource)
	{
		// Read through the getter once so the log, the drop and any error message all use the same
		// expanded name.
		String name = getName();

		String msg = "Dropping function: \"" + name + "\"";			
		log(msg, 3);	
	
		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper.getInstance(datasource);
		// The helper is shared per datasource, so the project is set before each use to expand
		// properties against this component's project.
		dbr_helper.setProject(getProject());
		FunctionStrategy function_strategy = dbr_helper.getInstallHandler().getFunctionStrategy();
		
		try
		{
			monitor.startTask(msg, 1);
			
			function_strategy.drop(name);
			
			monitor.worked(1);
		}
		catch(SQLException sql_e)
		{
			String e_msg = "A database exception occurred during the dropping of the function \"" + name + "\"";			
			// A failed drop aborts the action; monitor.done() is then never reached.
			throw new InstallException(this, e_msg, 1, sql_e);
		}
		
		monitor.done();
	}
}
