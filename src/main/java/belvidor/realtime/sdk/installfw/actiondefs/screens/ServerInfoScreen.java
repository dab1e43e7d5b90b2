/*
 * Asks for the server host name in a text field filled in advance with the local host name in
 * upper case. Each edit triggers validate, which only requires non-blank text and switches the
 * completion state. complete then resolves the name with InetAddress; if that fails, it shows an
 * error dialog and keeps the screen incomplete. A name that resolves is published both as a JVM
 * system property and as a project property for later steps.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;

public class ServerInfoScreen extends AScreen
{
    // new variables
    protected Text hostname_field = null;

    // revalidate the screen whenever the host name changes
    private ModifyListener field_modify_listener = new ModifyListener()
    {
        // Fires on every edit, so the completion state follows the field as the user types.
        public void modifyText(ModifyEvent e)
        {
            validate();
        }
    };

    /**
     * Resolution may go out to DNS, so a name that validate accepted, such as a typo, can still
     * fail here. The Status carries the exception, and the dialog is opened with its details
     * shown.
     */
    public boolean complete()
    {
        // check it is a valid host name
        try
        {
            // Only success matters here; the resolved address itself is discarded.
            InetAddress.getByName(getHostname());
        }
        catch (UnknownHostException e)
        {
            // status
            Status status = new Status(this, /* ID */ null, Messages.getString("ServerInfoScreen.Error"), 1, 
                e);

            // message box
            ErrorDialog.openError(getShell(), getTitle(), /* message */ null, status, /* show details */ true);

            // all done
            setComplete(false);
            return false;
        }

        // we set two places in case someone queries the property
        System.setProperty("belvidor.env.server_host_name", getHostname());
        // Both properties are set only after resolution succeeds, so they only ever hold a name
        // that resolved.
        getProject().setProperty("server.hostname", getHostname());

        // all done
        return true;
    }

    public Control createContent(Composite parent)
    {
        // create the parent
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        // init the container
        initializeDialogUnits(parent);
        GridLayout grid_layout = new GridLayout(2, false);
        grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        composite.setLayout(grid_layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // create the screen content
        createDescriptionLabel(composite);
        // Order matters in the two-column grid: the description and spacer each span both columns,
        // then the label and the field share the next row.
        createHostnameField(composite);

        // all done
        return composite;
    }

    public void init() throws InstallException
    {
        // set title & message
        setTitle(Messages.getString("ServerInfoScreen.Title"));
        // The message and the description both take the project name as their argument.
        setMessage(Messages.getString("ServerInfoScreen.Message", getProject().getName()));
    }

    public void show() throws InstallException
    {
        // Re-runs validate so the completion state reflects the prefilled field, since the modify
        // listener only fires on later edits.
        validate();
    }

    protected void createDescriptionLabel(Composite parent)
    {
        Label description_label = new Label(parent, SWT.WRAP);
        description_label.setFont(parent.getFont());
        description_label.setText(Messages.getString("ServerInfoScreen.Description", getProject().getName()));
        description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

        // create a nice spacing gap for the screen
        createSpacer(parent);
    }

    // create a nice spacing gap so the screen looks good
    protected void createSpacer(Composite parent)
    {
        Composite spacer = new Composite(parent, SWT.NONE);
        GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 
            2, 1);
        grid_data.heightHint = 10;
        spacer.setLayoutData(grid_data);
    }
    
    protected void createHostnameField(Composite parent)
    {
        Label hostname_label = new Label(parent, SWT.NONE);
        hostname_label.setText("Server host name:");
        hostname_label.setFont(parent.getFont());
        hostname_field = new Text(parent, SWT.BORDER);
        hostname_field.setFont(parent.getFont());
        // Fills and grabs horizontal space so the field takes the rest of the row beside its
        // label.
        hostname_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // The text is set before the listener is attached, so this prefill does not call validate.
        hostname_field.setText(getDefaultDomain());
        hostname_field.addModifyListener(field_modify_listener);
    }

    protected String getHostname()
    {
        // Trimmed, so surrounding spaces never count: "  host1 " is treated as "host1" and "   "
        // as empty. It needs createContent to have built the field.
        return hostname_field.getText().trim();
    }
    
    /**
     * Restores the normal message and clears errors first, so an earlier "Enter a host name."
     * prompt disappears once text returns. Only emptiness is checked here; whether the name
     * resolves is left to complete.
     */
    protected void validate()
    {
        // reset the message
        setMessage(Messages.getString("ServerInfoScreen.Message", getProject().getName()));

        // clear any existing errors
        clearErrorMessage();

        // make sure a host name has been entered
        if (getHostname().length() == 0)
        {
            setMessage("Enter a host name.");
            setComplete(false);
            return;
        }

        // validation successful
        setComplete(true);
    }
    
    protected String getDefaultDomain()
    {
        // default to the local host name, falling back to "localhost"
        try
        {
            // For example, a local name "buildbox" is offered as "BUILDBOX"; if the local host
            // cannot be resolved, "localhost" is offered instead.
            return InetAddress.getLocalHost().getHostName().toUpperCase();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }
}
