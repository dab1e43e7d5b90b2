package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.typedefs.ScheduledJob;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Pack;

public class UpgradeSqlAgentDownloadJob extends UpgradeSqlAgentJob
{
	// ///////////////////////////////////////////////////////////////////////
	// instance
	// ///////////////////////////////////////////////////////////////////////
	private Map<String, DownloadJobDetails>	download_job_details	= new Hashtable<String, DownloadJobDetails>(); // <scheduler_name,job_details>

	/**
	 * Initializes the action definition instance.
	 * 
	 */
	@Override
	public void init() throws InstallException
	{
		super.init();

		// Check job name sub-type.
		if (!getName().startsWith("Belvidor - Download - "))
		{
			throw new InstallException("The \"name\" attribute must start with \"Belvidor - Download - \".", 1);
		}
	}

	//--------------------------------------------------------------------------------------------
	@Override
	protected void upgradeSqlAgentJob(String job_id) throws Exception
	{
		if (job_id == null)
		{
			throw new InstallException("Unable to upgrade a scheduled job without a SQL Server Agent ID.", 1);
		}

		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList enabled_db_jobs = new ArrayList();

		SchedulerHelper helper = SchedulerHelper.getInstance(getProject());

		// Create a new scheduled job instance.
		try
		{

			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("select job_id,name,enabled,description from msdb.dbo.sysjobs where job_id = ? order by name");
			stmt.setString(1, job_id);
			rs = stmt.executeQuery();

			// Scheduled job details
			while (rs.next())
			{
				ScheduledJob scheduled_job = new ScheduledJob();

				// Previous values
				job_id = rs.getString(1);
				String old_name = rs.getString(2);
				
				//extract institution for ease of use
				String institution = old_name.substring(old_name.lastIndexOf(" - ") + 3);
				String upgraded_institution = institution;

				// Determine the new job/schedule names from the old job name.
				upgraded_institution = upgraded_institution.replace(" ", "");
				upgraded_institution = upgraded_institution.replace(".", "(dot)");
				upgraded_institution = upgraded_institution.replace("_", "");
				upgraded_institution = upgraded_institution.replace("-", "/");
				upgraded_institution = upgraded_institution.replace("&", "And");
				String upgraded_old_name = old_name.substring(0, old_name.lastIndexOf(" - ") + 3) + upgraded_institution;

				/*
				 * Display name determination - use <SCHEDULER DISPLAY NAME|UPGRADED OLD JOB NAME>
				 */
				String scheduler_display_name = getSchedulerDisplayName();
				if (scheduler_display_name == null)
				{
					// Set display name same as old name but upgraded.
					scheduled_job.setDisplayName(upgraded_old_name);
				}
				else
				{
					// Add prefix.
					scheduled_job.setDisplayName(helper.constructDownloadJobSchedulerDisplayName(scheduler_display_name, upgraded_institution));

				}

				// Job name determination - use <UPGRADED JOB NAME|SCHEDULER NAME>
				String scheduler_name = getSchedulerName();
				if (scheduler_name == null)
				{
					// The old name is passed through upgradeSqlAgentJobName twice: once for the
					// details key and again for the job name, so the two can differ if the upgrade
					// is not idempotent.
					scheduler_name = helper.upgradeSqlAgentJobName(old_name);
					// Upgrade the name for the job.
					scheduled_job.setName(helper.upgradeSqlAgentJobName(scheduler_name));
				}
				else
				{
					// The constructed name is both the scheduler job name and the key for the
					// download details, so both always match on this path.
					scheduler_name = helper.constructDownloadJobSchedulerName(scheduler_name, upgraded_institution);

					scheduled_job.setName(scheduler_name);

				}

				// Is the job enabled.
				boolean is_original_enabled = ((rs.getInt(3) == 1) ? true : false);

				// Get the enabled status from the attribute of the new scheduler
				// job element.
				String enabled = getEnabled();
				if (enabled == null)
				{
					// The enabled attribute was not specified, so enabled status (true/false)
					// will be carried over into scheduler job.
					scheduled_job.setEnabled(Boolean.toString(is_original_enabled));
				}
				else
				{
					// Interpret the entered enabled string to enable/disable the job when it is migrated.
					scheduled_job.setEnabled(Boolean.toString((enabled.equals("true") == true || enabled.equals("yes") == true)));
				}

				// Check if the original db job is enabled; if so, add it to an ArrayList.
				// The db job is disabled after it has been migrated (but only if it was enabled),
				// once all records have been read from the record set.
				if (is_original_enabled == true)
				{
					// Only jobs that were enabled are collected, so jobs that were already
					// disabled are never touched again.
					enabled_db_jobs.add(job_id);
				}

				// If the monitored value has been provided then use it.
				if (getMonitored() != null)
				{
					scheduled_job.setMonitored(getMonitored());
				}

				// DESCRIPTION
				StringBuffer description = new StringBuffer();
				// Use description from SqlAgent object if none was provided in the upgrade tasklet's definition
				if (getDescription() == null)
				{
					description.append(rs.getString(4));
				}
				else
				{
					description.append(getDescription());
				}
				// The trailing line separator lets upgradeSteps append upgrade notes on their own
				// lines.
				description.append(System.getProperty("line.separator"));

				// STEPS
				scheduled_job.setSteps(upgradeSteps(job_id, old_name, scheduler_name, institution, upgraded_institution, description));

				// SCHEDULES
				scheduled_job.setSchedules(upgradeSchedules(job_id));

				// JOB DESCRIPTION
				scheduled_job.setJobDescription(description.toString());

				scheduled_job.setUiPlugin("SCHEDULED JOB UI PLUG-IN:Realtime Loaders");

				// Create the scheduled job
				helper.createScheduledJob(scheduled_job);

				// The details were stored under this same scheduler_name by addDownloadDetailsToDb
				// during upgradeSteps; a job with no steps leaves no entry, and commitDetails is
				// then called on null, which lands in the catch below.
				DownloadJobDetails job_details = download_job_details.get(scheduler_name);
				try
				{
					job_details.commitDetails();
				}
				catch (Exception e)
				{
					String error = "Could not add the Belvidor download job \"" + old_name + "\" to the Realtime database.";

					// Attempt to roll-back the migrated (created) scheduled job.
					try
					{
						// The scheduler job was created before its download details were inserted,
						// so it is removed again when the insert fails, leaving neither record
						// behind.
						helper.deleteScheduledJob(scheduled_job.getName());
					}
					catch (Exception e2)
					{
						// The delete failure is reported with the insert failure set as its cause,
						// so both errors stay visible.
						throw new InstallException(error + " An unrecoverable error occurred while attempting " + "recovery action.", 1, e2.initCause(e));
					}

					throw new InstallException(error, 1, e);
				}

			}

			// Only reached when every job committed its details; an InstallException from the loop
			// bypasses this commit.
			JdbcManager.commit(cn);

		}
		catch (SQLException e)
		{
			// Only SQLException is wrapped here, and its original exception is not attached as the
			// cause.
			throw new InstallException("Unable to read source-job data from the database. Reason: " + e.getMessage(), 1);
		}
		finally
		{
			// Clean up database resources.
			JdbcManager.cleanup(cn, stmt, rs);
		}

		// Disable any db jobs that were enabled BEFORE migrating.
		for (int i = 0; i < enabled_db_jobs.size(); i++)
		{
			helper.disableSqlAgentScheduledJobById((String) enabled_db_jobs.get(i));
		}
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * This method extends the upgrade steps functionality
	 * 
	 * @param job_id
	 *            the SQL Server Agent job id
	 * @param name
	 *            the original job name
	 * @param scheduler_name
	 *            the scheduler job name
	 * @param institution
	 *            the original institution
	 * @param upgraded_institution
	 *            the upgraded institution
	 * @param description
	 *            the job description to append upgrade notes to
	 * @return List steps
	 * 
	 */
	protected List upgradeSteps(String job_id, String name, String scheduler_name, String institution, String upgraded_institution, StringBuffer description) throws InstallException,
			SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList steps = new ArrayList();

		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("select step_name, subsystem, command, on_fail_action, database_name from msdb.dbo.sysjobsteps where job_id = ?  order by step_id");
			stmt.setString(1, job_id);
			rs = stmt.executeQuery();

			// Step details
			while (rs.next())
			{
				ScheduledJob.Step step = new ScheduledJob.Step();

				// Old step details
				step.setName(rs.getString(1));
				String subsystem = rs.getString(2);
				if (subsystem.equalsIgnoreCase("tsql"))
				{
					ScheduledJob.Step.TypeAttribute type = new ScheduledJob.Step.TypeAttribute();
					type.setValue("sql");
					step.setType(type);
				}
				else if (subsystem.equalsIgnoreCase("cmdexec"))
				{
					ScheduledJob.Step.TypeAttribute type = new ScheduledJob.Step.TypeAttribute();
					type.setValue("os");
					step.setType(type);
				}
				else
				{
					throw new InstallException("Unable to upgrade SQL Agent Job \"" + name + "\". " + "Reason: The step \"" + step.getName() + "\" is an unsupported type (" + subsystem + ").",
							1);
				}
				String original_command = rs.getString(3);
				String new_command = original_command;

				// The command must use one of the download classes.
				if (!(original_command.contains(" belvidor.realtime.sdk.download.CopyApp ") || original_command.contains(" belvidor.realtime.sdk.download.FtpApp ")))
				{
					throw new InstallException("The commandline of the Belvidor download job \"" + name
							+ "\" must contain either \" belvidor.realtime.sdk.download.FtpApp \" or \" belvidor.realtime.sdk.download.CopyApp \".", 1);
				}

				String class_replacement = getReplacementClass(original_command);

				// Gather the command definition for the current step
				// then transform the command line(if transform exists)
				Iterator job_steps_iterator = getSqlAgentJobSteps();

				// if no steps are added to the task-let then skip transformation
				if (job_steps_iterator != null)
				{
					while (job_steps_iterator.hasNext())
					{
						// Get the current step from the iterator.
						SqlAgentJobStep sqlagent_step = (SqlAgentJobStep) job_steps_iterator.next();

						// Do we need to apply command transformation to this sql agent job step.
						Matcher m = sqlagent_step.getPatternMatcher(original_command);
						// A step with no pattern applies to every command. Each matching step
						// transforms the result of the previous one, so the edits of all matching
						// steps take effect.
						if (m == null || m.matches() == true)
						{
							// Apply the transformation.
							Iterator cmd_edits = sqlagent_step.getEdits();

							new_command = transformCommand(new_command, cmd_edits);
						}
					}
				}

				addDownloadDetailsToDb(name, scheduler_name, institution, upgraded_institution, original_command, new_command, class_replacement);

				// Strip down to just java executable ,download type class
				String[] new_command_args = Pack.splitParams(new_command);
				String java_executable = new_command_args[0];
				String java_class = new_command_args[1];

				new_command = java_executable + " " + java_class + " " + scheduler_name;

				step.setCommand(new_command);

				// This is true whenever the command was shortened, so an upgrade note is nearly
				// always added.
				if (!new_command.equals(original_command))
				{
					getProject().log(this,
							"Upgrading command for job step \"" + step.getName() + "\" to [" + new_command + "]", 3);

					// Add to description.
					description.append(System.getProperty("line.separator"));
					description.append("Upgrade Note: The command for step \"" + step.getName() + "\" has been changed from [" + original_command + "]");
					description.append(System.getProperty("line.separator"));
				}

				int failure_action = rs.getInt(4);

				// Only on_fail_action values 1 and 2 are mapped; any other value leaves the
				// failure action unset.
				if (failure_action == 1)
				{
					ScheduledJob.Step.FailureActionAttribute type = new ScheduledJob.Step.FailureActionAttribute();
					type.setValue("continue");
					step.setFailureAction(type);
				}
				else if (failure_action == 2)
				{
					ScheduledJob.Step.FailureActionAttribute type = new ScheduledJob.Step.FailureActionAttribute();
					type.setValue("abort");
					step.setFailureAction(type);
				}

				// Datasource.
				if (getDatasource() == null)
				{
					// Use datasource from SqlAgent object.
					String ds = rs.getString(5);
					// A null database name leaves the step without a datasource; names other than
					// the three listed pass through unchanged.
					if (ds != null)
					{
						if (ds.equals("belvidor"))
						{
							ds = "realtime";
						}
						else if (ds.equals("belvidor_postcard"))
						{
							ds = "postcard";
						}
						else if (ds.equals("belvidor_office"))
						{
							ds = "office";
						}

						step.setDatasource(ds);
					}

				}
				else
				{
					// Use datasource from TaskLet object.
					step.setDatasource(getDatasource());
				}

				steps.add(step);
			}

			JdbcManager.commit(cn);
		}
		catch (SQLException e)
		{
			throw new InstallException("Unable to read source-job data from the database while upgrading a step. " + "Reason: " + e.getMessage(), 1);
		}
		finally
		{
			// Clean up database resources.
			JdbcManager.cleanup(cn, stmt, rs);
		}

