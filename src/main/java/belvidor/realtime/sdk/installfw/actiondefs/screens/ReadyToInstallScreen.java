/*
 * Builds and fills the screen shown just before an install or upgrade runs. createContent lays out
 * a two-column grid holding a wrapping description label and a spacer row. init supplies defaults
 * for the process and project name attributes and logs each default. show writes the title and
 * description from message keys, choosing the upgrade-specific description when getProcess reports
 * Upgrade; it relies on createContent having built the label first. complete raises a warning
 * dialog on the windows platform family and then lets the screen proceed.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

public class ReadyToInstallScreen extends AScreen
{
    // variables
    private String project_name = null;
    /**
     * Raw process text as given to setProcess; it may hold property references, which getProcess
     * resolves again on every call.
     */
    private String process = null;
    
    // screen widget containers
    private Label description_label = null;
     
    /**
     * Always returns true, so this screen never blocks progress; on the windows family the warning
     * dialog must be dismissed before that happens.
     */
    public boolean complete()
    {
        // show a warning message on MS Windows(r)
        if (PlatformHelper.getInstance().isFamily("windows"))
            MessageDialog.openWarning(getShell(), Messages.getString("ReadyToInstallScreen.EventViewer.Title"), 
                Messages.getString("ReadyToInstallScreen.EventViewer.Message"));

        return true;
    }
    
    public Control createContent(Composite parent)
    {
        // create the parent
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // init the container
        initializeDialogUnits(parent);
        // Two columns, so the spacer from createSpacer, which spans both, takes a whole row
        // beneath the description label.
        GridLayout grid_layout = new GridLayout(2, false);
        grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        composite.setLayout(grid_layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // create the screen content
        createDescriptionLabel(composite);

        // all done
        return composite;
    }
    
    /**
     * Prefix match ignoring case after property substitution: "upgrade", "UPGRADE" or
     * "Upgrade-full" give Upgrade, while "Reinstall" or an empty string give Install, so callers
     * only ever see one of the two ProcessType constants.
     */
    public String getProcess()
    {
        // report back more likely value
        String op = replaceProperties(process),
            clazz = ProcessType.UPGRADE;
    
        // process may have been set to any value; anything that does not
        // start with "Upgrade" is reported as "Install"
        if (op.toLowerCase().startsWith(clazz.toLowerCase()))
            return clazz;
      
        return ProcessType.INSTALL;
    }

    /**
     * Substitutes properties on every call and uses the project's display name only when
     * substitution yields null; init normally fills project_name first, so the fallback is rarely
     * reached.
     */
    public String getProjectName()
    {
        String name = replaceProperties(project_name);
        if (name == null)
            name = getProject().getProjectDisplayName();
        
        return name;
    }

    public void setProcess(String process)
    {
        this.process = process;
    }
    
    /**
     * Fills unset attributes before the screen is shown, logging each default at level 3, so
     * getProcess and getProjectName have values to resolve. Attributes already set are left
     * untouched.
     */
    public void init() throws InstallException
    {
        // make sure process is set 
        if (process == null)
        {
            // default to "Install"
            process = ProcessType.INSTALL;
            
            // log it
            getProject().log(getClass().getSimpleName() + " attribute \"process\" has " + 
                "not been set. Screen messages will default to: \"" + process + "\".", 3);
        }   
        
        // make sure project name is set 
        if (project_name == null)
        {
            // default to the project's display name
            project_name = getProject().getProjectDisplayName();
            
            // log it
            getProject().log(getClass().getSimpleName() + " attribute \"projectname\" has " + 
                "not been set. Screen messages will default to: \"" + project_name + "\".", 3);
        }   
    }
    
    public void setProjectName(String project_name)
    {
        this.project_name = project_name;
    }
    
    /**
     * Calls validate first so the screen is marked complete, then formats the texts. The title
     * receives the process word as is ("Upgrade"), while the description receives it lowercased
     * ("upgrade") together with the project name.
     */
    public void show() throws InstallException
    {
        validate();

        // set title, message & description
        setTitle(Messages.getString("ReadyToInstallScreen.Title", getProcess()));
        setMessage(Messages.getString("ReadyToInstallScreen.Message"));

        String description_key = "ReadyToInstallScreen.Description";
        // A plain equals is enough because getProcess only ever returns one of the two constants.
        if (getProcess().equals(ProcessType.UPGRADE))
            description_key = "ReadyToInstallScreen.Description.Upgrade";
        
        description_label.setText(Messages.getString(description_key, getProcess().toLowerCase(), 
            getProjectName()));
    }
    
    protected void createDescriptionLabel(Composite parent)
    {
        // FILL_BOTH lets the wrapped description grow into the space left in the grid.
        description_label = new Label(parent, SWT.WRAP);
        description_label.setFont(parent.getFont());
        description_label.setLayoutData(
            new GridData(GridData.FILL_BOTH));

        // create a nice spacing gap for the screen
        createSpacer(parent);
    }
    
    protected void createSpacer(Composite parent)
    {
        // create a nice spacing gap so the screen looks good
        Composite spacer = new Composite(parent, SWT.NONE);
        // Spans both grid columns with a fixed 10-pixel height hint and claims no vertical space,
        // so it stays a fixed gap.
        GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 
            2, 1);
        grid_data.heightHint = 10;
        spacer.setLayoutData(grid_data);
    }
    
    /**
     * There is nothing to check on this screen, so it is marked complete unconditionally.
     */
    protected void validate()
    {
        setComplete(true);        
    }
    
    /**
     * Allowed values for the process attribute. getValues lists them, and getProcess maps any
     * configured text onto them.
     */
    public static class ProcessType extends AEnumeratedAttribute
    {
    	public static final String INSTALL = "Install";
    	public static final String UPGRADE = "Upgrade";

        public String[] getValues()
        {
            return new String[] { INSTALL, UPGRADE };
        }
    }
}
