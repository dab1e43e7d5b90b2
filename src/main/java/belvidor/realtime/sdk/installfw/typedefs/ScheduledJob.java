/*
 * Turns scheduled-job attributes, held as strings, into scheduler definitions: a ScheduledJobDefn
 * that carries schedules built by the nested Schedule and steps built by the nested Step. Most
 * setters store raw text, though a few parse it at once into int codes. Getters pass the stored
 * value through replaceProperties, or, for a schedule or step that is a reference, ask the
 * referenced object instead. Each getXxxDefn call runs init again, so definitions are rebuilt from
 * the current attributes every time, and the outer init pulls each schedule and step through its
 * own getter in list order. getReference flattens the nested objects into indexed addresses, and
 * setCustomRefAddrs parses those addresses back into new objects through their String setters.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.naming.RefAddr;
import javax.naming.StringRefAddr;

import belvidor.realtime.apps.scheduler.AFrequencyDateDefn;
import belvidor.realtime.apps.scheduler.AFrequencyTimeDefn;
import belvidor.realtime.apps.scheduler.AScheduleDefn;
import belvidor.realtime.apps.scheduler.AStepDefn;
import belvidor.realtime.apps.scheduler.FrequencyDateDayDefn;
import belvidor.realtime.apps.scheduler.FrequencyDateMonthDefn;
import belvidor.realtime.apps.scheduler.FrequencyDateWeekDefn;
import belvidor.realtime.apps.scheduler.FrequencyTimeFixedDefn;
import belvidor.realtime.apps.scheduler.FrequencyTimeHourDefn;
import belvidor.realtime.apps.scheduler.FrequencyTimeMinuteDefn;
import belvidor.realtime.apps.scheduler.FrequencyTimeSecondDefn;
import belvidor.realtime.apps.scheduler.JobStepDefn;
import belvidor.realtime.apps.scheduler.RecurringScheduleDefn;
import belvidor.realtime.apps.scheduler.RunOnceScheduleDefn;
import belvidor.realtime.apps.scheduler.ScheduledJobDefn;
import belvidor.realtime.apps.scheduler.StepOsCommandDefn;
import belvidor.realtime.apps.scheduler.StepSqlStatementDefn;
import belvidor.realtime.apps.scheduler.XSchedulerException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Internal;

/**
 * The outer job keeps its own attributes plus two ordered lists. Unlike Schedule and Step, its
 * getters never consult a reference object; each one returns the stored value after property
 * replacement.
 */
public class ScheduledJob extends ADataType
{
	/**
	 * Schedule fields hold either raw attribute text or int codes already resolved by their
	 * setters. An int of 0 means unset, and in that case init uses 1 for the sub interval, the
	 * recurrence factor and the relative interval.
	 */
	public static class Schedule extends ADataType
	{
		/**
		 * Rebuilt on every init call and null until getScheduleDefn first runs.
		 */
		private AScheduleDefn schedule_defn;

		private String name = null;
		/**
		 * Passed through new Boolean, so only a case-insensitive "true" enables the schedule and
		 * any other text disables it.
		 */
		private String enabled = "true";
		private int frequency_type = 0;
		private int frequency_sub_type = 0;
		private int frequency_sub_interval = 0;
		private int frequency_recurrence_factor = 0;
		private int frequency_relative_interval = 0;
		private String frequency_interval = null;
		private String active_start_date = null;
		private String active_end_date = null;
		private String active_start_time = null;
		private String active_end_time = null;

		/**
		 * The first three formatters read the attribute forms used by init. The two _sql ones read
		 * the digit-only forms handled by formatSqlDate and formatSqlTime.
		 */
		private final SimpleDateFormat date_time_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		private final SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");
		private final SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm:ss");
	    private final SimpleDateFormat date_formatter_sql = new SimpleDateFormat("yyyyMMdd");
	    private final SimpleDateFormat time_formatter_sql = new SimpleDateFormat("HHmmss");

