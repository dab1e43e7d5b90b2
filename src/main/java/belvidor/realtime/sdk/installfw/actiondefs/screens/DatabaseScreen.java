/*
 * Builds and drives a wizard page where the user picks whether the SQL Server database sits on the
 * local or a remote machine, and edits the data and log device names and file paths for a Database
 * element. init resolves the Database reference and supplies defaults for the choice restriction
 * and the property name. createContent builds the widgets and applies the allowed choice. show
 * fills the fields once from the DataSource and the Database, and complete checks the paths, then
 * copies the fields back into the Database and writes the local/remote choice to a project
 * property. Edits to the four device fields run validate, which sets page completeness, while the
 * radio buttons and the checkbox go through refreshDatabaseServerChoiceWidgets to keep the
 * create_database flag and the details group in step.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.typedefs.Database;
import belvidor.realtime.sdk.installfw.typedefs.Reference;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

/**
 * A screen that allows the user to modify Database Information.
 */
public class DatabaseScreen extends AScreen {

//  ==============================================================================
//  Internal Members
//  ==============================================================================
    private DataSource  datasource                               = null;
    /**
     * The Database element that complete writes into; init may replace it with the object
     * registered under its reference id, so code running after init works on the resolved object.
     */
    private Database    database                                 = null;

    /** The local database server radio button. */
    private Button local_database_server_radio_button            = null;

    /** The label for the local database server setting. */
    private Label  local_database_server_description_label       = null;

    /** The remote database server radio button. */
    private Button remote_database_server_radio_button           = null;

    /** The label for the remote database server setting. */
    private Label  remote_database_server_description_label      = null;

    /** The checkbox that controls the database file details group. */
    private Button create_database_on_remote_checkbox            = null;

    /** The database file details group. */
    private Group  database_file_details_group                   = null;

    /**
     * Read by the getX methods; the database name field only displays the datasource's database,
     * while the four device fields feed validate, validatePaths and complete.
     */
    private Text database_name_field                             = null;
    private Text data_device_name_field                          = null;
    private Text data_device_filename_field                      = null;
    private Text log_device_name_field                           = null;
    private Text log_device_filename_field                       = null;

    /**
     * True when database files are to be created: always true while local is selected, otherwise
     * it follows the remote checkbox. It is recomputed in refreshCreateDatabase and decides both
     * the details group's visibility and the remote warning in complete.
     */
    private boolean create_database                              = true;
    /**
     * Raw "all", "local" or "remote" restriction from setDatabaseServerTypeChoice; init defaults
     * it to "all", and getDatabaseServerTypeChoice resets it to "all" when the value after
     * replaceProperties matches none of the three.
     */
    private String allowed_server_type_selection                 = null;
    /**
     * Name of the project property that complete sets to "local" or "remote"; init falls back to
     * DEFAULT_LOCAL_DATABASE_SERVER_PROPERTY when setProperty was never called.
     */
    private String property                                      = null;
    
    /**
     * Set by the first show so that later calls return early and do not overwrite what the user
     * typed when the page is revisited.
     */
    private boolean shown                                        = false;

    // The database server choice
    private static final String DATABASE_SERVER_TYPE_CHOICE_LOCAL         = "local";
    private static final String DATABASE_SERVER_TYPE_CHOICE_REMOTE        = "remote";
    /**
     * Enables both radio buttons; also the fallback for a missing or unrecognised choice value.
     */
    private static final String DATABASE_SERVER_TYPE_CHOICE_ALL           = "all";
    private static final String DEFAULT_LOCAL_DATABASE_SERVER_PROPERTY    = "database.server.type";

    
//  ==============================================================================
//  External Methods
//  ==============================================================================
    /**
	 * Adds the database that this screen is configuring.
	 * 
	 * @param database
	 *            The database
	 */
    public void addDatabase(Database database) {
        this.database = database;
    }

    /**
     * Adds the datasource that this screen is configuring.
     * 
     * @param datasource
     *            The datasource
     */
    public void addDataSource(DataSource datasource) {
        this.datasource = datasource;
    }

