/*
 * Shows a window for picking a patch archive directory, listing installed applications and the
 * patches that apply to them, saving that list and installing it; executeUnattended does the same
 * work without widgets. The directory and the filter-file switch are kept as project properties.
 * refresh reads them, collects *.filter files, hands them to PatchInstaller, reloads applications
 * and available patches, and feeds both table viewers. Installing clears the results and interrupt
 * files, runs installPatches on an InstallationThread, and starts a FileTail thread that polls the
 * results file and passes each line to the output pane through syncExec, using output_string under
 * a mutex. init must run before createContents or executeUnattended because it creates
 * patch_installer.
 */
package belvidor.realtime.apps.patchinstaller.screen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.apps.patchinstaller.PatchInstaller;
import belvidor.realtime.apps.patchinstaller.PatchInstaller.Application;
import belvidor.realtime.apps.patchinstaller.PatchInstaller.AvailablePatch;
import belvidor.realtime.apps.patchinstaller.PatchInstaller.ILogger;
import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.actiondefs.screens.Messages;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.ImageHelper;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

/**
 * Patch Installation Screen.
 */
public class PatchInstallationScreen extends ApplicationWindow
{
   /**
    * Creates a patch installation screen
    */
   public PatchInstallationScreen(AAction aParentAction) 
   {
      // The window has no parent shell; the menu bar and shell style are set here, in the
      // constructor, before the shell exists, and only in graphical mode.
      super(null);
      // Must be assigned before the mode check, because getProject delegates to this action.
      parent_action = aParentAction;
      if (getProject().getMode() == Project.InstallMode.GRAPHICAL)
      {
         addMenuBar();
         setShellStyle(225);
      } 
   }

   /**
    * Every property this screen reads or writes (patches.dir, use.filter.files, patches.preview)
    * goes through the parent action's project.
    */
   public Project getProject()
   {
      return parent_action.getProject();
   }

   public void init()
   {
      // is_silent gates every write to the status and output panes and every dialog raised from
      // refresh paths, so it must be set before any refresh.
      is_silent     = (getProject().getMode() == Project.InstallMode.SILENT);      
      // patch_installer is dereferenced by refresh, close, install and executeUnattended, so none
      // of them may run before this line.
      patch_installer = new PatchInstaller(new PatchInstallerLogger());
      // getPatchesDir throws a RuntimeException here when patches.dir is unset and the platform is
      // not Windows, Linux or AIX.
      getProject().log(parent_action, "Initial patches directory is " + getPatchesDir(), 3);
   }

   /**
    * The parent grid has two columns, so creation order sets placement: Applications goes to
    * column 1 row 1, Output Details to column 2 spanning rows 1-3, the location group to row 2,
    * Applicable Patches to row 3, and Exit spans both columns in row 4.
    */
   public Control createContents(Composite parent)
   {
      getShell().setText(TITLE);
      getShell().setImages(new Image[]{ImageHelper.getInstance().getImage("IMG_DLG_ICON_16"), ImageHelper.getInstance().getImage("IMG_DLG_ICON_32")});

      Composite composite = new Composite(parent, SWT.NONE);
      composite.setFont(parent.getFont());
      GridLayout grid_layout = new GridLayout();
      grid_layout.numColumns = 2;
      grid_layout.marginLeft = 10;
      grid_layout.marginRight = 10;
      grid_layout.makeColumnsEqualWidth = false;
      composite.setLayout(grid_layout);

      GridData grid_data = new GridData();
      composite.setLayoutData(grid_data);

      // Adds the Help menu to the menu bar that the constructor creates only in graphical mode.
      createMenu();
      createApplicationDetailsGroup(composite);
      createOutputDetailsGroup(composite);
      createLocationGroup(composite);
      createPatchFileDetailsGroup(composite);

      createExitButton(composite);

      // Runs last because it fills both viewers and toggles the buttons, all of which must already
      // exist; createLocationGroup has also stored use.filter.files by now.
      refresh();
      return composite;
   }