		////////////////////////////////////////////////////////////////////////
		// INIT - This prepares the internal job schedule definition object
		// for implementation in the scheduler config.
		//
		// It checks that the job has been initialised correctly (ie. parameters
		// properly specified).
		////////////////////////////////////////////////////////////////////////
		protected void init () throws InstallException
		{
			// Chooses one of two definition shapes. ONCE uses only a single date-time built from
			// ActiveStartDate and ActiveStartTime; with no start time, the run-once definition
			// gets a null calendar. Every other type builds a date rule from FrequencyType and a
			// time rule from FrequencySubType, then wraps both, with the start and end dates, in a
			// RecurringScheduleDefn. Each parse failure becomes an InstallException that names the
			// schedule.
			if (frequency_type == FrequencyType.ONCE)
			{
				Calendar calendar = null;
				if (getActiveStartTime() != null)
				{
					try
					{
						calendar = Calendar.getInstance();
						calendar.clear();
						// The date and time strings are joined with a literal 'T' so the pattern
						// yyyy-MM-dd'T'HH:mm:ss reads both in a single parse.
						calendar.setTime (date_time_formatter.parse
										  (getActiveStartDate()+"T"+getActiveStartTime()));
					}
					catch (Exception e)
					{
						throw new InstallException
										("Unable to parse attribute ActiveStartTime \"" 
													  + getActiveStartTime() + "\" for the " +
									     "schedule named \"" + getName() + "\".", 1);
					}
				}
				schedule_defn = new RunOnceScheduleDefn (calendar);
				schedule_defn.setName (getName());
				schedule_defn.setEnabled (new Boolean (getEnabled()));
			}
			else
			{
				Calendar start_date = null;
				Calendar end_date = null;
				Calendar start_time = null;
				Calendar end_time = null;
				AFrequencyDateDefn date_defn = null;
				AFrequencyTimeDefn time_defn = null;
				
				if (frequency_type == FrequencyType.DAILY)
				{
					// DAILY reads its interval as an integer ("2" gives 2) and ignores the
					// recurrence factor and relative interval. Without a FrequencyInterval it uses
					// 1.
					int frequency_interval = 1;
					if (getFrequencyInterval() != null)
					{
						try
						{
							frequency_interval = Integer.parseInt (getFrequencyInterval());
						}
						catch (Exception e)
						{
							throw new InstallException
											("Unable to parse attribute FrequencyInterval for the " +
										     "schedule named \"" + getName() + "\".", 1, e);
						}
					}
					date_defn = new FrequencyDateDayDefn (frequency_interval);
				}
				else
				{
					// Check if a defined value was provided for the frequency recurrence
					// factor:  if not, default to 1.
					int frequency_recurrence_factor = 1;
					if (this.frequency_recurrence_factor != 0)
						frequency_recurrence_factor = this.frequency_recurrence_factor;
					
					// WEEKLY passes the raw FrequencyInterval text to the scheduler's day-of-week
					// lookup. Any XSchedulerException from that lookup is rewrapped with its
					// message kept.
					if (frequency_type == FrequencyType.WEEKLY)
					{
						try
						{
							date_defn = new FrequencyDateWeekDefn 
														(frequency_recurrence_factor, 
														 FrequencyDateWeekDefn.DayOfWeek.getDayOfWeek (getFrequencyInterval()));
						}
						catch (XSchedulerException e)
						{
							throw new InstallException 
										("Unable to parse the FrequencyInterval attribute. " + 
										 e.getMessage(), 1, e);
						}
					}
					else if (frequency_type == FrequencyType.MONTHLY)
					{
						// MONTHLY reads FrequencyInterval as a number, while MONTHLY_RELATIVE
						// below reads the same attribute as day-of-week text through DaysOfWeek.
						int frequency_interval = 1;
						if (getFrequencyInterval() != null)
						{
							try
							{
								frequency_interval = Integer.parseInt (getFrequencyInterval());
							}
							catch (Exception e)
							{
								throw new InstallException
												("Unable to parse attribute FrequencyInterval for the " +
											     "schedule named \"" + getName() + "\".", 1, e);
							}
						}
						date_defn = new FrequencyDateMonthDefn (frequency_recurrence_factor, 
																frequency_interval);
					}
					else if (frequency_type == FrequencyType.MONTHLY_RELATIVE)
					{
						// Check if a defined value was provided for the relative frequency
						// interval: if not, default to 1.
						int frequency_relative_interval = 1;
						if (this.frequency_relative_interval != 0)
							frequency_relative_interval = this.frequency_relative_interval;
						
						try
						{
							// Three arguments are passed: the recurrence factor, the resolved day
							// of week and the relative interval. When both ints are unset, each is
							// passed as 1.
							date_defn = new FrequencyDateMonthDefn 
												(frequency_recurrence_factor,	
												 FrequencyDateMonthDefn.DaysOfWeek.getDayOfWeek (getFrequencyInterval()),
												 frequency_relative_interval); 
						}
						catch (XSchedulerException e)
						{
							throw new InstallException 
										("Unable to parse the FrequencyInterval attribute. " + 
										 e.getMessage(), 1, e);
						}
					}
					else
					{
						// Reached for any code outside the four recurring types. This includes 0
						// when FrequencyType was never set or was given an unmatched name.
						throw new InstallException ("Unable to parse attribute FrequencyType for the " +
												    "scheduled named \"" + getName() + "\".", 
												    1);
					}
				}
				
				// Sub-types are compared with ==, so a numeric value such as 3 matches none of
				// them and ends at the FrequencySubType error below unless time parsing fails
				// first.
				if (frequency_sub_type == FrequencySubType.TIME)
				{
					// If the FrequencySubType is set to 'TIME',
					// retrieve the ActiveStartTime only.
					start_time = Calendar.getInstance();
					try
					{
						start_time.clear();
						// Only a time of day is parsed, so the calendar holds hours, minutes and
						// seconds on the formatter's default date. ActiveEndTime and the sub
						// interval play no part for TIME.
						start_time.setTime (time_formatter.parse (getActiveStartTime()));
					}
					catch (Exception e)
					{
						throw new InstallException ("Unable to parse attribute ActiveStartTime for " +
							    					"the schedule named \"" + getName() + "\".", 
							    					1, e);
					}
					
					time_defn = new FrequencyTimeFixedDefn (start_time);
				}
				else
				{
					// Check to see if either an active start or end time has been
					// specified. If not, default to the whole day.
					if (active_start_time == null && active_end_time == null)
					{
						// These defaults are written into the fields themselves, so they stay for
						// later init calls and getters. If only one of the two times is set, no
						// default applies and the missing one still goes to the parser.
						active_start_time = "00:00:00";
						active_end_time = "23:59:59";
					}
					
					try
					{
						start_time = Calendar.getInstance();
						end_time = Calendar.getInstance();
						start_time.clear();
						end_time.clear();
						
						start_time.setTime (time_formatter.parse (getActiveStartTime()));
						end_time.setTime (time_formatter.parse (getActiveEndTime()));
					}
					catch (Exception e)
					{
						throw new InstallException
										("Unable to parse attributes ActiveStartTime/ActiveEndTime " +
										 "for the schedule named \"" + getName() + "\".", 
										 1, e);
					}
					
					// Check if a defined value was provided for the sub interval:
					// if not, default to 1 as to enable recurrence each successive
					// minute/second/hour, depending on the specified sub type.
					int frequency_sub_interval = 1;
					if (this.frequency_sub_interval != 0)
						frequency_sub_interval = this.frequency_sub_interval;
					
					// For example, MINUTE with sub interval 15 and no times given builds
					// FrequencyTimeMinuteDefn(15, 00:00:00, 23:59:59).
					if (frequency_sub_type == FrequencySubType.SECOND)
					{
						time_defn = new FrequencyTimeSecondDefn (frequency_sub_interval,
																 start_time, end_time);
					}
					else if (frequency_sub_type == FrequencySubType.MINUTE)
					{
						time_defn = new FrequencyTimeMinuteDefn (frequency_sub_interval,
																 start_time, end_time);
					}
					else if (frequency_sub_type == FrequencySubType.HOUR)
					{
						time_defn = new FrequencyTimeHourDefn (frequency_sub_interval,
															   start_time, end_time);
					}
					else
					{
						throw new InstallException ("Unable to parse attribute FrequencySubType for " +
												    "the scheduled named \"" + getName() + "\".", 
												    1);
					}							
				}
				
				// Set the start and end date range for the job.
				start_date = Calendar.getInstance();
				
				// Without an ActiveStartDate, the start stays at the current moment taken from
				// Calendar.getInstance. A missing ActiveEndDate leaves end_date null, so the
				// recurring definition is given no end date.
				if (getActiveStartDate() != null)
				{
					try
					{
						start_date.clear();
						start_date.setTime (date_formatter.parse (getActiveStartDate()));
					}
					catch (ParseException e)
					{
						throw new InstallException ("Unable to parse attribute ActiveStartDate for " +
							    					"the schedule named \"" + getName() + "\".", 
							    					1, e);
					}
				}
				if (getActiveEndDate() != null)
				{
					try
					{
						end_date = Calendar.getInstance();
						end_date.clear();
						end_date.setTime (date_formatter.parse (getActiveEndDate()));
					}
					catch (ParseException e)
					{
						throw new InstallException ("Unable to parse attribute ActiveEndDate for " +
							    					"the schedule named \"" + getName() + "\".", 
							    					1, e);
					}
				}
				
				schedule_defn = new RecurringScheduleDefn (start_date, 
														   end_date, 
														   time_defn, 
														   date_defn);

				schedule_defn.setName (getName());
				schedule_defn.setEnabled (new Boolean (getEnabled()));
			}
		}
		
