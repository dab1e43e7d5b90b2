/*
 * The constructors implicitly call the protected no-argument parent constructor, so the only event
 * record set is ConfigFileNotFound holding the path, never ConfigInvalid.
 */
package belvidor.realtime.apps.systeminfo;

import belvidor.realtime.sdk.eventrecorder.events.ConfigFileNotFound;

public class XSystemInfoConfigNotFound extends XSystemInfoConfigInit {

	public XSystemInfoConfigNotFound (String config_file_path) {
		this (config_file_path, null);
	}
	
	public XSystemInfoConfigNotFound (String config_file_path, Throwable cause) {
		setEventRecord (new ConfigFileNotFound (new String[] { config_file_path }));
		initCause (cause);
	}

	protected XSystemInfoConfigNotFound() { /* For use by subclasses. */ }
}
