package belvidor.realtime.sdk.installfw.actiondefs.dependencies;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Represents a dependency failure.
 */
public class DependencyException 
extends 
	InstallException 
{
	private IDependencyStatus dependency_status	= null;
	
	/**
	 * The same object is passed both as the base status and as the typed dependency status, so
	 * either accessor reaches it.
	 */
	public DependencyException( IDependencyStatus status ) 
	{
		super( status );
		dependency_status = status;
	}
	
	/**
	 * Gets the dependency status.
	 * @return the dependency status.
	 */
	public IDependencyStatus getDependencyStatus() 
	{
		return dependency_status;
	}
	
}
