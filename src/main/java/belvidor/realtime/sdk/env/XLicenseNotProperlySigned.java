/*
 * Reports a license whose signature could not be verified. It keeps the license file name and the
 * underlying failure as the cause, so getMessage can build a user-facing explanation that names
 * the file.
 */
package belvidor.realtime.sdk.env;

/**
 * Used to indicate that the license has not been properly signed by Belvidor
 * and cannot be used.
 */

public class XLicenseNotProperlySigned extends XLicenseFailure
{
	// private members
	// ______________________________________________________________________

	private String license_file_name = null;

	// constructors
	// ______________________________________________________________________

	public XLicenseNotProperlySigned (Throwable e, String license_file_name)
	{
		this.license_file_name = license_file_name;

		// Exception's no-argument constructor leaves the cause unset, so this single permitted
		// initCause call succeeds and links the original error.
		initCause(e);
	}

	// public methods
	// ______________________________________________________________________

	public String getLicenseFileName ()
	{
		return license_file_name;
	}

	/**
	 * Builds the text on every call from the stored file name; a null name appears as the literal
	 * text null.
	 */
	public String getMessage ()
	{
		StringBuilder message = new StringBuilder();
		message.append("Belvidor license validation failed. All Belvidor licenses are signed ");
		message.append("with a private key to ensure authenticity. ");
		message.append("The Belvidor license [ ");
		message.append(getLicenseFileName());
		message.append(" ] could not be validated successfully as the license has not been ");
		message.append("signed using the expected Belvidor private key.");
		message.append("\n\nPlease contact your primary support provider");
		message.append(" to obtain a valid Belvidor license for your system.");
		return message.toString();
	}
}
