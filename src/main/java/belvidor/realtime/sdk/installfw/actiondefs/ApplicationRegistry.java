package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddAppDependency;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddApplication;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddPatch;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddPatchDependency;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddPatchMetadataTag;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddRollbackClasspathEntry;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddRollbackScript;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddUninstallClasspathEntry;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddUninstallScript;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.IApplicationRegistryAction;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.RemoveAppDependency;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.RemoveApplication;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.RemoveMetadataTag;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.RemovePatch;
import belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.RemovePatchDependency;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * &lt;applicationregistry&gt; Action definition for managing the application &amp; patch registry.
 *
 */

public class ApplicationRegistry extends AAction {

	/**
	 * Holds the raw attribute; property references are only expanded when read through getFile.
	 */
	private String file = null;
	/**
	 * Registry actions kept in insertion order; execute runs them in this order.
	 */
	private List actions = new ArrayList();

	/*
	 * Action initialisation.
	 */
	public void init()
	{
		if (file == null)
		{
			throw new AttributeNotSetException(this, "file");
		}
	}

	/* ================================
	 * Configuration methods
	 * ================================ */

	/**
	 * Set the file to use.
	 * 
	 * @param file  The file to use.
	 */
	public void setFile(String file)
	{
		this.file = file;
	}

	/**
	 * Returns the file to use.
	 * 
	 * @return The file to use.
	 */
	public String getFile()
	{
		// Expanded on every call, so properties set after configuration are still picked up.
		return replaceProperties(file);
	}

	/**
	 * Add an Add Application task.
	 * 
	 * @param add_application  The task to add.
	 */
	public void addAddApplication(AddApplication add_application)
	{
		this.actions.add(add_application);
	}

	/**
	 * Add an Add Application Dependency task.
	 * 
	 * @param add_app_dependency  The task to add.
	 */
	public void addAddAppDependency(AddAppDependency add_app_dependency)
	{
		this.actions.add(add_app_dependency);
	}

	/**
	 * Add an Add Metadata Tag task.
	 * 
	 * @param add_metadata_tag  The task to add.
	 */
	public void addAddMetadataTag(AddMetadataTag add_metadata_tag)
	{
		this.actions.add(add_metadata_tag);
	}

	/**
	 * Add an Add Patch Metadata Tag task.
	 * 
	 * @param patch_metadata_tag  The task to add.
	 */
	public void addAddPatchMetadataTag(AddPatchMetadataTag patch_metadata_tag)
	{
		this.actions.add(patch_metadata_tag);
	}

	/**
	 * Add an Add Patch task.
	 * 
	 * @param add_patch  The task to add.
	 */
	public void addAddPatch(AddPatch add_patch)
	{
		this.actions.add(add_patch);
	}

	/**
	 * Add an Add Patch Dependency task.
	 * 
	 * @param add_patch_dependency  The task to add.
	 */
	public void addAddPatchDependency(AddPatchDependency add_patch_dependency)
	{
		this.actions.add(add_patch_dependency);
	}

	/**
	 * Add an Add Rollback ClassPath Entry task.
	 * 
	 * @param add_rollback_class_path_entry  The task to add.
	 */
	public void addAddRollbackClasspath(AddRollbackClasspathEntry add_rollback_class_path_entry)
	{
		this.actions.add(add_rollback_class_path_entry);
	}

	/**
	 * Add an Add Rollback Script task.
	 * 
	 * @param add_rollback_script  The task to add.
	 */
	public void addAddRollbackScript(AddRollbackScript add_rollback_script)
	{
		this.actions.add(add_rollback_script);
	}

	/**
	 * Add an Add Uninstall ClassPath Entry task.
	 * 
	 * @param add_uninstall_class_path_entry  The task to add.
	 */
	public void addAddUninstallClasspath(AddUninstallClasspathEntry add_uninstall_class_path_entry)
	{
		this.actions.add(add_uninstall_class_path_entry);
	}

	/**
	 * Add an Add Uninstall Script task.
	 * 
	 * @param add_uninstall_script  The task to add.
	 */
	public void addAddUninstallScript(AddUninstallScript add_uninstall_script)
	{
		this.actions.add(add_uninstall_script);
	}

