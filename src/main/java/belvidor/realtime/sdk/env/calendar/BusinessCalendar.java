package belvidor.realtime.sdk.env.calendar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XInputParameterError;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * An instance of this class represents a specific business calendar which may 
 * be used by a trustee node, trustee manager or business system. 
 * <P>
 * The basic attributes of a business calendar include its advance time, its
 * business days and its holidays. 
 * <P>
 * The <b>advance time</b> is the time at which the current business date
 * changes. For example, if the advance time is set to 0:0:0, then the current
 * business date changes at midnight. If the advance time is set to 12:0:0,
 * then the current business date changes at midday.
 * <P>
 * The <b>business days</b> of a business calendar indicate the days of the
 * week which are real business days.
 * <P> 
 * The <b>holidays</b> are the days which are not business days, even if they
 * fall on one of the business days of the week.
 * 
 * @see AdvanceBusinessDateCause
 */
public class BusinessCalendar {

	/**
	 * Day-of-week indices as returned by <code>Date.getDay()</code>.
	 */
	private static class CalendarDays {
		/**
		 * The values match Date.getDay(), which runs from 0 for Sunday to 6 for Saturday, so
		 * business_days can be indexed directly by getDay().
		 */
		public static final int SUNDAY = 0; 
		public static final int MONDAY = 1;
		public static final int TUESDAY = 2;
		public static final int WEDNESDAY = 3;
		public static final int THURSDAY = 4;
		public static final int FRIDAY = 5;
		public static final int SATERDAY = 6;
	}
	

	// protected members
	// ______________________________________________________________________

	/** Boolean array where index zero refers to sunday */
	protected boolean[] business_days = new boolean[7];
	
	/** Key is date string (yyyyMMdd) and the value is the name of the holiday */
	protected Hashtable holidays = new Hashtable();
	/** 
	 * The current business date.
	 */
	protected Date current_business_date = null;
	/**
	 * The business date following the current business date.
	 */
	protected Date next_business_date = null;	
	

	// private members
	// ______________________________________________________________________

	/** The time at which the current business date changes. */
	private Date advance_time = null;	
	/** Name of the business calendar. */
	private String name = null;
	/** The trustee node from which transactions are originated. */
	private String trustee_source_node = null;
	/** The trustee node to which transactions are sent. */
	private String trustee_sink_node = null;

	// public static members
	// ______________________________________________________________________
	
	public static class AdvanceBusinessDateCause {
	/**
	 * This class is used as an enumeration. It defines the causes of a
	 * business date advance.
	 */

		/**
		  * The business date advance was caused by a timeout.
		  */
		public static final int TIMEOUT					= 0;
		/**
		  * The business date advance was caused by a trustee node cutover.
		  */
		public static final int TRUSTEE_NODE_CUTOVER	= 1;
	}
	
	// constructors
	// ______________________________________________________________________

	/**
	 * Creates a new business calendar object with the specified name.
	 * <P>
	 * A business calendar consists of:
	 * <UL>
	 * <LI>
	 *		An advance time
	 * <LI>
	 * 		A set of business days
	 * <LI>
	 * 		A set of holidays
	 * <LI>
	 * 		The trustee source node from which originating transactions occur
	 * <LI>
	 * 		The trustee sink node to which originating transactions are sent
	 * </UL>
	 * You may define multiple business calendars and reference them
	 * using their name.
	 * <P>
	 * When a business calendar is instantiated it queries the database to retrieve
	 * its configuration.
	 * <P> 
	 * The constructor will call the following 4 methods:<br>
	 * <code>retrieveBusinessCalendarConfiguration()</code><br>
	 * <code>retrieveBusinessCalendarHolidayConfiguration()</code><br>
	 * <code>calculateCurrentBusinessDate()</code><br>
	 * <code>calculateNextBusinessDate()</code><br>
	 * Note that derived classes may override these as necessary.
	 * 
	 * @param name The name of the business calendar configuration.
	 * @throws Exception If a JDBC error occurred or the business calendar name is invalid.
	 * @see getNextBusinessDate
	 * @see getAdvanceTime
	 * @see getCurrentBusinessDate
	 * @see getTrusteeSinkNodeName
	 * @see getTrusteeSourceNodeName
	 */	
	public BusinessCalendar (String name) throws Exception
	{	
		// The order matters. The later calls need name, the date calculations need advance_time
		// and the business days, and isBusinessDay needs the holidays.
		this.name = name;
		//Populate business calendar
		retrieveBusinessCalendarConfiguration();
		retrieveBusinessCalendarHolidayConfiguration();
		current_business_date = calculateCurrentBusinessDate();
		// Here the next date is always strictly after the current one, because inclusive is false.
		next_business_date = calculateNextBusinessDate(current_business_date, false);
	}	

