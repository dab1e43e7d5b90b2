/*
 * Records uninstall scripts for an application in the application registry, as application-level
 * entries or, with a patch number, as patch-level ones. Values stored by the setters and addList
 * stay raw until execute reads them through the getters. init only checks that an application and
 * some script source are present.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

public class AddUninstallScript extends AComponent implements IApplicationRegistryAction  {
	//
	// private members
	//
	private String					application			= null;			// mandatory
	private String					patch_number		= null;		// optional
	private String					uninstall_script	= null;			// optional, inserted before the list entries
	private ListType	uninstall_script_list	= null;		// optional


	//
	// list methods
	//
	public void addList(ListType _list)
	{
		// Replaces any list added before; only the latest is used.
		uninstall_script_list = _list;
	}

	

	//
	// Implementing IApplicationRegistryAction
	//
	/**
	 * Initialization.
	 */
	public void init()
	{
		if (application == null)
			throw new AttributeNotSetException(this, "application");

		// Either source being non-null is enough to pass, and a non-null but empty list is
		// accepted.
		if (uninstall_script == null && uninstall_script_list == null) {
			throw new InstallException(this, "Either a \"list\" object or the name of a script " +
					"must be specified for an \"adduninstallscript\" action.", 
						1);
		}
	}


	//
	// gets
	//
	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getPatch()
	{
		// Null here selects addUninstallScript in execute; otherwise the resolved number goes
		// through padString with 3 and '0' and selects addPatchUninstallScript.
		if (patch_number != null)
			return ApplicationHelper.getInstance().padString(replaceProperties(patch_number), 3, '0', false);
		else
			return null;
	}

	public String getScript()
	{
		return replaceProperties(uninstall_script);
	}


	//
	// sets
	//
	public void setApplication(String _application)
	{
		application = _application;
	}

	public void setPatch(String _patch_number)
	{
		patch_number = _patch_number;
	}

	public void setScript(String _script)
	{
		uninstall_script = _script;
	}

	/**
	 * Executes this action.
	 */
	public void execute( 
			IProgressMonitor	monitor
			) 
	{
		final String		application = getApplication();
		final String		uninstall_script = getScript();
		final String		patch_number = getPatch();
		List				uninstall_script_list = null;


		// if the list object is defined, combine entries with the script attribute coming first
		if (this.uninstall_script_list != null)
			uninstall_script_list = this.uninstall_script_list.getList();
		else
			uninstall_script_list = new ArrayList();

		// Inserting at index 0 runs the script attribute ahead of the list: attribute undo.sh with
		// list entry a.sh gives undo.sh, then a.sh.
		if (uninstall_script != null)
			uninstall_script_list.add(0, uninstall_script);

		final Iterator uninstall_script_iter = uninstall_script_list.iterator();
		while (uninstall_script_iter.hasNext()) {

			// Each list element must be a String, or this cast throws ClassCastException.
			final String script = (String)uninstall_script_iter.next();
			monitor.setTaskName(
					"Adding uninstall script \"" + script + "\"  for " +
					"application \"" + application + "\" to application registry.");

			if (patch_number != null)
				ApplicationHelper.getInstance().addPatchUninstallScript(application, patch_number, script);
			else
				ApplicationHelper.getInstance().addUninstallScript(application, script);
		}

		// Progress counts the whole action as one unit, not one per script.
		monitor.worked(1.0);
	}

}
