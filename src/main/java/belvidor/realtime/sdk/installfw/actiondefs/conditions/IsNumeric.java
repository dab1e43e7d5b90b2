/*
 * Reports whether a value consists only of decimal digits after project property substitution;
 * init requires the value attribute.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

public class IsNumeric extends AComponent implements ICondition {
	
	String value = null;
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return replaceProperties(value);
	}
	
	
	@Override
	public void init() throws InstallException {
		if (value == null) {
			throw new AttributeNotSetException(null, "value");
		}		
	}

	@Override
	public boolean evaluate() throws InstallException {
		final Pattern pattern = Pattern.compile("\\d+");

		final Matcher matcher = pattern.matcher(getValue());

		// matches needs the whole string to be one or more digits, so "42" is true while "-1",
		// "4.2" and an empty string are false.
		return matcher.matches();
	}
}
