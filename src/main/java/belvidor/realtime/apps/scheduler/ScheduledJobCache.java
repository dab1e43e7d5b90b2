/*
 * Keeps scheduled job definitions in an in-memory table that is backed by database stored
 * procedures, and stores each job in the database as XML that is rebuilt through fromXml. Adds and
 * deletes call an update or remove procedure, commit, and only then change the table. A single
 * load checks the table first and falls back to a lookup procedure, while the full load clears the
 * table and refills it. Whether the procedures take two extra audit arguments (username and user
 * type) is probed from procedure metadata at construction and again on each setDataSource, so the
 * call shape follows the current data source.
 */
package belvidor.realtime.apps.scheduler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcManager.DatabasePlatform;
import belvidor.realtime.sdk.util.CollectionRegistry;

public class ScheduledJobCache extends AScheduledJobCache
{
	/**
	 * Keyed by job name, which is taken from the definition itself. Hashtable synchronizes each
	 * single get, put, remove or clear, but not a sequence of them.
	 */
	private Hashtable<String, ScheduledJobDefn> job_cache = new Hashtable<String, ScheduledJobDefn>();

	/**
	 * When null, the connection, schema and platform all come from the JdbcManager defaults.
	 */
	private String data_source;

	/**
	 * username and user_type are sent only as the trailing audit arguments, and only when
	 * supports_auditing is set.
	 */
	private String username = "<unknown>";
	private int user_type;
	/**
	 * Fixes the arity of both calls: nine versus seven arguments for the update procedure, and
	 * three versus one for the remove procedure.
	 */
	private boolean supports_auditing = true;

	private
	final static String SCHEDULED_JOBS_UPD = "scheduled_jobs_upd";

	private
	final static String SCHEDULED_JOBS_REMOVE = "scheduled_jobs_remove";

	private
	final static String AUDIT_PARAM = "username";

	public ScheduledJobCache ()
	{
		// data_source is still null here, so this probe runs against the default connection.
		this.supports_auditing = this.supportsUserAuditing();

		belvidor.realtime.sdk.util.CollectionRegistry.getInstance().registerMap("ScheduledJobCache.job_cache", job_cache);
	}

	@Override
	public void addScheduledJob (ScheduledJobDefn scheduled_job)
	throws XSchedulerException
	{
		Connection cn = null;

		CallableStatement stmt = null;

		try
		{
			cn = this.getConnection();

			// With auditing the call text is "{call scheduled_jobs_upd(?,?,?,?,?,?,?,?,?)}";
			// without it, seven placeholders.
			stmt = cn.prepareCall (
				"{call " + SCHEDULED_JOBS_UPD + "(?,?,?,?,?,?,?" +
				(this.supports_auditing ? ",?,?)}" : ")}")
				);

			stmt.setString (
				1,
				scheduled_job.getName()
				);

			stmt.setString (
				2,
				scheduled_job.getDisplayName()
				);

			// Boolean flags are passed as 1 or 0 integers.
			stmt.setInt (
				3,
				scheduled_job.isEnabled() ? 1 : 0
				);

			stmt.setInt (
				4,
				scheduled_job.isMonitored() ? 1 : 0
				);

			stmt.setString (
				5,
				scheduled_job.getCustomJobRunner()
				);

			stmt.setString (
				6,
				scheduled_job.getUiPlugin()
				);

			// The whole definition travels as XML bound as a CLOB.
			stmt.setObject (
				7,
				scheduled_job.toXml(),
				java.sql.Types.CLOB
				);

			if (this.supports_auditing)
			{
				stmt.setString (
					8,
					this.username
					);

				stmt.setInt (
					9,
					this.user_type
					);
			}

			stmt.executeUpdate();

			JdbcManager.commit (cn, stmt);

			// The table is updated only after the commit succeeds, so a failure leaves it
			// unchanged and surfaces as an XSchedulerException.
			this.job_cache.put (
				scheduled_job.getName(),
				scheduled_job
				);
		}
		catch (Exception e)
		{
			throw new XSchedulerException (e);
		}
		finally
		{
			try
			{
				// An SQLException thrown while closing is rethrown here and takes the place of any
				// exception from the try block.
				JdbcManager.cleanup (cn, stmt);
			}
			catch (SQLException e)
			{
				throw new XSchedulerException (e);
			}
		}
	}

	@Override
	public void deleteScheduledJob (ScheduledJobDefn scheduled_job)
	throws XSchedulerException
	{
		Connection cn = null;

		CallableStatement stmt = null;

		String job_name = scheduled_job.getName();

		try
		{
			cn = this.getConnection();

			stmt = cn.prepareCall (
				"{call " + SCHEDULED_JOBS_REMOVE + "(?" +
				(this.supports_auditing ? ",?,?)}" : ")}")
				);

			stmt.setString (1, job_name);

			if (this.supports_auditing)
			{
				stmt.setString (2, this.username);
				stmt.setInt (3, this.user_type);
			}

			stmt.executeUpdate();

			JdbcManager.commit (cn, stmt);

			// The entry is dropped only after a successful commit.
			this.job_cache.remove (scheduled_job.getName());
		}
		catch (Exception e)
		{
			throw new XSchedulerException (e);
		}
		finally
		{
			try
			{
				JdbcManager.cleanup (cn, stmt);
			}
			catch (SQLException e)
			{
				throw new XSchedulerException (e);
			}
		}
	}

	public void flush ()
	{
		this.job_cache.clear();
	}

	public String getDataSource ()
	{
		return this.data_source;
	}

	public String getUsername ()
	{
		return (this.username);
	}

	public int getUserType ()
	{
		return (this.user_type);
	}

