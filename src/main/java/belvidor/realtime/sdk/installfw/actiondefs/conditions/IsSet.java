/*
 * Holds when getProject().getProperty returns a non-null value for the named property; init
 * requires the property attribute.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

public class IsSet extends AComponent implements ICondition {
	String property = null;

	public void setProperty(String property) {
		this.property = property;
	}

	@Override
	public void init() throws InstallException {
		if (property == null) {
			throw new AttributeNotSetException(null, "property");
		}
	}

	@Override
	public boolean evaluate() throws InstallException {
		// The property name is used as given, without property substitution.
		return getProject().getProperty(property) != null;
	}
}
