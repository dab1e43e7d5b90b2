package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ScheduledJob;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

public class UpgradeSqlAgentJob extends AAction {
    public String getDatasource() {
        return (replaceProperties(datasource));
    }

    public String getDescription() {
        return (replaceProperties(description));
    }

    public String getEnabled() {
        return (replaceProperties(enabled));
    }

    public String getMonitored() {
        return (replaceProperties(monitored));
    }

    public String getName() {
        return (replaceProperties(name));
    }

    public String getSchedulerDisplayName() {
        return (replaceProperties(scheduler_display_name));
    }

    public String getSchedulerName() {
        return (replaceProperties(scheduler_name));
    }

    /**
     * Returns null, not an empty iterator, when no steps were added.
     */
    public Iterator getSqlAgentJobSteps() {
        if (job_steps != null) {
            return (job_steps.iterator());
        } else {
            return (null);
        }
    }

    /**
     * sets the data source name to use.
     * 
     * @param datasource
     *            data source name
     */
    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    /**
     * sets the description to use for the job.
     * 
     * @param description
     *            job description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * sets whether the job in the scheduler should be enabled by default.
     * 
     * @param state
     *            new job state
     */
    public void setEnabled(String state) {
        enabled = state;
    }

    /**
     * sets whether the job in the scheduler should be monitored.
     * 
     * @param state
     *            action
     */
    public void setMonitored(String state) {
        monitored = state;
    }

    /**
     * sets the job to upgrade.
     * 
     * @param name
     *            job name
     * 
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setSchedulerDisplayName(String name) {
        this.scheduler_display_name = name;
    }

    public void setSchedulerName(String name) {
        this.scheduler_name = name;
    }

    /**
     * adds a job step that can be used for upgrading a SQL Server Agent job
     * into the scheduler Job. The steps are checked in the order received.
     * 
     * @param step
     *            job step to add
     */
    public void addSqlAgentJobStep(SqlAgentJobStep step) {
        // The list is created on first use, so a null list means no steps were ever added.
        if (job_steps == null) {
            job_steps = new ArrayList();
        }

        job_steps.add(step);
    }

    /**
     * initializes the action.
     * 
     * @exception InstallException
     *                class-configuration exception
     */
    @Override
    public void init() throws InstallException {
        // Only name is required; every other attribute falls back to the value in the SQL Agent
        // job.
        if (name == null) {
            throw (new AttributeNotSetException(this, "name"));
        }
    }

    /**
     * executes the action.
     * 
     * @param monitor
     *            progress-monitoring object
     * 
     * @exception InstallException
     *                the matching jobs could not be listed
     */
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        getProject().log(this, "Upgrading scheduled jobs that match this name: \"" 
                + getName() + "\"", 3);

        // This action logs progress through the project at levels 3 and 2.
        List job_ids = null;
        try {
            job_ids = SchedulerHelper.getInstance(getProject()).listMatchingSqlAgentJobs(getName());
        } catch (Exception e) {
            throw (new InstallException(this, "Unable to list upgradeable " + "scheduled jobs.", 1, e));
        }

        int successful = 0;
        for (int i = 0; i < job_ids.size(); i++) {
            String job_id = (String) job_ids.get(i);

            // action to take
            int user_response = -1;

            // The same job is retried for as long as reportException returns 8. Any other response
            // moves on to the next job, and that job is not counted as successful.
            do {
                // reset before each attempt
                user_response = -1;

                // process this row
                getProject().log(this, "Upgrading scheduled job \"" 
                        + getName() + "\"", 3);
                try {
                    upgradeSqlAgentJob(job_id);
                    getProject().log(this, "Successfully upgraded scheduled " 
                        + "job \"" + getName() + "\".", 3);
                    // This is counted once per job id, not per scheduler job created.
                    successful ++;
                } catch (InstallException e) {
                    user_response = getProject().reportException(e);
                } catch (Exception e) {
                    InstallException ie = new InstallException(this, "Unable " 
                        + "to upgrade scheduled job \"" + getName() + "\".",
                        1, e);
                    user_response = getProject().reportException(ie);
                } // catch
            } while (user_response == IDialogConstants.RETRY_ID);
        } // for

