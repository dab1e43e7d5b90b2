package belvidor.realtime.apps.scheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;

import belvidor.realtime.apps.scheduler.xml.Schedule;
import belvidor.realtime.apps.scheduler.xml.ScheduleTypeFixed;
import belvidor.realtime.apps.scheduler.xml.ScheduleTypeRecurring;
import belvidor.realtime.apps.scheduler.xml.ScheduledJob;
import belvidor.realtime.apps.scheduler.xml.Step;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

/**
 * Holds one scheduled job: its name, flags, ordered steps and schedules, with a round trip to and
 * from the ScheduledJob XML container. Identity is the name alone, so a name must be set before
 * the instance goes into a hash-based collection.
 */
public class ScheduledJobDefn
{
    // private member data
    private String name;
    private String display_name = null;
    private boolean is_enabled = false;
    private boolean is_monitored = false;
    /**
     * Holds AScheduleDefn instances; duplicates are rejected by addJobSchedule using the
     * schedules' own equals.
     */
    private List job_schedules = new ArrayList();
    /**
     * Holds JobStepDefn instances in run order; list order is what toXmlContainer writes out.
     */
    private List job_steps = new ArrayList();
    private String custom_job_runner = null;
    private String application_data = null;
    private String ui_plugin = null;
    private String description = null;

    // statics
    private static final String NAME_MATCH_TEMPLATE = "\\A(/[^*?%_.&\\s]++)++"; // one or more '/'-prefixed segments without wildcards, dots, '&' or whitespace
    /**
     * SimpleDateFormat is not thread-safe, so these shared static instances are only used through
     * formatWith, which locks each one while it formats.
     */
    private static final SimpleDateFormat date_time_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm:ss");

    private static String formatWith( SimpleDateFormat formatter, java.util.Date date )
    {
        synchronized ( formatter )
        {
            return formatter.format( date );
        }
    }


    /**
     * Constructs a new <code>ScheduledJobDefn</code>.
     */
    public ScheduledJobDefn()
    {
    }


    /**
     * Constructs a new <code>ScheduledJobDefn</code> with data provided from a
     * <code>ScheduledJob</code> XML container.
     *
     * @param scheduled_job <code>ScheduledJob</code> XML container instance
     * @throws XSchedulerException if the provided XML container contains invalid data
     */
    public ScheduledJobDefn( ScheduledJob scheduled_job ) throws XSchedulerException
    {
        // All validating setters run here, so a bad name, an over-long field or a step or schedule
        // with no type makes construction fail.
        fromXmlContainer( scheduled_job );
    }


    /**
     * Constructor for a new <code>ScheduledJobDefn</code>.
     *
     * @param name the name of the job
     */
    public ScheduledJobDefn( String name )
    {
        setName( name );
    }


    /**
     * Gets the <code>ScheduledJob</code> name.
     *
     * @return this <code>ScheduledJob</code> name
     */
    public String getName()
    {
        return name;
    }


    /**
     * Sets the <code>ScheduledJob</code> name.
     *
     * @param name new scheduled job name
     */
    public void setName( String name )
    {
        // The order of checks matters: the null test must come before matches, which would throw
        // NullPointerException on null.
        if ( name == null || name.trim().length() == 0 )
            throw new IllegalArgumentException( "Invalid name specified, name is null or zero length: [" + name + "]" );

        // Example: "/jobs/daily" passes; "jobs" fails because it has no leading '/', and "/a.b" or
        // "/a b" fail on the dot or the space.
        if ( !name.matches( NAME_MATCH_TEMPLATE ) )
            throw new IllegalArgumentException( "Invalid name specified, name contains illegal characters: [" + name + "]" );

        // The length is checked on the untrimmed value, so surrounding spaces count toward the 200
        // limit.
        if ( name.length() > 200 )
            throw new IllegalArgumentException( "Invalid name specified, name is greater than 200 characters: [" + name + "]" );

        this.name = name;
    }


