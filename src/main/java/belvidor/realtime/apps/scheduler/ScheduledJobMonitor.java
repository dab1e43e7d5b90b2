/*
 * Tracks scheduled jobs from start to finish, records scheduler and process-log events for each
 * stage, and writes run status to the database through stored procedures. Each job name maps to a
 * State in the shared static job_states map: notifyJobStarted creates the entry,
 * notifyStepCompleted adds finished steps to it, and notifyJobCompleted reads the failures,
 * records the outcome and removes the entry. notifyJobStarted is therefore expected before the
 * step and completion calls for the same name. ScheduledJobRunner drives the step notifications
 * from the same package. Database and lookup failures are recorded as SchedulerUnexpectedError
 * events and are not thrown to callers.
 */
package belvidor.realtime.apps.scheduler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessEntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ProcessPhaseDetailContext;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogPhaseStarted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessCompleted;
import belvidor.realtime.sdk.eventrecorder.events.ProcessLogProcessStarted;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerActionEvent;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerInternalWarning;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerJobFailedExecution;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerJobFinished;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerJobInstantiationError;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerJobMissed;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerJobStarted;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerLogJobStepDetailOutputFailure;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerLogJobStepDetailOutputSuccess;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerUnexpectedError;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.CollectionRegistry;

/**
 * Monitors job that have been initiated.
 */
class ScheduledJobMonitor
{

    /**
     * Created lazily by getInstance and kept for the life of the class; every caller shares this
     * one monitor.
     */
    private static ScheduledJobMonitor monitor = null;

    /**
     * Maps job name to the State of its current run. The synchronized wrapper makes single
     * get/put/remove calls atomic. Starting a job whose name is already present replaces the
     * earlier State.
     */
    private static Map job_states = Collections.synchronizedMap(new HashMap());

    /**
     * Registers the live map under a fixed key when the class loads, so the registry holds the
     * same map object this class updates.
     */
    static
    {
        CollectionRegistry.getInstance().registerMap("ScheduledJobMonitor.job_states", job_states);
    }

    /**
     * Enforces singleton behaviour.
     * 
     * @return The ScheduledJobMonitor object.
     */
    public synchronized static ScheduledJobMonitor getInstance()
    {
        // The method is synchronized, so two threads making the first call together still get the
        // same instance.
        if (monitor != null)
            return monitor;

        monitor = new ScheduledJobMonitor();
        return monitor;
    }

    /**
     * Checks to see if a Job is running.
     * 
     * @param job_name
     *            The name of the scheduled job.
     * 
     * @return true if the job is running; false otherwise.
     */
    public synchronized boolean isRunning(String job_name)
    {
        // A missing entry and an entry that is no longer RUNNING both give false; completed jobs
        // have had their entry removed.
        State state = (State) job_states.get(job_name);

        if (state != null && state.IsCurrentlyRunning() == 1)
            return true;

        return false;
    }

    /**
     * Notify the monitor that a job has started.
     * 
     * @param job_name
     *            The name of the scheduled job that has started.
     */
    public synchronized void notifyJobStarted(String job_name)
    {
        // The action event is recorded and the run counter updated before the definition lookup,
        // so both happen even when the lookup fails below.
        reportAction("notifyJobStarted", job_name, null);

        PerfMonManager.updateJobRunStarted();

        // A fresh State starts RUNNING, which makes IsCurrentlyRunning return 1 for the database
        // update at the end of this method.
        State state = new State(State.RUNNING);
        state.setStartTime(new Timestamp(System.currentTimeMillis()));

        // The entry goes in before the lookup; if the lookup fails, the job stays marked running
        // in the map, and no start events or database update follow.
        job_states.put(job_name, state);

        ScheduledJobDefn job_def = null;
        try
        {
            // The definition supplies the context for the process-log events and the next run date
            // for the start update.
            job_def = SchedulerManager.getInstance().getScheduledJobDefn(job_name);
        }
        catch (XSchedulerException e)
        {
            // Only this error event is recorded; the method returns without the start events or
            // the database update.
            AEventRecord record = new SchedulerUnexpectedError(new String[] { job_name });
            record.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(record);
            return;
        }

        // The ProcessStarted event is given process context built from the job definition; with a
        // null step, no phase contexts are added.
        AEventRecord er = new ProcessLogProcessStarted();
        augmentWithProcessLogContextualData(er, job_def, null);
        EventRecorder.recordEvent(er);

        EventRecorder.recordEvent(new SchedulerJobStarted(new String[] { job_def.getName() }));

        // Runs last, after the events, and stores the running flag (1) and the next run date for
        // this job.
        updateMonitoringInfoAtJobStart(job_def, state);
    }

