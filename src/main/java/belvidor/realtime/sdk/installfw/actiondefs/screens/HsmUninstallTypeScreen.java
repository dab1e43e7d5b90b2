/*
 * Wizard screen that lists the configured ListItems, keeping only those the application registry
 * file reports as installed, and lets the user pick one of them. createContent lays out a
 * description and the list, then preselects the first entry. The selection listener and selectItem
 * both map the chosen name back to its item value by scanning uninstall_items for the first equal
 * name. complete stores that value in the project property. serviceInstalled reloads the registry
 * file once for each configured item while the list is built.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.typedefs.ListItem;

/**
 * 
 * HsmUninstallTypeScreen is used to select the service to be uninstalled when uninstalling services.
 * Only the services installed according to the application registry are listed.
 *
 *	<pre>
 * {@code
 * <screen
 *     type="belvidor.realtime.sdk.installfw.actiondefs.screens.HsmUninstallTypeScreen"
 *     property="ServiceToUninstall"
 *     registry="${prefix.dir}\config\applicationInstallInfo.reg">
 *     <item
 *         type="belvidor.realtime.sdk.installfw.typedefs.ListItem"
 *         name="Belvidor Indigo Connect Service"
 *         value="IndigoConnectService">
 *     </item>
 *     <item
 *         type="belvidor.realtime.sdk.installfw.typedefs.ListItem"
 *         name="Belvidor Indigo Service"
 *         value="IndigoService">
 *     </item>
 *     <item
 *         type="belvidor.realtime.sdk.installfw.typedefs.ListItem"
 *         name="Belvidor Realtime Service"
 *         value="BelvidorService">
 *     </item>
 *     <item
 *         type="belvidor.realtime.sdk.installfw.typedefs.ListItem"
 *         name="Incognito CCStar300 Service"
 *         value="IncognitoService">
 *     </item>
 * </screen>
 * }
 *	</pre>
 * 
 */

public class HsmUninstallTypeScreen extends AScreen {
        
	/**
	 * SWT list widget, not java.util.List; it is created in createList and holds only the names of
	 * installed items.
	 */
	private List items = null;
	/**
	 * Every configured ListItem, installed or not, in the order added; the name-to-value lookup
	 * searches it.
	 */
	private java.util.List uninstall_items = new ArrayList();
	private String property = null;
	private String selected_item = null;
	/**
	 * Value of the first configured item whose name equals the selection; it stays null while
	 * nothing is selected, and complete then passes null to setProperty.
	 */
	private String selected_item_value = null;
	/**
	 * Registry path as configured, which may contain placeholders; getRegistry resolves them.
	 */
	private String registry = null;

	public void addItem(ListItem item) {
		uninstall_items.add(item);
	}

	/**
	 * @return boolean True if selection made OK (always)
	 */
	@Override
	public boolean complete() {
		// set the properties as a result of the selection:
		getProject().setProperty(property, selected_item_value);
		// Always true; nothing here requires a selection to exist.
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

		GridLayout grid_layout = new GridLayout(1, false);
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// add the controls to the dialog:
		final Label description = new Label(composite, SWT.WRAP);
		description.setText(Messages.getString("HsmUninstallTypeScreen.Description")); //$NON-NLS-1$
		description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

		createList(composite);

		// Preselecting entry 0 sets a value even if the user never clicks; an empty list leaves
		// the value null.
		if (items.getItemCount() > 0) {
			selectItem(0);
		}
		return composite;
	}

	/**
	 * @return property
	 */
	public String getProperty() {
		return property;
	}
	
	/**
	 * @return registry
	 */
	public String getRegistry() {
		// Placeholders are resolved on every call, so later property changes take effect.
		return replaceProperties(registry);
	}

	/**
	 * Check required properties are present
	 * 
	 * @throws InstallException
	 */
	@Override
	public void init() throws InstallException {
		// Only property is required here; registry is first used when createList checks each item.
		if (property == null) {
			throw new AttributeNotSetException(this, "property");
		}
		setTitle(Messages.getString("HsmUninstallTypeScreen.Title")); //$NON-NLS-1$
		setMessage(Messages.getString("HsmUninstallTypeScreen.Message")); //$NON-NLS-1$
	}

	/**
	 * @param property
	 */
	public void setProperty(String property) {
		this.property = property;
	}
	
	/**
	 * @param registry
	 */
	public void setRegistry(String registry) {
		this.registry = registry;
	}

	protected void createList(Composite parent) {
		// SWT.SINGLE allows at most one selected entry, so getSelectionIndex identifies the whole
		// selection.
		items = new List(parent, SWT.BORDER | SWT.SINGLE);
		Iterator uninstall_item_iter = uninstall_items.iterator();
		while (uninstall_item_iter.hasNext()) {
			ListItem uninstall_item = (ListItem) uninstall_item_iter.next();
			// One registry check per configured item; the list keeps the configured order.
			if (serviceInstalled(uninstall_item.getName())) {
				items.add(uninstall_item.getName());
			}
		}
		items.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// If two items share a name, the first item's value wins.
				selected_item = items.getItem(items.getSelectionIndex());
				Iterator item_iter = uninstall_items.iterator();
				while (item_iter.hasNext()) {
					ListItem item = (ListItem) item_iter.next();
					if (selected_item.equals(item.getName())) {
						selected_item_value = item.getValue();
						break;
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				// A default selection, such as a double-click, re-applies the current index
				// through selectItem.
				selectItem(items.getSelectionIndex());
			}
		});
		items.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Updates both the widget selection and the stored value; the index must lie within 0 to
	 * getItemCount()-1.
	 */
	protected void selectItem(int index) {
		items.setSelection(index);
		selected_item = items.getItem(index);
		Iterator item_iter = uninstall_items.iterator();
		while (item_iter.hasNext()) {
			ListItem item = (ListItem) item_iter.next();
			if (selected_item.equals(item.getName())) {
				selected_item_value = item.getValue();
				break;
			}
		}
	}
	
	protected boolean serviceInstalled(String name) {
		// The path is resolved and normalized again on each call, and the file is reloaded for
		// each item.
		File registry_file = FileHelper.getInstance().normalize(getRegistry());
		ApplicationHelper app_helper = ApplicationHelper.getInstance();
		try {
			// Any failure, such as a missing registry file, becomes an InstallException that names
			// the item and the absolute registry path.
			app_helper.loadRegistry(new FileInputStream(registry_file));
			return app_helper.isApplicationInstalled(name);
		} catch (Exception e) {
			throw new InstallException(this,
				"Error occurred while fetching the application \""
				+ name + "\""
				+ " from the application registry located in \""
				+ registry_file.getAbsolutePath() + "\"",
				1,
				e
				);
		}
	}

}
