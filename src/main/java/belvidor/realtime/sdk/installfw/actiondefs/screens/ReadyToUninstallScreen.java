/*
 * Builds and fills the screen shown just before an uninstall or rollback runs. createContent lays
 * out a two-column grid holding a wrapping description label and a spacer row. init supplies
 * defaults for the process and project name attributes and logs each default. show writes the
 * title and a single description from message keys and needs createContent to have run first.
 * complete shows a warning dialog on the windows platform family and then lets the screen proceed.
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

public class ReadyToUninstallScreen extends AScreen
{
    // variables
    private String project_name = null, process = null;
    
    // screen widget containers
    private Label description_label = null;
    
    /**
     * Always returns true, so this screen never blocks progress; on the windows family the warning
     * dialog must be dismissed first.
     */
    public boolean complete()
    {
        // show a warning message on MS Windows(r)
        if (PlatformHelper.getInstance().isFamily("windows"))
            MessageDialog.openWarning(getShell(), Messages.getString("ReadyToUninstallScreen.EventViewer.Title"), 
                Messages.getString("ReadyToUninstallScreen.EventViewer.Message"));
        
        return true;
    }

    public Control createContent(Composite parent)
    {
        // create the parent
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // init the container
        initializeDialogUnits(parent);
        // Two columns, so the spacer, which spans both, takes its own row under the description
        // label.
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
     * Prefix match ignoring case after property substitution: "rollback" or "Rollback-partial"
     * give Rollback, and any other text, including "Uninstall" or "", gives Uninstall.
     */
    public String getProcess()
    {
        // report back more likely value
        String op = replaceProperties(process),
            clazz = ProcessType.ROLLBACK;
        
        // process may have been set to any value; anything that does not
        // start with "Rollback" is reported as "Uninstall"
        if (op.toLowerCase().startsWith(clazz.toLowerCase()))
            return clazz; 
        
        return ProcessType.UNINSTALL;
    }

    /**
     * When the field is still null, the display name is written back into it, so later calls reuse
     * the stored value. Properties are substituted after that fallback, so a display name
     * containing property references is substituted as well.
     */
    public String getProjectName()
    {
        if (project_name == null)
            project_name = getProject().getProjectDisplayName();
        
        return replaceProperties(project_name);
    }

    /**
     * Fills unset attributes before the screen is shown, logging each default at level 3; values
     * set through the setters are kept.
     */
    public void init() throws InstallException
    {
        // make sure process is set
        if (process == null)
        {
            // default to "Uninstall"
            process = ProcessType.UNINSTALL;
            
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
    
    public void setProcess(String process)
    {
        this.process = process;
    }
    
    public void setProjectName(String project_name)
    {
        this.project_name = project_name;
    }
    
    /**
     * validate marks the screen complete before the texts are written. The process word goes into
     * the title as is ("Rollback") and into the description lowercased ("rollback") with the
     * project name.
     */
    public void show() throws InstallException
    {
        validate();
        
        // set screen title, message and description
        setTitle(Messages.getString("ReadyToUninstallScreen.Title", getProcess()));
        setMessage(Messages.getString("ReadyToUninstallScreen.Message"));
        description_label.setText(Messages.getString("ReadyToUninstallScreen.Description", 
            getProcess().toLowerCase(), getProjectName()));
    }

    protected void createDescriptionLabel(Composite parent)
    {
        description_label = new Label(parent, SWT.WRAP);
        description_label.setFont(parent.getFont());
        // FILL_BOTH lets the wrapped description take the room left in the grid.
        description_label.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // create a nice spacing gap for the screen
        createSpacer(parent);
    }

    protected void createSpacer(Composite parent)
    {
        // create a nice spacing gap so the screen looks good
        Composite spacer = new Composite(parent, SWT.NONE);
        // Spans both columns with a fixed 10-pixel height hint and takes no extra vertical space,
        // giving a fixed gap.
        GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, 
            false, 2, 1);
        grid_data.heightHint = 10;
        spacer.setLayoutData(grid_data);
    }
    
    protected void validate()
    {
        // nothing to validate
        setComplete(true);
    }
    
    /**
     * Allowed values for the process attribute; getProcess folds any configured text into one of
     * these two constants.
     */
    public static class ProcessType extends AEnumeratedAttribute
    {
    	public static final String UNINSTALL = "Uninstall";
    	public static final String ROLLBACK = "Rollback";

        public String[] getValues()
        {
            return new String[] { UNINSTALL, ROLLBACK };
        }
    }
}
