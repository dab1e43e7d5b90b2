/*
 * Wraps a prepared statement so that its life can be timed, then hands the figures to the owning
 * connection when it is closed. The constructor fixes the preparation time, every parameter setter
 * adds to bindtime, and each execute call sets setuptime and adds to exectime. Results from
 * executeQuery and getResultSet are wrapped in ProfilingResultSet, and the time spent in their
 * next() calls is added to rstime when the wrapper is replaced or the statement closes. close()
 * must come after an execute call, because resultstime is measured from the end of the last
 * execution.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import belvidor.realtime.sdk.util.SysInfo;

/**
 * A wrapper for PreparedStatement, measuring the time for various calls.
 */
@SuppressWarnings("synthetic-access")
class ProfilingPreparedStatement extends TransparentPreparedStatementProxy {

	
	// PRIVATE
	private static final String STMT_TYPE = "PreparedStatement";

	/**
	 * Receives all the accumulated figures in a single record call from close().
	 */
	private ProfilingConnection prof_cn;

	private String sql;
	
	/**
	 * Fixed in the constructor. For example, prep_start 200 and prep_end 950 give 750.
	 */
	private long 	preptime;
		
	/**
	 * Summed over every setter call, including calls that threw, because the addition happens in
	 * finally.
	 */
	private long 	bindtime;
	private long 	exectime;
	/**
	 * Sum of next() time over every ProfilingResultSet this statement has handed out, not just the
	 * last one.
	 */
	private long 	rstime;
	
	/**
	 * Gap from the end of preparation to the start of the latest execution. It is overwritten on
	 * each execute, so with prep_end 1000 and a second execution starting at 5000 it becomes 4000.
	 */
	private long 	setuptime;
	/**
	 * Set only in close(), as the time from the last execution's end to the close call.
	 */
	private long 	resultstime;
	
	private long	prep_end; 
	/**
	 * Updated even when an execution throws, so a later close still measures from the most recent
	 * attempt.
	 */
	private long	exec_end; 
	
	/**
	 * Only the latest wrapper is tracked; handleResultSet folds in the time of the previous one
	 * before replacing it.
	 */
	private ProfilingResultSet rs;
	
		
	// C'tor (wrap)
	public ProfilingPreparedStatement(ProfilingConnection prof_cn, PreparedStatement stmt, String sql, long prep_start, long prep_end) {
		super(prof_cn, stmt);
		
		this.prof_cn = prof_cn;
		this.sql = sql;
		
		this.preptime = prep_end-prep_start;
		
		this.prep_end = prep_end;
	}
	
	
	// execute() overrides
	@Override
	public boolean execute() throws SQLException {
		long t1 = SysInfo.nanoTime();
		setuptime = t1-prep_end;
		try {
			// Timing wraps the delegate call in try/finally, so a failing execution still adds its
			// elapsed time. For example, t1 5000 and end 5300 add 300.
			return super.execute();
		} finally {
			exec_end = SysInfo.nanoTime();
			exectime += exec_end-t1;
		}
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		long t1 = SysInfo.nanoTime();
		setuptime = t1-prep_end;
		try {
			// handleResultSet runs inside the timed block, so wrapping the result set and folding
			// in the old wrapper count toward exectime.
			return handleResultSet(super.executeQuery());
		} finally {
			exec_end = SysInfo.nanoTime();
			exectime += exec_end-t1;
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		long t1 = SysInfo.nanoTime();
		setuptime = t1-prep_end;
		try {
			return super.executeUpdate();
		} finally {
			exec_end = SysInfo.nanoTime();
			exectime += exec_end-t1;
		}
	}
	
	@Override
	public ResultSet getResultSet() throws SQLException {
		// A second call replaces the tracked wrapper. Later next() calls made through an earlier
		// wrapper are no longer counted.
		return handleResultSet(super.getResultSet());
	}
	
	@Override
	public void close() throws SQLException {
		// Taken before delegating, so the close itself is excluded. For example, exec_end 8000 and
		// a close at 12000 give 4000.
		resultstime = SysInfo.nanoTime() - exec_end;
		
		// If this throws, the last wrapper's time is not folded in and record is not called.
		super.close();
		if (rs != null) {
			rstime += rs.getTimeInNext(); 
			// The reference is cleared after its time has been added, so the same wrapper is not
			// counted twice.
			rs = null;
		}

		prof_cn.record(sql, STMT_TYPE, preptime, bindtime, exectime, setuptime, rstime, resultstime);				
	}

	
	// binding overrides
	@Override
	public void setBoolean(int parameterIndex, boolean value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setBoolean(parameterIndex, value);
		} finally {
			// Every setter below follows this pattern: it reads the clock before delegating and
			// adds the elapsed time in finally, whatever the outcome.
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setByte(int parameterIndex, byte value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setByte(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setBytes(int parameterIndex, byte[] value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setBytes(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setCharacterStream(parameterIndex, reader, length);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setClob(int parameterIndex, Clob value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setClob(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setDate(int parameterIndex, Date value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setDate(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setDouble(int parameterIndex, double value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setDouble(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setFloat(int parameterIndex, float value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setFloat(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setInt(int parameterIndex, int value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setInt(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setLong(int parameterIndex, long value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setLong(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setNull(parameterIndex, sqlType, typeName);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setNull(parameterIndex, sqlType);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setObject(parameterIndex, value, targetSqlType, scaleOrLength);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setObject(parameterIndex, value, targetSqlType);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setObject(int parameterIndex, Object value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setObject(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setShort(int parameterIndex, short value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setShort(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setString(int parameterIndex, String value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setString(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setTime(int parameterIndex, Time value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setTime(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			super.setTimestamp(parameterIndex, value);
		} finally {
			bindtime += SysInfo.nanoTime()-t1;
		}
	}


	// PRIVATE
	
	private ResultSet handleResultSet(ResultSet rs) throws SQLException {
		
		// add the time spent in next() of the existing result set to the totals
		if (this.rs != null) {
			// Without this, next() time from the result set being replaced would be lost from the
			// totals.
			rstime += this.rs.getTimeInNext();
		} 		
		
		// start fresh with a new result-set (or none) 
		this.rs = null;
		
		// A null from the driver leaves nothing tracked, and null is returned to the caller.
		if (rs != null) {
			this.rs = new ProfilingResultSet(rs);
		}
		// The caller gets the wrapper, so its next() calls are timed from now on.
		return this.rs;
	}
	
	
} // END:  class