	// public methods
	// ______________________________________________________________________

	/**
	 * Returns the advance time of this business calendar. 
	 * <P>
	 * 
	 * @return the time at which the current business date changes. 
	 */
	public Date getAdvanceTime() {
		return advance_time;
	}

	/**
	 * Returns the current business date.
	 * <P>
	 * 
	 * @return the current business date. 
	 */
	public Date getCurrentBusinessDate() {
		return current_business_date;
	}
	
	/**
	 * Name of the business calendar.
	 * <P>
	 * 
	 * @return The name of the business calendar.
	 */
	public String getName() {
    	return name;
	}
	
	/**
	 * Gets the business date following the current business date.
	 * <P>
	 * 
	 * @return The next business date.
	 */
	public Date getNextBusinessDate() {
	    	return next_business_date;
	}	
	
	
	/**
	 * Gets the time at which the current business date last changed.
	 * <P>
	 * This is today's date at the advance time, or, if that time has not
	 * passed yet or today is not a business day with a non-midnight advance
	 * time, the advance time on the previous business day.
	 * 
	 * @return The time at which the current business date changed.
	 * @see getAdvanceTime
	 */
	public Date getPreviousAdvanceTime() {
		Date current_time = new Date();
		// The deprecated Date constructor reads the year as an offset from 1900, and getYear()
		// returns it the same way, so the two cancel out.
		Date prev_advance_time = new Date(	current_time.getYear(),
											current_time.getMonth(),
											current_time.getDate(),
											advance_time.getHours(),
											advance_time.getMinutes(),
											advance_time.getSeconds());
		/* 
		 * If the system time is before the advance time for today's date, or today
		 * is not a business day and the advance time is not midnight, then an
		 * advance time for an earlier business date must be returned.
		 */
		if (prev_advance_time.after(current_time)
				|| (!isMidnight(advance_time) && !isBusinessDay(current_time))) {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(prev_advance_time);
			// Go back 1 day
			calendar.add(Calendar.DATE, -1);			
			// This ends only because at least one weekday is configured as a business day, which
			// retrieveBusinessCalendarConfiguration enforces. If every date in range were a
			// holiday it would never stop.
			while (!isBusinessDay(calendar.getTime())) { 
				calendar.add(Calendar.DATE, -1);					
			}
			return calendar.getTime();
		} else {
			return prev_advance_time;
		}
	}
		
	/**
	 * This method returns the name of the trustee sink node.
	 * The trustee sink node is the trustee node to which transactions are sent.
	 * <P>
	 * 
	 * @return The name of the trustee sink node to which originating transactions are sent.
	 */
	public String getTrusteeSinkNodeName() {
		return trustee_sink_node;
	}
	
	/**
	 * This method returns the name of the trustee source node.
	 * The trustee source node is the trustee node from which transactions originate.
	 * <P>
	 * 
	 * @return The name of the trustee source node from which originating transactions must occur
	 */
	public String getTrusteeSourceNodeName() {
		return trustee_source_node;
	}	

	/**
	 * A utility method for determining whether the specified date is a business 
	 * date or not. 
	 * <P>
	 * A date is not a business date if:
	 * <UL>
	 * <LI>
	 * 		the date's day is not a configured business day, or
	 * <LI>
	 * 		the date is a holiday
	 * </UL>
	 * 
	 * @param date Any date.
	 * @return true if it is a business date.
	 */
	public boolean isBusinessDay(Date date) {
		// The date must not be null. getDay() is always between 0 and 6, so the index stays inside
		// the 7-element array.
		return business_days[date.getDay()] && !isHoliday(date);
	}
	
	/**
	 * Returns true if the specified date is a holiday and false otherwise.
	 * 
	 * <P>
	 * 
	 * @param date The date to test
	 * @return true if the specified date represents a holiday date and false otherwise.
	 */	
	public boolean isHoliday(Date date) {
		// Holidays are matched by their yyyyMMdd text, so the time of day has no effect.
		return holidays.containsKey(getHolidayKeyFromDate(date));
	}

