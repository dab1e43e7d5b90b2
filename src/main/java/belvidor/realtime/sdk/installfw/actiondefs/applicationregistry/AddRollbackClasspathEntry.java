/*
 * Adds classpath entries used for rolling back one application to the application registry. One
 * entry can be set through setClasspath and more supplied as a list of strings through addList.
 * init requires the application and at least one of these two sources. execute puts the single
 * entry first, calls ApplicationHelper.addRollbackClasspath for each entry in order and reports
 * one unit of progress.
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

/**
 * AddRollbackClasspathEntry class used for adding rollback classpath entries
 * to the application registry for a given application.
 * 
 * @see belvidor.realtime.sdk.env.ApplicationRegistry
 */
public class AddRollbackClasspathEntry extends AComponent implements IApplicationRegistryAction
{
	private String application = null;
	
	private String rollback_entry = null;
	
	/**
	 * Its entries are cast to String in execute, so the list must hold only strings.
	 */
	private ListType rollback_classpath_list = null;
	
	/**
	 * Constructor.
	 */
	public AddRollbackClasspathEntry()
	{
		super();
	}

	public void addList(ListType rollback_classpath_list)
	{
		this.rollback_classpath_list = rollback_classpath_list;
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
		
		// Both may be given; the classpath attribute is then added ahead of the list entries.
		if (rollback_entry == null && rollback_classpath_list == null)
		{
			throw new InstallException(this, "Either a \"list\" object or a value for the " +
					"\"classpath\" attribute must be specified for an \"addrollbackclasspath\" " +
							"action.", 1);				
		}	
	}
	
	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getClasspath()
	{
		return replaceProperties(rollback_entry);
	}

	public void setApplication(String application)
	{
		this.application = application;
	}
	
	public void setClasspath(String rollback_entry)
	{
		this.rollback_entry = rollback_entry;
	}

	/**
     * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
     * 		belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor)
    {	    
    	String application = getApplication();
    	String rollback_entry = getClasspath();
    	
    	List rollback_classpath_list = null;
    	
    	if (this.rollback_classpath_list != null)
    	{
    		rollback_classpath_list = this.rollback_classpath_list.getList();
    	}
    	else
    	{
    		rollback_classpath_list = new ArrayList();
    	}
    	
    	if (rollback_entry != null)
    	{
    		// Index 0 makes the attribute entry the first one registered.
    		rollback_classpath_list.add(0, rollback_entry);
    	}
    	
    	Iterator rollback_classpath_iter = rollback_classpath_list.iterator();
    	
    	while(rollback_classpath_iter.hasNext())
    	{	    	
	    	String classpath = (String)rollback_classpath_iter.next();
	    	
	    	monitor.setTaskName("Adding the entry \"" + classpath + "\" to the " + 
	    			"classpath for the rollback of the application \"" +
				application + "\" to application registry.");    	

			// Only the attribute entry was property-resolved, through getClasspath; list entries
			// are passed on exactly as the list holds them.
			ApplicationHelper.getInstance().addRollbackClasspath(application, classpath);
    	}    
	    
	    // One progress unit per execute, however many entries were added.
	    monitor.worked(1d);
    }
}
