package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.FileInputStream;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.typedefs.Property;
import belvidor.realtime.sdk.installfw.typedefs.UninstallType;
import belvidor.realtime.sdk.installfw.ui.viewers.installtype.UninstallTypeViewer;

/**
 * Provides a user interface for selecting an uninstallation procedure.
 * <p>
 * <b>Description:</b>
 * <p>
 * Provides a user interface for selecting an uninstallation procedure.
 * <p>
 * <b>Attributes:</b> <blockquote>
 * <table border cellpadding="4" cellspacing="0">
 * <tr bgcolor="#CCCCFF">
 * <td><b>Name</b></td>
 * <td><b>Description</b></td>
 * </tr>
 * <tr valign="top" bgcolor="#EEEEFF">
 * <td nowrap>application</td>
 * <td>Name of the application being uninstalled. This should be a name found
 * within the application registry. If the name cannot be found the install
 * process will fail.</td>
 * </tr>
 * <tr valign="top" bgcolor="AAAAFF">
 * <td nowrap>hsms</td>
 * <td>If set to <code>true</code>, will enable the HSM uninstall option.</td>
 * </tr>
 * <tr valign="top" bgcolor="#EEEEFF">
 * <td nowrap>primary</td>
 * <td>Name of the primary application (i.e. the application that will be
 * deamed to be already installed). By default this will be set to the "Realtime
 * Framework". If you are installing a different application over an existing
 * primary application, you must set the name of the primary application using
 * this attribute.</td>
 * </tr>
 * <tr valign="top" bgcolor="AAAAFF">
 * <td nowrap>property</td>
 * <td>The name of the property to update with the selected uninstall
 * type.</td>
 * </tr>
 * <tr valign="top" bgcolor="#EEEEFF">
 * <td nowrap>registry</td>
 * <td>The location of the application registry. The application registry is
 * used to provide details about the application being installed.</td>
 * </tr>
 * <tr valign="top" bgcolor="AAAAFF">
 * <td nowrap>propertyfullname</td>
 * <td>The name of the property to update with full application name e.g.
 * "Realtime Framework 2.1 Ultimate Edition (Release)".</td>
 * </tr>
 * </table>
 * </blockquote>
 */
public class UninstallTypeScreen extends AScreen {
	/**
	 * The name of the property to update with the selected uninstall type.
	 */
	private String property = null;

	/**
	 * The name of the property to update with the full name of the application
	 * being uninstalled.
	 */
	private String property_full_name = null;

	/**
	 * The name of the application being uninstalled.
	 */
	private String application_name = null;

	/**
	 * The description (i.e. friendly) name of the application being
	 * uninstalled.
	 */
	private String application_description = null;

	/**
	 * The application name seen on the previous call, used to detect a change
	 * of application.
	 */
	private String old_application_name = null;

	/**
	 * The longer name of the application being uninstalled.
	 */
	private String long_application_name = null;

	/**
	 * The full name of the application being uninstalled.
	 */
	private String full_application_name = null;

	/**
	 * The application defintion for the application being uninstalled.
	 */
	private ApplicationRegistry.ApplicationDefn application_defn = null;

	/**
	 * Full filespec of the application registry.
	 */
	private String registry = null;

	/**
	 * The primary application name.
	 */
	private String primary_application = "Realtime Framework";

	/**
	 * Viewer for list of uninstall type options.
	 */
	private UninstallTypeViewer uninstall_type_viewer = null;

	/**
	 * Description for the screen.
	 */
	private org.eclipse.swt.widgets.Label description = null;

	/**
	 * Will be set to true if the HSM files are installed. Used to enable the
	 * HSM uninstall option.
	 */
	private String hsms_installed = null;

	/**
	 * The users value selection.
	 */
	private UninstallType selection = null;