    /**
     * Set this <code>ScheduledJob</code> object's display name.
     *
     * @param display_name the display name
     */
    public void setDisplayName( String display_name )
    {
        // A display name that is only whitespace is rejected, but a valid one is stored untrimmed.
        if ( display_name == null || display_name.trim().length() == 0 )
            throw new IllegalArgumentException( "Invalid display name specified, display name is null or zero length" );

        if ( display_name.length() > 200 )
            throw new IllegalArgumentException( "Invalid display name specified, display name is greater than 200 characters" );

        this.display_name = display_name;
    }


    /**
     * Gets this <code>ScheduledJob</code> object's display name.
     *
     * @return the display name
     */
    public String getDisplayName()
    {
        return display_name;
    }


    /**
     * Gets the name of a custom job runner (used to run this job), if any.
     *
     * @return the custom job runner
     */
    public String getCustomJobRunner()
    {
        return custom_job_runner;
    }


    /**
     * Sets the custom job runner to use for jobs.
     *
     * @param custom_job_runner the custom job runner to use
     */
    public void setCustomJobRunner( String custom_job_runner )
    {
        // Null is allowed and means the default runner is used, since ScheduledJobManager builds
        // ScheduledJobRunner for a null name.
        if ( custom_job_runner != null && custom_job_runner.length() > 61 )
            throw new IllegalArgumentException( "Invalid custom job runner name specified, custom job runner name is greater than 61 characters" );

        this.custom_job_runner = custom_job_runner;
    }


    /**
     * Gets the application data of this job.
     *
     * @return the application data string
     */
    public String getApplicationData()
    {
        return application_data;
    }


    /**
     * Sets the application data of this job.
     *
     * @param application_data the application data string
     * @throws IllegalArgumentException if application data is passed and has length > 300
     */
    public void setApplicationData( String application_data )
    {
        if ( application_data != null && application_data.length() > 300 )
            throw new IllegalArgumentException( "Application data cannot be more than 300 characters." );

        this.application_data = application_data;
    }


    /**
     * Gets the name of the UI plugin attached to this job, if any.
     *
     * @return the name of the plugin
     */
    public String getUiPlugin()
    {
        return ui_plugin;
    }


    /**
     * Sets the name of the UI plugin to attach to this job.
     *
     * @param UiPlugin the UI plugin to attach to this job
     */
    public void setUiPlugin( String UiPlugin )
    {
        if ( UiPlugin != null && UiPlugin.length() > 61 )
            throw new IllegalArgumentException( "UI Plugin name cannot be more than 61 characters." );

        this.ui_plugin = UiPlugin;
    }


    /**
     * Gets the description specified for this job.
     *
     * @return description object
     */
    public String getDescription()
    {
        return description;
    }


    /**
     * Sets the description of this job.
     *
     * @param description the description for this job
     */
    public void setDescription( String description )
    {
        if ( description != null && description.length() > 4000 )
            throw new IllegalArgumentException( "Description cannot be more than 4000 characters." );

        this.description = description;
    }


    /**
     * Adds an <code>AScheduleDefn</code> to this <code>ScheduledJob</code> object's schedule list.
     *
     * @param schedule the <code>AScheduleDefn</code>
     * @throws XSchedulerException if an error occurs
     */
    public void addJobSchedule( AScheduleDefn schedule ) throws XSchedulerException
    {
        // contains relies on AScheduleDefn.equals, so whatever that method compares decides what
        // counts as a duplicate.
        if ( !job_schedules.contains( schedule ) )
        {
            job_schedules.add( schedule );
        }
        else
        {
            throw new XSchedulerException( "Cannot add duplicate schedule named " + schedule.getName() );
        }
    }


    /**
     * Gets the schedules associated with this <code>ScheduledJob</code> object. The default is
     * no schedules.
     *
     * @return the schedules associated with this <code>ScheduledJob</code> instance
     */
    public List getSchedules()
    {
        // Returns the live list, so a caller adding to it skips the duplicate check in
        // addJobSchedule.
        return job_schedules;
    }