    /**
     * Sets the database server type choice. This is one of "all", "local" or
     * "remote". Although this screen sets a property specifying the database
     * location (local or remote), you can force the user a certain location by
     * setting this attribute to 'local' or 'remote'.
     * 
     * @param content
     *            the database server type choice
     */
    public void setDatabaseServerTypeChoice(String content) {
        // Stored unchecked; the value is checked only in getDatabaseServerTypeChoice when the
        // widgets are built, after replaceProperties has been applied to it.
        this.allowed_server_type_selection = content;
    }

    @Override
    public boolean complete() {
        // The local radio button alone decides the mode, because
        // refreshDatabaseServerChoiceWidgets always keeps the remote button set to its opposite.
        boolean is_local_database_server = local_database_server_radio_button.getSelection();

        // Paths are checked on this machine's file system only in local mode. validatePaths shows
        // its own error dialog and focuses the bad field, so returning false just keeps the user
        // on the page.
        if (is_local_database_server && !validatePaths()) {
            return false;
        }

        // So the user knows the path isn't validated if the database is not local.
        if (create_database && !is_local_database_server) {
            // The warning appears only when files will be created remotely; with the remote
            // checkbox cleared, create_database is false and the dialog is skipped.
            int response = MessageDialog.openDialog(getWizardPage().getShell(),
                                                    "Remote database file paths will not be validated",
                                                    "Setup cannot validate remote database server file paths. " +
                                                    "Database creation will fail if the specified paths are not valid " +
                                                    "on the remote server.",
                                                    MessageDialog.WARNING,
                                                    new String[]{IDialogConstants.OK_LABEL,
                                                                 IDialogConstants.CANCEL_LABEL});
            // Index 1 is the Cancel button in the array passed above, so cancelling aborts before
            // anything is written to the Database or the project.
            if (response == 1) {
                return false;
            }
        }

        // Set whether to create database
        database.setCreateDatabase(Boolean.toString(create_database));
        // Device values are copied from the fields even while the details group is hidden; the
        // database name field is not written back.
        database.setDataDeviceName(getDataDeviceName());
        database.setDataDeviceFilename(getDataDeviceFilename());
        database.setLogDeviceName(getLogDeviceName());
        database.setLogDeviceFilename(getLogDeviceFilename());

        // Set the property
        if (is_local_database_server) {
            // Stored under the name from setProperty, or under the default chosen in init.
            getProject().setProperty(property, DATABASE_SERVER_TYPE_CHOICE_LOCAL);
        } else {
            getProject().setProperty(property, DATABASE_SERVER_TYPE_CHOICE_REMOTE);
        }

        return true;
    }

 
//  ==============================================================================
//  Internal Methods
//  ==============================================================================
    @Override
    public Control createContent(Composite parent) {
        // Create the top level composite for the page.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // Initialize the dialog units.
        initializeDialogUnits(parent);

        // A one-column grid stacks the radio buttons, labels, checkbox and group vertically;
        // spacing and margins are converted from standard dialog units, which need the
        // initializeDialogUnits call just above.
        GridLayout grid_layout = new GridLayout(1, false);
        grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        composite.setLayout(grid_layout);

        // Create radio buttons
        createRadioButtons(composite);

        // Create the database file details group and its field.
        createDatabaseFileDetailsWidgets(composite);

        // Initialize the database server choice widgets and listeners
        initDatabaseServerChoiceWidgets();
        
        // The widgets must all exist before initDatabaseServerChoiceWidgets runs above, because it
        // reads and changes the radio buttons, the checkbox and the group.
        return composite;
    }
    
    /**
     * Sets the property in which the local or remote selection of the user will
     * be stored.
     * 
     * @param property
     *            The name of the property
     */
    public void setProperty(String property) {
        this.property = property;
    }

