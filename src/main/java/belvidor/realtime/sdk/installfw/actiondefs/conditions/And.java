/*
 * Logical AND of the child conditions held by ACondition, evaluated in the order they were added.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.InstallException;

public class And extends ACondition implements ICondition {

    public void init() throws InstallException {
        super.init();
    }

    public boolean evaluate() throws InstallException {
        Iterator condition_iter = getConditions();
        while (condition_iter.hasNext()) {
            ICondition condition = (ICondition) condition_iter.next();
            // The first false child ends the loop, so later children are never evaluated.
            if (condition.evaluate() == false)
                return false;
        }
        // Reached when every child returned true, and also when there are no children.
        return true;
    }
};
