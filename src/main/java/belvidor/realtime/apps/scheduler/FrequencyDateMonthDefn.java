package belvidor.realtime.apps.scheduler;

/** This class models the time details for a monthly job type. */
public class FrequencyDateMonthDefn 
extends AFrequencyDateDefn 
{
	// private member variables ...
	private int day;
	private int relative_interval;
	
	// private constants ...
	private static final int MIN_VALUE          = 1;
	/**
	 * The month interval ranges over 1 to 12; these bounds are handed to the base class, which
	 * checks the interval against them.
	 */
	private static final int MAX_VALUE          = 12;
	/**
	 * Day-of-month bounds, applied only when no relative interval is set.
	 */
	private static final int MIN_DAY_VALUE      = 1;
	private static final int MAX_DAY_VALUE      = 31;
	
	/**
	 * Public constructor.
	 * <br><br>
	 * @param interval The interval at which to run this scheduled job.
	 * @param day      The day of the month on which to run the job.
	 */
	public FrequencyDateMonthDefn(
		int      interval, 
		int      day)
	{
		// The bounds must be set before setInterval and checkValid, because the base checkValid
		// tests the interval against them.
		setMinValue(MIN_VALUE);
	  setMaxValue(MAX_VALUE);
	  
		setInterval(interval);
		setDay(day);

		// A relative interval of -1 marks a plain day-of-month job, so checkValid reads day as 1
		// to 31 and not as a DaysOfWeek value.
		setRelativeInterval(-1);
		
  	checkValid();
	}
	
	/**
	 * Public constructor.
	 * <br><br>
	 * @param interval          The interval at which to run this scheduled job.
	 * @param day               The day which must occur to run the job.
	 * @param relative_interval The relative interval at which to run this scheduled job.
	 */
	public FrequencyDateMonthDefn(
		int      interval, 
		int      day,
		int      relative_interval)
	{
		// The delegated constructor validates with relative_interval -1, so day must also be a
		// legal day of the month (1 to 31) at that point. Every DaysOfWeek value (1 to 10) passes
		// that check.
		this(interval, day);
		setRelativeInterval(relative_interval);		
  	// This second check runs after the relative interval is set, so day is now tested as a
  	// DaysOfWeek value.
  	checkValid();
	}
	
	/**
	 * Get the day definition as a calendar day value. (see Calendar.SUNDAY)
	 * <br><br>
	 * @return the day definition.
	 */
	public int getDay()
	{
		return day;
	}

	/**
	 * Set the day definition.
	 * <br><br>
	 * @param day The day definition.
	 */
	public void setDay(
		int				day)
	{
		this.day = day;
	}

	/**
	 * Get the relative interval.
	 * <br><br>
	 * @return The relative interval. (see RelativeDays)
	 */
	public int getRelativeInterval()
	{
		return relative_interval;
	}

	/**
	 * Set the relative interval.
	 * <br><br>
	 * @param relative_interval The relative interval. 
	 */
	public void setRelativeInterval(int relative_interval)
	{
		this.relative_interval = relative_interval;
	}
	
	/**  
	 * Get the type of frequency for this detail definition.
	 * <br><br>
	 * @return The definition type.
	 */
	public int getType()
  {
    return 2;
  }

	/**
	 * Check that this defintion is in a consistent state.
	 * <br><br>
	 * @exception IllegalArgumentException The definition is not in a consistent state.
	 */
  public void checkValid()
  {
  	super.checkValid();
  	// The meaning of day depends on relative_interval. With -1 it is a day of the month; otherwise
  	// it is a DaysOfWeek code paired with a RelativeDays value.
  	if (relative_interval == -1) 
  	{
  		if (day < MIN_DAY_VALUE || day > MAX_DAY_VALUE)
  		{
  			throw new IllegalArgumentException("Invalid day of the month '" + day + "'." + 
  				                                 " Must be within the range [" + MIN_DAY_VALUE + "," + MAX_DAY_VALUE + "]");
  		}
  	}
  	else 
  	{
    	if (!DaysOfWeek.isValid(day)) 
    	{
    		throw new IllegalArgumentException("Invalid day of the week descriptor '" + day + "'.");
    	}
    	// RelativeDays.isValid accepts any value from 1 to 16, so sums such as FIRST|SECOND = 3
    	// pass, but LAST combined with another flag (for example 17) is rejected.
    	if (!RelativeDays.isValid(relative_interval)) 
    	{
    		throw new IllegalArgumentException("Invalid relative days of the month descriptor '" + relative_interval + "'.");
    	}
  	}
  }

  /**
   * Convert this definition to a cron expression.
   * <br><br>
   * This implementation does not handle the relative month intervals.
   * <br><br>
   * @return The cron expression.
   */
  public String getCronExpression()
  {
  	checkValid();
  	
  	String month        = "*";
  	String day_of_month = null;
  	String day_of_week  = null;
  	
  	if (relative_interval == -1) 
  	{
  		day_of_month = "*";
  		day_of_week  = "?";
  	}
  	else
  	{
  		// A single weekday or weekend day (1 to 7) goes in the day-of-week field. The composite
  		// codes DAY, WEEK_DAY and WEEKEND_DAY (8 to 10) go in the day-of-month field. In each case
  		// the other field is "?", so the two day fields are never both set.
  		if (DaysOfWeek.isDayOfWeek(getDay()) || DaysOfWeek.isDayOfWeekend(getDay()))
  		{
  			day_of_month = "?";
  	  	day_of_week  = "*";  			
  		}
  		else
  		{
  			day_of_month = "*";
  	  	day_of_week  = "?";  			
  		}
  	}
  	
  	// The result holds only the day-of-month, month and day-of-week fields, in that order. The
  	// seconds, minutes and hours fields come from the time definition.
  	return day_of_month + " " + month + " " + day_of_week;
  }
	
	/**
	 * This class defines the various relative days of the month.
	 * <br><br>
	 * This is the mask value for the definition. 
	 * To combine values (ie. to have both FIRST and SECOND) use the bitwise OR or add.
	 */
	public static class RelativeDays 
	{
		/** The first day of the month. */
		public static final int FIRST      = 0x00000001;
		/** The second day of the month. */
		public static final int SECOND     = 0x00000002;
		/** The third day of the month. */
		public static final int THIRD      = 0x00000004;
		/** The fourth day of the month. */
		public static final int FOURTH     = 0x00000008;
		/** The last day of the month. */
		public static final int LAST       = 0x00000010;

		/**
		 * Get the relative interval from a relative value.
		 * <br><br>
		 * @param  relative_interval The relative value. (eg. LAST, FIRST)
		 * <br><br>
		 * @return The relative interval identifier.
		 * <br><br>
		 * @exception XSchedulerException Invalid relative value.
		 */
		public static int getRelativeInterval(
			String 			 relative_interval) throws XSchedulerException
		{
			if (relative_interval == null)
			{
				throw new XSchedulerException("A value must be specified for the relative interval.");
			}
			
			if (relative_interval.equalsIgnoreCase("FIRST"))
			{
				return FIRST;
			}
			if (relative_interval.equalsIgnoreCase("SECOND"))
			{
				return SECOND;
			}
			if (relative_interval.equalsIgnoreCase("THIRD"))
			{
				return THIRD;
			}
			if (relative_interval.equalsIgnoreCase("FOURTH"))
			{
				return FOURTH;
			}
			if (relative_interval.equalsIgnoreCase("LAST"))
			{
				return LAST;
			}
			
			try
			{
				int interval = Integer.parseInt(relative_interval);	
				if (isValid(interval))
				{
					return interval;
				}
			}
			catch (NumberFormatException nfe)
			{
				// ignore ...
			}
			
			throw new XSchedulerException("A valid value must be specified for the relative interval.");
		}
		
		/**
		 * Returns true if the value is a valid relative interval.
		 * <br><br>
		 * @param  value The numeric value defining the relative interval. (see FIRST, SECOND etc)
		 * <br><br>
		 * @return true if the numeric value defines a valid relative interval
		 */
		public static boolean isValid(
			int 						value)
		{
			// This is a range test, not a flag test. Every value from FIRST (1) to LAST (16)
			// passes, including combinations of the first four flags.
			if (value >= FIRST && value <= LAST)
			{
				return true;
			}
			return false;
		}
	}
	
	/** This class defines the various days of the week. */
	public static class DaysOfWeek 
	{
		/** Sun   */
		public static final int SUNDAY    = 0x00000001;
		/** Mon   */
		public static final int MONDAY    = 0x00000002;
		/** Tue   */
		public static final int TUESDAY   = 0x00000003;
		/** Wed   */
		public static final int WEDNESDAY = 0x00000004;
		/** Thu   */
		public static final int THURSDAY  = 0x00000005;
		/** Fri   */
		public static final int FRIDAY    = 0x00000006;
		/** Sat   */
		public static final int SATURDAY  = 0x00000007;

		/** Any day: Sun, Mon, Tue, Wed, Thu, Fri, Sat */
		public static final int DAY       = 0x00000008;
		/** Week day: Mon, Tue, Wed, Thu, Fri */
		public static final int WEEK_DAY  = 0x00000009;
		/** Weekend day: Sun, Sat */
		public static final int WEEKEND_DAY  = 0x0000000A;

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
				throw new XSchedulerException("A valid value must be specified for the day of the week.");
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
		 * Returns true if this is a valid day definition.
		 * <br><br>
		 * @param  value The numeric value defining the day. (see SUNDAY, MONDAY etc, WEEKDAY and WEEKEND_DAY)
		 * <br><br>
		 * @return true if the numeric value defines a valid day definition.
		 */
		public static boolean isValid(
			int 				value)
		{
			// MIN_VALUE here is the outer class constant (1), so the accepted range is 1 to
			// WEEKEND_DAY (10).
			return (value >= MIN_VALUE && value <= WEEKEND_DAY);
		}
		
		/**
		 * Determines if this is a valid simple day-of-week value (and not a composite definition).
		 * <br><br>
		 * @param  day The numeric value defining the day. (see SUNDAY ... SATURDAY)
		 * <br><br>
		 * @return true if the day is MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY
		 */
		public static boolean isDayOfWeek(
		  int              day)
		{
			// This is true only for MONDAY to FRIDAY (2 to 6). It works because the values are
			// ordinals rather than bit flags.
			return (day > SUNDAY && day < SATURDAY); // relies on the numeric values
		}

		/**
		 * Determines if this is a valid simple day-of-week value (and not a composite definition).
		 * <br><br>
		 * @param  day The numeric value defining the day. (see SUNDAY ... SATURDAY)
		 * <br><br>
		 * @return true if the day is SUNDAY or SATURDAY
		 */
		public static boolean isDayOfWeekend(
		  int             day)
		{
			return (day == SUNDAY || day == SATURDAY);
		}

		/**
		 * Determines if this is the day value for ANY day.
		 * <br><br>
		 * @param  value The numeric value defining the type. (see DAY)
		 * <br><br>
		 * @return true if the value is DAY
		 */
		public static boolean isAnyDay(
		  int             value)
		{
			return (value == DAY);
		}

		/**
		 * Determines if this is the day value for a ANY weekday.
		 * <br><br>
		 * @param  value The numeric value defining the type. (see WEEK_DAY)
		 * <br><br>
		 * @return true if the value is WEEK_DAY
		 */
		public static boolean isAnyWeekDays(
		  int             value)
		{
			return (value == WEEK_DAY);
		}

		/**
		 * Determines if this is the day value for ANY weekend day.
		 * <br><br>
		 * @param  value The numeric value defining the type. (see WEEKEND_DAY)
		 * <br><br>
		 * @return true if the value is WEEKEND_DAY
		 */
		public static boolean isAnyWeekEndDay(
		  int             value)
		{
			return (value == WEEKEND_DAY);
		}

		/**
		 * Determines if this is a day of the specified type.
		 * <br><br>
		 * @param  day  The numeric value defining the day. (see SUNDAY ... SATURDAY)
		 * @param  type The type specification. (see DAY, WEEK_DAY, WEEKEND_DAY)
		 * <br><br>
		 * @return true if the day value matches the type value 
		 * <br>false if the day value does not match
		 * <br><br>
		 * @exception IllegalArgumentException The day or type value is not valid.
		 */
		public static boolean isDayOfType(
			int 						day,
			int 						type)
		{
			// day must be a single day (1 to 7); composite codes are rejected here before type is
			// considered.
			if (!isDayOfWeek(day) && !isDayOfWeekend(day))
			{
				throw new IllegalArgumentException("Invalid value for the day parameter (" + day + ")");
			}
			
			if (!isValid(type))
			{
				throw new IllegalArgumentException("Invalid value for the type parameter (" + type + ")");
			}
			
			// evaluate the match ...
			switch (type)
			{
			  case DAY:
			  	// anything is true ...
			  	return (isDayOfWeek(day) || isDayOfWeekend(day));
			  case WEEK_DAY:
			  	// only week days ...
			  	return isDayOfWeek(day);
			  case WEEKEND_DAY:
			  	// only weekend days ...
			  	return isDayOfWeekend(day);
			}
			// This is reached only when type is a single day (1 to 7), so the check is an exact
			// match.
			return (day == type);
		}
	}
}
