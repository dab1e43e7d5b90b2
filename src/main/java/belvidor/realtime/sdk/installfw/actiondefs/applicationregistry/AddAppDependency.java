/*
 * Records in the application registry that one application depends on others, each with an
 * optional minimum version. Attributes and an optional list are set through the setters and
 * addList. init checks that a name is present and that at least one source of dependencies was
 * given. execute merges the single dependency attribute with the list entries and passes each pair
 * to ApplicationHelper.addApplicationDependency. The getters resolve property references when
 * called, so execute sees the values as they stand at that moment.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

public class AddAppDependency extends AComponent implements IApplicationRegistryAction
{
	private String name = null;
	
	private String dependency = null;
	
	private String version = null;
	
	/**
	 * Optional source of several dependencies; execute casts each of its entries to
	 * ApplicationRegistry.ApplicationDependencyDefn, so the list must hold only that type.
	 */
	private ListType dependency_list = null;
	
	public void addList(ListType dependency_list)
	{
		this.dependency_list = dependency_list;
	}

	@Override
	public void init()
	{
		if (name == null)
		{
			throw new AttributeNotSetException(this, "name");
		}
		
		// Checks the raw fields, not resolved values; at least one of the dependency attribute or
		// a list must be given, and both may be.
		if (dependency == null && dependency_list == null)
		{
			throw new InstallException(this, "Either a \"list\" object or the name of an " +
					"application must be specified for an \"addappdependency\" action.", 1);				
		}
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setDependency(String dependency)
	{
		this.dependency = dependency;
	}
	
	public void setVersion(String version)
	{
		this.version = version;
	}
	
	public String getName()
	{
		return replaceProperties(name);
	}

	public String getDependency()
	{
		return replaceProperties(dependency);
	}
	
	public String getVersion()
	{
		return replaceProperties(version);
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
	 * 			belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor)
	{
		String name = getName();
		String dependency = getDependency();
		String version = getVersion();
		
		List applications_list = null;
		
		if (dependency_list != null)
		{
			applications_list = dependency_list.getList();
		}
		else
		{
			applications_list = new ArrayList();
		}
		
		// Inserting at index 0 makes the dependency attribute the first one registered, ahead of
		// the list entries; the version attribute becomes its minimum version and may be null.
		if (dependency != null)
		{
			ApplicationRegistry.ApplicationDependencyDefn app = new ApplicationRegistry.ApplicationDependencyDefn(
					dependency, version);
			
			applications_list.add(0, app);
		}
		
		Iterator applications_iter = applications_list.iterator();
		
		while(applications_iter.hasNext())
		{
			ApplicationRegistry.ApplicationDependencyDefn app = 
				(ApplicationRegistry.ApplicationDependencyDefn)applications_iter.next();
			
			String app_name = app.getName();
			String app_version = app.getMinimumVersion();
			
			// The version is shown in the task text only when a minimum version exists; a null
			// version is still passed on to the registry call below.
			if (app_version != null)
			{		
				monitor.setTaskName(
						"Adding \"" + name + "\" application dependency information to " +
						"application registry. [\"" + name +
						" depends on \"" + app_name +
						" " + app_version + "\"");		
			}
			else
			{
				monitor.setTaskName(
						"Adding \"" + name + "\" application dependency information to " +
						"application registry. [\"" + name +
						" depends on \"" + app_name + "\"");		
			}
				
			ApplicationHelper.getInstance().addApplicationDependency(
					name, app_name, app_version);
		}
		
		// Progress advances by one unit per execute, however many dependencies were registered.
		monitor.worked(1d);
	}
}
