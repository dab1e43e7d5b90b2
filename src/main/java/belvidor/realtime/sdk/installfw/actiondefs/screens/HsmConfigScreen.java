/*
 * Wizard screen that edits the service name, address and port of an HsmConfig given through
 * addHsmConfig, for the HSM type given by setHsmType. init requires both values. createContent
 * builds a two-column grid of labelled text fields prefilled from the config. Each field's modify
 * listener runs one of three handle methods, which call one another so every edit rechecks all
 * fields and toggles setComplete. complete copies the field texts back into the config. The screen
 * is hidden for one specific HSM type after property substitution.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.HsmConfig;

/**
 * 
 * Screen to ask the user to configure HSM Console Service etc.
 * 
 * This screen gets its arguments from the HsmConfig instance in the tree structure and the
 * hsmtype string set in the actions definition.
 * 
 * Usage:
 * 
 * actions.xml
 * <pre>
 * {@code
 * <screen type="belvidor.realtime.sdk.installfw.actiondefs.screens.HsmConfigScreen">
 *     description="Please provide the following details for the CMSIM HSM service.">
 *     hsmtype="CMSIM HSM Service">
 *     <hsmconfig type="belvidor.realtime.sdk.installfw.typedefs.HsmConfig"
 *          basename="CFastAdcHsmSim"
 *          displayname="CMSIM HSM Service"
 *          servicename="CFastAdcHsmSim1"
 *          address="127.0.0.1"
 *          port="2001">
 *         <serviceaccount
 *              type="belvidor.realtime.sdk.installfw.typedefs.ServiceAccount"
 *              name="Belvidor 320 Services">
 *         </serviceaccount>
 *     </hsmconfig>
 * </screen>
 * }
 * </pre>
 * 
 */
public class HsmConfigScreen extends AScreen {
        
	/**
	 * Upper bound on characters in the service name field, applied with setTextLimit.
	 */
	public static final int SERVICE_NAME_LENGTH = 30;
	
	private HsmConfig hsm_config = null;
	private String hsm_type = null;
	
	private Text service_name_field = null;
	private Text address_field = null;
	private Text port_field = null;
	
	/**
	 * Set on the first call to show; later calls return at once.
	 */
	private boolean shown = false;
	
	public void addHsmConfig(HsmConfig hsm_config) {
		this.hsm_config = hsm_config;
	}

	@Override
	public boolean complete() {
		// No checks here; invalid text is kept out only by the modify handlers turning completion
		// off.
		hsm_config.setServiceName(service_name_field.getText());
		hsm_config.setAddress(address_field.getText());
		hsm_config.setPort(port_field.getText());
		return true;
	}

	@Override
	public Control createContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// Must come before the convert*DLUsToPixels calls, which depend on the parent's font
		// metrics.
		initializeDialogUnits(parent);

		// Labels sit in column one and text fields in column two, while descriptions, spacers and
		// the footer span both columns.
		GridLayout grid_layout = new GridLayout(2, false);
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