		return steps;
	}

	//--------------------------------------------------------------------------------------------
	protected void addDownloadDetailsToDb(String job_name, String scheduler_name, String institution, String upgraded_institution, String original_step_command, String new_step_command,
			String class_replacement) throws SQLException
	{
		String[] new_command_args = Pack.splitParams(new_step_command);
		ArrayList<String> new_command_args_list = new ArrayList<String>();
		for (String command_arg : new_command_args)
		{
			new_command_args_list.add(command_arg);
		}
		int class_index = -1;

		String remote_host = null;
		String username = null;
		String password = null;
		String remote_dir = null;
		String local_dir = null;
		String files = null;
		String download_type = null;
		String custom_command = null;

		// indexOf matches the whole token, so the edited class name must equal an argument of the
		// transformed command exactly; if it does not, class_index stays -1 and the first field is
		// read from argument 0, the java executable.
		class_index = new_command_args_list.indexOf(class_replacement);

		// FTPDOWNLOAD
		if (original_step_command.contains(" belvidor.realtime.sdk.download.FtpApp ") == true)
		{
			// Arguments after the class: remote host, username, password, remote dir, local dir, files...

			if (new_command_args.length < 8)
			{
				throw new InstallException("The commandline of the Belvidor FTP download job \"" + job_name + "\" must contain at least 8 arguments.", 1);
			}

			class_index++;
			remote_host = new_command_args[class_index];
			class_index++;
			username = new_command_args[class_index];
			class_index++;
			password = new_command_args[class_index];
			class_index++;
			remote_dir = new_command_args[class_index];
			class_index++;
			local_dir = removeInstitutionSubdir(new_command_args[class_index], institution);
			// The files entry starts at the argument after the local directory, and every later
			// argument is joined to it with single spaces.
			StringBuffer files_sb = new StringBuffer(new_command_args[++class_index]);

			class_index++;
			for (int i = class_index; i < new_command_args.length; i++)
			{
				files_sb.append(" ").append(new_command_args[i]);
			}

			files = files_sb.toString();
			download_type = "FTP";
		}
		// FILECOPYDOWNLOAD
		else if (original_step_command.contains(" belvidor.realtime.sdk.download.CopyApp ") == true)
		{
			// Arguments after the class: custom command, remote dir, local dir, files...

			if (new_command_args.length < 6)
			{
				throw new InstallException("The commandline of the Belvidor COPY download job \"" + job_name + "\" must contain at least 6 arguments.", 1);
			}

			// Copy jobs have no host or credentials; empty strings are stored instead of nulls.
			remote_host = "";
			username = "";
			password = "";
			class_index++;
			custom_command = new_command_args[class_index];
			class_index++;
			remote_dir = new_command_args[class_index];
			class_index++;
			local_dir = removeInstitutionSubdir(new_command_args[class_index], institution);
			StringBuffer files_sb = new StringBuffer(new_command_args[++class_index]);

			class_index++;
			for (int i = class_index; i < new_command_args.length; i++)
			{
				files_sb.append(" ").append(new_command_args[i]);
			}

			files = files_sb.toString();
			download_type = "COPY";
		}
		else
		{
			throw new InstallException("The commandline of the Belvidor download job \"" + job_name
					+ "\" must contain either \" belvidor.realtime.sdk.download.FtpApp \" or \" belvidor.realtime.sdk.download.CopyApp \".", 1);
		}

		// Keyed by scheduler name, so a second step of the same job overwrites the details of the
		// first and only the last step's details are inserted by commitDetails.
		download_job_details.put(scheduler_name, new DownloadJobDetails(scheduler_name, job_name, upgraded_institution, download_type, remote_dir, local_dir, remote_host, username, password, files));

	}

	//--------------------------------------------------------------------------------------------
	protected String determineJobType(String job_name)
	{
		// Derive the Belvidor job type from the job name.
		if (job_name.startsWith("Belvidor - Download - Currencies - Full - "))
		{
			return ("CURRENCIES_FULL");
		}
		else if (job_name.startsWith("Belvidor - Download - Hotcards - Full - "))
		{
			return ("HOTCARDS_FULL");
		}
		else if (job_name.startsWith("Belvidor - Download - Hotcards - Incremental - "))
		{
			return ("HOTCARDS_PARTIAL");
		}
		else
		{
			return (null);
		}
	}

	//--------------------------------------------------------------------------------------------
	protected String getReplacementClass(String original_command)
	{
		// Gather the command definitions and apply their edits to the download class name.
		Iterator job_steps_iterator = getSqlAgentJobSteps();
		String new_class = null;
		String old_class = null;
		if (original_command.contains(" belvidor.realtime.sdk.download.CopyApp "))
		{
			old_class = "belvidor.realtime.sdk.download.CopyApp";
		}
		else if (original_command.contains(" belvidor.realtime.sdk.download.FtpApp "))
		{
			old_class = "belvidor.realtime.sdk.download.FtpApp";
		}
		else
		{ // old class must be found.
			return null;
		}

		// Every edit of every step is tried against the old class name, and a later match
		// overwrites an earlier one. Each edit works on the original class name, so edits do not
		// chain.
		while (job_steps_iterator != null && job_steps_iterator.hasNext())
		{
			// Get the current step from the iterator.
			SqlAgentJobStep sqlagent_step = (SqlAgentJobStep) job_steps_iterator.next();

			Iterator cmd_edits = sqlagent_step.getEdits();

			while (cmd_edits.hasNext())
			{
				TransformCommand tc = (TransformCommand) cmd_edits.next();
				String r_exp = tc.getReplace();
				String w_exp = tc.getWith();
				// If the class name matches the regular expression, replace all matches
				Pattern pattern = Pattern.compile(r_exp);
				Matcher matcher = pattern.matcher(old_class);

				if (matcher.find())
				{
					new_class = matcher.replaceAll(w_exp);
				}

			}
		}

		// When no edit matches, the class name is left unchanged.
		if (new_class == null)
		{
			new_class = old_class;
		}

		return new_class;
	}

	//--------------------------------------------------------------------------------------------
	protected String removeInstitutionSubdir(String dir, String institution)
	{
		//remove the last directory if it is the institution directory
		int last_subdir_index = (dir.lastIndexOf("\\") + 1);
		String last_subdir = dir.substring(last_subdir_index);

		// The match ignores case and uses the raw institution, not the upgraded one. For
		// "C:\\dl\\MyBank" with "mybank", the result is "C:\\dl". A path equal to the institution
		// alone would make the substring end at -1 and throw.
		if (institution.equalsIgnoreCase(last_subdir))
		{
			return dir.substring(0, (last_subdir_index - 1));
		}
		return dir;
	}

	//--------------------------------------------------------------------------------------------
	protected class DownloadJobDetails
	{
		private String	scheduler_name;
		private String	job_name;
		private String	upgraded_institution;
		private String	download_type;
		private String	remote_dir;
		private String	local_dir;
		private String	remote_host;
		private String	username;
		private String	password;
		private String	files;

		public DownloadJobDetails(String scheduler_name, String job_name, String upgraded_institution, String download_type, String remote_dir, String local_dir, String remote_host,
				String username, String password, String files)
		{
			this.scheduler_name = scheduler_name;
			this.job_name = job_name;
			this.upgraded_institution = upgraded_institution;
			this.download_type = download_type;
			this.remote_dir = remote_dir;
			this.local_dir = local_dir;
			this.remote_host = remote_host;
			this.username = username;
			this.password = password;
			this.files = files;
		}

		//--------------------------------------------------------------------------------------------
		public void commitDetails() throws Exception, SQLException
		{
			Connection cn = null;
			PreparedStatement stmt = null;
			try
			{
				cn = JdbcManager.getDefaultConnection();
				stmt = cn
						.prepareStatement(
						"insert into tm_loaders_downloads(job_name,job_type,institution,download_type,remote_dir,local_dir,remote_host,username,password,files) VALUES(?,?,?,?,?,?,?,?,?,?)");

				stmt.setString(1, scheduler_name);
				stmt.setString(2, determineJobType(job_name));
				stmt.setString(3, upgraded_institution);
				stmt.setString(4, download_type);
				stmt.setString(5, remote_dir);
				stmt.setString(6, local_dir);
				stmt.setString(7, remote_host);
				stmt.setString(8, username);
				stmt.setString(9, password);
				stmt.setString(10, files);
				int row_count = stmt.executeUpdate();
				// Anything other than exactly one inserted row counts as failure, and the caller
				// then deletes the scheduled job.
				if (row_count != 1)
				{
					throw new Exception("The step details of the Belvidor download job \"" + job_name + "\" could not be added to the Realtime database.");
				}

				// Commits on this connection only after the row count was checked.
				JdbcManager.commit(cn, stmt);

			}
			catch (SQLException e)
			{
				throw e;
			}
			finally
			{
				JdbcManager.cleanup(cn, stmt);
			}
		}
	}
}
