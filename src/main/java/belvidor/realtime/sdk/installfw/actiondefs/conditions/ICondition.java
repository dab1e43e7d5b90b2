package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * Contract for install conditions: init checks attributes before use and evaluate returns the
 * outcome.
 */
public interface ICondition {
	/**
	 * Initialisation code for the condition.
	 * 
	 * @throws InstallException
	 */
	void init() throws InstallException;

	/**
	 * Evaluates the condition.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	boolean evaluate() throws InstallException;
}