    /**
     * Notify the monitor that a job has completed.
     * 
     * @param job_name
     *            The name of the scheduled job that has completed.
     */
    public synchronized void notifyJobCompleted(String job_name)
    {
        notifyJobCompleted(job_name, null);
    }

    /**
     * Notify the monitor that a job has completed with a serious error.
     * 
     * @param job_name
     *            The name of the scheduled job that has completed.
     * 
     * @param external_exception
     *            An exception that occurred when the job was attempting to run.
     */
    public synchronized void notifyJobCompleted(String job_name, Exception external_exception)
    {
        // A name with no State, for example one never started or already completed, only records a
        // warning and changes nothing.
        State state = (State) job_states.get(job_name);

        // The early return skips every later step, including the removal from job_states.
        if (state == null)
        {
            AEventRecord record = new SchedulerInternalWarning(new String[] { "The state associated with the sheduled job " + job_name + " could not be located." });
            EventRecorder.recordEvent(record);
            return;
        }

        reportAction("notifyJobCompleted", job_name, null);

        PerfMonManager.updateJobRunEnded();

        // Setting FINISHED before the database update makes IsCurrentlyRunning give 0 and
        // getLastRunResult give 1 or 0 rather than -1.
        state.setState(State.FINISHED);

        ScheduledJobDefn job_def = null;
        try
        {
            job_def = SchedulerManager.getInstance().getScheduledJobDefn(job_name);
        }
        catch (XSchedulerException e)
        {
            AEventRecord record = new SchedulerUnexpectedError(new String[] { job_name });
            record.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(record);
            return;
        }

        // A step failure takes precedence: the failed-execution event is recorded and
        // external_exception is not consulted. An external exception with no step failures only
        // marks the State failed, so the stored result becomes 1 without a failed-execution event.
        if (state.hasFailures())
        {
            String[] output = getOutput(state);
            // The event parameters are the job name, the combined success output, the combined
            // failure output, and the 1-based numbers of the failed steps.
            EventRecorder.recordEvent(new SchedulerJobFailedExecution(new String[] { job_name, output[0], output[1], state.getFailedJobStepList() }));
        }
        else if (external_exception != null)
        {
            // setJobFailed makes getLastRunResult return 1 in the database update below.
            state.setJobFailed();
        }

        AEventRecord er = new ProcessLogProcessCompleted();
        augmentWithProcessLogContextualData(er, job_def, null);
        EventRecorder.recordEvent(er);

        EventRecorder.recordEvent(new SchedulerJobFinished(new String[] { job_name }));

        // Must run before the removal, because it reads the flags from this State.
        updateMonitoringInfoAtJobCompletion(job_name, state);

        // After removal isRunning returns false and a later notifyJobCompleted for the same name
        // only warns.
        job_states.remove(job_name);
    }

    /**
     * Notify the monitor that a job step is about to start.
     * 
     * @param job_def
     *            The defintion of the scheduled job.
     * 
     * @param step_def
     *            The defintion of the scheduled job step that is about to
     *            start.
     */
    public void notifyStepStarting(ScheduledJobDefn job_def, JobStepDefn step_def)
    {
        // Unlike the job-level notifications, the step methods are not synchronized on the
        // monitor; only the map access is guarded by its wrapper.
        reportAction("notifyStepStarting", job_def, step_def);

        AEventRecord er = new ProcessLogPhaseStarted();
        augmentWithProcessLogContextualData(er, job_def, step_def);
        EventRecorder.recordEvent(er);
    }