    /**
     * Gets the schedule with the given name.
     *
     * @param schedule_name Name of the schedule to retrieve.
     * @return the <code>AScheduleDefn</code> with the given name.
     */
    public AScheduleDefn getSchedule( String schedule_name )
    {
        // A null name or an empty list gives null, the same result as no match, so callers cannot
        // tell these cases apart.
        if ( schedule_name != null && job_schedules != null && job_schedules.size() != 0 )
        {
            AScheduleDefn schedule = null;

            for ( Iterator iterator = job_schedules.iterator(); iterator.hasNext(); )
            {
                schedule = (AScheduleDefn) iterator.next();
                if ( schedule_name.equals( schedule.getName() ) )
                {
                    return schedule;
                }
            }
            return null;
        }
        return null;
    }


    /**
     * Gets the schedule with the given place in the Schedule List.
     *
     * @param index Place in the schedule list of the schedule to return.
     * @return the <code>AScheduleDefn</code>.
     */
    public AScheduleDefn getSchedule( int index )
    {
        // A negative index is not guarded here and reaches List.get, which throws
        // IndexOutOfBoundsException.
        if ( job_schedules != null &&
             index < job_schedules.size() )
        {
            return (AScheduleDefn) this.job_schedules.get( index );
        }
        return null;
    }


    /**
     * Adds a job step to this <code>ScheduledJobDefn</code> instance. By default,
     * the step will be appended to the end of the list of job steps.
     *
     * @param step the <code>JobStepDefn</code>
     * @throws XSchedulerException if an error occurs
     */
    public void addJobStep( JobStepDefn step ) throws XSchedulerException
    {
        // Appending at size() keeps the steps in the order they are added.
        addJobStep( job_steps.size(), step );
    }


    /**
     * Adds a job step to this <code>ScheduledJobDefn</code> at the provided place in the list.
     *
     * @param index the position to add the step at.
     * @param step  the <code>JobStepDefn</code>
     * @throws XSchedulerException if an error occurs
     */
    public void addJobStep( int index, JobStepDefn step ) throws XSchedulerException
    {
        if ( !job_steps.contains( step ) )
        {
            // The step is tied to this job before it is inserted. If add then throws for an index
            // out of range, the step keeps that link without being in the list.
            step.setScheduledJob( this );
            job_steps.add( index, step );
        }
        else
        {
            throw new XSchedulerException( "Cannot add duplicate step named " + step.getName() );
        }
    }


    /**
     * Gets the job steps associated with this <code>ScheduledJob</code> object. The job step list
     * will be initialized to an empty <code>List</code> object.
     *
     * @return job steps
     */
    public List getJobSteps()
    {
        // Returns the live list; adding to it directly skips both setScheduledJob and the
        // duplicate check.
        return job_steps;
    }


    /**
     * Checks whether this job is enabled.
     *
     * @return <code>true</code> if this job is enabled; otherwise <code>false</code>.
     */
    public boolean isEnabled()
    {
        return is_enabled;
    }


    /**
     * Sets whether or not this job is enabled.
     *
     * @param is_enabled <code>true</code> to enable this job; otherwise <code>false</code>.
     */
    public void setEnabled( boolean is_enabled )
    {
        this.is_enabled = is_enabled;
    }


    /**
     * Checks whether or not this job should be monitored.
     *
     * @return <code>true</code> if this job should be monitored; otherwise <code>false</code>.
     */
    public boolean isMonitored()
    {
        return is_monitored;
    }


    /**
     * Sets whether or not this job should be monitored.
     *
     * @param is_monitored <code>true</code> if this job should be monitored; otherwise <code>false</code>.
     */
    public void setMonitored( boolean is_monitored )
    {
        this.is_monitored = is_monitored;
    }


    /**
     * Return a <code>String</code> representation of this object.
     *
     * @return this <code>ScheduledJobDefn</code>'s name
     */
    public String toString()
    {
        return getName();
    }


    /**
     * Checks if two <code>ScheduledJobDefn</code> instances are equal. Scheduled jobs are identical
     * if they share the same name.
     *
     * @param obj the object to compare this to
     * @return <code>true</code> if equal; otherwise <code>false</code>
     */
    public boolean equals( Object obj )
    {
        // A job with no name is never equal to anything, not even to itself.
        return ( obj instanceof ScheduledJobDefn && name != null && name.equals( ( (ScheduledJobDefn) obj ).getName() ) );
    }