		////////////////////////////////////////////////////////////////////////
		// Methods
		////////////////////////////////////////////////////////////////////////

		@Internal
		public AScheduleDefn getScheduleDefn() throws InstallException
		{
			// init runs on every call, so each call returns a newly built definition that reflects
			// the current attributes and property values, and any parse error surfaces here.
			init();
			return schedule_defn;
		}
		
		////////////////////////////////////////////////////////////////////////
		// Properties
		////////////////////////////////////////////////////////////////////////

		public void setName (String name)
		{
			this.name = name;
		}
		
		/**
		 * When this schedule is a reference, the referenced schedule's getter answers and local
		 * values are ignored; otherwise the stored value goes through replaceProperties. The other
		 * Schedule getters follow the same pattern.
		 */
		public String getName()
		{
			if (isReference())
				return (getReferenceObject().getName());
			else
				return (replaceProperties (name));
		}
		
		public void setEnabled (String enabled)
		{
			this.enabled = enabled;
		}
		
		public String getEnabled()
		{
			if (isReference())
				return (getReferenceObject().getEnabled());
			else
				return (replaceProperties (enabled));
		}
		
		public void setFrequencyType (String frequency_type)
		{
			try
			{
				// Numeric text is stored as it is. "16" becomes MONTHLY (0x10), while "7" is kept
				// as 7 even though it matches no type, until init rejects it.
				this.frequency_type = Integer.parseInt (frequency_type);
			}
			
			catch (NumberFormatException e)
			{
				// Use the FrequencyTypeAttribute class to automatically run validation
				// on the value of the attribute.
				FrequencyTypeAttribute freq_type_attribute = new FrequencyTypeAttribute();
				// Names match ignoring case, so "Weekly" selects WEEKLY. If no name below matches,
				// the field keeps its previous value.
				freq_type_attribute.setValue (frequency_type);
				
				// Convert the string value specified for the attribute into the bit flag value
				// used to represent the setting.
				if (frequency_type.equalsIgnoreCase (FrequencyTypeAttribute.ONCE))
					this.frequency_type = FrequencyType.ONCE;
				else if (frequency_type.equalsIgnoreCase (FrequencyTypeAttribute.DAILY))
					this.frequency_type = FrequencyType.DAILY;
				else if (frequency_type.equalsIgnoreCase (FrequencyTypeAttribute.WEEKLY))
					this.frequency_type = FrequencyType.WEEKLY;
				else if (frequency_type.equalsIgnoreCase (FrequencyTypeAttribute.MONTHLY))
					this.frequency_type = FrequencyType.MONTHLY;
				else if (frequency_type.equalsIgnoreCase (FrequencyTypeAttribute.MONTHLY_RELATIVE))
					this.frequency_type = FrequencyType.MONTHLY_RELATIVE;
			}
		}
		
