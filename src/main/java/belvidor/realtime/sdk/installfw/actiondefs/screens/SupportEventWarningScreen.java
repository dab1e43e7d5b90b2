package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * This screen determines if a warning message should be displayed based on the number of rows in the
 * support_notifications table.
 */
public class SupportEventWarningScreen 
extends MessageScreen {

	//
	// Private instance members
	//
	
	/** The datasource used to count the support notifications. */
	private DataSource							datasource					= null;
	
	//
	// Public API
	//
	
	public void addDataSource(
		DataSource		datasource) {
		
		this.datasource = datasource;
	}
	
	//
	// AScreen Implementation
	//
	
	@Override
	public void init() {
		
		// The datasource is needed by shouldShow(), which counts rows through it.
		if (this.datasource == null) {
			
			throw new InstallException(this, "A nested \"datasource\" is required for the \"supporteventwarning\" screen.", 1);
		}
		
		setTitle("Support Framework Data Migration");
		setMessage("Setup has detected a large amount of support framework data.");
		setText("The support framework tables contain a large amount of data that will be migrated during the upgrade. This could have a significant impact on the duration of the upgrade. It is recommended that the support tables cleaner be run to remove old and closed events before attempting the upgrade.\n\nIf measures have already been taken to reduce the amount of support event data then please note that the migration could take several minutes.");
		setSeverity("warning");
	}
	
	@Override
	public boolean shouldShow() {

		// First, perform the default check
		if (super.shouldShow() == false) {
			
			return false;
		}

		// Check the number of rows in support_notifications
		int support_notifications_count = getSupportNotificationsCount();
		// The warning appears only from 5000 rows upward; 4999 rows skips the screen.
		if (support_notifications_count >= 5000) {

			return true;
		}
		
		return false;
	}
	
	//
	// Protected API
	//
	
	/*
	 * Get the number of rows in the support_notifications table.
	 */
	protected int getSupportNotificationsCount() {

		Connection cn 						= null;
		PreparedStatement stmt 				= null;
		ResultSet rs 						= null;

		try {
		
			cn = datasource.getConnection();

			stmt = cn.prepareStatement("SELECT COUNT(event_nr) FROM support_notifications");
			rs = stmt.executeQuery();
			// COUNT always returns one row; this branch is a guard that treats no row as zero.
			if (rs.next() == false) {
				
				// Shouldn't ever happen, but just in case.
				return 0;
			}
			return rs.getInt(1);
		}
		catch (SQLException e) {
			
			// A failed query ends the install step with an error instead of skipping the warning.
			throw new InstallException("Unable to determine the number of support notifications.", 1, e);
		}
		finally {

			// Resources are closed in reverse order of opening, and close errors are ignored so
			// they cannot hide the result or the first error.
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
			}
			catch (SQLException e) { 
			}
		}
	}
}
