/*
 * Extends the inherited host-name screen with a port field so the user can choose where a node
 * sends its remote tracing. When the content is built, it tries to fill both fields from the
 * database's global system properties, falling back to the current host text and the default port.
 * Each port edit, and each showing of the screen, reruns validation, which keeps the screen
 * incomplete until the host is non-empty and the port is in range. Completing the screen then
 * copies both values into project properties.
 */
package belvidor.realtime.reserved.installfw.actiondefs.screens;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.actiondefs.screens.Messages;
import belvidor.realtime.sdk.installfw.actiondefs.screens.ServerInfoScreen;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * Prompt to obtain the host and port to which a node will send its tracing. 
 * Also pre-populates these fields using any existing system properties 
 * previously encountered
 */
public class RemoteMonitorInfoScreen extends ServerInfoScreen
{
	/**
	 * Created in createContent, so getRemoteMonitorPort and validate must only run after the
	 * content has been built.
	 */
	private Text port_number_field = null;
	private ModifyListener field_modify_listener = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			validate();
		}
	};

	public boolean complete()
	{
		if (!super.complete())
			return false;

		// Reached only when the inherited completion check passes; the port is stored trimmed,
		// exactly as validate checked it.
		getProject().setProperty("belvidor.env.remote_tracing.host", getHostname());
		getProject().setProperty("belvidor.env.remote_tracing.port", getRemoteMonitorPort());
		setComplete(true);
		return true;
	}


	public Control createContent(final Composite parent)
	{
		Composite composite = (Composite)super.createContent(parent);

		Label port_label = new Label(composite, SWT.NONE);
		port_label.setText("Port:");
		port_label.setFont(composite.getFont());

		port_number_field = new Text(composite, SWT.BORDER);
		port_number_field.setFont(composite.getFont());
		port_number_field.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		// Starts from whatever the inherited host field already holds, so that value is kept when
		// the database has no row for the host property.
		String host = hostname_field.getText();
		String port = DEFAULT_PORT;
		
		//  Attempt to pre-populate from existing properties
		try
		{
			// If the product was not installed system properties will be missing.
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			try
			{
				cn = JdbcManager.getDefaultConnection();  
				stmt = cn.prepareCall("SELECT " + 
						"\tvalue " + 
						"FROM " + 
						"\tcfg_system_properties " +
						"WHERE " +
						"\tproperty = (?) AND " +
						"\tapplication IS NULL"			
						); 

				stmt.setString(1, "belvidor.env.remote_tracing.host");   				
				rs = stmt.executeQuery();
				// A row whose value is NULL keeps the current host text rather than blanking the
				// field; no row at all leaves host unchanged.
				if (rs.next())
				{
					host = rs.getString(1);
					if (host == null)
						host = hostname_field.getText();
				}
				
				// Reuses the same prepared call with only the parameter changed, so both lookups
				// share one connection and statement.
				stmt.setString(1, "belvidor.env.remote_tracing.port");   				
				rs = stmt.executeQuery();
				if (rs.next())
				{
					port = rs.getString(1);
					if (port == null)
						port = DEFAULT_PORT;
				}

				JdbcManager.commit(cn, stmt, rs);    			
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}
		catch (Exception ex)
		{
			// We haven't failed unless we require the properties later
			host = hostname_field.getText();
			// Host is reset too, so a failure after the host query has succeeded does not pair a
			// database host with the default port.
			port = DEFAULT_PORT;
		}

		port_number_field.setText(port);
		hostname_field.setText(host);
		
		// The listener is attached only after the initial setText calls, so filling the fields
		// does not trigger validation; show performs the first validate.
		port_number_field.addModifyListener(field_modify_listener);

		return composite;
	}


	public void init() throws InstallException
	{
		setTitle(Messages.getString("RemoteMonitorInfoScreen.Title"));
		setMessage(Messages.getString("RemoteMonitorInfoScreen.Message", getProject().getName()));
	}


	public void show() throws InstallException
	{
		validate();
	}


	protected String getRemoteMonitorPort()
	{
		return port_number_field.getText().trim();
	}


	protected void validate()
	{
		setMessage(Messages.getString("RemoteMonitorInfoScreen.Message", getProject().getName()));
		clearErrorMessage();

		// Checks run in order: host, then port format, then port range, and the first failure sets
		// its prompt and returns. For example, ' 50000 ' trims to 50000 and passes, '80' parses
		// but fails the range check, and 'abc' fails parsing.
		if (getHostname().length() == 0)
		{
			setMessage("Enter a host name.");
			setComplete(false);
			return;
		}

		int remote_port_nr = -1;
		try
		{
			remote_port_nr = Integer.parseInt(getRemoteMonitorPort());
		}
		catch (NumberFormatException e)
		{
			setMessage("Enter a port number between 1024 and 65535.");
			setComplete(false);
			return;
		}

		if (remote_port_nr < 1024 || remote_port_nr > 65535)
		{
			setMessage("Enter a port number between 1024 and 65535.");
			setComplete(false);
			return;
		}
		
		setComplete(true);
	}
	
	
	protected void createDescriptionLabel(Composite parent)
	{
		Label description_label = new Label(parent, SWT.WRAP);
		description_label.setFont(parent.getFont());
		description_label.setText(Messages.getString("RemoteMonitorInfoScreen.Description", getProject().getName()));
		description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		
		createSpacer(parent);
	}
	
	/** Default Port Number to Initialize Server To */
    private static final String DEFAULT_PORT = "49999";
    
}
