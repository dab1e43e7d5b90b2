package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.HsmServiceType;
import belvidor.realtime.sdk.installfw.ui.viewers.installtype.HsmServiceTypeViewer;

/**
 * 
 * Screen to select one of the HSM service types.
 * 
 * Usage:
 * 
 * {@code
 * <screen type="belvidor.realtime.sdk.installfw.actiondefs.screens.HsmServiceTypeScreen"
 *     property="hsm.type">
 *     <hsmservicetype
 *         type="belvidor.realtime.sdk.installfw.typedefs.HsmServiceType"
 *         name="Safenet Luna HSM Service"
 *         description="Load Balancer to Safenet Luna LUNA HSM Gateway">
 *     </hsmservicetype>
 *     <hsmservicetype
 *         type="belvidor.realtime.sdk.installfw.typedefs.HsmServiceType"
 *         name="Safenet Sureware HSM Service"
 *         description="Load Balancer to HSM Gateway">
 *     </hsmservicetype>
 * </screen>
 * }
 * 
 */
public class HsmServiceTypeScreen extends AScreen {

	private String property = null;
	private List<HsmServiceType> hsm_service_types = new ArrayList<HsmServiceType>();

	private HsmServiceTypeViewer hsm_service_type_viewer = null;

	private boolean shown = false;

	/**
	 * Add a HsmServiceType (displayed in the HsmServiceTypeScreen)
	 * 
	 * @param hsm_service_type
	 */
	public void addHsmServiceType(HsmServiceType hsm_service_type) {
		hsm_service_types.add(hsm_service_type);
	}

	/**
	 * @return boolean True if selection made OK (always)
	 */
	@Override
	public boolean complete() {
		// Throws if called before createContent, since the viewer does not exist yet.
		HsmServiceType hsm_service_type = getHsmServiceType();
		// set the properties as a result of the selection:
		getProject().setProperty(property, hsm_service_type.getName());
		return true;
	}

	/**
	 * @return Control
	 */
	@Override
	public Control createContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		initializeDialogUnits(parent);

		GridLayout grid_layout = new GridLayout();
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

		// add the controls to the dialog:
		final Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.getString("HsmServiceTypeScreen.Description")); //$NON-NLS-1$
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		hsm_service_type_viewer = new HsmServiceTypeViewer(composite, 0);
		hsm_service_type_viewer.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

		// Types appear in the order they were added from the definition.
		Iterator<HsmServiceType> load_balancer_type_iter = hsm_service_types.iterator();
		while (load_balancer_type_iter.hasNext()) {
			hsm_service_type_viewer.add(load_balancer_type_iter.next());
		}
		// Refresh after adding all items so the viewer shows them.
		hsm_service_type_viewer.refresh();
		return composite;
	}

	/**
	 * @return HsmServiceType The selected HsmServiceType
	 */
	public HsmServiceType getHsmServiceType() {
		return hsm_service_type_viewer.getHsmServiceType();
	}

	/**
	 * @return property
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * Check required properties are present
	 * 
	 * @throws InstallException
	 */
	@Override
	public void init() throws InstallException {
		// Only property is required; a screen with no service types still builds an empty viewer.
		if (property == null) {
			throw new AttributeNotSetException(this, "property");
		}
		setTitle(Messages.getString("HsmServiceTypeScreen.Title")); //$NON-NLS-1$
		setMessage(Messages.getString("HsmServiceTypeScreen.Message")); //$NON-NLS-1$
	}

	/**
	 * @param property
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * @throws InstallException
	 */
	@Override
	public void show() throws InstallException {
		// Only the first call sets the flag; later calls do nothing.
		if (shown) {
			return;
		}
		shown = true;
	}
}
