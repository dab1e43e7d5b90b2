/*
 * Adds metadata tags, each a name and value pair, for one application to the application registry.
 * A single tag can come from the name and value attributes, and more from a list given to addList.
 * init requires the application and at least one of these two sources. execute puts the single tag
 * first, calls ApplicationHelper.addMetadataTag once for each entry and reports one unit of
 * progress at the end.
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

/**
 * AddMetadataTag class used for adding metadata tag information for a 
 * given application to the application registry.
 * 
 * @see belvidor.realtime.sdk.env.ApplicationRegistry
 */
public class AddMetadataTag extends AComponent implements IApplicationRegistryAction
{
	private String application = null;
	
	private String name = null;
	
	private String value = null;
	
	/**
	 * Entries are used as ApplicationRegistry.MetadataTagDefn in execute, so the list must hold
	 * only that type.
	 */
	private ListType metadata_tag_list = null;
	
	/**
	 * Constructor.
	 */
	public AddMetadataTag()
	{
		super();
	}

	public void addList(ListType metadata_tag_list)
	{
		this.metadata_tag_list = metadata_tag_list;
	}
	
	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.core.
	 * 		IInstallComponent#init()
	 */
	public void init() 
	{		
		if (application == null)
		{
			throw new AttributeNotSetException(this, "application");
		}				
		
		if (name == null && metadata_tag_list == null)
		{
			throw new InstallException(this, "Either a \"list\" object or the name of " +
					"a metadata tag must be specified for an \"addmetadatatag\" action.", 1);				
		}
		
	}

	public void setApplication(String application)
	{
		this.application = application;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getApplication()
	{
		return replaceProperties(application);
	}

	/**
	 * Returns null without resolving when no name was set, which execute uses to tell whether a
	 * single tag was given.
	 */
	public String getName()
	{
		return name != null ? replaceProperties(name) : null;
	}

	public String getValue()
	{
		return replaceProperties(value);
	}
	
	/* (non-Javadoc)
     * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(
     * 		belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor)
    {
    	String application = getApplication();
    	String tag_name = getName();
    	String tag_value = getValue();
    	
    	List<ApplicationRegistry.MetadataTagDefn> metadata_tag_list = null;
    	
    	if (this.metadata_tag_list != null)
    	{
    		metadata_tag_list = this.metadata_tag_list.getList();
    	}
    	else
    	{
    		metadata_tag_list = new ArrayList<ApplicationRegistry.MetadataTagDefn>();
    	}
    	
    	if (tag_name != null)
    	{
    		// The single tag goes at index 0 so it is registered before the list entries; its
    		// value may be null if no value attribute was set.
    		metadata_tag_list.add(0, new ApplicationRegistry.MetadataTagDefn(tag_name, tag_value));
    	}
    	
    	Iterator<ApplicationRegistry.MetadataTagDefn> metadata_tag_iter = metadata_tag_list.iterator();
    	
    	while(metadata_tag_iter.hasNext())
    	{
	    	
	    	monitor.setTaskName("Adding information for metadata tag \"" + tag_name + 
	    			"\"  for " + "application \"" + application +
	    			"\" to application registry.");
	    	
	    	// The name and value sent to the registry are read from each entry in turn.
	    	ApplicationRegistry.MetadataTagDefn metadata_tag = metadata_tag_iter.next();
	    	
	    	String metadata_tag_name = metadata_tag.getName();
	    	String metadata_tag_value = metadata_tag.getValue();
	    	
	    	ApplicationHelper.getInstance().addMetadataTag(
	    			application, metadata_tag_name, metadata_tag_value);
    	}
	    
	    // One progress unit per execute, regardless of how many tags were added.
	    monitor.worked(1d);
    }
}