		public String getFrequencyType()
		{
			if (isReference())
				return (getReferenceObject().getFrequencyType());
			else
				return (replaceProperties (Integer.toString (frequency_type)));
		}
		
		public void setFrequencySubType (String frequency_sub_type)
		{
			try
			{
				// Test via conversion to pick whether a numerical constant
				// has been specified instead of a string representation.
				this.frequency_sub_type = Integer.parseInt (frequency_sub_type);
			}
			catch (NumberFormatException e)
			{
				// Use the FrequencySubTypeAttribute class to automatically run validation
				// on the value of the attribute.
				FrequencySubTypeAttribute freq_type_attribute = new FrequencySubTypeAttribute();
				freq_type_attribute.setValue (frequency_sub_type);
				
				// Same pattern as setFrequencyType: "minute" or "MINUTE" gives 0x04, and an
				// unmatched name leaves the field unchanged.
				if (frequency_sub_type.equalsIgnoreCase (FrequencySubTypeAttribute.TIME))
					this.frequency_sub_type = FrequencySubType.TIME;
				else if (frequency_sub_type.equalsIgnoreCase (FrequencySubTypeAttribute.SECOND))
					this.frequency_sub_type = FrequencySubType.SECOND;
				else if (frequency_sub_type.equalsIgnoreCase (FrequencySubTypeAttribute.MINUTE))					
					this.frequency_sub_type = FrequencySubType.MINUTE;
				else if (frequency_sub_type.equalsIgnoreCase (FrequencySubTypeAttribute.HOUR))					
					this.frequency_sub_type = FrequencySubType.HOUR;
			}
		}
		
		public String getFrequencySubType()
		{
			if (isReference())
				return (getReferenceObject().getFrequencySubType());
			else
				return (replaceProperties (Integer.toString (frequency_sub_type)));
		}
		
		public void setFrequencyInterval (String frequency_interval)
		{
			this.frequency_interval = frequency_interval;
		}
		
		public String getFrequencyInterval()
		{
			if (isReference())
				return (getReferenceObject().getFrequencyInterval());
			else
				return (replaceProperties (frequency_interval));
		}
		
		public void setFrequencySubInterval (String frequency_sub_interval)
		{
			try
			{
				// Unlike the type setters, this one rejects non-numeric text at once. "0" is
				// accepted, and init later treats it as 1.
				this.frequency_sub_interval = Integer.parseInt (frequency_sub_interval);
			}
			catch (NumberFormatException e)
			{
				throw new InstallException ("Invalid numeric value specified for attribute " + 
											"FrequencySubInterval", 1, e);				
			}
		}
		
		public String getFrequencySubInterval()
		{
			if (isReference())
				return (getReferenceObject().getFrequencySubInterval());
			else
				return (replaceProperties (Integer.toString (frequency_sub_interval)));
		}
		
		public void setFrequencyRelativeInterval (String frequency_relative_interval)
		{
			// If no setting is specified, use value of zero.
			if (frequency_relative_interval.equals ("0"))
				return;
			
			// The text is resolved into an int by the scheduler's RelativeDays lookup. "0" returns
			// before the lookup and leaves the field as it was; init treats a field still at 0 as
			// 1.
			int result = 0;
			
			try
			{
				result = FrequencyDateMonthDefn.RelativeDays.getRelativeInterval (frequency_relative_interval);
			}
			catch (XSchedulerException e)
			{
				throw new InstallException ("Invalid numeric value specified for attribute " + 
											"FrequencyRelativeInterval. " + e.getMessage(), 
											1, e);
			}
			
			this.frequency_relative_interval = result;
		}
		
		public String getFrequencyRelativeInterval()
		{
			if (isReference())
				return (getReferenceObject().getFrequencyRelativeInterval());
			else
				return (replaceProperties (Integer.toString (frequency_relative_interval)));
		}
		
		public void setFrequencyRecurrenceFactor (String frequency_recurrence_factor)
		{
			// Parsed with no wrapping, so non-numeric text throws NumberFormatException straight
			// to the caller. A value of 0 later defaults to 1 in init.
			this.frequency_recurrence_factor = Integer.parseInt (frequency_recurrence_factor);
		}
		
		public String getFrequencyRecurrenceFactor()
		{
			if (isReference())
				return (getReferenceObject().getFrequencyRecurrenceFactor());
			else
				return (replaceProperties (Integer.toString (frequency_recurrence_factor)));
		}
		
		public void setActiveStartDate (String active_start_date)
		{
			this.active_start_date = active_start_date;
		}
		
