/*
 * Keeps a registry of installed database objects and their numbered SQL steps, and replays those
 * steps to roll back or uninstall an application. getInstance caches one helper per datasource,
 * and each helper allows only one install, rollback or uninstall at a time. The inner handlers
 * claim the helper in their begin method and release it in the matching end method. Stored
 * rollback and uninstall SQL runs through executeSQLLines, which ignores missing objects on DROP
 * and, on DB2 LUW, reorganises pending tables and retries. Rollback statements that keep failing
 * are retried in rounds and may be deferred to parent applications, to be replayed during their
 * rollback.
 */
package belvidor.realtime.sdk.installfw.helpers;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.CheckConstraintStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ColumnStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.DataStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ForeignKeyStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.FunctionStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.IndexStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PartitionInfo;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrimaryKeyStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.PrivilegeStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ProcedureStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TableStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.TriggerStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.UniqueConstraintStrategy;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ViewStrategy;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.NullProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

public class DatabaseRegistryHelper {
	
	// the project the helper is for
	private Project project = null;

	/**
	 * Set by getInstance to the helper it is about to return for the requested datasource.
	 */
	private static DatabaseRegistryHelper dbr_helper = null;
	
	/**
	 * Maps each datasource name to its helper. It is created lazily on the first getInstance call,
	 * so a datasource keeps the same helper, with its operation state and handlers, for the life
	 * of the class.
	 */
	private static HashMap dbr_helper_map = null;
	
	// the datasource the helper will operate on
	private String datasource = null;

	// hold the operation for which this helper instance is being used
	private String operation = null;
			
	// hold the current state
	private String current_state = State.STATE_READY;

	// the install handler instance
	private InstallHandler install_handler = null;
	
	// the rollback handler instance
	private RollbackHandler rollback_handler = null;

	// the uninstall handler instance
	private UninstallHandler uninstall_handler = null;
	
