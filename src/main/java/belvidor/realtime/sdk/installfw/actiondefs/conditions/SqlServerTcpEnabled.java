/*
 * Reports whether TCP appears in the server's ProtocolList registry value. A missing value gives
 * false; otherwise the value is read, lowercased and searched for "tcp".
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.RegistryHelper;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

public class SqlServerTcpEnabled extends AComponent implements ICondition {
	@Override
	public void init() throws InstallException {
	}
		
	/**
	 * This condition returns true when the TCP protocol is enabled on SQL
	 * Server based on registry settings.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {		
		RegistryKey key = null;
		
		
		// An absent value returns false here and never reaches the read below.
		if (!RegistryHelper.getInstance().exists("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\MSSQLServer\\MSSQLServer\\SuperSocketNetLib\\ProtocolList")){
			return false;
		}
		String protocol_list = null;
		try {
			key = new RegistryKey(2,
					"SOFTWARE\\Microsoft\\MSSQLServer\\MSSQLServer\\SuperSocketNetLib",
					1);
			// The key is closed in the finally block whether or not the read succeeds, and a
			// RegistryException becomes an InstallException.
			protocol_list = key.getStringValue("ProtocolList").toLowerCase();
		} catch (RegistryException e) {
			throw new InstallException(this,
					"Error occurred while determining whether the TCP protocol is enabled for SQL Server.", 0, e);
		} finally {
			if (key != null) {
				key.close();
			}
		}
		// Lowercasing lets "TCP" match too; for "np,tcp" the index is 3 and the result true, while
		// for "np" it is -1 and the result false.
		if (protocol_list.indexOf("tcp") == -1) {
			return false;
		}
		return true;
	}
	
}
