/*
 * Adds rollback scripts for one application to the application registry. One script can be set
 * through setScript and more supplied as a list of strings through addList. init requires the
 * application and at least one of these two sources. execute puts the single script first, calls
 * ApplicationHelper.addRollbackScript for each one in order and reports one unit of progress.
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
 * AddRollbackScript class used for adding rollback scripts to the
 * application registry for a given application.
 * 
 * @see belvidor.realtime.sdk.env.ApplicationRegistry
 */
public class AddRollbackScript extends AComponent implements IApplicationRegistryAction
{
	private String application = null;
	
	private String rollback_script = null;
	
	/**
	 * Its entries are cast to String in execute, so the list must hold only strings.
	 */
	private ListType rollback_script_list = null;

	/**
	 * Constructor.
	 */
	public AddRollbackScript()
	{
		super();
	}

	public void addList(ListType rollback_script_list)
	{
		this.rollback_script_list = rollback_script_list;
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
		
		// Both may be given; the script attribute is then added ahead of the list entries.
		if (rollback_script == null && rollback_script_list == null)
		{
			throw new InstallException(this, "Either a \"list\" object or the name of " +
					"a script must be specified for an \"addrollbackscript\" action.", 1);				
		}	
	}
	
	public String getApplication()
	{
		return replaceProperties(application);
	}

	public String getScript()
	{
		return replaceProperties(rollback_script);
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public void setScript(String script)
	{
		this.rollback_script = script;
	}

	/**
     * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
     * 		belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor)
    {	    	
    	String application = getApplication();
    	String rollback_script = getScript();
    	
    	List rollback_script_list = null;
    	
    	if (this.rollback_script_list != null)
    	{
    		rollback_script_list = this.rollback_script_list.getList();
    	}
    	else
    	{
    		rollback_script_list = new ArrayList();
    	}
    	
    	if (rollback_script != null)
    	{
    		// Index 0 makes the attribute script the first one registered.
    		rollback_script_list.add(0, rollback_script);
    	}
    	
    	Iterator rollback_script_iter = rollback_script_list.iterator();
    	
    	while(rollback_script_iter.hasNext())
    	{	    		    	
	    	String script = (String)rollback_script_iter.next();
	    	
	    	monitor.setTaskName("Adding rollback script \"" + script + "\"  for " +
	    			"application " + "\"" + application + "\" to application registry.");

			// Only the attribute script was property-resolved, through getScript; list entries are
			// passed on exactly as the list holds them.
			ApplicationHelper.getInstance().addRollbackScript(application, script);
    	}
	    
	    // One progress unit per execute, however many scripts were added.
	    monitor.worked(1d);
    }
}
