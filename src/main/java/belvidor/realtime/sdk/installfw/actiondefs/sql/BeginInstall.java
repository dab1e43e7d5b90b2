package belvidor.realtime.sdk.installfw.actiondefs.sql;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseRegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Flag the beginning of the install of one or more database registry objects. 
 * 
 */
public class BeginInstall extends AComponent implements IRegistryAction
{
	private String application_name = null;
	private String instance_name = null;
	private String version = null;

	/**
	 * Get the application name with properties replaced.
	 * 
	 * @return The application name.
	 */
	public String getApplication()
	{
		return replaceProperties(application_name);
	}

	/**
	 * Get the instance name with properties replaced.
	 * 
	 * @return The application instance name.
	 */
	public String getInstance()
	{
		return replaceProperties(instance_name);
	}

	/**
	 * Get the version with properties replaced.
	 * 
	 * @return The application version.
	 */
	public String getVersion()
	{
		return replaceProperties(version);
	}

	/**
	 * Initialize any state or variables required by the install action.
	 * 
	 * @throws AttributeNotSetException
	 *             Thrown when a mandatory attribute is not set.
	 */
	@Override
	public void init() {
		// Fields are only checked for null here; properties are replaced later, in execute, so an
		// empty or unresolved value passes init.
		if (application_name == null) {
			throw new AttributeNotSetException(this, "application");
		}

		// The instance defaults to the application name, so an action with only application and
		// version set targets the instance named after the application.
		if (instance_name == null) {
			instance_name = application_name;
		}

		if (version == null) {
			throw new AttributeNotSetException(this, "version");
		}
	}

	/**
	 * Run the action.
	 * 
	 * @param monitor
	 *            The progress monitor providing UI feedback on the install.
	 * @throws InstallException
	 *             Thrown when an error occurs during the install action.
	 */
	@Override
	public void execute(IProgressMonitor monitor, String datasource) {

		// The helper is fetched per datasource and given this action's project before any handler
		// is requested from it.
		DatabaseRegistryHelper dbr_helper = DatabaseRegistryHelper
				.getInstance(datasource);
		dbr_helper.setProject(getProject());

		// Values are resolved once into locals so the handler call and the error message use the
		// same substituted strings.
		String application_name = getApplication();
		String instance_name = getInstance();
		String version = getVersion();

		try {
			// One unit of work is announced; worked(1.0) then fills it only if beginInstall
			// returns normally.
			monitor.startTask("Beginning install of database registry objects",
					1);

			/*
			 * Flag the begin of the install.
			 */
			dbr_helper.getInstallHandler(application_name, instance_name,
					version).beginInstall();

			monitor.worked(1.0);
		} catch (SQLException sql_e) {

			String msg = "A database exception occurred while flagging the begin of a "
					+ "database registry object(s) install for the application \""
					+ application_name
					+ "\" and version \""
					+ version + "\".";

			// A database failure is rethrown as an InstallException, so monitor.done() is not
			// reached on that path.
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
	 *            The application instance name.
	 */
	public void setInstance(String instance_name) {
		this.instance_name = instance_name;
	}

	/**
	 * Set the application version to which the database registry objects belong.
	 * 
	 * @param version
	 *            The version of the application.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
