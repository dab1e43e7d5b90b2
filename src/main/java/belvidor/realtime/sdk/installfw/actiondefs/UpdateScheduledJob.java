/*
 * Updates the scheduled jobs whose names match a pattern. It first reads the matching names from
 * the scheduled_jobs table. Then, for each job, it enables or disables the job and/or sets its
 * display name through SchedulerHelper. Any failure on a job goes to the project's
 * reportException, and that job is redone while the answer is the retry ID. Each per-job helper
 * re-checks that the job exists, and if it doesn't, it logs and returns without raising an error.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

public class UpdateScheduledJob extends AAction {

	/**
	 * Job name pattern in raw form; '*' acts as a wildcard, and properties are expanded on each
	 * read through getName.
	 */
	private String name = null;

	/**
	 * Kept as text so it can hold a property reference, parsed by getEnabled; null leaves the
	 * job's enabled state untouched.
	 */
	private String enabled = null;

	private String display_name = null;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return replaceProperties(name);
	}

	public void setDisplayName(String name) {
		this.display_name = name;
	}

	public String getDisplayName() {
		return replaceProperties(display_name);
	}

	public void init() throws InstallException {
		if (name == null) {
			throw new AttributeNotSetException(this, "name");
		}

		// At least one kind of update must be set, otherwise the action would have nothing to
		// change.
		if ((enabled == null) && (display_name == null)) {
			throw new InstallException("Either the \"enabled\" or \""
					+ "display_name\" attribute" + "should be provided for "
					+ "component \"" + getElementName() + "\".",
					1);
		}
	}

	public void execute(IProgressMonitor monitor) throws InstallException {
		try {
			List<String> matching_jobs = getMatchingScheduledJob(getName());
			if (matching_jobs.isEmpty()) {
				getProject().log(this,
						"No matching jobs found for scheduled job \""
								+ getName() + "\".", 3);
			} else {
				// The sub-monitor is sized to the number of matched jobs.
				SubProgressMonitor sub_monitor = new SubProgressMonitor(
						monitor, matching_jobs.size());

				Iterator<String> matching_jobs_iter = matching_jobs.iterator();
				while (matching_jobs_iter.hasNext()) {
					String job_name = matching_jobs_iter.next();
					int user_response = -1;

					/*
					 * loop until the user wants to continue
					 */
					do {
						// Reset on every pass so that a successful attempt ends the loop; without
						// it, an earlier RETRY answer would repeat the job forever.
						user_response = -1;
						getProject().log(this,
								"Updating scheduled job \"" + job_name + "\"",
								3);
						try {
							/*
							 * enable/disable
							 */
							if (enabled != null) {
								if (getEnabled()) {
									enableScheduledJob(sub_monitor, job_name);

									getProject().log(
											this,
											"Successfully enabled scheduled job \""
													+ job_name + "\".",
											3);
								} else {
									disableScheduledJob(sub_monitor, job_name);

									getProject().log(
											this,
											"Successfully disabled scheduled job \""
													+ job_name + "\".",
											3);
								}
							}

							/*
							 * display name
							 */
							if ((getDisplayName() != null)) {
								updateDisplayName(sub_monitor, job_name,
										getDisplayName());

								getProject()
										.log(
												this,
												"Successfully updated the display name of scheduled job "
														+ "\""
														+ job_name
														+ "\" "
														+ "to "
														+ getDisplayName(),
												3);
							}
						} catch (InstallException e) {
							// reportException returns the user's choice: RETRY_ID redoes this same
							// job, and any other answer moves on to the next job.
							user_response = getProject().reportException(e);
						} catch (Exception e) {
							// Unexpected exceptions are wrapped with the job name so the report
							// says which job failed.
							user_response = getProject().reportException(
									new InstallException(this,
											"Unable to update scheduled job \""
													+ job_name + "\".",
											1, e));
						}
					} while (user_response == IDialogConstants.RETRY_ID);
				}

				/* everything went smoothly */
				sub_monitor.done();
			}
		} catch (SQLException e) {
			// A failure while reading the job list stops the whole action instead of prompting for
			// each job.
			throw new InstallException(
					"Unable to read scheduled jobs data from the database. "
							+ "Reason: " + e.getMessage(),
					1, e);
		}
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	/**
	 * Parses the expanded text; any value other than "true" (case-insensitive) gives false.
	 */
	public boolean getEnabled() {
		return Boolean.parseBoolean(replaceProperties(enabled));
	}

	protected List<String> getMatchingScheduledJob(String name)
			throws SQLException {
		List<String> job_names = new ArrayList<String>();

		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			cn = JdbcManager.getDefaultConnection();

			/* '*' in the job name acts as a wildcard */
			stmt = cn
					.prepareStatement("SELECT job_name FROM scheduled_jobs WHERE job_name LIKE ?");
			// Turns '*' into the SQL LIKE wildcard, e.g. "backup*" becomes "backup%" and matches
			// "backup_daily"; any '_' in the name is also a LIKE wildcard for one character.
			stmt.setString(1, name.replace('*', '%'));

			rs = stmt.executeQuery();

			while (rs.next()) {
				job_names.add(rs.getString(1));
			}

			// Commits the read before the finally block releases the connection, statement and
			// result set.
			JdbcManager.commit(cn);
		} catch (SQLException e) {
			throw new InstallException(
					"Unable to read scheduled jobs data from the database. "
							+ "Reason: " + e.getMessage(),
					1, e);
		} finally {
			/* clean up */
			JdbcManager.cleanup(cn, stmt, rs);
		}

		return job_names;
	}

	protected void disableScheduledJob(IProgressMonitor monitor, String name)
			throws InstallException {
		boolean job_exists = false;
		try {

			ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper
					.getInstance("realtime");

			/*
			 * Check if the scheduled job exists.
			 */
			job_exists = meta_data_helper
					.exists(
							"SELECT 1 FROM scheduled_jobs WHERE job_name=?",
							name);

			// A missing job is logged and skipped instead of failing, so no retry prompt is shown
			// for it.
			if (!job_exists) {
				/* Nothing to do */
				log(
						"Skipping disabling of scheduled job \""
								+ name + "\" as it does not exists.",
						3);
				return;
			}

			SchedulerHelper.getInstance(getProject())
					.disableScheduledJob(name);
		} catch (Exception e) {
			// Any failure, including one from the existence check, becomes an InstallException;
			// execute then reports it and may retry.
			throw new InstallException(this,
					"Unable to disable scheduled job \""
							+ name + "\".",
					1);
		}
	}

	protected void enableScheduledJob(IProgressMonitor monitor, String name)
			throws InstallException {
		boolean job_exists = false;
		try {

			ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper
					.getInstance("realtime");

			/*
			 * Check if the scheduled job exists.
			 */
			job_exists = meta_data_helper
					.exists(
							"SELECT 1 FROM scheduled_jobs WHERE job_name=?",
							name);

			if (!job_exists) {
				/* Nothing to do */
				log(
						"Skipping enabling of scheduled job \""
								+ name + "\" as it does not exists.",
						3);
				return;
			}

			SchedulerHelper.getInstance(getProject()).enableScheduledJob(name);
		} catch (Exception e) {
			throw new InstallException(this,
					"Unable to enable scheduled job \""
							+ name + "\".",
					1);
		}
	}

	/**
	 * display_name arrives already expanded from getDisplayName.
	 */
	protected void updateDisplayName(IProgressMonitor monitor, String name,
			String display_name) throws InstallException {
		boolean job_exists = false;
		try {

			ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper
					.getInstance("realtime");

			/*
			 * Check if the scheduled job exists.
			 */
			job_exists = meta_data_helper
					.exists(
							"SELECT 1 FROM scheduled_jobs WHERE job_name=?",
							name);

			if (!job_exists) {
				/* Nothing to do */
				log(
						"Skipping updating display name of scheduled job \""
								+ name + "\" as it does not exists.",
						3);
				return;
			}

			// Reached only after the job is confirmed to exist in scheduled_jobs.
			SchedulerHelper.getInstance(getProject()).updateDisplayName(name,
					display_name);
		} catch (Exception e) {
			throw new InstallException(this,
					"Unable to update display name of scheduled job \""
							+ "" + name + "\".",
					1, e);
		}
	}

}
