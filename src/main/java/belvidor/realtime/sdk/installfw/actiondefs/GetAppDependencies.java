/*
 * Reads an application's dependency list from an application registry file and appends it to a
 * nested list element. The application comes either from a nested application object, swapped for
 * the project object it refers to if it is a reference, or from a name attribute. init requires
 * the registry path, the list, and at least one way of naming the application. execute loads the
 * registry through the shared ApplicationHelper, asks it for that application's dependencies, and
 * wraps any failure in an InstallException naming the application and the registry path.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Application;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

public class GetAppDependencies extends AAction
{
	private String application_name = null;
	/**
	 * When both this object and application_name are set, execute uses this object's name and
	 * ignores the attribute.
	 */
	private Application application = null;
	private String registry         = null;
	private ListType list          = null;
	
	//=========================================================================
	public void addApplication ( Application application )
	{
		this.application = application;
	}
	
	//=========================================================================
	public void addList ( ListType list )
	{
		this.list = list;
	}
	
	//=========================================================================
	public String getApplication ()
	{
		return replaceProperties(this.application_name);
	}
	
	//=========================================================================
	public String getRegistry ()
	{
		return replaceProperties(this.registry);
	}
	
	//=========================================================================
	public void setApplication ( String application_name )
	{
		this.application_name = application_name;
	}
	
	//=========================================================================
	public void setRegistry ( String registry )
	{
		this.registry = registry;
	}
	
	//=========================================================================
	public void init ()
	{
		if (this.registry == null)
		{
			throw new AttributeNotSetException(this, "registry");
		}
		
		// The object is checked before the name; a reference is replaced by the project object it
		// points to, so execute reads the real application's name.
		if (this.application == null && this.application_name == null)
		{
			throw new InstallException(
				this,
				"Either an \"application\" object or the name of an application must be specified for a "
				+ "\"getappdependencies\" action.",
				1);
		}
		else if (this.application != null && this.application.isReference())
		{
			this.application = (Application) getProject().getReference(
				application.getRefId().getReferenceId());
		}
		
		if (this.list == null)
		{
			throw new ElementNotSetException(this, "list");
		}
	}
	
	//=========================================================================
	public void execute( IProgressMonitor monitor ) throws InstallException
	{
		ApplicationHelper app_helper = ApplicationHelper.getInstance();
		// A relative registry path is resolved against the current directory before normalizing,
		// so the error message shows the full path.
		File registry_file = FileHelper.getInstance().normalize((new File(
			getRegistry())).getAbsolutePath());
		String application_name = null;
		List app_dependencies;
		
		if (this.application != null)
		{
			application_name = application.getName();
		}
		else
		{
			application_name = getApplication();
		}
		
		log("Fetching application dependencies for \"" + application_name + "\"");
		
		try
		{
			// The helper is a shared instance, so the registry is reloaded from the file before
			// every query.
			app_helper.loadRegistry(new FileInputStream(registry_file));
			app_dependencies = app_helper.getApplicationDependencies(application_name);
			// Results are appended rather than replacing the list, so entries already in the list
			// stay ahead of the dependencies.
			this.list.addAll(app_dependencies);
		}
		catch ( Exception e )
		{
			throw new InstallException(
				this,
				"Error occurred while fetching the application dependencies for the application \""
				+ application_name + "\" from the application registry located in \""
				+ registry_file.getAbsolutePath() + "\"", 1, e);
		}
	}
}
