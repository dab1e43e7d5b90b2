/*
 * Registers patches of one application in the application registry, together with each patch's
 * uninstall scripts, uninstall classpath entries and dependencies on other patches. A single patch
 * can come from the number and description attributes, and more from a list passed to addList.
 * init requires the application and at least one of these two sources. execute puts the single
 * patch first. For each patch it calls addPatch before the uninstall script, classpath and
 * dependency calls that refer to that patch by number.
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

public class AddPatch extends AComponent implements IApplicationRegistryAction
{
	private String application = null;
	
	private String number = null;
	
	private String description = null;
	
	/**
	 * Entries are cast to ApplicationRegistry.PatchDefn in execute, so the list must hold only
	 * that type.
	 */
	private ListType patch_list = null;
	
	public void addList(ListType patch_list)
	{
		this.patch_list = patch_list;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#init()
	 */
	public void init()
	{		
		if (application == null)
		{
			throw new AttributeNotSetException(this, "application");
		}				
		
		if (number == null && patch_list == null)
		{
			throw new InstallException(this, "Either a \"list\" object or the number of a " +
					"patch must be specified for an \"addpatch\" action.", 1);				
		}
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public void setNumber(String number)
	{		
		this.number = number;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getNumber()
	{
		// A null number stays null so execute can tell that no number attribute was set; otherwise
		// the resolved number goes through padString with width 3 and fill '0', the same
		// formatting AddPatchDependency and AddPatchMetadataTag apply.
		return number != null ?
				ApplicationHelper.getInstance().padString(
					replaceProperties(number), 3, '0', false) : null;
	}

	public String getDescription()
	{
		return replaceProperties(description);
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
	 * 			belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor)
	{
		String application = getApplication();
		String number = getNumber();
		String description = getDescription();
		
		List patch_list = null;
		
		if (this.patch_list != null)
		{
			patch_list = this.patch_list.getList();
		}
		else
		{
			patch_list = new ArrayList();
		}
		
		if (number != null)
		{
			// A patch built from attributes has null for its last three constructor arguments;
			// placing it at index 0 makes it the first one registered.
			patch_list.add(0, new ApplicationRegistry.PatchDefn(
					number, description, null, null, null));
		}
		
		Iterator patch_iter = patch_list.iterator();
		
		while(patch_iter.hasNext())
		{		
			monitor.setTaskName("Adding information for patch \"" +
					number + "\"  for application " +
					"\"" + application + "\" to application registry.");
			
			ApplicationRegistry.PatchDefn patch = (ApplicationRegistry.PatchDefn)patch_iter.next();
			
			String patch_number = patch.getNumber();
			String patch_description = patch.getDescription();
			
			// The patch itself is added before its scripts, classpath entries and dependencies,
			// which are all keyed by application and patch number.
			ApplicationHelper.getInstance().addPatch(application, patch_number, patch_description);
			
			Iterator patch_uninstall_scripts_iter = patch.getUninstallScripts().iterator();
			
			while(patch_uninstall_scripts_iter.hasNext())
			{
				String uninstall_script = (String)patch_uninstall_scripts_iter.next();
				
				ApplicationHelper.getInstance().addPatchUninstallScript(
					application, patch_number, uninstall_script);
			}

			Iterator patch_uninstall_classpath_iter = patch.getUninstallClasspath().iterator();
			
			while(patch_uninstall_classpath_iter.hasNext())
			{
				String uninstall_classpath = (String)patch_uninstall_classpath_iter.next();
				
				ApplicationHelper.getInstance().addPatchUninstallClasspath(
					application, patch_number, uninstall_classpath);
			}

			// Dependencies are held in a map; each key is used only to fetch its value, and the
			// value's own number is what gets registered as the dependency.
			Iterator patch_dependency_iter = patch.getDependencies().keySet().iterator();
			
			while(patch_dependency_iter.hasNext())
			{
				ApplicationRegistry.PatchDependencyDefn patch_dependency = (ApplicationRegistry.PatchDependencyDefn)
					patch.getDependencies().get(patch_dependency_iter.next());
				
				ApplicationHelper.getInstance().addPatchDependency(
					application, patch_number, patch_dependency.getNumber());
			}
		}
		
		// One progress unit per execute, however many patches the list held.
		monitor.worked(1d);		
	}
}
