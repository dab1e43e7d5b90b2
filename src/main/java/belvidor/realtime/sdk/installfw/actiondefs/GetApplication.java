/*
 * Fills in a nested application object from an application registry file. init requires the
 * registry path and swaps the application for the project object it refers to if it is a
 * reference. execute loads the registry through the shared ApplicationHelper and lets it populate
 * the object in place, turning any failure into an InstallException that names the application and
 * the registry path.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.FileInputStream;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Application;

public class GetApplication extends AAction
{
	private Application application = null;
	private String registry         = null;
	
	//=========================================================================
	public void addApplication ( Application application )
	{
		this.application = application;
	}
	
	//=========================================================================
	public String getRegistry ()
	{
		return replaceProperties(this.registry);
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
		
		// Dereferences the application directly, so a nested application element must be present
		// before init runs.
		if (this.application.isReference())
		{
			this.application = (Application) getProject().getReference(
				application.getRefId().getReferenceId());
		}
	}
	
	//=========================================================================
	public void execute( IProgressMonitor monitor ) throws InstallException
	{
		ApplicationHelper app_helper = ApplicationHelper.getInstance();
		// The registry path goes to normalize as given, without first being made absolute.
		File registry_file = FileHelper.getInstance().normalize(getRegistry());
		
		log("Fetching application information values for \"" + this.application.getName() + "\"");
		
		try
		{
			app_helper.loadRegistry(new FileInputStream(registry_file));
			// Values are written into the same Application instance; after a reference is resolved
			// in init, that is the project's shared object, so later users of that reference see
			// them.
			app_helper.populateApplication(this.application);
		}
		catch ( Exception e )
		{
			throw new InstallException(
				this,
				"Error occurred while fetching the application \"" + this.application.getName()
				+ "\"" + " from the application registry located in \""
				+ registry_file.getAbsolutePath() + "\"",
				1, e);
		}
	}
}
