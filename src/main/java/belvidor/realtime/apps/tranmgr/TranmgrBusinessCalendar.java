package belvidor.realtime.apps.tranmgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.env.calendar.BusinessCalendar;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrBusinessCalendarAdvanced;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrBusinessCalendarUnexpectedBusinessDate;
import belvidor.realtime.sdk.eventrecorder.events.TranmgrBusinessCalendarUpdateHolidays;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Timer;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Business calendar implentation for use with TranMgr. 
 * 
 * Advances the business date automatically at the configured advance time, persists
 * the business dates and notifies registered nodes of each advance.
 */
class TranmgrBusinessCalendar extends BusinessCalendar implements Timer.ICallbackUser {
	/**
	 * Timer used to simulate the day turning over at the next 
	 * scheduled advance time. 
	 */
	private Timer auto_cutover_timer = null;
		
	/**
	 * Nodes notified whenever the business date is advanced.
	 */
	private Vector auto_cutover_nodes = null;
		
	/**
	 * Constructor. 
	 */
	public TranmgrBusinessCalendar(String name) throws Exception {
		super(name);
		auto_cutover_nodes = new Vector();
		persistBusinessCalendarDates();
	}
	
	/**
	 * Activates the the business calendar.  
	 */
	public void activate() throws Exception {
		// Restarting also stops any timer already running, so activating twice leaves one timer.
		startAutoCutoverTimer();
	}

	/**
	 * Deactivates the business calendar. 
	 */
	public void deactivate() {
		stopAutoCutoverTimer();
	}
	
	/**
	 * Advances the business date when the auto cutover timer expires.
	 */
	public void processCallbackTimerExpired(Object user_ref) {
		try {
			// Restarts the timer after an advance, whether or not the advance succeeds, so
			// automatic advances continue.
			try {
				advanceBusinessDate(0, null);
			} finally {
				//######################################################################################
				//#####	Restart the timer for the next auto cutover. 
				//######################################################################################
				startAutoCutoverTimer();
			}
		} catch (Exception e) {
			EventRecorder.recordEvent(e);
		}
	}
	
	/**
	 * Advances the current business date.
	 * 
	 * @param cause 0 if the advance is the result of an automatic time-based cut-over,
	 * otherwise the advance is based on the specified settlement date.
	 * @param settlement_date Only used when cause is not 0, in which case it must be
	 * specified. For automatic advances, this field is null.
	 * 
	 * @throws Exception if the advance operation fails.
	 */
	public synchronized void advanceBusinessDate(int cause, Date settlement_date) throws Exception {
		//
		// Calculate the date we WILL be advancing to. If the business date has already
		// been advanced, we just exit silently.
		//
		Date calculated_current_business_date = null;
		// Cause 0 is the automatic advance; any other value needs a settlement date.
		if (cause == 0)
			//
			// Advance business date to the current business date.
			//
			calculated_current_business_date = calculateCurrentBusinessDate();
		else {
			//
			// Make sure the specified date is valid.
			//
			if (settlement_date == null)
				throw new XSoftwareFailure(
					"The BusinessCalendar.advanceBusinessDate() method has been called with a cause of "
						+ "TRUSTEE_NODE_CUTOVER but no settlement date has been specified.");
			calculated_current_business_date = calculateNextBusinessDate(settlement_date, true);
		}
		// A target on or before the current date makes this a no-op, so late or repeated cutovers
		// cannot move the date back.
		if (calculated_current_business_date.before(current_business_date) //
			|| calculated_current_business_date.equals(current_business_date)) {
			//
			// Looks like the date has already been advanced, so don't do anything!
			//
			return;
		}
		//
		// Some debugging data. The date has not effectively been advanced yet, but checking this
		// will give some type of indication as to what the expected date is and allow for
		// debugging should someone do something silly.
		//
		if (cause == 1) {
			Date expected_current_business_date = next_business_date;
			if (!calculated_current_business_date.equals(expected_current_business_date)
				|| !calculated_current_business_date.equals(settlement_date))
				EventRecorder.recordEvent(new TranmgrBusinessCalendarUnexpectedBusinessDate(
					new String[] { getName(), new DateTime(calculated_current_business_date).get("yyyy-MM-dd"),
						new DateTime(expected_current_business_date).get("yyyy-MM-dd"),
						new DateTime(settlement_date).get("yyyy-MM-dd") }));
		}
		//
		// Apply changes.
		//
		current_business_date = calculated_current_business_date;
		// The next date is computed without including the new current date.
		next_business_date = calculateNextBusinessDate(current_business_date, false);
		//
		// Persist changes for next run.
		//
		persistBusinessCalendarDates();
		//
		// Notify upper layer.
		//
		EventRecorder.recordEvent(new TranmgrBusinessCalendarAdvanced(new String[] { getName(), new DateTime(current_business_date).get("yyyy-MM-dd") }));
		//
		// Remove holidays older than the retention period, and check if the number of pending
		// holidays is now low.
		//
		Enumeration holidays = super.holidays.keys();
		long active_holidays = 0; // To count how many active holidays we end up with.
		boolean had_holidays = !super.holidays.isEmpty();
		while (holidays.hasMoreElements()) {
			// Ages are measured from the system clock, not the business date; a holiday is removed
			// once its age in whole days exceeds the retention period.
			Date system_date = new Date();
			Date holiday_date = getHolidayDateFromKey((String) holidays.nextElement());
			long holiday_age = system_date.getTime() - holiday_date.getTime();
			long retention_period = SystemProperties.getHolidayRetentionPeriod();
			if ((holiday_age / (24 * 60 * 60 * 1000)) > retention_period)
				removeHoliday(holiday_date);
			else if (holiday_age <= 0)
				active_holidays++;
		}
		//
		// Check if warning about number of pending holidays.
		//
		if (had_holidays) {
			int threshold = SystemProperties.getPendingHolidayLowThreshold();
			// A negative threshold turns the warning off; with no holidays at all it is never
			// raised.
			if (threshold >= 0 && active_holidays <= threshold)
				EventRecorder.recordEvent(new TranmgrBusinessCalendarUpdateHolidays(new String[] { 
                        String.valueOf(getName()), String.valueOf(active_holidays) }));
		}
		//
		// Notify the registered nodes of the cutover.
		//
		Enumeration nodes = auto_cutover_nodes.elements();
		while (nodes.hasMoreElements()) {
			Node node = (Node) nodes.nextElement();
			// Each registered node is sent cause 0 even when this advance came from a settlement
			// date.
			node.queueNodeCutoverEvent(0);
		}
	}
	