        if (job_ids.size() > 0) {
            getProject().log(this, "Sucessfully upgraded " + successful + 
                    " of " + job_ids.size() + " SQL Agent jobs", 3);
        } else {
            getProject().log(this, "No matching jobs found", 2);
        }
    }

    /**
     * Upgrades a SQL Server agent job into the scheduler
     * 
     * @param job_id
     *            the sql server agent id
     */
    protected void upgradeSqlAgentJob(String job_id) throws Exception {
        if (job_id == null) {
            throw (new InstallException("Unable to upgrade a scheduled job "
                    + "without a SQL Server Agent ID.", 1));
        } else {
            Connection cn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            ArrayList enabled_db_jobs = new ArrayList();
            int jobs_upgraded = 0;

            try {
                // get connection to database
                cn = JdbcManager.getDefaultConnection();
                // Each row returned for this id becomes one scheduler job. Since the query filters
                // on job_id, normally at most one row comes back.
                stmt = cn.prepareStatement("select job_id,name,enabled,"
                    + "description from msdb.dbo.sysjobs where job_id = ? order by name");
                stmt.setString(1, job_id);

                rs = stmt.executeQuery();
                while (rs.next()) {
                    ScheduledJob scheduled_job = new ScheduledJob();

                    // set job id (used to retrieve execution steps)
                    job_id = rs.getString(1);

                    // name and display name
                    String old_name = rs.getString(2);
                    String display_name = getSchedulerDisplayName() == null ? old_name : getSchedulerDisplayName();

                    scheduled_job.setDisplayName(display_name);
                    // When no scheduler name is configured, the name is derived from the SQL Agent
                    // name by the helper; a configured name is used as given.
                    String job_name = getSchedulerName() == null ? SchedulerHelper
                        .getInstance(getProject()).upgradeSqlAgentJobName(old_name) : getSchedulerName();
                    scheduled_job.setName(job_name);

                    // enabled
                    boolean is_original_enabled = rs.getInt(3) == 1;
                    if (getEnabled() == null) {
                        scheduled_job.setEnabled(Boolean.toString(is_original_enabled));
                    } else {
                        // The override matches "true" or "yes" exactly and case-sensitively, so
                        // "True", "1" or "on" all produce a disabled job.
                        scheduled_job.setEnabled(Boolean.toString(getEnabled().equals("true") || getEnabled().equals("yes")));
                    }

                    // Only jobs that were enabled in SQL Agent are disabled there afterwards; this
                    // is based on the source flag, not the override.
                    if (is_original_enabled) {
                        enabled_db_jobs.add(job_id);
                    }

                    // monitored
                    if (getMonitored() != null) {
                        scheduled_job.setMonitored(getMonitored());
                    }

                    // description
                    // (append a note about the modified parameters)
                    StringBuffer description = new StringBuffer();
                    if (getDescription() == null) {
                        description.append(rs.getString(4));
                    } else {
                        description.append(getDescription());
                    }
                    description.append(System.getProperty("line.separator"));

                    // steps
                    scheduled_job.setSteps(upgradeSteps(job_id, name, description));

                    // schedule
                    scheduled_job.setSchedules(upgradeSchedules(job_id));

                    // add the description last
                    scheduled_job.setJobDescription(description.toString());

                    // create the Job in the scheduler db
                    SchedulerHelper.getInstance(getProject()).createScheduledJob(scheduled_job);
                    jobs_upgraded ++;
                } // while

                // commit
                JdbcManager.commit(cn);
            } catch (SQLException e) {
                // Only the message is kept; the SQLException itself is not attached as a cause.
                throw (new InstallException("Unable to read source-job data " 
                        + "from the database. Reason: " + e.getMessage(), 
                        1));
            } finally {
                JdbcManager.cleanup(cn, stmt, rs);
            } // finally

            // disable jobs in the SQL Server Agent
            for (int i = 0; i < enabled_db_jobs.size(); i ++) {
                SchedulerHelper.getInstance(getProject()).disableSqlAgentScheduledJobById((String) enabled_db_jobs.get(i));
            } // for
        }
    }

    /**
     * upgrades SQL Server Agent job steps to the Scheduler job steps
     * 
     * @param job_id
     *            jobs id
     * @param name
     *            the name of job we are upgrading
     * @param description
     *            the string buffer to add notes for changes
     * @exception InstallException
     *                an exception has occurred
     */
    protected List upgradeSteps(String job_id, String name, 
            StringBuffer description) throws InstallException, SQLException {

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList steps = new ArrayList();
        try {
            // get all steps for this job
            // get connection and prepare statement
            cn = JdbcManager.getDefaultConnection();
            // Steps are read in step_id order so the scheduler job runs them in the same sequence
            // as in SQL Agent.
            stmt = cn.prepareStatement("select step_name, subsystem, "
                + "command, on_fail_action, database_name from msdb.dbo.sysjobsteps "
                + "where job_id = ?  order by step_id");

            stmt.setString(1, job_id);
            rs = stmt.executeQuery();
            boolean made_replacement = false;
            while (rs.next()) {
                ScheduledJob.Step step = new ScheduledJob.Step();

                // name
                step.setName(rs.getString(1));

                // type
                String subsystem = rs.getString(2);
                // Only T-SQL and CmdExec steps are converted. Any other subsystem aborts the whole
                // job's upgrade. A NULL subsystem would throw before reaching the else branch.
                if (subsystem.equalsIgnoreCase("tsql")) {
                    ScheduledJob.Step.TypeAttribute type = new ScheduledJob.Step.TypeAttribute();
                    type.setValue("sql");
                    step.setType(type);
                } else if (subsystem.equalsIgnoreCase("cmdexec")) {
                    ScheduledJob.Step.TypeAttribute type = new ScheduledJob.Step.TypeAttribute();
                    type.setValue("os");
                    step.setType(type);
                } else {
                    // Unsupported type
                    throw (new InstallException("Unable to upgrade SQL Agent " 
                            + "Job \"" + name + "\". Reason: The step \"" + 
                            step.getName() + "\" is an unsupported type (" + 
                            subsystem + ").", 1));
                }

                // command - apply all changes supplied
                String original_command = rs.getString(3);
                String new_command = original_command;
                // Every matching SqlAgentJobStep transforms the result of the previous one, so the
                // edits of all matching steps end up in new_command.
                if (job_steps != null) {
                    Iterator i = job_steps.iterator();
                    int step_count = 0;
                    while (i.hasNext()) {
                        SqlAgentJobStep sqlagent_step = (SqlAgentJobStep) i.next();

                        // if there is no discrimator, or if the pattern
                        // matches, we carry out the transformations.
                        Matcher m = sqlagent_step.getPatternMatcher(original_command);
                        // A step with no match pattern applies to every command. A pattern must
                        // match the whole command (matches(), not find()).
                        if (m == null || m.matches()) {
                            // match; apply the transforms
                            Iterator cmd_edits = sqlagent_step.getEdits();
                            new_command = transformCommand(new_command, cmd_edits);
                        }
                        step_count ++;
                    }
                }
                step.setCommand(new_command);

                // Note the change if necessary
                if (!new_command.equals(original_command)) {
                    getProject().log(this, "Upgrading command for job step \"" 
                            + step.getName() + "\" from [" + original_command 
                            + "] to [" + new_command + "]", 3);

                    // Note the change in the job's descripition
                    description.append(System.getProperty("line.separator"));
                    description.append("Upgrade Note: The command for step \"" 
                            + step.getName() + "\" has been changed from " 
                            + "[" + original_command + "]");
                    description.append(System.getProperty("line.separator"));
                    // This flag covers the whole job, so the warning below appears only when no
                    // step of the job changed.
                    made_replacement = true;
                }

                // on fail action (anything else keeps the default)
                int failure_action = rs.getInt(4);
                // Only on_fail_action 1 and 2 are mapped. Any other value leaves the step's
                // default failure action unchanged.
                if (failure_action == 1) {
                    ScheduledJob.Step.FailureActionAttribute type = new ScheduledJob.Step.FailureActionAttribute();
                    type.setValue("continue");
                    step.setFailureAction(type);
                } else if (failure_action == 2) {
                    ScheduledJob.Step.FailureActionAttribute type = new ScheduledJob.Step.FailureActionAttribute();
                    type.setValue("abort");
                    step.setFailureAction(type);
                }

                // step datasource
                if (getDatasource() == null) {
                    // use the Job datasource set in SQL Agent
                    String ds = rs.getString(5);
                    if (ds != null) {
                        // These three database names are renamed to scheduler data source names;
                        // any other name is passed through as is. A NULL database leaves the step
                        // without a data source.
                        if (ds.equals("belvidor")) {
                            ds = "realtime";
                        } else if (ds.equals("belvidor_postcard")) {
                            ds = "postcard";
                        } else if (ds.equals("belvidor_office")) {
                            ds = "office";
                        }

                        step.setDatasource(ds);
                    }
                } else {
                    // a different source was supplied by the installer
                    // user
                    step.setDatasource(getDatasource());
                }

                // add the step to the list
                steps.add(step);
            }

            // note if none of the substitutions were made for any of the steps
            if (!made_replacement) {
                getProject().log(this, "None of the expected replacements were made " 
                + "while upgrading the scheduled job \"" + name + "\"", 
                2);
            }

            // commit all (just-in-case)
            JdbcManager.commit(cn);
        } catch (SQLException e) {
            throw (new InstallException("Unable to read source-job data " 
                    + "from the database while upgrading a step. Reason: " 
                    + e.getMessage(), 1));
        } finally {
            // cleanup
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return (steps);
    }

    /**
     * upgrades SQL Server Agent schedules to the scheduler database scheduled
     * job schedules.
     * 
     * @param job_id
     *            job id
     * @exception InstallException
     *                an exception has occurred
     */
    protected List upgradeSchedules(String job_id) throws SQLException {
        // get all schedules for this job
        List schedules = null;

        // work out which version of SQL Server will be used for these jobs
        Connection cn = null;
        // -1 stays only if the metadata call fails, and in that case the exception is thrown
        // before it is used.
        int major_version = -1;
        try {
            cn = JdbcManager.getDefaultConnection();
            DatabaseMetaData metadata = cn.getMetaData();
            major_version = metadata.getDatabaseMajorVersion();
            // Only the version is read here; the connection is released before the schedule query
            // opens its own connection.
            JdbcManager.commit(cn);
        } catch (Exception e) {
            throw (new InstallException("Unable to read source-job data " 
                    + "from the database while upgrading a schedule. " 
                    + "Reason: " + e.getMessage(), 1));
        } finally {
            JdbcManager.cleanup(cn);
        }

        // other versions yield no schedules
        if (major_version == 8) {
            schedules = upgradeSql2000Schedules(job_id);
        } else if (major_version == 9) {
            schedules = upgradeSql2005Schedules(job_id);
        } else if (major_version >= 10) {
            // any version after 2005
            schedules = upgradeSqlGreaterThan2005Schedules(job_id);
        }

        return (schedules);
    }

    /**
     * upgrades schedules from a SQL Server 2000 database
     * 
     * @param job_id
     *            job id
     * @exception InstallException
     *                an exception has occurred
     */
    protected List upgradeSql2000Schedules(String job_id) throws SQLException {
        // get all schedules for this job
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList schedules = new ArrayList();

        try {
            // get connection and prepare statement
            cn = JdbcManager.getDefaultConnection();
            // Columns are read by position, so the order in this select list must match the
            // getString indexes below.
            stmt = cn.prepareStatement("select name,enabled,freq_type,"
                    + "freq_interval,freq_subday_type,freq_subday_interval,"
                    + "freq_relative_interval,freq_recurrence_factor,"
                    + "active_start_date,active_end_date,active_start_time,"
                    + "active_end_time from msdb.dbo.sysjobschedules where "
                    + "job_id = ? order by schedule_id");

            stmt.setString(1, job_id);
            rs = stmt.executeQuery();
            while (rs.next()) {
                ScheduledJob.Schedule schedule = new ScheduledJob.Schedule();

                // name
                schedule.setName(rs.getString(1));

                // is enabled
                int enabled = rs.getInt(2);
                if (enabled == 0) {
                    schedule.setEnabled("false");
                } else {
                    schedule.setEnabled("true");
                }

                // frequency type
                schedule.setFrequencyType(rs.getString(3));

                // frequency interval
                schedule.setFrequencyInterval(rs.getString(4));

                // frequency sub-day type
                schedule.setFrequencySubType(rs.getString(5));

                // frequency sub-day interval
                schedule.setFrequencySubInterval(rs.getString(6));

                // frequency relative interval
                schedule.setFrequencyRelativeInterval(rs.getString(7));

                // frequency recurrence factor
                schedule.setFrequencyRecurrenceFactor(rs.getString(8));

                // active start, end dates
                schedule.setActiveStartDate(schedule.formatSqlDate(rs.getString(9)));
                // Dates and times are passed to the Schedule's formatSqlDate/formatSqlTime as
                // strings exactly as SQL Server stores them.
                schedule.setActiveEndDate(schedule.formatSqlDate(rs.getString(10)));

                // active start, end times
                schedule.setActiveStartTime(schedule.formatSqlTime(rs.getString(11)));
                schedule.setActiveEndTime(schedule.formatSqlTime(rs.getString(12)));
                schedules.add(schedule);
            }

            // commit
            JdbcManager.commit(cn);
        } catch (Exception e) {
            throw (new InstallException("Unable to read source-job data " 
                    + "from the database while upgrading a schedule. Reason: " 
                    + e.getMessage(), 1));
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return (schedules);
    }

    /**
     * upgrades schedules from SQL Server 2005
     * 
     * @param job_id
     *            job id
     * @exception InstallException
     *                an exception has occurred
     */
    protected List upgradeSql2005Schedules(String job_id) throws SQLException {
        // get all schedules for this job
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        ArrayList schedules = new ArrayList();

        try {
            // get connection and prepare statement
            cn = JdbcManager.getDefaultConnection();
            // Later versions read schedules through the stored procedure instead of the table.
            // Only job_id is bound; the other four parameters are explicit NULLs.
            stmt = cn.prepareCall("{call msdb.dbo.sp_help_jobschedule(?,?,?,?,?)}");
            stmt.setString(1, job_id); // job_id
            stmt.setNull(2, Types.VARCHAR); // job_name
            stmt.setNull(3, Types.VARCHAR); // schedule_name
            stmt.setNull(4, Types.INTEGER); // schedule_id
            stmt.setNull(5, Types.BIT); // include_description
            rs = stmt.executeQuery();
            while (rs.next()) {
                ScheduledJob.Schedule schedule = new
                        ScheduledJob.Schedule();

                // name (column 1 is skipped)
                schedule.setName(rs.getString(2));

                // is enabled
                int enabled = rs.getInt(3);
                if (enabled == 0) {
                    schedule.setEnabled("false");
                } else {
                    schedule.setEnabled("true");
                }

                // frequency type
                schedule.setFrequencyType(rs.getString(4));

                // frequency interval
                schedule.setFrequencyInterval(rs.getString(5));

                // frequency sub-day type
                schedule.setFrequencySubType(rs.getString(6));

                // frequency sub-day interval
                schedule.setFrequencySubInterval(rs.getString(7));

                // frequency relative interval
                schedule.setFrequencyRelativeInterval(rs.getString(8));

                // frequency recurrence factor
                schedule.setFrequencyRecurrenceFactor(rs.getString(9));

                // active start, end dates
                schedule.setActiveStartDate(schedule.formatSqlDate(rs.getString(10)));
                schedule.setActiveEndDate(schedule.formatSqlDate(rs.getString(11)));

                // active start, end times
                schedule.setActiveStartTime(schedule.formatSqlTime(rs.getString(12)));
                schedule.setActiveEndTime(schedule.formatSqlTime(rs.getString(13)));
                schedules.add(schedule);
            }

            // commit
            JdbcManager.commit(cn);
        } catch (Exception e) {
            throw (new InstallException("Unable to read source-job data " 
                    + "from the database while upgrading a schedule. Reason: " 
                    + e.getMessage(), 1));
        } finally {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return (schedules);
    }

    /**
     * upgrades schedules for SQL Server versions > 2005
     * 
     * @param job_id
     *            the job id of the job to get schedules for
     * @exception InstallException
     *                an exception has occurred
     */
    protected List upgradeSqlGreaterThan2005Schedules(String job_id) throws SQLException {
        List schedules = null;
        // use 2005 statement
        schedules = upgradeSql2005Schedules(job_id);
        return (schedules);
    }

    /**
     * Transform the input command.
     * 
     * @param command
     *            command or string to transform
     * 
     * @param cmd_edits
     *            set of transformations to perform
     * 
     * @return transformed command
     */
    protected String transformCommand(String command, Iterator cmd_edits) throws InstallException {
        String cmd = command;
        // Edits are applied in the order they were added, each to the output of the previous one.
        // For example, a/b then b/c turns "a" into "c".
        while (cmd_edits.hasNext()) {
            // get the next transformation
            TransformCommand tc = (TransformCommand) cmd_edits.next();

            // build the regular expression
            String r_exp = tc.getReplace();
            String w_exp = tc.getWith();
            // A missing replacement deletes every match of the pattern.
            if (w_exp == null) {
                // if blank, pad with the empty string
                w_exp = "";
            }
            // The replace value is compiled as a regular expression, so literal metacharacters
            // must be escaped. A null replace value makes compile throw.
            Pattern pattern = Pattern.compile(r_exp);
            Matcher matcher = pattern.matcher(cmd);
            StringBuffer tf_cmd = new StringBuffer();

            while (matcher.find()) {
                // Through appendReplacement, the with value is treated as a replacement template:
                // "$1" refers to a group, and a literal "$" or "\" must be escaped with a
                // backslash.
                matcher.appendReplacement(tf_cmd, w_exp);
            }
            matcher.appendTail(tf_cmd);
            cmd = tf_cmd.toString();
        }

        return (cmd);
    }

    /**
     * datasource for the job
     */
    private String datasource = null;

    /**
     * description for the job
     */
    private String description = null;

    /**
     * whether or not the job in the scheduler should be enabled
     */
    private String enabled = null;

    /**
     * whether or not the job in the scheduler should be monitored
     */
    private String monitored = null;

    /**
     * name of the job in SQL Server Agent. This is the same as the name of the
     * job in the scheduler minus the product prefixes and suffixes.
     */
    private String name = null;

    /**
     * display name of the job when created in the scheduler
     */
    private String scheduler_display_name = null;

    /**
     * name of the job when created in the scheduler
     */
    private String scheduler_name = null;

    /**
     * commands for replacement
     */
    private ArrayList job_steps = null;

    /**
     * holds information on changes to make to a job migration from SQL Server
     * Agent
     */
    public static class SqlAgentJobStep extends AComponent {
        /**
         * adds a command replace object to the list
         * 
         * @param edit
         *            transformation to add
         */
        public void addTransformCommand(TransformCommand edit) 
            throws InstallException {
            if (edits == null) {
                edits = new ArrayList();
            }

            edits.add(edit);
        }

        /**
         * Gets an iterator for the edits
         */
        public Iterator getEdits() {
            Iterator i = null;

            if (edits == null) {
                // create a method iterator that returns nothing
                i = new Iterator() {
                    @Override
                    public boolean hasNext() {
                        return (false);
                    }

                    @Override
                    public Object next() {
                        throw (new NoSuchElementException());
                    }

                    @Override
                    public void remove() {
                        throw (new UnsupportedOperationException());
                    }
                };
            } else {
                i = edits.iterator();
            }

            return (i);
        }

        /**
         * Gets the pattern matcher
         */
        public Matcher getPatternMatcher(String input) {
            // Null means no pattern was set, which callers treat as matching every command.
            return (pattern == null ? null : pattern.matcher(input));
        }

        /**
         * sets the command pattern to match. If the whole command matches, we
         * carry out this step's transformations.
         */
        public void setMatchCommand(String match_exp) throws Exception {
            // DOTALL lets "." cross line breaks, so a pattern can match multi-line commands as a
            // whole.
            pattern = Pattern.compile(match_exp, Pattern.DOTALL);
        }

        /**
         * command to find
         */
        private Pattern pattern = null;

        /**
         * list of the edits to make to the command.
         * 
         */
        private ArrayList edits = null;
    }

    /**
     * holds information defining a transform step
     */
    public static class TransformCommand extends AComponent {
        /**
         * gets the value to replace
         * 
         * @return value to replace
         */
        public String getReplace() {
            return (this.replace);
        }

        /**
         * gets the substitute value
         * 
         * @return value that replaces
         */
        public String getWith() {
            return (this.with);
        }

        /**
         * sets the value to replace
         * 
         * @param replace
         *            value to replace
         */
        public void setReplace(String replace) {
            this.replace = replace;
        }

        /**
         * sets the value to replace with
         * 
         * @param with
         *            replacement value
         */
        public void setWith(String with) {
            this.with = with;
        }

        /**
         * gets a string representation of the object
         */
        @Override
        public String toString() {
            // This is for display only; the regex and replacement text are shown unescaped.
            return ("s/" + replace + "/" + with + "/");
        }

        /**
         * value to replace
         */
        private String replace;

        /**
         * replacement value
         */
        private String with;
    }
}
