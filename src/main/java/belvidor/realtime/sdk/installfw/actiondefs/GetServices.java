package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ListType;
import belvidor.realtime.sdk.installfw.typedefs.Service;

/**
 * The <code>getservices</code> action fetches all services matching a specific
 * service display name pattern and puts them in a specified list.
 */
public class GetServices extends AAction 
{
	/** The pattern used to match the name of the services. */
	private String pattern = null;
	/** The list to which the service names must be added. */
	private ListType list = null;
	
	/**
	 * Sets the pattern used to match the service display names.
	 * 
	 * @param pattern the display name pattern used to match service
	 * display names.
	 */
	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}
	
	/**
	 * Returns the pattern used to match the service display names.
	 * 
	 * @return the display name pattern used to match service display names.
	 */
	public String getPattern()
	{
		return replaceProperties(pattern);
	}

	/**
	 * Adds a new list to this action.
	 * 
	 * @param list the list to add to this action.
	 */
	public void addList(ListType list)
	{
		this.list = list;
	}
	
	/**
	 * Initializes the action prior to execution.
	 * 
	 * @throws InstallException if a nested list has not been defined.
	 */
	public void init()
	{
		/*
		 * If the pattern was not specified as an attribute, change it to fetch
		 * all services.
		 */
		if(pattern == null)
		{
			// A missing pattern defaults to one that matches every display name, so all services
			// are collected.
			pattern = ".*";
		}
		
		/*
		 * Throw an exception if a nested list has not been defined.
		 */
		if(list == null)
		{
			throw new ElementNotSetException(this, "list");
		}
		
		/*
		 * Get the actual list object if it was specified as a reference.
		 */
		if(list.isReference())
		{
			// A list given by reference is replaced with the referenced project list, so matches
			// are added to the shared list.
			list = (ListType)getProject().getReference(
				list.getRefId().getReferenceId());
		}
	}

	/** 
	 * Executes the <code>&lt;getservices&gt;</code> action and fetches all the
	 * services matching the specified pattern.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 * 
	 * @throws InstallException if the services matching the pattern cannot be
	 * fetched.
	 */
	public void execute(IProgressMonitor monitor)
		throws InstallException
	{
		try
		{
			List services = ServiceHelper.getInstance().getAllServices();
			// The pattern is compiled on each execution after properties are substituted; an
			// invalid expression ends up in the InstallException below.
			Pattern service_name_pattern = Pattern.compile(getPattern());
			Iterator services_iter = services.iterator();
			
			while(services_iter.hasNext())
			{
				String service_name = (String)services_iter.next();
				// Each listed name is looked up again to read its display name; names that return
				// no service object are skipped.
				Service service = 
					ServiceHelper.getInstance().getService(service_name);
				
				if(service != null)
				{
					Matcher matcher = 
						service_name_pattern.matcher(service.getDisplayName());
					
					// matches() requires the whole display name to fit the pattern, not just part
					// of it, so a partial pattern needs leading and trailing ".*".
					if(matcher.matches())
					{
						// The service name is added, not the display name that was matched.
						list.add(service_name);
					}
				}
			}
		}
		catch (Exception e) 
		{
			throw new InstallException(
				this, 
				"Error occurred while fetching services matching the regular " +
				"expression \"" + pattern + "\".",
				1,
				e);
		}
	}
}