	/**
	 * @see belvidor.realtime.sdk.env.calendar.BusinessCalendar#calculateNextBusinessDate
	 * 	(java.util.Date, boolean)
	 */
	public Date calculateNextBusinessDate(Date date, boolean inclusive) {
		return super.calculateNextBusinessDate(date, inclusive);
	}

	/**
	 * Registers a node to be notified whenever the business date is advanced.
	 */
	public void registerNode(Node node) {
		auto_cutover_nodes.addElement(node);
	}
	
	/**
	 * Removes a holiday, returns the holiday name or null if not found. Database errors are thrown.
	 */
	private String removeHoliday(Date holiday_date) throws SQLException {
		// The holiday is removed from memory before the database call, so a database failure
		// leaves memory and database out of step.
		String holiday_name = (String) holidays.remove(getHolidayKeyFromDate(holiday_date));
		//
		// In case we can't find the holiday because, say, the holiday list has already been updated.
		//
		if (holiday_name == null)
			return null;
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call tm_bus_cal_holiday_delete (?, ?)}");
			stmt.setString(1, getName());
			stmt.setTimestamp(2, new Timestamp(holiday_date.getTime()));
			stmt.execute();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
		return holiday_name;
	}
	
	/**
	 * Persists the business calendar dates for the next service run.
	 */
	private void persistBusinessCalendarDates() throws SQLException {
		Connection cn = null;
		CallableStatement stmt = null;
		try {
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{ call tm_bus_cal_dates_update (?, ?, ?) }");
			stmt.setString(1, getName());
			stmt.setTimestamp(2, new Timestamp(new DateTime(current_business_date).toSqlDate().getTime()));
			stmt.setTimestamp(3, new Timestamp(new DateTime(next_business_date).toSqlDate().getTime()));
			stmt.execute();
			JdbcManager.commit(cn, stmt);
		} finally {
			JdbcManager.cleanup(cn, stmt);
		}
	}
	
	/**
	 * Starts the auto cut-over timer.
	 * 
	 * @throws XInputParameterError if the value configured for the auto cut-over time is invalid.
	 */
	private void startAutoCutoverTimer() throws XInputParameterError {
		//######################################################################################
		//#####	First of all make sure that the timer has been stopped. 
		//######################################################################################
		stopAutoCutoverTimer();
		
		//######################################################################################
		//#####	Set a timer to expire again at the configured advance time. 
		//######################################################################################
		long ms_to_advance_time = DateTime.getNumMillisUntilNextOccurance(
				getAdvanceTime().getHours(), getAdvanceTime().getMinutes(), getAdvanceTime().getSeconds());
		// The timer fires once; processCallbackTimerExpired starts the next one.
		auto_cutover_timer = new Timer(this, ms_to_advance_time, null);
	}

	/**
	 * Stops the auto-cutover timer.
	 */
	private void stopAutoCutoverTimer() {
		if (auto_cutover_timer == null) { 
			return;
		}
		
		//######################################################################################
		//#####	Stop the auto cutover timer if it is running. 
		//######################################################################################
		auto_cutover_timer.stop();
		auto_cutover_timer = null;
	}
}