    /**
     * Notify the monitor that a job step has completed.
     * 
     * @param job_def
     *            The defintion of the scheduled job.
     * 
     * @param step_def
     *            The defintion of the scheduled job step that has completed.
     */
    public void notifyStepCompleted(ScheduledJobDefn job_def, JobStepDefn step_def)
    {
        reportAction("notifyStepCompleted", job_def, step_def);

        // The State is looked up by the definition's name, so it must match the name passed to
        // notifyJobStarted.
        State state = (State) job_states.get(job_def.getName());

        if (state == null)
        {
            AEventRecord record = new SchedulerInternalWarning(new String[] { "The state associated with the sheduled job " + job_def.getName() + " could not be located." });
            EventRecorder.recordEvent(record);
        }
        else
        {
            // Adding the step makes its failure count toward hasFailures and its output part of
            // getOutput when the job completes.
            state.addJobStep(step_def);
        }

        // Two events are recorded per step: first the success or failure detail event, then the
        // phase-completed event, each with its own phase and process context.
        AEventRecord er = getAppropriateProcessLogEventForJobStepOutcome(step_def);
        augmentWithProcessLogContextualData(er, job_def, step_def);
        EventRecorder.recordEvent(er);

        er = new ProcessLogPhaseCompleted();
        augmentWithProcessLogContextualData(er, job_def, step_def);
        EventRecorder.recordEvent(er);
    }

    /*
     * Generates the output for job (succeeding and failing) steps.
     */
    private static String[] getOutput(State state)
    {
        // Builds two parallel texts, one from each step's success output and one from its failure
        // output, both numbered from 1 in the order steps were added.
        String std_out = "";
        String std_err = "";

        int i = 0;
        for (Iterator iterator = state.getJobSteps().iterator(); iterator.hasNext(); i++)
        {
            JobStepDefn step = (JobStepDefn) iterator.next();
            // For two steps the result is "Job Step 1\n" + output1 + "Job Step 2\n" + output2; no
            // separator is added after a step's output.
            std_out = std_out + "Job Step " + (i + 1) + "\n" + step.getSuccessOutput();
            std_err = std_err + "Job Step " + (i + 1) + "\n" + step.getFailureOutput();
        }

        return new String[] { std_out, std_err };
    }

    /**
     * Update all the 'next_run_date' values in the database with the next
     * runtime calculations from the scheduler.
     */
    public void updateNextRunDateForAllJobs()
    {
        SchedulerManager engine_manager = SchedulerManager.getInstance();
        // Passes "*" to ask for every scheduled job, as this method's javadoc describes.
        CommandResult result = engine_manager.getScheduledJob("*");

        // A result that is not ok, an empty list or a null list changes nothing and records
        // nothing.
        if (result.isOk())
        {
            List job_list = result.getResults();
            if (job_list == null || job_list.size() == 0)
                return;

            // Each job is updated in its own call, so a failure for one job is recorded and the
            // loop moves on to the rest.
            for (Iterator iterator = job_list.iterator(); iterator.hasNext();)
            {
                ScheduledJobDefn job = (ScheduledJobDefn) iterator.next();
                updateNextRunDate(job);
            }
        }
    }