    @Override
    public void init() throws InstallException {
        // Both elements are required; ElementNotSetException stops initialisation before any later
        // code relies on them.
        if (datasource == null) {
            throw new ElementNotSetException(this, "datasource");
        }

        if (database == null) {
            throw new ElementNotSetException(this, "database");
        }
        
        // Database reference
        if (database != null && database.isReference()) {
            // A referring Database is replaced by the object the project holds under that id, so
            // every element naming the same id works on one shared object.
            Reference ref = database.getRefId();
            String ref_id = ref.getReferenceId();
            database = (Database) getProject().getReference(ref_id);
            // When nothing is registered under the id yet, an empty Database named after it is
            // created and registered; its null device settings make the default getters derive
            // values from the datasource.
            if (database == null) {
                database = new Database();
                database.setElementName(ref_id);
                getProject().addReference(ref_id, database);
            }
        }
        
        // setDatabaseServerTypeChoice and setProperty are optional; these defaults let later code
        // assume both values are non-null.
        if (allowed_server_type_selection == null) {
            allowed_server_type_selection = DATABASE_SERVER_TYPE_CHOICE_ALL;
        }

        if (property == null) {
            property = DEFAULT_LOCAL_DATABASE_SERVER_PROPERTY;
        }
    }

    @Override
    public boolean shouldShow() {
        // Superclass conditions are checked first; then the page appears only for data sources
        // whose type equals "sqlserver", ignoring case, which matches the .mdf and .ldf defaults
        // built below.
        if (!super.shouldShow()) {
            return false;
        }
        
        // Only show if MSSQL.
        return datasource.getType().equalsIgnoreCase("sqlserver");
    }

    @Override
    public void show() throws InstallException {
        if (shown) {
            return;
        }

        // Set the title, description and text.
        setTitle(Messages.getString("DatabaseScreen.Title", datasource.getDescription()));
        setMessage(Messages.getString("DatabaseScreen.Message", datasource.getDescription()));

        // Setting the text of the four editable fields fires their modify listener, so validate
        // runs here and sets the page's completeness from the defaults; the read-only name field
        // has no listener.
        database_name_field.setText(datasource.getDatabase());
        data_device_name_field.setText(getDefaultDataDeviceName());
        data_device_filename_field.setText(getDefaultDataDeviceFilename());
        log_device_name_field.setText(getDefaultLogDeviceName());
        log_device_filename_field.setText(getDefaultLogDeviceFilename());

        shown = true;
    }

    
//  ==============================================================================
//  Helper Methods
//  ==============================================================================
    protected String getDatabaseServerTypeChoice() {
        // Example: "Local" passes, ignoring case, and is returned unchanged; "both" is logged at
        // level 1 and replaced by "all", also in the field, so a later call no longer warns.
        String choice = replaceProperties(allowed_server_type_selection);
        if (!choice.equalsIgnoreCase(DATABASE_SERVER_TYPE_CHOICE_ALL) &&
            !choice.equalsIgnoreCase(DATABASE_SERVER_TYPE_CHOICE_LOCAL) &&
            !choice.equalsIgnoreCase(DATABASE_SERVER_TYPE_CHOICE_REMOTE)) {
            log("The \"databaseservertypechoice\" attribute must be set to either " +
                "\"all\", \"local\" or \"remote\". The default value of \"all\" will be used.",
                1);

            allowed_server_type_selection = DATABASE_SERVER_TYPE_CHOICE_ALL;

            choice = allowed_server_type_selection;
        }

        return choice;
    }
    
    /*
     * Creates the local and remote radio buttons, labels and checkboxes.
     * Initializes the listeners.
     */
    protected void createRadioButtons(Composite parent) {
        // Local server radio button
        createLocalServerRadioButtons(parent);
        
        // Remote server radio buttons
        createRemoteServerRadioButtons(parent);
    }
    
    /*
     * Creates the local database server radio button and label and sets the
     * corresponding listener.
     */
    protected void createLocalServerRadioButtons(Composite parent) {
        local_database_server_radio_button = new Button(parent, SWT.RADIO);
        // One cell, left and top aligned and not grabbing extra space, so the button keeps its
        // natural width.
        GridData radio_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);

