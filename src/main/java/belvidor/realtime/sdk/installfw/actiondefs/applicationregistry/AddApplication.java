/*
 * Adds one application's record to the application registry from attributes set on the component.
 * init requires the name, description, version, install type and location directory; the previous
 * version, database server type, edition and licensed flag are optional. execute resolves each
 * attribute through its getter and passes null for some values, as described at the check below.
 * It turns the location into an absolute normalized path and the licensed text into a boolean. It
 * then makes a single ApplicationHelper.addApplication call and reports one unit of progress.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.PropertyHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class AddApplication extends AComponent implements IApplicationRegistryAction
{
	private String name = null;
	
	private String description = null;
	
	private String version = null;
	
	private String previous_version = null;
	
	private String install_type = null;
	
	private String database_server_type = null;
	
	private String edition = null;
	
	private String location = null;
	
	private String licensed = null;
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
	 * 			belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor)
	{
		// The helper is tied to this component's project; its containsProperty check below decides
		// which resolved values are sent as null instead of their text.
		PropertyHelper helper = PropertyHelper.getInstance(getProject());
		
		String name = getName();
		String description = getDescription();
		String version = getVersion();
		String previous_version = getPreviousVersion();
		
		// A resolved value for which containsProperty returns true is replaced by null, so the
		// registry gets no value for it; the same rule is applied to install type, database server
		// type, edition and location.
		if (helper.containsProperty(previous_version))
		{
			previous_version = null;
		}
		
		String install_type = getInstallType();
		
		if (helper.containsProperty(install_type))
		{
			install_type = null;
		}
		
		String database_server_type = getDatabaseServerType();
		
		if (helper.containsProperty(database_server_type))
		{
			database_server_type = null;
		}
		
		String edition = getApplicationEdition();
		
		if (helper.containsProperty(edition))
		{
			edition = null;
		}
		
		String location = getLocationDir();
		
		// Only a location that passes the check is normalized through FileHelper and made
		// absolute; a flagged one goes on as null without touching FileHelper.
		if (helper.containsProperty(location))
		{
			location = null;
		}
		else
		{
			location = FileHelper.getInstance().normalize(location).getAbsolutePath();
		}
		
		String licensed = getLicensed();
		
		boolean licensed_bool = false;
		
		// An unset licensed attribute means false; otherwise Boolean.parseBoolean gives true only
		// for "true" in any letter case, so "yes" or "1" also give false.
		if (licensed != null)
		{
			licensed_bool = Boolean.parseBoolean(licensed);
		}
		
		monitor.setTaskName("Adding \"" + name + "\" application information to " +
				"application registry.");
		
		// Argument order matters: edition and location come before the licensed flag and database
		// server type comes after it, unlike the order of the fields.
		ApplicationHelper.getInstance().addApplication(name, description, version,
				previous_version, install_type, edition, location, licensed_bool,
				database_server_type, null, null, null, null, null, null, null);
		
		monitor.worked(1d);
	}

	public String getApplicationEdition()
	{
		return replaceProperties(edition);
	}

	public String getDatabaseServerType()
	{
		return replaceProperties(database_server_type);
	}

	public String getDescription()
	{
		return replaceProperties(description);
	}

	public String getInstallType()
	{
		return replaceProperties(install_type);
	}
	
	public String getLicensed()
	{
		return replaceProperties(licensed);
	}

	public String getLocationDir()
	{
		return replaceProperties(location);
	}

	public String getPreviousVersion()
	{
		return replaceProperties(previous_version);
	}

	public String getName()
	{
		return replaceProperties(name);
	}

	public String getVersion()
	{
		return replaceProperties(version);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#init()
	 */
	public void init()
	{
		// Only the raw fields are checked, before property resolution; previous version, database
		// server type, edition and licensed are not checked and may stay unset.
		if (name == null)
		{
			throw new AttributeNotSetException(this, "name");
		}
		
		if (description == null)
		{
			throw new AttributeNotSetException(this, "description");
		}

		if (version == null)
		{
			throw new AttributeNotSetException(this, "version");
		}
		
		if (install_type == null)
		{
			throw new AttributeNotSetException(this, "installtype");
		}
		
		if (location == null)
		{
			throw new AttributeNotSetException(this, "locationdir");
		}
	}

	public void setApplicationEdition(String edition)
	{
		this.edition = edition;
	}

	public void setDatabaseServerType(String db_server_type)
	{
		this.database_server_type = db_server_type;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setInstallType(String install_type)
	{
		this.install_type = install_type;
	}
	
	public void setLicensed(String licensed)
	{
		this.licensed = licensed;
	}

	public void setLocationDir(String location)
	{
		this.location = location;
	}

	public void setPreviousVersion(String previous_version)
	{
		this.previous_version = previous_version;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
}
