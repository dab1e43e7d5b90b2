package belvidor.realtime.sdk.env;

/**
 * A progress listener interface that controlling objects
 * can implement in order to receive notification as to
 * the progress of the start up process
 *
 */
public interface IProgressListener
{
	/**
	 * Callers pass a human-readable status text for the current start-up step.
	 */
	void setStatusMessage(String message);
	/**
	 * This is expected to be a percentage of the start-up work done so far.
	 */
	void setPercentCompleted(int percent_completed);
	
	/**
	 * Let the starter know that the start up sequence was cancelled
	 */
	void setCanceled(boolean is_cancelled);
	
	/**
	 * Let the environment know that the start up sequence was cancelled/stopped
	 */
	boolean isCanceled();
}
