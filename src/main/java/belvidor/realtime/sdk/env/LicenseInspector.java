/*
 * Keeps one lazily created LicenseInspector whose inner LicenseInspectionEvent holds the license
 * validator and a timer. The static entry points create the instance on first use. Construction
 * obtains the validator, exiting the process if none can be built, and schedules the first check.
 * Each check asks the validator whether the license is valid and records an event for each kind of
 * failure. A failed check exits with status 1 unless the license is relaxed or still within its
 * grace period. Each timer expiry runs a check and schedules the next one. stop cancels the timer
 * and drops the instance, so a later call builds a fresh one.
 */
package belvidor.realtime.sdk.env;

import java.util.Date;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.LicenseExpired;
import belvidor.realtime.sdk.eventrecorder.events.LicenseExpiryPending;
import belvidor.realtime.sdk.eventrecorder.events.LicenseNotProperlySigned;
import belvidor.realtime.sdk.eventrecorder.events.LicensedApplicationOnInvalidHost;
import belvidor.realtime.sdk.eventrecorder.events.UnableToValidateLicense;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XSoftwareFailure;

public class LicenseInspector
{
	private static LicenseInspector instance = null;

	private LicenseInspectionEvent license_event;

	/**
	 * Throws XSoftwareFailure if an instance is already set; otherwise assigns the singleton
	 * before building the inspection event, which creates the validator and arms the first timer.
	 */
	private LicenseInspector()
	{
		license_event = null;
		
		if	(instance != null)
		{
			throw(new XSoftwareFailure("Attempt to create more than one instance of singleton LicenceInspector"));
		}
		
		instance = this;
		
		license_event = new LicenseInspectionEvent();
	}

	/**
	 * Calling this creates the singleton, and with it the validator and timer, if none exists; the
	 * flag it reads starts as true.
	 */
	public static boolean isLicenseCheckingEnabled()
	{
		if (instance == null) {new LicenseInspector();}
		return instance.license_event.isInspectionEnabled();
	}
	
	/**
	 * Returns false when no details are available, which includes the case where the validator
	 * threw and getLicenseDetails recorded the exception.
	 */
	public static boolean doesLicenseEnforcePCICompliance()
	{
		LicenseDetails license_details = LicenseInspector.getLicenseDetails();
		if (license_details != null)
		{
			return license_details.isPCIDSSComplianceEnforced();
		}
		
		return false;
	}

	/**
	 * Runs the check as a startup check, so an application on an unregistered host counts as
	 * invalid here rather than valid.
	 */
	static void start()
	{
		if (instance == null) {new LicenseInspector();}
		instance.license_event.inspectLicense(true);
	}
	
	/**
	 * Does nothing when no instance exists; otherwise cancels the pending timer and clears the
	 * singleton, so the next static call constructs a new inspector, validator and timer.
	 */
	static void stop()
	{
		if (instance != null)
		{
			instance.license_event.stopInspectionTimer();
			instance = null;
		}
	}
	
	/**
	 * Returns the delay DateTime computes from the arguments 6, 0, 0; any exception from that call
	 * is rethrown as an XSoftwareFailure.
	 */
	public long getNumMillisUntilNextCheck()
	{
		try
		{
			return(DateTime.getNumMillisUntilNextOccurance(6, 0, 0));
		}
		catch	(Exception exception)
		{
			// "Can never happen"
			throw(new XSoftwareFailure("Programmer error", exception));
		}
	}
	
	/**
	 * Any exception from the validator is recorded and null is returned, so callers must handle a
	 * null result.
	 */
	public static LicenseDetails getLicenseDetails()
	{
		if (instance == null) {new LicenseInspector();}
		LicenseDetails license_details = null;
		try
		{
			license_details = instance.license_event.license_validator.getLicenseDetails();
		}
		catch (Exception exception)
		{
			EventRecorder.recordEvent(exception);
		}
		return license_details;
	}
	
	/**
	 * Runs a non-startup check on demand, outside the timer schedule; like the timed check, it may
	 * end the process.
	 */
	public static void inspectLicense()
	{
		if (instance == null) {new LicenseInspector();}
		instance.license_event.inspectLicense(false);
	}

	/**
	 * Builds the concrete LicenseValidator. If construction throws, it records
	 * UnableToValidateLicense and exits with status 1. The trailing return null only satisfies the
	 * compiler, since System.exit does not return normally.
	 */
	private static ALicenseValidator newLicenseValidator()
	{
		try
		{
			ALicenseValidator license_validator = new LicenseValidator();
			return license_validator;
		}
		catch(Exception e)
		{
			EventRecorder.recordEvent(new UnableToValidateLicense(new AContext[]{new ExceptionContext(new Throwable("License validator not present."))}));
			System.exit(1);
		}
		return null;
	}
	
	/**
	 * Holds license fields that are set once by the package-private constructor; the class has no
	 * setters.
	 */
	public static class LicenseDetails
	{
		private String client_name;
		private Date expiry_date;
		private String registered_hosts;
		private String license_version;		
		private boolean license_is_relaxed;
		private boolean enforce_pci_dss_compliance;
		
		LicenseDetails(String client_name, Date expiry_date, 
				boolean  license_is_relaxed, String license_version, String registered_hosts, boolean enforce_pci_dss_compliance)
		{
			this.client_name = client_name;
			this.expiry_date = expiry_date;
			this.license_is_relaxed = license_is_relaxed;
			this.license_version = license_version;
			this.registered_hosts = registered_hosts;
			this.enforce_pci_dss_compliance = enforce_pci_dss_compliance;
		}
		
