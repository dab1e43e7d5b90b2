/*
 * Signals an invalid method parameter, with a message naming the parameter and adding either an
 * explanation or an attached cause.
 */
package belvidor.realtime.apps.systeminfo;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public class XIllegalMethodParameter extends XSoftwareFailure {

	public XIllegalMethodParameter (String parameter_name, String explanation) {
		super ("Method parameter '" + parameter_name + "' is invalid: " + explanation);
	}

	public XIllegalMethodParameter (String parameter_name, Throwable cause) {
		super ("Method parameter '" + parameter_name + "' is invalid.", cause);
	}
}
