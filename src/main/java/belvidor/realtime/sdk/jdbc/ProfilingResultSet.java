package belvidor.realtime.sdk.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.SysInfo;

/**
 * Proxy class for ResultSet, maintaining stats.
 */
class ProfilingResultSet extends TransparentResultSetProxy {
	
	/**
	 * Summed nanoTime difference across all next() calls, including ones that throw.
	 */
	private long nexttime;
	
	/**
	 * C'tor (wrap)
	 * @param rs the result set to wrap
	 */
	public ProfilingResultSet(ResultSet rs) {
		super(rs);
	}

	
	/**
	 * Override to measure calls to next().
	 */
	@Override
	public boolean next() throws SQLException {
		long t1 = SysInfo.nanoTime();
		try {
			return super.next();
		} finally {
			// In finally so a failing next() is still timed.
			nexttime += SysInfo.nanoTime() - t1;
		}
	}

	/**
	 * Returns time spent in next().<br>
	 * <i>Called by {@link ProfilingPreparedStatement} and {@link ProfilingStatement} to register
	 * with totals.</i>
	 * @return the accumulated time spent in next()
	 */
	long getTimeInNext() {
		// A running total, not a reset; calling it twice returns the same amount again.
		return nexttime;
	}
	
	
} // END: class
