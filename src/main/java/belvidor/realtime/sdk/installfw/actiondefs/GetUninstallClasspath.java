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
 * The <code>&lt;getuninstallclasspath&gt;</code> action fetches and stores all
 * classpath entries to be included for the uninstalling of an application. The
 * action fetches all classpath entries to be included for the specified
 * application.
 */
public class GetUninstallClasspath extends AAction
{
	/** The name of the application for which classpath entries must be fetched. */
	private String application_name = null;
	/** The application for which classpath entries must be fetched. */
	private Application application = null;
	/** The file containing the application deployment registry. */
	private String registry = null;
	/** The list to which file names must be added. */
	private ListType list = null;
	/** Flag indicating whether to include patch classpath entries. */
	private String include_patches = null;
	/** Flag indicating whether to include dependencies. */
	private String include_dependants = null;
	/** Uninstall classpath must be retrieved from the specified patch only. */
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
	 * Adds a new list to this <code>getuninstallclasspath</code> action.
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
	 * Returns the value indicating whether dependant classpath
	 * entries must be included in the list of files or not.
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
			// The patch number is padded with '0' to three characters after properties are
			// substituted, so "7" becomes "007".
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
	 * Sets the attribute indicating the location of the registry file.
	 * 
	 * @param registry the location of the registry file.
	 */
	public void setRegistry(String registry)
	{
		this.registry = registry;
	}
	
	/**
	 * Sets the flag indicating whether to include dependant classpath entries
	 * or not.
	 * 
	 * @param include_dependants indicates whether to include dependant
	 * classpath entries or not.
	 */
	public void setIncludeDependants(String include_dependants)
	{
		this.include_dependants = include_dependants;
	}
	
	/**
	 * Sets the flag indicating whether to include patch classpath entries or
	 * not.
	 * 
	 * @param include_patches indicates whether to include patch classpath
	 * entries or not.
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
		
		// Execute prefers the nested application object over the name attribute when both are
		// present.
		if(application == null && application_name == null)
		{
			throw new InstallException(
				this, 
				"Either an \"application\" object or the name of an " +
				"application must be specified for a " +
				"\"getrollbackclasspath\" action.",
				1);
		}
		
		/*
		 * Get the actual application object if it was specified as a reference.
		 */
		if(application != null && application.isReference())
		{
			// The referenced application is resolved here so that execute reads the name from the
			// project's definition.
			application = (Application)getProject().getReference(
				application.getRefId().getReferenceId());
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

		
		// The list is not resolved if given by reference; entries are added to the nested element
		// itself.
		if(list == null)
		{
			throw new ElementNotSetException(this, "list");
		}
	}
	
	/** 
	 * Executes the <code>&lt;getuninstallclasspath&gt;</code> action and fetches
	 * all classpath entries that must be included for the uninstall of a 
	 * specific version of an application.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 * 
	 * @throws InstallException if the classpath entries to be included cannot be
	 * fetched.
	 */
	public void execute(IProgressMonitor monitor)
		throws InstallException
	{
		/*
		 * Assign shorthands to frequently used objects.
		 */
		ApplicationHelper app_helper = ApplicationHelper.getInstance();
		File registry_file = FileHelper.getInstance().normalize(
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
		// Dependants are excluded unless the attribute parses as "true" (ignoring case).
		if(include_dependants != null)
		{
			include_dependants_bool = Boolean.parseBoolean(include_dependants);
		}
		
		/*
		 * Calculate whether we must include patches.
		 */
		boolean include_patches_bool = false;
		// This flag only affects the non-patch lookup below.
		if(include_patches != null)
		{
			include_patches_bool = Boolean.parseBoolean(include_patches);
		}
		
		/*
		 * Get the application name for which the classpath entries must be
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


		log("Fetching uninstall classpath entries for application " + 
			"\"" + application_name + "\"");
		
		try 
		{
			/*
			 * Load the application registry.
			 */
			app_helper.loadRegistry(new FileInputStream(registry_file));

			List uninstall_classpath = null;
			
			/*
			 * If a patch number has been specified, we must fetch the uninstall
			 * classpath entries for that patch only.
			 */
			if(patch_number != null)
			{
				// Patch mode uses the padded number from getPatch and ignores the
				// includedependants flag.
				uninstall_classpath = app_helper.getPatchUninstallClasspath(
					application_name, patch_number);
			}
			else
			{
				uninstall_classpath = app_helper.getUninstallClasspath(
					application_name,
					include_patches_bool,
					include_dependants_bool);
			}
			
			// Entries are appended after anything already in the list.
			list.addAll(uninstall_classpath);
		}
		catch (Exception e) 
		{
			// Registry load or lookup failures are wrapped with the application name and absolute
			// registry path.
			throw new InstallException(
				this,
				"Error occurred while fetching the classpath entries to be " +
				"included for the uninstall of the application \"" + 
				application_name + "\" from the application registry located " +
				"in \"" + registry_file.getAbsolutePath() + "\"",
				1,
				e); 
		}
	}
}
