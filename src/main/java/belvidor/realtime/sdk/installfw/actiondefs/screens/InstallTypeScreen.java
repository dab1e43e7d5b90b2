/*
 * Lets the user, or an unattended run, pick one install type and writes that choice into project
 * properties. Types are registered through addInstallType and copied into the viewer when
 * createContent runs. init requires the target property name, and show preselects the viewer from
 * that property's current value. complete writes the selected type's name and then each of that
 * type's own properties. executeUnattended does the same work, but takes the type from the preset
 * property value and matches it case-insensitively against the registered types.
 */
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
import belvidor.realtime.sdk.installfw.typedefs.InstallType;
import belvidor.realtime.sdk.installfw.typedefs.Property;
import belvidor.realtime.sdk.installfw.ui.viewers.installtype.InstallTypeViewer;

public class InstallTypeScreen extends AScreen {
   /**
    * Project property that receives the chosen type's name; it is also read as the preset. init
    * throws if it is still null.
    */
   private String property = null;
   /**
    * Filled by addInstallType. Only the types added before createContent runs reach the viewer.
    */
   private List<InstallType> install_types = new ArrayList<InstallType>();
   private InstallTypeViewer install_type_viewer = null;
   /**
    * Makes show apply the preset property only on its first call, so a later show does not
    * overwrite what the user picked.
    */
   private boolean shown = false;

   public void addInstallType(InstallType install_type) {
      install_types.add(install_type);
   }

   @Override
   public boolean complete() {
      // The selection is read from the viewer, so complete needs createContent to have run first.
      // The type's own properties are written after its name, so a type property named like the
      // target property would replace the name.
      InstallType install_type = getInstallType();
      getProject().setProperty(property, install_type.getName());

      Iterator<Property> iterator = install_type.getProperties().iterator();
      while (iterator.hasNext()) {
         Property property = iterator.next();
         getProject().setProperty(property.getName(), property.getValue());
      }

      return true;
   }

   @Override
   public Control createContent(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      composite.setFont(parent.getFont());
      
      initializeDialogUnits(parent);
      
      GridLayout grid_layout = new GridLayout();
      grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
      grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
      grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
      grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
      composite.setLayout(grid_layout);
      composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
      
      Label description = new Label(composite, SWT.NONE);
      description.setText("Select one of the installation types listed below:");
      description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
      
      install_type_viewer = new InstallTypeViewer(composite, SWT.NONE);
      install_type_viewer.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
      
      Iterator<InstallType> install_type_iter = install_types.iterator();
      while (install_type_iter.hasNext())
         install_type_viewer.add(install_type_iter.next());
      install_type_viewer.refresh();

      return composite;
   }

   public InstallType getInstallType() {
      return install_type_viewer.getInstallType();
   }

   public String getProperty() {
      return property;
   }
   
   @Override
   public boolean handleUnattended() {
      return true;
   }

   @Override
   public boolean executeUnattended() {
      // Unattended runs take their choice from the property value that is already set. With no
      // value there is nothing to match, so the run fails at once.
      String install_type = getProject().getProperty(property);
      if (install_type == null)
         throw new InstallException("Install type expected but not set.", 0);

      Iterator<InstallType> install_type_iter = install_types.iterator();
      while (install_type_iter.hasNext()) {
         InstallType current = install_type_iter.next();
         // The match ignores case, so a preset of "custom" selects a type named "Custom". The next
         // line then stores the registered spelling "Custom".
         if (current.getName().equalsIgnoreCase(install_type)) {
            getProject().setProperty(property, current.getName());

            Iterator<Property> iterator = current.getProperties().iterator();
            while (iterator.hasNext()) {
               Property property = iterator.next();
               getProject().setProperty(property.getName(), property.getValue());
            }

            return true;
         }
      }

      // Reached when no registered type matches, including when no types were added at all.
      throw new InstallException("Invalid install type \"" + install_type + "\".", 0);
   }

   @Override
   public void init() throws InstallException {
      if (property == null)
         throw new AttributeNotSetException(this, "property");

      setTitle(Messages.getString("InstallTypeScreen.Title"));
      setMessage(Messages.getString("InstallTypeScreen.Message", getProject().getName()));
   }

   public void setProperty(String property) {
      this.property = property;
   }

   @Override
   public void show() throws InstallException {
      if (shown)
         return;
      
      // install_type_viewer is assigned only in createContent, so this line needs the content to
      // exist before the first show.
      install_type_viewer.setInstallType(getProject().getProperty(property));

      shown = true;
   }
}
