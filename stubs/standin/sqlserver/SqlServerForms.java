// Stand-in for the SQL Server side of a jTDS connection, over a MariaDB Connector/J connection: the
// connection, its statements and its metadata are handed on to MariaDB, with the few translations
// that let the SQL Server forms the program sends reach it:
//  - the metadata reports SQL Server as the product, so the program takes SQL Server as its platform,
//    and takes a null catalog (getTables(null, "dbo", "PTH_%", ...)) as the connection's database,
//    as SQL Server does, where MariaDB would search every database of the server;
//  - "EXEC p a, b" (what SafeStatement makes of "{call p(a, b)}" on a plain statement) becomes
//    "CALL p(a, b)";
//  - the "dbo." owner prefix ("SELECT dbo.PDF_IS_APP_USER()") is dropped, as MariaDB would take it
//    for a database name;
//  - "DELETE TOP (n) FROM t ..." and "SELECT TOP n a FROM t ..." become "... LIMIT n";
//  - an added "IDENTITY(1,1)" column becomes "AUTO_INCREMENT UNIQUE", "CREATE NONCLUSTERED INDEX"
//    "CREATE INDEX";
//  - "@@SERVERNAME" becomes MariaDB's "@@hostname";
//  - the table hint "WITH (NOLOCK)" ("FROM term WITH (NOLOCK) WHERE ...") is dropped;
//  - "{?= call p(a, b)}" of a procedure (not a function) becomes "{call p(?, a, b)}": the SQL Server
//    return value is the procedure's first (OUT) parameter, so the parameter numbers stay the same;
//  - prepareCall of SQL that is not a call ("SELECT dbo.PDF_IS_ADMIN()"), which jTDS prepares as it
//    stands, is prepared as a plain statement.
//  - a batch of several statements, one after the other with no separator as SQL Server takes them
//    (an installer object of two INSERTs), which MariaDB refuses as a syntax error, is run a
//    statement at a time: each begins on a line of its own with INSERT, UPDATE, DELETE, CREATE,
//    ALTER, DROP, EXEC, GRANT or TRUNCATE.
// Everything else the program calls goes to MariaDB unchanged; the tables, procedures and functions
// it names are in src/main/sql.
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLFeatureNotSupportedException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlServerForms implements InvocationHandler
{
    private static final String PRODUCT_NAME = "Microsoft SQL Server";

    private static final Pattern EXEC = Pattern.compile("^\\s*EXEC(?:UTE)?\\s+([\\w.]+)\\s*(.*?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern RETURN_CALL = Pattern.compile("^\\s*\\{\\s*\\?\\s*=\\s*call\\s+([\\w.]+)\\s*(?:\\((.*)\\))?\\s*\\}\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DBO = Pattern.compile("\\bdbo\\.", Pattern.CASE_INSENSITIVE);
    private static final Pattern TOP = Pattern.compile("^\\s*(DELETE|SELECT)\\s+TOP\\s*\\(?\\s*(\\d+)\\s*\\)?\\s+(.*?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SERVERNAME = Pattern.compile("@@SERVERNAME\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern NOLOCK = Pattern.compile("\\s+WITH\\s*\\(\\s*NOLOCK\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern IDENTITY = Pattern.compile("\\bIDENTITY\\s*\\(\\s*1\\s*,\\s*1\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CLUSTERED = Pattern.compile("\\bCREATE\\s+(?:NON)?CLUSTERED\\s+INDEX\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern CALL = Pattern.compile("^\\s*\\{?\\s*(\\?\\s*=\\s*)?call\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern STATEMENT = Pattern.compile("^\\s*(?:INSERT|UPDATE|DELETE|CREATE|ALTER|DROP|EXEC|EXECUTE|GRANT|TRUNCATE)\\b", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    private final Object target;
    private Connection connection;

    private SqlServerForms(Object target, Connection connection)
    {
        this.target = target;
        this.connection = connection;
    }

    /** The MariaDB connection as the program sees it. */
    static Connection connection(Connection cn)
    {
        SqlServerForms handler = new SqlServerForms(cn, null);
        handler.connection = (Connection) proxy(Connection.class, handler);
        return handler.connection;
    }

    /**
     * The patterns act on the raw text, string literals and comments included, which SQL Server
     * would leave as written.
     */
    private static String translate(String sql)
    {
        sql = DBO.matcher(sql).replaceAll("");
        // Only a TOP that opens the statement is rewritten; one in a subquery reaches MariaDB
        // unchanged.
        sql = TOP.matcher(sql).replaceAll("$1 $3 LIMIT $2");
        sql = IDENTITY.matcher(sql).replaceAll("AUTO_INCREMENT UNIQUE");
        sql = CLUSTERED.matcher(sql).replaceAll("CREATE INDEX");
        sql = SERVERNAME.matcher(sql).replaceAll("@@hostname");
        sql = NOLOCK.matcher(sql).replaceAll("");
        Matcher exec = EXEC.matcher(sql);
        if (exec.matches())
        {
            // Arguments pass as written, so named ones (@p = 1) reach MariaDB untranslated.
            sql = "CALL " + exec.group(1) + "(" + exec.group(2) + ")";
        }
        return sql;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        if (name.equals("equals"))
        {
            return proxy == args[0];
        }
        if (name.equals("hashCode"))
        {
            return System.identityHashCode(proxy);
        }
        // Gives the proxied connection, so SQL prepared through it is still translated.
        if (name.equals("getConnection") && !(target instanceof Connection))
        {
            return connection;
        }
        if (target instanceof Connection)
        {
            if (name.equals("prepareStatement") || name.equals("prepareCall"))
            {
                args[0] = translate((String) args[0]);
                Matcher return_call = RETURN_CALL.matcher((String) args[0]);
                if (name.equals("prepareCall") && return_call.matches() && isProcedure(return_call.group(1)))
                {
                    String rest = return_call.group(2) == null || return_call.group(2).trim().isEmpty() ? "" : ", " + return_call.group(2);
                    args[0] = "{call " + return_call.group(1) + "(?" + rest + ")}";
                }
                if (name.equals("prepareCall") && !CALL.matcher((String) args[0]).find())
                {
                    Method prepare = Connection.class.getMethod("prepareStatement", method.getParameterTypes());
                    return proxy(CallableStatement.class, new SqlServerForms(call(prepare, args), connection));
                }
            }
            if (name.equals("createStatement") || name.equals("prepareStatement") || name.equals("prepareCall") || name.equals("getMetaData"))
            {
                return proxy(method.getReturnType(), new SqlServerForms(call(method, args), connection));
            }
        }
        else if (target instanceof DatabaseMetaData)
        {
            if (name.equals("getDatabaseProductName"))
            {
                return PRODUCT_NAME;
            }
            if (args != null && args.length > 1 && args[0] == null && method.getParameterTypes()[0] == String.class)
            {
                args[0] = ((DatabaseMetaData) target).getConnection().getCatalog(); // the catalog: null is the connection's database
            }
        }
        else if (args != null && args.length > 0 && args[0] instanceof String && (name.startsWith("execute") || name.equals("addBatch")))
        {
            String sql = (String) args[0];
            args[0] = translate(sql);
            if (name.startsWith("execute"))
            {
                return batch(method, args, sql);
            }
        }
        else if (name.equals("getMoreResults"))
        {
            try
            {
                return call(method, args);
            }
            catch (NullPointerException e)
            {
                return Boolean.FALSE; // no (more) results, as jTDS answers for a statement not (successfully) executed; Connector/J throws
            }
        }
        if (!method.getDeclaringClass().isInstance(target))
        {
            // a call's out parameters, asked of a statement that is no call
            throw new SQLFeatureNotSupportedException(name + " on a plain statement: " + target);
        }
        return call(method, args);
    }

    /** Runs the SQL; if MariaDB refuses it as a syntax error, its statements one at a time, giving the last one's result. */
    private Object batch(Method method, Object[] args, String sql) throws Throwable
    {
        try
        {
            return call(method, args);
        }
        catch (java.sql.SQLSyntaxErrorException e)
        {
            java.util.List<String> statements = new java.util.ArrayList<String>();
            Matcher start = STATEMENT.matcher(sql);
            int begin = 0; // what comes before the first statement stays with it
            if (start.find())
            {
                while (start.find())
                {
                    statements.add(sql.substring(begin, start.start()));
                    begin = start.start();
                }
            }
            statements.add(sql.substring(begin));
            if (statements.size() < 2)
            {
                throw e;
            }
            Object result = null;
            for (String statement : statements)
            {
                args[0] = translate(statement);
                result = call(method, args);
            }
            return result;
        }
    }

    /** Whether the database has a procedure (rather than a function) of the name. */
    private boolean isProcedure(String routine) throws Exception
    {
        // Looks only in the connection's current database, and runs again for every such
        // prepareCall.
        try (java.sql.PreparedStatement stmt = ((Connection) target).prepareStatement(
                "SELECT 1 FROM information_schema.ROUTINES WHERE ROUTINE_SCHEMA = DATABASE() AND ROUTINE_NAME = ? AND ROUTINE_TYPE = 'PROCEDURE'"))
        {
            stmt.setString(1, routine);
            try (java.sql.ResultSet rs = stmt.executeQuery())
            {
                return rs.next();
            }
        }
    }

    private Object call(Method method, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(SqlServerForms.class.getClassLoader(), new Class<?>[] { type }, handler);
    }
}
