/*
 * License failure warning that expiry is near; it holds the registered-host text and the expiry
 * date as given and sets no cause.
 */
package belvidor.realtime.sdk.env;

public class XLicenseExpiryPending extends XLicenseFailure {

	private String registered_hosts;
	private String date_expired;

	public XLicenseExpiryPending(String registered_hosts, String date_expired) {

		// keep the obvious
		this.registered_hosts = registered_hosts;
		this.date_expired = date_expired;
	}

	public String getRegisteredHosts() {
		return registered_hosts;
	}

	public String getDateExpired() {
		return date_expired;
	}

	/**
	 * Both values are inserted unformatted, so the caller's strings decide how the hosts and date
	 * read.
	 */
	@Override
	public String getMessage() {
		return new StringBuilder()
			.append("The Belvidor license which covers ")
			.append(getRegisteredHosts())
			.append(" will expire on ")
			.append(getDateExpired())
			.append(".\n\nPlease contact")
			.append(" your primary support provider in order to renew your ")
			.append("license.")
			.toString();
	}
}
