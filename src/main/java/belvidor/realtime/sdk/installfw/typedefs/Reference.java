package belvidor.realtime.sdk.installfw.typedefs;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;

/**
 * A generic reference which can be assigned to {@link belvidor.realtime.sdk.installfw.typedefs.ADataType ADataType}
 * objects.
 */
public class Reference
{
	private Project project = null;

	private String reference_id = null;

	/**
	 * Creates a new instance of a reference with the given id.
	 *
	 * @param project
	 * @param reference_id Name of the reference to identify the referenced object.
	 */
	public Reference(Project project, String reference_id)
	{
		this.project = project;
		this.reference_id = reference_id;
	}

	public void setProject(Project project)
	{
		this.project = project;
	}

	public Project getProject()
	{
		return project;
	}

	/**
	 * Sets the reference id.
	 *
	 * @param reference_id Name of the reference to identify the referenced object.
	 */
	public void setReferenceId(String reference_id)
	{
		this.reference_id = reference_id;
	}

	/**
	 * @return Name of the reference to identify the referenced object.
	 */
	public String getReferenceId()
	{
		return reference_id;
	}

	/**
	 * Returns the object this reference points to if present. If no object is found, an exception will be raised.
	 *
	 * @return The reference object referenced by this reference.
	 */
	public ADataType getReferencedObject()
		throws InstallException
	{
		// A missing id and an id with no registered object both raise InstallException, so this
		// method never returns null.
		if (reference_id == null)
		{
			throw new InstallException("No reference id available.", 1);
		}
		// Needs a non-null project; the stored object is cast to ADataType, so a registered object
		// of any other kind fails with ClassCastException.
		ADataType object = (ADataType) project.getReference(reference_id);
		if (object == null)
		{
			throw new InstallException("Reference \"" + reference_id + "\" not found.", 1);
		}
		return object;
	}
}
