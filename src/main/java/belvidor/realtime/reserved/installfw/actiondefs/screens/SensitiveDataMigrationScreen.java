/*
 * Decides whether to warn that sensitive card data is still stored in clear text, and builds the
 * warning from the parts that apply. A data source, required by init, supplies a fresh connection
 * for each database check, and each check closes its own resources. Hotcard PANs count only when
 * some sink node declines hotcards, protection is on and a PAN not starting with E exists. BINs
 * count when protection is on and a BIN longer than six characters not starting with E exists. A
 * license project property forces protection on; otherwise protection stays on unless a matching
 * system property disables it.
 */
package belvidor.realtime.reserved.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.actiondefs.screens.MessageScreen;
import belvidor.realtime.sdk.installfw.actiondefs.screens.Messages;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class SensitiveDataMigrationScreen extends MessageScreen 
{
	
	// Member variables
	private DataSource datasource = null;
	
	
	/**
	 * Stores the one data source used by every query here; a later call replaces it.
	 */
	public void addDataSource(DataSource v_datasource)
	{
		this.datasource = v_datasource;
	}
	

	public void init() throws InstallException
	{
		// Ensure the nested data sources data source is set.
		if (this.datasource == null)
			throw new InstallException(this, "A nested \"datasource\" is required for the \"protectbins\" screen.", 1);
		
		setTitle(Messages.getString("SensitiveDataMigrationScreen.Title"));
		setMessage(Messages.getString("SensitiveDataMigrationScreen.Message"));
		setSeverity("warning");
	}
	

	public boolean shouldShow() throws InstallException
	{
		if (!super.shouldShow())
			return false;
		
		// Only display the screen when:
		// 
		// - "Protect Bins" is enabled
		//   *** AND ***
		// - There are cleartext BINs
		// *** OR ***
		// - Hotcards are enabled
		//   *** AND ***
		// - "Protect Hotcard Pans" is enabled
		//   *** AND ***
		// - There are cleartext hotcards

		boolean should_show = false;
		String msg_text = "";

		// Hotcard text comes first, a blank line separates it from the BIN text when both apply,
		// and the footer is added once if any text was built. For example, both true gives
		// hotcards, a blank line, BINs, then the footer.
		if (shouldMigrateHotcardPans())
		{
			should_show = true;
			msg_text = msg_text.concat(Messages.getString("SensitiveDataMigrationScreen.Hotcards.Text"));
		}
		
		if (shouldMigrateBINs())
		{
			should_show = true;
			if (!msg_text.equals(""))
				msg_text = msg_text.concat("\n\n");
			msg_text = msg_text.concat(Messages.getString("SensitiveDataMigrationScreen.BINs.Text"));
		}
		
		if (!msg_text.equals(""))
			msg_text = msg_text.concat(Messages.getString("SensitiveDataMigrationScreen.Text.Footer"));
		// Text is set even when the screen will not show, in which case it is empty.
		setText(msg_text);
		
		return should_show;
	}

	
	protected boolean shouldMigrateBINs()
	{
		// The && short-circuits, so the BIN table is only scanned when protection applies.
		return (shouldProtectBINs() && clearBINsExist());
	}

	
	protected boolean shouldMigrateHotcardPans()
	{		
		// The sink-node check runs first; when no sink node declines hotcards, the protection and
		// PAN queries are skipped.
		if (isSinkNodeHotcardCheckingEnabled())
			return (shouldProtectHotcardPans() && hotcardClearPansExist());
		else
			return false;
	}

	private boolean isSinkNodeHotcardCheckingEnabled()
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean detected = false;
		int decline_hotcards = -1;

		try
		{
			// Get a connection.
			cn = this.datasource.getConnection();
			stmt = cn.prepareStatement("SELECT decline_hotcards FROM tm_sink_nodes");
			rs = stmt.executeQuery();

			// Stops at the first sink node with decline_hotcards equal to 1; any other value, or
			// no rows, leaves the result false.
			while(rs.next())
			{
				decline_hotcards = rs.getInt(1);
				if (decline_hotcards == 1)
				{
					detected = true;
					break;
				}
			}
		}
		catch (SQLException e)
		{
			// InstallException is thrown here without a throws clause, so it propagates unchecked
			// out of shouldShow.
			throw new InstallException("Unable to access the existing sink nodes.", 1, e);
		}
		finally
		{
			// Cleanup
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (cn != null)
					cn.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}

		return detected;
	}
	

	private boolean shouldProtectHotcardPans()
	{		
		// Check if the license enforces protection of Hotcard PANs.
		if (doesLicenseEnforcePCIDSS())
			return true;		
		
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Protection defaults to on: with no rows, or no disabling row, the method returns true.
		boolean should_protect_hotcard_pans = true;

		try
		{
			// Get a connection.
			cn = this.datasource.getConnection();			
			stmt = cn.prepareStatement("SELECT * FROM cfg_system_properties WHERE property='belvidor.tranmgr.protect_hotcard_pans'");
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				// Columns are read by position from SELECT *, so this relies on application, value
				// and enabled being the first, third and fourth columns.
				String application = rs.getString(1);
				String value = rs.getString(3);
				int enabled = rs.getInt(4);

				// A row disables protection only if it is global (NULL application) or for
				// Transaction Manager, its value is false ignoring case, and it is enabled. For
				// example, application 'Other' with value 'false' and enabled 1 is ignored.
				if ((application == null || application.equalsIgnoreCase("Transaction Manager")) && value.equalsIgnoreCase("false") && enabled == 1)
				{
					should_protect_hotcard_pans = false;
					break;
				}
			}
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to access the existing system properties.", 1, e);
		}
		finally
		{
			// Cleanup
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (cn != null)
					cn.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}

		return should_protect_hotcard_pans;	
	}
			

	private boolean hotcardClearPansExist()
	{
		// Check if any clear text Hotcard PANs exist.
		
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hotcard_clear_pans_exist = false;

		try
		{
			// Get a connection.
			cn = this.datasource.getConnection();			
			// PANs starting with E are treated as already protected; one remaining row is enough,
			// so only the first is fetched.
			stmt = cn.prepareStatement("SELECT pan FROM tm_hotcards WHERE NOT pan LIKE 'E%'");
			rs = stmt.executeQuery();

			if (rs.next())
				hotcard_clear_pans_exist = true;
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to access the existing hotcards.", 1, e);
		}
		finally
		{
			// Cleanup
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (cn != null)
					cn.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}

		return hotcard_clear_pans_exist;
	}

	
	private boolean shouldProtectBINs()
	{
		// Check if the license enforces protection of BINs.
		if (doesLicenseEnforcePCIDSS())
			return true;		
		
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean should_protect_bins = true;

		try
		{
			// Get a connection.
			cn = this.datasource.getConnection();			
			stmt = cn.prepareStatement("SELECT * FROM cfg_system_properties WHERE property='belvidor.tranmgr.protect_bins'");
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				String application = rs.getString(1);
				String value = rs.getString(3);
				int enabled = rs.getInt(4);

				// Same disabling rule as for hotcard PANs, applied to the BIN property.
				if ((application == null || application.equalsIgnoreCase("Transaction Manager")) && value.equalsIgnoreCase("false") && enabled == 1)
				{
					should_protect_bins = false;
					break;
				}
			}
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to access the existing system properties.", 1, e);
		}
		finally
		{
			// Cleanup
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (cn != null)
					cn.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}

		return should_protect_bins;
	}

	
	private boolean clearBINsExist()
	{
		// Check if any clear text BINs exist.
		
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean clear_bins_exist = false;

		try
		{
			// Get a connection.
			cn = this.datasource.getConnection();		
			
			String sql_stmt = "";
			// SQL Server spells the length function LEN and other databases LENGTH, and the type
			// must equal "sqlserver" exactly. BIN '411111' (6 chars) is not counted, while
			// '4111112' is.
			if (this.datasource.getType().equals("sqlserver"))
			{
				sql_stmt = "SELECT bin FROM cp_bins WHERE (NOT bin LIKE 'E%') AND (LEN(bin) > 6)";
			}
			else
			{
				sql_stmt = "SELECT bin FROM cp_bins WHERE (NOT bin LIKE 'E%') AND (LENGTH(bin) > 6)";
			}
			
			stmt = cn.prepareStatement(sql_stmt);
			rs = stmt.executeQuery();

			if (rs.next())
				clear_bins_exist = true;
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to access the existing BINs.", 1, e);
		}
		finally
		{
			// Cleanup
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (cn != null)
					cn.close();
			}
			catch (SQLException e)
			{
				// ignore
			}
		}

		return clear_bins_exist;
	}
	
	
	protected boolean doesLicenseEnforcePCIDSS()
	{
		String prop_value = getProject().getProperty(PROPERTY_LICENSE_ENFORCES_PCI_DSS);
		if (prop_value == null)
			return false;
		// Only a value equal to true, ignoring case, enforces protection; any other text, such as
		// yes, counts as false.
		return Boolean.parseBoolean(prop_value);
	}
	private static final String PROPERTY_LICENSE_ENFORCES_PCI_DSS = "rtfw.license.enforces.pci_dss";
}
