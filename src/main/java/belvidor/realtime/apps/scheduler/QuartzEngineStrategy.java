package belvidor.realtime.apps.scheduler;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.UnableToInterruptJobException;
import org.quartz.core.QuartzScheduler;
import org.quartz.impl.StdSchedulerFactory;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * The implementation of the scheduler engine based on the Quartz scheduler. The Quartz scheduler engine is divided into four main
 * components:
 * <ol>
 * <li><em>Scheduler config</em> a JAVA Properties object used to configure the behaviour of the scheduling engine.
 * <li><em>Scheduler factory</em> an instance of {@link SchedulerFactory} that is used to create a new instance of the Quartz engine.
 * <li><em>Scheduler engine</em> an instance of {@link org.quartz.Scheduler} responsible for the execution and administration of scheduled jobs.
 * <li><em>Scheduler listeners</em> instances of <code>JobListener</code>s and <code>TriggerListener</code> invoked by the Quartz engine as
 * scheduled jobs are executed and administrated.
 * </ol>
 */
final class QuartzEngineStrategy extends AEngineStrategy {
   private SchedulerFactory quartz_factory = null;
   private org.quartz.Scheduler quartz_engine = null;
   private boolean started = false;

   private static final String THREADCOUNT_PROPERTY = "belvidor.scheduler.engine_thread_count";
   private static final String TRIGGER_TIMEOUT_PROPERTY = "belvidor.scheduler.engine_trigger_timeout";

   /**
    * Default constructor, will create an instance of the <code>QuartzEngineStrategy</code> with a default configuration.
    * 
    * @exception RuntimeException error initializing Quartz, unable to load the Quartz engine.
    */
   QuartzEngineStrategy() {
      this(null);
   }

