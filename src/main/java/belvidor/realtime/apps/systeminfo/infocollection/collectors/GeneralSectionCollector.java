/*
 * Builds the "General Information" report section as a tree of sections and properties. collect
 * optionally adds legacy OS, database and event-log sections from strategy objects, always adds a
 * scheduled-jobs subsection and, when the class-file option is set, adds a link to a class listing
 * page. The scheduled-jobs path reads run and failure details from the database into a map keyed
 * by job name, then joins each SchedulerManager job definition to it by name. The listing path
 * runs an OS command per application directory and turns its output lines into entries; one
 * platform test picks both the command and the line parsing.
 */
package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.apps.scheduler.AFrequencyDateDefn;
import belvidor.realtime.apps.scheduler.AFrequencyTimeDefn;
import belvidor.realtime.apps.scheduler.AScheduleDefn;
import belvidor.realtime.apps.scheduler.AStepDefn;
import belvidor.realtime.apps.scheduler.CommandResult;
import belvidor.realtime.apps.scheduler.FrequencyDateDayDefn;
import belvidor.realtime.apps.scheduler.FrequencyDateMonthDefn;
import belvidor.realtime.apps.scheduler.FrequencyDateWeekDefn;
import belvidor.realtime.apps.scheduler.JobStepDefn;
import belvidor.realtime.apps.scheduler.RecurringScheduleDefn;
import belvidor.realtime.apps.scheduler.ScheduledJobDefn;
import belvidor.realtime.apps.scheduler.SchedulerManager;
import belvidor.realtime.apps.scheduler.StepOsCommandDefn;
import belvidor.realtime.apps.scheduler.StepSqlStatementDefn;
import belvidor.realtime.apps.systeminfo.ASystemInfoPlugIn;
import belvidor.realtime.apps.systeminfo.SystemInfo;
import belvidor.realtime.apps.systeminfo.enums.EOSPlatform;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.DatabaseCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.DirListingEntry;
import belvidor.realtime.apps.systeminfo.infocollection.items.DirListingInfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.DirListingSection;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.items.SectionPageLink;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.ADatabaseInfoCollectionStrategy;
import belvidor.realtime.apps.systeminfo.infocollection.strategy.AOSInfoCollectionStrategy;
import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Collects the sections that will appear under the General Information section.
 */
public class GeneralSectionCollector extends ASectionCollector
{
	//----------------------------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------------------------

	public static final ASystemInfoPlugIn.ConfigOption CFG_LEGACY_GENERAL_SECTION
        = new ASystemInfoPlugIn.ConfigOption(ConfigOptions.LEGACY_GENERAL_SECTION, ASystemInfoPlugIn.EOptionValueType.BOOLEAN, "False");
	
	/**
	 * Application names compared with registry keys in collectRealtimeClassesSubsection: the
	 * framework entry is listed first from RTFW_APP_DIR under the Belvidor directory, and the
	 * HSM_LB_APP_NAME entry is never listed.
	 */
	private static final String RTFW_APP_NAME = "Realtime Framework"; 
	private static final String RTFW_APP_DIR = "realtime";
	private static final String HSM_LB_APP_NAME = "HsmLoadBalancer";
		
	//----------------------------------------------------------------------------------------------
	// "General Information" section details - names, property names, etc.
	//----------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------
	// "Scheduled Jobs" section details (these are sub-sections of the "General Information" section)
	
	public static final String SECTION_SCHEDULED_JOBS = "Scheduled Jobs";
	
	/**
	 * Labels of some per-job properties; the remaining per-job labels, such as "Next Run", are
	 * written inline in collectScheduledJobsSubsection.
	 */
	public static final String PROPERTY_SCH_JOB_NAME = "Name";
	public static final String PROPERTY_SCH_JOB_ENABLED = "Enabled?";
	
	public static final String PROPERTY_SCH_JOB_TOTAL_FAIL = "Total Failures";
	
	/**
	 * Title of the child section that holds one section per job step.
	 */
	public static final String SECTION_SCH_JOB_STEPS = "Steps";
	
	/**
	 * PROPERTY_SCH_JOB_STEP_TYPE_SQL_STATEMENT is a value of the Type property, not a label; OS
	 * command steps use the inline value "OS Command" instead.
	 */
	public static final String PROPERTY_SCH_JOB_STEP_TYPE = "Type";
	public static final String PROPERTY_SCH_JOB_STEP_TYPE_SQL_STATEMENT = "SQL Statement";
	public static final String PROPERTY_SCH_JOB_STEP_COMMAND = "Command";
	public static final String PROPERTY_SCH_JOB_STEP_AUTOCOMMIT = "Use Auto-commit Connection Mode?";
	
	//----------------------------------------------------------------------------------------------
	// API required for extending superclass ASectionCollector
	//----------------------------------------------------------------------------------------------

