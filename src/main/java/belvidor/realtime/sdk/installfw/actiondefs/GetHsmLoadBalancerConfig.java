/*
 * Reads the single HSM load-balancer entry from the datasource's database into a nested HsmConfig.
 * init requires both nested elements. execute queries the crypto_hsms table for rows with a group
 * set and copies description, address and port from the first row. It fails if there is no such
 * row or more than one. SQL errors become InstallExceptions, and the finally block closes the
 * statement and connection when they are still set.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.installfw.typedefs.HsmConfig;

public class GetHsmLoadBalancerConfig extends AAction
{
	private DataSource datasource = null;
	private HsmConfig hsm_config  = null;
	
	//=========================================================================
	public void addDataSource ( DataSource datasource )
	{
		this.datasource = datasource;
	}
	
	//=========================================================================
	public void addHsmConfig ( HsmConfig hsm_config )
	{
		this.hsm_config = hsm_config;
	}
	
	//=========================================================================
	public void init()
	{
		if (this.datasource == null)
		{
			throw new InstallException(
					this,
					"A nested \"datasource\" is required for the \"gethsmloadbalancer\" action.",
					1);
		}
		
		if (this.hsm_config == null)
		{
			throw new InstallException(
					this,
					"A nested \"hsmconfig\" is required for the \"gethsmloadbalancer\" action.",
					1);
		}
	}
	
	//=========================================================================
	public void execute( IProgressMonitor monitor ) throws InstallException
	{
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			cn = this.datasource.getConnection();
			stmt = cn.createStatement();
			// Only rows with a non-null hsm_group count as load-balancer entries.
			rs = stmt.executeQuery(
				"SELECT hsm_description, hsm_ip_addr, hsm_ip_port FROM "
				+ "crypto_hsms WHERE hsm_group IS NOT NULL");
			
			if (rs.next())
			{
				this.hsm_config.setServiceName(rs.getString(1));
				this.hsm_config.setAddress(rs.getString(2));
				// The port column is read as an integer and stored as text; a SQL NULL port reads
				// as 0 and becomes "0".
				this.hsm_config.setPort(Integer.toString(rs.getInt(3)));
			}
			else
			{
				throw new InstallException(
					"No HSM Load Balancer configured in the database although "
					+ "the HSM Load Balancer service exists.",
					1);
			}
			
			// A second row makes the setting ambiguous, so the action fails even though the first
			// row's values have already been copied into hsm_config.
			if (rs.next())
			{
				throw new InstallException(
						"More than one HSM Load Balancer configured in the database.  Only "
						+ "one allowed.",
						1);
			}
			
			rs.close();
			stmt.close();
			cn.close();
			// Cleared so the finally block does not close the connection a second time.
			cn = null;
		}
		catch (SQLException e)
		{
			// InstallExceptions thrown above are not SQLExceptions, so they pass this catch
			// unchanged.
			throw new InstallException("Unable to access the HSM Load Balancer database configuration.",
					1, e);
		}
		finally
		{
			try
			{
				// Runs on every path, and errors here are swallowed so they cannot replace the
				// exception already in flight.
				if (stmt != null)
				{
					stmt.close();
				}
				if (cn != null)
				{
					cn.close();
				}
			}
			catch (SQLException e)
			{
			// Nothing to do.
			}
		}
	}
}
