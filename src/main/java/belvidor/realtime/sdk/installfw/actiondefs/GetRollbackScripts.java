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

/**
 * The <code>&lt;getrollbackscripts&gt;</code> action fetches and stores all
 * rollback scripts to be executed for a specific version of an application. The
 * action fetches all rollback scripts to be executed in order for the specified
 * application.
 */
public class GetRollbackScripts extends AAction 
{
	/** The name of the application for which rollback scripts must be fetched. */
	private String application_name = null;
	/** The application for which rollback scripts must be fetched. */
	private Application application = null;
	/** Flag indicating whether patch rollback scripts must be included. */
	private String include_patches = null;
	/** The file containing the application deployment registry. */
	private String registry = null;
	/** The list to which actions must be added. */
	private ListType list = null;
	
	/**
	 * Adds a nested application object.
	 *
	 * @param application the application object.
	 */
	public void addApplication(Application application)
	{
		this.application = application;
	}
	
	/**
	 * Adds a new list to this action.
	 * 
	 * @param list the list to add to this action.
	 */
	public void addList(ListType list)
	{
		this.list = list;
	}
	
	/**
	 * Returns the value of the <code>application</code> attribute, substituting
	 * all defined properties with their current values.
	 *
	 * @return the name of the application.
	 */
	public String getApplication()
	{
		return replaceProperties(application_name);
	}

	/**
	 * Returns the value indicating whether patches must be
	 * be included in the list of files or not.
	 * 
	 * @return the value of the <code>includepatches</code> attribute.
	 */
	public String getIncludePatches()
	{
		return replaceProperties(include_patches);
	}
	
	/**
	 * Returns the location of the registry file.
	 * 
	 * @return the location of the registry file.
	 */
	public String getRegistry()
	{
		return replaceProperties(registry);
	}
	
	/** 
	 * Sets the value of the <code>application</code> attribute.
	 * 
	 * @param application_name the name of the application.
	 */
	public void setApplication(String application_name)
	{
		this.application_name = application_name;
	}
	
	/**
	 * Sets the flag indicating whether to include patch rollback scripts or
	 * not.
	 * 
	 * @param include_patches indicates whether to include patch rollback
	 * scripts or not.
	 */
	public void setIncludePatches(String include_patches)
	{
		this.include_patches = include_patches;
	}

	/**
	 * Sets the attribute indicating the location of the registry file.
	 * 
	 * @param registry the location of the registry file.
	 */
	public void setRegistry(String registry)
	{
		this.registry = registry;
	}
	
	/**
	 * Initializes the action prior to execution.
	 * 
	 * @throws InstallException if a nested list has not been defined.
	 */
	public void init()
	{
		if(registry == null)
		{
			// The registry attribute is checked before anything else, so a missing registry is
			// reported even when the application is also missing.
			throw new AttributeNotSetException(this, "registry");
		}
		
		// At least one way of naming the application is required; if both are given, execute uses
		// the nested object's name and ignores the attribute.
		if(application == null && application_name == null)
		{
			throw new InstallException(
				this, 
				"Either an \"application\" object or the name of an " +
				"application must be specified for a " +
				"\"getrollbackscripts\" action.",
				1);
		}
		
		/*
		 * Get the actual application object if it was specified as reference.
		 */
		if(application != null && application.isReference())
		{
			// A nested application given by reference is swapped for the project's referenced
			// object here, so execute always reads the name from the real definition.
			application = (Application)getProject().getReference(
				application.getRefId().getReferenceId());
		}
		
		// The list is checked for presence only; unlike some sibling actions, a list given by
		// reference is not resolved here, so rollback scripts are added to the nested element
		// itself.
		if(list == null)
		{
			throw new ElementNotSetException(this, "list");
		}
	}
	
	/**
	 * Executes the action and adds the rollback scripts to the list.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 */
	public void execute(IProgressMonitor monitor)
		throws InstallException
	{
		/*
		 * Assign shorthands to frequently used objects.
		 */ 
		ApplicationHelper app_helper = ApplicationHelper.getInstance();
		// The registry path has properties substituted, is made absolute and then normalized, so
		// relative paths resolve against the working directory at execution time.
		File registry_file = 
			FileHelper.getInstance().normalize(
				new File(getRegistry()).getAbsolutePath());
		String include_patches = getIncludePatches();
		String application_name = null;
		
		/*
		 * Get the application name for which the rollback scripts must be
		 * fetched. If the application object has been specified, we will
		 * use the application name from the object. If the application name
		 * was specified as an attribute, then it will be used instead.
		 */
		if(application != null)
		{
			application_name = application.getName();
		}
		else
		{
			application_name = getApplication();
		}
		
		/*
		 * Calculate whether we must or must not include the patches.
		 */
		boolean include_patches_bool = false;
		// A missing includepatches attribute means patches are excluded; any value other than
		// "true" (ignoring case) also counts as false.
		if(include_patches != null)
		{
			include_patches_bool = Boolean.parseBoolean(include_patches);
		}

		log("Fetching rollback scripts for application \"" + 
			application_name + "\"");
		
		try 
		{
			/*
			 * Load the application registry.
			 */
			app_helper.loadRegistry(new FileInputStream(registry_file));
			
			/*
			 * Fetch the rollback scripts and add them to the list.
			 */
			List rollback_scripts = app_helper.getRollbackScripts(
				application_name, include_patches_bool);

			// Scripts are appended in the order the helper returns them, after anything already in
			// the list.
			list.addAll(rollback_scripts);
		}
		catch (Exception e) 
		{
			// Any failure while loading or reading the registry, including a missing file, is
			// wrapped with the application name and absolute registry path.
			throw new InstallException(
				this,
				"Error occurred while fetching the rollback scripts for the " +
				"application \"" + application_name + "\" from the " +
				"application registry located in \"" + 
				registry_file.getAbsolutePath() + "\"",
				1,
				e);
		}
	}
}
