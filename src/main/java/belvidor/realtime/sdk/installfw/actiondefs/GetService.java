package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.Service;

/**
 * The <code>&lt;getservice&gt;</code> action retrieves a service object for a
 * specified service name and stores it on the project as a reference.
 */
public class GetService extends AAction 
{
	/** The exact Windows service name. */
	private String name = null;
	/** The reference ID to which the service model must be added. */
	private String ref_id = null;
	
	/**
	 * Sets the value of the <code>name</code> attribute.
	 * 
	 * @param name the name of the service to evaluate.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Sets the value of the <code>refid</code> attribute.
	 * 
	 * @param ref_id the reference ID used to store the service model.
	 */
	public void setRefId(String ref_id)
	{
		this.ref_id = ref_id;
	}

	/**
	 * Initializes the action prior to execution.
	 * 
	 * @throws InstallException if the value of the <code>name</code> or
	 * <code>refid</code> attribute has not been set.
	 */
	public void init()
		throws InstallException
	{
		/*
		 * Throw an exception if the service name has not been specified.
		 */
		if(name == null)
		{
			// Both attributes are required because execute looks up the service by name and stores
			// the result under refid.
			throw new AttributeNotSetException(this, "name");
		}
		
		if(ref_id == null)
		{
			throw new AttributeNotSetException(this, "refid");
		}
	}
	
	/** 
	 * Executes the <code>&lt;getservice&gt;</code> action and fetches the
	 * service model describing the specified service.
	 * 
	 * @param monitor the progress monitor reporting action progress.
	 * 
	 * @throws InstallException if the service model for the specified service
	 * cannot be fetched.
	 */
	public void execute(IProgressMonitor monitor)
		throws InstallException
	{
		Service service = null;
		
		log("Fetching details for service \"" + name + "\"");
		
		try
		{
			// Properties are substituted into the service name only at lookup time; the log and
			// error messages show the raw attribute.
			service = ServiceHelper.getInstance().getService(getProject().replaceProperties(name));
		}
		catch (Exception e) 
		{
			throw new InstallException(
				this, 
				"Error occurred while fetching details for service \"" +
				name + "\".",
				1,
				e);
		}

		// This runs only after a successful lookup, so a failed lookup never replaces an existing
		// reference under the same ID.
		getProject().addReference(ref_id, service);
	}
}