	/**
	 * Add an Remove Application task.
	 * 
	 * @param remove_application  The task to add.
	 */
	public void addRemoveApplication(RemoveApplication remove_application)
	{
		this.actions.add(remove_application);
	}

	/**
	 * Add an Remove Application Dependency task.
	 * 
	 * @param remove_app_dependency  The task to add.
	 */
	public void addRemoveAppDependency(RemoveAppDependency remove_app_dependency)
	{
		this.actions.add(remove_app_dependency);
	}

	/**
	 * Add an Remove Metadata Tag task.
	 * 
	 * @param remove_metadata_tag  The task to add.
	 */
	public void addRemoveMetadataTag(RemoveMetadataTag remove_metadata_tag)
	{
		this.actions.add(remove_metadata_tag);
	}

	/**
	 * Add an Remove Patch task.
	 * 
	 * @param remove_patch  The task to add.
	 */
	public void addRemovePatch(RemovePatch remove_patch)
	{
		this.actions.add(remove_patch);
	}

	/**
	 * Add an Remove Patch Dependency task.
	 * 
	 * @param remove_patch_dependency  The task to add.
	 */
	public void addRemovePatchDependency(RemovePatchDependency remove_patch_dependency)
	{
		this.actions.add(remove_patch_dependency);
	}

	/* ===================================
	 * Execution methods
	 * =================================== */

	/*
	 * Performs the registry operations defined.
	 */
	public void execute(IProgressMonitor monitor)
	{
		// The path is expanded, made absolute and normalized once here, so every message below and
		// both load and store use the same file.
		File registry_file = FileHelper.getInstance().normalize(new File(getFile()).getAbsolutePath());

		try
		{
			//
			// Load registry if it exists or create a new one.
			//

			if (registry_file.exists())
			{
				// Units are one for loading, one per action and one for storing or deleting; with
				// two actions the total is 4.
				monitor.startTask("Performing application registry actions", 1 + this.actions.size() + 1);
				monitor.setTaskName("Loading application registry from \"" + registry_file.getAbsolutePath() + "\"");

				// The registry must be loaded or created before any action runs, since each action
				// works on the registry held by ApplicationHelper.
				ApplicationHelper.getInstance().loadRegistry(new FileInputStream(registry_file));
			}
			else
			{
				// No load step when the registry is new, so the total drops by one; with two
				// actions it is 3.
				monitor.startTask("Performing application registry actions", this.actions.size() + 1);
				monitor.setTaskName("Creating application registry");

				ApplicationHelper.getInstance().newRegistry();
			}

			//
			// Perform each action.
			//
			Iterator action_iter = this.actions.iterator();

			// Actions run in the order they were added through the add methods, so a remove can
			// undo an earlier add in the same definition.
			while (action_iter.hasNext())
			{
				// Every add method only accepts registry action types, so this cast relies on the
				// list being filled solely through them.
				IApplicationRegistryAction action = (IApplicationRegistryAction) action_iter.next();

				action.execute(monitor);
			}

			//
			// Delete registry if empty.
			//

			if (ApplicationHelper.getInstance().isRegistryEmpty())
			{
				monitor.setTaskName("Application registry is empty. Removing registry file \""
									+ registry_file.getAbsolutePath() + "\"");

				// An empty registry leaves no file behind, even one that existed before this
				// action ran.
				FileHelper.getInstance().deleteFile(registry_file);
			}

			//
			// Store registry otherwise.
			//
			else
			{
				monitor.setTaskName("Storing application registry to \"" + registry_file.getAbsolutePath() + "\"");

				// The whole registry is written back, replacing the file's previous contents.
				FileOutputStream registry_out = new FileOutputStream(registry_file);
				try
				{
					ApplicationHelper.getInstance().storeRegistry(registry_out);
				}
				finally
				{
					registry_out.close();
				}
			}

			monitor.done();
		}
		catch (Exception e)
		{
			// Wrap and rethrow.
			String msg = "An exception occurred while processing the application registry defined in the "
							+ "file \"" + registry_file.getAbsolutePath() + "\".";

			// Any failure, including one from a single action, aborts the remaining actions and
			// the store step, so the file on disk keeps its earlier state.
			throw new InstallException(this, msg, 1, e);
		}
	}
}
