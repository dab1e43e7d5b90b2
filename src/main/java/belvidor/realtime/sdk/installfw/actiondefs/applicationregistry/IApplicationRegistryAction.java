package belvidor.realtime.sdk.installfw.actiondefs.applicationregistry;

import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * IApplicationRegistryAction interface.
 */
public interface IApplicationRegistryAction {

	/**
	 * Perform initialization.
	 */
	public void init();
	
	/**
	 * Execute this action.
	 * This method will perform the application registry operation based on
	 * the parameters set through the setXX() methods.
	 */
	public void execute(
			IProgressMonitor	monitor			// INOUT : IProgressMonitor	
			);

}
