package belvidor.realtime.sdk.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.util.SysInfo;

/**
 * A wrapper for Statement, measuring the time for various calls.
 */
@SuppressWarnings({ "hiding", "synthetic-access" })
class ProfilingStatement extends TransparentStatementProxy {

	
	// PRIVATE
	private static final String STMT_TYPE = "Statement";

	private ProfilingConnection prof_cn;

	// Null until an execute method is called, so closing an unused statement reports a null sql.
	private String sql;
	
	private long 	preptime;
	
	private long 	exectime;
	private	long	rstime;
	
	private long 	setuptime;
	private long 	resultstime;
	
	private long	prep_end; 
	private long	exec_end; 
	
	private ProfilingResultSet rs;
	
		
	// C'tor (wrap)
	// (does not have sql yet)
	public ProfilingStatement(ProfilingConnection prof_cn, Statement stmt, long prep_start, long prep_end) {
		super(prof_cn, stmt);
		
		this.prof_cn = prof_cn;
		
		this.preptime = prep_end-prep_start;
		
		this.prep_end = prep_end;
	}
	
	
	// execute() overrides
	@Override
	public boolean execute(String sql) throws SQLException {
		// Overwritten by each execute, so close() reports only the last statement text.
		this.sql = sql;
		
		long t1 = SysInfo.nanoTime();
		setuptime = t1-prep_end;
		try {
			return super.execute(sql);
		} finally {
			exec_end = SysInfo.nanoTime();
			exectime += exec_end-t1;
		}
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		this.sql = sql;
		
		long t1 = SysInfo.nanoTime();
		setuptime = t1-prep_end;
		try {
			return handleResultSet(super.executeQuery(sql));
		} finally {
			exec_end = SysInfo.nanoTime();
			exectime += exec_end-t1;
		}
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		this.sql = sql;
		
		long t1 = SysInfo.nanoTime();
		setuptime = t1-prep_end;
		try {
			return super.executeUpdate(sql);
		} finally {
			exec_end = SysInfo.nanoTime();
			exectime += exec_end-t1;
		}
	}
	
	@Override
	public ResultSet getResultSet() throws SQLException {
		// This result set is not profiled, so its next() time never reaches rstime.
		ResultSet rs = super.getResultSet();
		
		// wrapped in a SafeResultSet rather than a profiling one
		if (rs != null) {
			rs = new SafeResultSet(rs);
		}
		
		return rs;
	}
	
	@Override
	public void close() throws SQLException {
		// If nothing executed, exec_end is zero and this holds the raw clock value.
		resultstime = SysInfo.nanoTime() - exec_end;
		
		super.close();
		if (rs != null) {
			rstime += rs.getTimeInNext();
			rs = null;
		}

		// Bind time is always reported as 0, since a plain Statement has no parameters to bind.
		prof_cn.record(sql, STMT_TYPE, preptime, 0L, exectime, setuptime, rstime, resultstime);
	}


	// PRIVATE
	
	private ResultSet handleResultSet(ResultSet rs) throws SQLException {
		
		// add the time spent in next() of the existing result set to the totals
		if (this.rs != null) {
			// Folds the replaced result set's next() time into rstime before losing the reference.
			rstime += this.rs.getTimeInNext();
		} 		
		
		// start fresh with a new result-set (or none) 
		this.rs = null;
		
		if (rs != null) {
			this.rs = new ProfilingResultSet(rs);
		}
		return this.rs;
	}
		
} // END:  class
