package belvidor.realtime.sdk.ipc;

import java.util.HashMap;

import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Property validator for client local wildcard address override values.
 */
class ClientLocalWildcardAddrOverridePropertyValidator extends
		PropertiesManager.APropertyValidator {

	/**
	 * Property name for TCP client_local_wildcard_addr_override.
	 */
	public static final String TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE = "belvidor.ipc.tcp.client_local_wildcard_addr_override";

	/**
	 * Property name for UDP client_local_wildcard_addr_override.
	 */
	public static final String UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE = "belvidor.ipc.udp.client_local_wildcard_addr_override";

	/**
	 * Validates local wildcard address override values.
	 * @param property name of the property being validated.
	 * @param value value of the property being validated.
	 * @param associated_properties a collection of properties, including the one
	 * under validation, which should be validated together.
	 * @return a valid value - this will be the requested value iff it is a
	 * valid IPv4 address, otherwise the current system property value.
	 * @throws XInvalidInput iff the value of <code>property</code> is not
	 * equal to one of the constants defined in this class.
	 */
	public String validateValue(String property, String value,
			HashMap<String, String> associated_properties) {

		// Only the two override property names are accepted. Any other name throws instead of
		// returning a value.
		if (!property.equals(TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE)
				&& !property.equals(UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE)) {
			throw new XInvalidInput("Parameter 'property' must be set to "
					+ "either '" + TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE
					+ "' or '" + UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE + "'.");
		}

		// A valid IPv4 address is returned unchanged. Anything else is replaced by the value
		// currently in the system properties.
		if (Inet.isValidIPv4Address(value)) {
			return value;
		} else {
			String client_local_wildcard_addr_override = null;

			// Load valid value for property and exit:
			if (property.equals(TCP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE)) {
				client_local_wildcard_addr_override = SystemProperties
						.getTCPClientLocalWildcardAddrOverride();
			} else if (property.equals(UDP_CLIENT_LOCAL_WILDCARD_ADDR_OVERRIDE)) {
				client_local_wildcard_addr_override = SystemProperties
						.getUDPClientLocalWildcardAddrOverride();
			}

			// The rejected value is logged together with the value that takes its place.
			logImproperPropertyValue(property, value,
					client_local_wildcard_addr_override);

			return client_local_wildcard_addr_override;
		}
	}
}