    // protected methods
    // ______________________________________________________________________

	/**
	 * Returns the current business date calculated from the system time.
	 * <P> 
	 * If today is a business day and today's advance time has not passed yet,
	 * the current business date is today's date. Otherwise it is the next
	 * business day, which may be today itself if the advance time is midnight.
	 * <P>
	 * The returned date has 0 for the hours, minutes, seconds 
	 * and milliseconds.
	 * <P>
	 * 
	 * @return The business date calculated from the current system time.
	 */
	protected Date calculateCurrentBusinessDate() {
		Date system_time = new Date();		
		// This is today's date at the advance time. The local variable hides the field, so the
		// field is reached through this.advance_time.
		Date advance_time = new Date(system_time.getYear(), system_time.getMonth(), system_time.getDate(),
			this.advance_time.getHours(), this.advance_time.getMinutes(), this.advance_time.getSeconds());
		// If the advance time is 00:00:00 the system time can never be before it, so the else
		// branch always runs.
		if (isBusinessDay(system_time) && system_time.before(advance_time)) {
			// Today is a business day and its advance time has not passed yet.
			// Make a new calendar instance which is cleared to zero hours, minutes, seconds and milliseconds
			Calendar calendar                = new GregorianCalendar(); 
			// Clearing first means the hour, minute, second and millisecond all come out as zero.
			calendar.clear();
			// The 1900 is added because getYear() counts from 1900, while Calendar.set expects the
			// full year.
			calendar.set(system_time.getYear() + 1900, system_time.getMonth(), system_time.getDate());
			return  calendar.getTime();			
		} else {
			// With a midnight advance the date has already changed at the start of today, so today
			// is counted if it is a business day. With any other advance time that has passed, the
			// search starts from tomorrow.
			if (isMidnight(advance_time)) {
				return calculateNextBusinessDate(system_time, true);
			} else {
				return calculateNextBusinessDate(system_time, false);
			}
		}
	}
	
	/**
	 * Calculates the next business date after the specified date,
	 * where the search for the next business date is inclusive of or 
	 * exclusive of the specified date, depending on the 
	 * 'inclusive' parameter. If true, then the specified
	 * date will be included in the search. If false it will be excluded.
	 * <P>
	 * The returned date has 0 for the hours, minutes, seconds 
	 * and milliseconds.
	 * <P>
	 * 
	 * @param date The date used as the starting point in the calculation.
	 * @param inclusive True if we should include the specified date in the calculation.
	 * @return The business date calculated from the specified date.
	 * @see DateTime
	 */
	protected Date calculateNextBusinessDate(Date date, boolean inclusive) {
	    GregorianCalendar calendar = new GregorianCalendar();
	    // The time fields are cleared so the result is midnight. This also stops the time of day
	    // from affecting the date arithmetic.
	    calendar.clear();
	    calendar.set( date.getYear()+1900, date.getMonth(), date.getDate());
	    if (!inclusive) {
	    	// Go forward 1 day
	    	calendar.add(Calendar.DATE, 1);
	    }
	    // This ends only if a business day exists. That holds for weekdays, but the loop never
	    // stops if every following date is a holiday.
	    while (!isBusinessDay(calendar.getTime())) {		    	
	    	calendar.add(Calendar.DATE, 1);					
	    }
	    return calendar.getTime();
	}		
	
	/**
	 * This method returns a date for the specified holiday key, which is
	 * parsed in the format yyyyMMdd.
	 * 
	 * @param holiday_key String of the date used as key for lookup in the holidays Hashtable
	 * @return Date The date represented by the key
	 * @throws Exception if the holiday key was in an invalid format
	 * @see DateTime
	 */
	protected Date getHolidayDateFromKey(String holiday_key) throws Exception {
		return (new DateTime("yyyyMMdd", holiday_key)).toDate();
	}
	
	/**
	 * This method returns a String in the format yyyyMMdd for referencing the
	 * specified holiday.
	 * 
	 * @param holiday_date The date object
	 * @return String The key for the date
	 * @see DateTime
	 */
	protected String getHolidayKeyFromDate (Date holiday_date) {		
		// This must produce the same format used for stored holidays, or lookups will miss.
		return new DateTime(holiday_date).get("yyyyMMdd");
	}