		public String getActiveStartDate()
		{
			if (isReference())
				return (getReferenceObject().getActiveStartDate());
			else
				return (replaceProperties (active_start_date));
		}
		
		public void setActiveEndDate (String active_end_date)
		{
			// The single literal compared here is dropped and the field keeps its previous value,
			// which is null unless set before, so init builds the schedule with no end date.
			if (!active_end_date.equals ("9999-12-31"))
				this.active_end_date = active_end_date;
		}
		
		public String getActiveEndDate()
		{
			if (isReference())
				return (getReferenceObject().getActiveEndDate());
			else
				return (replaceProperties (active_end_date));
		}
		
		public void setActiveStartTime (String active_start_time)
		{
			this.active_start_time = active_start_time;
		}
		
		public String getActiveStartTime()
		{
			if (isReference())
				return (getReferenceObject().getActiveStartTime());
			else
				return (replaceProperties (active_start_time));
		}
		
		public void setActiveEndTime (String active_end_time)
		{
			this.active_end_time = active_end_time;
		}
		
		public String getActiveEndTime()
		{
			if (isReference())
				return (getReferenceObject().getActiveEndTime());
			else
				return (replaceProperties (active_end_time));
		}
		
		//////////////////////////////////////////////////////////////////////////
		// Methods
		//////////////////////////////////////////////////////////////////////////
		   
		public Schedule getReferenceObject()
		{
			// The cast to Schedule is what lets each getter forward to the referenced schedule's
			// own getter.
			return ((Schedule) getCheckedReferenceObject (Schedule.class,
														  "schedule"));
		}
		
		public String formatSqlDate (String date) throws Exception
		{
			// Converts the compact yyyyMMdd form into the yyyy-MM-dd form that date_formatter and
			// init read. Parse errors propagate through the declared Exception.
			Date d1 = date_formatter_sql.parse (date);
			return (date_formatter.format (d1));			
		}
		
		public String formatSqlTime (String time) throws Exception
		{
			// Left-pads with zeros to six digits, so "93000" becomes "093000" and then "09:30:00",
			// and "0" becomes "00:00:00".
			StringBuilder sb = new StringBuilder (time);
			
			while (sb.length() < 6)
				sb.insert (0, '0');
			
			time = sb.toString();
			
			Date d1 = time_formatter_sql.parse (time);
			return (time_formatter.format (d1));			
		}
		
		//////////////////////////////////////////////////////////////////////////
		// STATIC CLASSES
		//////////////////////////////////////////////////////////////////////////
		public static class FrequencyType
		{
			/**
			 * Distinct single-bit codes. init compares them with ==, and setFrequencyType fills
			 * them in from either a number or a name.
			 */
			public static final int ONCE             = 0x01;
			public static final int DAILY 			 = 0x04;
			public static final int WEEKLY           = 0x08;
			public static final int MONTHLY          = 0x10;
			public static final int MONTHLY_RELATIVE = 0x20;
		}

		public static class FrequencySubType
		{
			public static final int TIME 		= 0x01;
			public static final int SECOND		= 0x02;
			public static final int MINUTE 		= 0x04;
			public static final int HOUR		= 0x08;
		}

		/**
		 * Supplies the allowed names to AEnumeratedAttribute, which setFrequencyType uses on a
		 * non-numeric value before mapping it to a code.
		 */
		public static class FrequencyTypeAttribute extends AEnumeratedAttribute
		{
			   public static final String ONCE             = "once";
			   public static final String DAILY            = "daily";
			   public static final String WEEKLY           = "weekly";
			   public static final String MONTHLY          = "monthly";
			   public static final String MONTHLY_RELATIVE = "monthly_relative";
			    
			   public String[] getValues()
			   {
			      return new String[] 
			      { 
			    	 ONCE,
			         DAILY,
			         WEEKLY,
			         MONTHLY,
			         MONTHLY_RELATIVE
			      };
			   }
		}
		
		/**
		 * The allowed sub-type names, used the same way by setFrequencySubType.
		 */
		public static class FrequencySubTypeAttribute extends AEnumeratedAttribute
		{
			   public static final String TIME 		= "time";
			   public static final String SECOND	= "second";
			   public static final String MINUTE    = "minute";
			   public static final String HOUR		= "hour";
			    
			   public String[] getValues()
			   {
			      return new String[] 
			      { 
			     	 TIME,
			         SECOND,
			         MINUTE,
			         HOUR
			      };
			   }
		}

	}
	
	/**
	 * Step turns its attributes into a JobStepDefn wrapping an OS command or a SQL statement. Its
	 * If condition is read only by isConditionMet and getIf and is never forwarded to a referenced
	 * step.
	 */
	public static class Step extends ADataType
	{
		private JobStepDefn step_defn;

		private String condition = null;
		private String name = null;
		/**
		 * Defaults to ABORT when no failure action is set. The value reaches JobStepDefn as text.
		 */
		private String failure_action = FailureActionAttribute.ABORT;
		private String type = null;
		private String command = null;
		private String datasource = null;
		private String autocommit = null;

