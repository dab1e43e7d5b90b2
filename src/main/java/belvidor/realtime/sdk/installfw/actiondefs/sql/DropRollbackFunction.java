/*
 * Drops each stored function that the metadata helper lists for the configured prefix, issuing one
 * DROP FUNCTION per name on its own connection and committing it straight away. When a drop fails,
 * the exception is passed to the project's reportException. The same function is tried again while
 * that call returns the dialog RETRY_ID, and any other answer moves on to the next function. A
 * failure while listing the functions ends the task with an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

public class DropRollbackFunction extends AComponent implements IRegistryAction
{
	private String	function_prefix	= null;

	/**
	 * constructor
	 */
	public DropRollbackFunction()
	{
	}

	/**
	 * perform task initialization.
	 */
	public void init()
	{
		if (function_prefix == null)
		{
			throw new AttributeNotSetException(this, "prefix");
		}
	}

	/**
	 * set the function prefix.
	 * 
	 * @param table_prefix function prefix.
	 */
	public void setPrefix(String table_prefix)
	{
		this.function_prefix = table_prefix;
	}

	/**
	 * get the function prefix.
	 * 
	 * @return The function prefix.
	 */
	public String getPrefix()
	{
		return getProject().replaceProperties(this.function_prefix);
	}

	/**
	 * Drop rollback functions.
	 * 
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor, java.lang.String)
	 */
	public void execute(IProgressMonitor monitor, String datasource)
	{
		String function_prefix = getPrefix();

		String function_name = null;
		ADatabaseMetaDataHelper metadata_helper = ADatabaseMetaDataHelper.getInstance(datasource);

		Connection cn = null;
		Statement stmt = null;
		try
		{			
			List<ADatabaseMetaDataHelper.FunctionObject> functions = metadata_helper.getFunctions(null, function_prefix);
			Iterator<ADatabaseMetaDataHelper.FunctionObject> func_iter = functions.iterator();
			// The progress total is the number of listed functions. monitor.worked(1) runs only
			// after a DROP succeeds, so a function that is skipped after a failure is never
			// counted.
			monitor.startTask("Dropping rollback functions", functions.size());
			while (func_iter.hasNext())
			{
				ADatabaseMetaDataHelper.FunctionObject function = func_iter.next();
				function_name = function.getName();
				
				String msg = "Dropping rollback function: \"" + function_name + "\"";
				log(msg, 3);

				int user_response = -1;
				do
				{
					// This is reset before each attempt, so a RETRY answer from an earlier attempt
					// cannot repeat a drop that has just succeeded.
					user_response = -1;
					try
					{
						cn = JdbcManager.getConnection(datasource);
						monitor.subTask(msg);
						JdbcManager.getDatabasePlatform(datasource);

						// The name goes through the helper's sanitizeIdentifier before it is
						// joined into the DROP FUNCTION text.
						String sanitized_function_name = metadata_helper.sanitizeIdentifier(function_name);
						stmt = cn.createStatement();
						stmt.execute("DROP FUNCTION " + sanitized_function_name);
						monitor.worked(1);

						JdbcManager.commit(cn);
					}
					catch (SQLException e)
					{
						user_response = getProject().reportException(	
						new InstallException(this, "An exception occurred while dropping the rollback function \""
								+ function_name + "\"", 1, e));
					}
					finally
					{
						// This runs after every attempt, whether it succeeded or failed, so each
						// retry starts with a new connection from getConnection.
						JdbcManager.cleanup(cn);
					}
				} while (user_response == IDialogConstants.RETRY_ID); // the user asked to retry
			}
			monitor.done();
		}
		catch (SQLException e)
		{
			// Only SQLExceptions thrown outside the per-function try reach this point, for example
			// one raised while getFunctions lists the functions.
			throw new InstallException(this, "An exception occurred while dropping rollback functions.", 1, e);
		}
	}
}
