package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * The DeleteService class represents the &lt;DeleteService&gt; XML tag.
 */
public class DeleteService
extends AAction {

	/** The name of the service which the task deletes. */
	private String name = null;

	/**
	 *
	 * @param name The name of the service which the task may delete.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Validates attributes and nested elements specified for the task.
	 * 
	 * @throws AttributeNotSetException Thrown if the name attribute has not been set.
	 */
	public void init()
	throws InstallException {

		// Validate attributes and nested elements specified for the task.
		if (this.name == null) {
			// Only null is rejected here; property replacement of the name happens later, in
			// execute.
			throw new AttributeNotSetException(this, "name");
		}
	}

	/**
	 * Removes the service from the OS.
	 *
	 * @param monitor The progress monitor which should be used during this operation. Note that this
	 * method should not call IProgressMonitor#done().
	 * 
	 * @throws InstallException Thrown if deleting the service fails. 
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException {

		// Delete the service.
		log("Deleting service \"" + this.name + "\"", monitor);

		// Attempt to delete the service.
		try {
			ServiceHelper.getInstance().deleteService(getProject().replaceProperties(this.name));
		} 

		catch (Exception e) {
			throw new InstallException(	this,
										"Error occurred while deleting service \"" + this.name + "\"",
										1,
										e);
		}
	}
}