	/**
	 * Collects this section's data.
	 */
	@Override
	public Section collect()
				throws XInfoCollection
	{
		// Children are added in a fixed order, so the report shows the legacy system, database and
		// event-log sections first, then scheduled jobs, then the class listing link.
		Section general_section = new Section("General Information");
		
		// Only when the legacy option is true are the OS and database strategy objects created and
		// queried.
		if (getConfig().getBooleanOption(ConfigOptions.LEGACY_GENERAL_SECTION))
		{
			AOSInfoCollectionStrategy os_strategy = AOSInfoCollectionStrategy.getStrategy(getConfig());
			ADatabaseInfoCollectionStrategy db_strategy = ADatabaseInfoCollectionStrategy.getStrategy(getConfig());
			
			general_section.addSection(os_strategy.getSystemInformation());
			general_section.addSection(db_strategy.getDatabaseInformation());
			
			// Each event log comes back as its own section and is attached directly under the
			// General Information section, beside the system and database sections, not nested
			// below them.
			List<Section> sub_sections = os_strategy.getEventLogs();
			for (Section sub_section: sub_sections)
			{
				general_section.addSection(sub_section);
			}
		}
		
		// The scheduled jobs subsection is added whatever the options are, so an XInfoCollection
		// from its database reads ends the whole collect call.
		general_section.addSection(collectScheduledJobsSubsection());
		
		// The class listing runs an external command for each application, so it is only done when
		// SAVE_CLASS_FILE_LIST is set.
		if (getConfig().getBooleanOption(ConfigOptions.SAVE_CLASS_FILE_LIST))
		{
			general_section.addSection(collectRealtimeClassesSubsection());
		}
		
		return general_section;
	}

	//----------------------------------------------------------------------------------------------
	// Protected API - overridden from superclass ASectionCollector
	//----------------------------------------------------------------------------------------------

	@Override
	protected ArrayList<ASystemInfoPlugIn.ConfigOption> getConfigOptions() 
	{
		// Declares the one option this collector owns, the legacy switch, with its BOOLEAN type
		// and "False" value.
		ArrayList<ASystemInfoPlugIn.ConfigOption> config_options = new ArrayList<ASystemInfoPlugIn.ConfigOption>();
		config_options.add(CFG_LEGACY_GENERAL_SECTION);
		return config_options;
	}

	@Override
	protected HashMap<String, ASystemInfoPlugIn.EOptionValueType> getRequiredConfigOptions() 
	{
		// Maps each option name this collector expects to be available to its value type; of
		// these, only SAVE_CLASS_FILE_LIST is read directly in this class, while the legacy option
		// is declared separately in getConfigOptions.
		HashMap<String, ASystemInfoPlugIn.EOptionValueType> config_options = new HashMap<String, ASystemInfoPlugIn.EOptionValueType>();

		config_options.put(ConfigOptions.FULL_SYSTEM_INFORMATION, ASystemInfoPlugIn.EOptionValueType.BOOLEAN);
		config_options.put(ConfigOptions.SAVE_APPLICATION_LOG, ASystemInfoPlugIn.EOptionValueType.BOOLEAN);
		config_options.put(ConfigOptions.SAVE_SYSTEM_LOG, ASystemInfoPlugIn.EOptionValueType.BOOLEAN);
		config_options.put(ConfigOptions.SAVE_SECURITY_LOG, ASystemInfoPlugIn.EOptionValueType.BOOLEAN);
		config_options.put(ConfigOptions.SAVE_CLASS_FILE_LIST, ASystemInfoPlugIn.EOptionValueType.BOOLEAN);

		return config_options;
	}

	//----------------------------------------------------------------------------------------------
	// Helpers
	//----------------------------------------------------------------------------------------------

