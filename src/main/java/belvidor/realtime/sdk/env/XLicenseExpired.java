/*
 * License failure for an expired license: it keeps the expiry date and time strings exactly as
 * given, records the cause, and rebuilds its user message from them on every getMessage call.
 */
package belvidor.realtime.sdk.env;

public class XLicenseExpired extends XLicenseFailure {

	private String date_expired;
	private String time_expired;

	public XLicenseExpired(Throwable e, String date_expired, String time_expired) {

		// keep the obvious
		this.date_expired = date_expired;
		this.time_expired = time_expired;

		// remember the cause
		initCause(e);
	}

	public String getDateExpired() {
		return date_expired;
	}

	public String getTimeExpired() {
		return time_expired;
	}

	/**
	 * Each value is wrapped in angle brackets; a null date or time shows up as the text null
	 * through StringBuilder.append.
	 */
	@Override
	public String getMessage() {
		return new StringBuilder()
		.append("Belvidor license validation failed. The Belvidor license ")
		.append("for this system has expired. The license expired on the ")
		.append("<").append(getDateExpired()).append("> at ")
		.append("<").append(getTimeExpired()).append(">. It may not be ")
		.append("possible to install, update or run your application until a ")
		.append("valid Belvidor license is in place.\n\nPlease contact ")
		.append("your primary support provider to obtain a new Belvidor ")
		.append("license for your system.").toString();
	}
}