    /**
     * Update the 'next_run_date' value in the database with the next runtime
     * calculation from the scheduler.
     * 
     * @param job
     *            The job which needs to have its 'next_run_date' value updated
     *            with a new calculation.
     */
    public void updateNextRunDate(ScheduledJobDefn job)
    {
        Connection cn = null;
        CallableStatement stmt = null;

        Timestamp next_run_ts = null;

        // The event is recorded before the try, so it is logged even if the calculation or the
        // database call then fails.
        reportAction("updating monitoring info for next run date", job.getName(), null);

        // the SQL statement that updates the next run date on the job.
        try
        {
            // The date is computed before any connection is opened; if this throws, cleanup still
            // runs with a null connection and statement.
            next_run_ts = SchedulerManager.getInstance().getNextRunDate(job);

            cn = JdbcManager.getDefaultConnection();
            // The procedure takes the job name and the new next-run timestamp in that order.
            stmt = cn.prepareCall("{call scheduled_jobs_mon_nextrun_upd (?,?)}");
            stmt.setString(1, job.getName());
            stmt.setTimestamp(2, next_run_ts);

            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        catch (Exception e)
        {
            AEventRecord record = new SchedulerUnexpectedError(new String[] { job.getName() });
            record.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(record);
        }
        finally
        {
            try
            {
                // Runs on success and failure alike; a close error is recorded separately from any
                // earlier error.
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                AEventRecord record = new SchedulerUnexpectedError(new String[] { job.getName() });
                record.addContext(new ExceptionContext(e));
                EventRecorder.recordEvent(record);
            }
        }
    }

    /**
     * Resets the monitoring status of all scheduled jobs.
     */
    public void resetStatusForAllJobs()
    {
        Connection cn = null;
        CallableStatement stmt = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();
            // The reset procedure takes no parameters and applies to every job at once.
            stmt = cn.prepareCall("{call scheduled_jobs_mon_reset ()}");

            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        catch (Exception e)
        {
            // "<all>" stands in the job-name slot of the error event because no single job is
            // involved.
            AEventRecord record = new SchedulerUnexpectedError(new String[] { "<all>" });
            record.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(record);
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                AEventRecord record = new SchedulerUnexpectedError(new String[] { "<all>" });
                record.addContext(new ExceptionContext(e));
                EventRecorder.recordEvent(record);
            }
        }
    }

    /*
     * Update monitoring information at job completion.
     */
    private void updateMonitoringInfoAtJobCompletion(String job_name, State state)
    {
        Connection cn = null;
        CallableStatement stmt = null;

        int currently_running = -1;
        int last_run_result = -1;

        reportAction("updating monitoring information at end of job", job_name, null);

        // Both values come from the State; at completion they are 0 and either 1 (failures) or 0
        // (none).
        currently_running = state.IsCurrentlyRunning();
        last_run_result = state.getLastRunResult();

        try
        {
            cn = JdbcManager.getDefaultConnection();
            // Parameters are the job name, the running flag and the last run result.
            stmt = cn.prepareCall("{call scheduled_jobs_mon_finish_upd (?,?,?)}");

            stmt.setString(1, job_name);
            stmt.setInt(2, currently_running);
            stmt.setInt(3, last_run_result);

            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        catch (Exception e)
        {
            AEventRecord record = new SchedulerUnexpectedError(new String[] { job_name });
            record.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(record);
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                AEventRecord record = new SchedulerUnexpectedError(new String[] { job_name });
                record.addContext(new ExceptionContext(e));
                EventRecorder.recordEvent(record);
            }
        }
    }