   //===========================================================================
   private void createMenu()
   {
      // Relies on the menu bar manager set up by addMenuBar in the constructor.
      Menu menu = getMenuBarManager().getMenu();

      MenuItem help_item = new MenuItem(menu, SWT.CASCADE);
      help_item.setText("&Help");
      Menu help_menu = new Menu(menu);
      help_item.setMenu(help_menu);

      MenuItem about_item = new MenuItem(help_menu, SWT.PUSH);
      about_item.setText("&About");
      // Both default selection and plain selection route to the same handler; every button and
      // menu item on this screen follows that pattern.
      about_item.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            handleAboutMenuItemPressed();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            handleAboutMenuItemPressed();
         } 
      });
   }

   /**
    * The upper pane shows which filter files were used, the lower pane shows results-file lines
    * during an install, and the progress bar stays hidden until install starts.
    */
   private void createOutputDetailsGroup(Composite aParent)
   {
      Group output_details_group = new Group(aParent, SWT.NONE);
      output_details_group.setText("Output Details");
      output_details_group.setFont(aParent.getFont());
      GridData grid_data = new GridData();
      grid_data.horizontalAlignment = GridData.FILL;
      grid_data.verticalAlignment = GridData.FILL;
      grid_data.grabExcessHorizontalSpace = true;
      // Spanning three rows lets this group sit beside the Applications, location and patch groups
      // in the left column.
      grid_data.verticalSpan = 3;
      output_details_group.setLayoutData(grid_data);
      GridLayout grid_layout = new GridLayout(1, false);
      output_details_group.setLayout(grid_layout);

      // Fixed hint of 150 pixels high; unlike the output pane it does not grab extra vertical
      // space.
      status_text = new StyledText(output_details_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
      GridData spec = new GridData(); 
      spec.widthHint = 200;
      spec.heightHint = 150;
      spec.horizontalAlignment = GridData.FILL;
      spec.grabExcessHorizontalSpace = true;
      spec.verticalAlignment = GridData.FILL;
      status_text.setLayoutData(spec);
      status_text.setEnabled(true);

      Label progress_label = new Label(output_details_group, SWT.NONE);
      progress_label.setText("Installation progress:");
      progress_label.setFont(output_details_group.getFont());

      output_text = new StyledText(output_details_group, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
      spec = new GridData(); 
      spec.widthHint = 400;       
      spec.horizontalAlignment = GridData.FILL;
      spec.grabExcessHorizontalSpace = true;
      spec.verticalAlignment = GridData.FILL;
      // This pane takes the leftover height in the group, so it grows with the window.
      spec.grabExcessVerticalSpace = true;
      output_text.setLayoutData(spec);
      output_text.setEnabled(true);

      // Indeterminate style means no progress values are ever set; install shows it and
      // LogInstallationMessages hides it.
      progress_bar = new ProgressBar(output_details_group, SWT.HORIZONTAL | SWT.INDETERMINATE);
      GridData p_grid_data = new GridData();
      p_grid_data.grabExcessHorizontalSpace = true;
      p_grid_data.horizontalAlignment = GridData.FILL;
      progress_bar.setLayoutData(p_grid_data);
      progress_bar.setVisible(false);
   }

   private void createApplicationDetailsGroup(Composite aParent)
   {
      Group application_details_group = new Group(aParent, SWT.NONE);
      application_details_group.setText("Applications");
      application_details_group.setFont(aParent.getFont());

      GridData grid_data = new GridData();
      grid_data.minimumHeight = 150;
      grid_data.grabExcessVerticalSpace = true;
      application_details_group.setLayoutData(grid_data);

      GridLayout grid_layout = new GridLayout(1, false);
      application_details_group.setLayout(grid_layout);

      createApplicationDetailsTable(application_details_group);
   }

   /**
    * The four columns match indices 0 to 3 in ApplicationDetailsTableLabelProvider, so adding or
    * reordering a column needs a matching case there.
    */
   private void createApplicationDetailsTable(Composite aParent)
   {
      Table table_list = new Table(aParent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);

      //
      // Column 1: Name
      // ==============
      TableColumn column = new TableColumn(table_list, SWT.LEFT, 0);
      column.setText("Name");
      column.setWidth(130);

      //
      // Column 2: Version
      // =================
      column = new TableColumn(table_list, SWT.LEFT, 1);
      column.setText("Version");
      column.setWidth(130);

      //
      // Column 3: Last Patch Installed
      // ==============================
      column = new TableColumn(table_list, SWT.LEFT, 2);
      column.setText("Last patch installed");
      column.setAlignment(SWT.CENTER);
      column.setWidth(110);

      //
      // Column 4: Patches to Install
      // ============================
      column = new TableColumn(table_list, SWT.LEFT, 3);
      column.setText("Patches to install");
      column.setAlignment(SWT.CENTER);
      column.setWidth(105);

      table_list.setFont(aParent.getFont());
      table_list.setLinesVisible(true);
      table_list.setHeaderVisible(true);
      table_list.setLayoutData(new GridData(GridData.FILL_BOTH));
      table_list.setVisible(true);

      // Input is the Object[] that refresh builds from the installer's installed-applications map
      // values, which ArrayContentProvider accepts directly.
      application_table_viewer = new TableViewer(table_list);
      application_table_viewer.setContentProvider(new ArrayContentProvider());
      application_table_viewer.setLabelProvider(new ApplicationDetailsTableLabelProvider());
   }

   /**
    * A three-column grid: the patch table spans the whole first row, then Refresh, Install and
    * Save Patch List fill the second row.
    */
   private void createPatchFileDetailsGroup(Composite aParent)
   {
      Group patch_file_details_group = new Group(aParent, SWT.NONE);
      patch_file_details_group.setText("Applicable Patches");
      patch_file_details_group.setFont(aParent.getFont());

      GridData grid_data = new GridData();
      grid_data.grabExcessVerticalSpace = true;
      grid_data.minimumHeight = 250;
      patch_file_details_group.setLayoutData(grid_data);

      GridLayout grid_layout = new GridLayout(3, false);
      patch_file_details_group.setLayout(grid_layout);

      // Built before the buttons so that its horizontalSpan of 3 puts it on its own row above
      // them.
      createPatchFileDetailsTable(patch_file_details_group);

      refresh_button = new Button(patch_file_details_group, SWT.PUSH);
      refresh_button.setText("&Refresh");
      refresh_button.setFont(patch_file_details_group.getFont());
      refresh_button.setLayoutData(new GridData(BUTTON_WIDTH, -1));
      refresh_button.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            handleRefreshButtonPressed();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            handleRefreshButtonPressed();
         } 
      });
      refresh_button.setEnabled(true);

      install_button = new Button(patch_file_details_group, SWT.PUSH);
      install_button.setText("&Install");
      install_button.setFont(patch_file_details_group.getFont());
      install_button.setLayoutData(new GridData(BUTTON_WIDTH, -1));
      install_button.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            handleInstallButtonPressed();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            handleInstallButtonPressed();
         } 
      });
      install_button.setEnabled(true);

      write_patches_button = new Button(patch_file_details_group, SWT.PUSH);
      write_patches_button.setText("&Save Patch List");
      write_patches_button.setFont(patch_file_details_group.getFont());
      write_patches_button.setLayoutData(new GridData(BUTTON_WIDTH, -1));
      write_patches_button.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            handleWritePatchesButtonPressed();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            handleWritePatchesButtonPressed();
         } 
      });
   write_patches_button.setEnabled(true);   
   }

   /**
    * One non-resizable Filename column; the viewer input is the List from getPatchesToInstall.
    */
   private void createPatchFileDetailsTable(Composite aParent)
   {
      Table patches_table = new Table(aParent, SWT.BORDER | SWT.MULTI);

      // Filename
      TableColumn column_filename = new TableColumn(patches_table, SWT.LEFT, 0);
      column_filename.setText("Filename");
      column_filename.setWidth(475);
      column_filename.setResizable(false);

      patches_table.setFont(aParent.getFont());
      patches_table.setLinesVisible(false);
      patches_table.setHeaderVisible(true);
      GridData grid_data10 = new GridData();
      grid_data10.grabExcessHorizontalSpace = true;
      grid_data10.horizontalSpan = 3;
      grid_data10.grabExcessVerticalSpace = true;
      grid_data10.minimumHeight = 200;
      patches_table.setLayoutData(grid_data10);
      patches_table.setVisible(true);

      patches_table_viewer = new TableViewer(patches_table);
      // A custom content provider is used because the input is a List rather than an array.
      patches_table_viewer.setContentProvider(new PatchFileDetailsTableArrayContentProvider());
      patches_table_viewer.setLabelProvider(new PatchFileDetailsTableLabelProvider());
   }

   /**
    * Location row: label, editable path field and Browse button, with the filter-file checkbox on
    * a second row spanning all three columns.
    */
   private void createLocationGroup(Composite aParent)
   {
      Group location_group = new Group(aParent, SWT.NONE);
      location_group.setText("Patch Archive Directory");
      location_group.setFont(aParent.getFont());

      GridData grid_data = new GridData();
      grid_data.horizontalAlignment = GridData.FILL;
      location_group.setLayoutData(grid_data);

      GridLayout grid_layout = new GridLayout(3, false);
      location_group.setLayout(grid_layout);

      Label location_label = new Label(location_group, SWT.NONE);
      location_label.setText("Location:");
      location_label.setFont(location_group.getFont());

      location_field = new Text(location_group, SWT.BORDER);
      location_field.setEditable(true);
      location_field.setLayoutData(new GridData(GridData.FILL_BOTH));
      location_field.setFont(location_group.getFont());
      location_field.setFocus();
      // Leaving the field validates and stores the typed path; e.g. a nonexistent path makes
      // setPatchesDir return false and show an error, and the tables keep their old contents.
      location_field.addFocusListener(new FocusListener()
      {
         public void focusLost(FocusEvent aEvent)
         {
            if (setPatchesDir(getLocationDir()))
            {
               refresh();
            }
         }
         public void focusGained(FocusEvent aEvent) {}
      });
      // Seeds the field with patches.dir, or with the platform default when that property is
      // unset.
      if (getPatchesDir() != null)
      {
         location_field.setText(getPatchesDir());
      }
      browse_button = new Button(location_group, SWT.PUSH);
      browse_button.setText("B&rowse...");
      browse_button.setFont(location_group.getFont());
      browse_button.setLayoutData(new GridData(BUTTON_WIDTH, -1));
      browse_button.setFocus();
      browse_button.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            handleBrowseButtonPressed();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            handleBrowseButtonPressed();
         } 
      });

      // Starts checked, so filter files are used unless the user unchecks it.
      use_filter_files_checkbox = new Button(location_group, SWT.CHECK);
      use_filter_files_checkbox.setFont(location_group.getFont());
      use_filter_files_checkbox.setLayoutData(new GridData(SWT.FILL, 1, true, false, 3, 1));
      use_filter_files_checkbox.setSelection(true);
      use_filter_files_checkbox.setText("Use filter files from specified location ?");
      use_filter_files_checkbox.setVisible(true);
      use_filter_files_checkbox.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            // Boolean.toString yields "true" or "false", which shouldUseFilterFiles turns back
            // into a boolean before the refresh rescans.
            setUseFilterFiles(Boolean.toString(use_filter_files_checkbox.getSelection()));
            refresh();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            setUseFilterFiles(Boolean.toString(use_filter_files_checkbox.getSelection()));
            refresh();
         } 
      });      
      // Writes the initial checkbox state to the project so the first refresh in createContents
      // reads it rather than any earlier value.
      setUseFilterFiles(Boolean.toString(use_filter_files_checkbox.getSelection()));
   }

   /**
    * Spans both grid columns and is right-aligned; pressing it goes through
    * handleExitButtonPressed, which interrupts instead of closing while an install runs.
    */
   private void createExitButton(Composite aParent)
   {
      GridData button_grid = new GridData(BUTTON_WIDTH, -1);
      button_grid.horizontalSpan = 2;
      button_grid.horizontalAlignment = SWT.RIGHT;
      exit_button = new Button(aParent, SWT.NONE);
      exit_button.setText("E&xit");
      exit_button.setLayoutData(button_grid);
      exit_button.addSelectionListener(new SelectionListener()
      {
         public void widgetDefaultSelected(SelectionEvent aEvent)
         {
            handleExitButtonPressed();
         }

         public void widgetSelected(SelectionEvent aEvent)
         {
            handleExitButtonPressed();
         } 
      });
   }

   /**
    * Reads patches.preview: if it parses as true, only the applicable-patch list is written;
    * otherwise patches are installed on the calling thread. Failures are only logged, and the
    * method returns true in both branches.
    */
   public boolean executeUnattended()
   {   
      getProject().log("Determining applicable patches ...", 3, 1);
      refreshPatchInstaller();
      String patches_preview = getProject().getProperty("patches.preview");
      // Boolean.parseBoolean treats null or any value other than a case-insensitive "true" as
      // false, so an unset property leads to installation.
      if (Boolean.parseBoolean(patches_preview))
      {   
         try
         {                
            getProject().log( "Saving preview patch list to [" + getPatchListFile() + "].", 3, 1);
            // An IOException here is only logged at severity 1; the unattended run still returns
            // true.
            writePatchList();
         }
         catch (IOException e)
         {            
            getProject().log( "Failed to save preview patch list to [" + getPatchListFile() + "].", 1, 1);
         }
         
      }
      else
      {
         getProject().log( "Installing patches. Results in [" + patch_installer.getResultsFile() + "].", 3, 1);
         // No shell exists in this mode, so the pre-install and result messages fall back to log
         // entries.
         installPatches();
      }      
      return true;
   }

   //===========================================================================

   /**
    * Handles Browse button
    */
   private void handleBrowseButtonPressed()
   {
      // The dialog starts in the current field directory only if that text is non-empty and the
      // path exists; otherwise it opens at its own default.
      DirectoryDialog dialog = new DirectoryDialog(location_field.getShell());
      dialog.setMessage("Choose a patch archive directory.");
      String location_dir = getLocationDir();
      if (location_dir.length() > 0 && FileHelper.getInstance().doesFileExist(new File(location_dir)))
      {
         dialog.setFilterPath(new Path(location_dir).toOSString());
      }
      String selected_dir = dialog.open();
      // A cancelled dialog returns null and leaves the field and properties untouched.
      if (selected_dir != null)
      {
         // The field is updated before validation, so an invalid choice stays visible while the
         // error is shown.
         location_field.setText(selected_dir);
         if (setPatchesDir(selected_dir))
         {
            refresh();
         }
      }
   }

   /**
    * Handles Refresh button
    */
   private void handleRefreshButtonPressed()
   {
      refresh();
   }

   /**
    * Handle Install button
    */
   private void handleInstallButtonPressed()
   {
      install();
   }

   /**
    * Handles Exit button
    */
   private void handleExitButtonPressed()
   {
      // While an install is running, Exit only requests an interruption; the window stays open.
      if (patch_installer.isInProgress()) // patch installation in progress
      {
         interrupt();
      }
      else
      {
         close();
      }
   }

   //===========================================================================
   //===========================================================================
   //===========================================================================

   private void handleAboutMenuItemPressed()
   {
      MessageDialog.openDialog(getShell(), "About", getCopyright(), MessageDialog.NONE, new String[] {IDialogConstants.OK_LABEL});
   }

   /**
    * @see org.eclipse.jface.window.Window#close()
    */
   public boolean close()
   {
      // Closing by any route, including the title bar, is refused during an install: returning
      // false keeps the window open after requesting an interruption.
      if (patch_installer.isInProgress()) // patch installation in progress
      {
         interrupt();
         return false;
      }
      return super.close();
   }

   private void handleWritePatchesButtonPressed()
   {
      try
      {
         // On success the output pane is cleared and replaced with the written file path; on
         // IOException an error dialog is shown and the status is logged.
         writePatchList();
         
         cleanOutputText();
         // The text is stored in the shared buffer first and then appended, the same two-step path
         // FileTail uses.
         updateOutputString("Patch list written to file " + getPatchListFile());
         updateOutputText();
         
      }
      catch (IOException e)
      {
         Status status = new Status(parent_action, "Failed to write patch list file " + getPatchListFile(), e.getMessage(), 1, e);
         ErrorDialog.openError(getShell(), "Failed to write patch list file " + getPatchListFile(), null, status, true);
         getProject().log(status);
      }
   }

   /**
    * Always reports success for unattended handling.
    */
   public boolean handleUnattended()
   {
      return true;
   }
   //===========================================================================
   //===========================================================================
   //===========================================================================

   private void refresh()
   {
      // Reloads the installer state from the current directory and filter setting before either
      // viewer is rebound.
      refreshPatchInstaller();
      application_table_viewer.setInput(patch_installer.getInstalledApplications().values().toArray());
      List<AvailablePatch> patches_to_install = patch_installer.getPatchesToInstall();
      patches_table_viewer.setInput(patches_to_install);
      // Install, Save and Refresh are enabled only when at least one patch applies; e.g. an empty
      // directory gives size 0 and disables Install and Save.
      if (patches_to_install.size() > 0)
      {
         toggleInstallButtons(true);
      }
      else
      {
         toggleInstallButtons(false);
      }
      // Re-enabled after the toggle, so the user can rescan after copying patch files into the
      // directory even when none applied.
      refresh_button.setEnabled(true);
   }

   private void refreshPatchInstaller()
   {
      getProject().log(parent_action, "Refreshing patch installer ...", 3);
      // Read once so that filter parsing and patch loading both use the same directory.
      String patches_dir = getPatchesDir();
      try
      {
         // Filter files are parsed before applications and patches are loaded; on an IOException
         // the error is reported (dialog only when not silent) and loading still continues.
         patch_installer.parseFilterFiles(findFilterFiles(patches_dir));
      }
      catch (IOException e)
      {
         Status status = new Status(parent_action, "Failed to parse patch filter files", "Failed to parse patch filter files.", 1, e);
         if (!is_silent)
         {
            ErrorDialog.openError(getShell(), "Failed to parse patch filter files.", null, status, true);
         }
         getProject().log(status);
      }
      patch_installer.loadInstalledApplications();
      patch_installer.loadAvailablePatches(patches_dir);
   }

   /**
    * Returns false after reporting the failure through LogInstallationMessages, run directly on
    * this thread, which also re-enables the buttons and hides the progress bar.
    */
   private boolean cleanupResultsFile()
   {
      try 
      {         
         patch_installer.cleanupResultsFile();
         return true;
      }
      catch (Exception e)
      {      
         new LogInstallationMessages(e).run();
         return false;
      }
   }
   
   /**
    * Same reporting path as cleanupResultsFile, applied to the interrupt file.
    */
   private boolean cleanupInterruptFile()
   {
      try 
      {         
         patch_installer.cleanupInterruptFile();
         return true;
      }
      catch (Exception e)
      {      
         new LogInstallationMessages(e).run();
         return false;
      }
   }

   /**
    * No-op in silent mode, where the widget may not exist.
    */
   private void cleanOutputText()
   {
      if (is_silent) return;      
      output_text.setText("");
   }
   
   /**
    * Runs on the UI thread: buttons are disabled and the progress bar shown first; if either
    * cleanup fails, LogInstallationMessages restores them and no thread is started.
    */
   private void install()
   {
      toggleInstallButtons(false);
      progress_bar.setVisible(true);
      cleanOutputText();
      // Empties the shared buffer so that the following append adds nothing stale.
      updateOutputString("");
      updateOutputText();
      
      if (!cleanupResultsFile()) return;
      if (!cleanupInterruptFile()) return;      
      
      getProject().log(parent_action, "Patch Installation started ...", 3);
      // Installation and tailing run concurrently: InstallationThread writes the results file
      // while FileTail polls it every 1000 ms.
      new InstallationThread().start();
      file_tail = new FileTail(patch_installer.getResultsFile(), 1000);
      file_tail.start();
   }

   /**
    * Asks the installer to stop after the current patch; a warning (severity 2) is shown if the
    * request succeeds, an error (severity 1) if it throws.
    */
   private void interrupt()
   {
      if (patch_installer != null)
      {
         Status status = null;
   
         try
         {
            patch_installer.interrupt();
            status = new Status(parent_action, "Patch installation in progress", 
                  "A patch installation is currently in progress and cannot be interrupted. " +
                  "No further patches will be installed after the current installation is complete.\n\n" +
                  "Please wait for the current patch installation to complete.", 2);
         }
         catch (Exception e)
         {
            status = new Status(parent_action, "Patch installation in progress", 
                  "A patch installation is currently in progress and cannot be interrupted. " +
                  "An attempt to interrupt the application of further patches has failed due to an exception: " +  e.getMessage(), 1, e);
         }
         ErrorDialog.openError(getShell(), status.getTitle(), status.getMessage(), status, true);
      }
   }

   /**
    * Called from the installation thread; close marks the tail finished so it exits once it
    * reaches the end of the file.
    */
   private void installCompleted()
   {
      if (file_tail != null)
      {
         file_tail.close();
      }

      if (getShell() != null && getShell().getDisplay() != null)
      {
         // refresh touches widgets, so it is run on the UI thread with syncExec; with no shell, as
         // in unattended mode, the refresh is skipped.
         getShell().getDisplay().syncExec(new Runnable()
         {
            public void run()
            {
               refresh();
            }
         });
      }
   }

   /**
    * Runs on InstallationThread in graphical mode and on the caller's thread in unattended mode; a
    * caught exception is logged and passed on, while null means success.
    */
   private void installPatches()
   {
      Exception exception = null;
      try
      {
         preInstallationMessages();
         patch_installer.install();
      }
      catch (Exception e)
      {
         exception = e;
         Status status = new Status(parent_action, "Patch Installation Failed.", e.getMessage(), 1, e);
         getProject().log(status);
      }

      // Result reporting and installCompleted run in both the success and the failure case.
      logPatchInstallationResult(exception);
      installCompleted();
   }

   /**
    * With a display, the result dialogs run on the UI thread via syncExec; otherwise a single log
    * entry is written, severity 3 for success or 1 for failure.
    */
   private void logPatchInstallationResult(Exception aException)
   {
      if (getShell() != null && getShell().getDisplay() != null)
      {
         getShell().getDisplay().syncExec(new LogInstallationMessages(aException));
      }      
      else
      {
         if (aException == null)
         {
            // Successfully installed!
            getProject().log( "Patch installation succeeded. Results in [" + patch_installer.getResultsFile() + "].", 3, 1);
         }
         else
         {
            getProject().log( "Patch installation failed. Results in [" + patch_installer.getResultsFile() + "].", 1, 1);
         }         
      }      
   }
   
   private void preInstallationMessages()
   {
      if (getShell() != null && getShell().getDisplay() != null)
      {
         // syncExec blocks the installing thread until the warning dialog is dismissed, so
         // installation does not begin before the user acknowledges it.
         getShell().getDisplay().syncExec(new PreInstallationMessages());
      }      
      else
      {  
         String warning_message = "Please remember to stop/restart the affected services listed in the patch readme(s). Results in [" + patch_installer.getResultsFile() + "].";
         getProject().log( warning_message, 2, 1);  
      }      
   }

   /**
    * The target path comes from the installer; IOException propagates so each caller decides
    * between a dialog and a log entry.
    */
   private void writePatchList() throws IOException
   {
      String patch_list_file = getPatchListFile();
      patch_installer.writeApplicablePatchesToFile(patch_list_file);
      getProject().log("Succesfully wrote patch to " + patch_list_file, 3);
   }

   //===========================================================================
   //===========================================================================
   //===========================================================================

   /**
    * @param aOutput
    *           new value
    */
   private void updateOutputString(String aOutput)
   {
      // Replaces, not appends, the shared buffer; the lock is the one updateOutputText holds, so a
      // line from FileTail cannot change mid-append.
      synchronized (output_string_mutex)
      {
         this.output_string = aOutput;
      }
   }

   private void updateOutputText()
   {
      // Appends the whole buffer under the mutex; in silent mode nothing is shown.
      if (is_silent) return;      
      
      synchronized (output_string_mutex)
      {
         output_text.append(this.output_string);
         output_text.setTopIndex(output_text.getText().length() - 1);
      }      
   }
   
   private void updateStatusText(String aStatusText)
   {
      if (is_silent) return;
      // Appends without a newline, so callers include their own line breaks.
      status_text.append(aStatusText);  
   }
   
   private void clearStatusText()
   {
      if (is_silent) return;
      status_text.setText("");
   }

   private void toggleInstallButtons(boolean aValue)
   {
      // All three buttons move together; refresh re-enables refresh_button afterwards.
      install_button.setEnabled(aValue);
      write_patches_button.setEnabled(aValue);
      refresh_button.setEnabled(aValue);
   }

   // field getters and setters
   //===========================================================================

   private String getLocationDir()
   {
      // Returns "" before createLocationGroup has built the field, e.g. in unattended mode;
      // otherwise the trimmed text.
      if (location_field == null) return "";
      return location_field.getText().trim();
   }


   private String getCopyright()
   {
      return Messages.getString("General.Copyright");
   }

   private String getPatchListFile()
   {
      // The patch list path is chosen by PatchInstaller, not by this screen.
      return patch_installer.getPatchesFile();
   }

   public String getPatchesDir()
   {
      // With no patches.dir property the default is "C:\temp" on Windows and "/tmp" on Linux or
      // AIX; any other platform throws a RuntimeException.
      String patches_directory_property = getProject().getProperty("patches.dir");
      if (patches_directory_property == null)
      {
         if (PlatformHelper.getInstance().isFamily("windows"))
         {
            patches_directory_property = "C:\\temp";
         }
         else if (PlatformHelper.getInstance().isFamily("linux") ||
                  PlatformHelper.getInstance().isFamily("aix"))
         {
            patches_directory_property = "/tmp";
         }
         else
         {
            throw new RuntimeException("Unsupported operating system.");
         }
      }
      
      getProject().log("Patches directory: " + patches_directory_property, 3);
      // Project property references inside the value are expanded before normalization; the raw
      // and expanded forms are both logged at level 3.
      String patches_directory = getProject().replaceProperties(patches_directory_property);
      getProject().log("Patches directory (properties replaced): " + patches_directory , 3);
      
      return FileHelper.getInstance().normalize(patches_directory).getPath();
   }

   public boolean setPatchesDir(String aDir)
   {
      // Validates the normalized form but stores aDir as given; getPatchesDir normalizes again
      // when reading it back.
      File dir = new File(FileHelper.getInstance().normalize(aDir).getPath());
      if (!dir.isDirectory())
      {
         Status status = new Status(parent_action, "Specified location is not a valid directory.", "Specified location is not a valid directory.", 1);      
         // The dialog and refocus happen only in graphical use; the status is logged in every
         // case.
         if (!is_silent)
         {
            ErrorDialog.openError(getShell(), "Specified location is not a valid directory.", null, status, true);
            location_field.setFocus();
         }
         getProject().log(status);
         return false;
      }
      getProject().setProperty("patches.dir", aDir);
      return true;
   }

   /**
    * Stored as a string property; shouldUseFilterFiles parses it back with Boolean.parseBoolean,
    * so an unset property counts as false.
    */
   public void setUseFilterFiles(String aUseFilterFiles)
   {
      getProject().setProperty("use.filter.files", aUseFilterFiles);
   }

   public boolean shouldUseFilterFiles()
   {
      return Boolean.parseBoolean(getProject().getProperty("use.filter.files"));
   }
   
   private List<File> findFilterFiles(String aDirPath) throws IOException
   {
      // The status pane is rewritten on each call, so it always describes the latest scan.
      clearStatusText();
      
      List<File> filter_files = new ArrayList<File>();
            
      // When filtering is off an empty list is returned; when it is on but no *.filter files exist
      // the list is also empty, and only the status text differs.
      if (!shouldUseFilterFiles())
      {
         updateStatusText("No filter files have been used to determine the list of applicable patches.");
         return filter_files;                  
      }
      
      File dir = new File(FileHelper.getInstance().normalize(aDirPath).getPath());
      if (!dir.isDirectory())
      {
         // Caught by refreshPatchInstaller, which reports it and carries on loading.
         throw new IOException("Specified path '" + dir + "' is not a directory");
      }
      
      File [] patch_filter_files = dir.listFiles(patch_filter_file_filter);
      
      if (patch_filter_files.length != 0)
      {
         StringBuilder sb = new StringBuilder();
         sb.append("The following filter files were used when determining the list of applicable patches:\n\n");
         for (File patch_filter_file : patch_filter_files)
         {
            filter_files.add(patch_filter_file);
            sb.append(patch_filter_file.getAbsolutePath() + "\n");                        
         }
         sb.append("\n"); 
         // Shown to the user only; the restriction itself is applied inside PatchInstaller, which
         // receives filter_files.
         sb.append("Only patches that are listed in any filter file will be considered for installation. " +
               "If a patch file is present in the patch directory but not listed in one of the filter files then " +
               "it will not be considered for installation.");
         updateStatusText(sb.toString());
      }
      else
      {
         updateStatusText("No filter files have been found.");
      }
      
      return filter_files;      
   }
   
   /**
    * Forwards every PatchInstaller message to the project log.
    */
   class PatchInstallerLogger implements ILogger 
   {
      public void log(String aMessage)
      {
         getProject().log(aMessage); 
      }
   }

   /**
    * A named thread so the installation can be told apart from the UI and FileTail threads in logs
    * and thread dumps.
    */
   class InstallationThread extends Thread
   {
      public InstallationThread()
      {
         super("InstallationThread");
      }

      public void run()
      {
         installPatches();
      }
   }

   /**
    * Case-insensitive suffix match: "site.FILTER" is accepted, "site.filter.bak" is rejected, and
    * a null name is rejected.
    */
   class PatchFilterFileFilter implements FilenameFilter
   {
      public boolean accept(File dir, String name)
      {
         return (name != null) && name.toLowerCase().endsWith(".filter");
      }      
   }
   
   /**
    * Column 2 shows "-" when no patch has been recorded; column 3 shows the count of new patches
    * for that application.
    */
   class ApplicationDetailsTableLabelProvider extends LabelProvider implements ITableLabelProvider
   {
      public String getColumnText(Object aElement, int aColumnIndex)
      {
         String result = null;
         Application application = (Application) aElement;
         switch (aColumnIndex)
         {
         case 0:
            result = application.getName();
            break;
         case 1:
            result = application.getVersion();
            break;
         case 2:
            result = application.getLastInstalledPatchNumber();
            if (result == null) result = "-";
            break;
         case 3:
            result = Integer.toString(application.getNewPatches().size());
         }
         return result;
      }

      public Image getColumnImage(Object aElement, int aColumnIndex)
      {
         return null;
      }
   }

   /**
    * Turns a List input into an array; any other input, including null, gives an empty table.
    */
   class PatchFileDetailsTableArrayContentProvider extends ArrayContentProvider
   {
      public Object[] getElements(Object aObject)
      {
         if (aObject instanceof List)
         {
            return ((List) aObject).toArray();
         }
         return new ArrayList().toArray();
      }
   }

   /**
    * Shows only the file name, not the full path.
    */
   class PatchFileDetailsTableLabelProvider extends LabelProvider implements ITableLabelProvider
   {
      public String getColumnText(Object aElement, int aColumnIndex)
      {
         String result = null;
         AvailablePatch available_patch = (AvailablePatch) aElement;
         switch (aColumnIndex)
         {
         case 0:
            result = available_patch.getPath().getName();
            break;
         }
         return result;
      }

      public Image getColumnImage(Object aElement, int aColumnIndex)
      {
         return null;
      }
   }

   /**
    * Touches buttons and the progress bar, so it must run on the UI thread; it is used after an
    * install and when a cleanup step fails.
    */
   class LogInstallationMessages implements Runnable
   {
      private Exception exception = null;

      LogInstallationMessages(Exception aException)
      {
         exception = aException;
      }

      public void run()
      {
         // Controls are restored before any dialog opens, so they are usable again once the dialog
         // is dismissed.
         toggleInstallButtons(true);
         progress_bar.setVisible(false);
         if (exception != null) // failure
         {
            Status status = new Status(parent_action, "Patch installation failed", exception.getMessage(), 1, exception);
            ErrorDialog.openError(getShell(), "Patch installation failed", "Applying patches failed. " + exception.getMessage(), status, true);
            getProject().log(status);
         }
         else // success
         {
            Status status = new Status(parent_action, "Patch installation completed", "Patch installation completed successfully.", 3);
            getProject().log(status);
            MessageDialog.openInformation(getShell(), "Patch installation completed", "Patch installation completed successfully");
         }         
      }
   }
   
   /**
    * Logs the reminder at warning severity and also shows it as a warning dialog.
    */
   class PreInstallationMessages implements Runnable
   {
      public void run()
      {
         Status status = new Status(parent_action, "Affected Services", "Please remember to stop/restart the affected services listed in the patch readme(s).", 2);
         getProject().log(status);
         MessageDialog.openWarning(getShell(), "Affected Services", "Please remember to stop/restart the affected services listed in the patch readme(s).");
      }
   }
           
   /**
    * Polling reader for the results file: the constructor opens the file, and run reads line by
    * line, sleeping when no new line is available.
    */
   class FileTail extends Thread
   {
      private String filename;

      /**
       * Sleep between polls in milliseconds; install passes 1000.
       */
      private long refresh_rate;

      private LineNumberReader lnr;

      /**
       * Set by close from the installation thread or by reading a "DONE" line; the loop ends only
       * once it is set and a read returns null.
       */
      private boolean finished = false;

      public FileTail(String aFilename, long aRefreshRate) 
      {
         super();
         setName("FileTail");

         this.filename = aFilename;
         this.refresh_rate = aRefreshRate;
         try
         {
            // Opened at construction time, after install has cleaned up the results file.
            this.lnr = new LineNumberReader(new FileReader(this.filename));
         } catch (FileNotFoundException fnfe)
         {
            fnfe.printStackTrace();
            getProject().log(parent_action, fnfe.getMessage(), 1);
         }
      }

      public void close()
      {
         finished = true;
      }

      public void run()
      {
         String line = null;
         parent_action.getProject().log(parent_action, "run FileTail ...", 5);

         // Lines written before completion are drained first: e.g. three lines then close gives
         // three reads with text, then a null read with finished set, then exit.
         while (true)
         {
            try
            {
               line = lnr.readLine();
            } catch (IOException ioe)
            {
               getProject().log(parent_action, "Failed to read line ...", 1);
            }

            if (finished && line == null)
            {
               try
               {
                  lnr.close();
               } catch (IOException ioe)
               {
                  getProject().log(parent_action, "Failed to close the result file ...", 1);
               }
               getProject().log(parent_action, "FileTail completed ...", 5);
               break;
            }

            // A null line means no new data yet, so the thread waits refresh_rate ms before trying
            // again.
            if (line == null)
            {
               try
               {
                  Thread.sleep(refresh_rate);
               } catch (InterruptedException ie)
               {
               }
            }
            else
            {
               getProject().log(parent_action, "read line=" + line, 5);

               // syncExec blocks this thread until the UI has appended the line, so the next line
               // cannot overwrite the shared buffer before it is shown.
               PatchInstallationScreen.this.updateOutputString(line + "\n");
               PatchInstallationScreen.this.getShell().getDisplay().syncExec(new Runnable()
               {
                  public void run()
                  {
                     PatchInstallationScreen.this.updateOutputText();
                  }
               });

               // String.matches needs the whole line to match, so only a line that is exactly DONE
               // sets finished.
               if (line.matches("DONE"))
               {
                  finished = true;
               }
            }
         }
      }
   }
   private static final String TITLE                 = "Realtime Patch Installer";
   /**
    * Width hint in pixels for buttons laid out with GridData(BUTTON_WIDTH, -1), where -1 is
    * SWT.DEFAULT for the height.
    */
   private static final int    BUTTON_WIDTH          = 90;
   /**
    * Stays null without a graphical UI; getLocationDir relies on that.
    */
   private Text                location_field        = null;
   private Button              refresh_button        = null;
   private Button              install_button        = null;
   private Button              browse_button         = null;
   private Button              use_filter_files_checkbox = null;
   private Button              write_patches_button  = null;
   private Button              exit_button           = null;
   private TableViewer         application_table_viewer = null;
   private TableViewer         patches_table_viewer  = null;
   private StyledText          output_text           = null;
   private StyledText          status_text;
   private ProgressBar         progress_bar          = null;
   /**
    * Created in init and used for the whole life of the window.
    */
   private PatchInstaller      patch_installer       = null;
   /**
    * Replaced on every install; installCompleted closes the current one.
    */
   private FileTail            file_tail             = null;
   /**
    * Hand-off buffer between FileTail and the UI thread, guarded by output_string_mutex.
    */
   private String              output_string         = new String();
   private Object              output_string_mutex   = new Object();
   private AAction               parent_action         = null;
   private FilenameFilter      patch_filter_file_filter = new PatchFilterFileFilter();
   /**
    * Set by init from the project mode; true suppresses all pane updates and most dialogs.
    */
   private boolean             is_silent             = false;
}
