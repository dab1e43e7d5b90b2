/*
 * Collects a TSM service name and device type on an installer screen and writes them into a
 * TsmConfig. init rejects a missing hsm type or config, createContent builds the name field and
 * two radio buttons, show sets the device-type default from the hsm type, and complete copies the
 * name and the selected type into the config. The config must be added before createContent runs,
 * because the name field is filled from it. The device_type field is shared: show and the radio
 * buttons write it, and complete reads it.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.TsmConfig;

public class TsmConfigScreen extends AScreen {

	// 
	// Public static members
	//

	/** Maximum length of the Service Name. */
	public final static int						SERVICE_NAME_LENGTH			= 30;
	
	// 
	// Private instance members
	//

	/** The Tsm Configuration object we're collecting TSM Config info for. */
	private TsmConfig							tsm_config					= null;	
	
	/** The hsm we are setting up the TSM on. */
	private String								hsm_type					= null;	

	/**
	 * Holds the service name typed by the user, limited to SERVICE_NAME_LENGTH characters in
	 * createServiceNameField.
	 */
	private Text								service_name_field			= null;
	
	/**
	 * Value passed to the config in complete; it holds the data string ("none" or "pci") of the
	 * radio button last turned on, or whatever show assigned.
	 */
	private String								device_type					= "pci";

	/**
	 * Kept as fields so show can enable, disable and select them after the content has been built.
	 */
	private Button								none_device_type_button		= null;
	private Button								pci_device_type_button	= null;

	//
	// Public API
	//

	public void addTsmConfig(
		TsmConfig		tsm_config) {

		this.tsm_config = tsm_config;
	}
	
	//
	// IScreen Implementation
	//
	
    @Override
	public boolean complete() {
    	
    	// The modify listener is not run for the initial text, so an empty name is checked here too.
    	if (service_name_field.getText().length() == 0) {

    		setMessage("Enter a service name.");
    		return false;
    	}

    	// The text is read again from the field rather than cached, so the last edit is always the
    	// one stored.
    	tsm_config.setServiceName(service_name_field.getText());
    	tsm_config.setDeviceType(device_type);

    	return true;
    }
    
	@Override
	public Control createContent(
		Composite	parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		initializeDialogUnits(parent);

		GridLayout grid_layout = new GridLayout(2, false);
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(7);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(7);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

		Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.getString("TsmConfigScreen.Description"));
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		createSpacer(composite);
		
		createServiceNameField(composite);

		createSpacer(composite);
		
		createDeviceTypeField(composite);
		
		return composite;
	}
	
	public String getHsmType() {
		
		// Property references in the attribute are expanded here, so show compares the expanded
		// text rather than the raw attribute value.
		return replaceProperties(hsm_type);
	}

	@Override
    public void init() 
    throws InstallException {
		
		// Check the HSM Type has been set
		if (hsm_type == null) {
			
			throw new AttributeNotSetException(this, "hsmtype");
		}

		// Check the user is calling back to a TSM Setup.
		if (tsm_config == null) {
			
			throw new ElementNotSetException(this, "tsmconfig");
		}
		
		// Update the title and message.
		setTitle(		Messages.getString("TsmConfigScreen.Title"));
		setMessage(		Messages.getString("TsmConfigScreen.Message"));
	}
	
    public void setHsmType(
		String		hsm_type) {
		
		this.hsm_type = hsm_type;
	}
	
	@Override
	public void show() {

		// Only this hsm type, matched without regard to case, enables None and selects it; any
		// other type disables None and forces PCI. device_type is assigned directly because SWT's
		// setSelection does not fire the Selection listener, so handleDeviceTypeChanged never runs
		// for these calls.
		if (getHsmType().equalsIgnoreCase("Incognito TSM310 Load Balancer")) {
			none_device_type_button.setEnabled(true);
			none_device_type_button.setSelection(true);
			pci_device_type_button.setEnabled(true);
			pci_device_type_button.setSelection(false);
			device_type = "none";
		} else {
			none_device_type_button.setEnabled(false);
			none_device_type_button.setSelection(false);
			pci_device_type_button.setEnabled(true);
			pci_device_type_button.setSelection(true);
			device_type = "pci";
		}
	}

	//
	// Protected API
	//

	protected void createDeviceTypeField(
		Composite				parent) {

		Label description = new Label(parent, SWT.WRAP);
		description.setText(Messages.getString("TsmConfigScreen.Device.Type"));
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		GridData radio_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		radio_data.horizontalIndent = 15;
		radio_data.verticalIndent = 1;
		// None starts selected and enabled here, but show overrides both before the user sees the
		// screen.
		none_device_type_button = createRadioButton(parent, "None (Installed on another server or not required)", "none", true, true);
		pci_device_type_button = createRadioButton(parent, "PCI", "pci", false, true);
	}

	protected Button createRadioButton(
		Composite				parent,
		String					text,
		Object					data,
		boolean					selected,
		boolean					enabled) {
		
		Button radio_button = new Button(parent, SWT.RADIO);
		radio_button.setText(text);
		radio_button.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		radio_button.setData(data);
		
		radio_button.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				// Radio groups fire Selection on the button that turns off as well as the one that
				// turns on; the handler ignores the one that turns off.
				handleDeviceTypeChanged(event);
			}
		});

		
		// Setting the selection in code fires no Selection event, so device_type keeps its field
		// value until show runs or the user clicks.
		radio_button.setSelection(selected);
		GridData radio_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1);
		radio_data.horizontalIndent = 15;
		radio_data.verticalIndent = 1;
		radio_button.setLayoutData(radio_data);
		radio_button.setEnabled(enabled);

		return radio_button;
	}

	protected void createServiceNameField(
		Composite				parent) {

		Label description = new Label(parent, SWT.WRAP);
		description.setText(Messages.getString("TsmConfigScreen.Service.Name"));
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		Label name_label = new Label(parent, SWT.NONE);
		name_label.setText("Name:");
		name_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		service_name_field = new Text(parent, SWT.BORDER);
		service_name_field.setFont(parent.getFont());
		service_name_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		service_name_field.setTextLimit(SERVICE_NAME_LENGTH);
		// Dereferences tsm_config, so createContent must not run before addTsmConfig. The text is
		// set before the listener below is attached, so it does not call handleServiceNameChanged.
		service_name_field.setText(tsm_config.getServiceName());
		service_name_field.setSelection(service_name_field.getTextLimit()); // Move the caret to the end
		service_name_field.addModifyListener(new ModifyListener() {
			
			public void modifyText(
				ModifyEvent		event) {

				handleServiceNameChanged(event);
			}
		});
		service_name_field.setFocus();
	}
	
	protected void createSpacer(
		Composite		parent) {
		
		Composite spacer = new Composite(parent, SWT.NONE);
		// Spans both grid columns and grabs spare space in both directions, with a 5 pixel height
		// hint.
		GridData spacer_data = new GridData(SWT.LEFT, SWT.TOP, true, true, 2, 1);
		spacer_data.heightHint = 5;
		spacer.setLayoutData(spacer_data);
	}
	
	protected void handleDeviceTypeChanged(
		Event			event) {
		
		// Only the button whose selection is now on passes this test, and its data string becomes
		// the device type; for example, clicking PCI sets device_type to "pci" while the None
		// event is ignored.
		if (event.widget instanceof Button && ((Button)event.widget).getSelection()) {
			
			device_type = ((Button)event.widget).getData().toString();
		}
	}

	protected void handleServiceNameChanged(
		ModifyEvent			event) {

		// An empty name marks the screen incomplete and shows the prompt; any non-empty text
		// restores the default message from init and allows completion.
		if (service_name_field.getText().length() == 0) {

			setMessage("Enter a service name.");
			setComplete(false);
		}
		else {
			
			setMessage(Messages.getString("TsmConfigScreen.Message"));
			setComplete(true);
		}
	}
}