    /*
     * Update monitoring information at job start.
     */
    private void updateMonitoringInfoAtJobStart(ScheduledJobDefn job, State state)
    {
        Connection cn = null;
        CallableStatement stmt = null;

        int currently_running = -1;

        Timestamp next_run_ts = null;

        reportAction("updating monitoring information at start of job", job.getName(), null);

        // At job start the State is RUNNING, so this is 1; the last run result is not sent at
        // start.
        currently_running = state.IsCurrentlyRunning();

        try
        {
            // A failure here is caught below like a database failure, so neither the running flag
            // nor the date is written.
            next_run_ts = SchedulerManager.getInstance().getNextRunDate(job);

            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareCall("{call scheduled_jobs_mon_start_upd (?,?,?)}");

            stmt.setString(1, job.getName());
            stmt.setInt(2, currently_running);
            stmt.setTimestamp(3, next_run_ts);

            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        catch (Exception e)
        {
            AEventRecord record = new SchedulerUnexpectedError(new String[] { job.getName() });
            record.addContext(new ExceptionContext(e));
            EventRecorder.recordEvent(record);
        }
        finally
        {
            try
            {
                JdbcManager.cleanup(cn, stmt);
            }
            catch (SQLException e)
            {
                AEventRecord record = new SchedulerUnexpectedError(new String[] { job.getName() });
                record.addContext(new ExceptionContext(e));
                EventRecorder.recordEvent(record);
            }
        }
    }

    /**
     * Adds phase detail and phase contexts when a step is given, then the process and entity
     * contexts for the job. A null job definition leaves the record untouched.
     */
    private static void augmentWithProcessLogContextualData(AEventRecord er, ScheduledJobDefn scheduled_job_def, JobStepDefn job_step_def)
    {
        // job_step_def may be null
        if (scheduled_job_def == null)
            return;

        String scheduled_job_name = scheduled_job_def.getName();
        String job_step_name = null;

        // The detail context carries the step's success and failure output; the phase context
        // carries the step name and its step definition's text form.
        if (job_step_def != null)
        {
            job_step_name = job_step_def.getName();

            String failure_output_lines = job_step_def.getFailureOutput();
            String success_output_lines = job_step_def.getSuccessOutput();

            ProcessPhaseDetailContext process_ph_det_ctx = new ProcessPhaseDetailContext(success_output_lines, failure_output_lines);
            er.addContext(process_ph_det_ctx);

            ProcessPhaseContext phase_ctx = new ProcessPhaseContext(job_step_name, job_step_def.getStep().toString());
            er.addContext(phase_ctx);
        }

        // The job-level contexts are added after the step contexts, for step and job events alike.
        augmentWithProcessLogContextualData(er, scheduled_job_name);
    }

    private static void augmentWithProcessLogContextualData(AEventRecord er, String scheduled_job_name)
    {
        if (scheduled_job_name == null)
            return;

        // The record's ApplicationContext supplies the process identifier string; it is
        // dereferenced without a null check.
        ApplicationContext app_ctx = (ApplicationContext) er.getContext(ApplicationContext.class);

        // ------ wire up the process....
        ProcessContext process_ctx = new ProcessContext(app_ctx.toParameterString());
        er.addContext(process_ctx);

        // ------ wire up the process entity...
        ProcessEntityContext entity_ctx = new ProcessEntityContext(scheduled_job_name);
        // The scheduled job name becomes the process entity, so all events for one job share it.
        er.addContext(entity_ctx);
    }

    private AEventRecord getAppropriateProcessLogEventForJobStepOutcome(JobStepDefn job_step_def)
    {
        AEventRecord er = new SchedulerLogJobStepDetailOutputSuccess();

        // A null step gets the success event; only a step reporting isFailure gets the failure
        // event.
        if (job_step_def != null && job_step_def.isFailure())
            er = new SchedulerLogJobStepDetailOutputFailure();

        return er;
    }

    static void reportAction(String event, String scheduled_job, String job_step)
    {
        // The event parameters are the action text, the job name and the step text, which may be
        // null.
        AEventRecord er = new SchedulerActionEvent(new String[] { event, scheduled_job, job_step });
        EventRecorder.recordEvent(er);
    }

    static void reportAction(String event, ScheduledJobDefn scheduled_job, JobStepDefn job_step)
    {
        // With no step, the event carries "null" for both outputs and "unknown" as the step name.
        // The job definition must not be null, because its name is read unconditionally.
        String success_output = "null";
        String failure_output = "null";
        String job_name = "unknown";

        if (job_step != null)
        {
            success_output = job_step.getSuccessOutput();
            failure_output = job_step.getFailureOutput();
            job_name = job_step.getName();
        }

        // job_name holds the step's name, not the scheduled job's.
        AEventRecord er = new SchedulerActionEvent(new String[] { event, scheduled_job.getName(), job_name, success_output, failure_output });
        EventRecorder.recordEvent(er);
    }

    static void reportInstantiationError(String job_name, String message, Exception job_exception)
    {
        // Attaches the exception as context; the two-argument overload below records the same
        // event without one.
        SchedulerJobInstantiationError sjie = new SchedulerJobInstantiationError(new String[] { job_name, message });
        sjie.addContext(new ExceptionContext(job_exception));
        EventRecorder.recordEvent(sjie);
    }

    static void reportInstantiationError(String job_name, String message)
    {
        SchedulerJobInstantiationError sjie = new SchedulerJobInstantiationError(new String[] { job_name, message });
        EventRecorder.recordEvent(sjie);
    }

    /**
     * The parameter order here is job name, success output, failure output, step name;
     * notifyJobCompleted puts the failed step list last instead.
     */
    static void reportJobFailedExecution(ScheduledJobDefn scheduled_job, JobStepDefn job_step)
    {
        String success_output = "null";
        String failure_output = "null";
        String job_name = "unknown";

        if (job_step != null)
        {
            success_output = job_step.getSuccessOutput();
            failure_output = job_step.getFailureOutput();
            job_name = job_step.getName();
        }

        EventRecorder.recordEvent(new SchedulerJobFailedExecution(new String[] { scheduled_job.getName(), success_output, failure_output, job_name }));
    }

    static void reportJobMissedExecution(final String job_name, final Date time_stamp)
    {
        // A new formatter per call avoids sharing a SimpleDateFormat between threads. The text is
        // hours:minutes:seconds, the word "on", then year/month/day.
        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm:ss 'on' yyyy/MM/dd");
        String date_time = date_format.format(time_stamp);

        // The current engine thread count and trigger timeout are reported with the missed job,
        // boxed as Integers to fit the Object array.
        AEventRecord event = new SchedulerJobMissed(new Object[] { job_name, Integer.valueOf(QuartzEngineStrategy.getThreadCount()),
                Integer.valueOf(QuartzEngineStrategy.getTriggerTimeout()), date_time });

        EventRecorder.recordEvent(event);
    }

    /**
     * Run state for one execution of a scheduled job: the lifecycle code, a failure flag and the
     * steps completed so far.
     */
    static class State
    {

        /**
         * Holds one of the constants below; the monitor only ever sets RUNNING and FINISHED.
         */
        private int current_state = UNKNOWN;
        private boolean has_failures = false;
        private ArrayList job_steps = new ArrayList();
        private Timestamp start_time = null;

        /**
         * Stays -1 until setProcessRunId stores a run id.
         */
        private int process_run_id = -1;

        /**
         * UNKNOWN is -1, READY 0, RUNNING 1, FINISHED 2.
         */
        public static final int UNKNOWN = -1;
        public static final int READY = 0;
        public static final int RUNNING = 1;
        public static final int FINISHED = 2;

        public State(int state)
        {
            this(state, null);
        }

        public State(int state, Timestamp start_time)
        {
            current_state = state;
            this.start_time = start_time;
        }

        public int getState()
        {
            return current_state;
        }

        public void setState(int new_state)
        {
            current_state = new_state;
        }

        public Timestamp getStartTime()
        {
            return start_time;
        }

        public void setStartTime(Timestamp new_start_time)
        {
            start_time = new_start_time;
        }

        public ArrayList getJobSteps()
        {
            return job_steps;
        }

        public void addJobStep(JobStepDefn step)
        {
            // The flag only moves from false to true; one failed step keeps the job failed
            // whatever later steps do.
            has_failures = has_failures || step.isFailure();

            job_steps.add(step);
        }

        public void setJobFailed()
        {
            has_failures = true;
        }

        public boolean hasFailures()
        {
            return has_failures;
        }

        /**
         * Returns the 1-based positions of failed steps, comma-separated. For steps failed, ok,
         * failed: i=0 gives "1,", i=1 adds nothing, and i=2 is the last index so gives "1,3".
         */
        public String getFailedJobStepList()
        {
            String list = "";
            for (int i = 0; i < job_steps.size(); i++)
            {
                JobStepDefn step = (JobStepDefn) job_steps.get(i);
                if (step.isFailure())
                {
                    list = list + (i + 1);
                    if (i != job_steps.size() - 1)
                        list = list + ",";
                }
            }

            return list;
        }

        /**
         * Returns an int rather than a boolean because the value is passed straight to setInt for
         * the stored procedures.
         */
        public int IsCurrentlyRunning()
        {
            if (current_state == RUNNING)
                return 1;

            return 0;
        }

        /**
         * -1 while running, 1 when any failure was recorded, 0 otherwise; the running check comes
         * first, so a running job with failures still gives -1.
         */
        public int getLastRunResult()
        {
            if (current_state == RUNNING)
                return -1;
            else if (hasFailures())
                return 1;

            return 0;
        }

        // returns the process run id of the run
        public int getProcessRunId()
        {
            return process_run_id;
        }

        // the run id
        public void setProcessRunId(int process_run_id_p)
        {
            // Only this setter changes the run id; nothing in the monitor calls it.
            this.process_run_id = process_run_id_p;
        }

    } // end class

} // end class
