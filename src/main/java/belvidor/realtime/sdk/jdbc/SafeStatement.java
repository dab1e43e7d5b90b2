/*
 * Wraps a driver Statement. When the platform is SQL_SERVER, execute, executeQuery and
 * executeUpdate rewrite SQL that starts with a JDBC "{call ...}" escape into an EXEC statement.
 * Result sets come back as SafeResultSet. close() drains pending results when
 * SafeConnection.shouldConsumeResults() allows, and once closed, getMoreResults and getUpdateCount
 * report an exhausted statement.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SafeStatement extends TransparentStatementProxy {
    /**
     * Group 1 captures the procedure name and group 2 the text inside the parentheses. For
     * example, "{call dbo.p(?, 'a')}" yields "dbo.p" and "?, 'a'". For "{call p()}", group 2 is
     * empty.
     */
    private static final Pattern call_stmt_pattern = Pattern.compile("\\{\\s*call\\s*(.*?)\\s*\\((.*?)\\)\\s*\\}", Pattern.DOTALL);
    /**
     * Used only when the bracketed form does not match. For example, "{ call dbo.p }" yields
     * "dbo.p".
     */
    private static final Pattern call_stmt_pattern_no_brackets = Pattern.compile("\\{\\s*call\\s*(.*?)\\s*\\}", Pattern.DOTALL);

    private boolean closed = false;
    private boolean translate_call_stmts;

    public SafeStatement(JdbcManager.DatabasePlatform database_platform, Statement stmt) {
        // Passes a null Connection to the proxy base.
        this(database_platform, null, stmt);
    }

    public SafeStatement(JdbcManager.DatabasePlatform database_platform, Connection conn, Statement stmt) {
        super(conn, stmt);
        // Translation is decided once, here; every other platform sends SQL unchanged.
        translate_call_stmts = database_platform == JdbcManager.DatabasePlatform.SQL_SERVER;
    }

    @Override
    public void close() throws SQLException {
        if (isClosed()) {
            return;
        }

        try {
            if (SafeConnection.shouldConsumeResults()) {
                JdbcManager.consumeResults(this);
            }
        } finally {
            // The flag is set in the finally block, so the wrapper counts as closed even if
            // consuming results throws.
            closed = true;
            super.close();
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed || super.isClosed();
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        // Only SQL whose trimmed form starts with "{" is rewritten. The original string,
        // untrimmed, is what gets matched.
        if (translate_call_stmts && sql.trim().startsWith("{")) {
            sql = translateCallToExec(sql);
        }

        return super.execute(sql);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        ResultSet rs = super.getResultSet();
        if (rs != null) {
            rs = new SafeResultSet(rs);
        }

        return rs;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        if (translate_call_stmts && sql.trim().startsWith("{")) {
            sql = translateCallToExec(sql);
        }

        ResultSet rs = super.executeQuery(sql);
        if (rs != null) {
            rs = new SafeResultSet(rs);
        }

        return rs;
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        if (translate_call_stmts && sql.trim().startsWith("{")) {
            sql = translateCallToExec(sql);
        }

        return super.executeUpdate(sql);
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        if (isClosed()) {
            return false;
        }

        return super.getMoreResults();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        if (isClosed()) {
            return -1;
        }

        return super.getUpdateCount();
    }

    // Rewrites a JDBC "{call proc(args)}" escape into an "EXEC proc args" statement.
    private String translateCallToExec(String sql) {
        Matcher matcher = call_stmt_pattern.matcher(sql);
        if (matcher.find()) {
            // For example, "{call dbo.p(?, 'a')}" becomes "EXEC dbo.p ?, 'a'", and "{call p()}"
            // becomes "EXEC p " with a trailing space.
            sql = "EXEC " + matcher.group(1) + " " + matcher.group(2);
        } else {
            matcher = call_stmt_pattern_no_brackets.matcher(sql);
            if (matcher.find()) {
                sql = "EXEC " + matcher.group(1);
            }
        }

        // If neither pattern matches, the SQL is returned unchanged.
        return sql;
    }
}
