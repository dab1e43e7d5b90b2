/*
 * Drops each stored procedure that the metadata helper lists for the configured prefix. It issues
 * DROP PROCEDURE once per name, each on a separate connection that is committed immediately. When
 * a drop fails, reportException is asked what to do. An answer of RETRY_ID repeats the same
 * procedure, and any other answer continues with the next one. An error while listing the
 * procedures ends the task with an InstallException.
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

public class DropRollbackProcedure extends AComponent implements IRegistryAction
{
	private String procedure_prefix	= null;

	/**
	 * constructor
	 */
	public DropRollbackProcedure()
	{
	}

	/**
	 * perform task initialization.
	 */
	public void init()
	{
		if (this.procedure_prefix == null)
		{
			throw new AttributeNotSetException(this, "prefix");
		}
	}

	/**
	 * set the procedure prefix.
	 * 
	 * @param table_prefix procedure prefix.
	 */
	public void setPrefix(String table_prefix)
	{
		this.procedure_prefix = table_prefix;
	}

	/**
	 * get the procedure prefix.
	 * 
	 * @return The procedure prefix.
	 */
	public String getPrefix()
	{
		return getProject().replaceProperties(this.procedure_prefix);
	}

	/**
	 * Drop rollback procedures.
	 * 
	 * @see belvidor.realtime.sdk.installfw.core.AComponent#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor, java.lang.String)
	 */
	public void execute(IProgressMonitor monitor, String datasource)
	{
		String procedure_prefix = getPrefix();

		String procedure_name = null;
		ADatabaseMetaDataHelper metadata_helper = ADatabaseMetaDataHelper.getInstance(datasource);

		Connection cn = null;
		Statement stmt = null;
		try
		{			
			List<ADatabaseMetaDataHelper.ProcedureObject> procedures = metadata_helper.getProcedures(null, procedure_prefix);
			Iterator<ADatabaseMetaDataHelper.ProcedureObject> proc_iter = procedures.iterator();
			// getProcedures is called with a null first argument and the prefix. The size of the
			// returned list becomes the task total, and each successful drop adds one unit.
			monitor.startTask("Dropping rollback procedures", procedures.size());
			while (proc_iter.hasNext())
			{
				ADatabaseMetaDataHelper.ProcedureObject procedure = proc_iter.next();
				procedure_name = procedure.getName();
				
				String msg = "Dropping rollback procedure: \"" + procedure_name + "\"";
				log(msg, 3);

				int user_response = -1;
				do
				{
					// This is cleared at the top of every attempt, so once a retried drop succeeds
					// the do-while loop ends instead of running again.
					user_response = -1;
					try
					{
						cn = JdbcManager.getConnection(datasource);
						monitor.subTask(msg);
						JdbcManager.getDatabasePlatform(datasource);

						// The name returned by the metadata is passed through sanitizeIdentifier
						// before being placed in the statement text.
						String sanitized_procedure_name = metadata_helper.sanitizeIdentifier(procedure_name);
						stmt = cn.createStatement();
						stmt.execute("DROP PROCEDURE " + sanitized_procedure_name);
						monitor.worked(1);

						JdbcManager.commit(cn);
					}
					catch (SQLException e)
					{
						user_response = getProject().reportException(	
						new InstallException(this, "An exception occurred while dropping the rollback procedure \""
								+ procedure_name + "\"", 1, e));
					}
					finally
					{
						JdbcManager.cleanup(cn);
					}
				} while (user_response == IDialogConstants.RETRY_ID); // the user asked to retry
			}
			// This is reached once every listed procedure has been dropped or skipped after its
			// failure was reported.
			monitor.done();
		}
		catch (SQLException e)
		{
			throw new InstallException(this, "An exception occurred while dropping rollback procedures.", 1, e);
		}
	}
}