	protected Section collectScheduledJobsSubsection()
			  throws XInfoCollection
	{
		// The database details are read before the definitions are walked. The map is keyed by the
		// string in the first result column and looked up with each definition's getName(), so
		// both sources must use the same name string.
		Section scheduler_tasks_subsection = new Section(SECTION_SCHEDULED_JOBS);
		
		Hashtable<String, ScheduledJobDetails> job_name_by_details = readScheduledJobsTable();
		
		// getScheduledJobs wraps its list in a CommandResult; the raw List holds ScheduledJobDefn
		// objects, which are cast one at a time below.
		SchedulerManager scheduler_manager = SchedulerManager.getInstance(null);
		CommandResult result = scheduler_manager.getScheduledJobs();
		List scheduled_job_defns = result.getResults();
		
		Iterator scheduled_job_defn_iter = scheduled_job_defns.iterator();
		while (scheduled_job_defn_iter.hasNext())
		{
			ScheduledJobDefn scheduled_job_defn = (ScheduledJobDefn) scheduled_job_defn_iter.next();
			
			// The section title uses the display name, while the Name property records getName(),
			// the same key used for the database lookup.
			Section scheduler_task_subsubsection = new Section(scheduled_job_defn.getDisplayName());
			
			String job_name = scheduled_job_defn.getName();
			scheduler_task_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_NAME, job_name));
			scheduler_task_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_ENABLED, Boolean.toString(scheduled_job_defn.isEnabled())));
			scheduler_task_subsubsection.addProperty(new Property("Monitored?", Boolean.toString(scheduled_job_defn.isMonitored())));
			
			// Every details getter returns text: missing timestamps show as <Unknown> and a
			// missing last run result as <None>.
			ScheduledJobDetails job_details = job_name_by_details.get(job_name);
			scheduler_task_subsubsection.addProperty(new Property("Next Run", job_details.getNextRunDateTimeStr()));
			scheduler_task_subsubsection.addProperty(new Property("Last Run Result", job_details.getLastRunResultStr()));
			scheduler_task_subsubsection.addProperty(new Property("Last Run Started", job_details.getLastRunStartDateTimeStr()));
			scheduler_task_subsubsection.addProperty(new Property("Last Run Ended", job_details.getLastRunEndDateTimeStr()));
			scheduler_task_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_TOTAL_FAIL, job_details.getTotalFailuresStr()));
			scheduler_task_subsubsection.addProperty(new Property("Last Failure", job_details.getLastFailureDateTimeStr()));
			
			Section job_steps_subsubsection = new Section(SECTION_SCH_JOB_STEPS);
			List job_steps = scheduled_job_defn.getJobSteps();
			if (!job_steps.isEmpty())
			{
				for (int i=0; i<job_steps.size(); i++)
				{
					JobStepDefn job_step_defn = (JobStepDefn) job_steps.get(i);
					
					// Step numbers are 1-based for display: the step at index 0 is titled "Step 1:
					// " followed by its name.
					int step_nr = i+1;
					Section job_step_subsubsection = new Section("Step " + step_nr + ": " + job_step_defn.getName());
					
					AStepDefn step_defn = job_step_defn.getStep();
					// The numeric type decides which concrete class the step is cast to; a type
					// other than 1 or 2 gets only a Type of <Unknown> plus the failure action.
					int step_type = step_defn.getStepType();
					// 1 = OS command step, 2 = SQL statement step
					if (step_type == 1)
					{
						StepOsCommandDefn os_step = (StepOsCommandDefn) step_defn;
						String step_type_str = "OS Command";
						String command = os_step.getCommandName();
						
						job_step_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_STEP_TYPE, step_type_str));
						job_step_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_STEP_COMMAND, command));
					}
					else if (step_type == 2)
					{
						// SQL steps report four properties, adding the data source and the
						// auto-commit flag, against two for OS command steps.
						StepSqlStatementDefn sql_step = (StepSqlStatementDefn) step_defn;
						
						String step_type_str = PROPERTY_SCH_JOB_STEP_TYPE_SQL_STATEMENT;
						String command = sql_step.getSQLStatement();
						String datasource = sql_step.getDatasource();
						String autocommit = Boolean.toString(sql_step.isAutoCommit());
						
						job_step_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_STEP_TYPE, step_type_str));
						job_step_subsubsection.addProperty(new Property("Data Source", datasource));
						job_step_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_STEP_COMMAND, command));
						job_step_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_STEP_AUTOCOMMIT, autocommit));
					}
					else
					{
						job_step_subsubsection.addProperty(new Property(PROPERTY_SCH_JOB_STEP_TYPE, "<Unknown>"));
					}
							
					// The failure action is added for every step, whatever its type.
					job_step_subsubsection.addProperty(new Property("Action On Failure", job_step_defn.getFailureAction()));
					
					job_steps_subsubsection.addSection(job_step_subsubsection);
				}
			}
			else
			{
				// A job without steps still gets a Steps section, holding a single placeholder
				// property so that the section is not empty.
				job_steps_subsubsection.addProperty(new Property("No job steps configured", ""));
			}
			
			Section job_schedules_subsubsection = new Section("Schedules");
			List job_schedules = scheduled_job_defn.getSchedules();
			if (!job_schedules.isEmpty())
			{
				for (int i=0; i<job_schedules.size(); i++)
				{
					AScheduleDefn schedule_defn = (AScheduleDefn) job_schedules.get(i);
					
					// Each schedule becomes one property rather than a section: the key joins the
					// schedule name and its state, e.g. "Nightly (Disabled)", and the value is the
					// sentence from createScheduleSummary.
					String enabled_str = (schedule_defn.isEnabled() ? "Enabled" : "Disabled");
					
					job_schedules_subsubsection.addProperty(new Property(schedule_defn.getName() + " (" + enabled_str + ")", createScheduleSummary(schedule_defn)));
				}
			}
			else
			{
				job_schedules_subsubsection.addProperty(new Property("No job schedules configured", ""));
			}

			// Steps are attached before Schedules, and the job section is added to the parent only
			// after both are complete.
			scheduler_task_subsubsection.addSection(job_steps_subsubsection);
			scheduler_task_subsubsection.addSection(job_schedules_subsubsection);
			scheduler_tasks_subsection.addSection(scheduler_task_subsubsection);
		}
		
		return scheduler_tasks_subsection;
	}
	
	/**
	 * Builds a separate DirListingInfoPage with one DirListingSection per application, and returns
	 * only a SectionPageLink that points to it.
	 */
	protected Section collectRealtimeClassesSubsection()
	          throws XInfoCollection
	{
		// The file listings are placed on a separate information page.
		
		DirListingInfoPage classes_info_page = new DirListingInfoPage("RealtimeClasses");
		// The page heading carries the host name and a date string supplied by
		// InfoCollectionHelper.
		classes_info_page.addHeading(new Heading("Java Classes", 
				                                 InfoCollectionHelper.getInstance().getHostName(), 
				                                 InfoCollectionHelper.getInstance().getDateString()));
		
		// Collect the Java class file information for all Realtime applications installed on this system.
		// The class file details must also be added to the information page.
		
		ApplicationRegistry app_registry = Shell.getApplicationRegistry();
		
    	// The keys are copied into an array and sorted, so the applications after the framework
    	// appear in case-sensitive String order, not the map's iteration order.
    	Map<String, ApplicationRegistry.ApplicationDefn> app_map = app_registry.getApplications();
    	String app_names[] = app_map.keySet().toArray(new String[app_map.size()]);
    	Arrays.sort(app_names);
    	
    	// The Realtime Framework is always listed first, from a fixed install directory under the
    	// Belvidor directory, and is skipped in the sorted loop below. The HSM Load Balancer is
    	// not listed at all.
    	if (app_map.containsKey(RTFW_APP_NAME))
		{
			classes_info_page.addSection(collectAppClassEntries(RTFW_APP_NAME, Shell.joinPaths(Shell.getBelvidorDirectory(), RTFW_APP_DIR)));
		}
    	
    	for (int i=0; i<app_names.length; i++)
		{
			String app_name = app_names[i];
			
			// The Realtime Framework files are collected separately using a known install location.
			// The HSM Load Balancer is skipped.
			if ((app_name.equals(RTFW_APP_NAME)) || (app_name.equals(HSM_LB_APP_NAME)))
			{
				continue;
			}
			
			ApplicationRegistry.ApplicationDefn app_defn = app_map.get(app_name);
			String app_dir_path = app_defn.getLocation();
			
			// A location from the registry is used as given; only a null location falls back to a
			// path built from the name.
			if (app_dir_path == null)
			{
				// If the registry holds no location, the directory is derived from the application
				// name, lowercased with spaces turned into underscores. For example, "My App"
				// becomes <belvidor>/my_app.
				app_dir_path = Shell.joinPaths(Shell.getBelvidorDirectory(), app_name.toLowerCase().replace(' ', '_')); 
			}
			
			// Take the OS path separator char into account and also resolve the path to an actual file.
			app_dir_path = app_dir_path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
			// A directory that does not exist stops the whole listing with XInfoCollection, so no
			// partial page is returned.
			File app_dir = new File(app_dir_path);
	    	if (!app_dir.exists())
	    	{
	    		throw new XInfoCollection("Could not determine the application directory of Realtime application '" + app_name + "'.");
	    	}
	    	
	    	// getPath() passes the separator-normalised path on to the listing command.
	    	classes_info_page.addSection(collectAppClassEntries(app_name, app_dir.getPath()));
		}
    	
    	// The returned link is the only item placed in the General Information section; the
    	// listings themselves live on the page named RealtimeClasses.
    	Section classes_subsection_page_link = new SectionPageLink("Java Classes", classes_info_page);
    	return classes_subsection_page_link;
	}

	/**
	 * Builds an English sentence from the schedule type, then the date frequency, then the time
	 * frequency. For example, a weekly schedule with interval 2, day-of-week 4 and a type 0 time
	 * frequency starting at 09:30:00 gives "Occurs every 2 week(s), on Tuesday, at 09:30:00.".
	 */
	private String createScheduleSummary(AScheduleDefn schedule_defn)
	{
		// Schedule type 0 is a one-off schedule, type 1 is a recurring schedule.
		if (schedule_defn.getType() == 0)
		{
			// Quoted literals in the pattern wrap the formatted time and date, giving text of the
			// form "Occurs at HH:mm:ss on yyyy-MM-dd.".
			Date start_time = schedule_defn.getStartTime().getTime();
			SimpleDateFormat date_format = new SimpleDateFormat("'Occurs at 'HH:mm:ss' on 'yyyy-MM-dd'.'");
			
			return date_format.format(start_time); 
		}
		else
		{
			String schedule_summary = "Occurs ";
			
			if (schedule_defn.getType() == 1)
			{
				// Type 1 is the only recurring type handled; any other non-zero type returns
				// <Unknown>.
				RecurringScheduleDefn recur_schedule_defn = (RecurringScheduleDefn) schedule_defn;
				
				AFrequencyDateDefn date_frequency = recur_schedule_defn.getDateFrequency();
				// The date part is chosen by the runtime class of the date frequency; a class
				// other than the three tested adds nothing, so the summary goes straight from
				// "Occurs " to the time part.
				if (date_frequency instanceof FrequencyDateDayDefn)
				{
					schedule_summary += "every " + date_frequency.getInterval() + " day(s), ";
				}
				else if (date_frequency instanceof FrequencyDateWeekDefn)
				{
					// The switch maps the single bits 1 to 64 to Sunday through Saturday; for
					// example, 8 appends "Wednesday, ".
					schedule_summary += "every " + date_frequency.getInterval() + " week(s), on ";
					
					// The day of week is a bit flag.
					switch (((FrequencyDateWeekDefn)date_frequency).getDayOfWeek())
					{
						case 1:		schedule_summary += "Sunday, ";		break;
						case 2: 	schedule_summary += "Monday, ";		break;
						case 4:		schedule_summary += "Tuesday, ";	break;
						case 8: 	schedule_summary += "Wednesday, ";	break;
						case 16: 	schedule_summary += "Thursday, ";	break;
						case 32: 	schedule_summary += "Friday, ";		break;
						case 64: 	schedule_summary += "Saturday, ";	break;
					}
				}
				else if (date_frequency instanceof FrequencyDateMonthDefn)
				{
					FrequencyDateMonthDefn month_frequency = (FrequencyDateMonthDefn) date_frequency;
					// A relative interval of -1 means a fixed day of the month: a day of 15 gives
					// "on day 15 ", and this branch adds no month interval.
					if (month_frequency.getRelativeInterval() == -1)
					{
						schedule_summary += "on day " + month_frequency.getDay() + " ";
					}
					else
					{
						schedule_summary += "on the ";
						
						// Relative intervals are bit values too: 1, 2, 4 and 8 give 1st to 4th,
						// and 16 gives last.
						switch(month_frequency.getRelativeInterval())
						{
							case 1: 	schedule_summary += "1st ";		break;
							case 2: 	schedule_summary += "2nd ";		break;
							case 4: 	schedule_summary += "3rd ";		break;
							case 8: 	schedule_summary += "4th ";		break;
							case 16: 	schedule_summary += "last ";	break;
						}
						
						// In the relative form the day is a plain number, not a bit: 1 to 7 are
						// Sunday to Saturday, and 8 to 10 mean any day, a weekday or a weekend
						// day. For example, relative interval 4, day 9 and interval 2 give "on the
						// 3rd weekday, of every 2 month(s), ".
						switch(month_frequency.getDay())
						{
							case 1:		schedule_summary += "Sunday, ";		break;
							case 2: 	schedule_summary += "Monday, ";		break;
							case 3:		schedule_summary += "Tuesday, ";	break;
							case 4: 	schedule_summary += "Wednesday, ";	break;
							case 5: 	schedule_summary += "Thursday, ";	break;
							case 6: 	schedule_summary += "Friday, ";		break;
							case 7: 	schedule_summary += "Saturday, ";	break;
							case 8:		schedule_summary += "day, ";		break;
							case 9:		schedule_summary += "weekday, ";	break;
							case 10:	schedule_summary += "weekend day, ";break;
						}
						
						schedule_summary += "of every " + month_frequency.getInterval() + " month(s), ";
					}
				}
			
				// The time part always follows the date part, so a schedule every 3 days at a
				// fixed 06:00:00 reads "Occurs every 3 day(s), at 06:00:00.".
				AFrequencyTimeDefn time_frequency = recur_schedule_defn.getTimeFrequency();
				// The pattern is 24-hour, so a 2 pm start shows as 14:00:00.
				SimpleDateFormat time_format = new SimpleDateFormat("HH:mm:ss");
				
				// Time frequency type 0 runs once at a fixed time; 1, 2 and 3 repeat every n seconds, minutes or hours.
				if (time_frequency.getType() == 0)
				{
					Date start_time = time_frequency.getStartTime().getTime();
					schedule_summary += "at " + time_format.format(start_time) + ".";
				}
				else
				{
					// For the repeating types, the type sets the interval unit. For example, type
					// 2 with interval 15, start 08:00:00 and end 17:00:00 appends "every 15
					// minute(s) between 08:00:00 and 17:00:00", with no closing full stop, unlike
					// the fixed-time case.
					if (time_frequency.getType() == 1)
					{
						schedule_summary += "every " + time_frequency.getInterval() + " second(s) ";
					}
					else if (time_frequency.getType() == 2)
					{
						schedule_summary += "every " + time_frequency.getInterval() + " minute(s) ";
					}
					else if (time_frequency.getType() == 3)
					{
						schedule_summary += "every " + time_frequency.getInterval() + " hour(s) ";
					}
					
					Date start_time = time_frequency.getStartTime().getTime();
					Date end_time = time_frequency.getEndTime().getTime();
					schedule_summary += "between " + time_format.format(start_time) + " and " + time_format.format(end_time);
				}
					
				return schedule_summary;
			}
			else
			{
				return "<Unknown>";
			}
		}  
	}
	
	/**
	 * Reads in two passes, each on its own connection that is committed inside the try and
	 * released in finally: first the failure query, then the scheduled_jobs_get_all procedure. The
	 * two are joined by the string in column 1.
	 */
	private Hashtable<String, ScheduledJobDetails> readScheduledJobsTable()
			throws XInfoCollection
	{
		Connection cn = null;
		DatabaseCollectionHelper db_helper = DatabaseCollectionHelper.getInstance();
		ResultSet rs = null;
		Statement fail_stmt = null;
		// Holds, for each name, the pair {Integer total failures, Timestamp last failure}, which
		// the second pass reads back by position.
		Hashtable<String, Object[]> failure_info = new Hashtable<String, Object[]>();
		
		// Collect the total number of failures and the last failure date for every job from the pl_run table.
		try
		{
			cn = JdbcManager.getRealtimeConnection();
			fail_stmt = cn.createStatement();
			// The SQL text is supplied by DatabaseCollectionHelper; this method depends only on
			// the column order noted below.
			rs = fail_stmt.executeQuery(db_helper.getQuery(DatabaseCollectionHelper.EQuery.SCH_JOB_FAILURES));
			
			while (rs.next())
			{
				// scheduler_task_name, total_failures, last_failure_date
				failure_info.put(rs.getString(1), new Object[] {rs.getInt(2), rs.getTimestamp(3)});
			}
			
			// The commit is inside the try, so a SQLException from it gets the same pl_run message
			// as a query failure.
			JdbcManager.commit(cn, fail_stmt, rs);
		}
		catch (SQLException e)
		{
			throw new XInfoCollection("The scheduled job failure information could not be read from the 'pl_run' table.", e);
		}
		finally
		{
			try
			{
				// cleanup runs whether or not the read succeeded, so the first connection is
				// released before the second pass opens another.
				JdbcManager.cleanup(cn, fail_stmt, rs);
			}
			catch (SQLException e)
			{
				throw new XInfoCollection("The database connection could not be cleaned up after reading the scheduled job failure information from the 'pl_run' table.", e);
			}
		}
		
		// Now read the job details from the database.
		CallableStatement job_stmt = null;
		Hashtable<String, ScheduledJobDetails> job_name_by_details = new Hashtable<String, ScheduledJobDetails>();
		try 
		{
			// cn and rs are reused from the first pass; cleanup has already run on the earlier
			// objects.
			cn = JdbcManager.getRealtimeConnection();
			job_stmt = cn.prepareCall("{call scheduled_jobs_get_all}");
			rs = job_stmt.executeQuery();
			
			while (rs.next())
			{
				// Columns 8, 9 and 10 are read as the last run start, last run end and next run
				// times; a SQL NULL becomes a null Timestamp, shown later as <Unknown>.
				Timestamp last_run_start_date_time = rs.getTimestamp(8);
				Timestamp last_run_end_date_time = rs.getTimestamp(9);
				Timestamp next_run_date_time = rs.getTimestamp(10);
				
				int last_run_result = rs.getInt(11);
				Integer last_run_result_obj = null;
				// getInt returns 0 for a SQL NULL, which would read as Success, so wasNull must be
				// checked straight after it to keep the result null and shown as <None>.
				if (!rs.wasNull())
				{
					last_run_result_obj = last_run_result;
				}
				
				// Jobs with no row in the failure query keep 0 failures and a null last failure
				// time, so they show "0" and <Unknown>.
				Integer total_failures = 0;
				Timestamp last_failure_date_time = null;
				
				Object[] additional_info = failure_info.get(rs.getString(1));
				if (additional_info != null)
				{
					total_failures = (Integer) additional_info[0];
					last_failure_date_time = (Timestamp) additional_info[1];
				}
				
				// A repeated name in column 1 overwrites the earlier entry, so the last row for a
				// name wins.
				job_name_by_details.put(rs.getString(1), 
					                    new ScheduledJobDetails(last_run_start_date_time, last_run_end_date_time, next_run_date_time, last_run_result_obj, total_failures, last_failure_date_time));
			}
			
			JdbcManager.commit(cn, job_stmt, rs);
		}
		catch (SQLException e)
		{
			throw new XInfoCollection("The scheduled job details could not be read from the 'scheduled_jobs' table.", e);
		}
		finally
		{
			try
			{
				JdbcManager.cleanup(cn, job_stmt, rs);
			}
	      	catch (SQLException e)
			{
	      		throw new XInfoCollection("The database connection could not be cleaned up after reading the scheduled job details from the 'scheduled_jobs' table.", e);
			}
		}
		
		return job_name_by_details;
	}
	
	/**
	 * Runs the listing, trims its leading lines, then turns each remaining output line into one
	 * entry, flagged as a directory or not.
	 */
	private DirListingSection collectAppClassEntries(String app_name, String app_dir_path) 
	        throws XInfoCollection
	{
		DirListingSection app_classes_section = new DirListingSection(app_name, true);
		
		ArrayList<String> app_class_entry_list = getAppClassEntryList(app_dir_path);
		cleanupClassEntryList(app_class_entry_list);
		
		for (int i=0; i < app_class_entry_list.size(); i++)
		{
			String class_entry = app_class_entry_list.get(i);
			app_classes_section.addProperty(new DirListingEntry(class_entry, classEntryIsDir(class_entry)));
		}
		
		return app_classes_section;
	}
	
	/**
	 * Starts the platform's listing command and returns its standard output lines. It raises
	 * XInfoCollection when the command cannot start, the wait is interrupted, a stream read fails,
	 * or the command produces only error output.
	 */
	private ArrayList<String> getAppClassEntryList(String app_dir_path) 
	        throws XInfoCollection
	{
		String dir_list_command = getClassEntryListCommand(app_dir_path);
		
		Process process;
		try
		{
			process = Runtime.getRuntime().exec(dir_list_command);
		}
		catch (IOException e)
		{
			throw new XInfoCollection(
					"An error occurred while listing the class files of under Realtime application directory '" + app_dir_path + "'.", 
					e);
		}
		
		// Both streams are drained on their own threads, started before waitFor, because a child
		// process can block once an unread output pipe fills, and waitFor would then never return.
		InfoCollectionHelper.ProcessStreamConsumer err_consumer = new InfoCollectionHelper.ProcessStreamConsumer(process.getErrorStream());
		InfoCollectionHelper.ProcessStreamConsumer std_consumer = new InfoCollectionHelper.ProcessStreamConsumer(process.getInputStream());
		err_consumer.start();
		std_consumer.start();
		
		try
		{
			process.waitFor();
		}
		catch (InterruptedException e)
		{
			throw new XInfoCollection(
				    "An error occurred while waiting for the listing the class files under Realtime application directory '" + app_dir_path + "' to complete.", 
					e);
		}
		
		// Process exit does not mean the reader threads have finished, so these loops spin until
		// each consumer reports completion before its lines are used.
		while (!err_consumer.isComplete())
		{
		}
		
		while (!std_consumer.isComplete())
		{
		}
		
		// Stream read errors are checked for stderr first, then for stdout; the first one found is
		// thrown.
		IOException io_exception = err_consumer.getIOException();
		if (io_exception != null)
		{
			throw new XInfoCollection(
					"An error occurred in the processing of the error output while listing the class files under Realtime application directory '" + app_dir_path + "'.", 
					io_exception);
		}
		
		io_exception = std_consumer.getIOException();
		if (io_exception != null)
		{
			throw new XInfoCollection(
					"An error occurred in the processing of the standard output while listing the class files under Realtime application directory '" + app_dir_path + "'.", 
					io_exception);
		}
		
		ArrayList<String> err_output_lines = err_consumer.getOutputLines();
		ArrayList<String> std_output_lines = std_consumer.getOutputLines();
		
		// Error output alone counts as failure; when standard output has lines, any error output
		// is ignored and the lines are returned.
		if ((std_output_lines.size() == 0) && (err_output_lines.size() != 0))
		{
			throw new XInfoCollection(
					"The following error output was generated while listing the class files under Realtime application directory '" + 
					app_dir_path + "': " + err_consumer.getOutput());
		}
		
		return std_output_lines;
	}
	
	private String getClassEntryListCommand(String app_dir_path)
	{
		// The Shell platform value is converted to EOSPlatform by name, so valueOf throws
		// IllegalArgumentException for a name that has no EOSPlatform constant.
		EOSPlatform os_platform = EOSPlatform.valueOf(Shell.getOSPlatform().toString());
		// On Windows, both the script path and the target directory are wrapped in double quotes.
		if ((os_platform == EOSPlatform.WINDOWS_NT) || (os_platform == EOSPlatform.WINDOWS_9X))
		{
			// A bundled dir.cmd script lists the java\classes directory in the application's folder.
			return "\"" + Shell.joinPaths(SystemInfo.getSystemInfoDirectoryPath(), "scripts", "dir.cmd") + "\" \"" + Shell.joinPaths(app_dir_path, "java", "classes") + "\"";
		}
		else if ((os_platform == EOSPlatform.AIX) || (os_platform == EOSPlatform.LINUX))
		{
			// The ls command is used to list all files and folders in the java\classes directory in the application's directory.
			return "ls -alR " + Shell.joinPaths(app_dir_path, "java", "classes").replace(" ", "\\ ");
		}
		else
		{
			// Any platform other than the two Windows and two Unix values tested throws
			// XSoftwareFailure.
			throw new XSoftwareFailure("Unsupported OS platform");
		}
	}
	
	/**
	 * Edits the list in place: for example, ["", "", "header", "a.class"] becomes ["a.class"].
	 * Exactly one line after the leading blanks is dropped as the heading.
	 */
	private void cleanupClassEntryList(ArrayList<String> class_entry_list)
	{
		// Remove blank entries from the beginning of the list.
		while (class_entry_list.get(0).equals(""))
		{
			class_entry_list.remove(0);
		}
		
		// Remove the heading of the list (i.e. the heading that is generated by the ls and dir commands.
		class_entry_list.remove(0);
	}
	
	/**
	 * Must match the command chosen by getClassEntryListCommand: on Windows a line starting with "
	 * Directory" marks a directory, and on AIX and Linux a line ending in a colon does, which is
	 * how ls -R prints each directory's path before its contents.
	 */
	private boolean classEntryIsDir(String class_entry)
	{
		EOSPlatform os_platform = EOSPlatform.valueOf(Shell.getOSPlatform().toString());
		if ((os_platform == EOSPlatform.WINDOWS_NT) || (os_platform == EOSPlatform.WINDOWS_9X))
		{
			return class_entry.startsWith(" Directory");
		}
		else if ((os_platform == EOSPlatform.AIX) || (os_platform == EOSPlatform.LINUX))
		{
			return class_entry.endsWith(":");
		}
		else
		{
			throw new XSoftwareFailure("Unsupported OS platform");
		}
	}

	/**
	 * Option names used as keys for getConfig() lookups and in the option lists returned by
	 * getConfigOptions and getRequiredConfigOptions.
	 */
	public static class ConfigOptions
	{
		public static final String FULL_SYSTEM_INFORMATION = "FullSystemInformation";
		public static final String SAVE_APPLICATION_LOG = "SaveApplicationLog";
		public static final String SAVE_SYSTEM_LOG = "SaveSystemLog";
		public static final String SAVE_SECURITY_LOG = "SaveSecurityLog";
		public static final String SAVE_CLASS_FILE_LIST = "SaveClassFileList";
		public static final String LEGACY_GENERAL_SECTION = "LegacyGeneralSection";
	}
	
	/**
	 * Per-job values joined from the two database passes and set only in the constructor; the
	 * ...Str getters turn them into report text, with null timestamps shown as <Unknown>.
	 */
	private static class ScheduledJobDetails
	{
		private Timestamp last_run_start_date_time;
		private Timestamp last_run_end_date_time;
		private Timestamp next_run_date_time;
		private Integer last_run_result;
		private Integer total_failures;
		private Timestamp last_failure_date_time;
		
		public ScheduledJobDetails(Timestamp last_run_start_date_time, 
				                   Timestamp last_run_end_date_time, 
				                   Timestamp next_run_date_time, 
				                   Integer last_run_result,
				                   Integer total_failures,
				                   Timestamp last_failure_date_time)
		{
			this.last_run_start_date_time = last_run_start_date_time;
			this.last_run_end_date_time = last_run_end_date_time; 
			this.next_run_date_time = next_run_date_time; 
			this.last_run_result = last_run_result;
			this.total_failures = total_failures;
			this.last_failure_date_time = last_failure_date_time;
		}
		
		public Timestamp getLastRunStartDateTime()
		{
			return this.last_run_start_date_time;
		}
		
		public String getLastRunStartDateTimeStr()
		{
			return timeStampToString(this.last_run_start_date_time);
		}
		
		public Timestamp getLastRunEndDateTime()
		{
			return this.last_run_end_date_time;
		}
		
		public String getLastRunEndDateTimeStr()
		{
			return timeStampToString(this.last_run_end_date_time);
		}
		
		public Timestamp getNextRunDateTime()
		{
			return this.next_run_date_time;
		}
		
		public String getNextRunDateTimeStr()
		{
			return timeStampToString(this.next_run_date_time);
		}
		
		public Integer getLastRunResult()
		{
			return this.last_run_result;
		}
		
		public String getTotalFailuresStr()
		{
			// total_failures is never null here, because readScheduledJobsTable passes either 0 or
			// the boxed count from the failure query.
			return this.total_failures.toString();
		}
		
		public String getLastFailureDateTimeStr()
		{
			return timeStampToString(this.last_failure_date_time);
		}
		
		public String getLastRunResultStr()
		{
			// Only 0, 1 and -1 have labels; null and any other value both return <None>.
			if (this.last_run_result != null)
			{
				switch (this.last_run_result)
				{
				    case 0:   return "Success";
				    case 1:   return "Failed";
				    case -1:  return "<Unknown>";
				}
			}
			
			return "<None>";
		}
		
		private String timeStampToString(Timestamp timestamp)
		{
			if (timestamp == null)
			{
	    		return "<Unknown>";
	    	}
			
			// Null is handled above, so DateTime is only built from a real Timestamp, formatted
			// with a fixed pattern that differs from the HH:mm:ss pattern of the schedule
			// summaries.
			return (new DateTime(timestamp)).get("yyyy-MM-dd hh:mm:ss a");
		}
	}
}
