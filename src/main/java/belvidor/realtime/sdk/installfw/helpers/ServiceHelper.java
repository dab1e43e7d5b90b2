/*
 * Gives the installer one entry point for managing operating-system services. Each public method
 * forwards its arguments unchanged to a platform-specific strategy and returns that strategy's
 * result or exception. The strategy is chosen by getServiceStrategy on first use and cached in the
 * shared instance returned by getInstance. State holds the integer codes for service states.
 */
package belvidor.realtime.sdk.installfw.helpers;

import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.helpers.service.AServiceStrategy;
import belvidor.realtime.sdk.installfw.helpers.service.UnixServiceStrategy;
import belvidor.realtime.sdk.installfw.helpers.service.WindowsServiceStrategy;
import belvidor.realtime.sdk.installfw.typedefs.Service;

/**
 * Helper class for functionality around the services
 */
public class ServiceHelper {
	// Private Variables
	private static ServiceHelper service_helper = null;
	/**
	 * Cached strategy, assigned by getServiceStrategy on first use and reused by every delegating
	 * method after that.
	 */
	private AServiceStrategy 	 service_strategy = null;
	
	/**
	 * Protected rather than private, so subclasses and classes in the same package can still
	 * construct instances; getInstance is the shared entry point.
	 */
	protected ServiceHelper() {}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ServiceHelper getInstance() {
		if (service_helper == null) {
			service_helper = new ServiceHelper();
		}
		return service_helper;
	}

	public void createService(String name, String display_name, String description, String binary_path, String username, String password) throws Exception {
		getServiceStrategy().createService(name, display_name, description, binary_path, username, password);
	}

	public void deleteService(String name) throws Exception {
		getServiceStrategy().deleteService(name);
	}

	public Service getService(String name) throws Exception {
		return getServiceStrategy().getService(name);
	}

	public ArrayList getAllServices() throws Exception {
		return getServiceStrategy().getAllServices();
	}

	public ArrayList getBelvidorServices() throws Exception {
		return getServiceStrategy().getBelvidorServices();
	}
	
	public void grantServiceLogonPrivilege(String name) throws Exception {
		getServiceStrategy().grantServiceLogonPrivilege(name);
	}
	
	public boolean hasServiceLogonPrivilege(String name) throws Exception{
		return getServiceStrategy().hasServiceLogonPrivilege(name);
	}
	
	public boolean isServicePaused(String name) throws Exception {
		return getServiceStrategy().isServicePaused(name);
	}

	public boolean isServiceStarted(String name) throws Exception {
		return getServiceStrategy().isServiceStarted(name);
	}

	public boolean isServiceStopped(String name) throws Exception {
		return getServiceStrategy().isServiceStopped(name);
	}

	/**
	 * tests logging in with the provided username and password as an unattended 
	 * service.
	 * @throws Exception :if the logon test fails.
	 */
	public void testLogonAsService (String username, String domain, String password) throws Exception {
		getServiceStrategy().testLogonAsService(username, domain, password);
	}

	/**
	 * Checks the windows family first and uses the Windows strategy for it; linux and aix both use
	 * the Unix strategy. For any other family nothing is assigned, the field stays null, and the
	 * check runs again on the next call.
	 */
	protected AServiceStrategy getServiceStrategy() {
		if (service_strategy == null) {
			if (PlatformHelper.getInstance().isFamily("windows")) {
				service_strategy = new WindowsServiceStrategy();
			} else if (PlatformHelper.getInstance().isFamily("linux") || PlatformHelper.getInstance().isFamily("aix")) {
				service_strategy = new UnixServiceStrategy();
			}
		}
		return service_strategy;
	}
	
	/**
	 * Integer state codes running from 0 for CONTINUE_PENDING to 6 for STOP_PENDING.
	 */
	public class State {
		//  Service State
		public final static int CONTINUE_PENDING = 0;
		public final static int PAUSED = 1;
		public final static int PAUSE_PENDING = 2;
		public final static int STARTED = 3;
		public final static int START_PENDING = 4;
		public final static int STOPPED = 5;
		public final static int STOP_PENDING = 6;
	}
}