    /**
     * Creates a hash-code for a <code>ScheduledJobDefn</code> object.
     * Two jobs are equal if they share the same name so the hash-code for this
     * object may be the hash-code of its name.
     * 
     * @return <code>ScheduledJobDefn</code>'s hash-code
     */
    public int hashCode()
    {
        // Throws NullPointerException when no name has been set, for example after the no-argument
        // constructor.
        return name.hashCode();
    }


    /**
     * Converts this <code>ScheduledJobDefn</code> object to XML.
     *
     * @return XML representation of this <code>ScheduledJobDefn</code> object
     * @throws XXmlValidationFailed if XML validation failed
     * @throws Exception if an error occurs
     */
    public String toXml() throws Exception
    {
        ScheduledJob scheduled_job_xml = toXmlContainer();
        return XmlObjectFactory.toXmlString( scheduled_job_xml );
    }


    /**
     * Converts this <code>ScheduledJobDefn</code> object to an XML container.
     *
     * @return XML container representation of this <code>ScheduledJobDefn</code> object
     * @throws Exception if an error occurs
     */
    public ScheduledJob toXmlContainer() throws Exception
    {
        ScheduledJob scheduled_job_xml = new ScheduledJob();
        scheduled_job_xml.setSteps( new ScheduledJob.Steps() );
        scheduled_job_xml.setSchedules( new ScheduledJob.Schedules() );

        scheduled_job_xml.setName( getName() );
        scheduled_job_xml.setDisplayName( getDisplayName() );
        scheduled_job_xml.setEnabled( isEnabled() );
        scheduled_job_xml.setMonitored( isMonitored() );
        scheduled_job_xml.setApplicationData( getApplicationData() );
        scheduled_job_xml.setCustomJobRunner( getCustomJobRunner() );
        scheduled_job_xml.setUiPlugin( getUiPlugin() );
        scheduled_job_xml.setDescription( getDescription() );

        // steps
        JobStepDefn job_step;
        Step job_step_xml;
        Step.OsCommand command_xml;
        Step.SqlStatement statement_xml;
        StepOsCommandDefn command;
        StepSqlStatementDefn statement;
        for ( Iterator iterator = job_steps.iterator(); iterator.hasNext(); )
        {
            job_step = (JobStepDefn) iterator.next();
            job_step_xml = new Step();

            job_step_xml.setName( job_step.getName() );
            // This value is always overwritten just below, because getContinueOnFail alone decides
            // whether CONTINUE or ABORT is written.
            job_step_xml.setOnFailure( job_step.getFailureAction() );
            if ( job_step.getContinueOnFail() )
            {
                job_step_xml.setOnFailure( "CONTINUE" );
            }
            else
            {
                job_step_xml.setOnFailure( "ABORT" );
            }

            // fill out the step: 1 = OS command, 2 = SQL statement
            if ( job_step.getStep().getStepType() == 1 )
            {
                command = (StepOsCommandDefn) job_step.getStep();
                command_xml = new Step.OsCommand();
                command_xml.setCommandString( command.getCommandName() );
                job_step_xml.setOsCommand( command_xml );
            }
            else if ( job_step.getStep().getStepType() == 2 )
            {
                statement = (StepSqlStatementDefn) job_step.getStep();
                statement_xml = new Step.SqlStatement();
                statement_xml.setStatement( statement.getSQLStatement() );
                statement_xml.setDatasource( statement.getDatasource() );
                statement_xml.setAutoCommit( statement.isAutoCommit() );
                job_step_xml.setSqlStatement( statement_xml );
            }

            // The steps list was created at the top of this method, so getSteps() is not null
            // here.
            scheduled_job_xml.getSteps().getStep().add( job_step_xml );
        }

        // schedules
        AScheduleDefn job_schedule;
        Schedule job_schedule_xml;
        RunOnceScheduleDefn run_once;
        RecurringScheduleDefn recurring;
        AFrequencyDateDefn date_defn;
        AFrequencyTimeDefn time_defn;
        ScheduleTypeFixed run_once_xml;
        ScheduleTypeRecurring recurring_xml;
        FrequencyDateMonthDefn date_month_defn;

        for ( Iterator iterator = job_schedules.iterator(); iterator.hasNext(); )
        {
            job_schedule = (AScheduleDefn) iterator.next();
            job_schedule_xml = new Schedule();

            // schedule type: 0 = run once, 1 = recurring
            if ( job_schedule.getType() == 0 )
            {
                run_once = (RunOnceScheduleDefn) job_schedule;
                run_once_xml = new ScheduleTypeFixed();

                try
                {
                    // The Calendar is formatted to a local date-time text with no zone, so the XML
                    // value carries no timezone offset.
                    run_once_xml.setDateTime( DatatypeFactory.newInstance().newXMLGregorianCalendar( formatWith( date_time_formatter, run_once.getStartTime().getTime() ) ) );
                }
                catch ( Exception e )
                {
                    throw new XSchedulerException( e.getMessage() );
                }
                job_schedule_xml.setFixed( run_once_xml );
            }
            else if ( job_schedule.getType() == 1 )
            {
                recurring = (RecurringScheduleDefn) job_schedule;
                recurring_xml = new ScheduleTypeRecurring();
                // The active period must exist before its dates are set through getActivePeriod().
                recurring_xml.setActivePeriod( new ScheduleTypeRecurring.ActivePeriod() );
                try
                {
                    recurring_xml.getActivePeriod().setStartDate( DatatypeFactory.newInstance().newXMLGregorianCalendar( formatWith( date_formatter, recurring.getStartDate().getTime() ) ) );
                    // The end date is optional; null means the active period has no end.
                    if ( recurring.getEndDate() != null )
                    {
                        recurring_xml.getActivePeriod().setEndDate( DatatypeFactory.newInstance().newXMLGregorianCalendar( formatWith( date_formatter, recurring.getEndDate().getTime() ) ) );
                    }
                }
                catch ( Exception e )
                {
                    throw new XSchedulerException( e.getMessage() );
                }

                //------------ set date recurrence params (0 = day, 1 = week, 2 = month) ------------
                recurring_xml.setDate( new ScheduleTypeRecurring.Date() );
                date_defn = recurring.getDateFrequency();
                // The date frequency cast below must match its type code: 1 goes with
                // FrequencyDateWeekDefn and 2 with FrequencyDateMonthDefn.
                if ( date_defn.getType() == 0 )
                {
                    ScheduleTypeRecurring.Date.Day date_day = new ScheduleTypeRecurring.Date.Day();
                    date_day.setInterval( date_defn.getInterval() );
                    recurring_xml.getDate().setDay( date_day );
                }
                else if ( date_defn.getType() == 1 )
                {
                    ScheduleTypeRecurring.Date.Week date_week = new ScheduleTypeRecurring.Date.Week();
                    date_week.setInterval( date_defn.getInterval() );
                    date_week.setDayOfWeek( ( (FrequencyDateWeekDefn) date_defn ).getDayOfWeek() );
                    recurring_xml.getDate().setWeek( date_week );
                }
                else if ( date_defn.getType() == 2 )
                {
                    date_month_defn = (FrequencyDateMonthDefn) date_defn;
                    ScheduleTypeRecurring.Date.Month date_month = new ScheduleTypeRecurring.Date.Month();
                    // A relative interval of -1 marks a fixed day of the month. Any other value
                    // writes the recurring form, which carries that relative interval too.
                    if ( date_month_defn.getRelativeInterval() == -1 )
                    {
                        // fixed month
                        date_month.setFixed( new ScheduleTypeRecurring.Date.Month.Fixed() );
                        date_month.getFixed().setInterval( date_month_defn.getInterval() );
                        date_month.getFixed().setDayOfMonth( date_month_defn.getDay() );
                    }
                    else
                    {
                        date_month.setRecurring( new ScheduleTypeRecurring.Date.Month.Recurring() );
                        date_month.getRecurring().setInterval( date_month_defn.getInterval() );
                        date_month.getRecurring().setDayOfMonth( date_month_defn.getDay() );
                        date_month.getRecurring().setRelativeInterval( date_month_defn.getRelativeInterval() );
                    }
                    recurring_xml.getDate().setMonth( date_month );
                }

                //------------ set time recurrence params (0 = fixed, 1 = second, 2 = minute, 3 = hour) ------------
                recurring_xml.setTime( new ScheduleTypeRecurring.Time() );
                time_defn = recurring.getTimeFrequency();
                // Every type other than 0 needs both a start and an end time, because both are
                // formatted before the unit is chosen.
                if ( time_defn.getType() == 0 )
                {
                    ScheduleTypeRecurring.Time.Fixed time_fixed_xml = new ScheduleTypeRecurring.Time.Fixed();
                    try
                    {
                        time_fixed_xml.setTime( DatatypeFactory.newInstance().newXMLGregorianCalendar( formatWith( time_formatter, time_defn.getStartTime().getTime() ) ) );
                    }
                    catch ( Exception e )
                    {
                        throw new XSchedulerException( e.getMessage() );
                    }
                    recurring_xml.getTime().setFixed( time_fixed_xml );
                }
                else
                {
                    // recurring
                    recurring_xml.getTime().setRecurring( new ScheduleTypeRecurring.Time.Recurring() );
                    try
                    {
                        recurring_xml.getTime().getRecurring().setStartTime( DatatypeFactory.newInstance().newXMLGregorianCalendar( formatWith( time_formatter, time_defn.getStartTime().getTime() ) ) );
                        recurring_xml.getTime().getRecurring().setEndTime( DatatypeFactory.newInstance().newXMLGregorianCalendar( formatWith( time_formatter, time_defn.getEndTime().getTime() ) ) );
                    }
                    catch ( Exception e )
                    {
                        throw new XSchedulerException( e.getMessage() );
                    }

                    // Only codes 1 to 3 add a unit. Any other non-zero code leaves a recurring
                    // time with no second, minute or hour element.
                    if ( time_defn.getType() == 1 )
                    {
                        ScheduleTypeRecurring.Time.Recurring.Second time_recurring_second = new ScheduleTypeRecurring.Time.Recurring.Second();
                        time_recurring_second.setInterval( time_defn.getInterval() );
                        recurring_xml.getTime().getRecurring().setSecond( time_recurring_second );
                    }
                    if ( time_defn.getType() == 2 )
                    {
                        ScheduleTypeRecurring.Time.Recurring.Minute time_recurring_minute = new ScheduleTypeRecurring.Time.Recurring.Minute();
                        time_recurring_minute.setInterval( time_defn.getInterval() );
                        recurring_xml.getTime().getRecurring().setMinute( time_recurring_minute );
                    }
                    if ( time_defn.getType() == 3 )
                    {
                        ScheduleTypeRecurring.Time.Recurring.Hour time_recurring_hour = new ScheduleTypeRecurring.Time.Recurring.Hour();
                        time_recurring_hour.setInterval( time_defn.getInterval() );
                        recurring_xml.getTime().getRecurring().setHour( time_recurring_hour );
                    }
                }
                job_schedule_xml.setRecurring( recurring_xml );
            }
            // The name and enabled flag are written for every schedule, whatever its type.
            job_schedule_xml.setName( job_schedule.getName() );
            job_schedule_xml.setEnabled( job_schedule.isEnabled() );
            scheduled_job_xml.getSchedules().getSchedule().add( job_schedule_xml );
        }
        return scheduled_job_xml;
    }


