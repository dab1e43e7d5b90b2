package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

import belvidor.realtime.sdk.activelink.ActiveLinkConfigManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.ConfigManager;

/**
 * Active link configuration manager for interchanges
 */
public class InterchangeActiveLinkConfigManager extends ActiveLinkConfigManager
{
	private String application_name;

	public InterchangeActiveLinkConfigManager(String application_name)
	{
		this.application_name = application_name;
	}

	// Implementation of abstract factory methods from ConfigManager
	// ---------------------------------------------------------------------

	@Override
	public ConfigManager.AConfigData createNewConfigData() throws Exception
	{
		return new ConfigData(application_name);
	}

	// class to initialise the config data to retrieve from the database
	// ----------------------------------------------------------------------
	public static class ConfigData extends ActiveLinkConfigManager.ConfigData
	{
		private String application_name;

		/**
		 * Class constructor
		 * 
		 * @param application_name
		 *            the defined name of the remote application the
		 *            application that will try to link to
		 */
		public ConfigData(String application_name)
		{
			this.application_name = application_name;
		}

		/**
		 * Get the names of all currently configured active link links for this
		 * application
		 * 
		 * @return the links
		 */
		@Override
		public Collection<String> getActiveLinkNames() throws Exception
		{
			// This lists every node returned by nodes_get for the application name, one name per
			// row. An empty result gives an empty list, not null.
			ArrayList<String> interchange_names = new ArrayList<>();

			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			String interchange_name = null;

			try
			{
				cn = JdbcManager.getRealtimeConnection();
				stmt = cn.prepareCall("{call nodes_get(?)}");
				stmt.setString(1, application_name);

				rs = stmt.executeQuery();
				while (rs.next())
				{
					interchange_name = rs.getString(1);
					interchange_names.add(interchange_name);
				}

				// Commit is done before cleanup so the procedure call's transaction is ended
				// explicitly.
				JdbcManager.commit(cn, stmt, rs);
			}
			finally
			{

				JdbcManager.cleanup(cn, stmt, rs);
			}
			return interchange_names;
		}

	}
}
