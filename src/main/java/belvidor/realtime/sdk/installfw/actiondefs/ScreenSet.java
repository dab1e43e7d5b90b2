/*
 * Holds an ordered list of installer wizard screens and walks through them when executed. Screens
 * are appended through add, directly or via the typed adders, and init must run before execute so
 * each screen knows its set, is initialised and is registered with the wizard helper. In graphical
 * mode execute shows one screen at a time and moves back or forward on the user's action. In
 * silent mode it walks forward once and lets each screen that handles unattended runs do its work.
 * Navigation skips any screen whose shouldShow returns false or throws, so the visible sequence is
 * worked out again at every step.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ApplicationTypeScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ApplicationsScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.CurrencyScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.DataSourceScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.DatabaseScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.DependenciesScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.FinishScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.HotcardsPciMigrationScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.InstallTypeScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.LegacyCommProtocolScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.LicenseScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.LocationScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.MessageScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.PatchesScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.PaymentsEngineSinkNodeScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.PosbalSinkNodeScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ProgressScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ReadyToInstallScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ReadyToUninstallScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.SafqWarningScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ServerInfoScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ServiceScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.SupportEventWarningScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.UninstallTypeScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.Welcome;
import belvidor.realtime.sdk.installfw.actiondefs.screens.XpForceGuestScreen;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class ScreenSet extends AAction {
	
	/**
	 * Wizard order is insertion order, and screens are found in it by identity (==) rather than
	 * equals.
	 */
	private List<AScreen> screens = new ArrayList<AScreen> ();
	
	
	/**
	 * Every typed adder below delegates here, so the order of calls during configuration is the
	 * order the wizard follows.
	 */
	public void add (AScreen screen) {
		screens.add(screen);
	}
	
	public void addApplications(ApplicationsScreen applications) {
		add(applications);
	}
	
	public void addApplicationType (ApplicationTypeScreen application_type) {
		add(application_type);
	}

	public void addCurrency (CurrencyScreen currency) {
		add(currency);
	}
	
	public void addDatabase (DatabaseScreen database) {
		add(database);
	}
	
	public void addDataSource (DataSourceScreen datasource) {
		add(datasource);
	}
	
	public void addDependencies (DependenciesScreen dependencies) {
		add(dependencies);
	}

	public void addInstallType (InstallTypeScreen install_type) {
		add(install_type);
	}

	public void addFinish(FinishScreen finish_screen) {
		add(finish_screen);
	}
	
	public void addForceGuest (XpForceGuestScreen force_guest_screen) {
		add(force_guest_screen);
	}	
	
	public void addLegacyCommProtocol (LegacyCommProtocolScreen legacy_comm_protocol) {
		add(legacy_comm_protocol);
	}	
	
	public void addLocation (LocationScreen location) {
		add(location);
	}
	
	public void addLicense (LicenseScreen license) {
		add(license);
	}
	
	public void addMessage (MessageScreen message) {
		add(message);
	}
	
	public void addPaymentsEngineSinkNode (PaymentsEngineSinkNodeScreen payments_engine_sink_node) {
		add(payments_engine_sink_node);
	}
	
	public void addHotcardsPciMigration (HotcardsPciMigrationScreen protect_hotcard_pans) {
		add(protect_hotcard_pans);
	}
	
	public void addPosbalSinkNode (PosbalSinkNodeScreen posbal_sink_node) {
		add(posbal_sink_node);
	}

	public void addPatches(PatchesScreen patches_screen) {
		add(patches_screen);
	}

	public void addProgress (ProgressScreen progress) {
		add(progress);
	}

	public void addReadyToInstall (ReadyToInstallScreen ready_to_install) {
		add(ready_to_install);
	}

	public void addReadyToUninstall (ReadyToUninstallScreen ready_to_uninstall) {
		add(ready_to_uninstall);
	}	
	
	public void addSafqWarning (SafqWarningScreen safq_warning_screen) {
		add(safq_warning_screen);
	}
	
	public void addServerInfo (ServerInfoScreen server_info_screen) {
		add(server_info_screen);
	}
	
	public void addService (ServiceScreen service) {
		add(service);
	}
	
	public void addSupportEventWarning (SupportEventWarningScreen support_event_warning) {
		this.add(support_event_warning);
	}

	public void addUninstallType (UninstallTypeScreen uninstall_type) {
		add(uninstall_type);
	}
	
	public void addWelcome (Welcome welcome) {
		add(welcome);
	}

	/**
	 * Starts from the first visible screen. If none is visible, getFirst returns null and neither
	 * loop runs. A mode other than GRAPHICAL or SILENT does nothing at all.
	 */
	public void execute (IProgressMonitor monitor) throws InstallException {
		
		AScreen screen = this.getFirst();
		// Interactive mode.
		if (this.getProject().getMode()==Project.InstallMode.GRAPHICAL) {
			while(screen != null) {
				this.getWizardHelper().show(screen);
				int action=this.getWizardHelper().waitForAction();
				// An action value other than the three handled leaves screen unchanged, so the
				// same screen is shown again on the next pass.
				switch(action) {
					// Finish: the wizard dialog was closed.
					case WizardHelper.WizardAction.CLOSE:
						return;
					// Back.
					case WizardHelper.WizardAction.BACK:
						// Back from the first visible screen yields null, which ends the loop and
						// returns from execute.
						screen = this.getPrevious(screen);
						break;
					// Next.
					case WizardHelper.WizardAction.NEXT:
						// Next from the last visible screen yields null, which ends the wizard.
						screen = this.getNext(screen);
						break;
				}
			}
		} 
		// Unattended mode.
		if (this.getProject().getMode()==Project.InstallMode.SILENT) {
			while(screen != null) {
				// Hidden screens were already skipped by getNext. A visible screen that does not
				// handle unattended runs is passed over, but the walk still moves on from it.
				if (screen.handleUnattended())
					screen.executeUnattended();
				screen = this.getNext(screen);
			}
		}
	}

	public void init () throws InstallException {
		
		// Initialize the screens.
		Iterator screen_iter = this.screens.iterator();
		while (screen_iter.hasNext()) {
			AScreen screen = (AScreen)screen_iter.next();
			// The set is attached before init so that a screen's own init can already reach its
			// set.
			screen.setScreenSet(this);
			screen.init();
			// Screens are registered with the wizard helper in list order.
			this.getWizardHelper().addScreen(screen);
		}
	}
	
	/**
	 * Both checks recompute the first or last visible screen, so they call shouldShow on other
	 * screens each time, and their result can change as earlier answers change.
	 */
	public boolean isFirst(AScreen screen) {
		return (screen == getFirst());
	}
	
	public boolean isLast(AScreen screen) {
		return (screen == getLast());
	}

	/**
	 * Scans forward for the first screen whose shouldShow is true. A shouldShow that throws is
	 * wrapped in an InstallException and reported to the project, and that screen is treated as
	 * hidden. If no screen qualifies, the result is null.
	 */
	protected AScreen getFirst () {
		
		if (screens.isEmpty())
			return null;
		
		AScreen first_screen = null;
		for (int position=0; position<screens.size(); position++) {
			first_screen = screens.get(position);
			try {
				if (first_screen.shouldShow())
					return first_screen;
			} catch (Exception e) {
				this.getProject().reportException(new InstallException(first_screen, e.getMessage(), 0, e));
			}
			first_screen = null;
		}
		return first_screen;
	}

	/**
	 * Mirror of getFirst, scanning backward from the end of the list.
	 */
	protected AScreen getLast () {
		
		if (screens.isEmpty())
			return null;

		AScreen last_screen = null;
		for (int position=screens.size()-1; position>=0; position--) {
			last_screen = screens.get(position);
			try {
				if (last_screen.shouldShow())
					return last_screen;
			} catch (Exception e) {
				this.getProject().reportException(new InstallException(last_screen, e.getMessage(), 0, e));
			}
			last_screen = null;
		}
		return last_screen;
	}

	/**
	 * Finds the current screen's index by identity, then scans forward for a visible one. Example:
	 * with screens A, B, C, D, where C's shouldShow is false, getNext(B) returns D; if D is hidden
	 * too, it returns null. A screen not in the list leaves position at size, so the scan never
	 * runs and null is returned.
	 */
	protected AScreen getNext (AScreen screen) {

		// Get the position of the current screen.
		int position = 0;
		for (position=0; position<screens.size(); position++)
			if (screens.get(position) == screen)
				break;

		// If this is the last screen.
		if (position == screens.size()-1)
			return null;
		
		// Find the next screen that shouldn't be skipped.
		AScreen next_screen = null;
		for (int i=position+1; i<screens.size(); i++) {
			next_screen = screens.get(i);
			try {
				if (next_screen.shouldShow())
					return next_screen;
			} catch (Exception e) {
				this.getProject().reportException(new InstallException(next_screen, e.getMessage(), 0, e));
			}
			next_screen = null;
		}
		return next_screen;
	}
	
	/**
	 * Backward counterpart of getNext, with the same exception handling. A screen not in the list
	 * leaves position at size, so the scan starts from the last entry and returns the last visible
	 * screen.
	 */
	protected AScreen getPrevious (AScreen screen) {
		
		// Get the position of the current screen.
		int position = 0;
		for (position=0; position<screens.size(); position++)
			if (screens.get(position) == screen)
				break;

		// If this is the first screen.
		if (position == 0)
			return null;
		
		// Find the previous screen that shouldn't be skipped.
		AScreen previous_screen = null;
		for (int i=position-1; i>=0; i--) {
			previous_screen = screens.get(i);
			try {
				if (previous_screen.shouldShow())
					return previous_screen;	
			} catch (Exception e) {
				this.getProject().reportException(new InstallException(previous_screen, e.getMessage(), 0, e));				
			}
			previous_screen = null;
		}
		return previous_screen;
	}
	
	/**
	 * The helper is looked up from the project on every call instead of being kept in a field.
	 */
	protected WizardHelper getWizardHelper() {
		return WizardHelper.getInstance(this.getProject());
	}
}
