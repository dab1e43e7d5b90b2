package belvidor.realtime.sdk.installfw.actiondefs.dependencies;

import belvidor.realtime.sdk.installfw.core.IStatus;

/**
 * This interface specifies the status that is returned when a 
 * <code>dependency</code> evaluates to <code>false</code> during execution.
 */
public interface IDependencyStatus
	extends
		IStatus
{
	/**
	 * Gets the dependency responsible for this status.
	 * @return the dependency responsible for the status.
	 */
	public Dependency getDependency();
}
