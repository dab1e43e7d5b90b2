/*
 * Inverts the result of exactly one nested condition, whose count comes from getSize in the
 * ACondition base.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.InstallException;

public class Not extends ACondition implements ICondition {
	@Override
	public void init() throws InstallException {
		// Both bounds are checked before super.init, so a missing or extra nested condition fails
		// with its own message.
		if (getSize() > 1) {
			throw new InstallException(this,
					"Only a single condition maybe nested " + "within a \"not\" "
							+ "condition.", 1);
		} else if (getSize() < 1) {
			throw new InstallException(this,
					"A nested condition is required for the \"not\" " + "condition.", 1);
		}
		super.init();
	}

	/**
	 * Returns the boolean opposite of the nested condition result.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {
		ICondition condition = (ICondition) getConditions().next();
		return !condition.evaluate();
	}
}
