package belvidor.realtime.sdk.env;

/**
 * Used to indicate that a Belvidor license has not been signed with the
 * expected Belvidor private key or has not been able to be correctly validated.
 */

public class XUnableToValidateLicense extends XLicenseFailure
{
	// constructors
	// ______________________________________________________________________

	public XUnableToValidateLicense (Throwable e)
	{
		// There is no message text or file name here, only the cause. initCause can be called only
		// once per Throwable.
		initCause(e);
	}

	// public methods
	// ______________________________________________________________________

	public String getMessage ()
	{
		// This is the same text as XLicenseNotProperlySigned without the file name, for failures
		// where no file name is known.
		StringBuilder message = new StringBuilder();
		message.append("Belvidor license validation failed. All Belvidor licenses are signed ");
		message.append("with a private key to ensure authenticity. ");
		message.append("The Belvidor license could not be validated successfully as the ");
		message.append("license has not been signed using the expected Belvidor private key.");
		message.append("\n\nPlease contact your primary support provider");
		message.append(" to obtain a valid Belvidor license for your system.");
		return message.toString();
	}
}