	/**
	 * Called by the framework when the screen has been completed and moved
	 * forward.
	 * 
	 * @return true if the screen was successfully completed, otherwise false.
	 */
	public boolean complete() {
		// The viewer is read rather than the cached selection, so whatever is highlighted now
		// wins; this assumes createContent has already built the viewer.
		UninstallType uninstall_type = getUninstallType();

		// Each option carries its own property list, built in addUninstallTypes, so copying them
		// all sets the uninstall type property and, for primary options, the full name property in
		// one pass.
		Iterator<Property> iterator = uninstall_type.getProperties().iterator();

		while (iterator.hasNext()) {
			Property property = iterator.next();

			getProject().setProperty(property.getName(), property.getValue());

		} // while

		// Kept so that show can restore this choice if the user comes back to the screen, unless
		// getApplication has since cleared it.
		selection = uninstall_type;

		return true;

	} // complete

	/**
	 * Create the contents inside of the dialog.
	 * 
	 * @param parent
	 *            The parent composite to contain the dialog area.
	 * @return the dialog area control.
	 */
	public Control createContent(Composite parent) {
		// The parent composite
		Composite composite = new Composite(parent, SWT.NONE);

		composite.setFont(parent.getFont());

		// Initialialize dialog units
		initializeDialogUnits(parent);

		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		gl.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		gl.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		gl.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);

		composite.setLayout(gl);

		GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, true);

		composite.setLayoutData(gd);

		description = new Label(composite, SWT.WRAP);

		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		uninstall_type_viewer = new UninstallTypeViewer(composite, SWT.NONE);

		gd = new GridData(SWT.LEFT, SWT.TOP, true, false);

		uninstall_type_viewer.getControl().setLayoutData(gd);

		return composite;

	} // createContent

	/**
	 * Called by the framework to execute the screen unattended. For the
	 * primary application, sets the full application name property.
	 * 
	 * @return True if the screen executed successfully, otherwise false.
	 */
	public boolean executeUnattended() {
		// Only the primary application gets a full name property when unattended; other
		// applications set nothing here and still return true.
		if (isPrimaryApplication()) {
			// Reads the project property directly instead of the application attribute, so an
			// unattended run depends on application.name being defined.
			String application_name = getProject().getProperty("application.name");

			if (application_name == null) {
				throw new InstallException("Application name expected but not set.", 0);

			} // if

			ApplicationRegistry application_registry = new ApplicationRegistry();

			try {
				// Any failure to open or parse the registry, including a null registry path, is
				// reported as one generic install exception.
				application_registry.load(new FileInputStream(normalizeFile(getRegistry())));

			} // try
			catch (Exception e) {
				throw new InstallException("Unable to load the application registry.", 1);

			} // catch

			ApplicationRegistry.ApplicationDefn application_defn = application_registry
					.getApplicationDefn(application_name);

			if (application_defn == null) {
				throw new InstallException("Application '" + application_name + "' not found in the "
						+ "application registry.", 0);

			} // if

			// Uses the same naming rule as the attended path, so both modes store the same full
			// name text.
			getProject().setProperty(getPropertyFullName(), constructFullPrimaryApplicationName(application_defn));

		} // if

		return true;

	} // executeUnattended

	/**
	 * Returns the name of the application being installed. If the name of the
	 * application has changed from the previous time this method has been
	 * called, any existing select value will be dereferenced.
	 * 
	 * @return The name of the application being installed.
	 */
	public String getApplication() {
		// The attribute may hold property references, so it is expanded on every call and the
		// expanded name is compared, not the raw attribute.
		String app_name = replaceProperties(application_name);

		// A change of application clears the stored selection, because options built for one
		// application do not carry over to another; a null name leaves the selection as it was.
		if (app_name != null && !app_name.equals(old_application_name)) {
			// Dereference any previous selection made by the user.

			selection = null;

			old_application_name = app_name;

		} // if

		return app_name;

	} // getApplication

	/**
	 * Returns the value of the HSM's installed properties.
	 * 
	 * @return The value of the HSM's installed properties.
	 */
	public String getHsms() {
		return replaceProperties(hsms_installed);

	} // getHsms

	/**
	 * Returns the name used to describe the primary application (i.e. "Realtime
	 * Framework").
	 * 
	 * @return The name used to describe the primary application.
	 */
	public String getPrimary() {
		return replaceProperties(primary_application);

	} // getPrimary

	/**
	 * Returns the property to be populated with the uninstall type.
	 * 
	 * @return The property to be populated with the uninstall type.
	 */
	public String getProperty() {
		return property;

	} // getProperty

	/**
	 * Returns the location of the application registry.
	 * 
	 * @return The location of the application registry.
	 */
	public String getRegistry() {
		return replaceProperties(registry);

	} // getRegistry

	/**
	 * Returns the uninstall type selected by the user.
	 * 
	 * @return The uninstall type selected by the user.
	 */
	public UninstallType getUninstallType() {
		// Throws if createContent has not yet run, since the viewer is created there.
		return uninstall_type_viewer.getUninstallType();

	} // getUninstallType

	/**
	 * Called by the framework to handle the screen when executing in unattended
	 * mode.
	 * 
	 * @return Always true.
	 */
	public boolean handleUnattended() {
		return true;

	} // handleUnattended

	/**
	 * Initialise the screen. Verifies that the property attribute has been set.
	 */
	public void init() throws InstallException {
		// Validate the property
		if (property == null) {
			// Checked up front because every option built in addUninstallType stores the chosen
			// value under this property name.
			throw new AttributeNotSetException(this, "property");

		}
	} // init

	/**
	 * Sets the name of the application being installed.
	 * 
	 * @param name
	 *            The name of the application being installed.
	 */
	public void setApplication(String name) {
		application_name = name;

	} // setApplication

	/**
	 * Sets the name of the property to be populated with the full name of the
	 * application being uninstalled.
	 * 
	 * @param name
	 *            The name of the property to be populated with the full name of
	 *            the application being installed.
	 */
	public void setPropertyFullName(String name) {
		property_full_name = name;

	} // setPropertyFullName

	/**
	 * Gets the name of the property to be populated with the full name of the
	 * application being uninstalled.
	 * 
	 * @return The name of the property to be populated with the full name of
	 *         the application being installed, null if it has not been set.
	 */
	public String getPropertyFullName() {
		return property_full_name;

	} // getPropertyFullName

	/**
	 * Sets the value of the HSM's installed properties.
	 * 
	 * @param hsms_installed
	 *            The value of the HSM's installed properties.
	 */
	public void setHsms(String hsms_installed) {
		this.hsms_installed = hsms_installed;

	} // setHsms

	/**
	 * Sets the name used to describe the primary application.
	 * 
	 * @param primary_app
	 *            The name used to describe the primary application.
	 */
	public void setPrimary(String primary_app) {
		primary_application = primary_app;

	} // setPrimary

	/**
	 * Sets the property to be populated with the uninstall type.
	 * 
	 * @param property
	 *            The property to be populated with the uninstall type.
	 */
	public void setProperty(String property) {
		this.property = property;

	} // setProperty

	/**
	 * Sets the location of the application registry.
	 * 
	 * @param app_registry
	 *            The location of the application registry.
	 */
	public void setRegistry(String app_registry) {
		registry = app_registry;

	} // setRegistry

	/**
	 * Called by the framework to display the screen. Reads the application
	 * registry and populates the uninstall options.
	 */
	public void show() throws InstallException {
		// Must run before the texts and options below, because they use the names and definition
		// that this call fills in.
		readRegistry();

		setTitle(Messages.getString("UninstallTypeScreen.Title"));
		setMessage(Messages.getString("UninstallTypeScreen.Message", full_application_name));

		description.setText(Messages.getString("UninstallTypeScreen.Description", long_application_name));

		// Add uninstall options
		addUninstallTypes();

		// Restore selection if appropriate
		if (selection != null) {
			// Runs after the options have been rebuilt, so the old selection is put back into a
			// fresh list.
			uninstall_type_viewer.setUninstallType(selection);

		} // if

	} // show

	/**
	 * Used to add a single uninstall type definition to the screen viewer.
	 */
	protected void addUninstallType(String uninstall_name, UninstallType uninstall_type) {
		// Every option gets its own property that records its type name, such as "UNINSTALL",
		// under the configured property.
		Property property = new Property();

		property.setName(getProperty());
		property.setValue(uninstall_name);

		uninstall_type.addProperty(property);

		uninstall_type_viewer.add(uninstall_type);

	} // addUninstallType

	/**
	 * Used to add the uninstall types to the screen viewer.
	 */
	protected void addUninstallTypes() {
		
		// First remove all of the existing uninstall type definitions
		uninstall_type_viewer.clear();

		if (isPrimaryApplication()) {
			UninstallType uninstall_type = null;

			// UNINSTALL
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.Realtime.Uninstall.Name"));
			uninstall_type.setDescription(Messages.getString("UninstallTypeScreen.Realtime.Uninstall.Desc"));

			// This full name property object is reused by the rollback and unpatch options below,
			// so all three options share one instance.
			Property property = new Property();

			property.setName(getPropertyFullName());
			property.setValue(full_application_name);

			uninstall_type.addProperty(property);

			addUninstallType("UNINSTALL", uninstall_type);
			
			
			// UNINSTALL_HSM
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.Hsm.Uninstall.Name"));
			uninstall_type.setDescription(Messages.getString("UninstallTypeScreen.Hsm.Uninstall.Desc"));
			// Disabled unless the hsms attribute expands to "true", ignoring case; a null or any
			// other value keeps it off.
			uninstall_type.setEnabled("false");

			if (Boolean.valueOf(getHsms())) {
				uninstall_type.setEnabled("true");

			} // if

			addUninstallType("UNINSTALL_HSM", uninstall_type);

			// ROLLBACK
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.Realtime.Rollback.Unsupported.Name",
					getPrimary()));
			uninstall_type.setDescription(Messages
					.getString("UninstallTypeScreen.Realtime.Rollback.Desc", getPrimary()));

			uninstall_type.addProperty(property);
			uninstall_type.setEnabled("false");

			// Relies on readRegistry having set application_defn; rollback can only be offered
			// when a previous version is recorded.
			String previous_version = application_defn.getPreviousVersion();

			if (previous_version != null) {
				uninstall_type.setName(Messages.getString(
						"UninstallTypeScreen.Realtime.Rollback.Supported.Name", previous_version));
				uninstall_type.setEnabled("true");

			} // if

			addUninstallType("ROLLBACK", uninstall_type);

			// UNINSTALL_PATCH
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.Realtime.Unpatch.Name"));
			uninstall_type.setDescription(Messages.getString("UninstallTypeScreen.Realtime.Unpatch.Desc",
					getPrimary()));

			uninstall_type.addProperty(property);
			uninstall_type.setEnabled("false");

			// Unpatching is enabled only when at least one patch is recorded for the application.
			if (application_defn.getPatches().size() > 0) {
				uninstall_type.setEnabled("true");

			} // if

			addUninstallType("UNINSTALL_PATCH", uninstall_type);

		} // if
		else {
			UninstallType uninstall_type = null;

			// UNINSTALL
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.App.Uninstall.Name",
					application_description));

			uninstall_type.setDescription(Messages.getString("UninstallTypeScreen.App.Uninstall.Desc",
					application_description));
			// Options for a non-primary application carry no full name property; only the type
			// name is stored.
			addUninstallType("UNINSTALL", uninstall_type);

			// ROLLBACK
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.App.Rollback.Unsupported.Name",
					application_description));
			uninstall_type.setDescription(Messages.getString("UninstallTypeScreen.App.Rollback.Desc",
					application_description));
			uninstall_type.setEnabled("false");

			String previous_version = application_defn.getPreviousVersion();

			if (previous_version != null) {
				uninstall_type.setName(Messages.getString("UninstallTypeScreen.App.Rollback.Supported.Name",
						application_description + " " + getShortVersion(previous_version)));
				uninstall_type.setEnabled("true");

			} // if

			addUninstallType("ROLLBACK", uninstall_type);

			// UNINSTALL_PATCH
			uninstall_type = new UninstallType();

			uninstall_type.setName(Messages.getString("UninstallTypeScreen.App.Unpatch.Name"));
			uninstall_type.setDescription(Messages.getString("UninstallTypeScreen.App.Unpatch.Desc",
					application_description));
			uninstall_type.setEnabled("false");

			if (application_defn.getPatches().size() > 0) {
				uninstall_type.setEnabled("true");

			} // if

			addUninstallType("UNINSTALL_PATCH", uninstall_type);

		} // else

		// Redraws once after all four options have been added, instead of once per option.
		uninstall_type_viewer.refresh();

	} // addUninstallTypes

	/**
	 * Returns a fully qualified application name given an application
	 * definition.
	 * 
	 * @param application_defn
	 *            The application defintion.
	 * @return A fully qualified application name.
	 */
	protected String constructFullPrimaryApplicationName(ApplicationRegistry.ApplicationDefn application_defn) {
		String friendly_name = application_defn.getDescription();
		String version = application_defn.getVersion();
		String install_type = application_defn.getInstallType();
		String edition = application_defn.getEdition();

		// For example, description "Realtime Framework", version "2.1", edition "Ultimate" and
		// install type "Release" give "Realtime Framework 2.1 Ultimate Edition (Release)"; any
		// null part is left out along with its separator.
		String full_application_name = ((friendly_name != null) ? friendly_name : application_defn.getName())
				+ ((version != null) ? " " + version : "") + ((edition != null) ? " " + edition + " Edition" : "")
				+ ((install_type != null) ? " (" + install_type + ")" : "");

		return full_application_name;

	} // constructFullPrimaryApplicationName

	/**
	 * Returns the short version of for the file version as established by the
	 * framework.
	 * 
	 * @param version
	 *            The full version.
	 * @return The short version.
	 */
	protected String getShortVersion(String version) {
		// Builds the form "v<major>.<minor>.<service pack>" from the full version string.
		return "v" + ApplicationHelper.getInstance().getMajorVersion(version) + "."
				+ ApplicationHelper.getInstance().getMinorVersion(version) + "."
				+ ApplicationHelper.getInstance().getServicePackVersion(version);

	} // getShortVersion

	/**
	 * Used to determine if the application name matches the name of the primary
	 * application.
	 * 
	 * @return True if the application matches the name of the primary
	 *         application.
	 */
	protected boolean isPrimaryApplication() {
		// With no application attribute the screen treats the target as the primary application,
		// which matches the fallback in readRegistry.
		if (getApplication() == null) {
			return true;

		} // if

		// Matching ignores case, and the primary name can itself hold property references.
		return getPrimary().equalsIgnoreCase(getApplication());

	} // isPrimaryApplication

	/**
	 * Used to load and read the application registry for the application being
	 * installed and updates appropriate fields.
	 */
	protected void readRegistry() {
		ApplicationRegistry application_registry = new ApplicationRegistry();

		try {
			application_registry.load(new FileInputStream(normalizeFile(getRegistry())));

		} // try
		catch (Exception e) {
			throw new InstallException("Unable to load the application registry.", 1);

		} // catch

		String application_name = getApplication();

		if (application_name == null) {
			// Falls back to the primary name so the registry lookup always has a key.
			application_name = getPrimary();

		} // if

		ApplicationRegistry.ApplicationDefn application_defn = application_registry
				.getApplicationDefn(application_name);

		if (application_defn == null) {
			throw new InstallException("Unable to load the application \"" + application_name
					+ "\" from the application registry.", 1);

		} // if

		String name = application_defn.getName();

		String friendly_name = application_defn.getDescription();

		if (friendly_name != null) {
			this.application_description = friendly_name;

		} // if
		else {
			this.application_description = name;

		} // else

		String version = application_defn.getVersion();
		String install_type = application_defn.getInstallType();
		String edition = application_defn.getEdition();

		if (isPrimaryApplication()) {
			this.full_application_name = constructFullPrimaryApplicationName(application_defn);

			// Unlike the full name, this uses the short version and leaves out the install type.
			this.long_application_name = ((friendly_name != null) ? friendly_name : name)
					+ ((version != null) ? " " + getShortVersion(version) : "")
					+ ((edition != null) ? " " + edition + " Edition" : "");

		} // if
		else {

			// Non-primary names leave out the edition, which the primary name includes.
			this.full_application_name = ((friendly_name != null) ? friendly_name : name)
					+ ((version != null) ? " " + version : "") + ((install_type != null) ? " (" + install_type + ")" : "");

			this.long_application_name = ((friendly_name != null) ? friendly_name : name)
					+ ((version != null) ? " " + getShortVersion(version) : "");

		} // else

		// Stored last so the field is updated only after the lookup and every name have been
		// worked out.
		this.application_defn = application_defn;
		
	} // readRegistry

} // UninstallTypeScreen
