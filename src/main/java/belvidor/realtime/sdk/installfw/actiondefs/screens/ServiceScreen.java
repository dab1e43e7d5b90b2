package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.typedefs.ServiceAccount;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

/**
 * Installer screen that collects the domain, username and password of a Windows service account,
 * writes them to the account and the project, and checks the account can log on as a service
 * before the step is allowed to finish.
 */
public class ServiceScreen 
extends AScreen {

	// 
	// Private instance members
	//

	/** The Service Account object we're collecting Service Account info for. */
	private ServiceAccount						service_account 			= null;

	/** Domain text field control. */
	private Text								domain_field				= null;

	/** Password text field control. */
	private Text								password_field				= null;

	/** Username text field control. */
	private Text								username_field				= null;

	/** Modification listener added to all of the field components. */
	private ModifyListener						field_modify_listener		= new ModifyListener() {
		public void modifyText(
			ModifyEvent	e) {

			// Any edit in the domain, username or password field re-runs validation, so the screen
			// is complete only while all three are non-empty.
			validate();
		}
	};

	//
	// Private static members
	//
	
	/** The maximum length of a domain name. */
	private final static int 					MAX_DOMAIN_NAME_LENGTH		= 15;

	
	//
	// Public API
	//

	public void addServiceAccount(
		ServiceAccount		service_account) {

		// May hold a reference; init() swaps it for the real account from the project, so nothing
		// should read it before init() has run.
		this.service_account = service_account;
	}
	
	//
	// IScreen Implementation
	//
	
    @Override
	public boolean complete() {
    	
    	// Update the service account
    	service_account.setDomain(getDomain());
    	// The same field values go to both the service account and the project properties, so the
    	// two stay in step after this screen.
    	service_account.setUsername(getUsername());
    	service_account.setPassword(getPassword());

    	// Update the project with what we've got
		getProject().setProperty("service.domain",	getDomain());
		getProject().setProperty("service.username",	getUsername());
		// The trailing true is passed only for the password, to flag that property apart from the
		// domain and username.
		getProject().setProperty("service.password", 	getPassword(), true);

		boolean can_service = false;
		// See if this account has the Logon As Service privilege
		try {
			// Severity 2 is the only failure handled here; any other InstallException goes up to
			// the caller unchanged.
			can_service = service_account.getServiceAccountStrategy().canRunAsService();
		}
		catch (InstallException e) {
			
			if (e.getStatus().getSeverity() == 2) {

				MessageDialog.openError(
					getShell(),
					getTitle(),
					"The specified account cannot be found.");
				// An unknown account keeps the screen incomplete and returns false so the user can
				// correct the details.
				setComplete(false);
				return false;
			}
			else {
				
				throw e;
			}
		}
		// Declining the grant does not block the screen; it only records that the privilege should
		// not be granted and moves on to the logon test.
		if (can_service == false) {
						
			boolean result = MessageDialog.openQuestion(
				getShell(),
				"Logon As Service",
				"This account does not have Logon As Service privilege.\n\nGrant Logon As Service permission now?");
			
			if (result) {
				
				// Grant the account the Logon As Service privilege
				service_account.getServiceAccountStrategy().grantRunAsServicePrivilege();
			}
			else {
				
				// The user doesn't want to grant the privilege now
				service_account.setGrantServiceLogon("false");
			}
		}
		
		// Now, see if we can log on as a service using the details provided
		try {
			
			service_account.getServiceAccountStrategy().testLogonDetails();
		}
		catch (InstallException e) {

			int result = MessageDialog.openDialog(
				getShell(),
				"Authentication Error",
				"Cannot log on as a service using the details specified. Please verify that the account details and password are correct.\n\nWould you like to ignore and continue?",
				MessageDialog.WARNING,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }
			);

			// Index 0 is Yes, ignore and continue; any other answer, including closing the dialog,
			// returns false but still marks the screen complete.
			if (result != 0) {

				setComplete(true);
				return false;
			}
		}

		// Complete!
    	setComplete(true);
    	return true;
    }
    
	@Override
	public Control createContent(
		Composite	parent) {

		// Create the wrapper composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// Must run before the DLU conversions below, which rely on the font metrics it sets up.
		initializeDialogUnits(parent);

		// Setup the layout
		GridLayout grid_layout = new GridLayout(2, false);
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(7);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(7);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the components on this composite (in order). The description label
		// is at the top of the page.
		createDescriptionLabel(composite);
		createDomainField(composite);
		createUsernameField(composite);
		// Creation order sets grid order: the description row spans both columns, then each field
		// adds a label in column one and a text in column two.
		createPasswordField(composite);
		
		return composite;
	}

	@Override
    public void init() 
    throws InstallException {

		// Check the user has defined a Service Account to update.
		if (service_account == null) {
			
			// The service account is a required nested element; without it complete() and show()
			// would fail on a null account.
			throw new ElementNotSetException(this, "serviceaccount");
		}
		
		// If this is a reference, get at the actual service account
		if (service_account.isReference()) {

			String ref_id = service_account.getRefId().getReferenceId();
			
			// After this the field holds the resolved account, so later reads and writes reach the
			// shared object, not the reference.
			service_account = (ServiceAccount)getProject().getReference(ref_id);
		}
		
		// Update the title and message.
		setTitle(		Messages.getString("ServiceScreen.Title"));
		setMessage(		Messages.getString("ServiceScreen.Message"));
	}
	
	@Override
	public boolean shouldShow() {

		// Make sure we're displaying on the default criteria
		if (super.shouldShow() == false) {
			
			return false;
		}

		// This service account update screen only applies to the Windows platform at
		// the current time.
		if (PlatformHelper.getInstance().isFamily("windows") == false) {
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public void show() 
	throws InstallException {

		String domain = service_account.getDomain();
		// Reloads the domain when shown and trims it to the 15-character limit; a 20-character
		// domain keeps its first 15 characters.
		int end_index = Math.min(domain.length(), MAX_DOMAIN_NAME_LENGTH);
		domain_field.setText(domain.substring(0, end_index));
		
		validate();
	}
	
	//
	// Protected API
	//

	/*
	 * Creates the label that goes at the top of the screen.
	 */
	protected void createDescriptionLabel(
		Composite	parent) {

		Label description_label = new Label(parent, SWT.WRAP);
		description_label.setFont(parent.getFont());
		description_label.setText(Messages.getString("ServiceScreen.Description", getProject().getName()));
		description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		createSpacer(parent);
	}

	/*
	 * Creates the domain field.
	 */
	protected void createDomainField(
		Composite	parent) {

		Label domain_label = new Label(parent, SWT.NONE);
		domain_label.setText("Domain:");
		domain_label.setFont(parent.getFont());
		domain_field = new Text(parent, SWT.BORDER);
		domain_field.setFont(parent.getFont());
		domain_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		domain_field.setTextLimit(MAX_DOMAIN_NAME_LENGTH);
		// Set before the listener is added, so filling it in the first time does not run
		// validate().
		domain_field.setText(service_account.getDomain());
		domain_field.addModifyListener(field_modify_listener);
	}
	
	/*
	 * Creates the password field.
	 */
	protected void createPasswordField(
		Composite	parent) {

		Label password_label = new Label(parent, SWT.NONE);
		password_label.setText("Password:");
		password_label.setFont(parent.getFont());		
		password_field = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		password_field.setFont(parent.getFont());
		password_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		password_field.addModifyListener(field_modify_listener);
	}

	/*
	 * Creates a blank spacer between items in the form.
	 */
	protected void createSpacer(
		Composite		parent) {
		
		Composite spacer = new Composite(parent, SWT.NONE);
		GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		grid_data.heightHint = 10;
		spacer.setLayoutData(grid_data);
	}

	/*
	 * Creates the username field.
	 */
	protected void createUsernameField(
		Composite	parent) {

		Label username_label = new Label(parent, SWT.NONE);
		username_label.setText("Username:");
		username_label.setFont(parent.getFont());
		username_field = new Text(parent, SWT.BORDER);
		username_field.setFont(parent.getFont());
		username_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Username takes focus at start, though domain is the first field on the screen.
		username_field.setFocus();
		username_field.setText(service_account.getUsername());
		username_field.addModifyListener(field_modify_listener);
	}
	
	/**
	 * @return the domain part of the service account being given Log On As Service privilege
	 */
	protected String getDomain() {
	
		return domain_field.getText();
	}
	
	/**
	 * @return the password part of the service account being given Log On As Service privilege
	 */
	protected String getPassword() {
		
		return password_field.getText();
	}
	
	/**
	 * @return the username part of the service account being given Log On As Service privilege
	 */
	protected String getUsername() {
		
		return username_field.getText();
	}

	/*
	 * Validates that the contents of the screen are complete and provide enough information to
	 * complete.
	 */
	protected void validate() {
		
		// First, clear any error
		clearErrorMessage();

		// The fields are checked in screen order; the first empty one stops the check and leaves
		// the screen incomplete.
		if (getDomain().length() == 0) {

			setComplete(false);
			return;
		}

		if (getUsername().length() == 0) {
			
			setComplete(false);
			return;
		}
		
		if (getPassword().length() == 0) {
			
			setComplete(false);
			return;
		}
		
		setComplete(true);
	}
}
