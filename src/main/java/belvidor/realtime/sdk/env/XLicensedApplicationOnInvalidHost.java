package belvidor.realtime.sdk.env;

/**
 * Used to indicate that this installation attempt has failed because the
 * destination install host is not listed as one of the licensed domains for
 * this application.
 */

public class XLicensedApplicationOnInvalidHost extends XLicenseFailure
{
	// private members
	// ______________________________________________________________________

	private String host_name = null;

	// constructors
	// ______________________________________________________________________

	public XLicensedApplicationOnInvalidHost (String host_name)
	{
		this.host_name = host_name;
	}

	// public methods
	// ______________________________________________________________________

	public String getHostName ()
	{
		return host_name;
	}

	/**
	 * Built on every call from the stored host name, since no message is passed to the superclass.
	 */
	public String getMessage ()
	{
		// A null host name is replaced by "[unknown]", so the message never shows the literal
		// "null".
		String hostname = getHostName();
		if (hostname == null)
			hostname = "[unknown]";
		StringBuilder message = new StringBuilder();
		message.append("Belvidor license validation failed. The application ");
		message.append("is running on a machine (");
		message.append(hostname);
		message.append(") ");
		message.append("which is not specified in the Belvidor license. Belvidor");
		message.append(" applications may only run on machines which are explicitly");
		message.append(" covered by a Belvidor license.\n\nPlease contact your ");
		message.append("primary support provider to obtain a valid Belvidor ");
		message.append("license for your system.");
		return message.toString();
	}
}
