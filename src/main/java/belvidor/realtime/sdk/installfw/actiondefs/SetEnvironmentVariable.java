/*
 * Sets one environment variable through EnvironmentHelper. The name and value are stored raw and
 * resolved by replaceProperties on every read. init rejects a missing name or value before execute
 * runs, and any failure while setting the variable is rethrown as an InstallException.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.EnvironmentHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class SetEnvironmentVariable extends AAction {
	
	private String name = null;
	private String value = null;
		
	public void execute (IProgressMonitor monitor) throws InstallException {
	
		this.log("Setting environment variable: \"" + this.getName() + " -> \"" + this.getValue() + "\"");
		try {
			EnvironmentHelper.getInstance().setVariable(
				this.getName(), this.getValue()
			);
		} catch (Exception e) {
			throw new InstallException(this, "Unable to set environment variable \"" + this.getName() + "\".", 1, e);
		}
	}
	
	public String getName () {
		return replaceProperties(name);
	}
	
	public String getValue () {
		return replaceProperties(value);
	}
	
	/**
	 * Checks the raw fields, not the property-replaced values. A missing name is reported under
	 * the attribute name variable, matching setName's parameter.
	 */
	public void init() throws InstallException {
		
		if (this.name == null)
			throw new AttributeNotSetException(this, "variable");
		
		if (this.value == null)
			throw new AttributeNotSetException(this, "value");
	}
	
	public void setName(String variable) {
		name = variable;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	

}