	/**
	 * Registers an object of the given type and name through dbr_add_object, together with the two
	 * numbers passed for its rollback and uninstall. Each call opens its own connection and
	 * commits before returning, so the registration persists even if the caller fails afterwards.
	 */
	public void addObject(String type, String name, int rollback_stmt_num, int uninstall_stmt_num) 
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_add_object(?,?,?,?)}");

			stmt.setString(1, type);
			stmt.setString(2, name);
			stmt.setInt(3, rollback_stmt_num);
			stmt.setInt(4, uninstall_stmt_num);

			stmt.execute();
			JdbcManager.commit(cn, stmt);
		}
		finally 
		{
			JdbcManager.cleanup(cn, stmt);
		}
	}

	/**
	 * Asks dbr_get_next_stmt_number for the next statement number within step_num and reads it
	 * back from the INTEGER out parameter. With getNextStepNumber and addSQLFragment this records
	 * a step's SQL: take a step number, take a statement number in it, then store that statement's
	 * text as one or more fragments.
	 */
	public int addSQLStatement(int step_num)
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_get_next_stmt_number(?,?)}");

			// Parameter 1 is output and parameter 2 is input, matching the placeholder order in
			// the call string.
			stmt.registerOutParameter(1, java.sql.Types.INTEGER);
			stmt.setInt(2, step_num);

			stmt.execute();

			int stmt_num = stmt.getInt(1);
			JdbcManager.commit(cn);
			return stmt_num;
		}
		finally 
		{
			JdbcManager.cleanup(cn);
		}
	}

	/**
	 * Stores one piece of SQL text for statement stmt_num of step step_num. A statement can be
	 * stored over several calls; SQLStatement.getSQLFragments reads the pieces back, and the
	 * executors join them with line separators.
	 */
	public void addSQLFragment(int step_num, int stmt_num, String sql)
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_add_sql_fragment(?,?,?)}");

			stmt.setInt(1, step_num);
			stmt.setInt(2, stmt_num);
			stmt.setString(3, sql);

			stmt.execute();
			JdbcManager.commit(cn, stmt);
		}
		finally 
		{
			JdbcManager.cleanup(cn);
		}
	}

	/**
	 * Records that a rollback statement of the dependant application must be replayed when the
	 * parent application rolls back. handleExceptions calls this once per parent, and
	 * rollbackDependantObjects later reads these rows through getDependantRollbackObjects.
	 */
	public void addDependantRollbackObject(
		String parent_application_name, 
		String parent_instance_name,
		String dep_application_name, 
		String dep_instance_name,
		int rollback_step, 
		int statement_number
	) 
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_add_dep_rollback_object(?,?,?,?,?,?)}");

			stmt.setString(1, parent_application_name);
			stmt.setString(2, parent_instance_name);
			stmt.setString(3, dep_application_name);
			stmt.setString(4, dep_instance_name);
			// The procedure takes the statement number before the step number, the reverse of this
			// method's parameter order, so positions 5 and 6 must not be reordered to follow the
			// signature.
			stmt.setInt(5, statement_number);
			stmt.setInt(6, rollback_step);

			stmt.execute();
			JdbcManager.commit(cn, stmt);
		}
		finally 
		{
			JdbcManager.cleanup(cn);
		}
	}

	/**
	 * Deletes dependant rollback registrations for the given names, step and statement.
	 * rollbackDependantObjects passes null names after a replayed statement succeeds.
	 * handleExceptions passes this application's own names after moving a statement to its
	 * parents.
	 */
	public void removeDependantRollbackObjects(
		String application_name, 
		String instance_name,
		int rollback_step, 
		int statement_number
	) 
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		try {
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_rem_dep_rollback_objects(?,?,?,?)}");

			stmt.setString(1, application_name);
			stmt.setString(2, instance_name);
			// As in addDependantRollbackObject, the statement number is bound before the step
			// number.
			stmt.setInt(3, statement_number);
			stmt.setInt(4, rollback_step);

			stmt.execute();
			JdbcManager.commit(cn, stmt);
		} 
		finally
		{
			JdbcManager.cleanup(cn);
		}
	}

	/**
	 * Gets the numbers of the SQL statements registered in the database
	 * registry for a rollback/uninstall step.
	 *
	 * @param step - the rollback/uninstall step
	 * @return the statement numbers as strings
	 * @throws SQLException
	 */
	protected String[] getSQLStatements(int step)
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		ArrayList lst_statements = new ArrayList();
		String[] statements = null;

		try {
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_get_sql_statements(?)}");

			stmt.setInt(1, step);
			rs = stmt.executeQuery();

			while (rs.next()) 
			{
				// Numbers are turned into strings here and parsed back with Integer.parseInt in
				// ApplicationObject, so the two conversions must stay matched. A step with no rows
				// yields an empty array.
				String statement = Integer.toString(rs.getInt(1));
				lst_statements.add(statement);
			}

			JdbcManager.commit(cn, stmt, rs);
		}
		finally 
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
		
		statements = new String[lst_statements.size()];
		lst_statements.toArray(statements);

		return statements;
	}

	/**
	 * Wraps a single statement as a one-line array so it goes through the same joining and
	 * exception handling as multi-line statements.
	 */
	public void executeSQL(String statement) 
		throws SQLException 
	{
		String[] lines = new String[1];
		lines[0] = statement;
		executeSQLLines(lines);
	}
	
	/**
	 * Joins the lines into one SQL text, adding a line separator after every line including the
	 * last, and runs it with exception handling enabled. An empty array executes nothing; {"DROP
	 * TABLE T1"} becomes "DROP TABLE T1" followed by one separator.
	 */
	public void executeSQLLines(String[] statement)
		throws SQLException 
	{
		if (statement.length > 0) 
		{
			// line separator to break up the statement
			StringBuffer str_buf = new StringBuffer();

			for (int i = 0; i < statement.length; i++) 
			{
				str_buf.append(statement[i]);
				str_buf.append(getLineSeparator());
			}

			String sql = str_buf.toString();

			executeSQLLines(sql, true);
		}
	}

	/**
	 * Executes the specfied SQL.
	 * 
	 * @param sql - the SQL to execute
	 * @param handle_exceptions - Set to <code>true</code> if this method 
	 *                            should attempt to handle the exceptions. 
	 *                            Filter out specific types of exceptions 
	 *                            which can be safely ignored under certain 
	 *                            circumstances.
	 * @throws java.sql.SQLException if an unrecoverable exception is
	 *                               extracted.
	 */
	private void executeSQLLines(String sql, boolean handle_exceptions)
		throws SQLException 
	{
		Connection cn = null;
		Statement stmt = null;

		// The inner finally releases the connection before the outer catch runs, so the handlers
		// below retry on a fresh connection rather than the one that failed.
		try {

			// execute the statement and handle exceptions
			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.createStatement();

				stmt.execute(sql);
				JdbcManager.commit(cn, stmt);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt);
			}
		} 
		catch (SQLException e) 
		{
			// Retries pass false here, so a failure on a retried statement comes straight back to
			// handleInvalidTableStateException instead of starting another reorg cycle from inside
			// the retry.
			if (handle_exceptions)
			{
				handleSQLException(e, sql);
			}
			else 
			{
				throw e;
			}
		}
	}

	/**
	 * Sorts a failure using the datasource's SQLExceptionHandler. Missing-object errors and
	 * reorg-pending errors each get their own handler, and anything else is rethrown. Every
	 * exception leaving this method, including those the handlers rethrow, is first logged as not
	 * handled.
	 */
	private void handleSQLException(SQLException exception, String sql)
		throws SQLException 
	{
		getProject().log("Attempting to handle exception with message: " 
			+ exception.getMessage(), 3);

		try 
		{
			if (JdbcManager.getSQLExceptionHandler(datasource).isMissingObjectException(exception)) 
			{
				handleMissingObjectException(exception, sql);
			} 
			else 
			{
				if (JdbcManager.getSQLExceptionHandler(datasource).isTableReorgPendingException(exception)) 
				{
					handleInvalidTableStateException(exception, sql);
				} 
				else 
				{
					throw exception;
				}
			}
		} 
		catch (SQLException e) 
		{
			getProject().log("Exception could not be handled.", 3);
			throw e;
		}
	}

	/**
	 * A missing object is tolerated only for statements whose text, uppercased and trimmed, starts
	 * with DROP, so dropping something already gone succeeds. For example, " drop view v" is
	 * ignored, while an ALTER on a missing table is rethrown.
	 */
	private void handleMissingObjectException(SQLException exception, String sql)
		throws SQLException 
	{
		if (sql.toUpperCase().trim().startsWith("DROP")) 
		{
			getProject().log("Object does not exist for DROP statement. "
				+ "Ignoring missing object exception.", 2);
		} 
		else 
		{
			throw exception;
		}
	}

	/**
	 * On DB2 LUW only, reorganises every reorg-pending table in the current schema and runs the
	 * statement once more without handling. A second reorg-pending error is rethrown, while a
	 * different error goes back through handleSQLException, so a missing object on a DROP can
	 * still be ignored. Other platforms rethrow the original exception unchanged.
	 */
	private void handleInvalidTableStateException(SQLException exception, String sql)
		throws SQLException 
	{
		if (JdbcManager.getDatabasePlatform(datasource).equals(
			JdbcManager.DatabasePlatform.DB2LUW)) 
		{

			getProject().log("Exception appears to be as a result of a table requiring a reorg.", 
				3);

			reorgTables(datasource);

			try 
			{
				getProject().log("Attempting to retry previously failed statement: " + sql, 
					3);
				
				executeSQLLines(sql, false);
			} 
			catch (SQLException sql_ex) 
			{
				if (JdbcManager.getSQLExceptionHandler(datasource).isTableReorgPendingException(sql_ex)) 
				{
					getProject().log("Invalid table state exception occurred again when "
						+ "retrying statement.", 3);
					throw sql_ex;
				} 
				else 
				{
					getProject().log("New exception occurred when retrying statement. New " 
						+ "exception has message: " + sql_ex.getMessage() + ". " 
						+ "Attempting to handle new exception.", 3);
					
					// If this call returns normally, the new error was tolerated, and execution
					// falls through to the success log below.
					handleSQLException(sql_ex, sql);
				}
			}

			getProject().log("Statement successfully retried.", 3);
		} 
		else 
		{
			throw exception;
		}
	}
	
	/**
	 * Takes a list of SQL statements in which each statement is represented by a list of
	 * lines.
	 *
	 * @param statements - a <code>java.util.List</code> containing the statements to execute
	 *                     represented as a <code>java.lang.String[]</code>
	 * @throws java.sql.SQLException
	 */
	public void executeSQLStatements(List statements)
		throws SQLException 
	{
		// All statements run first on the one connection opened below, and the commits follow
		// afterwards, one JdbcManager.commit per executed statement. An exception from any
		// statement skips the commits and goes to cleanup, with no missing-object or reorg
		// handling on this path.
		ArrayList uncommitted = new ArrayList();

		Iterator stmt_iter = statements.iterator();
		Connection cn = null;
		Statement stmt = null;

		try 
		{
			cn = JdbcManager.getConnection(datasource);

			while (stmt_iter.hasNext()) 
			{
				// Each list element must be a String[] of lines; any other element type makes this
				// cast throw ClassCastException.
				String[] statement = (String[]) stmt_iter.next();

				// An empty line array is skipped and creates no Statement.
				if (statement.length > 0) 
				{
					// line separator to break up the statement
					StringBuffer str_buf = new StringBuffer();

					for (int i = 0; i < statement.length; i++) 
					{
						str_buf.append(statement[i]);
						str_buf.append(getLineSeparator());
					}

					stmt = cn.createStatement();
					stmt.execute(str_buf.toString());
					uncommitted.add(stmt);
				}
			}

			Iterator uncommitted_iter = uncommitted.iterator();

			while (uncommitted_iter.hasNext()) 
			{
				Statement uncommitted_stmt = (Statement) uncommitted_iter.next();
				JdbcManager.commit(cn, uncommitted_stmt);
			}
		}
		finally { JdbcManager.cleanup(cn, stmt); }
	}
	
	/**
	 * Gets the list of rollback objects registered to this application which 
	 * must now be retried because a parent application has started a rollback
	 * operation.
	 * 
	 * @param application_name
	 * @param instance_name
	 * @return
	 * @throws SQLException 
	 */
	public List getDependantRollbackObjects(String application_name, String instance_name)
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		List rollback_stmts = new ArrayList();
		
		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_get_dep_rollback_objects(?,?)}");
			
			// A null name is bound as a VARCHAR SQL NULL rather than through setString, leaving
			// the meaning of a null filter to the procedure.
			if (application_name == null)
			{
				stmt.setNull(1, java.sql.Types.VARCHAR);
			}
			else
			{
				stmt.setString(1, application_name);
			}
				
			if (instance_name == null)
			{
				stmt.setNull(2, java.sql.Types.VARCHAR);
			}
			else
			{
				stmt.setString(2, instance_name);
			}
			
			rs = stmt.executeQuery();
			
			while (rs.next()) 
			{
				// Columns come back as dependant application, dependant instance, statement
				// number, then step number. The DependantObject constructor takes the step before
				// the statement, hence the swap in the arguments below.
				String dep_application_name = rs.getString(1);
				String dep_instance_name = rs.getString(2);
				int rollback_stmt = rs.getInt(3);
				int rollback_step = rs.getInt(4);
				
				// Each object carries the names passed in, not values from the row, so a null
				// argument stays null in every returned object.
				rollback_stmts.add(new DependantObject(
					application_name,
					instance_name,
					dep_application_name,
					dep_instance_name,
					rollback_step,
					rollback_stmt					
				));
			}
			
			JdbcManager.commit(cn, stmt);
		}
		finally
		{
			JdbcManager.cleanup(cn);
		}
		
		return rollback_stmts;
	}

	/**
	 * Returns the handler kept by getInstallHandler(String, String, String), but only while an
	 * install begun by beginInstall is unfinished; otherwise it throws InstallException.
	 */
	public InstallHandler getInstallHandler()
	{
		if (!isInstallInProgress())
		{
			throw new InstallException(
				"There is currently no active installation in progress. A "
				+ "\"begininstall\" action must be executed before attempting "
				+ "to perform database registry install actions.", 1);
		}
		
		return install_handler;
	}
	
	/**
	 * Builds a candidate handler on every call, which normalises the version each time. The
	 * existing handler is kept when application, instance and version all match, so its lazily
	 * created strategies survive repeated calls. A change in any of the three replaces the handler
	 * and drops its strategies.
	 */
	public InstallHandler getInstallHandler(String application_name, 
		String instance_name, String version)
	{
		InstallHandler new_handler = new InstallHandler(getProject(), application_name, 
			instance_name, version);
			
		if ((install_handler == null) || (!install_handler.equals(new_handler)))
		{
			install_handler = new_handler;
		}
		
		return install_handler;
	}
	
	/**
	 * Gets the database registry helper instance for a datasource.
	 *
	 * @param datasource - The datasource the helper instance will operate on.
	 */
	public static DatabaseRegistryHelper getInstance(String datasource) 
	{
		if (dbr_helper_map == null)
		{
			dbr_helper_map = new HashMap();
		}
		
		// Lookup is by the exact datasource string, so names differing only in case get separate
		// helpers with separate operation state.
		dbr_helper = (DatabaseRegistryHelper) dbr_helper_map.get(datasource);
		
		if (dbr_helper == null) 
		{
			dbr_helper = new DatabaseRegistryHelper(datasource);
			dbr_helper_map.put(datasource, dbr_helper);
		}

		return dbr_helper;
	}
	
	/**
	 * Obtains a fresh step number from dbr_get_next_step_number through its single INTEGER out
	 * parameter. It is the first call when recording a new step, before addSQLStatement numbers
	 * the statements within it.
	 */
	public int getNextStepNumber()
		throws SQLException 
	{
		Connection cn = null;
		CallableStatement stmt = null;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareCall("{call dbr_get_next_step_number(?)}");

			stmt.registerOutParameter(1, java.sql.Types.INTEGER);

			stmt.execute();

			int step_num = stmt.getInt(1);
			JdbcManager.commit(cn);
			return step_num;
		}
		finally
		{
			JdbcManager.cleanup(cn);
		}
	}

	/**
	 * The logging and exception reporting in this class call this without a null check, so
	 * setProject must run before any operation that can log.
	 */
	public Project getProject()
	{
		return project;
	}

	/**
	 * Like getInstallHandler(), returns the cached rollback handler only while a rollback begun by
	 * beginRollback is open.
	 */
	public RollbackHandler getRollbackHandler()
	{
		if (!isRollbackInProgress())
		{
			throw new InstallException(
				"There is currently no active rollback in progress. A "
				+ "\"beginrollback\" action must be executed before attempting "
				+ "to perform database registry rollback.", 1);
		}
		
		return rollback_handler;
	}
	
	/**
	 * Same caching rule as for install handlers: the handler, with its loaded object list and
	 * deferred failures, is kept across calls with the same application, instance and version.
	 */
	public RollbackHandler getRollbackHandler(String application_name, 
		String instance_name, String version)
	{
		RollbackHandler new_handler = new RollbackHandler(getProject(), application_name, 
			instance_name, version);
			
		if ((rollback_handler == null) || (!rollback_handler.equals(new_handler)))
		{
			rollback_handler = new_handler;
		}
		
		return rollback_handler;
	}
	
	/**
	 * Keeps the existing uninstall handler when application and instance match, otherwise replaces
	 * it; version plays no part here.
	 */
	public UninstallHandler getUninstallHandler(String application_name, 
		String instance_name)
	{
		UninstallHandler new_handler = new UninstallHandler(getProject(), 
			application_name, instance_name);
			
		if ((uninstall_handler == null) || (!uninstall_handler.equals(new_handler)))
		{
			uninstall_handler = new_handler;
		}
		
		return uninstall_handler;
	}
	
	/**
	 * Checks the application and instance of the cached install handler, so
	 * getInstallHandler(String, String, String) must have been called first. The result is true as
	 * soon as one ACTIVE row exists in dbr_application_versions.
	 */
	public boolean hasActiveRevisions()
		throws SQLException 
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean has_active = false;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareStatement(
				"SELECT 1 "
				+"FROM dbr_application_versions "
				+"WHERE application = ? "
				+"AND instance_name = ? "
				+"AND state = 'ACTIVE'"
			);
			
			stmt.setString(1, install_handler.getApplicationName());
			stmt.setString(2, install_handler.getInstanceName());
			
			rs = stmt.executeQuery();
			has_active = rs.next();
			
			JdbcManager.commit(cn, stmt);
		}
		finally 
		{
			JdbcManager.cleanup(cn, stmt);
		}
		
		return has_active;
	}
	
	/**
	 * Same ACTIVE-row check for explicit names. mustRegisterWithParent calls it with a parent
	 * application's name as both application and instance.
	 */
	public boolean hasActiveRevisions(String application_name, String instance_name)
		throws SQLException 
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean has_active = false;

		try 
		{
			cn = JdbcManager.getConnection(datasource);
			stmt = cn.prepareStatement(
				"SELECT 1 "
				+"FROM dbr_application_versions "
				+"WHERE application = ? "
				+"AND instance_name = ? "
				+"AND state = 'ACTIVE'"
			);
			
			stmt.setString(1, application_name);
			stmt.setString(2, instance_name);
			
			rs = stmt.executeQuery();
			has_active = rs.next();
			
			JdbcManager.commit(cn, stmt);
		}
		finally 
		{
			JdbcManager.cleanup(cn, stmt);
		}
		
		return has_active;
	}
	
	public void setProject(Project project)
	{
		this.project = project;
	}
	
	/**
	 * Protected, so helpers are created through getInstance, by subclasses or from this package. A
	 * new helper starts in the READY state with no operation recorded.
	 */
	protected DatabaseRegistryHelper(String datasource)
	{
		this.datasource = datasource;
	}
	
	protected String getCurrentOperation()
	{
		return operation;
	}
	
	/**
	 * This separator is appended after every SQL line when statements are joined. It comes from
	 * the running JVM, so stored fragments are rejoined with the separator of the machine doing
	 * the rollback or uninstall.
	 */
	protected String getLineSeparator()
	{
		return System.lineSeparator();
	}
	
	/**
	 * Claims the helper for one operation. It throws InstallException if any operation is already
	 * BUSY; otherwise it records the operation name and sets the state to BUSY. The begin methods
	 * of the three handlers call this before their database work.
	 */
	protected void initializeOperation(String operation)
	{		
		if (isOperationInProgress())
		{
			// an operation is currently in progress
			throw new InstallException("Attempted to perform a \"" + operation + "\"" 
				+ "operation while a previous \"" + getCurrentOperation() + "\" " 
				+ "is unfinished.", 1);
		}
			
		this.operation = operation;
		this.current_state = State.STATE_BUSY;
	}
	
	/**
	 * An install is in progress only while the state is BUSY and the recorded name equals INSTALL,
	 * ignoring case; the rollback and uninstall checks below follow the same rule.
	 */
	protected boolean isInstallInProgress()
	{
		return isOperationInProgress() && 
			getCurrentOperation().equalsIgnoreCase(Operation.OPERATION_INSTALL);
	}
	
	protected boolean isOperationInProgress()
	{
		return current_state.equals(State.STATE_BUSY);
	}
	
	protected boolean isRollbackInProgress()
	{
		return isOperationInProgress() && 
			getCurrentOperation().equalsIgnoreCase(Operation.OPERATION_ROLLBACK);
	}
	
	protected boolean isUninstallInProgress()
	{
		return isOperationInProgress() && 
			getCurrentOperation().equalsIgnoreCase(Operation.OPERATION_UNINSTALL);
	}
	
	/**
	 * Releases the helper only when the recorded operation matches the one being finished,
	 * ignoring case. Finishing a different or absent operation, for example endRollback during an
	 * install, throws InstallException and leaves the state unchanged.
	 */
	protected void finalizeOperation(String operation)
	{
		if (getCurrentOperation() == null || !getCurrentOperation().equalsIgnoreCase(operation))
		{
			throw new InstallException("Attempted to finalize a previous " + operation.toLowerCase() 
				+ " operation while no " + operation.toLowerCase() + " operation is in progress.",
				1);
		}
			
		this.operation = null;
		this.current_state = State.STATE_READY;
	}
	
	/** 
	 * Returns a normalized representation of application versions. The version
	 * string is further parsed and padded in all its constituents in order to
	 * provide for more uniform representation and comparison of versions.
	 *
	 * The normalized version will be a dot-separated string in the following 
	 * format:
	 *
	 * <major>.<minor>.<sp (2-digit)>.<patch (3-digit)>
	 *
	 * @param version an application version
	 * @return a normalized representation of <code>version</code>
	 */
	protected String normalizeVersion(String version)
	{
		String major_version = null;
		String minor_version = null;
		String servicepack_version = null;
		String patch_version = null;

		ApplicationHelper app_helper = ApplicationHelper.getInstance();

		// get all the applicable parts of the version number
		major_version = app_helper.getMajorVersion(version);
		minor_version = app_helper.getMinorVersion(version);
		servicepack_version = padString(
			app_helper.getServicePackVersion(version), 2, '0', false);

		patch_version = padString(
			app_helper.getPatchVersion(version), 3, '0', false);

		// return the normalized version structure as a dot-separated string
		return major_version + "." + minor_version + "." 
			+ servicepack_version + "." + patch_version;
	}
	
	/**
	 * Pads the characters of a string.
	 *
	 * @param str the string to pad
	 * @param length the length to which to pad
	 * @param pad_chr the character with which to pad
	 * @param left_justify <code>true</code> if the pad character should be applied to the
	 *                     right of the string; <code>false</code> if applied to the left.
	 * @return the padded <code>String</code>.
	 */
	protected String padString(String str, int length, char pad_chr, boolean left_justify) 
	{
		// A string already at or beyond the requested length comes back unchanged, never
		// truncated.
		StringBuilder sb = new StringBuilder();

		// copy the original chars into a buffer
		for (int i = 0; i < str.length(); i++)
		{
			sb.append(str.charAt(i));
		}

		// pad the string up to the specified length
		while (sb.length() < length) 
		{
			// True appends pad characters at the end and false inserts them at index 0, so
			// padString("7", 3, '0', false) gives "007".
			if (left_justify)
			{
				sb.append(pad_chr);
			}
			else
			{
				sb.insert(0, pad_chr);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Runs REORG TABLE through SYSPROC.ADMIN_CMD for each table that getReorgPendingTables
	 * reports, opening and releasing a connection per table. A failure on one table propagates at
	 * once and leaves the remaining tables unprocessed. On platforms other than DB2 LUW it does
	 * nothing.
	 */
	private void reorgTables(String datasource_name)
		throws SQLException 
	{
		if (JdbcManager.getDatabasePlatform(datasource_name).equals(
			JdbcManager.DatabasePlatform.DB2LUW)) 
		{

			Connection cn = null;
			CallableStatement stmt = null;

			ArrayList<String> reorg_pending = getReorgPendingTables(datasource_name);

			for (String table : reorg_pending) 
			{
				try 
				{
					getProject().log("Attempting to reorg table: " + table, 
						3);

					cn = JdbcManager.getConnection(datasource_name);
					stmt = cn.prepareCall("{call SYSPROC.ADMIN_CMD(?)}");
					// Only the bare table name is placed in the command, with no schema prefix.
					stmt.setString(1, "REORG TABLE " + table);

					stmt.execute();
					JdbcManager.commit(cn, stmt);

					getProject().log("Reorg successful for table: " + table, 
						3);
				}
				finally 
				{
					JdbcManager.cleanup(cn, stmt);
				}
			}
		}
	}
	
	/**
	 * Lists reorg-pending tables from SYSIBMADM.ADMINTABINFO, limited to the connection's current
	 * schema, and returns only their TABNAME values. Other platforms get an empty list without any
	 * query.
	 */
	private ArrayList<String> getReorgPendingTables(String datasource_name)
		throws SQLException 
	{
		ArrayList<String> table_list = new ArrayList<String>();

		if (JdbcManager.getDatabasePlatform(datasource_name).equals(
			JdbcManager.DatabasePlatform.DB2LUW)) 
		{

			getProject().log("Attempting to fetch all tables that are pending reorg operations "
				+ "for datasource \"" + datasource_name + "\".", 3);

			Connection cn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try 
			{
				cn = JdbcManager.getConnection(datasource_name);
				stmt = cn.createStatement();
				rs = stmt.executeQuery(
					"SELECT TABNAME,TABSCHEMA FROM SYSIBMADM.ADMINTABINFO "
					+"WHERE REORG_PENDING='Y' AND TABSCHEMA=CURRENT SCHEMA");

				while (rs.next()) 
				{
					table_list.add(rs.getString(1));
				}

				JdbcManager.commit(cn, stmt, rs);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}

		return table_list;
	}	
	
	/**
	 * Holds one install's application, instance and version, plus the release type the constructor
	 * derives from the version. A strategy object for each kind of database object is created on
	 * first request and reused for the life of the handler.
	 */
	public class InstallHandler
	{
		private Project project = null;
		private String application_name = null;
		private String instance_name = null;
		private String version = null;
		/**
		 * Release type sent to dbr_begin_install: MAJOR, MINOR, SP or PATCH, fixed at
		 * construction.
		 */
		private String type = null;

		private TableStrategy table_strategy = null;
		private ColumnStrategy column_strategy = null;
		private ProcedureStrategy procedure_strategy = null;
		private FunctionStrategy function_strategy = null;
		private TriggerStrategy trigger_strategy = null;
		private PrimaryKeyStrategy pk_strategy = null;
		private ForeignKeyStrategy fk_strategy = null;
		private UniqueConstraintStrategy uq_strategy = null;
		private CheckConstraintStrategy ck_strategy = null;
		private IndexStrategy ix_strategy = null;
		private ViewStrategy view_strategy = null;
		private PrivilegeStrategy privilege_strategy = null;
		private DataStrategy data_strategy = null;
		
		public InstallHandler(Project project, String application_name,
			String instance_name, String version)
		{
			this.project = project;
			this.application_name = application_name;
			this.instance_name = instance_name;
			this.version = version;
			
			String normalized_version = DatabaseRegistryHelper.this.normalizeVersion(version);
			
			Pattern major_version_pattern;
			Pattern minor_version_pattern;
			Pattern servicepack_pattern;
			
			major_version_pattern = Pattern.compile(""
				+".\\."				// major version number
				+"0\\."				// minor version number (must be zero)
				+"00\\."			// servicepack version number (must be zero)
				+"000"				// patch number (must be zero)
			);
			
			minor_version_pattern = Pattern.compile(""
				+".\\."				// minor version number
				+"00\\."			// servicepack version number (must be zero)
				+"000"				// patch number (must be zero)
			);
			
			servicepack_pattern = Pattern.compile(""
				+".\\."				// servicepack version number
				+"000"				// patch number (must be zero)
			);
			
			if (major_version_pattern.matcher(normalized_version).find())
			{
				this.type = OperationType.OPERATION_TYPE_MAJOR;
			}
			else if (minor_version_pattern.matcher(normalized_version).find())
			{
				this.type = OperationType.OPERATION_TYPE_MINOR;
			}
			else if (servicepack_pattern.matcher(normalized_version).find())
			{
				this.type = OperationType.OPERATION_TYPE_SP;
			}
			else
			{
				this.type = OperationType.OPERATION_TYPE_PATCH;
			}
		}
		
		/**
		 * Claims the helper for INSTALL, then calls dbr_begin_install with the application,
		 * instance, release type and normalised version. Registrations made during the install
		 * belong between this call and endInstall.
		 */
		public void beginInstall()
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;
		
			// update helper state
			DatabaseRegistryHelper.this.initializeOperation(Operation.OPERATION_INSTALL);
			
			// normalize the applications version
			String normalized_version = DatabaseRegistryHelper.this.normalizeVersion(this.version);

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_begin_install(?,?,?,?)}");

				stmt.setString(1, application_name);
				stmt.setString(2, instance_name);
				stmt.setString(3, type);
				stmt.setString(4, normalized_version);

				stmt.execute();
				JdbcManager.commit(cn, stmt);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt);
			}
		}		
		
		/**
		 * Calls dbr_end_install first and releases the helper only after the call commits; if the
		 * procedure throws, the helper stays BUSY with INSTALL.
		 */
		public void endInstall() 
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_end_install}");

				stmt.execute();
				JdbcManager.commit(cn, stmt);
			} 
			finally 
			{
				JdbcManager.cleanup(cn, stmt);
			}
			
			DatabaseRegistryHelper.this.finalizeOperation(Operation.OPERATION_INSTALL);
		}
		
		/**
		 * Equal when the application, instance and version strings match exactly. The release type
		 * and strategies are not compared. getInstallHandler uses this to decide whether to keep
		 * its cached handler.
		 */
		public boolean equals(Object obj)
		{
			DatabaseRegistryHelper.InstallHandler other = 
				(DatabaseRegistryHelper.InstallHandler) obj;
				
			return getApplicationName().equals(other.getApplicationName()) 
				&& getInstanceName().equals(other.getInstanceName()) 
				&& getVersion().equals(other.getVersion());
		}
		
		public String getApplicationName()
		{
			return this.application_name;
		}
		
		public String getInstanceName()
		{
			return this.instance_name;
		}
		
		public String getVersion()
		{
			return this.version;
		}
		
		/**
		 * Every strategy getter below creates its strategy for the enclosing helper's datasource
		 * on first use and returns the same instance afterwards.
		 */
		public TableStrategy getTableStrategy()
		{
			if (table_strategy == null)
			{
				table_strategy = new TableStrategy(datasource);
			}
			
			return table_strategy;
		}
		
		public ColumnStrategy getColumnStrategy()
		{
			if (column_strategy == null)
			{
				column_strategy = new ColumnStrategy(datasource);
			}
			
			return column_strategy;
		}
		
		public ViewStrategy getViewStrategy()
		{
			if (view_strategy == null)
			{
				view_strategy = new ViewStrategy(datasource);
			}
			
			return view_strategy;
		}
		
		public ProcedureStrategy getProcedureStrategy()
		{
			if (procedure_strategy == null)
			{
				procedure_strategy = new ProcedureStrategy(datasource);
			}
			
			return procedure_strategy;
		}
		
		public FunctionStrategy getFunctionStrategy()
		{
			if (function_strategy == null)
			{
				function_strategy = new FunctionStrategy(datasource);
			}
			
			return function_strategy;
		}
		
		public TriggerStrategy getTriggerStrategy()
		{
			if (trigger_strategy == null)
			{
				trigger_strategy = new TriggerStrategy(datasource);
			}
			
			return trigger_strategy;
		}
		
		public PrimaryKeyStrategy getPrimaryKeyStrategy()
		{
			if (pk_strategy == null)
			{
				pk_strategy = new PrimaryKeyStrategy(datasource);
			}
			
			return pk_strategy;
		}
		
		public ForeignKeyStrategy getForeignKeyStrategy()
		{
			if (fk_strategy == null)
			{
				fk_strategy = new ForeignKeyStrategy(datasource);
			}
			
			return fk_strategy;
		}
		
		public CheckConstraintStrategy getCheckConstraintStrategy()
		{
			if (ck_strategy == null) 
			{
				ck_strategy = new CheckConstraintStrategy(datasource);
			}
			
			return ck_strategy;
		}
		
		public UniqueConstraintStrategy getUniqueConstraintStrategy()
		{
			if (uq_strategy == null) 
			{
				uq_strategy = new UniqueConstraintStrategy(datasource);
			}
			
			return uq_strategy;
		}
		
		public IndexStrategy getIndexStrategy()
		{
			if (ix_strategy == null)
			{
				ix_strategy = new IndexStrategy(datasource);
			}
			
			return ix_strategy;
		}
		
		public PrivilegeStrategy getPrivilegeStrategy()
		{
			if (privilege_strategy == null)
			{
				privilege_strategy = new PrivilegeStrategy(datasource);
			}
			
			return privilege_strategy;
		}
		
		public DataStrategy getDataStrategy()
		{
			if (data_strategy == null)
			{
				data_strategy = new DataStrategy(datasource);
			}
			
			return data_strategy;
		}
	}
	
	/**
	 * Drives the rollback of one application version. beginRollback loads the registered objects,
	 * rollback executes their rollback SQL, failed statements are deferred and retried, and
	 * endRollback releases the helper. The object list and deferred failures are fields, so they
	 * persist while getRollbackHandler keeps returning this handler.
	 */
	public class RollbackHandler
	{
		private Project project = null;
		private String application_name = null;
		private String instance_name = null;
		private String version = null;
		/**
		 * Filled by beginRollback in reverse of the procedure's row order. Nothing here clears it,
		 * so a second beginRollback on the same handler appends to the objects already held.
		 */
		private List app_objs = new LinkedList();
		/**
		 * Statements that failed during a rollback pass, each paired with its latest exception;
		 * handleExceptions drains this list.
		 */
		private List<SQLStatementException> rollback_exceptions = new ArrayList<SQLStatementException>();
		
		public RollbackHandler(Project project, String application_name,
			String instance_name, String version)
		{
			this.project = project;
			this.application_name = application_name;
			this.instance_name = instance_name;
			this.version = version;
		}
		
		public boolean equals(Object obj)
		{
			DatabaseRegistryHelper.RollbackHandler other = 
				(DatabaseRegistryHelper.RollbackHandler) obj;
			
			return getApplicationName().equals(other.getApplicationName()) 
				&& getInstanceName().equals(other.getInstanceName()) 
				&& getVersion().equals(other.getVersion());
		}
		
		public String getApplicationName()
		{
			return this.application_name;
		}
		
		public String getInstanceName()
		{
			return this.instance_name;
		}
		
		public String getVersion()
		{
			return this.version;
		}
		
		/**
		 * Rolls back every loaded object with no progress reporting and no application definition,
		 * so any remaining failures are reported rather than deferred to parents.
		 */
		public void rollback()
			throws SQLException 
		{
			rollback(new NullProgressMonitor(), null, null);
		}
		
		/**
		 * Restricts the rollback to objects whose type appears in included_objects, matched as in
		 * getIncludedObjects.
		 */
		public void rollback(String[] included_objects)
			throws SQLException 
		{			
			rollback(new NullProgressMonitor(), included_objects, null);
		}
		
		public void rollback(IProgressMonitor monitor)
			throws SQLException 
		{			
			rollback(monitor, null, null);
		}
		
		/**
		 * Runs rollbackApplicationObject for each included object, asking the project how to
		 * proceed when one throws and repeating that object while the answer is RETRY_ID.
		 * Statement failures on the non-partition path are deferred instead and reach
		 * handleExceptions at the end. The monitor is sized by all loaded objects, even when a
		 * filter leaves fewer.
		 */
		public void rollback(IProgressMonitor monitor, String[] included_objects, 
			ApplicationRegistry.ApplicationDefn app_defn)
			throws SQLException 
		{
			// set the progress monitor length to the number of application objects to 
			// rollback or remove
			monitor.startTask("Performing rollback of database registry objects", app_objs.size());
			
			// include objects if included_objects is set
			List included = getIncludedObjects(app_objs, included_objects);

			// loop through the rollback list and perform the rollback
			Iterator included_iter = included.iterator();

			while (included_iter.hasNext()) 
			{
				ApplicationObject app_obj = (ApplicationObject) included_iter.next();

				// repeat object rollback while the user chooses to retry
				int user_response = -1;

				do 
				{
					// Reset before each attempt so that a successful retry leaves the loop instead
					// of reusing the previous RETRY_ID.
					user_response = -1;

					try 
					{
						rollbackApplicationObject(new SubProgressMonitor(monitor, 1), app_obj);
					}
					catch (SQLException e) 
					{
						user_response = getProject().reportException(
							new InstallException("A database exception occurred while rolling" 
								+ " back the database registry object(s) for the application " 
								+ "\"" + app_obj.getApplicationName() + "\".", 
								1, e)
						);
					}
				}
				while (user_response == IDialogConstants.RETRY_ID);
			}
			
			handleExceptions(new SubProgressMonitor(monitor, 1), app_defn);
			monitor.done();
		}
		
		/**
		 * Replays statements that dependant applications deferred to this application. Each
		 * statement is executed, and on success its registration is removed by step and statement
		 * number with null names. Failures join rollback_exceptions and are retried along with
		 * this rollback's own deferred statements in handleExceptions.
		 */
		public void rollbackDependantObjects(IProgressMonitor monitor, 
			ApplicationRegistry.ApplicationDefn app_defn)
			throws SQLException 
		{
			List dependant_rollback_statements = 
				DatabaseRegistryHelper.this
					.getDependantRollbackObjects(application_name, instance_name);
			
			monitor.startTask("Performing rollback of dependant database registry objects",
				dependant_rollback_statements.size());
			
			SQLStatement statement = null;
			
			Iterator dep_rollback_stmt_iter = dependant_rollback_statements.iterator();
			
			while (dep_rollback_stmt_iter.hasNext())
			{
				DependantObject dep_object = (DependantObject) dep_rollback_stmt_iter.next();
				// Building the statement reads its fragments from the database outside the try
				// block, so a failure here ends the method instead of being deferred.
				statement = dep_object.getStatement();
				
				try
				{
					String[] fragments = statement.getFragments();
					
					if (fragments.length > 0) 
					{
						DatabaseRegistryHelper.this.executeSQLLines(fragments);
					}
					
					DatabaseRegistryHelper.this.removeDependantRollbackObjects(
						null, null, statement.getStepNumber(), 
						statement.getStatementNumber());
				}
				catch (SQLException e)
				{
					project.log("Statement \"" 
						+ statement.getStatementNumber() + "\" of " 
						+ "rollback step \"" + statement.getStepNumber() + "\" " 
						+ "could not be successfully executed. The execution of " 
						+ "this statement will be deferred until the end of this " 
						+ "rollback. Exception message: " + e.getMessage(), 
						2);
					
					// add exception and try again at the end of rollback
					rollback_exceptions.add(
						new SQLStatementException(statement, e)
					);
				}
				
				monitor.worked(1);
			}
			
			handleExceptions(new SubProgressMonitor(monitor, 1), app_defn);
			monitor.done();
		}
		
		/**
		 * Claims the helper for ROLLBACK and asks dbr_begin_rollback which objects the given
		 * version installed. Each row becomes an ApplicationObject, whose constructor queries the
		 * statement numbers of both its steps. Objects are inserted at the front, so rows A, B, C
		 * are rolled back as C, B, A.
		 */
		public List beginRollback()
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			// update helper state
			DatabaseRegistryHelper.this.initializeOperation(Operation.OPERATION_ROLLBACK);
			
			// normalize the applications version
			String normalized_version = DatabaseRegistryHelper.this.normalizeVersion(this.version);

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_begin_rollback(?,?,?)}");

				stmt.setString(1, application_name);
				stmt.setString(2, instance_name);
				stmt.setString(3, normalized_version);

				rs = stmt.executeQuery();

				while (rs.next()) 
				{
					String object_name = rs.getString(1);
					String object_type = rs.getString(2);
					int revision_number = rs.getInt(3);
					int rollback_step = rs.getInt(4);
					int uninstall_step = rs.getInt(5);

					ApplicationObject app_object = new ApplicationObject(application_name, 
						instance_name, revision_number, object_name, object_type, rollback_step, 
						uninstall_step);

					app_objs.add(0, app_object);
				}

				JdbcManager.commit(cn, stmt);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt);
			}

			return app_objs;
		}
		
		/**
		 * Calls dbr_end_rollback and then releases the helper; as with endInstall, a failing
		 * procedure leaves ROLLBACK in progress.
		 */
		public void endRollback()
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_end_rollback}");

				stmt.execute();
				JdbcManager.commit(cn, stmt);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt);
			}
			
			DatabaseRegistryHelper.this.finalizeOperation(Operation.OPERATION_ROLLBACK);
		}
		
		/**
		 * Executes an object's rollback statements in order. Partition objects repeat the
		 * statements once per partition of the table named inside the last square brackets of the
		 * object name, replacing the partition wildcard each time; any failure there propagates to
		 * the caller's retry prompt. Other objects defer a failing statement to
		 * rollback_exceptions and move on.
		 */
		protected void rollbackApplicationObject(IProgressMonitor monitor, 
			ApplicationObject app_obj)
			throws SQLException 
		{
			project.log("Performing database registry rollback step: " + app_obj.getRollbackStep());
			List statements = app_obj.getRollbackStatements();
			String[] fragments = null;
			boolean exception_logged = false;

			// Process differently if it is a partition object
			if (app_obj.isPartitionObject()) 
			{
				// get the table name( from the object name)
				int begin = app_obj.getObjectName().lastIndexOf("[");
				// For an object name such as "IDX_A[PART_INFO]", the last bracket pair gives
				// "PART_INFO"; a name without both brackets makes substring throw.
				int end = app_obj.getObjectName().lastIndexOf("]");

				String info_table = app_obj.getObjectName().substring(begin + 1, end);

				PartitionInfo partition_info = 
					PartitionInfo.getInstance(datasource, info_table);
				
				List partition_numbers = partition_info.getPartitionNumbers();
				Iterator partition_iter = partition_numbers.iterator();
				
				// The total work is statements times partitions, so 3 statements over 4 partitions
				// reports 12 units.
				monitor.startTask("Performing rollback of database registry objects",
					statements.size() * partition_numbers.size());

				while (partition_iter.hasNext()) 
				{
					String partition_number = ((Integer) partition_iter.next()).toString();
					Iterator statements_iter = statements.iterator();

					while (statements_iter.hasNext()) 
					{
						SQLStatement statement = (SQLStatement) statements_iter.next();
						fragments = statement.getFragments();
						
						if (fragments.length > 0) 
						{
							DatabaseRegistryHelper.this.executeSQLLines(
								PartitionInfo.replacePartitionWildcard(fragments, 
									partition_number));
						}
														
						monitor.worked(1);
					}
				}
				
				monitor.done();
			}
			else 
			{
				monitor.startTask("Performing rollback of database registry objects",
					statements.size());
					
				Iterator statements_iter = statements.iterator();

				while (statements_iter.hasNext()) 
				{
					SQLStatement statement = (SQLStatement) statements_iter.next();
					
					try 
					{
						fragments = statement.getFragments();
						
						if (fragments.length > 0) 
						{
							DatabaseRegistryHelper.this.executeSQLLines(fragments);
						}
													
						monitor.worked(1);
					}
					catch (SQLException e)
					{
						project.log("Statement \"" 
							+ statement.getStatementNumber() + "\" of " 
							+ "rollback step \"" + statement.getStepNumber() + "\" " 
							+ "could not be successfully executed. The execution of " 
							+ "this statement will be deferred until the end of this " 
							+ "rollback. Exception message: " + e.getMessage(), 
							2);
							
						// add exception and try again at the end of rollback
						rollback_exceptions.add(
							new SQLStatementException(statement, e)
						);
					}
				}
				
				monitor.done();
			}
		}
		
		/**
		 * Returns objs itself when no filter is given; otherwise it builds a new list of objects
		 * whose type equals an uppercased filter entry. Only the filter is uppercased, so
		 * {"table"} keeps objects typed "TABLE", and "TABLE" does not select "PARTITION TABLE".
		 */
		protected List getIncludedObjects(List objs, String[] included_objects)
		{
			Map includes = new HashMap();
			List objects = new ArrayList();
			
			if ((included_objects != null) && (included_objects.length > 0) ) 
			{
				for (int i = 0; i < included_objects.length; i++) 
				{
					String included_object = included_objects[i].toUpperCase();
					includes.put(included_object, included_object);
				}

				Iterator obj_iter = objs.iterator();

				while (obj_iter.hasNext()) 
				{
					ApplicationObject obj = (ApplicationObject) obj_iter.next();

					if (includes.containsKey(obj.getObjectType())) 
					{
						objects.add(obj);
					}
				}
				
				return objects;
			}

			return objs;
		}

		/**
		 * Decides whether leftover rollback failures move to parent applications. The result is
		 * true only when a definition with a previous version exists, it has dependencies, the
		 * realtime major version differs between version and previous version, and at least one
		 * dependency has ACTIVE revisions. For example, realtime majors 7 and 6 with one active
		 * parent give true; equal majors give false.
		 */
		protected boolean mustRegisterWithParent(ApplicationRegistry.ApplicationDefn app_defn) 
			throws SQLException 
		{			
			if (app_defn == null)
			{
				return false;
			}
			
			Map parent_applications = null;
			boolean must_register_with_parent = false;
			String version = app_defn.getVersion();
			String previous_version = app_defn.getPreviousVersion();

			if (previous_version == null)
			{
				return false;
			}
			
			// get this application's parents
			parent_applications = app_defn.getDependencies();

			// if no parents then return false
			if (!parent_applications.isEmpty()) 
			{
				String major_build_version = 
					ApplicationHelper.getInstance().getRealtimeMajorVersion(version);
				
				String previous_major_build_version = 
					ApplicationHelper.getInstance().getRealtimeMajorVersion(previous_version);

				// If ApplicationHelper yields no realtime major for either version, nothing is
				// deferred to parents.
				if ((major_build_version == null) || (previous_major_build_version == null)) 
				{
					return false;
				}

				// register with parents only when the realtime major version changed
				must_register_with_parent = !major_build_version.equalsIgnoreCase(
					previous_major_build_version);

				// if there are no active parents then there is no need to register with parents
				Iterator application_iter = parent_applications.keySet().iterator();
				boolean has_active_parent = false;

				while (application_iter.hasNext()) 
				{
					String parent_application = (String) application_iter.next();
					// The parent name is passed as both the application and the instance when
					// checking for ACTIVE rows.
					boolean parent_is_active = DatabaseRegistryHelper.this.hasActiveRevisions(
						parent_application, parent_application);

					if (!parent_is_active) 
					{
						application_iter.remove();
					}

					has_active_parent |= parent_is_active;
				}

				must_register_with_parent &= has_active_parent;
			}

			return must_register_with_parent;
		}
		
		/**
		 * Retries deferred statements in rounds until all succeed or a full round clears none.
		 * With 3 pending, a round that fixes 1 leaves 2, and a following round that fixes none
		 * stops the loop. Each statement still failing is then registered with every parent and
		 * removed from this application's dependant registrations when mustRegisterWithParent
		 * holds; otherwise it is reported to the project.
		 */
		protected void handleExceptions(IProgressMonitor monitor, ApplicationRegistry.ApplicationDefn app_defn)
			throws SQLException 
		{
			int rollback_exceptions_size = rollback_exceptions.size();
			
			if (rollback_exceptions_size == 0 )
			{
				return;
			}
			else
			{			
				monitor.startTask("Performing rollback of database registry objects", 
					rollback_exceptions_size);
					
				project.log("Attempting retry of " + rollback_exceptions_size + " SQL statement(s)" 
					+ " that raised exceptions during rollback.");

				while (!rollback_exceptions.isEmpty()) 
				{
					Iterator<SQLStatementException> rollback_exceptions_iter = 
						rollback_exceptions.iterator();

					while (rollback_exceptions_iter.hasNext()) 
					{
						SQLStatementException statement_exception = 
							rollback_exceptions_iter.next();

						project.log("Retrying database registry rollback step " 
							+ statement_exception.getSQLStatement().getStepNumber()
							+ " statement " 
							+ statement_exception.getSQLStatement().getStatementNumber() 
							+ ".");
					
						try 
						{
							String[] fragments = 
								statement_exception.getSQLStatement().getFragments();
								
							if (fragments.length > 0) 
							{
								DatabaseRegistryHelper.this.executeSQLLines(fragments);
							}

							project.log("Retry of rollback step " 
								+ statement_exception.getSQLStatement().getStepNumber() 
								+ " statement " 
								+ statement_exception.getSQLStatement().getStatementNumber() 
								+ " successful.");

							// exception cleared. remove from list of exceptions
							rollback_exceptions_iter.remove();
						}
						catch (SQLException e) 
						{
							// The statement stays in the list with its newest exception, so a
							// later report shows the most recent failure rather than the first.
							project.log("Retry of rollback step " 
								+ statement_exception.getSQLStatement().getStepNumber() + " statement " 
								+ statement_exception.getSQLStatement().getStatementNumber() 
								+ " raised " 
								+ "exception. This will be handled or raised at a later stage.");

							// set exception to the new exception
							statement_exception.setSQLException(e);
						}
						
						monitor.worked(1);
					}

					// will only continue if at least 1 statement was executed without 
					// errors (i.e. rollback_exceptions_size != rollback_exceptions.size())
					if (rollback_exceptions_size == rollback_exceptions.size()) 
					{
						break;
					}

					rollback_exceptions_size = rollback_exceptions.size();
				}

				monitor.done();
			
				Iterator<SQLStatementException> rollback_exceptions_iter = 
					rollback_exceptions.iterator();

				if (!rollback_exceptions.isEmpty()) 
				{
					project.log("SQL exceptions raised for some statements that were retried. " 
						+ "If applicable, these statements will be registered for attempt during " 
						+ "rollback of parent application.");
				}

				while (rollback_exceptions_iter.hasNext()) 
				{
					SQLStatementException statement_exception = 
						rollback_exceptions_iter.next();
					
					// mustRegisterWithParent is evaluated again for each remaining statement,
					// repeating its database checks each time.
					if (mustRegisterWithParent(app_defn)) 
					{
						int step_number = 
							statement_exception.getSQLStatement().getStepNumber();
								
						int statement_number = 
							statement_exception.getSQLStatement().getStatementNumber();
							
								
						project.log(
							"Statement \"" + statement_number + "\" of " 
								+ "rollback step \"" + step_number + "\" " 
								+ "could not be successfully executed. The execution of " 
								+ "this statement will be deferred to the rollback of the " 
								+ "applications that \"" + application_name 
								+ "\" depends on.", 2
						);

						// get the parent applications registry definition
						Map parent_applications = app_defn.getDependencies();
						Iterator application_iter = parent_applications.keySet().iterator();

						while (application_iter.hasNext()) 
						{
							String parent_application = (String) application_iter.next();

							// Registered under each parent, using the parent name for both its
							// application and instance, with this application as the dependant.
							DatabaseRegistryHelper.this.addDependantRollbackObject(
								parent_application, 
								parent_application, 
								application_name, 
								instance_name, 
								statement_exception.getSQLStatement().getStepNumber(), 
								statement_exception.getSQLStatement().getStatementNumber()
							);
						}

						DatabaseRegistryHelper.this.removeDependantRollbackObjects(
							application_name, instance_name, 
							statement_exception.getSQLStatement().getStepNumber(), 
							statement_exception.getSQLStatement().getStatementNumber());
					} 
					else 
					{
						project.log("Raising exception for rollback step " 
							+ statement_exception.getSQLStatement().getStepNumber()
							+ " statement " 
							+ statement_exception.getSQLStatement()
								.getStatementNumber() + ".");
						
						// The response from reportException is not examined here, so no retry loop
						// follows the report and the next statement is handled.
						DatabaseRegistryHelper.this.getProject().reportException(
							new InstallException("A database exception occurred while rolling" 
								+ " back the database registry object(s) for the application " 
								+ "\"" + getApplicationName() + "\".", 
								1, 
								statement_exception.getSQLException())
						);
					}
				}

				// Cleared after the final pass, so failures reported above are not retried by a
				// later handleExceptions call.
				rollback_exceptions.clear();
			}
		}
	}
	
	/**
	 * Removes every revision of one application instance. beginUninstall lists the revisions, each
	 * revision's objects are uninstalled through their uninstall SQL with a retry prompt on
	 * failure, and endUninstall releases the helper. Unlike rollback, no statement failure is
	 * deferred.
	 */
	public class UninstallHandler
	{
		private Project project = null;	
		private String application_name = null;
		private String instance_name = null;
		
		public UninstallHandler(Project project, String application_name,
			String instance_name)
		{
			this.project = project;
			this.application_name = application_name;
			this.instance_name = instance_name;
		}
		
		public boolean equals(Object obj)
		{
			DatabaseRegistryHelper.UninstallHandler other = 
				(DatabaseRegistryHelper.UninstallHandler) obj;
			
			return getApplicationName().equals(other.getApplicationName()) 
				&& getInstanceName().equals(other.getInstanceName());
		}
		
		public String getApplicationName()
		{
			return this.application_name;
		}
		
		public String getInstanceName()
		{
			return this.instance_name;
		}
		
		public void uninstall()
			throws SQLException 
		{
			uninstall(new NullProgressMonitor());
		}
		
		/**
		 * beginUninstall is called here, so a caller must not claim the operation first.
		 * endUninstall is reached only if no exception escapes the revision loop.
		 */
		public void uninstall(IProgressMonitor monitor)
			throws SQLException 
		{
			List revisions = null;
			revisions = beginUninstall();
			
			monitor.startTask("Performing uninstall of database registry objects",
				revisions.size());
				
			Iterator revision_iter = revisions.iterator();
			
			while (revision_iter.hasNext())
			{				
				uninstallRevision(
					new SubProgressMonitor(monitor, 1),
					(RevisionObject) revision_iter.next()
				);
			}
			
			monitor.done();
			endUninstall();
		}
		
		/**
		 * Claims the helper for UNINSTALL and fetches revision numbers from dbr_begin_uninstall.
		 * Each is inserted at the front, so rows 1, 2, 3 are processed as 3, 2, 1.
		 */
		protected List beginUninstall()
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			List revisions = new LinkedList();

			// update helper state
			DatabaseRegistryHelper.this.initializeOperation(Operation.OPERATION_UNINSTALL);
			
			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_begin_uninstall(?,?)}");

				stmt.setString(1, application_name);
				stmt.setString(2, instance_name);

				rs = stmt.executeQuery();

				while (rs.next()) 
				{
					int revision = rs.getInt(1);
					revisions.add(0, new RevisionObject(
						application_name, 
						instance_name, 
						revision
					));
				}

				JdbcManager.commit(cn, stmt, rs);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}

			return revisions;
		}
		
		protected void endUninstall()
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_end_uninstall}");

				stmt.execute();
				JdbcManager.commit(cn, stmt);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt);
			}
			
			DatabaseRegistryHelper.this.finalizeOperation(Operation.OPERATION_UNINSTALL);
		}
		
		/**
		 * Repeats the whole revision, including fetching its objects again, while the project
		 * answers RETRY_ID. The flag passed to reportException is false on the first failure and
		 * true on every later one for this revision.
		 */
		protected void uninstallRevision(IProgressMonitor monitor, RevisionObject revision)
		{
			/* uninstall the revision, repeating while the user chooses to retry */
			int user_response = -1;

			boolean repeat = false;

			do 
			{
				user_response = -1;

				try 
				{
					performRevisionUninstall(monitor, revision.getRevisionNumber());
				}
				catch (SQLException e) 
				{
					user_response = DatabaseRegistryHelper.this.getProject().reportException(
						new InstallException("A database exception occurred while uninstalling" 
							+ " the database registry object(s) for the application " 
							+ "\"" + application_name + "\".", 
							1, e), repeat);
							
					repeat = true;
				}
			}
			while (user_response == IDialogConstants.RETRY_ID);
		}
		
		/**
		 * Lists the revision's objects, uninstalls each with a per-object retry prompt, then calls
		 * endRevisionUninstall. A failure in the listing or the end call escapes to
		 * uninstallRevision, which may rerun the whole revision.
		 */
		protected void performRevisionUninstall(IProgressMonitor monitor, 
			int revision_number)
			throws SQLException
		{
			List app_objs = beginRevisionUninstall(revision_number);
			Iterator app_objs_iter = app_objs.iterator();

			/* uninstall each object of the revision */
			monitor.startTask("Performing uninstall of database registry objects",
				app_objs.size());
			
			while (app_objs_iter.hasNext())
			{
				ApplicationObject app_obj = (ApplicationObject) app_objs_iter.next();

				/* repeat while the user chooses to retry */
				int user_response = -1;
				
				do 
				{
					user_response = -1;

					try 
					{
						uninstallApplicationObject(new SubProgressMonitor(monitor, 1), app_obj);
					}
					catch (SQLException e) 
					{
						user_response = DatabaseRegistryHelper.this.getProject().reportException(
							new InstallException("A database exception occurred while uninstalling" 
								+ " the database registry object(s) for the application " 
								+ "\"" + application_name + "\".", 
								1, e)
						);
					}
				}
				while (user_response == IDialogConstants.RETRY_ID);
			}
			
			monitor.done();
			endRevisionUninstall(revision_number);
		}
		
		/**
		 * Each object loads the statement numbers of its steps in its constructor, and objects are
		 * inserted at the front, reversing the row order.
		 */
		protected List beginRevisionUninstall(int revision_number)
			throws SQLException
		{
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			LinkedList app_objs = new LinkedList();

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_begin_revision_uninstall(?,?,?)}");

				stmt.setString(1, application_name);
				stmt.setString(2, instance_name);
				stmt.setInt(3, revision_number);

				rs = stmt.executeQuery();

				while (rs.next()) 
				{
					String object_name = rs.getString(1);
					String object_type = rs.getString(2);
					int rollback_step = rs.getInt(3);
					int uninstall_step = rs.getInt(4);

					ApplicationObject app_object = new ApplicationObject(
						application_name, 
						instance_name, 
						revision_number, 
						object_name, 
						object_type, 
						rollback_step, 
						uninstall_step
					);

					app_objs.add(0, app_object);
				}

				JdbcManager.commit(cn, stmt, rs);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}

			return app_objs;
		}
		
		/**
		 * Tells dbr_end_revision_uninstall that the revision is finished; it runs only after every
		 * object of the revision has been processed.
		 */
		protected void endRevisionUninstall(int revision_number)
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				stmt = cn.prepareCall("{call dbr_end_revision_uninstall(?,?,?)}");

				stmt.setString(1, application_name);
				stmt.setString(2, instance_name);
				stmt.setInt(3, revision_number);
				stmt.execute();

				JdbcManager.commit(cn, stmt, rs);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}
		}
		
		/**
		 * Executes every uninstall statement of the object in order, once per partition for
		 * partition objects. Any SQLException propagates to the retry prompt in
		 * performRevisionUninstall, and a retry reruns all of the object's statements from the
		 * first.
		 */
		protected void uninstallApplicationObject(IProgressMonitor monitor,
			ApplicationObject app_obj)
			throws SQLException 
		{
			project.log("Performing database registry uninstall step: " 
				+ app_obj.getUninstallStep());
			
			List statements = app_obj.getUninstallStatements();
			
			monitor.startTask("Performing uninstall of database registry objects",
				statements.size());
			
			// Process differently if it is a partition object
			if (app_obj.isPartitionObject()) 
			{
				// get the table name( from the object name)
				int begin = app_obj.getObjectName().lastIndexOf("[");
				int end = app_obj.getObjectName().lastIndexOf("]");

				String info_table = app_obj.getObjectName().substring(begin + 1, end);

				PartitionInfo partition_info = 
					PartitionInfo.getInstance(datasource, info_table);
				
				List partition_numbers = partition_info.getPartitionNumbers();
				Iterator partition_iter = partition_numbers.iterator();

				// Restarts the task sized as statements times partitions, replacing the size set
				// just above.
				monitor.startTask("Performing uninstall of database registry objects",
					statements.size() * partition_numbers.size());
					
				while (partition_iter.hasNext()) 
				{
					String partition_number = ((Integer) partition_iter.next()).toString();
					Iterator statements_iter = statements.iterator();

					while (statements_iter.hasNext()) 
					{
						SQLStatement statement = (SQLStatement) statements_iter.next();
						String[] fragments = statement.getFragments();
						
						if (fragments.length > 0) 
						{
							DatabaseRegistryHelper.this.executeSQLLines(
									PartitionInfo.replacePartitionWildcard(fragments,
										partition_number)
							);
						}
						
						monitor.worked(1);
					}
				}
				
				monitor.done();
			}
			else 
			{
				monitor.startTask("Performing uninstall of database registry objects",
					statements.size());
					
				Iterator statements_iter = statements.iterator();

				while (statements_iter.hasNext()) 
				{
					SQLStatement statement = (SQLStatement) statements_iter.next();
					String[] fragments = statement.getFragments();
					
					if (fragments.length > 0)
					{
						DatabaseRegistryHelper.this.executeSQLLines(fragments);
					}
										
					monitor.worked(1);
				}
				
				monitor.done();
			}
		}
	}
	
	/**
	 * Values of current_state; BUSY means an operation has claimed the helper.
	 */
	public static class State
	{
		static final String STATE_BUSY = "BUSY";
		static final String STATE_READY = "READY";
	}

	/**
	 * Names recorded by initializeOperation and compared, ignoring case, by the in-progress checks
	 * and by finalizeOperation.
	 */
	public static class Operation
	{
		static final String OPERATION_INSTALL = "INSTALL";
		static final String OPERATION_UNINSTALL = "UNINSTALL";
		static final String OPERATION_ROLLBACK = "ROLLBACK";
	}

	/**
	 * Release types chosen in the InstallHandler constructor from the normalised version and sent
	 * to dbr_begin_install.
	 */
	public static class OperationType
	{
		static final String OPERATION_TYPE_MAJOR = "MAJOR";
		static final String OPERATION_TYPE_MINOR = "MINOR";
		static final String OPERATION_TYPE_SP = "SP";
		static final String OPERATION_TYPE_PATCH = "PATCH";
	}
	
	/**
	 * Identifies one revision of an application instance; uninstall walks these in reverse of
	 * registry order.
	 */
	protected class RevisionObject
	{
		private String application_name = null;
		private String instance_name = null;
		private int revision = -1;

		public RevisionObject(String application_name, String instance_name, int revision)
		{
			this.application_name = application_name;
			this.instance_name = instance_name;
			this.revision = revision;
		}

		public String getApplicationName() 
		{
			return application_name;
		}

		public String getInstanceName() 
		{
			return instance_name;
		}

		public int getRevisionNumber() 
		{
			return revision;
		}		
	}
	
	/**
	 * Registry object with its rollback and uninstall step numbers. The constructor reads the
	 * statement numbers of both steps right away, two queries per object, while fragments are
	 * fetched each time a statement list is built.
	 */
	protected class ApplicationObject 
	{
		private RevisionObject revision_obj = null;
		private String app_obj_name = null;
		private String app_obj_type = null;
		private int rollback_step = -1;
		private int uninstall_step = -1;
		private String[] rollback_stmts = null;
		private String[] uninstall_stmts = null;

		public ApplicationObject(String app_name, String instance_name, int revision, 
			String app_obj_name, String app_obj_type, int rollback_step, int uninstall_step
		) throws SQLException 
		{
			this(new RevisionObject(app_name, instance_name, revision), app_obj_name, 
				app_obj_type, rollback_step, uninstall_step);
		}

		public ApplicationObject(RevisionObject revision_obj, String app_obj_name, 
			String app_obj_type, int rollback_step, int uninstall_step
		) throws SQLException
		{
			this.revision_obj = revision_obj;
			this.app_obj_name = app_obj_name;
			this.app_obj_type = app_obj_type;
			this.rollback_step = rollback_step;
			this.uninstall_step = uninstall_step;
			
			// get the SQL statements associated with this step number
			this.rollback_stmts = DatabaseRegistryHelper.this.getSQLStatements(this.rollback_step);
			this.uninstall_stmts = DatabaseRegistryHelper.this.getSQLStatements(this.uninstall_step);
		}

		public int getRevisionNumber() 
		{
			return revision_obj.getRevisionNumber();
		}

		public String getApplicationName() 
		{
			return revision_obj.getApplicationName();
		}

		public String getInstanceName() 
		{
			return revision_obj.getInstanceName();
		}

		public String getObjectName() 
		{
			return app_obj_name;
		}

		public String getObjectType() 
		{
			return app_obj_type;
		}

		public int getRollbackStep() 
		{
			return rollback_step;
		}

		public int getUninstallStep() 
		{
			return uninstall_step;
		}

		/**
		 * Builds a new SQLStatement for each stored number on every call, and each one queries its
		 * fragments, so two calls read the database twice. The strings come from getSQLStatements
		 * through Integer.toString, so parsing them back succeeds.
		 */
		public ArrayList getRollbackStatements() 
			throws SQLException 
		{
			ArrayList rollback_statements = new ArrayList();

			for (int i = 0; i < rollback_stmts.length; i++) 
			{
				rollback_statements.add(new SQLStatement(rollback_step, Integer
					.parseInt(rollback_stmts[i])));
			}

			return rollback_statements;
		}

		public ArrayList getUninstallStatements() 
			throws SQLException 
		{
			ArrayList uninstall_statements = new ArrayList();

			for (int i = 0; i < uninstall_stmts.length; i++) 
			{
				uninstall_statements.add(
					new SQLStatement(
						uninstall_step, 
						Integer.parseInt(uninstall_stmts[i])
					)
				);
			}

			return uninstall_statements;
		}

		/**
		 * True only for the five exact PARTITION type strings in ObjectType; objects of these
		 * types have their SQL repeated per partition.
		 */
		public boolean isPartitionObject() 
		{
			return (
				app_obj_type.equals(ObjectType.PARTITION_OBJECT_COLUMN)
				|| app_obj_type.equals(ObjectType.PARTITION_OBJECT_CONSTRAINT)
				|| app_obj_type.equals(ObjectType.PARTITION_OBJECT_PROCEDURE)
				|| app_obj_type.equals(ObjectType.PARTITION_OBJECT_TABLE)
				|| app_obj_type.equals(ObjectType.PARTITION_OBJECT_TRIGGER)
			);
		}
	}
	
	/**
	 * Object type strings stored in the registry; the five PARTITION values select per-partition
	 * execution through isPartitionObject.
	 */
	public static class ObjectType 
	{
		public static final String OBJECT_TYPE_TABLE = "TABLE";
		public static final String OBJECT_TYPE_TEMPTABLE = "TEMPTABLE";
		public static final String OBJECT_TYPE_PROC = "PROCEDURE";
		public static final String OBJECT_TYPE_FUNC = "FUNCTION";
		public static final String OBJECT_TYPE_TRIGGER = "TRIGGER";
		public static final String OBJECT_TYPE_DATA = "DATA";
		public static final String OBJECT_TYPE_SEQUENCE = "SEQUENCE";
		public static final String OBJECT_TYPE_SYNONYM = "SYNONYM";
		public static final String OBJECT_TYPE_VIEW = "VIEW";
		public static final String OBJECT_TYPE_COLUMN = "COLUMN";
		public static final String OBJECT_TYPE_PRIVILEGE = "PRIVILEGE";
		public static final String OBJECT_TYPE_CONSTRAINT = "CONSTRAINT";
		public static final String PARTITION_OBJECT_TABLE = "PARTITION TABLE";
		public static final String PARTITION_OBJECT_COLUMN = "PARTITION COLUMN";
		public static final String PARTITION_OBJECT_CONSTRAINT = "PARTITION CONSTRAINT";
		public static final String PARTITION_OBJECT_PROCEDURE = "PARTITION PROCEDURE";
		public static final String PARTITION_OBJECT_TRIGGER = "PARTITION TRIGGER";		
	}
	
	/**
	 * One registered statement, identified by step and statement number. Its fragments are loaded
	 * when it is constructed, so the constructor queries the database and can throw SQLException.
	 */
	protected class SQLStatement
	{
		private int step = -1;
		private int statement_number = -1;
		private String[] fragments = null;

		public SQLStatement(int step, int statement_number)
			throws SQLException 
		{
			this.step = step;
			this.statement_number = statement_number;
			this.fragments = getSQLFragments();
		}

		public int getStepNumber()
		{
			return step;
		}

		public int getStatementNumber()
		{
			return statement_number;
		}

		public String[] getFragments()
		{
			return fragments;
		}

		/**
		 * Gets the SQL fragments that together constitute this SQL statement.
		 *
		 * @return the SQL fragments as a <code>java.lang.String[]</code>
		 * @throws java.sql.SQLException
		 */
		protected String[] getSQLFragments()
			throws SQLException 
		{
			Connection cn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			ArrayList lst_fragments = new ArrayList();
			String[] fragments = null;

			try 
			{
				cn = JdbcManager.getConnection(datasource);
				// Fragments are collected in the order the procedure returns them, which is the
				// order in which they are joined and executed.
				stmt = cn.prepareCall("{call dbr_get_sql_fragments(?,?)}");

				stmt.setInt(1, step);
				stmt.setInt(2, statement_number);
				rs = stmt.executeQuery();

				while (rs.next()) 
				{
					String fragment = rs.getString(1);
					lst_fragments.add(fragment);
				}

				JdbcManager.commit(cn, stmt, rs);
			}
			finally 
			{
				JdbcManager.cleanup(cn, stmt, rs);
			}

			fragments = new String[lst_fragments.size()];
			lst_fragments.toArray(fragments);

			return fragments;
		}

		/**
		 * Renders the fragments the same way executeSQLLines joins them, each followed by the JVM
		 * line separator.
		 */
		public String toString() 
		{
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < fragments.length; i++) 
			{
				sb.append(fragments[i]);
				sb.append(getLineSeparator());
			}

			return sb.toString();
		}
	}
	
	/**
	 * Pairs a deferred statement with its most recent failure; it is a plain holder, not an
	 * exception type.
	 */
	protected class SQLStatementException
	{
		private SQLStatement statement = null;
		private SQLException exception = null;

		public SQLStatementException(SQLStatement statement, SQLException exception)
		{
			this.statement = statement;
			this.exception = exception;
		}

		public SQLStatement getSQLStatement()
		{
			return statement;
		}

		public SQLException getSQLException()
		{
			return exception;
		}

		public void setSQLException(SQLException exception)
		{
			this.exception = exception;
		}
	}
	
	/**
	 * A statement deferred from a dependant application to a parent, located by step and statement
	 * number.
	 */
	protected class DependantObject
	{
		private String app_name = null;
		private String instance_name = null;
		private String dep_app_name = null;
		private String dep_instance_name = null;
		private int step = -1;
		private int statement = -1;

		public DependantObject(
			String app_name, 
			String instance_name,
			String dep_app_name, 
			String dep_instance_name,
			int step, 
			int statement
		) throws SQLException 
		{
			this.app_name = app_name;
			this.instance_name = instance_name;
			this.dep_app_name = dep_app_name;
			this.dep_instance_name = dep_instance_name;
			this.step = step;
			this.statement = statement;
		}

		/**
		 * Creates a new SQLStatement on each call, which queries its fragments every time.
		 */
		public SQLStatement getStatement()
			throws SQLException 
		{
			return new SQLStatement(step, statement);
		}
		
		public String getDependantApplicationName()
		{
			return this.dep_app_name;
		}
		
		public String getDependantInstanceName()
		{
			return this.dep_instance_name;
		}
	}
}