	public void setDataSource (String data_source)
	{
		this.data_source = data_source;
		this.supports_auditing = this.supportsUserAuditing();
	}

	public void setUsername (String username)
	{
		this.username = username;
	}

	public void setUserType (int user_type)
	{
		this.user_type = user_type;
	}

	@Override
	public void updateScheduledJob (ScheduledJobDefn scheduled_job)
	throws XSchedulerException
	{
		// An update goes through the same upsert procedure as an add.
		this.addScheduledJob (scheduled_job);
	}

	@Override
	public ScheduledJobDefn loadScheduledJob (String job_name)
	throws XSchedulerException
	{
		// A null name returns null without any database access.
		if (job_name == null)
			return (null);

		ScheduledJobDefn scheduled_job =
			this.job_cache.get (job_name);

		// A cache hit returns the stored instance itself and skips the database.
		if (scheduled_job != null)
			return (scheduled_job);

		CallableStatement stmt = null;

		Connection cn = null;

		try
		{
			if (job_name != null)
			{
				cn = this.getConnection();

				stmt = cn.prepareCall ("{call scheduled_jobs_get_job_data(?)}");

				stmt.setString (1, job_name);
			}

			ResultSet rs = stmt.executeQuery();

			// Only the first row is read. With no row, scheduled_job stays null and null is
			// returned, and the cache key is the name parsed from the XML.
			if (rs.next())
			{
				scheduled_job = new ScheduledJobDefn();

				scheduled_job.fromXml (rs.getString (1));

				this.job_cache.put (
					scheduled_job.getName(), scheduled_job);
			}

			JdbcManager.commit (cn, stmt);
		}
		catch (Exception e)
		{
			throw new XSchedulerException (e);
		}
		finally
		{
			try
			{
				JdbcManager.cleanup (cn, stmt);
			}
			catch (SQLException e)
			{
				throw new XSchedulerException (e);
			}
		}

		return (scheduled_job);
	}

	@Override
	public List<ScheduledJobDefn> loadScheduledJobs ()
	throws XSchedulerException
	{
		List<ScheduledJobDefn> scheduled_jobs = new ArrayList<ScheduledJobDefn>();

		CallableStatement stmt = null;

		Connection cn = null;

		try
		{
			cn = this.getConnection();

			stmt = cn.prepareCall ("{call scheduled_jobs_get_jobs_data}");

			ResultSet rs = stmt.executeQuery();

			// Cleared only after the query returns, so a failure opening or executing keeps the
			// old entries, while a failure while reading rows leaves them partly refilled.
			this.job_cache.clear();

			while (rs.next())
			{

				ScheduledJobDefn scheduled_job = new ScheduledJobDefn();

				scheduled_job.fromXml (rs.getString (1));

				this.job_cache.put (
					scheduled_job.getName(), scheduled_job);

				scheduled_jobs.add (scheduled_job);
			}

			JdbcManager.commit (cn, stmt);
		}
		catch (Exception e)
		{
			throw new XSchedulerException (e);
		}
		finally
		{
			try
			{
				JdbcManager.cleanup (cn, stmt);
			}
			catch (SQLException e)
			{
				throw new XSchedulerException (e);
			}
		}

		return (scheduled_jobs);
	}

	/**
	 * Uses the named data source when one is set, otherwise the default connection.
	 */
	private Connection getConnection()
	throws SQLException
	{
		Connection cn = null;

		if (this.data_source != null)
			cn = JdbcManager.getConnection (this.data_source);
		else
			cn = JdbcManager.getDefaultConnection();

		return cn;
	}

	private String getCurrentSchema()
	throws SQLException
	{
		if (this.data_source != null)
			return JdbcManager.getCurrentSchema (this.data_source);
		else
			return JdbcManager.getDefaultCurrentSchema();
	}

	private DatabasePlatform getDatabasePlatform()
	throws SQLException
	{
		if (this.data_source != null)
			return JdbcManager.getDatabasePlatform (this.data_source);
		else
			return JdbcManager.getDefaultDatabasePlatform();
	}

	private boolean supportsUserAuditing()
	{
		Connection cn = null;
		ResultSet rs = null;

		boolean supports_auditing = true;

		try
		{
			cn = this.getConnection();
			String current_schema = this.getCurrentSchema();
			DatabasePlatform database_platform = this.getDatabasePlatform();

			String proc_name = null;
			String param_name = null;

			// Spelling depends on the platform: SQL Server looks for "@username" on
			// scheduled_jobs_upd, and DB2 LUW for "V_USERNAME" on SCHEDULED_JOBS_UPD. For other
			// platforms both patterns are passed as null.
			if (database_platform.equals (DatabasePlatform.SQL_SERVER))
			{
				proc_name = SCHEDULED_JOBS_UPD;
				param_name = "@" + AUDIT_PARAM;
			}

			if (database_platform.equals (DatabasePlatform.DB2LUW))
			{
				proc_name =
					SCHEDULED_JOBS_UPD.toUpperCase();

				param_name =
					"V_" + AUDIT_PARAM.toUpperCase();
			}

			DatabaseMetaData metadata = cn.getMetaData();

			rs = metadata.getProcedureColumns (
				null, current_schema, proc_name, param_name);

			// Finding any matching parameter row means the audit arguments are accepted, and
			// finding none turns them off.
			if (!rs.next())
			{
				supports_auditing = false;
			}
		}
		catch (Exception e)
		{
			this.supports_auditing = true;
		}
		finally
		{
			try
			{
				JdbcManager.cleanup (cn, null, rs);
			}
			catch (SQLException e)
			{
			}
		}

		// Starts at true, so if the probe throws, the result stays true.
		return supports_auditing;
	}
}
