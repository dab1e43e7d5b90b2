package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * Screen to used by the installation process to welcome the user to the install.
 * <p> 
 * <b>Description:</b>
 * <p>
 * Screen to used by the installation process to welcome the user to the 
 * install.
 * <p>
 * <b>Attributes:</b>
 * <blockquote>
 *   <table border cellpadding="4" cellspacing="0">
 *     <tr bgcolor="#CCCCFF">
 *       <td><b>Name</b></td>
 *       <td><b>Description</b></td>
 *     </tr>
 *     <tr valign="top" bgcolor="#EEEEFF">
 *       <td nowrap>process</td>
 *       <td>Propcess to being perfomed, can be 'installation', 'uninstallation' or 'rollback'.</td>
 *     </tr>
 *     <tr valign="top" bgcolor="AAAAFF">
 *       <td nowrap>project.name</td>
 *       <td>The name of the project as should be displayed by the screen. Defaults to the
 *           display name of the project.</td>
 *     </tr>
 *   </table>
 * </blockquote>
 */
public class Welcome extends AScreen {
    /**
     * The installation process (i.e. installation, uninstallation, rollback).
     */
    private ProcessType process = null;

    /**
     * The project name.
     */
    private String project_name = null;

    /**
     * The welcome label.
     */
    private Label text_label = null;

    /**
     * The copyright label.
     */
    private Label copyright_label = null;

    /**
     * Permits the screen to not allow movement to the next screen.
     * 
     * @return false if the screen is not allowed to move to the next screen.
     */
    public boolean canMoveNext() {
        // Always true, so this screen never refuses movement to the next screen by this check.
        return true;
    
    } // canMoveNext
    
    /**
     * Create the contents that will be inside of the dialog.
     * @param parent  
     *           The parent composite to contain the dialog area.
     * @return the dialog area control.
     */
    public Control createContent(Composite parent) {
        // The parent composite
        Composite composite = new Composite(parent, SWT.NONE);

        composite.setFont(parent.getFont());

        // Initialialize dialog units
        initializeDialogUnits(parent);

        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = convertHorizontalDLUsToPixels(
                IDialogConstants.HORIZONTAL_SPACING);
        gl.verticalSpacing = convertVerticalDLUsToPixels(
                IDialogConstants.VERTICAL_SPACING);
        gl.marginWidth = convertHorizontalDLUsToPixels(
                IDialogConstants.HORIZONTAL_MARGIN);
        gl.marginHeight = convertVerticalDLUsToPixels(
                IDialogConstants.VERTICAL_MARGIN);

        composite.setLayout(gl);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);

        composite.setLayoutData(gd);

        gd = new GridData(SWT.LEFT, SWT.TOP, true, true);

        text_label = new Label(composite, SWT.WRAP);
        // These fixed bounds are set before a layout is assigned; the grid layout positions the
        // label afterwards.
        text_label.setBounds(0, 0, 100, 100);
        text_label.setFont(parent.getFont());

        // Any process other than installation, including rollback, gets the uninstall wording.
        if (getProcess().equals(ProcessType.INSTALLATION) == true) {
            // Only the install title uses the project display name; the other texts use
            // getProjectName, which an attribute can override.
            setTitle(Messages.getString(
                    "WelcomeScreen.Install.Title", getProject().getProjectDisplayName(true, false)));
            setMessage(Messages.getString(
                    "WelcomeScreen.Install.Message", getProjectName()));
            text_label.setText(Messages.getString(
                    "WelcomeScreen.Install.Description", getProjectName()));

        } // if
        else {
            setTitle(Messages.getString(
                    "WelcomeScreen.Uninstall.Title", getProjectName()));
            setMessage(Messages.getString(
                    "WelcomeScreen.Uninstall.Message", getProjectName()));
            text_label.setText(Messages.getString(
                    "WelcomeScreen.Uninstall.Description", getProjectName()));

        } // else

        text_label.setLayoutData(gd);

        copyright_label = new Label(composite, SWT.WRAP);             
        copyright_label.setText(Messages.getString("WelcomeScreen.Copyright"));
        
        gd = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
        
        copyright_label.setLayoutData(gd); 

        return composite;

    } // createContent

  /**
     * Returns the installation process type that is being performed (i.e. 
     * installation, uninstallation, rollback).
     * 
     * @return The installation process type that is being performed.
     */
    public String getProcess() {
        if (process == null) {
            // When no process attribute is given, the screen behaves as an installation.
            return ProcessType.INSTALLATION;

        } // if

        return process.getValue();

    } // getProcess

    /**
     * Returns the project name as should be displayed by the screen.
     * 
     * @return The project name as should be displayed by the screen.
     */
    public String getProjectName() {
        String name = replaceProperties(project_name);

        // A missing attribute, or one that expands to null, falls back to the project's own
        // display name.
        if (name == null) {
            name = getProject().getProjectDisplayName();

        } // if

        return name;

    } // getProjectName    
    
    /**
     * Sets the installation process type that is being performed (i.e.
     * installation, uninstallation, rollback). Used by the framework to
     * initialize the screen.
     * 
     * @param process  
     *            The installation process type that is being performed.
     */
    public void setProcess(ProcessType process) {
        this.process = process;

    } // setProcess
    
    /**
     * Sets the name of the project.
     * 
     * @param project_name  
     *            The name of the project.
     */
    public void setProjectName(String project_name) {
        this.project_name = project_name;

    } // setProjectName    

    /**
     * The enumerated attribute class for the installation process type.
     */
    public static class ProcessType extends AEnumeratedAttribute {
        public static final String INSTALLATION = "Installation";
        public static final String UNINSTALLATION = "Uninstallation";
        public static final String ROLLBACK = "Rollback";

        /**
         * Returns the index of the specified value.
         * 
         * @param value 
         *            The value index to retrieve.
         * @return The index of the specified value.
         */
        public int getIndex(String value) {
            String[] values = getValues();

            // Returns -1 for a null value, so callers must deal with a value that does not match.
            if (values == null || value == null) {
                return -1;

            } // if

            for (int i = 0; i < values.length; i++) {
                // Matching ignores case, so "rollback" matches the constant "Rollback".
                if (value.equalsIgnoreCase(values[i])) {
                    return i;

                } // if

            } // for

            return -1;

        } // getIndex

        /**
         * Returns the value identified by the specified index.
         * 
         * @return The value.
         */
        public String getValue() {
            // Normalises the stored text to the canonical casing of the matching constant; a value
            // that matches nothing gives index -1, and the array lookup then throws.
            int index = getIndex(super.getValue());

            return getValues()[index];

        } // getValue

        /**
         * Returns the possible values for the enumeration.
         * 
         * @return The possible values for the enumeration.
         */
        public String[] getValues() {
            // A new array is made on every call, so callers cannot change the list of values.
            String types[] =
                    {INSTALLATION, UNINSTALLATION, ROLLBACK};

            return types;

        } // getValues

    } // ProcessType

} // Welcome