		////////////////////////////////////////////////////////////////////////
		// INIT - This prepares the internal job step definition object
		// for implementation in the scheduler config.
		////////////////////////////////////////////////////////////////////////
		protected void init () throws InstallException
		{
			// The step name and failure action are set on the JobStepDefn first. The type,
			// compared ignoring case, then picks the inner step; a type other than os or sql
			// leaves step null, and that null is what setStep receives.
			step_defn = new JobStepDefn (getName());
			step_defn.setFailureAction (getFailureAction());
			
			AStepDefn step = null;
			if (getType().equalsIgnoreCase (TypeAttribute.OS))
			{
				step = new StepOsCommandDefn (getCommand());
			}
			else if (getType().equalsIgnoreCase (TypeAttribute.SQL))
			{
				// new Boolean is true only for the text "true" in any case. A missing or other
				// value gives false, so the SQL definition gets false unless autocommit is asked
				// for explicitly.
				boolean autocommit = new Boolean (getAutoCommit());
				
				step = new StepSqlStatementDefn (getCommand(), getDatasource(), autocommit);
			}

			step_defn.setStep (step);
		}
		
		////////////////////////////////////////////////////////////////////////
		// Methods
		////////////////////////////////////////////////////////////////////////

		@Internal
		public JobStepDefn getStepDefn() throws InstallException
		{
			// As with schedules, every call runs init and returns a newly built step definition.
			init();
			return step_defn;
		}
		
		////////////////////////////////////////////////////////////////////////
		// Properties
		////////////////////////////////////////////////////////////////////////

		public void setIf (String condition)
		{
			this.condition = condition;
		}
		
		public String getIf()
		{
			// Returns the condition as written, without property replacement; the outer init logs
			// it in that form.
			return (condition);
		}
		
		public void setName (String name)
		{
			this.name = name;
		}
		
		public String getName()
		{
			if (isReference())
				return (getReferenceObject().getName());
			else
				return (replaceProperties (name));
		}
		
		public void setFailureAction (String failure_action)
		{
			this.failure_action = failure_action;
		}
		
		public void setFailureAction (FailureActionAttribute failure_action)
		{
			this.failure_action = failure_action.getValue();
		}
		
		public String getFailureAction()
		{
			if (isReference())
				return (getReferenceObject().getFailureAction());
			else
				return (replaceProperties (failure_action));
		}
		
		public void setType (String type)
		{
			this.type = type;
		}
		
		public void setType (TypeAttribute type)
		{
			this.type = type.getValue();
		}
		
		public String getType()
		{
			if (isReference())
				return (getReferenceObject().getType());
			else
				return (replaceProperties (type));
		}
		
		public void setCommand (String command)
		{
			this.command = command;
		}
		
		public String getCommand()
		{
			if (isReference())
				return (getReferenceObject().getCommand());
			else
				return (replaceProperties (command));
		}
		
		public void setDatasource (String datasource)
		{
			this.datasource = datasource;
		}
		
		public String getDatasource()
		{
			if (isReference())
				return (getReferenceObject().getDatasource());
			else
				return (replaceProperties (datasource));
		}
		
		public void setAutoCommit (String autocommit)
		{
			this.autocommit = autocommit;
		}
		
		public String getAutoCommit()
		{
			if (isReference())
				return (getReferenceObject().getAutoCommit());
			else
				return (replaceProperties (autocommit));
		}
		
		//////////////////////////////////////////////////////////////////////////
		// Methods
		//////////////////////////////////////////////////////////////////////////
		   
		public Step getReferenceObject()
		{
			return ((Step) getCheckedReferenceObject (Step.class,
													  "step"));
		}
		
		/**
		 * A step with no If attribute always applies. Otherwise the condition is
		 * property-substituted and counts as met only when the result is "true" ignoring case, so
		 * "yes" or "1" skip the step.
		 */
		public boolean isConditionMet()
		{
			if (condition != null)
				return (new Boolean (replaceProperties (condition)));
			else
				return (true);
		}
		
		//////////////////////////////////////////////////////////////////////////
		// STATIC CLASSES
		//////////////////////////////////////////////////////////////////////////
		public static class FailureActionAttribute extends AEnumeratedAttribute
		{
			   public static final String CONTINUE = "continue";
			   public static final String ABORT    = "abort";
			    
			   public String[] getValues()
			   {
			      return new String[] 
			      { 
			    	 CONTINUE,
			         ABORT
			      };
			   }
		}
		
		public static class TypeAttribute extends AEnumeratedAttribute
		{
			   public static final String OS 	= "os";
			   public static final String SQL	= "sql";
			    
			   public String[] getValues()
			   {
			      return new String[] 
			      { 
			    	 OS,
			         SQL
			      };
			   }
		}		
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Private properties
	////////////////////////////////////////////////////////////////////////////

	private ScheduledJobDefn scheduled_job;

	private String name = null;
	private String display_name = null;
	private String enabled = "true";
	private String monitored = "true";
	private String custom_job_runner = null;
	private String application_data = null;
	private String ui_plugin = null;
	private String description = null;
	/**
	 * Raw lists of Schedule and Step objects, kept in the order they were added. init and
	 * getReference cast every element, so only those types may go in them.
	 */
	private List schedules = new ArrayList();
	private List steps = new ArrayList();
		