    /**
     * Updates the data members of this <code>ScheduledJobDefn</code> object with data contained in
     * the XML string provided.
     *
     * @param xml_data XML string containing <code>ScheduledJobDefn</code> info. to use in method
     * @throws XSchedulerException if the provided XML contains invalid data
     */
    public void fromXml( String xml_data ) throws XXmlValidationFailed, XSchedulerException
    {
        // The cast is safe because the target class is passed to fromXml.
        ScheduledJob scheduled_job_xml = (ScheduledJob) XmlObjectFactory.fromXml( ScheduledJob.class, xml_data );

        fromXmlContainer( scheduled_job_xml );
    }


    /**
     * Updates the data members of this <code>ScheduledJobDefn</code> object with data contained in
     * the XML container object provided.
     *
     * @param scheduled_job_xml XML container object containing <code>ScheduledJobDefn</code> info. to use in method
     * @throws XSchedulerException if the provided XML container object contains invalid data
     */
    public void fromXmlContainer( ScheduledJob scheduled_job_xml ) throws XSchedulerException
    {
        // reset name
        setName( scheduled_job_xml.getName() );
        // The XML display name is required, since setDisplayName rejects null.
        setDisplayName( scheduled_job_xml.getDisplayName() );
        setEnabled( scheduled_job_xml.isEnabled() );
        setMonitored( scheduled_job_xml.isMonitored() );
        setApplicationData( scheduled_job_xml.getApplicationData() );
        setCustomJobRunner( scheduled_job_xml.getCustomJobRunner() );
        setUiPlugin( scheduled_job_xml.getUiPlugin() );
        setDescription( scheduled_job_xml.getDescription() );

        // steps
        JobStepDefn job_step;
        Step job_step_xml;
        // Steps and schedules are added to the existing lists, not put in place of them. Calling
        // this on a job that already has content either merges it or throws on a duplicate, after
        // the earlier fields have already been changed.
        for ( Iterator iterator = scheduled_job_xml.getSteps().getStep().iterator(); iterator.hasNext(); )
        {
            job_step_xml = (Step) iterator.next();

            job_step = new JobStepDefn( job_step_xml.getName() );
            // The failure action is copied verbatim; the CONTINUE or ABORT written by
            // toXmlContainer depends on how JobStepDefn reads it.
            job_step.setFailureAction( job_step_xml.getOnFailure() );

            AStepDefn step = null;

            // When both elements are present, the OS command wins and the SQL statement is
            // ignored.
            if ( job_step_xml.getOsCommand() != null )
            {
                step = new StepOsCommandDefn( job_step_xml.getOsCommand().getCommandString() );
                job_step.setStep( step );
            }
            else if ( job_step_xml.getSqlStatement() != null )
            {
                boolean auto_commit = false;
                Boolean auto_commit_obj = job_step_xml.getSqlStatement().isAutoCommit();
                // A missing autoCommit attribute defaults to false.
                if ( auto_commit_obj != null )
                    auto_commit = auto_commit_obj.booleanValue();
                step = new StepSqlStatementDefn( job_step_xml.getSqlStatement().getStatement(), job_step_xml.getSqlStatement().getDatasource(), auto_commit );
                job_step.setStep( step );
            }
            else
            {
                throw new XSchedulerException( "No step specified." );
            }

            // Steps keep the document order because each one is appended.
            addJobStep( job_step );
        }

        // schedules
        Schedule job_schedule_xml;
        AScheduleDefn schedule_defn;
        for ( Iterator iterator = scheduled_job_xml.getSchedules().getSchedule().iterator(); iterator.hasNext(); )
        {
            job_schedule_xml = (Schedule) iterator.next();

            if ( job_schedule_xml.getFixed() != null )
            {
                // run-once
                schedule_defn = new RunOnceScheduleDefn( job_schedule_xml.getFixed().getDateTime().toGregorianCalendar() );
            }
            else if ( job_schedule_xml.getRecurring() != null )
            {
                // recurring
                ScheduleTypeRecurring recurring_xml = job_schedule_xml.getRecurring();
                // These null checks happen before any of the parts are read below, so a schedule
                // with a missing part gets a clear error message.
                if ( recurring_xml.getActivePeriod() == null ||
                     recurring_xml.getDate() == null ||
                     recurring_xml.getTime() == null )
                    throw new XSchedulerException( "A recurring schedule must have the following specified: Active Period, Date Frequency (days, weeks, months) and Time Frequency (seconds, minutes, hours)" );

                // active period
                Calendar active_start = recurring_xml.getActivePeriod().getStartDate().toGregorianCalendar();
                Calendar active_end = null;
                if ( recurring_xml.getActivePeriod().getEndDate() != null )
                    active_end = recurring_xml.getActivePeriod().getEndDate().toGregorianCalendar();

                // time frequency
                AFrequencyTimeDefn time_frequency = null;
                // When both are present, a fixed time wins over a recurring one.
                if ( recurring_xml.getTime().getFixed() != null )
                {
                    Calendar start_time = recurring_xml.getTime().getFixed().getTime().toGregorianCalendar();
                    time_frequency = new FrequencyTimeFixedDefn( start_time );

                }
                else if ( recurring_xml.getTime().getRecurring() != null )
                {
                    Calendar start_time = recurring_xml.getTime().getRecurring().getStartTime().toGregorianCalendar();
                    Calendar end_time = recurring_xml.getTime().getRecurring().getEndTime().toGregorianCalendar();

                    int interval;
                    // Units are checked as second, then minute, then hour; the first one present
                    // wins.
                    if ( recurring_xml.getTime().getRecurring().getSecond() != null )
                    {
                        interval = recurring_xml.getTime().getRecurring().getSecond().getInterval();
                        time_frequency = new FrequencyTimeSecondDefn( interval, start_time, end_time );
                    }
                    else if ( recurring_xml.getTime().getRecurring().getMinute() != null )
                    {
                        interval = recurring_xml.getTime().getRecurring().getMinute().getInterval();
                        time_frequency = new FrequencyTimeMinuteDefn( interval, start_time, end_time );
                    }
                    else if ( recurring_xml.getTime().getRecurring().getHour() != null )
                    {
                        interval = recurring_xml.getTime().getRecurring().getHour().getInterval();
                        time_frequency = new FrequencyTimeHourDefn( interval, start_time, end_time );
                    }
                    else
                    {
                        throw new XSchedulerException( "Invalid, recurring time schedule specified." );
                    }
                }
                else
                {
                    throw new XSchedulerException( "No time schedule specified." );
                }

                // date frequency
                AFrequencyDateDefn date_frequency = null;
                if ( recurring_xml.getDate().getDay() != null )
                {
                    int interval = recurring_xml.getDate().getDay().getInterval();
                    date_frequency = new FrequencyDateDayDefn( interval );
                }
                else if ( recurring_xml.getDate().getWeek() != null )
                {
                    int interval = recurring_xml.getDate().getWeek().getInterval();
                    int day_of_week = recurring_xml.getDate().getWeek().getDayOfWeek();
                    date_frequency = new FrequencyDateWeekDefn( interval, day_of_week );
                }
                else if ( recurring_xml.getDate().getMonth() != null )
                {
                    int day, interval, relative_interval;
                    // A month without a fixed element is read as the recurring form, with no null
                    // check on getRecurring().
                    if ( recurring_xml.getDate().getMonth().getFixed() != null )
                    {
                        day = recurring_xml.getDate().getMonth().getFixed().getDayOfMonth();
                        interval = recurring_xml.getDate().getMonth().getFixed().getInterval();
                        date_frequency = new FrequencyDateMonthDefn( interval, day );

                    }
                    else
                    {
                        day = recurring_xml.getDate().getMonth().getRecurring().getDayOfMonth();
                        interval = recurring_xml.getDate().getMonth().getRecurring().getInterval();
                        relative_interval = recurring_xml.getDate().getMonth().getRecurring().getRelativeInterval();
                        date_frequency = new FrequencyDateMonthDefn( interval, day, relative_interval );
                    }
                }
                else
                {
                    throw new XSchedulerException( "Invalid, recurring date schedule specified." );
                }

                // schedule
                schedule_defn = new RecurringScheduleDefn( active_start, active_end,
                        time_frequency, date_frequency );
            }
            else
            {
                throw new XSchedulerException( "No schedule specified." );
            }

            // set common schedule info
            schedule_defn.setName( job_schedule_xml.getName() );
            // The enabled flag must be set before addJobSchedule runs, since the duplicate test
            // there uses the schedule's equals.
            schedule_defn.setEnabled( job_schedule_xml.isEnabled() );

            addJobSchedule( schedule_defn );
        }
    }
}