		public String getClientName()
		{
			return client_name;
		}

		public Date getExpiryDate()
		{
			return expiry_date;
		}

		public boolean isLicenseRelaxed()
		{
			return license_is_relaxed;
		}

		public boolean isPCIDSSComplianceEnforced()
		{
			return enforce_pci_dss_compliance;
		}
		
		public String getLicenseVersion()
		{
			return license_version;
		}
		
		public String getRegisteredHosts()
		{
			return registered_hosts;
		}
	}
	
	
	
	
	/**
	 * Non-static inner class, so its constructor can call the enclosing inspector's
	 * getNumMillisUntilNextCheck; it owns the validator and at most one pending timer.
	 */
	private class LicenseInspectionEvent implements Timer.ICallbackUser
	{
		private Timer license_timer = null;
		private ALicenseValidator license_validator = null;
		private boolean license_inspection_enabled = true;
		
		/**
		 * Creates the validator first, because newLicenseValidator exits the process on failure,
		 * and then arms the first timer.
		 */
		public LicenseInspectionEvent()
		{
			license_validator = LicenseInspector.newLicenseValidator();
			startInspectionTimer(getNumMillisUntilNextCheck());
		}
		
		public boolean isInspectionEnabled()
		{
			return license_inspection_enabled;
		}

		/**
		 * Checks the license, then arms a new timer for the next check; the reschedule is reached
		 * only if the check did not end the process.
		 */
		@Override
		public void processCallbackTimerExpired(Object user_ref)
		{
			if (!isInspectionEnabled()) {throw new XSoftwareFailure("processCallbackTimerExpired called even though inspection is disabled");}
			inspectLicense(false);
			startInspectionTimer(getNumMillisUntilNextCheck());
		}
		
		/**
		 * Exits when the check fails and the license is neither relaxed nor within its grace
		 * period. For example, an expired non-relaxed license inside its grace period keeps
		 * running, while the same license past grace ends the process. The grace period is queried
		 * only for non-relaxed licenses. An XLicenseFailure from either query is recorded and also
		 * ends the process.
		 */
		private void inspectLicense(boolean startup_check)
		{
			if(!isLicenseValid(startup_check))
			{
				try
				{
					if(!license_validator.isLicenseRelaxed() && !license_validator.isStillWithinGracePeriod())
					{
						exit();
					}					
				}
				catch (XLicenseFailure e)
				{
					// records the UnableToValidateLicense event.
					EventRecorder.recordEvent(new UnableToValidateLicense(new AContext[]{new ExceptionContext(e)}));
					// terminate the application
					exit();
				}
			}
			
		}
		
		private void exit()
		{
			System.exit(1);
		}

		/**
		 * Turns the validator outcome into a boolean. Unable-to-validate, bad signature, expiry
		 * and any other exception are recorded and yield false. Expiry-pending is recorded and
		 * yields true. An invalid host is recorded and yields true, except on a startup check.
		 */
		public boolean isLicenseValid(boolean is_startup_check)
		{
			if (!isInspectionEnabled()) {throw new XSoftwareFailure("isLicenceValid called even though inspection is disabled");}
			boolean license_valid = false;
			// Without a validator no check is possible, so the event is recorded and the process
			// exits before isLicenseValid is reached.
			if(license_validator==null)
			{
				EventRecorder.recordEvent(new UnableToValidateLicense(new AContext[]{new ExceptionContext(new Throwable("License validator not present"))}));
				exit();
			}
			try
			{
				license_valid = license_validator.isLicenseValid(is_startup_check);
			}
			catch (XUnableToValidateLicense e)
			{
				EventRecorder.recordEvent(new UnableToValidateLicense(new AContext[]{new ExceptionContext(e)}));
			}
			catch (XLicenseNotProperlySigned e)
			{
				EventRecorder.recordEvent(new LicenseNotProperlySigned(new AContext[]{new ExceptionContext(e)}, new String[]{e.getLicenseFileName()}));
			}
			catch (XLicenseExpired e)
			{
				EventRecorder.recordEvent(new LicenseExpired(new AContext[]{new ExceptionContext(e)}, new String[]{e.getDateExpired(), e.getTimeExpired()}));
			}
			catch (XLicensedApplicationOnInvalidHost e)
			{
				EventRecorder.recordEvent(new LicensedApplicationOnInvalidHost(new String[]{e.getHostName()}));
				if(is_startup_check)
				{
					// we must return false on startup
					return false;
				}									
				return true; // return that the license is still valid
			}
			catch (XLicenseExpiryPending e)
			{
				EventRecorder.recordEvent(new LicenseExpiryPending(new String[]{e.getRegisteredHosts(), e.getDateExpired()}));
				return true;
			}
			catch (Exception e)
			{
				EventRecorder.recordEvent(e);
			}
			return license_valid;
		}
		
		/**
		 * Stops any existing timer before creating the new one, so repeated calls leave only the
		 * newest timer pending; the null user reference is what processCallbackTimerExpired
		 * receives.
		 */
		public void startInspectionTimer(long ms_to_next_inspection)
		{
			if (!isInspectionEnabled()) {throw new XSoftwareFailure("startInspectionTimer called even though validator is null");}
			stopInspectionTimer();
			license_timer = new Timer(this, ms_to_next_inspection, null);
		}
		
		/**
		 * Does nothing when no timer is pending; otherwise stops the timer and clears the
		 * reference, so a repeated call returns at once.
		 */
		public void stopInspectionTimer()
		{
			if(license_timer == null)
			{
				return;
			}
			license_timer.stop();
			license_timer = null;
		}
	}
}
