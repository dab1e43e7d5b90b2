package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Flag the beginning of a rollback of one or more database registry objects. 
 * 
 */
public class BeginRollback extends AComponent implements IRegistryAction
{
	private String application_name = null;
	private String instance_name = null;
	private String version = null;

	/**
	 * Get the installed application name with properties replaced. 
	 * 
	 * @return The installed application name.
	 */
	public String getApplication()
	{
		return replaceProperties(application_name);
	}

	/**
	 * Get the installed instance name with properties replaced. 
	 * 
	 * @return The installed instance name.
	 */
	public String getInstance()
	{
		return replaceProperties(instance_name);
	}

	/**
	 * Get the version with properties replaced.
	 * 
	 * @return The version of the installed instance.
	 */
	public String getVersion()
	{
		return replaceProperties(version);
	}

	/**
	 * Initialize the BeginRollback action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown if a mandatory attribute has not been set.
	 */
	@Override
	public void init() {
		// Only null is rejected here; substitution happens in execute, so an empty or unresolved
		// value passes init.
		if (application_name == null) {
			throw new AttributeNotSetException(this, "application");
		}

		// Without an explicit instance, the rollback targets the instance named after the
		// application.
		if (instance_name == null) {
			instance_name = application_name;
		}

		if (version == null) {
			throw new AttributeNotSetException(this, "version");
		}
	}

	/**
	 * Run the BeginRollback action.
	 * 
	 * @param monitor
	 *            The monitor on which to display progress.
	 * @throws InstallException
	 *             Thrown when an error occurs during the BeginRollback
	 *             action.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		// The helper is per datasource and must be given this action's project before a handler is
		// requested.
		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		// Values are resolved once so the rollback handler and the error message see the same
		// substituted strings.
		String application_name = getApplication();
		String instance_name = getInstance();
		String version = getVersion();

		try {
			// One unit of work is announced; it is marked worked only after beginRollback returns
			// normally.
			monitor.startTask(
					"Beginning rollback of database registry objects", 1);
			/*
			 * Flag the begin of the rollback.
			 */
			dbr_helper.getRollbackHandler(application_name, instance_name,
					version).beginRollback();

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			String msg = "A database exception occurred while flagging the begin of a "
					+ "database registry object(s) rollback for the application \""
					+ application_name
					+ "\" and version \""
					+ version + "\".";

			// On a database failure the InstallException propagates and monitor.done() is skipped.
			throw new InstallException(this, msg, 1, sql_e);
		}

		monitor.done();
	}

	/**
	 * Set the application name.
	 * 
	 * @param application_name
	 *            The name of the application.
	 */
	public void setApplication(String application_name) {
		this.application_name = application_name;
	}

	/**
	 * Set the application instance name.
	 * 
	 * @param instance_name
	 *            The instance name.
	 */
	public void setInstance(String instance_name) {
		this.instance_name = instance_name;
	}

	/**
	 * Set the application version.
	 * 
	 * @param version
	 *            The application version.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
