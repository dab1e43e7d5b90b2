/*
 * Runs SQL against a named data source as one install step. An optional single statement from the
 * stmt attribute runs first, then each nested transaction or registry action in the order added.
 * The data source is a nested DataSource object if one was added, otherwise the datasource name.
 * init requires one of them and initialises every nested action. Progress counts one unit per
 * nested action plus one for the statement.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.actiondefs.sql.ISqlAction;
import belvidor.realtime.sdk.installfw.actiondefs.sql.Registry;
import belvidor.realtime.sdk.installfw.actiondefs.sql.Transaction;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import org.eclipse.jface.dialogs.IDialogConstants;

public class Sql extends AAction {

	private String sql_stmt = null;
	private String datasource_name = null;
	private DataSource datasource = null;
	/**
	 * Holds Transaction and Registry entries, which are later used as ISqlAction. Order of
	 * addition is execution order.
	 */
	private List actions = new ArrayList();

	public void setDatasource(String datasource_name) {
		this.datasource_name = datasource_name;
	}
	
	public String getDatasource() {
		return replaceProperties(datasource_name);
	}
	
	public void setStmt(String sql_stmt) {
		this.sql_stmt = sql_stmt;
	}
	
	public String getStmt () {
		return replaceProperties(sql_stmt);
	}
	
	public void addDatasource(DataSource datasource) {
		this.datasource = datasource;
	}
	
	public void addTransaction(Transaction transaction) {
		this.actions.add(transaction);
	}
	
	public void addRegistry (Registry registry) {
		this.actions.add(registry);
	}

	public void init() throws InstallException { 
		
		super.init();
		
		// Need either a datasource reference or a datasource name.
		if (datasource == null && (datasource_name == null || datasource_name.trim().length() == 0)) {
			// A blank or whitespace-only name counts as missing. The name is checked raw, before
			// property replacement.
			throw new InstallException(
				this, 
				"Either a datasource reference object or a datasource name must be specified for a \"sql\" action.", 
				1
			);
		}
		
		// Init. each SQL action.
		Iterator action_iter = actions.iterator();
		while (action_iter.hasNext()) {
			ISqlAction action = (ISqlAction)action_iter.next(); 
			action.init();
		}
	}

	public void execute(IProgressMonitor monitor) 
		throws InstallException {
		
		String sql_stmt = getStmt();
	    String datasource_name = null;
	    // A nested DataSource takes precedence over the datasource attribute when both are set.
	    if (datasource != null) {
	    	datasource_name = datasource.getName();
	    } else {
	    	datasource_name = getDatasource();
	    }
		
		// Set the number of actions.
		int num_actions = actions.size();
		// Example: two nested actions plus a stmt give a task of three units.
		if (sql_stmt != null)
			num_actions++;
		monitor.startTask("Executing SQL action", num_actions);
		
		// Connect if the caller has provided some SQL.
		Connection cn = null;   
		if (sql_stmt != null) { 
			// Attempt to execute the SQL.
			try {
				Statement stmt = null;
				// The connection and statement are released in finally whether execute and commit
				// succeed or not. A SQLException from either becomes an InstallException, which
				// stops the action before any nested action runs.
				try {
					// Connect.
					cn = JdbcManager.getConnection(datasource_name);
					stmt = cn.createStatement();
					stmt.execute(sql_stmt); 
					// Commit the SQL.
					JdbcManager.commit(cn, stmt);
				} finally {
					JdbcManager.cleanup(cn, stmt);
				}
			} catch (SQLException e) {
				// The message quotes the stmt attribute as stored, before property replacement.
				String msg = 
					"A database exception occurred while attempting to execute a " + 
					"SQL statement (\"" + this.sql_stmt + "\") specified " +
					"as a value for the \"stmt\" property of a \"sql\" action.";
				// Report.
				throw new InstallException(this, msg, 1, e);
			}
			
			// Flag as worked.
			monitor.worked(1.0);
		}
		
		// Execute each SQL action, repeating it while the user chooses to retry.
		Iterator action_iter = actions.iterator();
		while (action_iter.hasNext()) {
			ISqlAction action = (ISqlAction)action_iter.next(); 
			int user_response = -1;
			// If the user answers a reported failure with retry, the same action is attempted
			// again, with a new shouldExecute check and a fresh one-unit sub-monitor. Any other
			// answer moves on to the next action.
			do {
				user_response = -1;
				try {
					if (action.shouldExecute()) {
						action.execute(new SubProgressMonitor(monitor, 1), datasource_name);
					}
				} catch (InstallException e) {
					user_response = getProject().reportException(e);
				}
			} while (user_response == IDialogConstants.RETRY_ID);
		}
		
		monitor.done();
	}
}