        local_database_server_radio_button.setLayoutData(radio_data);
        local_database_server_radio_button.setFont(JFaceResources.getFontRegistry().getBold(
                                                    JFaceResources.DEFAULT_FONT));
        local_database_server_radio_button.setText("Local database server");
        // Both radio buttons and the checkbox call the same refresh. SWT sends Selection both to
        // the button being deselected and to the one being selected, and refresh derives
        // everything from the current state, so repeated calls give the same result.
        local_database_server_radio_button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                refreshDatabaseServerChoiceWidgets();
            }
        });

        local_database_server_description_label = new Label(parent, SWT.WRAP);
        local_database_server_description_label.setFont(parent.getFont());
        local_database_server_description_label.setText("The application and database reside on the same server.");
        local_database_server_description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    }
    
    /*
     * Creates the remote database server radio buttons and labels and sets the
     * associated listeners.
     */
    protected void createRemoteServerRadioButtons(Composite parent) {
        remote_database_server_radio_button = new Button(parent, SWT.RADIO);
        GridData radio_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
        remote_database_server_radio_button.setLayoutData(radio_data);
        remote_database_server_radio_button.setFont(JFaceResources.getFontRegistry().getBold(
                                                    JFaceResources.DEFAULT_FONT));
        remote_database_server_radio_button.setText("Remote database server");
        remote_database_server_radio_button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                refreshDatabaseServerChoiceWidgets();
            }
        });
        // The checkbox starts checked and disabled and is enabled only while the remote button is
        // selected; its 18-pixel indent places it under that button.
        create_database_on_remote_checkbox = new Button(parent, SWT.CHECK);
        create_database_on_remote_checkbox.setFont(parent.getFont());
        GridData checkbox_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
        checkbox_data.horizontalIndent = 18;
        create_database_on_remote_checkbox.setLayoutData(checkbox_data);
        create_database_on_remote_checkbox.setSelection(true);
        create_database_on_remote_checkbox.setEnabled(false);
        create_database_on_remote_checkbox.setText("Create database files on remote server?");
        create_database_on_remote_checkbox.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                refreshDatabaseServerChoiceWidgets();
            }
        });

        remote_database_server_description_label = new Label(parent, SWT.WRAP);
        remote_database_server_description_label.setFont(parent.getFont());
        remote_database_server_description_label.setText("The application resides on a different server to the database.");
        // FILL_HORIZONTAL lets this wrapping label use the full width, unlike the local
        // description label, which keeps its natural size.
        remote_database_server_description_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
    
    /*
     * Creates the database file details group and its fields.
     */
    protected void createDatabaseFileDetailsWidgets(Composite parent) {
        // Its title is replaced by refreshDatabaseServerChoiceWidgets to match the selected mode.
        database_file_details_group = new Group(parent, SWT.NONE);
        database_file_details_group.setText("Database file details (local server file system)");
        database_file_details_group.setFont(parent.getFont());
        // Two columns: each create*Field call adds a label and then a text control that together
        // fill one row, so the call order below is the row order.
        GridLayout layout = new GridLayout(2, false);
        database_file_details_group.setLayout(layout);
        database_file_details_group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Fields
        createDatabaseNameField(database_file_details_group);
        createDataDeviceNameField(database_file_details_group);
        createDataDeviceFilenameField(database_file_details_group);
        createLogDeviceNameField(database_file_details_group);
        createLogDeviceFilenameField(database_file_details_group);
    }
    
    protected void createDatabaseNameField(Composite parent) {
        Label database_name_label = new Label(parent, SWT.NONE);
        database_name_label.setText("Database Name:");
        database_name_label.setFont(parent.getFont());

        // Read-only and without a modify listener, so it only shows datasource.getDatabase() and
        // takes no part in validation or in complete.
        database_name_field = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
        database_name_field.setFont(parent.getFont());
        GridData dialog_data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        database_name_field.setLayoutData(dialog_data);
    }

    protected void createDataDeviceFilenameField(Composite parent) {
        Label data_device_filename_label = new Label(parent, SWT.NONE);
        data_device_filename_label.setText("Data Device Filename:");
        data_device_filename_label.setFont(parent.getFont());

        data_device_filename_field = new Text(parent, SWT.BORDER);
        data_device_filename_field.setFont(parent.getFont());
        GridData dialog_data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        data_device_filename_field.setLayoutData(dialog_data);
        // field_modify_listener is an instance field initialiser, so it is already set when
        // createContent runs; every edit here reruns validate.
        data_device_filename_field.addModifyListener(field_modify_listener);
    }

    protected void createDataDeviceNameField(Composite parent) {
        Label data_device_name_label = new Label(parent, SWT.NONE);
        data_device_name_label.setText("Data Device Name:");
        data_device_name_label.setFont(parent.getFont());

        data_device_name_field = new Text(parent, SWT.BORDER);
        data_device_name_field.setFont(parent.getFont());
        GridData dialog_data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        data_device_name_field.setLayoutData(dialog_data);
        data_device_name_field.addModifyListener(field_modify_listener);
    }

    protected void createLogDeviceFilenameField(Composite parent) {
        Label log_device_filename_label = new Label(parent, SWT.NONE);
        log_device_filename_label.setText("Log Device Filename:");
        log_device_filename_label.setFont(parent.getFont());

        log_device_filename_field = new Text(parent, SWT.BORDER);
        log_device_filename_field.setFont(parent.getFont());
        GridData dialog_data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        log_device_filename_field.setLayoutData(dialog_data);
        log_device_filename_field.addModifyListener(field_modify_listener);
    }

    protected void createLogDeviceNameField(Composite parent) {
        Label log_device_name_label = new Label(parent, SWT.NONE);
        log_device_name_label.setText("Log Device Name:");
        log_device_name_label.setFont(parent.getFont());

        log_device_name_field = new Text(parent, SWT.BORDER);
        log_device_name_field.setFont(parent.getFont());
        GridData dialog_data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
        log_device_name_field.setLayoutData(dialog_data);
        log_device_name_field.addModifyListener(field_modify_listener);
    }
    
    protected String getDataDeviceFilename() {
        // Reads the live widget text, so these getters are only usable after createContent has
        // built the fields.
        return data_device_filename_field.getText();
    }

    protected String getDataDeviceName() {
        return data_device_name_field.getText();
    }

    protected String getDefaultDataDeviceFilename() {
        // File
        try {
            // A filename already stored on the Database wins; otherwise one is built from
            // DatabaseHelper's database path for this datasource. Example: directory "/srv/mssql"
            // and datasource database "shop" with no stored device name give
            // "/srv/mssql/data/shop_data.mdf".
            if (database.getDataDeviceFilename() == null) {
    
                String directory = DatabaseHelper.getInstance(getProject()).getDatabasePath(datasource);
                if (directory == null) {
                    // When no directory is known, the field is left empty, and validate then
                    // reports the filename as missing.
                    return "";
                }
                
                File database_path = new File(directory);
                // getAbsolutePath resolves a relative directory against the working directory; the
                // device name part follows any stored data device name.
                return new File(new File(database_path, "data"),
                    getDefaultDataDeviceName() + ".mdf").getAbsolutePath();            
               
            }
        } catch(SQLException e) {    
            // just ignore at this stage
            return "";
        }

        // When getDatabasePath() throws SQLException, an empty string is returned above instead.
        return database.getDataDeviceFilename();
    }

    protected String getDefaultDataDeviceName() {
        // Device name
        if (database.getDataDeviceName() == null) {
        	// Example: database "shop" with no stored name gives "shop_data"; the default filename
        	// above reuses this, so a stored device name also changes that filename.
        	return datasource.getDatabase() + "_data";
        } else {
        	return database.getDataDeviceName();
        }
    }

    protected String getDefaultLogDeviceFilename() {
    	// File
        try {
            if (database.getLogDeviceFilename() == null) {
    
                // Same derivation as the data file. Example: "/srv/mssql" and "shop" give
                // "/srv/mssql/data/shop_log.ldf".
                String directory = DatabaseHelper.getInstance(getProject()).getDatabasePath(datasource);
                if (directory == null) {
                    return "";
                }
                
                File database_path = new File(directory);
                return new File(new File(database_path, "data"),
                    getDefaultLogDeviceName() + ".ldf").getAbsolutePath();
               
            }
        } catch (SQLException e) {
            // just ignore at this stage
            return "";
        }

        return database.getLogDeviceFilename();
    }

    protected String getDefaultLogDeviceName() {
        // Device name
        if (database.getLogDeviceName() == null) {
            // Example: database "shop" with no stored name gives "shop_log".
            return datasource.getDatabase() + "_log";
        } else {
            return database.getLogDeviceName();
        }
    }

    protected String getLogDeviceFilename() {
        return log_device_filename_field.getText();
    }

    protected String getLogDeviceName() {
        return log_device_name_field.getText();
    }

    protected void validate() {
        // Reset the message and title.
        setTitle(Messages.getString("DatabaseScreen.Title", datasource.getDescription()));
        setMessage(Messages.getString("DatabaseScreen.Message", datasource.getDescription()));
        clearErrorMessage();

        // Minimum requirements are the data and log device name & filename
        if (getDataDeviceName().length() == 0) {
            setMessage("Enter a data device name.");
            setComplete(false);
            return;
        }

        if (getDataDeviceFilename().length() == 0) {
            setMessage("Enter a data device filename.");
            setComplete(false);
            return;
        }

        if (getLogDeviceName().length() == 0) {
            setMessage("Enter a log device name.");
            setComplete(false);
            return;
        }

        if (getLogDeviceFilename().length() == 0) {
            setMessage("Enter a log device filename.");
            setComplete(false);
            return;
        }

        setComplete(true);
    }

    /*
     * Validates that the data and log device file locations exist, are
     * directories and are writable.
     */
    protected boolean validatePaths() {
        // Validate the data device filename field.
        String data_device_filename = data_device_filename_field.getText();

        // Only the parent directory is checked; the file itself need not exist. A bare name such
        // as "shop.mdf" has no parent, so getParentFile returns null and it is reported as not
        // existing.
        File data_device_file = new File(data_device_filename);
        File parent_file = data_device_file.getParentFile();

        if (parent_file != null && parent_file.exists()) {
            if (!parent_file.isDirectory()) {
                MessageDialog.openDialog(getWizardPage().getShell(),
                                         "Location invalid",
                                         "The specified data device file location is not a directory.",
                                         MessageDialog.ERROR,
                                         new String[]{IDialogConstants.OK_LABEL});
                // Focus and select the offending text so the user can retype it at once.
                data_device_filename_field.setFocus();
                data_device_filename_field.selectAll();
                return false;
            } else {
                // Test for write access
                try {
                    // Write access is tested by actually creating a temporary file in the
                    // directory and deleting it; any IOException from that attempt is reported as
                    // read-only.
                    File tmp_file = File.createTempFile("tst", null, parent_file);
                    tmp_file.delete();
                } catch (IOException e) {
                    MessageDialog.openDialog(getWizardPage().getShell(),
                                             "Read-only location",
                                             "The specified data device location is read-only. " +
                                             "Setup requires write access to the data device location.",
                                             MessageDialog.ERROR,
                                             new String[]{IDialogConstants.OK_LABEL});
                    data_device_filename_field.setFocus();
                    data_device_filename_field.selectAll();
                    return false;
                }
            }
        } else {
            MessageDialog.openDialog(getWizardPage().getShell(),
                                     "Location does not exist",
                                     "The data device file location does not exist. " +
                                     "Please ensure that the specified location exists " +
                                     "before attempting to continue.",
                                     MessageDialog.ERROR,
                                     new String[]{IDialogConstants.OK_LABEL});
            data_device_filename_field.setFocus();
            data_device_filename_field.selectAll();
            return false;
        }

        // The log path is checked only after the data path passed, with the same three checks and
        // dialogs.
        String log_device_filename = log_device_filename_field.getText();

        File log_device_file = new File(log_device_filename);
        parent_file = log_device_file.getParentFile();

        if (parent_file != null && parent_file.exists()) {
            if (!parent_file.isDirectory()) {
                MessageDialog.openDialog(getWizardPage().getShell(),
                                         "Location invalid",
                                         "The specified log device file location is not a directory.",
                                         MessageDialog.ERROR,
                                         new String[]{IDialogConstants.OK_LABEL});
                log_device_filename_field.setFocus();
                log_device_filename_field.selectAll();
                return false;
            } else {
                // Test for write access
                try {
                    File tmp_file = File.createTempFile("tst", null, parent_file);
                    tmp_file.delete();
                } catch (IOException e) {
                    MessageDialog.openDialog(getWizardPage().getShell(),
                                             "Read-only location",
                                             "The specified log device location is read-only. " +
                                             "Setup requires write access " +
                                             "to the log device location.",
                                             MessageDialog.ERROR,
                                             new String[]{IDialogConstants.OK_LABEL});
                    log_device_filename_field.setFocus();
                    log_device_filename_field.selectAll();
                    return false;
                }
            }
        } else {
            MessageDialog.openDialog(getWizardPage().getShell(),
                                     "Location does not exist",
                                     "The log device file location does not exist. " +
                                     "Please ensure that the specified location exists " +
                                     "before attempting to continue.",
                                     MessageDialog.ERROR,
                                     new String[]{IDialogConstants.OK_LABEL});
            log_device_filename_field.setFocus();
            log_device_filename_field.selectAll();
            return false;
        }

        return true;
    }

    /**
     * Runs once after the widgets exist. Example: choice "remote" disables the local button and
     * its label, selects the remote button, and the refresh below enables the checkbox and
     * switches the group title to remote.
     */
    protected void initDatabaseServerChoiceWidgets() {
        // The database server choice to select the database server type
        String choice = getDatabaseServerTypeChoice();
        
        // Initialize custom components
        boolean allow_local = DATABASE_SERVER_TYPE_CHOICE_ALL.equalsIgnoreCase(choice) ||
                              DATABASE_SERVER_TYPE_CHOICE_LOCAL.equalsIgnoreCase(choice);
        
        boolean allow_remote = DATABASE_SERVER_TYPE_CHOICE_ALL.equalsIgnoreCase(choice) ||
                               DATABASE_SERVER_TYPE_CHOICE_REMOTE.equalsIgnoreCase(choice);
        
        // Local database server radio button
        local_database_server_radio_button.setEnabled(allow_local);
        local_database_server_description_label.setEnabled(allow_local);

        // Remote database server radio button
        remote_database_server_radio_button.setEnabled(allow_remote);
        remote_database_server_description_label.setEnabled(allow_remote);
        
        // Select the default option
        if (allow_local) {
            // When both choices are allowed, local is the default; getDatabaseServerTypeChoice
            // returns only one of the three values, so at least one flag is true.
            local_database_server_radio_button.setSelection(true);
        } else if (allow_remote) {
            remote_database_server_radio_button.setSelection(true);
        }
        
        // Initialize the enabling of the details components
        refreshDatabaseServerChoiceWidgets();
    }
    

    protected void refreshDatabaseServerChoiceWidgets() {
        // Everything derives from the local button, so the remote button is always set to its
        // opposite and the pair stays consistent even before any user choice.
        boolean local_server_selected = local_database_server_radio_button.getSelection();
        
        // Set the user selection
        local_database_server_radio_button.setSelection(local_server_selected);
        remote_database_server_radio_button.setSelection(!local_server_selected);
        
        create_database_on_remote_checkbox.setEnabled(!local_server_selected);

        // Change the database file details group text.
        if (local_server_selected) {
            database_file_details_group.setText("Database file details (local server file system)");
        } else {
            database_file_details_group.setText("Database file details (remote server file system)");
        }

        // A disabled checkbox means local is selected; it is re-checked so that switching back to
        // remote starts with file creation on.
        if (!create_database_on_remote_checkbox.isEnabled()) {
            create_database_on_remote_checkbox.setSelection(true);
        }

        // Must run after the checkbox update so create_database sees its final state.
        refreshCreateDatabase();
    }    
    
    protected void refreshCreateDatabase() {
    	// Set the corresponding attribute.
        create_database = local_database_server_radio_button.getSelection() ||
                          create_database_on_remote_checkbox.getSelection();
        
        database_file_details_group.setVisible(create_database);
    }

    /**
	 * The modify listener for the editable fields on the composite.
	 */
    private ModifyListener field_modify_listener = new ModifyListener() {
        // Created as a field initialiser so it exists before the create*Field methods attach it to
        // the four device fields.
        public void modifyText(ModifyEvent e) {
            validate();
        }
    };
}
