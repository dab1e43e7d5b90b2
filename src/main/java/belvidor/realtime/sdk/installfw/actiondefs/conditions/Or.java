package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * True when any nested condition is true; with no nested conditions it is false.
 */
public class Or extends ACondition implements ICondition {
	@Override
	public void init() throws InstallException {
		super.init();
	}

	/**
	 * Evaluates each nested condition. Returns true when the first condition
	 * returns true. Returns false when all conditions return false.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {
		Iterator condition_iter = getConditions();
		while (condition_iter.hasNext()) {
			ICondition condition = (ICondition) condition_iter.next();
			// Stops at the first true child, so later children are not evaluated.
			if (condition.evaluate()) {
				return true;
			}
		}
		return false;
	}
}