	////////////////////////////////////////////////////////////////////////
	// INIT - This prepares the internal job schedule definition object
	// for implementation in the scheduler config.
	//
	// It checks that the job has been initialized correctly (ie. parameters
	// properly specified).
	////////////////////////////////////////////////////////////////////////
	protected void init () throws InstallException
	{
		// Copies the job attributes, then converts each schedule and each step in list order. The
		// first failure aborts the build with an InstallException whose message includes the
		// cause's message. Every schedule is added, while a step is added only when isConditionMet
		// holds; otherwise it is logged at level 3 and left out.
		scheduled_job = new ScheduledJobDefn();
		scheduled_job.setName (getName());
		scheduled_job.setDisplayName (getDisplayName());
		// Both flags default to "true", and any text other than "true" in any case turns a flag
		// off.
		scheduled_job.setEnabled (new Boolean (getEnabled()));
		scheduled_job.setMonitored (new Boolean (getMonitored()));
		scheduled_job.setCustomJobRunner (getCustomJobRunner());
		scheduled_job.setApplicationData (getApplicationData());
		scheduled_job.setUiPlugin (getUiPlugin());
		scheduled_job.setDescription (getDescription());
		
		Iterator iterator = schedules.iterator();
		while (iterator.hasNext())
		{
			AScheduleDefn schedule_defn = null;
			try
			{
				// Each getScheduleDefn call runs that schedule's init, so a parse error in any
				// schedule surfaces here, wrapped with the job name.
				schedule_defn = ((Schedule) iterator.next()).getScheduleDefn();
				scheduled_job.addJobSchedule (schedule_defn);
			}
			catch (Exception e)
			{
				throw new InstallException ("Unable to generate a schedule for the scheduled job " +
										    "\"" + name + "\". Reason: " + e.getMessage(),
										    1, e);
			}
		}
		
		iterator = steps.iterator();
		while (iterator.hasNext())
		{
			JobStepDefn step_defn = null;
			Step step = (Step) iterator.next();
			
			if (step.isConditionMet())
			{
				try
				{
					step_defn = step.getStepDefn();
					scheduled_job.addJobStep (step_defn);
				}
				catch (Exception e)
				{
					throw new InstallException ("Unable to generate a step for the scheduled job " +
											    "\"" + getName() + "\". Reason: " + e.getMessage(),
											    1, e);
				}
			}
			else
				getProject().log (this, "Step \"" + step.getName() + "\" with condition " +
										"\"" + step.getIf() + "\" not applied; " +
										"condition is false",
										3);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////
	
 	/**
 	 * Retrieve the internal representation of the scheduled job.
 	 * 
 	 * The scheduled job may not have been instantiated correctly by
 	 * this stage, and care must be taken to handle any exceptions
 	 * thrown by the underlying scheduler API.
 	 */
	@Internal
	public ScheduledJobDefn getScheduledJobDefn() throws InstallException
	{
		// A new ScheduledJobDefn is built on each call, and every schedule and every applicable
		// step is rebuilt along with it.
		init();
		return scheduled_job;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Properties
	////////////////////////////////////////////////////////////////////////////

	public void setName (String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return (replaceProperties (name));
	}
	
	public void setDisplayName (String display_name)
	{
		this.display_name = display_name;
	}
	
	public String getDisplayName()
	{
		return (replaceProperties (display_name));
	}
	
	public void setEnabled (String enabled)
	{
		this.enabled = enabled;
	}
	
	public String getEnabled()
	{
		return (replaceProperties (enabled));
	}
	
	public void setMonitored (String monitored)
	{
		this.monitored = monitored;
	}
	
	public String getMonitored()
	{
		return (replaceProperties (monitored));
	}
	
	public void setCustomJobRunner (String custom_job_runner)
	{
		this.custom_job_runner = custom_job_runner;
	}
	
	public String getCustomJobRunner()
	{
		return (replaceProperties (custom_job_runner));
	}
	
	public void setApplicationData (String application_data)
	{
		this.application_data = application_data;
	}
	
	public String getApplicationData()
	{
		return (replaceProperties (application_data));
	}
	
	public void setUiPlugin (String ui_plugin)
	{
		this.ui_plugin = ui_plugin;
	}
	
	public String getUiPlugin()
	{
		return (replaceProperties (ui_plugin));
	}
	
	public void setJobDescription (String description)
	{
		this.description = description;
	}
	
	public String getJobDescription()
	{
		return (replaceProperties (description));
	}
	
	public void addSchedule (Schedule schedule)
	{
		schedules.add (schedule);
	}

	@Internal
	public void setSchedules (List schedules)
	{
		// Replaces the contents of the existing list rather than the list itself, so the field
		// keeps its own ArrayList.
		this.schedules.clear();
		this.schedules.addAll (schedules);
	}
	
	public void addStep (Step step)
	{
		steps.add (step);
	}

	@Internal
	public void setSteps (List steps)
	{
		this.steps.clear();
		this.steps.addAll (steps);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////////////
	   
	public ScheduledJob getReferenceObject()
	{
		return ((ScheduledJob) getCheckedReferenceObject (ScheduledJob.class,
		                                                  "scheduledjob"));
	}


	////////////////////////////////////////////////////////////////////////////
	// Adds the reference addresses of each schedule and step to the
	// Reference property, prefixed by their list name and index.
	////////////////////////////////////////////////////////////////////////////
	@Override
	public javax.naming.Reference getReference()
	{
		// Starts from the base reference and appends each child's addresses, renamed by list and
		// index. For example, a step at position 1 with an address of type Command gives
		// "steps[1].Command", holding the same content as a string. Every address in a child
		// reference must be a StringRefAddr for the casts to hold.
		javax.naming.Reference ref = super.getReference();
		
		for (int i = 0; i < schedules.size(); i++)
		{
			// Obtain the reference information for the schedule dependencies and
			// accordingly update the ref addresses for each respective schedule
			// dependency.
			javax.naming.Reference sub_ref = ((Schedule) schedules.get (i)).getReference();
			
			Enumeration sub_ref_addrs = sub_ref.getAll();
			while (sub_ref_addrs.hasMoreElements())
			{
				StringRefAddr sub_ref_addr = (StringRefAddr) sub_ref_addrs.nextElement();
				String item_name = "schedules[" + i + "]." + sub_ref_addr.getType();
				
				ref.add (new StringRefAddr (item_name, sub_ref_addr.getContent().toString()));
			}
		}

		for (int i = 0; i < steps.size(); i++)
		{
			// Obtain the reference information for the job step dependencies and
			// accordingly update the ref addresses for each respective step
			// dependency.
			javax.naming.Reference sub_ref = ((Step) steps.get (i)).getReference();
			
			Enumeration sub_ref_addrs = sub_ref.getAll();
			while (sub_ref_addrs.hasMoreElements())
			{
				StringRefAddr sub_ref_addr = (StringRefAddr) sub_ref_addrs.nextElement();
				String item_name = "steps[" + i + "]." + sub_ref_addr.getType();
				
				ref.add (new StringRefAddr (item_name, sub_ref_addr.getContent().toString()));
			}
		}

		return (ref);
	}

	//////////////////////////////////////////////////////////////////////////
	// Rebuilds the schedules and steps from the custom reference addresses
	// added in getReference().
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void setCustomRefAddrs (Enumeration <RefAddr> ref_addrs)
	{
		// Rebuilds each schedule or step from flattened addresses such as "schedules[0].Name" that
		// getReference() wrote. Addresses for one item must arrive together, because a new object
		// starts whenever the bracketed index or the list differs from the previous address's.
		final int STEP_TYPE 	= 1;
		final int SCHEDULE_TYPE = 2;
		
		ADataType item = null;

		// i is the index of the item being built. It stays -1 until the first indexed address, and
		// the final store after the loop relies on that.
		int i = -1;
		int item_type = 0;
		
		while (ref_addrs.hasMoreElements())
		{
			RefAddr ref_addr = ref_addrs.nextElement();
			String address = ref_addr.getType();
			String parameter = ref_addr.getContent().toString();
			
			// The target list is chosen by prefix, and an address with neither prefix is skipped
			// here.
			if (address.startsWith ("schedules"))
			{
				item_type = SCHEDULE_TYPE;
			}
			else if (address.startsWith ("steps"))
			{
				item_type = STEP_TYPE;
			}
			else
			{
				item_type = 0;
				continue;
			}
			
			// indexOf returns -1 when there is no '[', which makes index_start 0. Such addresses
			// are skipped, and so are indexes that do not parse, such as "steps[x].Name".
			int index_start = address.indexOf ('[') + 1;
			int index_end = address.indexOf (']');
			if (index_start == 0)
				continue;
			
			int new_i = 0;
			try
			{
				new_i = Integer.parseInt (address.substring (index_start, index_end));
			}
			catch (NumberFormatException e)
			{
				continue;
			}
				
			// An index or list change finishes the item being built and stores it in its list before a new
			// one is created. The first pass has item null, so nothing is added then.
			if (new_i != i || !(item_type == STEP_TYPE ? item instanceof Step : item instanceof Schedule))
			{
				// For example, "schedules[0].Name" followed by "steps[0].Name" keeps index 0 but
				// fails the instanceof test, so the schedule is stored and a new Step begins.
				i = new_i;
				
				// Items are appended to the lists already held; the lists are not cleared first.
				if (item instanceof Schedule)
					schedules.add (item);
				else if (item instanceof Step)
					steps.add (item);
				
				switch (item_type)
				{
					case STEP_TYPE:
							item = new Step();
							break;
							
					case SCHEDULE_TYPE:
							item = new Schedule();
							break;
							
					default:
							break;
				}
			}
			
			try
			{
				// The field name is everything after the first '.', and the setter must take one
				// String. "steps[1].Command" calls setCommand(String), and getMethod with
				// String.class picks setType(String) over setType(TypeAttribute). Any lookup or
				// invoke failure, including an exception thrown inside the setter, becomes an
				// InstallException.
				String field_name = address.substring (address.indexOf ('.') + 1);
				Method method = item.getClass().getMethod ("set" + field_name,
														   new Class[] {String.class});
				// Casting the String array to Object[] makes it the argument array itself, so the
				// setter receives exactly one argument.
				method.invoke (item, (Object[]) new String[] {parameter});
			}
			catch (Exception e)
			{
				throw new InstallException
						("Unable to set the internal properties of \"" +
						 getClass().getName() + "\".", 1, e);
			}
		}
		
		// If there are no reference addresses, do nothing!
		if (i > -1)
		{
			// The loop stores an item only when the next item starts, so the last item built is
			// stored here.
			if (item instanceof Schedule)
				schedules.add (item);
			else if (item instanceof Step)
				steps.add (item);
		}
	}

}
