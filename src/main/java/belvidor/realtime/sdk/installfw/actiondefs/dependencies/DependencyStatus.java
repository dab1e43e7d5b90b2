package belvidor.realtime.sdk.installfw.actiondefs.dependencies;

import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.Status;

/**
 * This class represents the status returned when a <code>dependency</code> evaluates
 * to <code>false</code> during execution.
 */
public class DependencyStatus
	extends
		Status
	implements
		IDependencyStatus
{
	private Dependency dependency		= null; 

	/**
	 * Constructs a new <code>DependencyStatus</code> object.
	 * 
	 * @param dependency  the dependency that was the source of failure.
	 * @param status      the status of the failed dependency.
	 */
	public DependencyStatus( Dependency dependency, IStatus status )
	{
		// Every field of the given status is copied, so this object reports the same title,
		// message and severity.
		super( status.getProject(), 
			   status.getComponent(), 
			   status.getLocation(), 
			   status.getTitle(), 
			   status.getMessage(), 
			   status.getSeverity(), 
			   status.getException() );

		// This keeps a link to the failing dependency so that handlers can find the action that
		// raised the status.
		this.dependency = dependency;
	}

	/**
	 * Gets the dependency responsible for this status.
	 * @return the dependency responsible for the status.
	 */
	public Dependency getDependency()
	{
		return dependency;
	}

	/**
	 * Sets the dependency responsible for this status.
	 * 
	 * @param dependency  the dependency responsible for this status.
	 */
	public void setDependency( Dependency dependency )
	{
		this.dependency = dependency;
	}
}
