/*
 * Checks that one or more services are in an expected state, taking a name attribute, a nested
 * list of names, or both. init requires a name or a list plus the state, and replaces a missing
 * list with an empty one. evaluate checks every service without stopping at the first mismatch and
 * collects the failing names. It writes them to the failures property when one is configured.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ServiceHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;
import belvidor.realtime.sdk.installfw.typedefs.ListType;

public class Service extends AComponent implements ICondition {
	/**
	 * Lists the three state names; setState takes a plain string, and evaluate compares it with
	 * these names ignoring case.
	 */
	public static class StateAttribute extends AEnumeratedAttribute {
		@Override
		public String[] getValues() {
			return new String[] { "started", "stopped", "paused" };
		}
	}
	private String name = null;

	private String expected_state = null;

	private String failures_property = null;

	private ListType services = null;

	/**
	 * A later list replaces an earlier one rather than adding to it.
	 */
	public void addList(ListType services) {
		this.services = services;
	}

	public String getName() {
		return replaceProperties(name);
	}

	public void setName(String service_name) {
		name = service_name;
	}

	public void setState(String expected_state) {
		this.expected_state = expected_state;
	}

	public void setFailuresProperty(String failures_property) {
		this.failures_property = failures_property;
	}

	public String getFailuresProperty() {
		return replaceProperties(failures_property);
	}

	@Override
	public void init() throws InstallException {
		if (name == null && services == null) {
			throw new InstallException(this, "No \"name\" attribute, or "
					+ "\"list\" element specified.", 1);
		} else if (services == null) {
			services = new ListType();
		}
		if (expected_state == null) {
			throw new AttributeNotSetException(null, "state");
		}
	}

	/**
	 * Evaluates the state of the service.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {
		// A state matching none of the three names skips every check, so the result stays true.
		boolean result = true;
		String failed_services = "";
		String service_name = null;
		try {
			if (getName() != null) {
				service_name = getName();
				if (expected_state.equalsIgnoreCase("started")
						&& !ServiceHelper.getInstance().isServiceStarted(
								service_name)) {
					// Each failure is appended with a leading separator, which is removed when the
					// property is written.
					failed_services += ", " + service_name;
					result = false;
				}
				if (expected_state.equalsIgnoreCase("stopped")
						&& !ServiceHelper.getInstance().isServiceStopped(
								service_name)) {
					failed_services += ", " + service_name;
					result = false;
				}
				if (expected_state.equalsIgnoreCase("paused")
						&& !ServiceHelper.getInstance().isServicePaused(
								service_name)) {
					failed_services += ", " + service_name;
					result = false;
				}
			}
			if (services != null) {
				Iterator services_iter = services.getIterator();
				while (services_iter.hasNext()) {
					service_name = (String) services_iter.next();
					if (expected_state.equalsIgnoreCase("started")
							&& !ServiceHelper.getInstance().isServiceStarted(
									service_name)) {
						failed_services += ", " + service_name;
						result = false;
					}
					if (expected_state.equalsIgnoreCase("stopped")
							&& !ServiceHelper.getInstance().isServiceStopped(
									service_name)) {
						failed_services += ", " + service_name;
						result = false;
					}
					if (expected_state.equalsIgnoreCase("paused")
							&& !ServiceHelper.getInstance().isServicePaused(
									service_name)) {
						failed_services += ", " + service_name;
						result = false;
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the helper calls is wrapped with the name of the service being
			// checked at that moment.
			throw new InstallException(this,
					"Error occurred while evaluating service \"" + service_name
							+ "\"", 1, e);
		}
		if (getFailuresProperty() != null && !result) {
			// Reached only when a check failed, so failed_services has at least one entry; for
			// failures on "a" and "b" it is ", a, b" and substring(2) gives "a, b".
			getProject().setProperty(getFailuresProperty(),
					failed_services.substring(2));
		}
		return result;
	}
}
