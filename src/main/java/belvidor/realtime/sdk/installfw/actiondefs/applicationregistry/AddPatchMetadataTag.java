/*
 * Adds metadata tags to one patch of an application in the application registry. init requires the
 * application, patch number, name and value, so execute always has a single tag built from the
 * name and value attributes. Tags from an optional list are added after it. Each tag is passed
 * whole, as an ApplicationRegistry.MetadataTagDefn, to ApplicationHelper.addPatchMetadataTag with
 * the resolved application and padded patch number. One unit of progress is reported at the end.
 */
package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

/**
 * This class adds metadata tags for a patch of a given application. 
 */
public class AddPatchMetadataTag extends AComponent implements IApplicationRegistryAction
{		
    private String application = null;
    
    private String patchNumber = null;

    private String name = null;

    private String value = null;

    /**
     * Entries are used as ApplicationRegistry.MetadataTagDefn in execute, so the list must hold
     * only that type.
     */
    private ListType metadataTagList = null;

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#addList(belvidor.realtime.sdk.installfw.typedefs.ListType)
     */
    public void addList(ListType metadataTagList)
    {
        this.metadataTagList = metadataTagList;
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
        
        // Unlike AddMetadataTag, a list does not replace the single tag: the name and value are
        // required even when addList was called.
        if (patchNumber == null)
        {
            throw new AttributeNotSetException(this, "patchNumber");
        }
        
        if (name == null)
        {
            throw new AttributeNotSetException(this, "name");
        }      

        if (value == null)
        {
            throw new AttributeNotSetException(this, "value");
        }			

    }

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#setApplication(java.lang.String)
     */
    public void setApplication(String application)
    {
        this.application = application;
    }

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#setName(java.lang.String)
     */
    public void setName(String name)
    {
    	this.name = name;
    }

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#setValue(java.lang.String)
     */
    public void setValue(String value)
    {
    	this.value = value;
    }

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#getApplication()
     */
    public String getApplication()
    {
        return replaceProperties(application);
    }

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#getName()
     */
    public String getName()
    {
    	return replaceProperties(name);
    }

    /**
     * @see belvidor.realtime.sdk.installfw.actiondefs.applicationregistry.AddMetadataTag#getValue()
     */
    public String getValue()
    {
    	return replaceProperties(value);
    }
        
    /**
     * @see belvidor.realtime.sdk.installfw.core.IInstallComponent#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor)
    {
    	String application = getApplication();
    	String tagName = getName();
    	String tagValue = getValue();
    	
    	List<ApplicationRegistry.MetadataTagDefn> metadata_tag_list = null;
    	
    	if (this.metadataTagList != null)
    	{
    		metadata_tag_list = this.metadataTagList.getList();
    	}
    	else
    	{
    		metadata_tag_list = new ArrayList<ApplicationRegistry.MetadataTagDefn>();
    	}
    	
    	// Added at index 0 without a null check, because init guarantees that a name and value
    	// were set, so this tag is always registered first.
    	metadata_tag_list.add(0, new ApplicationRegistry.MetadataTagDefn(tagName, tagValue));
    	
    	Iterator<ApplicationRegistry.MetadataTagDefn> metadata_tag_iter = metadata_tag_list.iterator();
    	
    	while(metadata_tag_iter.hasNext())
    	{	    	
	    	monitor.setTaskName(
	    		String.format("Adding information for metadta tag %s for application %s (patch %s) to application registry", 
	    				tagName, application, getPatchNumber()));
	    	
	    	ApplicationRegistry.MetadataTagDefn metadata_tag = metadata_tag_iter.next();
	    	
	    	// The application and patch number are resolved again on each pass instead of reusing
	    	// the locals above, and getPatchNumber pads the number each time.
	    	ApplicationHelper.getInstance().addPatchMetadataTag(getApplication(),
                    getPatchNumber(), metadata_tag);
    	}
	    
	    // One progress unit per execute, regardless of how many tags were added.
	    monitor.worked(1d);
    }

    public String getPatchNumber()
    {
        // Pads the resolved patch number with width 3 and fill '0', the same call AddPatch and
        // AddPatchDependency make, so the numbers are formatted alike.
        return ApplicationHelper.getInstance().padString(
                replaceProperties(patchNumber), 3, '0', false);
    }

    public void setPatchNumber(String patchNumber)
    {
        this.patchNumber = patchNumber;
    }
}
