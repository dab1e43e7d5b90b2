/*
 * Times each phase of a callable statement's life in nanoseconds and reports the totals to its
 * ProfilingConnection when closed. The caller supplies the prepare start and end times. Overridden
 * setters add to bindtime, and the three execute methods add to exectime and reset setuptime.
 * Result sets are wrapped in ProfilingResultSet so that their next() time can be folded into
 * rstime. close derives resultstime, folds in the last result set and calls record once per close.
 */
package belvidor.realtime.sdk.jdbc;

import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import belvidor.realtime.sdk.util.SysInfo;

class ProfilingCallableStatement extends TransparentCallableStatementProxy {

    /**
     * Type label passed to record with each set of timings.
     */
    private static final String STMT_TYPE = "CallableStatement";

    private ProfilingConnection prof_cn;
    private String sql;
    /**
     * All values are nanoseconds. bindtime, exectime and rstime accumulate across calls; setuptime
     * is overwritten by each execute.
     */
    private long preptime,bindtime,exectime,rstime,setuptime,resultstime;
    /**
     * prep_end anchors setuptime; exec_end marks the end of the most recent execute and anchors
     * resultstime in close.
     */
    private long prep_end,exec_end;
    /**
     * The result set currently being tracked; its next() time is added to rstime when it is
     * replaced or when the statement closes.
     */
    private ProfilingResultSet rs;

    public ProfilingCallableStatement( ProfilingConnection prof_cn, CallableStatement stmt, String sql, long prep_start, long prep_end ) {
        super( prof_cn, stmt );
        
        this.prof_cn = prof_cn;
        this.sql = sql;
        // Example: prep_start 1000 and prep_end 1600 give preptime 600.
        this.preptime = prep_end - prep_start;
        this.prep_end = prep_end;
    }

    @Override
    public boolean execute() throws SQLException {
        long t1 = SysInfo.nanoTime();
        // Measured from the end of preparation to the start of this execute, so it covers binding
        // and anything else in between. With prep_end 1600 and a start of 5000 it is 3400, and a
        // second execute replaces it.
        setuptime = t1 - prep_end;
        try {
            return super.execute();
        } finally {
            exec_end = SysInfo.nanoTime();
            // Done in finally so that a failing execution still counts; two runs of 200 and 300
            // sum to 500.
            exectime += exec_end - t1;
        }
    }

    @Override
    public ResultSet executeQuery ()  throws SQLException {
        long t1 = SysInfo.nanoTime();
        setuptime = t1 - prep_end;
        try {
            // The wrapping in handleResultSet runs before finally, so it falls inside exectime.
            return handleResultSet(super.executeQuery());
        } finally {
            exec_end = SysInfo.nanoTime();
            exectime += exec_end - t1;
        }
    }

    @Override
    public int executeUpdate ()  throws SQLException {
        long t1 = SysInfo.nanoTime();
        setuptime = t1 - prep_end;
        try {
            return super.executeUpdate();
        } finally {
            exec_end = SysInfo.nanoTime();
            exectime += exec_end - t1;
        }
    }

    /**
     * Not timed; each call wraps whatever the driver returns in a fresh ProfilingResultSet after
     * folding the previous one's time into rstime.
     */
    @Override
    public ResultSet getResultSet ()  throws SQLException {
        return handleResultSet(super.getResultSet());
    }

    @Override
    public void close()   throws SQLException {
        // Taken before super.close, so the time spent closing the delegate is not included.
        resultstime = SysInfo.nanoTime() - exec_end;
        super.close();
        if (rs != null) {
            // Clearing rs afterwards keeps this result set's time from being added again on a
            // later close.
            rstime += rs.getTimeInNext();
            rs = null;
        }
        // One record per close, with the eight values in this fixed order.
        prof_cn.record(sql,STMT_TYPE,preptime,bindtime,exectime,setuptime,rstime,resultstime);
    }

    @Override
    public void setBoolean (  int parameterIndex, boolean x  )   throws SQLException {
        // Every overridden setter follows this pattern: the delegate call is timed in finally, so
        // a failed bind still counts, and set methods not overridden here add nothing to bindtime.
        long t1 = SysInfo.nanoTime();
        try {
            super.setBoolean(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setByte (  int parameterIndex, byte x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setByte(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setBytes (  int parameterIndex, byte[] x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setBytes(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setCharacterStream ( int parameterIndex, Reader reader, int length)  throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setCharacterStream(parameterIndex,reader,length);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setClob ( int parameterIndex, Clob reader)  throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setClob(parameterIndex,reader);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setDate (  int parameterIndex, Date x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setDate(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setDouble (  int parameterIndex, double x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setDouble(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setFloat (  int parameterIndex, float x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setFloat(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setInt (  int parameterIndex, int x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setInt(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setLong (  int parameterIndex, long x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setLong(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setNull (  int parameterIndex, int sqlType, String typeName  )   throws SQLException {
        // Each setNull overload times its own delegate call.
        long t1 = SysInfo.nanoTime();
        try {
            super.setNull(parameterIndex, sqlType, typeName);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setNull (  int parameterIndex, int sqlType  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setNull(parameterIndex, sqlType);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setObject (  int parameterIndex, Object x, int targetSqlType, int scale  )   throws SQLException {
        // Each of the three setObject overloads times its own delegate call.
        long t1 = SysInfo.nanoTime();
        try {
            super.setObject(parameterIndex, x,targetSqlType,scale);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setObject (  int parameterIndex, Object x, int targetSqlType  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setObject(parameterIndex, x,targetSqlType);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setObject (  int parameterIndex, Object x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setObject(parameterIndex, x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setShort (  int parameterIndex, short x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setShort(parameterIndex, x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setString (  int parameterIndex, String x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setString(parameterIndex, x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setTime (  int parameterIndex, Time x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setTime(parameterIndex, x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    @Override
    public void setTimestamp (  int parameterIndex, Timestamp x  )   throws SQLException {
        long t1 = SysInfo.nanoTime();
        try {
            super.setTimestamp(parameterIndex,x);
        } finally {
            bindtime += SysInfo.nanoTime() - t1;
        }
    }

    // Accumulates the time spent in the previous result set and wraps the new one.
    private ResultSet handleResultSet( ResultSet rs )  throws SQLException {
        // The old wrapper's time is saved before the reference is dropped; for example, 700 spent
        // in its next() adds 700 to rstime.
        if (this.rs != null) {
            rstime += this.rs.getTimeInNext();
        }
        this.rs = null;
        // A null result from the driver returns null and leaves nothing tracked.
        if (rs != null) {
            this.rs = new ProfilingResultSet(rs);
        }
        return this.rs;
    }
}
