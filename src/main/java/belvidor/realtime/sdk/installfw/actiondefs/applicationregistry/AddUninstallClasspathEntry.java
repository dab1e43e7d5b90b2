/*
 * Registers uninstall classpath entries for an application in the application registry, at patch
 * level when a patch number is set. Setters and addList store raw values. init checks that an
 * application and at least one entry source exist. execute then resolves the values through the
 * getters and passes each entry to ApplicationHelper in order.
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

public class AddUninstallClasspathEntry extends AComponent implements IApplicationRegistryAction  {
	//
	// private members
	//
	private String		application			= null;			// mandatory
	private String		patch_number		= null;		// optional
	private String		uninstall_entry		= null;			// optional, inserted before the list entries
	private ListType	uninstall_classpath_list	= null;		// optional


	//
	// list methods
	//
	public void addList(ListType _list)
	{
		// Only one list is held; a second call replaces the earlier one rather than merging with
		// it.
		uninstall_classpath_list = _list;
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

		// An empty but non-null list passes this check, in which case execute registers nothing
		// but still reports its unit of work.
		if (uninstall_entry == null && uninstall_classpath_list == null) {
			throw new InstallException(this, "Either a \"list\" object or a value for the \"classpath\" attribute " +
						"must be specified for an \"adduninstallclasspath\" action.", 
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
		// Null means no patch, which makes execute use the application-level call; a set value is
		// resolved, then passed to padString with 3 and '0'.
		if (patch_number != null)
			return ApplicationHelper.getInstance().padString(replaceProperties(patch_number), 3, '0', false);
		else
			return null;
	}

	public String getClasspath()
	{
		return replaceProperties(uninstall_entry);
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

	public void setClasspath(String _uninstall_entry)
	{
		uninstall_entry = _uninstall_entry;
	}

	/**
	 * Executes this action.
	 */
	public void execute( 
			IProgressMonitor	monitor
			) 
	{
		final String			application = getApplication();
		final String			uninstall_entry = getClasspath();
		List					uninstall_classpath_list = null;
		final String			patch_number = getPatch();

		// if the list object is defined, combine entries with the "classpath" attribute coming first
		if (this.uninstall_classpath_list != null)
			uninstall_classpath_list = this.uninstall_classpath_list.getList();
		else
			uninstall_classpath_list = new ArrayList();

		// Inserting at index 0 puts the classpath attribute first: with list entries a.jar and
		// b.jar and attribute c.jar, the registry receives c.jar, a.jar, b.jar in that order.
		if (uninstall_entry != null)
			uninstall_classpath_list.add(0, uninstall_entry);

		final Iterator	uninstall_classpath_iter = uninstall_classpath_list.iterator();
		while (uninstall_classpath_iter.hasNext()) {

			// Entries are cast to String, so a list holding any other type fails here with
			// ClassCastException.
			final String uninstall_classpath = (String)uninstall_classpath_iter.next();

			monitor.setTaskName(
					"Adding the entry \"" + uninstall_classpath + "\" to the classpath for " + 
					"the uninstall of the application \"" + application + "\" to " + 
					"application registry.");
			
			if (patch_number != null)
				ApplicationHelper.getInstance().addPatchUninstallClasspath(application, patch_number, uninstall_classpath);
			else
				ApplicationHelper.getInstance().addUninstallClasspath(application, uninstall_classpath);
		}

		// One unit is reported however many entries were added.
		monitor.worked(1.0);
	}
	
}