	/**
	 * This method retrieves the business calendar parameters through the
	 * tm_business_calendar_get procedure.
	 * 
	 * @throws SQLException if a database access error occurs except in the case when no 
	 * row is returned.
	 * @throws XInputParameterError if the business calendar with the specified name 
	 * was not found.
	 */
	protected void retrieveBusinessCalendarConfiguration() throws SQLException, XInputParameterError {		
		Connection cn = null;
		CallableStatement stmt = null;		
		ResultSet rs = null;			
		try {
			cn = JdbcManager.getDefaultConnection();		
			stmt = cn.prepareCall("{call tm_business_calendar_get(?)}");
			stmt.setString(1,name);			
	        rs = stmt.executeQuery();
			// Only the first row is read. With no row at all, the calendar name is treated as
			// invalid input.
			if (rs.next()) {
				// Only the hour, minute and second of this timestamp are used elsewhere.
				advance_time = rs.getTimestamp(1);
				business_days[CalendarDays.SUNDAY] = rs.getBoolean(2);				
				business_days[CalendarDays.MONDAY] = rs.getBoolean(3);
				business_days[CalendarDays.TUESDAY] = rs.getBoolean(4);
				business_days[CalendarDays.WEDNESDAY] = rs.getBoolean(5);
				business_days[CalendarDays.THURSDAY] = rs.getBoolean(6);
				business_days[CalendarDays.FRIDAY] = rs.getBoolean(7);
				business_days[CalendarDays.SATERDAY] = rs.getBoolean(8);
				trustee_source_node = rs.getString(9);
				trustee_sink_node = rs.getString(10);
			} else {
				throw new XInputParameterError("retrieveBusinessCalendarConfiguration","name",name);  
			}			
			// The commit is skipped when the exception is thrown, but cleanup still runs in every
			// case.
			JdbcManager.commit(cn, stmt, rs);
		} finally {
			JdbcManager.cleanup(cn, stmt, rs);
		}
		// This check runs after cleanup. Without it, the business day searches would loop forever.
		if (!business_days[CalendarDays.SUNDAY]
			&& !business_days[CalendarDays.MONDAY]
			&& !business_days[CalendarDays.TUESDAY]
			&& !business_days[CalendarDays.WEDNESDAY]
			&& !business_days[CalendarDays.THURSDAY]
			&& !business_days[CalendarDays.FRIDAY]
			&& !business_days[CalendarDays.SATERDAY]) {
			throw new XSoftwareFailure(	"No business days configured for the business "
						  				+ "calendar \"" +name+"\".");
		}		    
	}
	
	/**
	 * This method retrieves the holidays through the tm_bus_cal_holidays_get
	 * procedure.
	 * 
	 * @throws SQLException if a database access error occurs
	 */
	protected void retrieveBusinessCalendarHolidayConfiguration() throws SQLException { 
		Connection cn = null;
		CallableStatement stmt = null;		
		ResultSet rs = null;			

		try	{
			cn = JdbcManager.getDefaultConnection();		
			stmt = cn.prepareCall("{call tm_bus_cal_holidays_get(?)}");	

			stmt.setString(1,name);
			rs = stmt.executeQuery();
			while(rs.next()) {
				// The timestamp is reduced to a yyyyMMdd key, so two rows for the same day
				// collapse into one entry and the later one wins.
				String holiday_date = getHolidayKeyFromDate(rs.getTimestamp(1));
				String holiday_name = rs.getString(2);
				// A null name is stored as an empty string, because Hashtable does not accept null
				// values.
				if (holiday_name == null) holiday_name = "";
				holidays.put(holiday_date,holiday_name);
			}
			JdbcManager.commit(cn,stmt,rs);
		} finally {
			JdbcManager.cleanup(cn,stmt,rs);
		}
	}
	
	/**
	 * Utility method returns true if the hour and minute of the time are zero.
	 * 
	 * @param date The date to test.
	 * @return Returns true if date time is midnight and false otherwise.
	 */
	public boolean isMidnight(Date date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Seconds are ignored, so a time such as 00:00:30 still counts as midnight.
		return cal.get(Calendar.HOUR_OF_DAY) == 0
				&& cal.get(Calendar.MINUTE) == 0;
	}	
}
