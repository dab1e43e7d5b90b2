package belvidor.realtime.apps.scheduler;

/** This class models the time details for a weekly job type. */
public class FrequencyDateWeekDefn 
extends AFrequencyDateDefn 
{
	// private member variables ...
	private int day_of_week;
	
	// private constants ...
	private static final int MIN_VALUE = 1;
	/**
	 * The interval is counted in weeks, from 1 to 52.
	 */
	private static final int MAX_VALUE = 52;	
	
	/**
	 * Public constructor.
	 * <br><br>
	 * @param interval    The interval at which to run this scheduled job.
	 * @param day_of_week The day of the week.
	 */
	public FrequencyDateWeekDefn(
		int      interval, 
		int      day_of_week)
	{
		setMinValue(MIN_VALUE);
	  setMaxValue(MAX_VALUE);
	  
		setInterval(interval);
		setDayOfWeek(day_of_week);

  	checkValid();
	}
		
	/**
	 * Get the day of the week.
	 * <br><br>
	 * @return the day of the week.
	 */
	public int getDayOfWeek()
	{
		return day_of_week;
	}

	/**
	 * Set the day of the week.
	 * <br><br>
	 * @param day_of_week The day of the week.
	 */
	public void setDayOfWeek(
		int				day_of_week)
	{
		this.day_of_week = day_of_week;
	}
	
	/**  
	 * Get the type of frequency for this detail definition.
	 * <br><br>
	 * @return The definition type.
	 */
	public int getType()
  {
    return 1;
  }

	/**
	 * Check that this defintion is in a consistent state.
	 * <br><br>
	 * @exception IllegalArgumentException The definition is not in a consistent state.
	 */
  public void checkValid()
  {
  	super.checkValid();

  	// This validates day_of_week as a bitmask of DayOfWeek flags, not as a single day.
  	if (!DayOfWeek.isValid(day_of_week)) 
  	{
  		throw new IllegalArgumentException("Invalid day of the week descriptor '" + day_of_week + "'.");
  	}
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
  	checkValid();
  	
  	// The day fields are wildcards; which days run is decided by getIncludedDaysOfWeek, not by the
  	// cron string.
  	return "? * *";
  }
  
  /**
   * Calculate the boolean array of included days for the 
   * mask of days of the week of this definition.
   * <br><br>
   * @return The boolean array of days of the week. Element 1 relates to Sunday.
   */
  public boolean[] getIncludedDaysOfWeek()
  {
  	// The array has 8 elements so it can be indexed by Calendar day numbers 1 (Sunday) to 7
  	// (Saturday). Element 0 is never set.
  	boolean[] days = new boolean[8];
  	int day = 1;
  	int i = 1;
  	while (i <= DayOfWeek.SATURDAY)
  	{
  		if ((i & day_of_week) != 0)
  		{
  			days[day] = true;
  		}
  		else
  		{
  			days[day] = false;
  		}
  		day++;
  		// The loop moves i through the flags 1, 2, 4 ... 64 while day steps from 1 to 7. For
  		// example, a mask of 0x22 sets days[2] (Monday) and days[6] (Friday).
  		i *= 2;
  	}
  	
  	return days;
  }
  
	/**
	 * This class defines the various days of the week.
	 * <br><br>
	 * This is the mask value for the definition. 
	 * To combine values (ie. to have both MONDAY and TUESDAY) use the bitwise OR or add.
	 */
	public static class DayOfWeek 
	{
		/**
		 * Sun set (0x01)
		 */
		public static final int SUNDAY    = 0x01;
		/**
		 * Mon set (0x02)
		 */
		public static final int MONDAY    = 0x02;
		/**
		 * Tue set (0x04)
		 */
		public static final int TUESDAY   = 0x04;
		/**
		 * Wed set (0x08)
		 */
		public static final int WEDNESDAY = 0x08;
		/**
		 * Thu set (0x10)
		 */
		public static final int THURSDAY  = 0x10;
		/**
		 * Fri set (0x20)
		 */
		public static final int FRIDAY    = 0x20;
		/**
		 * Sat set (0x40)
		 */
		public static final int SATURDAY  = 0x40;

		/**
		 * Get the day of week from a day identifier.
		 * <br><br>
		 * @param  name_of_day The day of the week. (eg. SUNDAY, MONDAY)
		 * <br><br>
		 * @return The day of the week identifier.
		 */
		public static int getDayOfWeek(
			String 			name_of_day) throws XSchedulerException
		{
			if (name_of_day == null)
			{
				throw new XSchedulerException("A value must be specified for the day of the week.");
			}
			
			if (name_of_day.equalsIgnoreCase("SUNDAY"))
			{
				return SUNDAY;
			}
			if (name_of_day.equalsIgnoreCase("MONDAY"))
			{
				return MONDAY;
			}
			if (name_of_day.equalsIgnoreCase("TUESDAY"))
			{
				return TUESDAY;
			}
			if (name_of_day.equalsIgnoreCase("WEDNESDAY"))
			{
				return WEDNESDAY;
			}
			if (name_of_day.equalsIgnoreCase("THURSDAY"))
			{
				return THURSDAY;
			}
			if (name_of_day.equalsIgnoreCase("FRIDAY"))
			{
				return FRIDAY;
			}
			if (name_of_day.equalsIgnoreCase("SATURDAY"))
			{
				return SATURDAY;
			}

			try
			{
				int day_value = Integer.parseInt(name_of_day);		
				if (isValid(day_value))
				{
					return day_value;
				}
			}
			catch (NumberFormatException nfe)
			{
				// ignore ...
			}

			throw new XSchedulerException("A valid value must be specified for the day of the week.");
		}

		/**
		 * Returns true if the value is a valid days of the week mask value.
		 * <br><br>
		 * @param  value The numeric value defining the days of the week. (see SUNDAY, MONDAY etc)
		 * <br><br>
		 * @return true if the numeric value defines valid days of the week.
		 */
		public static boolean isValid(
			int 			value)
		{
			// This accepts up to 128, so the full mask for all seven days (127) is valid, and so
			// is 128, which selects no day in getIncludedDaysOfWeek.
			if (value >= SUNDAY && value <= 128) 
			{
				return true;
			}
			return false;
		}
		
		/**
		 * Convert from our bitmask day value to Java Calendar day value.
		 * <br><br>
		 * @param day_of_week The numeric value defining the day of the week. (see SUNDAY, MONDAY etc)
		 * <br><br>
		 * @return The Java Calendar day value.
		 */
		public static int toCalendarDayOfWeek(
			int 						day_of_week) throws XSchedulerException
		{
			// Only single-day flags map to a Calendar value; a combined mask falls through to the
			// exception.
			switch (day_of_week)
			{
				case SUNDAY:
			  	return java.util.Calendar.SUNDAY;
				case MONDAY:
			  	return java.util.Calendar.MONDAY;
				case TUESDAY:
			  	return java.util.Calendar.TUESDAY;
				case WEDNESDAY:
			  	return java.util.Calendar.WEDNESDAY;
				case THURSDAY:
			  	return java.util.Calendar.THURSDAY;
				case FRIDAY:
			  	return java.util.Calendar.FRIDAY;
				case SATURDAY:
			  	return java.util.Calendar.SATURDAY;
				default:
					throw new XSchedulerException("A valid value must be specified for the day of the week.");
			}
		}
		
		/**
		 * Convert to our bitmask day value from a Java Calendar day value.
		 * <br><br>
		 * @param day_of_week The Java Calendar day value. (see java.util.Calendar)
		 * <br><br>
		 * @return The the bitwise day value.
		 */
		public static int fromCalendarDayOfWeek(
			int 						day_of_week) throws XSchedulerException
		{
			if (day_of_week >= java.util.Calendar.SUNDAY && day_of_week <= java.util.Calendar.SATURDAY)
			{
				// The Calendar day number d becomes flag 2^(d-1). For example, Calendar.WEDNESDAY
				// (4) gives 8.
				return (int)Math.pow(2, (day_of_week - 1));
			}
			else
			{
				throw new XSchedulerException("A valid value must be specified for the day of the week.");
			}
		}
		
		/**
		 * Convert from Java Calendar days of the week to a bitmask value (Java Calendar days of the week).
		 * <br><br>
		 * @param days_of_week Java day of week values.
		 * <br><br>
		 * @return a bitmask representing the days of the week listed.
		 */
		public static int getMaskForCalendarDaysOfWeek(
			int ...							days_of_week) throws XSchedulerException
		{
			int mask = 0;
			for (int i: days_of_week)
			{
				// The flags are added, not ORed, so a repeated day carries into another bit. For
				// example, SUNDAY twice gives 2, which is MONDAY. An empty argument list returns
				// 0.
				mask += fromCalendarDayOfWeek(i);
			}
			return mask;
		}
	}
}