   /**
    * Constructor that uses a specified factory instance to load the Quartz engine.
    * 
    * @param factory the instance of <code>SchedulerFactory</code> to create the Quartz engine with.
    * @exception RuntimeException error initializing Quartz, unable to load the Quartz engine.
    */
   QuartzEngineStrategy(SchedulerFactory factory) {
      // A null factory builds a StdSchedulerFactory from the system JDBC settings; any failure is
      // rethrown unchecked, so construction either succeeds with a factory or fails outright.
      if (factory == null) {
         StdSchedulerFactory default_factory = null;

         try {
            default_factory = new StdSchedulerFactory();

            Properties quartz_config = setupQuartzProperties();
            default_factory.initialize(quartz_config);
            quartz_factory = default_factory;
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      } else {
         quartz_factory = factory;
      }
   }

   /**
    * Starts the scheduler engine.
    * 
    * @return the status of the execution of this command following a call to {@link #startEngine}.
    * @exception RuntimeException unable to load the Quartz scheduler engine.
    */
   @Override
   public synchronized CommandResult startEngine() {
      String message = "The scheduler engine has resumed.";
      String code = "00";
      org.quartz.Scheduler scheduler = null;

      try {
         scheduler = getEngineInstance();

         // Standby is used as the "not running" test: a newly created scheduler is in standby
         // until start() is called. Starting a scheduler that has been shut down throws, and this
         // returns 03.
         if (!scheduler.isInStandbyMode()) {
            return new CommandResult("01", "The scheduler engine is already started.");
         } else {
            scheduler.start();
            started = true;
         }
      } catch (SchedulerException e) {
         message = "The scheduler engine failed to start.\n" + "Extended information:" + e.getMessage();
         code = "03";
      }

      return new CommandResult(code, message);
   }

   /**
    * Stops the scheduler engine causing it to go into standby mode.
    * 
    * @return the status of the execution of this command following a call to {@link #stopEngine()}
    * @exception RuntimeException unable to load the Quartz scheduler engine.
    */
   @Override
   public synchronized CommandResult stopEngine() {
      String message = "The scheduler engine is on standby.";
      String code = "00";
      org.quartz.Scheduler scheduler = null;

      try {
         scheduler = getEngineInstance();

         if (scheduler.isInStandbyMode()) {
            return new CommandResult("01", "The scheduler engine is already on standby.");
         } else {
            scheduler.standby();
            started = false;
         }
      } catch (SchedulerException e) {
         message = "The scheduler engine failed to stop.\n" + "Extended information:" + e.getMessage();
         code = "03";
      }

      return new CommandResult(code, message);
   }

   /**
    * Shuts down the scheduler engine.
    * 
    * @return the status of the execution of this command following a call to {@link #shutdownEngine}.
    * @exception RuntimeException unable to load the Quartz scheduler engine.
    */
   @Override
   public synchronized CommandResult shutdownEngine() {
      String message = "The scheduler engine has shut down.";
      String code = "00";
      org.quartz.Scheduler scheduler = null;

      try {
         scheduler = getEngineInstance();

         if (scheduler.isShutdown()) {
            return new CommandResult("01", "The scheduler engine is already shut down.");
         } else {
            // After shutdown the cached instance is kept and is not replaced, so startEngine on
            // the same strategy reaches a scheduler that cannot be restarted.
            scheduler.shutdown();
            started = false;
         }
      } catch (SchedulerException e) {
         message = "The scheduler engine failed shutdown.\n" + "Extended information:" + e.getMessage();
         code = "03";
      }

      return new CommandResult(code, message);
   }

   /**
    * Adds a new job to the Quartz engine, based on the details contained in a specified Scheduled Job.
    * <p>
    * If the Scheduled Job is enabled it will be added to the Quartz engine and execute normally, otherwise it will be added to the engine,
    * but the Quartz engine will not enforce the scheduled execution of the job.
    * 
    * @param scheduled_job the Scheduled Job to add to the engine
    * @return the result of the execution of this command following a call to {@link #addScheduledJob}.
    */
   @Override
   public CommandResult addScheduledJob(ScheduledJobDefn scheduled_job) {
      // A null job gives 03 before anything else is touched; the other failure paths below return
      // 03 as well, and 01 is used only as the starting value.
      if (scheduled_job == null) { return new CommandResult("03", "Add job: the scheduled job was null.", null); }
      String response_code = "01";
      String message = null;
      List triggers = null;

      try {
         JobDetail job_detail = createJobDetail(scheduled_job);
         triggers = new ArrayList();

         /*
          * Triggers are only added if the job is enabled.
          */
         if (scheduled_job.isEnabled()) {
            // Disabled schedules give a null trigger from createTrigger and are left out, so a job
            // can be stored with no triggers at all; durability keeps it in the store.
            Iterator schedules = scheduled_job.getSchedules().iterator();

            while (schedules.hasNext()) {
               AScheduleDefn schedule = (AScheduleDefn) schedules.next();
               Trigger trigger = createTrigger(schedule, scheduled_job.getName(), schedule.getName());

               if (trigger != null) {
                  triggers.add(trigger);
               }
            }
         }

         // An exception here leaves the job stored without some of its triggers, because the job
         // is added before the triggers are scheduled and nothing rolls this back.
         createSchedule(job_detail, triggers, scheduled_job);
         response_code = "00";
      } catch (Exception e) {
         response_code = "03";
         message = "The internal scheduler failed to add the job [" + scheduled_job.getName() + "]. " + e.getMessage();
      }

      return new CommandResult(response_code, message, null);
   }

   /**
    * Deletes a Scheduled Job from the Quartz engine.
    * 
    * @param scheduled_job the Scheduled Job to remove from the Quartz engine.
    * @return the result of the execution of this command following a call to {@link #deleteScheduledJob}.
    */
   @Override
   public CommandResult deleteScheduledJob(ScheduledJobDefn scheduled_job) {
      if (scheduled_job == null) { return new CommandResult("03", "The Scheduled Job parameter was null.", null); }

      String response_code = "01";
      String message = null;

      try {
         org.quartz.Scheduler quartz_engine = getEngineInstance();

         // Engine calls are made while holding a lock on the shared engine instance so that they
         // do not interleave with createSchedule or with a calendar being added in createTrigger.
         synchronized (quartz_engine) {
            quartz_engine.deleteJob(scheduled_job.getName(), calculateHash(scheduled_job.getName()));
            response_code = "00";
         }
      } catch (Exception e) {
         response_code = "03";
         message = "The internal scheduler failed to delete the job [" + scheduled_job.getName() + "].";
      }

      return new CommandResult(response_code, message, null);
   }

   /**
    * Removes the old job details and adds the new details to the Quartz job engine.
    * 
    * @param scheduled_job the Scheduled Job to replace in the Quartz engine
    * @return the result of the execution of this command following a call to {@link #updateScheduledJob}.
    * @see #deleteScheduledJob(ScheduledJobDefn)
    * @see #addScheduledJob(ScheduledJobDefn)
    */
   @Override
   public CommandResult updateScheduledJob(ScheduledJobDefn scheduled_job) {
      if (scheduled_job == null) { return new CommandResult("03", "The Scheduled Job parameter was null.", null); }
      CommandResult result = null;

      /*
       * The rules around an update are as follows: Delete the old job, add the new job.
       */

      /*
       * Remove the old job details.
       */
      result = deleteScheduledJob(scheduled_job);

      if ("00".compareTo(result.getResponseCode()) != 0) {
         result.setMessage("Error removing old job during job update. Extended information: " + result.getMessage());
         return result;
      }

      /*
       * Since the remove succeeded add the new job details.
       */
      result = addScheduledJob(scheduled_job);

      if ("00".compareTo(result.getResponseCode()) != 0) {
         result.setMessage("Error adding new job details during job update. Extended information: " + result.getMessage());
         return result;
      }

      return result;
   }

   /**
    * Immediately fires the specified job in the Quartz engine.
    * 
    * @param scheduled_job the specific Scheduled Job to execute
    * @return the result of the execution of this command following a call to {@link #startScheduledJob}.
    */
   @Override
   public CommandResult startScheduledJob(ScheduledJobDefn scheduled_job) {
      if (scheduled_job == null) { return new CommandResult("03", "The Scheduled Job parameter was null.", null); }

      String response_code = "01";
      String message = null;

      try {
         org.quartz.Scheduler engine = getEngineInstance();

         // A '*' in the name is refused before calling the engine, so a name is never passed
         // through as a pattern.
         if (scheduled_job.getName().indexOf('*') != -1) { return new CommandResult("01",
               "The specified Scheduled Job contains wildcards and is invalid", null); }
         synchronized (engine) {
            engine.triggerJob(scheduled_job.getName(), calculateHash(scheduled_job.getName()));
            response_code = "00";
         }
      } catch (Exception e) {
         // A SchedulerException from the engine returns 03, while any other failure, such as a
         // null name, returns 01.
         if (e instanceof SchedulerException) {
            response_code = "03";
            message = "The internal scheduler engine was unable to start scheduled job [" + scheduled_job.getName() + "].";
         } else {
            response_code = "01";
            message = "The scheduled job [" + scheduled_job.getName() + "] could not be started.";
         }
      }

      return new CommandResult(response_code, message, null);
   }

   /**
    * Stops the execution of a scheduled job.
    * 
    * @param scheduled_job the scheduled job to stop
    * @return the result of the execution of this command following a call to {@link #stopScheduledJob}.
    */
   @Override
   public CommandResult stopScheduledJob(ScheduledJobDefn scheduled_job) {
      if (scheduled_job == null) { return new CommandResult("03", "The Scheduled Job parameter was null.", null); }

      String response_code = "01";
      String message = null;

      try {
         org.quartz.Scheduler engine = getEngineInstance();

         if (scheduled_job.getName().indexOf('*') != -1) { return new CommandResult("01",
               "The specified Scheduled Job contains wildcards and is invalid", null); }
         synchronized (engine) {
            try {
               engine.interrupt(scheduled_job.getName(), calculateHash(scheduled_job.getName()));
               response_code = "00";
            } catch (UnableToInterruptJobException e) {
               response_code = "01";
               message = "The Scheduled Job [" + scheduled_job.getName() + "] could not be stopped.";
            }
         }
      } catch (Exception e) {
         response_code = "01";
         message = "The Scheduled Job [" + scheduled_job.getName() + "] could not be stopped.";
      }

      return new CommandResult(response_code, message, null);
   }

   /**
    * Calculates the next valid date/time for scheduling for a specified Scheduled Job.
    * 
    * @param job the Scheduled Job to calculate the next run date
    * @return the next valid date/time for scheduling or <code>null</code> if there are no valid dates/times.
    */
   @Override
   public Timestamp getNextRunDate(ScheduledJobDefn job) {
      /*
       * If the job doesn't have any schedules, or if the job is disabled there will be no next run date.
       */
      List schedules = job.getSchedules();

      // A disabled job, or one with no schedules, has no next run date; addScheduledJob likewise
      // stores no triggers for a disabled job.
      if (job.isEnabled() == false || (schedules == null) || (schedules.size() == 0)) { return null; }

      Trigger trigger = null;
      Timestamp current = null;
      Timestamp next_run_date = null;
      Date next_fire_time = null;
      org.quartz.Scheduler engine = getEngineInstance();

      try {
         /*
          * See if there are any triggers for this job and retrieve the one that will trigger next.
          */
         for (int i = 0; i < schedules.size(); i++) {
            AScheduleDefn job_schedule = (AScheduleDefn) schedules.get(i);

            synchronized (engine) {
               trigger = engine.getTrigger(job_schedule.getName(), calculateHash(job.getName()));
            }

            if (trigger != null) {
               // Applying the calendar through updateAfterMisfire moves the next fire time past
               // excluded dates and times, so the value read below is one the calendar would
               // allow. This changes only the copy returned by getTrigger and is not stored back.
               if (trigger.getCalendarName() != null) /*
                                                       * Apply the trigger's calendar before reading its next fire time
                                                       */
               {
                  org.quartz.Calendar calendar = engine.getCalendar(trigger.getCalendarName());

                  if (calendar != null) {
                     trigger.updateAfterMisfire(calendar);
                  }
               }

               next_fire_time = trigger.getNextFireTime();

               if (next_fire_time != null) {
                  current = new Timestamp(next_fire_time.getTime());

                  // Across all of the job's schedules the earliest next fire time is kept; a
                  // schedule without a trigger, such as a disabled one, is skipped.
                  if ((next_run_date == null) || (current.before(next_run_date))) {
                     next_run_date = current;
                  }
               }
            }
         }

         return next_run_date;
      } catch (SchedulerException e) {
         return null;
      }
   }

   /**
    * Gets the version of the Quartz open-source scheduling engine.
    * 
    * @return the version of the underlying scheduler engine
    * @see AEngineStrategy#getVersion
    */
   @Override
   public String getVersion() {
      return "Quartz Scheduler " + QuartzScheduler.getVersionMajor() + "." + QuartzScheduler.getVersionMinor() + "."
            + QuartzScheduler.getVersionIteration();
   }

   /**
    * Returns the instance of the Quartz scheduling engine..
    * 
    * @return the instance of the Quartz scheduling engine.
    * @exception RuntimeException unable to load the Quartz scheduler engine.
    */
   synchronized org.quartz.Scheduler getEngineInstance() {
      // The engine is created lazily, on first use, and the global listeners are registered only
      // once, together with that creation; getting the instance again would add no further
      // listeners.
      if (quartz_engine != null) { return quartz_engine; }
      try {
         /*
          * Get a handle on a scheduler instance and configure it
          */
         quartz_engine = quartz_factory.getScheduler();
         quartz_engine.addGlobalJobListener(new QuartzJobListener());
         quartz_engine.addGlobalTriggerListener(new QuartzTriggerListener());

         return quartz_engine;
      } catch (Exception e) {
         // Any failure to build the engine is rethrown unchecked, which is why the command methods
         // document RuntimeException.
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns the thread count to be used for the Quartz engine.
    */
   static int getThreadCount() {
      Integer thread_count = Integer.getInteger(THREADCOUNT_PROPERTY, new Integer(16));

      // Values of zero or below, including a system property that is set but not numeric, fall
      // back to 16 threads.
      if (thread_count.intValue() <= 0) { return 16; }

      return thread_count.intValue();
   }

   /**
    * Returns the trigger timeout value (for the misfire threshold) in seconds to be used for the Quartz engine.
    */
   static int getTriggerTimeout() {
      Integer trigger_timeout = Integer.getInteger(TRIGGER_TIMEOUT_PROPERTY, new Integer(300));
      
      // Values of zero or below fall back to 300 seconds, which setupQuartzProperties turns into
      // milliseconds: 300 becomes 300000.
      if (trigger_timeout.intValue() <= 0) { return 300; }

      return trigger_timeout.intValue();
   }

   /**
    * Indicates whether the scheduler engine has been started or not.
    * 
    * @return <code>true</code> if the Scheduler engine has been started
    */
   boolean isStarted() {
      return started;
   }

   /**
    * Creates a schedule for the specified Scheduled Job and triggers. The job and trigger(s) are stored to the Quartz database.
    * 
    * @param job_detail the job details of the Quartz job to associate with these triggers
    * @param triggers a list of triggers defined for this Quartz job
    * @param scheduled_job the scheduled job to schedule
    * @exception SchedulerException a general Quartz exception occurred
    * @exception SQLException an error occurred when storing the schedule details to the Quartz scheduler tables
    */
   private void createSchedule(JobDetail job_detail, List triggers, ScheduledJobDefn scheduled_job) throws SchedulerException, SQLException {
      org.quartz.Scheduler engine = getEngineInstance();

      synchronized (engine) {
         // The job is added before its triggers because scheduleJob(Trigger) requires the
         // referenced job to exist already; replace set to true lets re-adding an existing job
         // succeed.
         engine.addJob(job_detail, true);

         Iterator iterator = triggers.iterator();

         while (iterator.hasNext()) {
            Trigger trigger = (Trigger) iterator.next();
            engine.scheduleJob(trigger);
         }
      }
   }

   /**
    * Creates the Quartz JobDetails data structure.
    * <p>
    * When a Scheduled Job name exceeds 80 characters the hash value of the name is used as the job group.
    * 
    * @param job a Scheduled Job specification
    * @return a Quartz job detail object for the specified Scheduled Job
    * @exception Exception an error occurred creating a job detail.
    * @see #calculateHash(String)
    */
   private JobDetail createJobDetail(ScheduledJobDefn job) throws Exception {
      String job_name = job.getName();

      /*
       * Calculate the Group name that will be used to store the job with
       */
      JobDetail job_detail = new JobDetail(job_name, calculateHash(job_name), QuartzJobRunner.class);
      // Durability keeps the job stored when it has no triggers, as happens for a disabled job or
      // one whose schedules are all disabled, or after a run-once trigger has completed.
      job_detail.setDurability(true);
      job_detail.validate();

      return job_detail;
   }

   /**
    * Creates a single Quartz trigger for the given schedule. The trigger name is the Schedule Name.
    * <p>
    * When a Scheduled Job name exceeds 80 characters the hash value of the name is used as the trigger group.
    * 
    * @param schedule the schedule details of the Scheduled Job to create a Quartz trigger for
    * @param job_name the name of the job for which to create this trigger
    * @param schedule_name the name of this trigger
    * @return a Quartz trigger for the specified schedule details, or <code>null</code> if the schedule is disabled
    * @exception Exception unable to create the job trigger
    */
   private Trigger createTrigger(AScheduleDefn schedule, String job_name, String schedule_name) throws Exception {
      if (!schedule.isEnabled()) return null;

      Trigger schedule_trigger = null;

      if (schedule.getType() == 0) {
         RunOnceScheduleDefn run_once = (RunOnceScheduleDefn) schedule;
         schedule_trigger = new SimpleTrigger(schedule_name, calculateHash(job_name), run_once.getStartTime().getTime());
         // Misfire instruction 5 on a SimpleTrigger is used for run-once schedules; the numeric
         // constant is interpreted by Quartz's SimpleTrigger.
         schedule_trigger.setMisfireInstruction(5);
      } else if (schedule.getType() == 1) {
         RecurringScheduleDefn recurring = (RecurringScheduleDefn) schedule;

         /*
          * Create the trigger from the schedule's cron expression.
          */
         try {
            String cron_expression = recurring.getCronExpression();
            schedule_trigger = new CronTrigger(schedule_name, calculateHash(job_name), cron_expression);
         } catch (ParseException e) {
            throw new RuntimeException("Internal Error, failed to create a complex job.");
         }

         // Misfire instruction 2 on a CronTrigger is interpreted by Quartz's CronTrigger. The
         // start and end times are set after this, from the recurring schedule.
         schedule_trigger.setMisfireInstruction(2);

         /*
          * Create the trigger calendar and attach it to the trigger definition.
          */
         org.quartz.Calendar calendar = createCalendar(recurring, job_name);
         if (calendar != null) {
            // The calendar is keyed by job and schedule name so each schedule of a job gets its
            // own calendar; adding it with replace set to true overwrites the one from an earlier
            // add of the same job and schedule, and the final flag asks Quartz to update triggers
            // that already use it.
            String cal_name_hash = calculateHash(job_name + "/" + schedule_name);
            org.quartz.Scheduler engine = getEngineInstance();
            synchronized (engine) {
               engine.addCalendar(cal_name_hash, calendar, true, true);
               schedule_trigger.setCalendarName(cal_name_hash);
            }
         }

         /*
          * Set the start/end time during which the trigger is effective
          */
         Date start_date = recurring.getStartDate().getTime();
         Date end_date = null;

         if (recurring.getEndDate() != null) {
            end_date = recurring.getEndDate().getTime();
         }

         Date today = new Date();

         /*
          * Quartz does not accept triggers with a start time in the past, so for a schedule that has not yet ended a past start date is
          * moved to the current date/time.
          */
         if ((end_date == null || end_date.after(today)) && start_date.compareTo(today) < 0) {
            start_date = today;
         }

         schedule_trigger.setStartTime(start_date);

         if (end_date != null) {
            schedule_trigger.setEndTime(end_date);
         }
      } else {
         throw new XSchedulerException("Unknown schedule type specified for trigger");
      }

      /*
       * Finally set the job name for which this trigger belongs to
       */
      schedule_trigger.setJobName(job_name);
      // The trigger's job group must match the group used in createJobDetail, or Quartz will not
      // find the job when the trigger is scheduled.
      schedule_trigger.setJobGroup(calculateHash(job_name));

      return schedule_trigger;
   }

   /**
    * Creates a Quartz calendar to exclude any days/times from the trigger fire list.
    * 
    * @param schedule the schedule to create the calendar for
    * @return a new Quartz calendar for the specified recurring schedule.
    */
   private org.quartz.Calendar createCalendar(RecurringScheduleDefn schedule, String job_name) {
      org.quartz.Calendar date_calendar = null;
      org.quartz.Calendar time_calendar = null;

      /*
       * Create the date calendar
       */
      if (schedule.getDateFrequency().getType() == 0) {
         date_calendar = createDailyCalendar(schedule, job_name);
      } else if (schedule.getDateFrequency().getType() == 1) {
         date_calendar = createWeeklyCalendar(schedule, job_name);
      } else if (schedule.getDateFrequency().getType() == 2) {
         date_calendar = createMonthlyCalendar(schedule, job_name);
      }

      /*
       * Create the time calendar
       */
      if (schedule.getTimeFrequency().getType() != 0) time_calendar = createRecurringTimeCalendar(schedule, job_name,
            date_calendar);

      /*
       * Link the two calendars up appropriately.
       */
      if (date_calendar != null) {
         if (time_calendar != null) {
            /*
             * Date calendar linked with recurring time
             */
            date_calendar.setBaseCalendar(time_calendar);
         }

         return date_calendar;
      } else {
         if (time_calendar != null) { return time_calendar; }
         return null;
      }
   }

   /**
    * Create a recurring Quartz time calendar.
    */
   private RecurringTimeCalendar createRecurringTimeCalendar(RecurringScheduleDefn schedule, String job_name, org.quartz.Calendar date_calendar) {
      RecurringTimeCalendar time_calendar = null; /*
                                                   * Map the time schedule definition to a recurring time calendar
                                                   */

      java.util.Calendar start_time = schedule.getTimeFrequency().getStartTime();
      java.util.Calendar end_time = schedule.getTimeFrequency().getEndTime();

      /*
       * The first run time is the schedule's start date combined with the start time of the time frequency.
       */
      java.util.Calendar first_run_time = java.util.Calendar.getInstance();

      first_run_time.setTimeInMillis(schedule.getStartDate().getTimeInMillis());
      first_run_time.set(java.util.Calendar.HOUR_OF_DAY, start_time.get(java.util.Calendar.HOUR_OF_DAY));
      first_run_time.set(java.util.Calendar.MINUTE, start_time.get(java.util.Calendar.MINUTE));
      first_run_time.set(java.util.Calendar.SECOND, start_time.get(java.util.Calendar.SECOND));
      first_run_time.set(java.util.Calendar.MILLISECOND, start_time.get(java.util.Calendar.MILLISECOND));

      /*
       * Move the first run time to the next time included by the date calendar.
       */
      first_run_time.setTimeInMillis(date_calendar.getNextIncludedTime(first_run_time.getTimeInMillis()));

      /*
       * The time calendar does not handle inclusive end times, so the end time (or the start time when the window spans midnight) is moved
       * back by one second.
       */
      java.util.Calendar corrected_start = (java.util.Calendar) start_time.clone();
      java.util.Calendar corrected_end = (java.util.Calendar) end_time.clone();
      // When the start is before the end, the window lies within one day and its end is pulled
      // back one second; otherwise the window spans midnight and the start is pulled back instead.
      // For example 08:00 to 17:00 becomes 08:00 to 16:59:59.
      if (start_time.before(end_time)) {

         corrected_end.add(java.util.Calendar.SECOND, -1);
      } else {
         corrected_start.add(java.util.Calendar.SECOND, -1);
      }

      time_calendar = new RecurringTimeCalendar(first_run_time.getTime(), schedule.getTimeFrequency().getType(), schedule.getTimeFrequency()
            .getInterval(), corrected_start, corrected_end);

      return time_calendar;
   }

   /**
    * Create a Quartz calendar based on daily recurring dates.
    */
   private NDailyCalendar createDailyCalendar(RecurringScheduleDefn schedule, String job_name) {
      // The date frequency type code must match its class; a mismatch is reported as a software
      // failure and not as a user error.
      if (schedule.getDateFrequency() instanceof FrequencyDateDayDefn == false) { throw new XSoftwareFailure(
            "Specified schedule is not an instance of FrequencyDateDayDefn."); }

      NDailyCalendar daily_calendar = null;
      java.util.Calendar start_time = schedule.getTimeFrequency().getStartTime();
      java.util.Calendar end_time = schedule.getTimeFrequency().getEndTime();
      boolean span_midnight = false;

      // A missing end time means no midnight span; an end time earlier than the start time means
      // the daily window crosses midnight.
      if (end_time != null) span_midnight = end_time.before(start_time);

      /*
       * The first run time is defined as the date/time that the schedule starts and set the appropriate time therein.
       */
      java.util.Calendar first_run_time = java.util.Calendar.getInstance();

      first_run_time.setTimeInMillis(schedule.getStartDate().getTimeInMillis());
      first_run_time.set(java.util.Calendar.HOUR_OF_DAY, start_time.get(java.util.Calendar.HOUR_OF_DAY));
      first_run_time.set(java.util.Calendar.MINUTE, start_time.get(java.util.Calendar.MINUTE));
      first_run_time.set(java.util.Calendar.SECOND, start_time.get(java.util.Calendar.SECOND));
      first_run_time.set(java.util.Calendar.MILLISECOND, start_time.get(java.util.Calendar.MILLISECOND));

      daily_calendar = new NDailyCalendar(first_run_time.getTime(), span_midnight, schedule.getDateFrequency().getInterval());

      return daily_calendar;
   }

   /**
    * Create a Quartz calendar based on weekly recurring dates.
    */
   private NWeeklyCalendar createWeeklyCalendar(RecurringScheduleDefn schedule, String job_name) {
      if (schedule.getDateFrequency() instanceof FrequencyDateWeekDefn == false) { throw new XSoftwareFailure(
            "Specified schedule is not an instance of FrequencyDateWeekDefn."); }

      NWeeklyCalendar weekly_calendar = null;
      java.util.Calendar start_time = schedule.getTimeFrequency().getStartTime();
      java.util.Calendar end_time = schedule.getTimeFrequency().getEndTime();
      boolean span_midnight = false;

      if (end_time != null) span_midnight = end_time.before(start_time);

      /*
       * The first run time is defined as the date/time that the schedule starts and set the appropriate time therein.
       */
      java.util.Calendar first_run_time = java.util.Calendar.getInstance();

      first_run_time.setTimeInMillis(schedule.getStartDate().getTimeInMillis());
      first_run_time.set(java.util.Calendar.HOUR_OF_DAY, start_time.get(java.util.Calendar.HOUR_OF_DAY));
      first_run_time.set(java.util.Calendar.MINUTE, start_time.get(java.util.Calendar.MINUTE));
      first_run_time.set(java.util.Calendar.SECOND, start_time.get(java.util.Calendar.SECOND));
      first_run_time.set(java.util.Calendar.MILLISECOND, start_time.get(java.util.Calendar.MILLISECOND));

      weekly_calendar = new NWeeklyCalendar(first_run_time.getTime(), span_midnight, schedule.getDateFrequency().getInterval());

      /*
       * Add the daily inclusions into the weekly calendar.
       */
      FrequencyDateWeekDefn week_defn = (FrequencyDateWeekDefn) schedule.getDateFrequency();

      weekly_calendar.setDaysIncluded(week_defn.getIncludedDaysOfWeek());

      return weekly_calendar;
   }

   /**
    * Create a Quartz calendar based on monthly recurring dates.
    */
   private NMonthlyCalendar createMonthlyCalendar(RecurringScheduleDefn schedule, String job_name) {
      if (schedule.getDateFrequency() instanceof FrequencyDateMonthDefn == false) { throw new XSoftwareFailure(
            "Specified schedule is not an instance of FrequencyDateMonthDefn."); }

      NMonthlyCalendar monthly_calendar = null;
      java.util.Calendar start_time = schedule.getTimeFrequency().getStartTime();
      java.util.Calendar end_time = schedule.getTimeFrequency().getEndTime();
      boolean span_midnight = false;

      if (end_time != null) span_midnight = end_time.before(start_time);

      /*
       * The first run time is defined as the date/time that the schedule starts and set the appropriate time therein.
       */
      java.util.Calendar first_run_time = java.util.Calendar.getInstance();

      first_run_time.setTimeInMillis(schedule.getStartDate().getTimeInMillis());
      first_run_time.set(java.util.Calendar.HOUR_OF_DAY, start_time.get(java.util.Calendar.HOUR_OF_DAY));
      first_run_time.set(java.util.Calendar.MINUTE, start_time.get(java.util.Calendar.MINUTE));
      first_run_time.set(java.util.Calendar.SECOND, start_time.get(java.util.Calendar.SECOND));
      first_run_time.set(java.util.Calendar.MILLISECOND, start_time.get(java.util.Calendar.MILLISECOND));

      FrequencyDateMonthDefn date_frequency = (FrequencyDateMonthDefn) schedule.getDateFrequency();

      monthly_calendar = new NMonthlyCalendar(first_run_time.getTime(), span_midnight, date_frequency.getInterval(), date_frequency.getDay(),
            date_frequency.getRelativeInterval());

      return monthly_calendar;
   }

   /**
    * Sets up the configuration file for the Quartz scheduler engine based on the system JDBC properties. Ensures that the Quartz scheduler
    * engine uses the same JDBC connection as the rest of the system.
    * 
    * @return the Quartz scheduler engine properties file
    * @exception SQLException an error occurred obtaining the default JDBC data source name
    */
   private Properties setupQuartzProperties() throws SQLException {
      Properties quartz_config = new Properties();
      String data_source_name = JdbcManager.getDefaultDataSourceName();

      /*
       * Set up defaults for the Scheduler engine. Configure Quartz so that it uses the same java.naming.factory.initial property as the rest of the system.
       */
      quartz_config.setProperty("org.quartz.scheduler.instanceName", "Scheduler Engine");
      // AUTO lets Quartz generate the instance id; clustering is switched off below, so only one
      // instance uses these tables.
      quartz_config.setProperty("org.quartz.scheduler.instanceId", "AUTO");
      quartz_config.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
      quartz_config.setProperty("org.quartz.threadPool.threadCount", Integer.toString(getThreadCount()));
      quartz_config.setProperty("org.quartz.threadPool.threadPriority", "5"); /* Normal priority */
      // Quartz expects the misfire threshold in milliseconds, hence the factor of 1000 on the
      // seconds value.
      quartz_config.setProperty("org.quartz.jobStore.misfireThreshold", Integer.toString(getTriggerTimeout() * 1000));

      /*
       * Mandatory database properties for persisting trigger and job details to the database.
       */
      quartz_config.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
      setQuartzJdbcDelegate(data_source_name, quartz_config);
      quartz_config.setProperty("org.quartz.jobStore.useProperties", "true");

      /*
       * Mandatory database properties for persisting trigger and job details to the database.
       */
      quartz_config.setProperty("org.quartz.jobStore.dataSource", data_source_name);
      quartz_config.setProperty("org.quartz.jobStore.tablePrefix", "qrtz_");
      quartz_config.setProperty("org.quartz.jobStore.isClustered", "false");

      /*
       * Properties required to enable Quartz to look up the datasource configured in the system through JNDI, without repeating the lookup.
       */
      quartz_config.setProperty("org.quartz.dataSource." + data_source_name + ".jndiURL", data_source_name);
      // With jndiAlwaysLookup set to false, the data source found through JNDI is reused instead
      // of being looked up again for each connection.
      quartz_config.setProperty("org.quartz.dataSource." + data_source_name + ".jndiAlwaysLookup", "false");
      quartz_config.setProperty("org.quartz.dataSource." + data_source_name + "." + Context.INITIAL_CONTEXT_FACTORY,
            JdbcManager.getInitialContextFactory());

      return quartz_config;
   }

   /**
    * Sets the database specific JDBC delegate property. Ensures that the database specific SQL syntax is adhered to when the JobStoreTX store
    * job and trigger details in the database.
    * 
    * @param datasource_name the name of the data source specified for use by Quartz
    * @param quartz_config the quartz properties file to which to write the delegate class name
    * @exception SQLException an error occurred obtaining the default database platform
    */
   private void setQuartzJdbcDelegate(String datasource_name, Properties quartz_config) throws SQLException {
      /*
       * Get the database platform and set the appropriate Quartz delegate with which to map JDBC calls.
       */
      JdbcManager.DatabasePlatform db_platform = null;

      // A null data source name falls back to the default platform; a platform not listed below
      // uses the standard delegate.
      if (datasource_name == null) {
         db_platform = JdbcManager.getDefaultDatabasePlatform();
      } else {
         db_platform = JdbcManager.getDatabasePlatform(datasource_name);
      }

      /*
       * Configure the scheduler engine to respect the database specific JDBC behaviour.
       */
      String delegate;

      if (db_platform == JdbcManager.DatabasePlatform.DB2400) {
         delegate = "org.quartz.impl.jdbcjobstore.DB2v7Delegate";
      } else if (db_platform == JdbcManager.DatabasePlatform.DB2LUW) {
         delegate = "org.quartz.impl.jdbcjobstore.DB2v8Delegate";
      } else if (db_platform == JdbcManager.DatabasePlatform.ORACLE) {
         delegate = "org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
      } else if (db_platform == JdbcManager.DatabasePlatform.SQL_SERVER) {
         delegate = "org.quartz.impl.jdbcjobstore.MSSQLDelegate";
      } else {
         /*
          * For all other JDBC vendors use the standard JDBC delegate specification.
          */
         delegate = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
      }

      quartz_config.setProperty("org.quartz.jobStore.driverDelegateClass", delegate);
   }

   /**
    * Calculates the hash value for the given name.
    * 
    * @param name the name to calculate a hash for.
    * @return the name itself, or for names longer than 80 characters "/HASHED/" followed by the hash code of the name.
    */
   private static String calculateHash(String name) {
      // Quartz names and groups are kept to 80 characters or fewer, so longer job names are
      // replaced by a prefix plus String.hashCode; two long names with the same hash share a
      // group, and the full name is still used as the job name. Every group lookup must go through
      // this method so that add, delete, trigger and interrupt all resolve to the same group.
      if (name.length() > 80) { return "/HASHED/" + String.valueOf(name.hashCode()); }

      return name;
   }
}
