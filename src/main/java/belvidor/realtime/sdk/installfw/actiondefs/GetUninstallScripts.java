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
 * The <code>&lt;getuninstallscripts&gt;</code> fetches and stores all
 * uninstall scripts to be executed for a specific version of an application. 
 * The action fetches all uninstall scripts to be executed in order for the 
 * specified application.
 */
public class GetUninstallScripts extends AAction 
{
	/** The name of the application for which uninstall scripts must be fetched. */
	private String application_name = null;
	/** The application for which uninstall scripts must be fetched. */
	private Application application = null;
	/** The file containing the application deployment registry. */
	private String registry = null;
	/** Flag indicating whether to include dependencies. */
	private String include_dependants = null;
	/** Flag indicating whether to include patches. */
	private String include_patches = null;
	/** The list to which file names must be added. */
	private ListType list = null;
	/** Uninstall scripts must be retrieved from the specified patch only. */
	private String patch_number = null;
	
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
	 * Adds a new list to this <code>getuninstallscripts</code> action.
	 * 
	 * @param list the list to add.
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
	 * Returns the value indicating whether dependant uninstall
	 * scripts must be included in the list of files or not.
	 * 
	 * @return the value of the <code>includedependants</code> attribute.
	 */
	public String getIncludeDependants()
	{
		return replaceProperties(include_dependants);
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
	 * Returns the value of the <code>patch</code> attribute.
	 * 
	 * @return the value of the <code>patch</code> attribute.
	 */
	public String getPatch()
	{
		if(patch_number != null)
		{
			// The patch number is padded to three characters with '0', so "12" becomes "012"
			// before it is passed to the helper.
			return ApplicationHelper.getInstance().padString(
				replaceProperties(patch_number), 
				3, 
				'0', 
				false);
		}
		else
		{
			return null;
		}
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
	 * Sets the flag indicating whether to include dependant uninstall scripts
	 * or not.
	 * 
	 * @param include_dependants indicates whether to include dependant uninstall
	 * scripts or not.
	 */
	public void setIncludeDependants(String include_dependants)
	{
		this.include_dependants = include_dependants;
	}
	
	/**
	 * Sets the flag indicating whether to include patch uninstall scripts or
	 * not.
	 * 
	 * @param include_patches indicates whether to include patch uninstall
	 * scripts or not.
	 */
	public void setIncludePatches(String include_patches)
	{
		this.include_patches = include_patches;
	}
	
	/**
	 * Sets the value of the <code>patch</code> attribute.
	 * 
	 * @param patch_number the patch directory.
	 */
	public void setPatch(String patch_number)
	{
		this.patch_number = patch_number;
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
			throw new AttributeNotSetException(this, "registry");
		}
		
		// When both a nested application and a name are given, execute uses the object's name.
		if(application == null && application_name == null)
		{
			throw new InstallException(
				this, 
				"Either an \"application\" object or the name of an " +
				"application must be specified for a " +
				"\"getuninstallscripts\" action.",
				1);
		}
		
		/*
		 * Get the actual application object if it was specified as a reference.
		 */
		if(application != null && application.isReference())
		{
			// The referenced application is resolved so execute reads the real application's name.
			application = (Application)getProject().getReference(
				application.getRefId().getReferenceId());
		}
		
		/*
		 * Throw an exception if a nested list has not been defined.
		 */
		if(list == null)
		{
			// The list must exist before it can be resolved below, so this check comes first.
			throw new ElementNotSetException(this, "list");
		}
		
		/*
		 * Check if the user did not specify both the patch number and the
		 * include patches attributes.
		 */
		if(include_patches != null && patch_number != null)
		{
			throw new InstallException(
				this, 
				"The \"includepatches\" attribute must not be specified " + 
				"when  the \"patch\" attribute has been set.",
				1);
		}
		
		/*
		 * Get the actual list object if it was specified as a reference.
		 */
		if(list.isReference())
		{
			// A referenced list is replaced by the project's list, so scripts go to the shared
			// list.
			list = (ListType)getProject().getReference(
				list.getRefId().getReferenceId());
		}
	}
	
	/** 
	 * Executes the <code>&lt;getuninstallscripts&gt;</code> action and 
	 * fetches all uninstall scripts that must be executed for a specific 
	 * version of an application.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 * 
	 * @throws InstallException if the uninstall scripts cannot be fetched.
	 */
	public void execute(IProgressMonitor monitor)
		throws InstallException
	{
		/*
		 * Assign shorthands to frequently used objects.
		 */ 
		ApplicationHelper app_helper = ApplicationHelper.getInstance();
		File registry_file =  FileHelper.getInstance().normalize(
			new File(getRegistry()).getAbsolutePath());
		String application_name = null;
		String include_dependants = getIncludeDependants();
		String include_patches = getIncludePatches();
		String patch_number = getPatch();
		
		/*
		 * Calculate whether we must include/exclude dependencies. By
		 * default, we do not include dependencies.
		 */
		boolean include_dependants_bool = false;
		// A missing or non-"true" value excludes dependant scripts.
		if(include_dependants != null)
		{
			include_dependants_bool = Boolean.parseBoolean(include_dependants);
		}
		
		/*
		 * Calculate whether we must include/exclude patches.
		 */
		boolean include_patches_bool = false;
		if(include_patches != null)
		{
			include_patches_bool = Boolean.parseBoolean(include_patches);
		}
		
		/*
		 * Get the application name for which the uninstall scripts must be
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

		log("Fetching uninstall scripts for application \"" + 
			application_name + "\"");
		
		try 
		{
			/*
			 * Load the application registry.
			 */
			app_helper.loadRegistry(new FileInputStream(registry_file));

			List uninstall_scripts = null;
			
			/*
			 * If a patch number has been specified, we must fetch the uninstall
			 * scripts for that patch only.
			 */
			if(patch_number != null)
			{
				// Patch mode ignores both include flags.
				uninstall_scripts = app_helper.getPatchUninstallScripts(
					application_name, patch_number);
			}
			else
			{
				uninstall_scripts = app_helper.getUninstallScripts(
					application_name,
					include_patches_bool,
					include_dependants_bool);
			}

			/*
			 * Add the scripts to the list and return.
			 */
			list.addAll(uninstall_scripts);
		}
		catch (Exception e) 
		{
			// Any failure, including a missing registry file, is wrapped with the application name
			// and absolute path.
			throw new InstallException(
				this,
				"Error occurred while fetching the uninstall scripts for " +
				"the application \"" + application_name + "\" from the " +
				"application registry located in \"" + 
				registry_file.getAbsolutePath() + "\"",
				1,
				e);
		}
	}
}
