/*
 * Probes the registry for a ProtocolOrder value under four SQL Server client protocol keys and
 * reports true when more than one is present. The four flags are protected state set only by
 * evaluate, so a subclass must call super.evaluate before reading them.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;

public class SqlServerClientsAmbiguity extends AComponent implements ICondition {

	protected boolean sql_2000_val_exists;
	protected boolean sql_2005_val_exists;
	protected boolean sql_2008_val_exists;
	protected boolean sql_2012_val_exists;
	

	protected static final String SQL_2000_PROTOCOL_PATH = "SOFTWARE\\Microsoft\\MSSQLServer\\Client\\SuperSocketNetLib";
	protected static final String SQL_2005_PROTOCOL_PATH = "SOFTWARE\\Microsoft\\MSSQLServer\\Client\\SNI9.0";
	protected static final String SQL_2008_PROTOCOL_PATH = "SOFTWARE\\Microsoft\\MSSQLServer\\Client\\SNI10.0";
	protected static final String SQL_2012_PROTOCOL_PATH = "SOFTWARE\\Microsoft\\MSSQLServer\\Client\\SNI11.0";
	
	@Deprecated
	protected static final String CLIENT_KEY_PATH = "SOFTWARE\\Microsoft\\MSSQLServer\\Client";
		
	@Override
	public void init() throws InstallException {}

	@Override
	public boolean evaluate() throws InstallException {
		
		// Each lookup builds a full HKEY_LOCAL_MACHINE path that ends at the value itself, not
		// just at the key.
		sql_2000_val_exists = RegistryHelper.getInstance().exists("HKEY_LOCAL_MACHINE\\" + SQL_2000_PROTOCOL_PATH + "\\ProtocolOrder");
		sql_2005_val_exists = RegistryHelper.getInstance().exists("HKEY_LOCAL_MACHINE\\" + SQL_2005_PROTOCOL_PATH + "\\ProtocolOrder");
		sql_2008_val_exists = RegistryHelper.getInstance().exists("HKEY_LOCAL_MACHINE\\" + SQL_2008_PROTOCOL_PATH + "\\ProtocolOrder");
		sql_2012_val_exists = RegistryHelper.getInstance().exists("HKEY_LOCAL_MACHINE\\" + SQL_2012_PROTOCOL_PATH + "\\ProtocolOrder");
		
		// Counts the values found: with two present the count is 2 and the result true; with one
		// or none the result is false.
		int count = (sql_2000_val_exists? 1 : 0) + (sql_2005_val_exists? 1 : 0) + (sql_2008_val_exists? 1 : 0) + (sql_2012_val_exists? 1 : 0);
		
		if (count > 1)
			return true;
		else
			return false;
	}	
}
