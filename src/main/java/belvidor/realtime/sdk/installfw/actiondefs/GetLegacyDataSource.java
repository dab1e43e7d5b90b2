/*
 * Fills a nested datasource from the Windows registry entry of an ODBC data source. init requires
 * the datasource and the name attribute, and resolves the datasource if it is a reference. execute
 * reads the database, server and description values under the ODBC.INI key for the expanded name
 * through the shared RegistryHelper and sets the type to sqlserver. Any failure becomes an
 * InstallException naming the registry key.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class GetLegacyDataSource extends AAction
{
	private DataSource datasource   = null;
	private String legacy_name          = null;
	
	//=========================================================================
	public void addDataSource ( DataSource datasource )
	{
		this.datasource = datasource;
	}
	
	//=========================================================================
	public void init ()
	{
		if (this.datasource == null)
		{
			throw new ElementNotSetException(this, "datasource");
		}
		
		if (this.legacy_name == null)
		{
			throw new AttributeNotSetException(this, "name");
		}
		
		if (this.datasource.isReference())
		{
			this.datasource = (DataSource) getProject().getReference(
					this.datasource.getRefId().getReferenceId());
		}
	}
	
	//=========================================================================
	public void execute( IProgressMonitor monitor )
	{
		// The key is built from the expanded name; name "Sales" gives
		// HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBC.INI\Sales, and each value is addressed as a
		// further segment such as \Server.
		String registry_path = "HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" + getName();
		RegistryHelper registry_helper = RegistryHelper.getInstance();
		String server;
		
		log("Fetching registry values for the ODBC datasource \"" + getName() + "\"");
		
		try
		{
			this.datasource.setDatabase(
					registry_helper.getValue(registry_path + "\\Database", "belvidor"));
			server = registry_helper.getValue(registry_path + "\\Server", "localhost");
			// "(local)" and "." are both rewritten to "localhost"; any other server text is kept
			// as read.
			if (server.equals("(local)") || server.equals("."))
			{
				server = "localhost";
			}
			
			this.datasource.setServer(server);
			this.datasource.setDescription(registry_helper.getValue(registry_path + "\\Description", ""));
			// The type is fixed, so the datasource is treated as SQL Server whatever the registry
			// holds.
			this.datasource.setType("sqlserver");
		}
		catch (Exception e)
		{
			throw new InstallException(
					this,
					"Error occurred while fetching values for the ODBC datasource \"" + getName() + 
					"\" from the registry key HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\" +
					getName(),
					1, e);
		}
	}
	
	//=========================================================================
	public String getName ()
	{
		// Property expansion runs on every call, so the key built in execute reflects property
		// values at run time.
		return replaceProperties(this.legacy_name);
	}
	
	//=========================================================================
	public void setName ( String legacy_name )
	{
		this.legacy_name = legacy_name;
	}
}
