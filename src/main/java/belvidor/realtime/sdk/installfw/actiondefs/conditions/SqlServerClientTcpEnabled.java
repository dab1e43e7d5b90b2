/*
 * Decides whether SQL Server clients prefer TCP by reading ProtocolOrder from the one client
 * protocol key that the inherited evaluate found. When more than one such key has the value, the
 * condition returns true without reading any of them.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

public class SqlServerClientTcpEnabled extends SqlServerClientsAmbiguity implements ICondition {
	@Override
	public void init() throws InstallException {
	}
		
	/**
	 * This condition returns true when the TCP protocol is enabled for all SQL Server clients, based on registry
	 * settings.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {		
		RegistryKey key = null;
		
		if (super.evaluate())
			return true;
		
		String protocol_path = null;
		
		// super.evaluate returned false here, so at most one flag is set and the order of these
		// checks does not change which path is chosen.
		if (this.sql_2008_val_exists)
			protocol_path = this.SQL_2008_PROTOCOL_PATH;
		else if (this.sql_2005_val_exists)
			protocol_path = this.SQL_2005_PROTOCOL_PATH;
		else if (this.sql_2000_val_exists)
			protocol_path = this.SQL_2000_PROTOCOL_PATH;
		else if (this.sql_2012_val_exists)
			protocol_path = this.SQL_2012_PROTOCOL_PATH;
		else
			return false;
		
		String protocol_order = null;
		
		try {
		
			key = new RegistryKey(2, protocol_path, 1);
			protocol_order = key.getStringValue("ProtocolOrder").toLowerCase();
			
		} catch (RegistryException e) {
			throw new InstallException(this,
					"Error occurred while determining whether the TCP protocol is " + "enabled for SQL Server clients.",
					0, e);
		} finally {
			if (key != null) {
				key.close();
			}
		}
		// Uses substring positions in the lowercased order: "tcp np" gives tcp at 0 and np at 4,
		// true; "np tcp" puts np first, false; an order without "tcp" is false.
		int tcp_index = protocol_order.indexOf("tcp");
		if (tcp_index == -1) {
			return false;
		}
		int np_index = protocol_order.indexOf("np");
		if ((np_index != -1) && (np_index < tcp_index)) {
			return false;
		}
		return true;
	}
	
}
