/*
 * Reads one node's settings from the database once, at construction, through the node_get stored
 * procedure and the current SSL configuration, then serves them through getters. The settings are
 * the command, source and sink ports, the KWP names, the transaction manager node names, the user
 * parameters, the support team, the active-active flag and the extended data. Construction fails
 * when no row exists for the node or when neither a source nor a sink port is set. The equivalence
 * methods compare one port plus the transaction manager SAP SSL config against another instance,
 * letting callers tell whether a connection's settings changed.
 */
package belvidor.realtime.sdk.node;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import belvidor.realtime.sdk.ipc.SSLManager;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.HashtableMessage;

class NodeConfiguration
{
	//=========================================================================
	NodeConfiguration(String node_name) throws Exception
	{
		this.node_name = node_name;
		// Loading runs inside the constructor, so an instance only exists if the row was found and
		// valid.
		initialize();
	}

	//=========================================================================
	private void initialize() throws SQLException, XNodePortNotPresent,
		XNodeInterfaceUnknown
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		// Created before the query, so getExtendedData returns an empty message rather than null
		// when the column is null.
		extended_data = new HashtableMessage();

		String command_port_str = null;
		String source_port_str = null;
		String sink_port_str = null;
		String extended_data_str = null;
		boolean port_set = false;

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call node_get(?,?)}");

			stmt.setString(1, node_name);
			stmt.registerOutParameter(2, Types.INTEGER);

			stmt.execute();

			rs = stmt.getResultSet();
			if (rs != null && rs.next() == true)
			{
				command_port_str = rs.getString(1);
				source_port_str = rs.getString(2);
				source_kwp_name = rs.getString(3);
				sink_port_str = rs.getString(4);
				sink_kwp_name = rs.getString(5);
				user_parameters = rs.getString(6);
				support_team = rs.getInt(7);
				tm_source_node_name	= rs.getString(8);
				tm_sink_node_name = rs.getString(9);
				// Any nonzero value in column 10 counts as active-active.
				is_active_active = (rs.getInt(10) != 0);

				extended_data_str = rs.getString(11);

				if (extended_data_str != null)
				{
					extended_data.fromMsgString(extended_data_str);
				}

				// Integer.parseInt throws NumberFormatException on non-numeric text; a null port
				// also clears its KWP name, so a name is only kept alongside its port.
				if (source_port_str != null)
				{
					source_node_port = Integer.parseInt(source_port_str);

					port_set = true;
				}
				else
				{
					source_kwp_name = null;
				}

				if (sink_port_str != null)
				{
					sink_node_port = Integer.parseInt(sink_port_str);

					port_set = true;
				}
				else
				{
					sink_kwp_name = null;
				}

				if (command_port_str != null)
				{
					// The command port is optional and stays 0 when the column is null.
					command_port = Integer.parseInt(command_port_str);
				}

				// At least one of source or sink must be set: a null source with sink "9001"
				// passes, while both null throws.
				if (port_set == false)
				{
					throw (new XNodePortNotPresent(node_name));
				}
			}
			else
			{
				// No row for the node name means the node is unknown.
				throw (new XNodeInterfaceUnknown());
			}

			// Looked up before commit, so a failure here also aborts construction and the
			// connection is still released in the finally block.
			tm_sap_ssl_config = SSLManager.getCurrentSSLConfig().getSapSSLConfig(TM_SSL_SAP);

			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}

	//=========================================================================
	public int getCommandPort()
	{
		return (command_port);
	}

	//=========================================================================
	public String getNodeName()
	{
		return (node_name);
	}

	//=========================================================================
	public String getSinkKwpName()
	{
		return (sink_kwp_name);
	}

	//=========================================================================
	public int getSinkNodePort()
	{
		return (sink_node_port);
	}

	//=========================================================================
	public String getSourceKwpName()
	{
		return (source_kwp_name);
	}

	//=========================================================================
	public int getSourceNodePort()
	{
		return (source_node_port);
	}

	//=========================================================================
	public SSLManager.Config getTranMgrSapSSLConfig()
	{
		return (tm_sap_ssl_config);
	}

	//=========================================================================
	public String getTranMgrSinkNodeName()
	{
		return (tm_sink_node_name);
	}

	//=========================================================================
	public String getTranMgrSourceNodeName()
	{
		return (tm_source_node_name);
	}

	//=========================================================================
	public String getUserParameters()
	{
		return (user_parameters);
	}

	//=========================================================================
	public int getSupportTeam()
	{
		return (support_team);
	}

	//=========================================================================
	public HashtableMessage getExtendedData()
	{
		return (extended_data);
	}

	//=========================================================================
	public boolean hasActiveActiveNode()
	{
		return (is_active_active);
	}

	//=========================================================================
	// private instance data.
	private String node_name = null;
	/**
	 * Stays 0 when the command port column is null.
	 */
	private int command_port = 0;
	private String tm_source_node_name = null;
	private String tm_sink_node_name = null;
	private String source_kwp_name = null;
	private String sink_kwp_name = null;
	private int source_node_port = 0;
	private int sink_node_port = 0;
	private String user_parameters = null;
	private int support_team = 0;
	private boolean is_active_active = false;
	private HashtableMessage extended_data = null;
	private SSLManager.Config tm_sap_ssl_config = null;

	/**
	 * Key under which the transaction manager SAP SSL config is fetched from the current SSL
	 * configuration.
	 */
	private static final String TM_SSL_SAP = "_TM_NODE_Transaction_Manager_SERVER";

	//=========================================================================
	// helper utility functions.
	/**
	* Determines whether the given Transaction Manager SAP SSL config is
	* equivalent to the one held by this configuration.
	*
	*/
	private boolean isSSLConfigEquivalent(SSLManager.Config node_sap_ssl_config)
	{
		// Two nulls count as equivalent and exactly one null as different; only when both are
		// present does the result come from equivalentTo.
		if (tm_sap_ssl_config != null && node_sap_ssl_config == null)
		{
			return (false);
		}
		else if (tm_sap_ssl_config == null && node_sap_ssl_config != null)
		{
			return (false);
		}
		else if (tm_sap_ssl_config == null && node_sap_ssl_config == null)
		{
			return (true);
		}

		return (tm_sap_ssl_config.equivalentTo(node_sap_ssl_config));
	}

	//=========================================================================
	public boolean isSourceConnectionConfigEquivalent(NodeConfiguration node_config)
	{
		// The port is checked first, so a port change short-circuits before the SSL comparison.
		if (getSourceNodePort() != node_config.getSourceNodePort())
		{
			return (false);
		}

		return (isSSLConfigEquivalent(node_config.getTranMgrSapSSLConfig()));
	}

	//=========================================================================
	public boolean isSinkConnectionConfigEquivalent(NodeConfiguration node_config)
	{
		if (getSinkNodePort() != node_config.getSinkNodePort())
		{
			return (false);
		}

		// The sink check compares the same transaction manager SSL config as the source check,
		// since one config serves both directions.
		return (isSSLConfigEquivalent(node_config.getTranMgrSapSSLConfig()));
	}
}
