/*
 * Collects the path of a license file, checks it with LicenseHelper against a public key, and
 * stores the path and a PCI enforcement flag in project properties. createContent builds a
 * description, a non-editable path field with a browse button, and a second description.
 * initDefaults then prefills the field. complete validates the chosen file interactively, while
 * executeUnattended resolves the path from the property or from the default under belvidor.dir. An
 * expiry-pending license only produces a warning and still succeeds; other failures return false.
 * The read-only flag disables browsing, tints the field, blanks the description, and selects a
 * different message.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.XLicenseExpiryPending;
import belvidor.realtime.sdk.env.XLicenseFailure;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.LicenseHelper;
import belvidor.realtime.sdk.installfw.helpers.PropertyHelper;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;

public class LicenseScreen extends AScreen {
   /**
    * Project property that receives the license path. It is also read as the preset value, and
    * init throws if it is null.
    */
   private String property = null;
   /**
    * May hold ${...} tokens, which getPublicKey expands.
    */
   private String public_key = null;
   private boolean read_only = false;
   private Text location_field = null;
   /**
    * Package-private and rewritten by show. It refers only to the label built in
    * createDescriptionLabel, because createLocationDescriptionLabel uses a local variable with the
    * same name.
    */
   Label description_label = null;
   private Button browse_button = null;
   /**
    * Set to "true" or "false" through Boolean.toString.
    */
   private static final String PROPERTY_LICENSE_ENFORCES_PCI_DSS = "rtfw.license.enforces.pci_dss";

   @Override
   public boolean complete() {
      String license_file = getLocationFile();
      try {
         // The PCI flag is written before isLicenseValid runs, so the flag is set even when
         // validation then throws.
         boolean enforcing_license = LicenseHelper.getInstance().doesLicenseEnforcePCICompliance(license_file, getPublicKey());
         getProject().setProperty(PROPERTY_LICENSE_ENFORCES_PCI_DSS, Boolean.toString(enforcing_license));
         LicenseHelper.getInstance().isLicenseValid(license_file, getPublicKey());
      } catch (XLicenseExpiryPending e) {
         Status status = new Status(this, null, e.getMessage(), 2, e);
         ErrorDialog.openError(getWizardPage().getShell(), "License File Validation Warning", null, status, true);
         getProject().reportException(new InstallException(new Status(this, null, e.getMessage(), 2)), false, false);
      } catch (XLicenseFailure e) {
         Status status = new Status(this, null, e.getMessage(), 1, e);
         ErrorDialog.openError(getWizardPage().getShell(), "License File Validation Error", null, status, true);
         getProject().log(status);
         return false;
      }

      // Reached only for a valid license or one whose expiry is pending.
      getProject().setProperty(property, license_file);

      return true;
   }

   @Override
   public Control createContent(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setFont(parent.getFont());

      initializeDialogUnits(parent);

      // Three columns hold the label, the field and the button. The descriptions and spacers span
      // all three.
      GridLayout grid_layout = new GridLayout(3, false);
      grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
      grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
      grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
      grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
      composite.setLayout(grid_layout);
      composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

      createLocationDescriptionLabel(composite);
      createLocationField(composite);
      createDescriptionLabel(composite);

      // Runs after createLocationField, because initDefaults writes into location_field.
      initDefaults();

      return composite;
   }

   @Override
   public void init() throws InstallException {
      if (property == null)
         throw new AttributeNotSetException(this, "property");
      // Default key path keeps the ${belvidor.dir} token unexpanded; getPublicKey resolves it
      // through replaceProperties on each call.
      if (public_key == null)
         public_key = Shell.joinPaths("${belvidor.dir}", "realtime", "license", "belvidor_license_public.ks");

      setTitle(Messages.getString("LicenseScreen.Title"));
      // The project name and version are joined with a space into the message argument. read_only
      // picks the alternate message key.
      setMessage(Messages.getString((read_only ? "LicenseScreen.Message.ReadOnly" : "LicenseScreen.Message"), getProject().getName() + " " + getProject().getVersion()));
   }

   /**
    * A preset property value wins; otherwise the default belvidor.lic under belvidor.dir is
    * used; if neither exists the field stays empty.
    */
   protected void initDefaults() {
      // A preset value is turned into an absolute path through normalizeFile. The default path
      // built below is used as-is.
      String lic_file = getProject().getProperty(property);
      if (lic_file != null)
         location_field.setText(normalizeFile(lic_file).getAbsolutePath());
      else {
         String belvidor_dir = getProject().getProperty("belvidor.dir");
         if (belvidor_dir != null)
            location_field.setText(Shell.joinPaths(belvidor_dir, "realtime", "license", "belvidor.lic"));
      }
   }

   public void setPublicKey(String public_key) {
      this.public_key = public_key;
   }

   public void setProperty(String property) {
      this.property = property;
   }

   public void setReadOnly(boolean read_only) {
      this.read_only = read_only;
   }

   public String getPublicKey() {
      if (public_key == null)
         return null;
      // Tokens are expanded on each call, so later changes to belvidor.dir are picked up.
      return replaceProperties(public_key);
   }

   /**
    * Refreshes the description on every show so that getLicenseDir reflects the current
    * belvidor.dir value.
    */
   @Override
   public void show() {
      if (read_only)
         description_label.setText("");
      else
         description_label.setText(Messages.getString("LicenseScreen.Description", getLicenseDir()));
   }

   @Override
   public boolean handleUnattended() {
      return true;
   }

   @Override
   public boolean executeUnattended() {
      LicenseHelper license_helper = LicenseHelper.getInstance();

      try {
         // Uses the same fallback as initDefaults: the preset property first, then belvidor.lic
         // under belvidor.dir.
         String license_file = getProject().getProperty(property);
         if (license_file == null) {
            String belvidor_dir = getProject().getProperty("belvidor.dir");
            if (belvidor_dir != null)
               license_file = Shell.joinPaths(belvidor_dir, "realtime", "license", "belvidor.lic");
         }
         license_file = replaceProperties(license_file);
         // If the expanded value still contains a property reference, the location counts as not
         // set explicitly. It is reported and the run fails.
         if (PropertyHelper.getInstance(getProject()).containsProperty(license_file)) {
            Status status = new Status(this, null, "License file location install property \"" + property + "\" has not been set to an explicit value.", 0);
            getProject().reportException(new InstallException(status));
            return false;
         }
         // Only after expansion is the path made absolute, and this absolute path is what the
         // license checks use.
         license_file = normalizeFile(license_file).getAbsolutePath();
         String public_key = getPublicKey();

         boolean enforcing_license = license_helper.doesLicenseEnforcePCICompliance(license_file, public_key);
         getProject().setProperty(PROPERTY_LICENSE_ENFORCES_PCI_DSS, Boolean.toString(enforcing_license));

         license_helper.isLicenseValid(license_file, public_key);
      } catch (XLicenseExpiryPending e) {
         Status status = new Status(this, null, e.getMessage(), 2, e);
         getProject().reportException(new InstallException(status));
      } catch (Exception e) {
         Status status = new Status(this, null, e.getMessage(), 0, e);
         getProject().reportException(new InstallException(status));
         return false;
      }

      return true;
   }

   protected void createLocationField(Composite parent) {
      Label location_label = new Label(parent, SWT.NONE);
      location_label.setText("Location:");
      location_label.setFont(parent.getFont());

      // Both branches create the same Text. Read-only mode differs only in the error background
      // colour.
      if (read_only) {
         location_field = new Text(parent, SWT.BORDER);
         location_field.setBackground(JFaceColors.getErrorBackground(Display.getDefault()));
      } else
         location_field = new Text(parent, SWT.BORDER);
      // The field is never editable, so only the browse dialog and initDefaults change its text.
      location_field.setEditable(false);
      location_field.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      location_field.setFont(parent.getFont());

      browse_button = new Button(parent, SWT.PUSH);
      browse_button.setEnabled(!read_only);
      browse_button.setText("B&rowse...");
      browse_button.setFont(parent.getFont());
      // The button gets a 90-pixel width hint; -1 keeps the default height.
      browse_button.setLayoutData(new GridData(90, -1));
      // A selection and a default selection both open the file dialog.
      browse_button.addSelectionListener(new SelectionListener() {
         @Override
         public void widgetDefaultSelected(SelectionEvent event) {
            handleBrowseButtonPressed();
         }

         @Override
         public void widgetSelected(SelectionEvent event) {
            handleBrowseButtonPressed();
         }
      });

      createSpacer(parent);
   }

   protected void createLocationDescriptionLabel(Composite parent) {
      // A local label that shadows the field, so show never updates it.
      Label description_label = new Label(parent, SWT.WRAP);
      description_label.setFont(parent.getFont());
      description_label.setText(Messages.getString("LicenseScreen.Location.Description", getProject().getName()));
      description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));

      createSpacer(parent);
   }

   protected void createDescriptionLabel(Composite parent) {
      description_label = new Label(parent, SWT.WRAP);
      description_label.setFont(parent.getFont());
      if (read_only)
         description_label.setText("");
      else
         description_label.setText(Messages.getString("LicenseScreen.Description", getLicenseDir()));
      description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1));
   }

   protected void createSpacer(Composite parent) {
      Composite spacer = new Composite(parent, SWT.NONE);
      GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1);
      // Adds a 10-pixel vertical gap across all three columns.
      grid_data.heightHint = 10;
      spacer.setLayoutData(grid_data);
   }

   protected String getLocationFile() {
      // Before createContent the field does not exist, so an empty path is returned.
      if (location_field == null)
         return "";
      return location_field.getText().trim();
   }

   private String getLicenseDir() {
      String belvidor_dir = getProject().getProperty("belvidor.dir");
      // With belvidor.dir unset, the license directory is built from an empty base path.
      if (belvidor_dir == null)
         belvidor_dir = "";

      String license_dir = Shell.joinPaths(belvidor_dir, "realtime", "license");

      return license_dir;
   }

   protected void handleBrowseButtonPressed() {
      FileDialog dialog = new FileDialog(location_field.getShell());

      String location_file = getLocationFile();
      // The dialog starts at the current path only when that path is non-empty and exists as a
      // file.
      if (location_file.length() > 0 && FileHelper.getInstance().doesFileExist(new File(location_file)))
         dialog.setFilterPath(new Path(location_file).toOSString());

      String selected_file = dialog.open();
      // A cancelled dialog returns null, which leaves the current path unchanged.
      if (selected_file != null)
         location_field.setText(selected_file);
   }
}
