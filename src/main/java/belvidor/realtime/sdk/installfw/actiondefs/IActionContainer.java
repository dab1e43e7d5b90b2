package belvidor.realtime.sdk.installfw.actiondefs;

/**
 * Interface used to add a new action to a container item.
 */
public interface IActionContainer 
{
	/** 
	 * Method used to add a new action to an action container.
	 * 
	 * @param action the action to add to the container.
	 */
	public void addAction(AAction action);
}