		// add the controls to the dialog:
		createServiceNameField(composite);
		// The name field is built first, which also gives it focus. The address field must exist
		// before the port field, because the port field reads the address field's text limit.
		createSpacer(composite);
		createServiceAddressField(composite);
		createServicePortField(composite);
		createSpacer(composite);
		final Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.getString("HsmConfigScreen.Footer"));
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		return composite;
	}

	/**
	 * Check for required elements and attributes
	 * 
	 * @throws InstallException
	 */
	@Override
	public void init() throws InstallException {
		// hsmtype is checked before hsmconfig, so when both are missing only the hsmtype error is
		// reported.
		if (hsm_type == null) {
			throw new AttributeNotSetException(this, "hsmtype");
		} else if (hsm_config == null) {
			throw new ElementNotSetException(this, "hsmconfig");
		}
		setTitle(Messages.getString("HsmConfigScreen.Title"));
		setMessage(Messages.getString("HsmConfigScreen.Message"));
	}

	/**
	 * @param hsm_type
	 *            The HSM service type
	 */
	public void setHsmType(String hsm_type) {
		this.hsm_type = hsm_type;
	}

	/**
	 * @return false for the Incognito TSM310 Service, otherwise true
	 */
	@Override
	public boolean shouldShow() {
		 if (hsm_type != null) {
			 // Placeholders are resolved before the case-insensitive comparison; an unset type
			 // leaves the screen shown.
			 String hsm_type = replaceProperties(this.hsm_type);
			 if (!hsm_type.equalsIgnoreCase("Incognito TSM310 Service")) {
				 return true;
			 } else {
				 return false;
			 }
		 } else {
			 return true;
		 }
	}

	@Override
	public void show() throws InstallException {
		if (shown) {
			return;
		}
		shown = true;
	}
	
	protected void createServiceAddressField(Composite parent) {

		Label description = new Label(parent, SWT.WRAP);
		description.setText(Messages.getString("HsmConfigScreen.Service.Address"));
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		Label name_label = new Label(parent, SWT.NONE);
		name_label.setText("IP Address:"); 
		name_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		address_field = new Text(parent, SWT.BORDER);
		address_field.setFont(parent.getFont());
		address_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		// Prefilled from hsm_config, which must not be null; init ensures that when it runs first.
		address_field.setText(hsm_config.getAddress());
		// The text limit is passed as the caret position, which lies past the end of the prefilled
		// text.
		address_field.setSelection(address_field.getTextLimit());
		// Every keystroke revalidates all three fields, starting at the address check.
		address_field.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handleAddressChanged(event);
			}
		});
	}

	protected void createServiceNameField(Composite parent) {

		Label description = new Label(parent, SWT.WRAP);
		description.setText(Messages.getString("HsmConfigScreen.Service.Name"));
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		Label name_label = new Label(parent, SWT.NONE);
		name_label.setText("Name:"); 
		name_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		service_name_field = new Text(parent, SWT.BORDER);
		service_name_field.setFont(parent.getFont());
		service_name_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		// The 30-character limit is set before the prefill from the config.
		service_name_field.setTextLimit(SERVICE_NAME_LENGTH);
		service_name_field.setText(hsm_config.getServiceName());
		service_name_field.setSelection(service_name_field.getTextLimit());
		service_name_field.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handleServiceNameChanged(event);
			}
		});
		
		// Puts the caret in the name field so it receives the first keyboard input.
		service_name_field.setFocus();
	}

	protected void createServicePortField(Composite parent) {

		Label name_label = new Label(parent, SWT.NONE);
		name_label.setText("Port Number:"); 
		name_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		port_field = new Text(parent, SWT.BORDER);
		port_field.setFont(parent.getFont());
		port_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		port_field.setText(hsm_config.getPort());
		// This reads the address field's limit, not the port field's own, so the address field
		// must already exist.
		port_field.setSelection(address_field.getTextLimit());
		port_field.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handlePortChanged(event);
			}
		});
	}

	protected void createSpacer(Composite parent) {

		Composite spacer = new Composite(parent, SWT.NONE);
		GridData spacer_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		// Five-pixel gap row spanning both grid columns.
		spacer_data.heightHint = 5;
		spacer.setLayoutData(spacer_data);
	}

	/**
	 * The handlers form a chain in which only handlePortChanged can set completion true. It sends
	 * control back here only when the address or name is empty, and that path always stops at an
	 * empty-field prompt, so there is no endless recursion. Trace: name "Svc", address empty, port
	 * "2001". Typing in the port field parses 2001, clears the error, finds the address empty and
	 * comes here, giving "Enter an address." and leaving the screen incomplete.
	 */
	protected void handleAddressChanged(ModifyEvent event) {
		// An empty address turns completion off; any other text leaves the decision to the
		// checks of the other fields.
		if (address_field.getText().length() == 0) {
			setMessage("Enter an address."); 
			setComplete(false);
		} else if (service_name_field.getText().length() == 0) {
			handleServiceNameChanged(event);
		} else {
			handlePortChanged(event);
		}
	}

	protected void handlePortChanged(ModifyEvent event) {
		// An earlier "not a valid port number" error is cleared so it does not linger beside the
		// prompt.
		if (port_field.getText().length() == 0) {
			clearErrorMessage();
			setMessage("Enter a port number."); 
			setComplete(false);
		} else {
			try {
				int port = Integer.parseInt(port_field.getText());
				// The accepted range is 1–65535: "0", "65536" and "70000" fail, while "2001"
				// passes. Text that is not a number, or does not fit an int, lands in the catch.
				if (port <= 0 || port >= 65536) {
					setErrorMessage("\"" + port_field.getText() + "\" is not a valid port number.");
					setComplete(false);
					// The early return keeps the error shown and skips the other fields' checks.
					return;
				}
			} catch (NumberFormatException e) {
				setErrorMessage("\"" + port_field.getText() + "\" is not a valid port number.");
				setComplete(false);
				return;
			}
			clearErrorMessage();
			// The port is valid here, but an empty address or name still needs its own prompt, so
			// control goes back to the address handler.
			if (address_field.getText().length() == 0 || service_name_field.getText().length() == 0) {
				handleAddressChanged(event);
				return;
			}
			// Reached only when all three fields are non-empty and the port is in range.
			setMessage(Messages.getString("HsmConfigScreen.Message"));
			setComplete(true);
		}
	}

	protected void handleServiceNameChanged(ModifyEvent event) {
		// An empty name stops here; otherwise the address check, and then the port check, decide
		// completion.
		if (service_name_field.getText().length() == 0) {
			setMessage("Enter a service name."); 
			setComplete(false);
		} else {
			handleAddressChanged(event);
		}
	}
}
