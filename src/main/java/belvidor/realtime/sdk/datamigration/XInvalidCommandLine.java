package belvidor.realtime.sdk.datamigration;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * This exception should be thrown when an invalid command line is detected for
 * the command line application.
 */
public class XInvalidCommandLine extends Exception {
	
	public XInvalidCommandLine(String exception_msg, String usage) {
		// Null arguments are rejected at construction, so toString never prints "null" for the
		// message or usage.
		if (exception_msg == null) {
			throw new XInvalidInput("Exception message parameter not supplied");
		}
		if (usage == null) {
			throw new XInvalidInput("Usage parameter not supplied");
		}
		this.exception_msg = exception_msg;
		this.usage = usage;
	}

	@Override
	public String toString() {
		// The message comes directly before the usage text with no separator; the usage text from
		// getUsage starts with blank lines of its own.
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(exception_msg);
		sb.append(usage);
		return sb.toString();
	}

	protected String exception_msg = null;

	protected String class_name = null;

	protected String usage = null;

}
