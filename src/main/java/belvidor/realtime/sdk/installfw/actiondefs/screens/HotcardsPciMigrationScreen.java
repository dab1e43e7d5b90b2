/*
 * Decides whether to show a warning message screen by running three checks against a JDBC data
 * source. shouldShow first defers to the superclass, then calls shouldMigrateHotcardPans, which
 * joins the three checks with a short-circuit &&. The checks test for any sink node that declines
 * hotcards, for no Transaction Manager property disabling PAN protection, and for hotcards that
 * are not yet "E"-prefixed. Each check opens and closes its own connection and wraps any
 * SQLException in an InstallException. init must run first, because it rejects a missing data
 * source before any query uses it.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * 
 * Warning screen shown when sink node hotcard checking is enabled, hotcard PANs are to be
 * protected and the hotcards table still holds clear PANs.
 * 
 * Usage:
 * 
 * actions.xml
 * <pre>
 * {@code
 * <screen
 *     type="belvidor.realtime.sdk.installfw.actiondefs.screens.HotcardsPciMigrationScreen">
 *     <datasource
 *         type="belvidor.realtime.sdk.installfw.typedefs.DataSource"
 *         class="com.mysql.jdbc.Driver">
 *     </datasource>
 * </screen>
 * }
 * </pre>
 * 
 */
@Deprecated
public class HotcardsPciMigrationScreen extends MessageScreen {
	/**
	 * Set by addDataSource from the nested datasource element; every query method dereferences it,
	 * so init throws while it is still null.
	 */
	private DataSource datasource = null;

	public void addDataSource(DataSource datasource) {
		this.datasource = datasource;
	}

	/**
	 * Check for required elements and attributes
	 * 
	 * @throws InstallException
	 */
	@Override
	public void init() {
		if (datasource == null) {
			throw new InstallException(this, "A nested \"datasource\" is required for the \"protecthotcardpans\" screen.", 1);
		}
		setTitle(Messages.getString("HotcardsPciMigrationScreen.Title"));
		setMessage(Messages.getString("HotcardsPciMigrationScreen.Message"));
		setText(Messages.getString("HotcardsPciMigrationScreen.Text"));
		setSeverity("warning");
	}

	/**
	 * Return true if should show this screen
	 * 
	 * @return Boolean
	 */
	@Override
	public boolean shouldShow() {
		// The superclass veto is checked first, so no database query runs when the screen is
		// already suppressed.
		if (!super.shouldShow()) {
			return false;
		}
		if (shouldMigrateHotcardPans()) {
			return true;
		}
		return false;
	}

	protected boolean shouldMigrateHotcardPans() {
		// Evaluation stops at the first false check, so a database without any hotcard-declining
		// sink node never has its properties or hotcards queried.
		if (isSinkNodeHotcardCheckingEnabled() && shouldProtectHotcardPans() && hotcardClearPansExist()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSinkNodeHotcardCheckingEnabled() {
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean detected = false;
		// The -1 start value only matters as a placeholder; the result depends solely on whether
		// some row holds 1.
		int decline_hotcards = -1;
		try {
			cn = datasource.getConnection();
			stmt = cn.prepareStatement("SELECT decline_hotcards FROM tm_sink_nodes");
			rs = stmt.executeQuery();
			// One row with decline_hotcards equal to 1 is enough; an empty table or rows with any
			// other value give false.
			while (rs.next()) {
				decline_hotcards = rs.getInt(1);
				if (decline_hotcards == 1) {
					detected = true;
					break;
				}
			}
		} catch (SQLException e) {
			throw new InstallException("Unable to access the existing sink nodes.", 1, e);
		} finally {
			// Closing runs in reverse order of opening, and close failures are swallowed so they
			// cannot replace the result or an InstallException already in flight.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
			}
		}
		return detected;
	}

	private boolean shouldProtectHotcardPans() {
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Protection is assumed unless a matching row turns it off, so an absent property row
		// yields true.
		boolean should_protect_hotcard_pans = true;
		try {
			cn = datasource.getConnection();
			stmt = cn.prepareStatement("SELECT * FROM cfg_system_properties WHERE property='belvidor.tranmgr.protect_hotcard_pans'");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Columns are read by position from SELECT *, so this depends on the table's
				// column order: 1 is the application, 3 the value, 4 the enabled flag.
				String application = rs.getString(1);
				String value = rs.getString(3);
				int enabled = rs.getInt(4);

				// A row with no application or with "Transaction Manager" (any case) applies; rows
				// for other applications are skipped.
				if (application == null || application.equalsIgnoreCase("Transaction Manager")) {
					// Both conditions are needed: value "false" with enabled 0 leaves protection
					// on, as does value "true" with enabled 1.
					if (value.equalsIgnoreCase("false") && enabled == 1) {
						should_protect_hotcard_pans = false;
						break;
					}
				}
			}
		} catch (SQLException e) {
			throw new InstallException("Unable to access the existing system properties.", 1, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
			}
		}
		return should_protect_hotcard_pans;
	}

	private boolean hotcardClearPansExist() {
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Starts true and is only cleared by an empty table or by finding an "E"-prefixed PAN.
		boolean hotcard_clear_pans_exist = true;
		try {
			cn = datasource.getConnection();
			stmt = cn.prepareStatement("SELECT pan FROM tm_hotcards");
			rs = stmt.executeQuery();

			// The first row is read ahead so an empty table can be told apart from a table whose
			// rows all hold clear PANs.
			boolean result_set_empty = !rs.next();

			if (result_set_empty) {
				hotcard_clear_pans_exist = false;
			}
			while (!result_set_empty) {
				String pan = rs.getString(1);
				// The first "E"-prefixed PAN ends the scan with false. For example, rows "1234…"
				// then "E…" give false, while rows that are all digit-led give true.
				if (pan.startsWith("E")) {
					// PANs are now encrypted
					hotcard_clear_pans_exist = false;
					break;
				}
				result_set_empty = !rs.next();
			}
		} catch (SQLException e) {
			throw new InstallException("Unable to access the existing hotcards.", 1, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
			}
		}
		return hotcard_clear_pans_exist;
	}
}
